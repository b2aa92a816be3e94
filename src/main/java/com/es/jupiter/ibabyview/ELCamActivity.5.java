package com.es.jupiter.ibabyview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.es.jupiter.ibabyview.playRecord.PlaybackView;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	static Activity context;
	private static int nightLightStatus = 4;
	private static boolean isBreathingLight = false; // for setting
	private static boolean isBreathingLightCGI = false; // from CGI response
	private static boolean isNightLight = false; // for setting
	private static boolean isNightLightCGI = false; // from CGI response
	
	private static int nightLightTimer = 5; // for setting 
	private static int nightLightTimerCGI = 5; // from CGI response
	
	public static String RecordVideoFolderName = "Smart Guard";
	public static int m_playbackMode = 0;
	ImageView im_showImage;
	LinearLayout ll_liveBar;
	LinearLayout ll_playBar;
	LinearLayout ll_video_Layout;
	
	private ImageView ivRed,ivGreen,ivBlue,ivYellow,ivPurple;
	
	private ProgressDialog progressDialog;
	private ViewFlipper mViewFlipper;
	private int i = 0;
	
	ArrayList<String> fullVideoPathArray = new ArrayList<String>();
	
	AlertDialog currentVideoFileListDialog = null; // Reference to keep
													// currentVideoFileList
													// dialog

	
	public void showNightLightDetailSet(final View v, boolean update)
	{
	  // With update true, the device-reported values replace the pending edits. With update false,
	  // unsaved edits are shown as they are.
	  if (update)
	  {
	    isNightLight = isNightLightCGI;
	    isBreathingLight = isBreathingLightCGI;
	  }
	  RadioGroup rgNightLightSwitch = (RadioGroup)v.findViewById(R.id.rgNightLightSwitch);
	  final RadioGroup rgBreathingLightSwitch = (RadioGroup)v.findViewById(R.id.rgBreathingLightSwitch);
	  
	  final RadioButton rbBreathingLightOn = (RadioButton)v.findViewById(R.id.rbBreathingLightOn); // Getting the on radio button
	  final RadioButton rbBreathingLightOff = (RadioButton)v.findViewById(R.id.rbBreathingLightOff); // Getting the off radio button
	 
	  final Button bTimer = (Button)v.findViewById(R.id.btTimerSet);
	  
	  
	  
	  if (isNightLight)
	  {
	    rgNightLightSwitch.check(R.id.rbNightLightOn); // Sets the NightLIghtOn to checked
	    ivBlue.setVisibility(View.VISIBLE);
	     ivYellow.setVisibility(View.VISIBLE);
	        ivPurple.setVisibility(View.VISIBLE);
	        ivGreen.setVisibility(View.VISIBLE);
	        ivRed.setVisibility(View.VISIBLE);
	        rbBreathingLightOn.setEnabled(true);
	        rbBreathingLightOff.setEnabled(true);
	        bTimer.setEnabled(true);
	        
	  }
	  else
	  {
	    rgNightLightSwitch.check(R.id.rbNightLightOff);
	    
	  
	    ivBlue.setVisibility(View.INVISIBLE);
	     ivYellow.setVisibility(View.INVISIBLE);
	        ivPurple.setVisibility(View.INVISIBLE);       
	        ivGreen.setVisibility(View.INVISIBLE);
	        ivRed.setVisibility(View.INVISIBLE);
	        rgBreathingLightSwitch.check(R.id.rbBreathingLightOff); // Sets the BreathingLightOff to checked
	        rbBreathingLightOn.setEnabled(false);
	        rbBreathingLightOff.setEnabled(false);
	        bTimer.setEnabled(false);
	        // Forces breathing off so the block below renders the off state.
	        isBreathingLight = false; // Breathing light is off while the night light is off
	        
	  }
	  
	  // Runs after the night-light block. With both lights on, it hides the color swatches that
	  // were just shown.
	  if (isBreathingLight)
	  {
	    rgBreathingLightSwitch.check(R.id.rbBreathingLightOn);
	    if (isNightLight)
	    {
	                ivBlue.setVisibility(View.INVISIBLE);
	                ivYellow.setVisibility(View.INVISIBLE);
	                ivPurple.setVisibility(View.INVISIBLE);
	                ivGreen.setVisibility(View.INVISIBLE);
	                ivRed.setVisibility(View.INVISIBLE);
	    }
	  }
	  else
	  {
	    rgBreathingLightSwitch.check(R.id.rbBreathingLightOff);
	    if (isNightLight)
	    {
	                  ivBlue.setVisibility(View.VISIBLE);
	                  ivYellow.setVisibility(View.VISIBLE);
	                  ivPurple.setVisibility(View.VISIBLE);    
	                  ivGreen.setVisibility(View.VISIBLE);
	                  ivRed.setVisibility(View.VISIBLE);
	    }
	  }
	  
	  
	  
	 
	  // Listeners are attached only after the initial check() calls above, so opening the dialog
	  // never sends a setting request.
	  rgNightLightSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
	  {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) 
      {

        switch (checkedId) 
        {
          case  R.id.rbNightLightOn:

            isNightLight = true;
            
            ivBlue.setVisibility(View.VISIBLE);
            ivYellow.setVisibility(View.VISIBLE);
            ivPurple.setVisibility(View.VISIBLE);
            ivGreen.setVisibility(View.VISIBLE);
            ivRed.setVisibility(View.VISIBLE);
            rbBreathingLightOn.setEnabled(true);
            rbBreathingLightOff.setEnabled(true);
            bTimer.setEnabled(true);
            
           sendNightLightSettingCGI();
            break;
            
          case R.id.rbNightLightOff:
            isNightLight = false;
            ivBlue.setVisibility(View.INVISIBLE);
            ivYellow.setVisibility(View.INVISIBLE);
            ivPurple.setVisibility(View.INVISIBLE);       
            ivGreen.setVisibility(View.INVISIBLE);
            ivRed.setVisibility(View.INVISIBLE);
            // isNightLight is already false here, so the breathing listener's Off case sends
            // nothing. The request goes out once, below.
            rgBreathingLightSwitch.check(R.id.rbBreathingLightOff);
            rbBreathingLightOn.setEnabled(false);
            rbBreathingLightOff.setEnabled(false);
            bTimer.setEnabled(false);
            isBreathingLight = false;
            
           sendNightLightSettingCGI();
            break;
          default:
            break;
        }
      }
    });
	  
	  rgBreathingLightSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
	  {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) 
      {

        switch (checkedId) 
        {
          case  R.id.rbBreathingLightOn:
            isBreathingLight = true;
            // Breathing changes are sent only while the night light is on. Otherwise the flag is
            // just kept locally.
            if (isNightLight)
            {
              ivBlue.setVisibility(View.INVISIBLE);
              ivYellow.setVisibility(View.INVISIBLE);
              ivPurple.setVisibility(View.INVISIBLE);       
              ivGreen.setVisibility(View.INVISIBLE);
              ivRed.setVisibility(View.INVISIBLE);
              sendNightLightSettingCGI();
            }
            
            break;
            
          case R.id.rbBreathingLightOff:
            isBreathingLight = false;
            if (isNightLight)
            {
              ivBlue.setVisibility(View.VISIBLE);
              ivYellow.setVisibility(View.VISIBLE);
              ivPurple.setVisibility(View.VISIBLE);   
              ivGreen.setVisibility(View.VISIBLE);
              ivRed.setVisibility(View.VISIBLE);
              sendNightLightSettingCGI();
            }
            
            break;
          default:
            break;
        }
      }
    });
	}
	
	public void showNightLightSettingDialog(final boolean update)
	{
	  // Copied to a local so the timer click listener can capture it.
	  boolean mode = update;
	  
	  Rect displayRectangle = new Rect();
	  Window window = getWindow();
	  window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
	  // For example, a 1080 x 1920 visible frame gives a minimum of 972 x 1728.
	  int MinWidth = (int) (displayRectangle.width() * 0.9f); // set min width to 90% of the display
	  int MinHeight = (int) (displayRectangle.height() * 0.9f); // set min height to 90% of the display
	  LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  View layout = inflater.inflate(R.layout.nightlight_setting_dialog, null);
	
	  layout.setMinimumWidth(MinWidth);
	  layout.setMinimumHeight(MinHeight);
	  
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setView(layout);
	  showNightLightColorSelect(layout,mode);
	  showNightLightDetailSet(layout,mode);
	
	  final AlertDialog volumeTimeIntervalDialog = builder.create();
	  volumeTimeIntervalDialog.setCanceledOnTouchOutside(false);
	  
	  // CANCEL BUTTON CLICK
      volumeTimeIntervalDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
        new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int which) 
        {
        	// Cancel resets the pending values to the defaults, not to the values last read from
        	// the device.
        	initNightLightSettingParam();
          showSettingDialogs();
        }
      });
      
      Button TimerBtn = (Button)layout.findViewById(R.id.btTimerSet);    
      
      if(mode){
    	  // With update true, the label shows the device timer, otherwise the pending edit, for
    	  // example "5min".
    	  TimerBtn.setText(new StringBuilder().append(Integer.toString(nightLightTimerCGI)).append("min").toString());
      }
      else
      {
    	  TimerBtn.setText(new StringBuilder().append(Integer.toString(nightLightTimer)).append("min").toString());
      }
      
      TimerBtn.setOnClickListener(new View.OnClickListener() 
      {
    
         
        public void onClick(View v) 
        {
        	// The settings dialog is closed before the timer dialog opens. The mode is passed on
        	// so that dialog reads the same source.
        	volumeTimeIntervalDialog.dismiss();
          BtnTimerSet(mode);
          
        }

       
      });
      
      
     
	  volumeTimeIntervalDialog.show();
	}
	
	public void initNightLightSettingParam()
	{
	  // These defaults match the field initializers.
	  nightLightStatus = 4;
      isBreathingLight = false; 
      isNightLight = false;
      nightLightTimer = 5;
	}
	
	public void sendNightLightSettingCGI()
	{
	  int lightEnable;
	  if (isNightLight)
	    lightEnable = 1;
	  else
	    lightEnable = 0;
	  int i = 0;
	  if (isBreathingLight)
	    i = 1;
	  // Booleans are sent as 1 or 0. For example, night light on, color 4, breathing off and timer
	  // 5 give
	  // "/param.cgi?action=update&Root.ColorLight.Enabled=1&Root.ColorLight.Color=4&Root.ColorLight.BreathingLightEnabled=0&Root.ColorLight.Timer=5".
	  String comandSring = "/param.cgi?action=update" + "&Root.ColorLight.Enabled=" + lightEnable + "&Root.ColorLight.Color="
	                  + nightLightStatus + "&Root.ColorLight.BreathingLightEnabled=" + i + "&Root.ColorLight.Timer=" + nightLightTimer;
	  startHttpGet(m_IPString, comandSring, true, getString(R.string.please_wait),
        getString(R.string.setting), null, null);
	  
	  
	}

	public ArrayList<HashMap<String, String>> queryRecordedVideoList() {
		// Cleared on every query so positions from an earlier listing do not carry over.
		fullVideoPathArray.clear();
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();

		File targetFolderPath = new File(Environment.getExternalStorageDirectory() + "/" + ELCamActivity.RecordVideoFolderName);
		// The folder is created first so that a fresh install lists an empty folder.
		FileUtil.createFolder(Environment.getExternalStorageDirectory() + "/" + ELCamActivity.RecordVideoFolderName);

		File[] list;
		if (!FileUtil.checkSDCard()) {
			list = new File[0];
			// A duration of 1 equals Toast.LENGTH_LONG.
			Toast.makeText(this, getString(R.string.not_find_memory_card), 1).show();
		} else {
			list = targetFolderPath.listFiles();
		}
		// listFiles returns null when the folder is missing or unreadable. An empty array keeps
		// the sort and the loop working.
		if (list == null) {
			list = new File[0];
		}
		
		// Sorts by name, case-insensitive, newest-looking names first by multiplying the
		// comparison by -1. Names differing only in case compare equal, so their relative order is
		// not defined.
		Arrays.sort(list, new Comparator<File>(){ //Sorting file names in descending order
		    public int compare(File f1, File f2) {
		        return f1.getName().compareToIgnoreCase(f2.getName()) * -1;
		    } 
		});

		// Only names ending in one of the four extensions get a list row. fullVideoPathArray takes
		// every file whose full path contains one of them.
		for (int i = 0; i < list.length; i++) {
			// Collect video and snapshot files
			if (list[i].toString().contains("m4v") || list[i].toString().contains("avi")
					|| list[i].toString().contains("jpg") || list[i].toString().contains("jpeg")) {
				String fileName = list[i].getName();
				String videoFullPath = list[i].getPath();
				fullVideoPathArray.add(videoFullPath);
				if (fileName.endsWith(".avi") || fileName.endsWith(".m4v")
						|| fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
					HashMap<String, String> item = new HashMap<String, String>();
					String getName = fileName;

					item.put("Name", getName);
					// Produces a size label such as "2048 bytes".
					item.put("Size", new StringBuilder().append(String.valueOf(list[i].length()))
							.append(" bytes").toString());
					resultList.add(item);
				}
			}
		}
		return resultList;
	}
	
	private void initDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading..");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	void playData(final String pathfile, int mode) {
		FrameLayout.LayoutParams lp2;
		lp2 = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
		LinearLayout layout_sView = (LinearLayout) findViewById(R.id.ll_video_Layout);
		// Clears any earlier playback surface so only one is shown at a time.
		layout_sView.removeAllViews();
		layout_sView.setVisibility(View.VISIBLE);
		
		ll_liveBar.setVisibility(View.INVISIBLE);
		ll_playBar.setVisibility(View.VISIBLE);
		
			
		// Mode 1 plays a URI through VideoView and sets m_playbackMode to 1. Any other mode uses
		// PlaybackView and sets it to 3. localPlayback always passes 0.
		if (mode == 1) {
			m_playbackMode = 1;
			final VideoView pbView = new VideoView(context);
			pbView.setLayoutParams(lp2);
			// The video surface is drawn above the window so the view is not hidden behind it.
			pbView.setZOrderOnTop(true);
			layout_sView.addView(pbView);

			/** MediaController 컨트롤. 포워딩 가능하게 하지는 않음. **/
			MediaController mc = new MediaController(this);
			pbView.setVideoURI(Uri.parse(pathfile));
			pbView.setMediaController(null);
			mc.setMediaPlayer(pbView);
			pbView.requestFocus();
			pbView.start();
			pbView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (progressDialog != null)
						progressDialog.cancel();
					onStopPlayingRecordedFile();
					// Returning false lets VideoView carry on with its own error handling after
					// playback has been stopped.
					return false;
				}
			});
			
			pbView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (progressDialog != null)
						progressDialog.cancel();
					pbView.start();
				}
			});
			
			pbView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					
					
					if (progressDialog != null)
						progressDialog.cancel();
					onStopPlayingRecordedFile();
					
					
					
					
				}
				});
			
			
			
			// The spinner is not cancelable. Whichever of prepared, error or completion fires
			// first closes it.
			initDialog();
		}else {
			m_playbackMode = 3;
			PlaybackView pbView = new PlaybackView(context, pathfile);
			pbView.setLayoutParams(lp2);
			pbView.setZOrderOnTop(true);
			layout_sView.addView(pbView);
			PlaybackView.isPlaying = true;
		}
	}

	void playPic(String pathfile, int mode) {

		ll_liveBar.setVisibility(View.INVISIBLE);
		ll_playBar.setVisibility(View.VISIBLE);
		im_showImage.setVisibility(View.VISIBLE);

		// Mode 1 loads an image from a URL and sets m_playbackMode to 2. Any other mode reads a
		// local file and sets it to 4.
		if (mode == 1) {			
			m_playbackMode = 2;
			URL url;
			try {
				url = new URL(pathfile);
				// GetURLBitmap returns null on any failure, which leaves the image view empty.
				im_showImage.setImageBitmap(GetURLBitmap(url));
			} catch (MalformedURLException e) {
				e.printStackTrace(); 
			}
					
		} else {
			m_playbackMode = 4;
			File imgFile = new File(pathfile);
			// A missing file leaves whatever image was already shown.
			if (imgFile.exists()) {
				Bitmap showBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				im_showImage.setImageBitmap(showBitmap);

			}
		}
	}
	
	/**
	 * Blocks until the whole image is read. Any exception yields null instead of propagating.
	 */
	public static Bitmap GetURLBitmap(URL url) {
		Bitmap bitmap = null;
		try {				
			URLConnection conn = url
					.openConnection();
			conn.connect();
			InputStream isCover = conn
					.getInputStream();
			bitmap = BitmapFactory.decodeStream(isCover);
			isCover.close();
		} catch (Exception ex) {
			bitmap = null;
		}

		return bitmap;
	}
	

	public void playRecordedButtonOnClick(View v) 
	{
		// Playback is offered only once the camera has finished initializing.
		if(!get_InitCam)
		{
			Toast.makeText(this, getString(R.string.busy), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The previous remote playback record is cleared before a new choice is made.
			JsonPlayBackDialog.clearPlaybackRecord();
			actionPlayback();
		}
	}
	
	public void actionPlayback() { 	
		 LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 View layout = inflater.inflate(R.layout.playback_dialog, (ViewGroup) findViewById(R.id.layout_playback));
		 AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		 builder.setView(layout); 
		 final AlertDialog alertDialog = builder.create(); 
		 alertDialog.setCanceledOnTouchOutside(false);
		 
		 DialogInterface.OnClickListener CloseClick = new DialogInterface.OnClickListener()
		 {
		 public void onClick(DialogInterface dialog, int which)
		 {
			
		}
		};
		// The listener is empty because AlertDialog buttons dismiss the dialog on their own.
		alertDialog.setButton(getString(R.string.close), CloseClick);
		Button remotePlaybackBtn = (Button)layout.findViewById(R.id.bt_Remote_play);
		Button localPlaybackBtn = (Button)layout.findViewById(R.id.bt_Local_Play);
		
		View.OnClickListener ClickRemotePlayback = new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{
				alertDialog.dismiss();
				// Source type 1 requests the file list over CGI. Other source types run a
				// background command on a named thread.
				if(m_SourceType == 1)
				{
					JsonPlayBackDialog.setPlaybackExeStatus();
					startHttpGet(m_IPString, "/ioctl.cgi?action=file_list&folder=", false, null, null, null, null);
				}
				else
				{
					gHttpCGI_Command thread = new gHttpCGI_Command(m_IPString,
	  					50,null);
					thread.setName("HttpGetBackground");
					thread.start();
				}
			}
		}; 

		View.OnClickListener ClickLocalPlayback = new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{
				alertDialog.dismiss();
				localPlayback();
			}
		};
		
		
		remotePlaybackBtn.setOnClickListener(ClickRemotePlayback); 
		localPlaybackBtn.setOnClickListener(ClickLocalPlayback); 
		alertDialog.setTitle(""); 
		alertDialog.show(); 
	}
	
	public void localPlayback() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.playrecordeddialog,
				(ViewGroup) findViewById(R.id.videoChooseLayout));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		
		ArrayList<HashMap<String, String>> mList;
		mList = queryRecordedVideoList();
		ListView videoList = (ListView) layout.findViewById(R.id.videoList);
		// When the list is empty and there is no card, queryRecordedVideoList has already shown
		// its own toast. In both empty cases no dialog is shown.
		if (mList.size() <= 0 && FileUtil.checkSDCard()) {
			Toast.makeText(this, "No record or snapshot file existed!",	Toast.LENGTH_SHORT).show();
		} else if (mList.size() > 0) {
			VideoFileListAdapter sAdapter = new VideoFileListAdapter(this, R.layout.videofilecell, mList);
			videoList.setAdapter(sAdapter);
			sAdapter.notifyDataSetChanged();
			videoList.setTextFilterEnabled(true);
			
			videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					
					// Recording is stopped through its own button handler before playback starts.
					if(isRecording())
					{
						recordButtonOnClick(null);
						Toast.makeText(ELCamActivity.this, "Current Recording is stopped due to start playing record file.",
								Toast.LENGTH_LONG).show();
					}
					// The clicked row position is used directly as an index into
					// fullVideoPathArray, which is filled by the latest queryRecordedVideoList
					// call.
					String playFilePath = fullVideoPathArray.get(arg2);
					if (playFilePath == null) {
						Log.e("ELCamActivity", "playFilePath = null!!!");
						return;
					}
					if (playFilePath.endsWith("m4v") || playFilePath.endsWith("avi"))
						playData(playFilePath, 0);
					else if (playFilePath.endsWith("jpg")
							|| playFilePath.endsWith("jpeg")) {
						// Images return early, so the other buttons stay enabled and the camera
						// frame stays visible.
						playPic(playFilePath, 0);
						alertDialog.dismiss();
						return;
					}
					enableOtherButton(false);
					alertDialog.dismiss();
					ll_liveBar.setVisibility(View.INVISIBLE);
					ll_playBar.setVisibility(View.VISIBLE);
					
					FrameLayout sliderfamelayout = (FrameLayout) findViewById(R.id.cameraFrameLayout);
					sliderfamelayout.setVisibility(View.INVISIBLE);
	
					if (playFilePath.endsWith("mp4") || playFilePath.endsWith("avi")) {
						Toast.makeText(ELCamActivity.this, "Video Playback starts.",Toast.LENGTH_LONG).show();
					}
				}
				});
			
			DialogInterface.OnClickListener CLOSEClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// currentVideoFileListDialog refers to the list dialog only while it is open.
					currentVideoFileListDialog = null;
				}
			};
			
			alertDialog.setButton(getString(R.string.close), CLOSEClick);
			alertDialog.setTitle(""); 
			alertDialog.show();
			currentVideoFileListDialog = alertDialog;
		}
	}

	@Override
	public void onConnectingDevice() {
		super.onConnectingDevice();
		// Child 1 is shown while connecting or disconnected, and child 0 once connected.
		mViewFlipper.setDisplayedChild(1);
	}

	@Override
	public void onConnectedDevice(int NewDisplayMode) {
		super.onConnectedDevice(NewDisplayMode);
		Log.i("ELCamActivity","onConnectedDevice.");
		mViewFlipper.setDisplayedChild(0);
		// The runnable is created but never run
		new Runnable() {
			@Override
			public void run() {
				startHttpGet(m_IPString, "/param.cgi?action=list&group=Root.TemperatureDetection.Enabled", false, null, null, null, null);
			}
		};
	}

	@Override
	public void onDisConnectedDevice() {
		super.onDisConnectedDevice();
		mViewFlipper.setDisplayedChild(1);
	}
}
