package com.es.jupiter.ibabyview;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gcm.GCMRegistrar;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener {


	/**
	 * The temperature range bar is built with this field rather than with this instance. It must
	 * hold a live Activity before that dialog opens.
	 */
	static Activity context;
	

	private int i = 0 ;

	
	/**
	 * These two lists are parallel. Index n in the FPS list belongs to profile n, and both dialogs
	 * rely on this.
	 */
	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>();
	private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer>();
	/**
	 * -1 matches no profile code. Until a profile is chosen, the profile spinner falls back to its
	 * first entry.
	 */
	private int currentImageProfile = -1;

	/**
	 * This list is static, so it is shared by every instance of the activity.
	 */
	private static ArrayList<Integer> currentFrameRatePair = new ArrayList<Integer>();

	ProgressDialog mProgressDialog;

	private void launchTemperatureTimeInterval(final int tempDuration, final int tempThresholdHi,final int tempThresholdLow){
		Rect displayRectangle = new Rect();
		Window window = ELCamActivity.this.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.time_interval_temperature_dialog,null);

		// The dialog is at least 90% of the visible window. For example, a 1080×1920 frame gives
		// 972×1728.
		layout.setMinimumWidth((int)(displayRectangle.width() * 0.9f));
		layout.setMinimumHeight((int)(displayRectangle.height() * 0.9f));


		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog volumeTimeIntervalDialog = builder.create();

		//   Track Time 
		final TextView tv = (TextView)layout.findViewById(R.id.tv_tempDuration);
		tv.setText(tempDuration+"");
		SeekBar skBar;
		skBar = (SeekBar)layout.findViewById(R.id.seekBar_temp);
		// The duration bar starts at 3, so progress is the duration minus 3. For example, a
		// duration of 10 puts the bar at 7, and moving it to 12 shows 15.
		skBar.setProgress(tempDuration-3);
		skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv.setText(Integer.toString(progress+3));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		//   Max Temp Threshold
		final TextView tv_max = (TextView)layout.findViewById(R.id.tv_maxTemp);
		tv_max.setText(tempThresholdHi+"");
		SeekBar skBarThresholdHi;
		skBarThresholdHi = (SeekBar)layout.findViewById(R.id.seekBar2);
		int theSeekBarThresholdHiMinValue = 26;
		Log.v("","tempThresholdHi:"+tempThresholdHi+" theSeekBarThresholdHiMinValue:"+theSeekBarThresholdHiMinValue);
		// The high threshold bar starts at 26. For example, a threshold of 30 gives progress 4,
		// and the listener adds 26 back.
		skBarThresholdHi.setProgress(tempThresholdHi-theSeekBarThresholdHiMinValue);
		skBarThresholdHi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_max.setText(Integer.toString(progress+theSeekBarThresholdHiMinValue));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		//   Min Temp Threshold
		final TextView tv_min = (TextView)layout.findViewById(R.id.tv_minTemp);
		tv_min.setText(tempThresholdLow+"");
		SeekBar skBarThresholdLow;
		skBarThresholdLow = (SeekBar)layout.findViewById(R.id.seekBar1);
		// The low threshold bar is shifted by +10 so that negative temperatures fit. For example,
		// -5 gives progress 5, and progress 0 shows -10.
		skBarThresholdLow.setProgress(tempThresholdLow+10);
		skBarThresholdLow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_min.setText(Integer.toString(progress-10));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// the range bar values are temperatures shifted by +10 so that negative values fit
		RangeSeekBar<Integer> roomT_range = new RangeSeekBar<Integer>(0, 50, context);
		// The selected values must stay within 0..50, which covers temperatures from -10 to 40.
		roomT_range.setSelectedMinValue(tempThresholdLow+10);
		roomT_range.setSelectedMaxValue(tempThresholdHi+10);

		roomT_range.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				String rMin, rMax;
				// For example, 7 gives "-3" and 25 gives "15".
				if(minValue>=10)
					rMin = Integer.toString(minValue-10);
				else
					rMin = "-"+Integer.toString(10-minValue);

				if(maxValue>=10)
					rMax = Integer.toString(maxValue-10);
				else
					rMax = "-"+Integer.toString(10-maxValue);

				// The range bar writes the same text views as the single bars. Whichever control
				// moved last decides what OK sends.
				tv_min.setText(rMin);
				tv_max.setText(rMax);
			} 
		});

		LinearLayout layout_range=(LinearLayout)layout.findViewById(R.id.seekBarT);
		layout_range.removeAllViews();
		layout_range.addView(roomT_range);

		volumeTimeIntervalDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				volumeTimeIntervalDialog.dismiss();
				showSettingDialogs();
			}
		});
		volumeTimeIntervalDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// The values sent are read from the text views, not from the bars. The text views
				// are the only state that reaches the camera.
				String comandSring = "/param.cgi?action=update&TemperatureDetection.ThresholdHi="
						+tv_max.getText().toString()+"&TemperatureDetection.ThresholdLow="
						+tv_min.getText().toString()+"&TemperatureDetection.TriggeredDuration="
						+tv.getText().toString();

				startHttpGet(m_IPString, comandSring, true, getString(R.string.please_wait),getString(R.string.setting), null, null);

				// The settings dialog reopens right after the request is issued.
				showSettingDialogs();
			}
		});

		volumeTimeIntervalDialog.show();	
	}

	private void launchPIRNotificationDiaolg(){

		boolean existInDB = false;
		boolean isNoti = false;

		DBforCameraList dbHelper = new DBforCameraList(this);
		ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
		// Only the first camera whose UID matches is used.
		for (int i = 0; i < channels.size(); i++) {
			BaseCameraObj targetCamera = channels.get(i);
			if(targetCamera.sUID.equals(m_targetUID)){
				existInDB = true;
				// Only "Y" counts as enabled. Any other stored value leaves the switch off.
				if(targetCamera.sNotification.equals("Y"))
					isNoti = true;
				else
					isNoti = false;
				break;
			}
		}
		dbHelper.closeDB();

		// A camera that is not in the database gets a warning, but the switch dialog below still
		// opens with "off" checked.
		if(!existInDB){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setTitle(getString(R.string.not_in_db_noti)); 
			DialogInterface.OnClickListener OKClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			builder.setNeutralButton (this.getString(R.string.button_ok), OKClick);  
			AlertDialog alert = builder.create();  
			alert.show(); 
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.time_interval_pir_dialog,null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setView(layout); 

		final AlertDialog PIR_Dialog = builder.create();

		RadioButton off = (RadioButton)layout.findViewById(R.id.rb_pir_off);
		final RadioButton on = (RadioButton)layout.findViewById(R.id.rb_pir_on);

		if(isNoti)
			on.setChecked(true);
		else
			off.setChecked(true);

		PIR_Dialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.button_ok),  
				new DialogInterface.OnClickListener()  
				{  
					public void onClick(DialogInterface dialog, int which)  
					{
						PIR_Dialog.dismiss();
						// The spinner stays visible until ProgressD is called with a non-zero
						// mode.
						ProgressD(0);
						if(on.isChecked()){
							(new ConnectNotif()).execute("regist",m_targetUID);
						}else{
							(new ConnectNotif()).execute("cancel",m_targetUID);
						}


					}  
				});
		PIR_Dialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(R.string.button_cancel),  
				new DialogInterface.OnClickListener()  
				{  
					public void onClick(DialogInterface dialog, int which)  
					{
						PIR_Dialog.dismiss();
						showSettingDialogs();
					}  
				});

		PIR_Dialog.show();
	}

	/**
	 * When noti is true, an empty registration id triggers a registration and then a 3-second
	 * sleep on the calling thread before the id is read again.
	 */
	private void notiGCMServer(boolean noti){
		GCMRegistrar.checkDevice(this);		
		GCMRegistrar.checkManifest(this);

		String regId = GCMRegistrar.getRegistrationId(this);
		HashMap<String, String> pairs = new HashMap<String, String>();

		if(noti){
			if (regId.equals("")) { 
				GCMRegistrar.register(this, getResources().getString(R.string.SENDER_ID));
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				regId = GCMRegistrar.getRegistrationId(this);
			}

			//Register Account
			if (TextUtils.isEmpty(regId)==false && m_targetUID.length() >= 20){

				pairs.put("regId", regId);
				pairs.put("name", "Android");
				pairs.put("email", m_targetUID);
				PostC2DM.startPostC2DM(pairs, this);
			}
		}
		else{
			//Cancel Account
			pairs.put("gcm_regid", regId); 
			pairs.put("targetCameraId", m_targetUID);
			PostC2DM.cancelRegister(pairs, this);
		}
	}

	/**
	 * Stores the notification state ("OPEN" turns it on) for the current camera,
	 * or shows a warning when the result is "ERROR".
	 */
	void SaveDB(String noti){

		// Any result other than "ERROR" counts as success. Only "OPEN" stores "Y", and everything
		// else stores "N".
		if(!noti.equals("ERROR")){

			DBforCameraList dbHelper = new DBforCameraList(this);
			ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
			for (int i = 0; i < channels.size(); i++) {
				BaseCameraObj targetCamera = channels.get(i);
				// There is no break here, so every row with a matching UID is updated.
				if(targetCamera.sUID.equals(m_targetUID)){
					dbHelper.update(targetCamera.sUniqueID, targetCamera.sUID, targetCamera.sPassword,
							targetCamera.sDescription, targetCamera.sQuality, 
							noti.equals("OPEN")?"Y":"N", targetCamera.sRemember, targetCamera.sInformation, targetCamera.sJoinAP);
				}
			}
			dbHelper.closeDB();

			showSettingDialogs();
		}
		else{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.warning));
			dialog.setMessage("Network connection error, please make sure your connection");
			dialog.setPositiveButton(getString(R.string.button_ok), null);
			dialog.show();
		}

	}

	/**
	 * Mode 0 always builds and shows a new dialog and replaces the field. Any other mode dismisses
	 * only the dialog created last, and it does nothing if none exists.
	 */
	void ProgressD(int mode){
		if(mode==0){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("Wait ...");
			mProgressDialog.show();
		}
		else{
			if(mProgressDialog!=null)
				mProgressDialog.dismiss();
		}
	}

	private void frameRateOptionDialog(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.video_setting_dialog, (ViewGroup) findViewById(R.id.layout_root));

		final Spinner spinner_fps_options = (Spinner)layout.findViewById(R.id.spinnerImageSourceProfile);

		TextView title = (TextView)layout.findViewById(R.id.textView1);
		title.setText("Current Framerate");
		Log.i("currentMode",String.valueOf(currentImageProfile));

		String[] spinnerFpsDropdownOption = new String[]{"15 fps","25 fps"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, spinnerFpsDropdownOption);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_fps_options.setAdapter(adapter);

		// Afterwards the list holds the current profile, and OK appends the chosen rate. The
		// result is a pair such as [2, 25]. If the profile is not found, only the rate is stored.
		if(currentFrameRatePair.size()!=0)
			currentFrameRatePair.clear();
		for(int profileIndex = 0 ; profileIndex < availableImageProfileArray.size() ; profileIndex++){
			if(availableImageProfileArray.get(profileIndex)== currentImageProfile){
				currentFrameRatePair.add(availableImageProfileArray.get(profileIndex));
				// Only 15 and 25 map to spinner entries. Any other rate leaves the first entry,
				// "15 fps", selected.
				if(imageProfileFPSArray.get(profileIndex)==15)
					spinner_fps_options.setSelection(0);
				if(imageProfileFPSArray.get(profileIndex)==25)
					spinner_fps_options.setSelection(1);
			}
		}

		new AlertDialog.Builder(this)
		.setView(layout)
		.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String comandSring;
				if(spinner_fps_options.getSelectedItemPosition()==0){							
					currentFrameRatePair.add(15);
					// All five sub-streams, Sub0 to Sub4, are set to the same rate.
					comandSring="/param.cgi?action=update&Sub0.Enc.FrameRate=15&Sub1.Enc.FrameRate=15&" +
							"Sub2.Enc.FrameRate=15&Sub3.Enc.FrameRate=15&Sub4.Enc.FrameRate=15";
					startHttpGet(m_IPString, comandSring, true, getString(R.string.please_wait),getString(R.string.setting), null, null);
				}
				else if(spinner_fps_options.getSelectedItemPosition()==1){
					currentFrameRatePair.add(25);
					comandSring="/param.cgi?action=update&Sub0.Enc.FrameRate=25&Sub1.Enc.FrameRate=25&" +
							"Sub2.Enc.FrameRate=25&Sub3.Enc.FrameRate=25&Sub4.Enc.FrameRate=25";
					startHttpGet(m_IPString, comandSring, true, getString(R.string.please_wait),getString(R.string.setting), null, null);
				}
			}
		})

		.setNegativeButton(getString(R.string.button_cancel), null)
		.show();
	}

	private void launchVideoSettingDialog(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.video_setting_dialog, (ViewGroup) findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();

		ArrayList<String> profilesArray = new ArrayList<String>();
		int nSelectedIndex = 0;
		// Spinner position i shows profile i. The OK handler relies on this to map the selection
		// back to a code.
		for(int i=0;i<availableImageProfileArray.size();i++)
		{
			String resultString;
			int tmpType =availableImageProfileArray.get(i);
			// image profile codes as reported by the camera
			switch(tmpType)
			{
			case 0:
				resultString =("MPEG4 QVGA");
				break;
			case 1:
				resultString =("MPEG4 VGA");
				break;
			case 2:
				resultString =("H264 QVGA");
				break;
			case 3:
				resultString =("H264 VGA");
				break;
			default:
				resultString =("Unknown");
				break;
			}
			// If the current profile is absent, the first entry stays selected.
			if(tmpType == currentImageProfile)
				nSelectedIndex = i;
			profilesArray.add(resultString);
		}
		final Spinner videoProfileSpinner = (Spinner)layout.findViewById(R.id.spinnerImageSourceProfile);
		ArrayAdapter<String> videoProfileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, profilesArray);
		videoProfileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		videoProfileSpinner.setAdapter(videoProfileAdapter);

		videoProfileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
			}

			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		});

		videoProfileSpinner.setSelection(nSelectedIndex);
		DialogInterface.OnClickListener OKClick = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The profile list must not be empty here. An empty spinner reports position -1,
				// and get would throw.
				int newImageProfile = availableImageProfileArray.get(videoProfileSpinner.getSelectedItemPosition());
				if(newImageProfile!=currentImageProfile)
				{
					//change the current profile
					if(isRecording())
					{
						recordButtonOnClick(null);
						Toast.makeText(ELCamActivity.this, "Current Recording is stopped due to Video Profile is changed.", Toast.LENGTH_LONG).show();

					}

					currentImageProfile = newImageProfile;
					// The profile is stored as a string, so it must be parsed back to an int when
					// read.
					setPreferenceString("currentImageProfile", String.valueOf(currentImageProfile));

					// The FPS comes from the same position as the profile, which keeps the pair
					// consistent.
					cameraView.setImageSourceProfile(currentImageProfile, imageProfileFPSArray.get(videoProfileSpinner.getSelectedItemPosition()));
				}
				alertDialog.dismiss();
			}

		};
		DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

			}

		};
		alertDialog.setButton(getString(R.string.button_ok), OKClick);
		alertDialog.setButton2(getString(R.string.button_cancel), CancelClick);
		alertDialog.setTitle("");
		alertDialog.show();
	}
}
