package com.es.jupiter.ibabyview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{

	private static int nightLightStatus = 4;
	private static int nightLightStatusCGI = 4;
	private static int nightLightTimer = 5;
	private static int nightLightTimerCGI = 5;
	private LinearLayout llNightLight;
	private ImageView ivBlue, ivYellow, ivPurple, ivGreen, ivRed, ivNLFocus;
	private Bitmap bmpBlue, bmpYellow, bmpPurple, bmpGreen, bmpRed;
	private int i = 0;

	private boolean isAudioRecording = false;
	boolean shouldPlayAudio = false;

	ArrayList<String> fullsongpath = new ArrayList<String>();
	ArrayList<String> allSong = new ArrayList<String>();
	ArrayList<String> allArtist = new ArrayList<String>();
	ArrayList<String> allBytes = new ArrayList<String>();
	boolean isUploadToPlay = true;

	/**
	 * Fills four lists that are kept parallel by index: allSong, fullsongpath, allBytes and
	 * allArtist. A MediaStore result takes priority, and the folder scan below runs only if it
	 * yields nothing.
	 */
	public void getAllSongs()
	{
		Uri allsongsuri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0";
  
		// managedQuery ties the cursor to the activity lifecycle. A null cursor skips straight to
		// the size filter and the folder fallback.
		Cursor cursor = managedQuery(allsongsuri, null, selection, null, null);
  
		if (cursor != null)  
		{
			if (cursor.moveToFirst()){
				do {
					//Song name
					String song_name = cursor.getString(cursor
							.getColumnIndex(android.provider.MediaStore.Audio.Media.DISPLAY_NAME));
					// The suffix test is case-sensitive, so a name ending in ".MP3" is left out.
					if (song_name.endsWith(".mp3")){
						allSong.add(song_name);
						
						//get path
						String fullpath = cursor.getString(cursor
								.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));//full path
						fullsongpath.add(fullpath);
						
						// File.length() gives 0 for a path that does not exist, so such entries
						// still pass the size filter.
						long bytes =(new File(fullpath)).length();
						
						allBytes.add(bytes+" bytes");
						
						 //Song artist
						String artist_name = cursor.getString(cursor
								.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST));
						allArtist.add(artist_name);
					}
				} while (cursor.moveToNext());			}
			cursor.close();
			
		}
		
		// drop songs larger than 5 MB
		for (int i = 0; i< allBytes.size();i++){
			String bytes = allBytes.get(i);
			// The size is read back from its "N bytes" display text, so the number must stay the
			// first space-separated token.
			int bytesint = Integer.valueOf(bytes.split(" ")[0]);
			// 5 * 1024 * 1024 = 5,242,880 bytes. A file of exactly this size is kept.
			int maxSize = 5*1024*1024;
			if (bytesint>maxSize){
				allBytes.remove(i);
				fullsongpath.remove(i);
				allSong.remove(i);
				allArtist.remove(i);
				// The next entry has shifted into slot i, so i steps back and that slot is checked
				// again on the next pass.
				i--;
			}
		}
		
		
		// Every file in this fixed folder is listed. No ".mp3" check or 5 MB limit applies here,
		// and no artist entry is added.
		if (allSong.size()==0){
			File path = new File("/kugou/download");
			File[] list= path.listFiles();
			if (list!=null){
				for (int i = 0; i < path.listFiles().length; i++){
					String songName = list[i].getName();
					String songFullPath = list[i].getPath();
					

					allSong.add(songName);
					
					fullsongpath.add(songFullPath);
					
					long bytes =(new File(songFullPath)).length();
					allBytes.add(bytes+" bytes");

				}
			}
		}

	}

	public void uploadMP3ButtonOnClick(View view) {

	}
	
	public void uploadMP3(){

		// The lists are emptied before getAllSongs refills them, so a reopened dialog does not
		// repeat entries.
		allSong.clear();
		allBytes.clear();
		fullsongpath.clear();

		LayoutInflater inflat = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View dialogview = inflat.inflate(R.layout.choosemp3dialog, (ViewGroup)findViewById(R.id.mp3ChooseLayout));
		
		AlertDialog.Builder mp3ChooseDialog = new AlertDialog.Builder(ELCamActivity.this);
		mp3ChooseDialog.setView(dialogview);
		// Touching outside does not cancel the dialog. Only a row tap or a button closes it.
		final AlertDialog alertDialog = mp3ChooseDialog.create();
		alertDialog.setCanceledOnTouchOutside(false);
		
		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		ListView mp3List = (ListView)dialogview.findViewById(R.id.mp3List);
		
		// Rows are built from allSong in index order, so a row position is also the index into
		// fullsongpath.
		getAllSongs();
		
		for(int i = 0; i<allSong.size(); i++){
			HashMap<String, String> item = new HashMap<String, String>() ;
			item.put("Track", allSong.get(i)) ;
			item.put("Bytes", allBytes.get(i)) ;
			mList.add(item);
		}

		SimpleAdapter sAdapter = new SimpleAdapter(ELCamActivity.this,mList, 
				R.layout.mp3cell,new String[]{"Track","Bytes"},new int[]{R.id.songTextView,R.id.mp3ByteCell}); 
		mp3List.setAdapter(sAdapter);
		sAdapter.notifyDataSetChanged();
		
		mp3List.setTextFilterEnabled(true);
		mp3List.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
			@Override  
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {  
				if (!isAudioRecording)
				{
					isAudioRecording = true;
				}

				// Each row tap flips shouldPlayAudio before handleTalkAudioAction reads it.
				if (shouldPlayAudio){
					shouldPlayAudio = false;
				}
				else
				{
					shouldPlayAudio = true;
				}
				handleTalkAudioAction();
				

				ArrayList<String> headerFieldStringList = null;
				ArrayList<String> headerValueStringList = null;
				// The Authorization header is sent only when a credential string exists. Otherwise
				// both header lists stay null.
				if(m_httpAuthorizationString != null){
					headerFieldStringList = new ArrayList<String>();
					headerValueStringList = new ArrayList<String>();
					headerFieldStringList.add("Authorization");
					headerValueStringList.add(m_httpAuthorizationString);
				}
				try {
					// This blocks the UI thread for 100 ms after handleTalkAudioAction and before
					// the upload starts.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//upload the selected file to the camera
				if (isUploadToPlay){
					startHttpPostFile("http://" + m_IPString + "/audio.upload?format=mp3", 
							false, 
							getString(R.string.upload_mp3), 
							getString(R.string.upload), 
							fullsongpath.get(arg2), 
							headerFieldStringList,
							headerValueStringList);
				}else{
					startHttpPostFile("http://" + m_IPString + "/audio.upload?format=file_mp3", 
							true, 
							getString(R.string.upload_mp3), 
							getString(R.string.upload), 
							fullsongpath.get(arg2), 
							headerFieldStringList,
							headerValueStringList);
				}

				alertDialog.dismiss();
			}  
		});
		

		DialogInterface.OnClickListener CLOSEClick = new DialogInterface.OnClickListener() {  				  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				// In file mode, Close returns to the settings dialog. In play mode it only closes
				// this dialog.
				if (!isUploadToPlay)
				{
					showSettingDialogs();
				}
				
			}  
		};  
		DialogInterface.OnClickListener StopClick = new DialogInterface.OnClickListener() {  				  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				ArrayList<String> headerFieldStringList = null;
				ArrayList<String> headerValueStringList = null;
				if(m_httpAuthorizationString != null){
					headerFieldStringList = new ArrayList<String>();
					headerValueStringList = new ArrayList<String>();
					headerFieldStringList.add("Authorization");
					headerValueStringList.add(m_httpAuthorizationString);
				}
				
				startHttpGet(m_IPString, "/ioctl.cgi?action=stop_mp3", false, "", "", headerFieldStringList,headerValueStringList);
				
				alertDialog.dismiss();
			}  
		};  
		alertDialog.setButton(getString(R.string.close), CLOSEClick);
		// The stop button exists only in play mode. It sends the stop_mp3 action to the camera.
		if (isUploadToPlay)
		{
			alertDialog.setButton2(getString(R.string.stop_mp3), StopClick);
		}
		
		alertDialog.setTitle("");  
		alertDialog.show(); // displays the dialog		
	}

	/**
	 * Shows the timer choice in minutes. With update true, the value last read from the camera
	 * replaces the local choice first. A value other than 5, 10, 15, 20, 25 or 30 leaves no radio
	 * checked.
	 */
	public void BtnTimerSet(boolean update){
		if( update == true ){
			nightLightTimer = nightLightTimerCGI;
		}
		LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View timerView = inflater.inflate(R.layout.light_timer, (ViewGroup)findViewById(R.id.lightTimerLayout));

		final RadioButton radio5min = (RadioButton)timerView.findViewById(R.id.rb5min);
		final RadioButton radio10min = (RadioButton)timerView.findViewById(R.id.rb10min);
		final RadioButton radio15min = (RadioButton)timerView.findViewById(R.id.rb15min);
		final RadioButton radio20min = (RadioButton)timerView.findViewById(R.id.rb20min);
		final RadioButton radio25min = (RadioButton)timerView.findViewById(R.id.rb25min);
		final RadioButton radio30min = (RadioButton)timerView.findViewById(R.id.rb30min);
		if( nightLightTimer == 5 ){
			radio5min.setChecked(true);
		}
		else if( nightLightTimer == 10 ){
			radio10min.setChecked(true);
		}
		else if( nightLightTimer == 15 ){
			radio15min.setChecked(true);
		}
		else if( nightLightTimer == 20 ){
			radio20min.setChecked(true);
		}
		else if( nightLightTimer == 25 ){
			radio25min.setChecked(true);
		}
		else if( nightLightTimer == 30 ){
			radio30min.setChecked(true);
		}

		AlertDialog.Builder TimerDialog = new AlertDialog.Builder(ELCamActivity.this);
		TimerDialog.setView(timerView);
		final AlertDialog alertDialog = TimerDialog.create();
		alertDialog.setCanceledOnTouchOutside(false);
		
		DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// If no radio is checked, nightLightTimer keeps its previous value.
				if( radio5min.isChecked() ){
					nightLightTimer = 5;
				}
				else if( radio10min.isChecked() ){
					nightLightTimer = 10;
				}
				else if( radio15min.isChecked() ){
					nightLightTimer = 15;
				}
				else if( radio20min.isChecked() ){
					nightLightTimer = 20;
				}
				else if( radio25min.isChecked() ){
					nightLightTimer = 25;
				}
				else if( radio30min.isChecked() ){
					nightLightTimer = 30;
				}
				// The new value is sent before the settings dialog reopens. The dialog reopens
				// with false, so the local choice is not overwritten by nightLightTimerCGI.
				alertDialog.dismiss();
				sendNightLightSettingCGI();
				showNightLightSettingDialog(false);
			}
		};
		
		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
					alertDialog.dismiss();
					showNightLightSettingDialog(false);
			}
		};
		
		alertDialog.setButton(getString(R.string.button_ok), okClick);
		alertDialog.setButton2(getString(R.string.button_cancel), cancelClick);
		alertDialog.show(); // displays the dialog
	}
	/**
	 * Colour codes are 4 blue, 3 yellow, 2 purple, 1 green and 0 red. nightLightStatus is static,
	 * so the choice is shared across instances of this activity.
	 */
	public void showNightLightColorSelect(View view, boolean update){
		llNightLight = (LinearLayout)view.findViewById(R.id.LinearLayoutNightLightColorSet);
		ivNLFocus = (ImageView)view.findViewById(R.id.ivNightLightFocus);
		if(update == true){
			nightLightStatus = nightLightStatusCGI;
		}
		if(nightLightStatus == 4){
			ivNLFocus.setImageResource(R.drawable.blue_focus);
		}else if(nightLightStatus == 3){
			ivNLFocus.setImageResource(R.drawable.yellow_focus);
		}else if(nightLightStatus == 2){
			ivNLFocus.setImageResource(R.drawable.purple_focus);
		}else if(nightLightStatus == 1){
			ivNLFocus.setImageResource(R.drawable.green_focus);
		}else if(nightLightStatus == 0){
			ivNLFocus.setImageResource(R.drawable.red_focus);
		}

		// each colour image only reacts to touches on its non-transparent pixels
		ivBlue = (ImageView)view.findViewById(R.id.ivNightLightBlue);
		// A missing image view ends the method, so that colour and every colour after it get no
		// touch listener.
		if(ivBlue == null){
			Log.d("ELCamActivity", "showNightLightColorSelect : (ImageView)ivBlue = null");
			return;
		}else{
			// The drawable must be a BitmapDrawable, or this cast throws.
			bmpBlue = ((BitmapDrawable)ivBlue.getDrawable()).getBitmap();
			final int bmpBlueW = bmpBlue.getWidth();
			final int bmpBlueH = bmpBlue.getHeight();
			ivBlue.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int llWidth_Blue = llNightLight.getWidth();
					// The bitmap is assumed to be centred horizontally in llNightLight and drawn
					// unscaled. Half the spare width is subtracted to get its x. For example, a
					// 720 px layout with a 400 px bitmap gives an offset of 160, so a touch at 300
					// maps to bitmap x 140.
					int bmpBlueX = (int)(event.getX() - (llWidth_Blue - bmpBlueW)/2);
					int bmpBlueY = (int)event.getY();
					if(bmpBlueX >= 0 && bmpBlueX < bmpBlueW && bmpBlueY >= 0 && bmpBlueY < bmpBlueH){
						// Touches on transparent pixels are ignored, so neighbouring colour images
						// that overlap only react on their painted area.
						if(bmpBlue.getPixel(bmpBlueX, bmpBlueY) != Color.TRANSPARENT){
							Log.d("ELCamActivity", "[ivBlue:onTouch] bmpBlue transparent area");
							ivNLFocus.setImageResource(R.drawable.blue_focus);
							nightLightStatus = 4;
							// This check runs for every touch event, not only the first. A drag
							// across the colour can send the setting several times.
							sendNightLightSettingCGI();
						}
					}else{
						Log.d("ELCamActivity", "[ivBlue:onTouch] over imageview range");
					}
					// Returning false leaves the event unconsumed, so the view's own handling
					// still runs.
					return false;
				}
			});
		}
		ivYellow = (ImageView)view.findViewById(R.id.ivNightLightYellow);
		if(ivYellow == null){
			Log.d("ELCamActivity", "showNightLightColorSelect : (ImageView)ivYellow = null");
			return;
		}else{
			bmpYellow = ((BitmapDrawable)ivYellow.getDrawable()).getBitmap();
			final int bmpYellowW = bmpYellow.getWidth();
			final int bmpYellowH = bmpYellow.getHeight();
			ivYellow.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int llWidth_Yellow = llNightLight.getWidth();
					int bmpYellowX = (int)(event.getX() - (llWidth_Yellow - bmpYellowW)/2);
					int bmpYellowY = (int)event.getY();
					if(bmpYellowX >= 0 && bmpYellowX < bmpYellowW && bmpYellowY >= 0 && bmpYellowY < bmpYellowH){
						if(bmpYellow.getPixel(bmpYellowX, bmpYellowY) != Color.TRANSPARENT){
							Log.d("ELCamActivity", "[ivYellow:onTouch] bmpYellow transparent area");
							ivNLFocus.setImageResource(R.drawable.yellow_focus);
							nightLightStatus = 3;
							sendNightLightSettingCGI();
						}
					}else{
						Log.d("ELCamActivity", "[ivYellow:onTouch] over imageview range");
					}
					return false;
				}
			});
		}
		ivPurple = (ImageView)view.findViewById(R.id.ivNightLightPurple);
		if(ivPurple == null){
			Log.d("ELCamActivity", "showNightLightColorSelect : (ImageView)ivPurple = null");
			return;
		}else{
			bmpPurple = ((BitmapDrawable)ivPurple.getDrawable()).getBitmap();
			final int bmpPurpleW = bmpPurple.getWidth();
			final int bmpPurpleH = bmpPurple.getHeight();
			ivPurple.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int llWidth_Purple = llNightLight.getWidth();
					int bmpPurpleX = (int)(event.getX() - (llWidth_Purple - bmpPurpleW)/2);
					int bmpPurpleY = (int)event.getY();
					if(bmpPurpleX >= 0 && bmpPurpleX < bmpPurpleW && bmpPurpleY >= 0 && bmpPurpleY < bmpPurpleH){
						if(bmpPurple.getPixel(bmpPurpleX, bmpPurpleY) != Color.TRANSPARENT){
							Log.d("ELCamActivity", "[ivPurple:onTouch] bmpPurple transparent area");
							ivNLFocus.setImageResource(R.drawable.purple_focus);
							nightLightStatus = 2;
							sendNightLightSettingCGI();
						}
					}else{
						Log.d("ELCamActivity", "[ivPurple:onTouch] over imageview range");
					}
					return false;
				}
			});
		}
		ivGreen = (ImageView)view.findViewById(R.id.ivNightLightGreen);
		if(ivGreen == null){
			Log.d("ELCamActivity", "showNightLightColorSelect : (ImageView)ivGreen = null");
			return;
		}else{
			bmpGreen = ((BitmapDrawable)ivGreen.getDrawable()).getBitmap();
			final int bmpGreenW = bmpGreen.getWidth();
			final int bmpGreenH = bmpGreen.getHeight();
			ivGreen.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int llWidth_Green = llNightLight.getWidth();
					int bmpGreenX = (int)(event.getX() - (llWidth_Green - bmpGreenW)/2);
					int bmpGreenY = (int)event.getY();
					if(bmpGreenX >= 0 && bmpGreenX < bmpGreenW && bmpGreenY >= 0 && bmpGreenY < bmpGreenH){
						if(bmpGreen.getPixel(bmpGreenX, bmpGreenY) != Color.TRANSPARENT){
							Log.d("ELCamActivity", "[ivGreen:onTouch] bmpGreen transparent area");
							ivNLFocus.setImageResource(R.drawable.green_focus);
							nightLightStatus = 1;
							sendNightLightSettingCGI();
						}
					}else{
						Log.d("ELCamActivity", "[ivGreen:onTouch] over imageview range");
					}
					return false;
				}
			});
		}
		ivRed = (ImageView)view.findViewById(R.id.ivNightLightRed);
		if(ivRed == null){
			Log.d("ELCamActivity", "showNightLightColorSelect : (ImageView)ivRed = null");
			return;
		}else{
			bmpRed = ((BitmapDrawable)ivRed.getDrawable()).getBitmap();
			final int bmpRedW = bmpRed.getWidth();
			final int bmpRedH = bmpRed.getHeight();
			ivRed.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int llWidth_Red = llNightLight.getWidth();
					int bmpRedX = (int)(event.getX() - (llWidth_Red - bmpRedW)/2);
					int bmpRedY = (int)event.getY();
					if(bmpRedX >= 0 && bmpRedX < bmpRedW && bmpRedY >= 0 && bmpRedY < bmpRedH){
						if(bmpRed.getPixel(bmpRedX, bmpRedY) != Color.TRANSPARENT){
							Log.d("ELCamActivity", "[ivRed:onTouch] bmpRed transparent area");
							ivNLFocus.setImageResource(R.drawable.red_focus);
							nightLightStatus = 0;
							sendNightLightSettingCGI();
						}
					}else{
						Log.d("ELCamActivity", "[ivRed:onTouch] over imageview range");
					}
					return false;
				}
			});
		}
	}
}
