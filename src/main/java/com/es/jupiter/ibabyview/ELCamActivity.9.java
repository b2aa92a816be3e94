package com.es.jupiter.ibabyview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

/**
 * Camera screen that reacts to failed camera requests and builds the motion, volume, PIR and
 * temperature setting dialogs.
 */
@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	/**
	 * Index 0 holds the image source profile and index 1 its frame rate; static, so every instance
	 * shares it.
	 */
	private static ArrayList<Integer> currentFrameRatePair = new ArrayList<Integer>(); 
	
	/**
	 * Motion sensitivity as sent to the camera: 0 low, 1 medium, 2 high.
	 */
	public static int motion_sensitivity = 0;
	public static boolean hasTemperature = true;
	/**
	 * PIR state as sent in PIRDetection.Enabled: 0 off, 1 on.
	 */
	public static int   isPIR = 0;
	private Handler handler = new Handler();
	private int i = 0;
	
	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>(); 
	private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer>(); 
	
	/**
	 * Bounds of the volume scale; the volume dialog only uses them while both are positive and max
	 * exceeds min.
	 */
	private int cVolMax = 100;
	private int cVolMin = 35;		
	
	@Override
	public void didFailWithGetRequest(String requestString) {

		// The "action=restart" check also matches "action=restart_codec", so both codec steps come
		// through here.
		if(requestString.contains("action=update") || requestString.contains("action=restart")){
			
			// A frame rate update is followed by a codec restart.
			if ( requestString.contains("action=update&Sub0.Enc.FrameRate="))
				startHttpGet(m_IPString, "/ioctl.cgi?action=restart_codec", true, getString(R.string.please_wait), getString(R.string.change_framerate), null, null);
			
			if ( requestString.contains("action=restart_codec")){
				// The profile is only applied once the restart_codec request comes back here.
				// currentFrameRatePair must hold at least two entries, or get() throws.
				cameraView.setImageSourceProfile(currentFrameRatePair.get(0), currentFrameRatePair.get(1));
				Toast.makeText(ELCamActivity.this, getString(R.string.framerate_change_to)+currentFrameRatePair.get(1), Toast.LENGTH_LONG).show();
			
				// Sets each FPS entry to the new rate. imageProfileFPSArray must be at least as
				// long as availableImageProfileArray, or remove(i) throws.
				for(int i =0; i< availableImageProfileArray.size(); i++){
	                
					imageProfileFPSArray.remove(i);
	                imageProfileFPSArray.add(i,currentFrameRatePair.get(1));
				}
			}
		}
			
			
		if ((m_SourceType == 1) && (requestString.contains("action=update&Motion.M0"))) { // query the motion group again after a motion update
					
			startHttpGet(m_IPString, command2, false, null, null, null, null);
		}
	
		// Only a failed list query warns about the connection, and not for source type 1.
		if ((requestString != null) && (requestString.contains("action=list")) && (m_SourceType != 1)){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.can_not_connect_camera_check_wifi));
            builder.setNeutralButton(getString(R.string.button_ok), null);
            builder.show();
		}
		
	}
	
	/**
	 * Shows the temperature dialog. Both sliders run 0 to 5; OK only closes the dialog and reads
	 * neither value.
	 */
	private void launchtemperatureIntervalDialog()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.temperature_setting_dialog, (ViewGroup) findViewById(R.id.layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		builder.setView(layout);
		final AlertDialog temperatureIntervalDialog = builder.create();
		
		SeekBar maxSeekBar = (SeekBar) layout.findViewById(R.id.SeekBarMax);
		SeekBar minSeekBar = (SeekBar) layout.findViewById(R.id.SeekBarMin);
		maxSeekBar.setMax(5);
		minSeekBar.setMax(5);

		Button tempertureOkBtn = (Button)layout.findViewById(R.id.btn_tempertureOK);
		tempertureOkBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				temperatureIntervalDialog.dismiss();
			}
		});
		temperatureIntervalDialog.show();
	}
	
	
	
	
	/**
	 * Menu of detection types. Each button dismisses the menu and queries that group's current
	 * settings from the camera.
	 */
	public void launchTimeIntervalDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.time_interval_dialog,(ViewGroup) findViewById(R.id.layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		builder.setView(layout);

		final AlertDialog timeIntervalDialog = builder.create();
		timeIntervalDialog.setCanceledOnTouchOutside(false);

		Button btn_MotionDetection = (Button) layout.findViewById(R.id.btn_MotionDetection);
		Button btn_TemperatureDetection = (Button) layout.findViewById(R.id.btn_TemperatureDetection);
		Button btn_VolumDetection = (Button) layout.findViewById(R.id.btn_VolumDetection);
		Button btn_PIRDetection = (Button) layout.findViewById(R.id.btn_PIRDetection);
		
		if(hasTemperature ==true){
			btn_TemperatureDetection.setVisibility(View.VISIBLE);
		}else{
			btn_TemperatureDetection.setVisibility(View.GONE);
		}
		
		
		
		// Only the PIR button stays visible; this hides the temperature button even when
		// hasTemperature set it visible above.
		btn_MotionDetection.setVisibility(View.GONE);
		btn_TemperatureDetection.setVisibility(View.GONE);
		btn_VolumDetection.setVisibility(View.GONE);

		btn_MotionDetection.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								timeIntervalDialog.dismiss();
								startHttpGet(m_IPString, "/param.cgi?action=list&group=Motion", true, null,getString(R.string.querying_), null, null);
							}
						});

		btn_TemperatureDetection.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								timeIntervalDialog.dismiss();
								startHttpGet(m_IPString, "/param.cgi?action=list&group=TemperatureDetection", true, null,getString(R.string.querying_), null, null);
							}
						});

		btn_VolumDetection.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								timeIntervalDialog.dismiss();
								startHttpGet(m_IPString, "/param.cgi?action=list&group=VolumeDetection", true,null,getString(R.string.querying_), null, null);
							}
						});
		
		btn_PIRDetection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				timeIntervalDialog.dismiss();
				startHttpGet(m_IPString, "/param.cgi?action=list&group=PIRDetection", true,null,getString(R.string.querying_), null, null);
			}
		});

		timeIntervalDialog.setTitle(getString(R.string.timeInterval));
		 

		// Cancel returns to the settings dialogs rather than just closing.
		timeIntervalDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								timeIntervalDialog.dismiss();
								showSettingDialogs();
							}
						});
		
		timeIntervalDialog.show();
		
		
	
	}

	/**
	 * Edits motion duration and sensitivity. Any sensitivity other than 1 or 2 shows as low.
	 */
	private void launchMotionTimeInterval(int TriggeredDurationV, int MotionSensitiveV) {

		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.time_interval_motion_dialog,null);
		
		// Minimum size is a share of the visible frame; a 1080x1920 frame gives 972x1536.
		layout.setMinimumWidth((int) (displayRectangle.width() *0.9f));
		layout.setMinimumHeight((int) (displayRectangle.height() *0.8f));

		AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		builder.setView(layout);

		final AlertDialog motionTimeIntervalDialog = builder.create();
		motionTimeIntervalDialog.setCanceledOnTouchOutside(false);

		final TextView tv = (TextView) layout.findViewById(R.id.tv_motionDuration);
		tv.setText("" + TriggeredDurationV);

		final SeekBar skBar = (SeekBar) layout.findViewById(R.id.seekBar_motion);
		// The slider starts at 3 seconds; a duration of 10 puts progress at 7, and the label shows
		// progress + 3.
		skBar.setProgress(TriggeredDurationV - 3);

		skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

				tv.setText(Integer.toString(progress + 3));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

		});

		RadioGroup Motion_Group = (RadioGroup) layout.findViewById(R.id.rb_motion_sensitive_group);

		if (MotionSensitiveV == 2) {
			Motion_Group.check(R.id.rb_motion_sen_high);
			motion_sensitivity = 2;
		} else if (MotionSensitiveV == 1) {
			Motion_Group.check(R.id.rb_motion_sen_medium);
			motion_sensitivity = 1;
		} else {
			Motion_Group.check(R.id.rb_motion_sen_low);
			motion_sensitivity = 0;
		}

		Motion_Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.rb_motion_sen_low) {
					motion_sensitivity = 0;
				} else if (checkedId == R.id.rb_motion_sen_medium) {
					motion_sensitivity = 1;
				} else if (checkedId == R.id.rb_motion_sen_high) {
					motion_sensitivity = 2;
				}

			}
		});

		motionTimeIntervalDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						motionTimeIntervalDialog.dismiss();
						showSettingDialogs();
					}
				});

		motionTimeIntervalDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// The label text is sent, not the slider progress, so the label must
						// always hold the offset value.
						startHttpGet(m_IPString, "/param.cgi?action=update&Motion.TriggeredDuration="+ (tv.getText().toString())+ "&Motion.Sensitivity="+ motion_sensitivity, true,getString(R.string.please_wait), getString(R.string.setting), null,null);
						showSettingDialogs();
					}
				});

		motionTimeIntervalDialog.show();
	}

	/**
	 * Edits volume detection duration and threshold and shows the live volume against the
	 * threshold.
	 */
	private void launchVolumeTimeInterval(int TriggeredDurationV, int ThresholdV) {

		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.time_interval_volume_dialog,null);
		layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
		layout.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

		AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		builder.setView(layout);

		final AlertDialog volumeTimeIntervalDialog = builder.create();
		volumeTimeIntervalDialog.setCanceledOnTouchOutside(false);

		final TextView tv = (TextView) layout.findViewById(R.id.tv_volumeDuration);
		tv.setText(""+TriggeredDurationV);

		final SeekBar skBar = (SeekBar) layout.findViewById(R.id.seekBar_volume);
		skBar.setProgress(TriggeredDurationV - 3);

		skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

				tv.setText(Integer.toString(progress + 3));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		final SeekBar skBarThreshold = (SeekBar) layout.findViewById(R.id.seekBarVDT);
		
		final ProgressBar volumeProgressInDialog = (ProgressBar) layout.findViewById(R.id.progressBarVDT);
		
		if ( cVolMax > 0 && cVolMin > 0 && (cVolMax > cVolMin)){
		

			// With 35..100 the slider spans 0..65, and a threshold of 50 maps to progress 15.
			int rVol = cVolMax - cVolMin;
			int rTag = 0;
			if (ThresholdV < cVolMin)
				rTag = 0;
			else if (ThresholdV > cVolMax)
				rTag = cVolMax;
			else
				rTag = ThresholdV - cVolMin;
			
			volumeProgressInDialog.setMax(rVol);
			skBarThreshold.setMax(rVol);
			skBarThreshold.setProgress(rTag);
		}
		else{
			
			// Without usable bounds the scale is inverted over 0..91; a threshold of 60 maps to
			// progress 31.
			volumeProgressInDialog.setMax(91);
			skBarThreshold.setMax(91);
			skBarThreshold.setProgress(91 - ThresholdV);
		}
		
		// polls the current volume level and shows it in the dialog
		final Runnable gettingVolumeRunnableInDialog = new Runnable() {
			public void run() {
				// Live volume goes through the same mapping as the threshold, so both bars line
				// up.
				int vol = (int) getVolume();
				int sVol = 0;
				
				if (cVolMax > 0 && cVolMin > 0 && (cVolMax > cVolMin)){
					sVol = vol;
					
					if (sVol < cVolMin)
						sVol=0;
					else if (sVol > cVolMax)
						sVol=cVolMax;
					else
						sVol = vol- cVolMin;
				
		
				}
				else
					sVol = 91-vol;
				
				volumeProgressInDialog.setProgress(sVol);
				// Repeats every 300 ms; only the Cancel and OK buttons remove it.
				handler.postDelayed(this, 300);
			}
		};
		// The first poll runs 500 ms after the dialog is built.
		handler.postDelayed(gettingVolumeRunnableInDialog, 500);
		
		skBarThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if ( cVolMax > 0 && cVolMin > 0 && (cVolMax > cVolMin))
				{
					skBarThreshold.setProgress(progress);
				}
				else{
					// keep the threshold between 1 and 90
					if (progress == 0)
					{
						skBarThreshold.setProgress(1);
					}
					else if (progress == 91)
					{
						skBarThreshold.setProgress(90);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});


		volumeTimeIntervalDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				volumeTimeIntervalDialog.dismiss();
				handler.removeCallbacks(gettingVolumeRunnableInDialog);
				showSettingDialogs();
			}
		});

		volumeTimeIntervalDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String enable="&VolumeDetection.Enabled=1";
				
				// Stop polling before reading the slider and closing.
				handler.removeCallbacks(gettingVolumeRunnableInDialog);	
				int thresholdValue = skBarThreshold.getProgress();
				
				if ( cVolMax > 0 && cVolMin > 0 && (cVolMax > cVolMin)){
					
					// Undoes the offset: progress 15 sends 50. At full scale, 65 + 35 = 100
					// reaches cVolMax and detection is sent as disabled.
					thresholdValue = skBarThreshold.getProgress()+cVolMin;
					if (thresholdValue >= cVolMax)
						enable="&VolumeDetection.Enabled=0";
				}
				else
					thresholdValue=91 - skBarThreshold.getProgress();
				
				String comandSring = "/param.cgi?action=update&VolumeDetection.Threshold="+thresholdValue+"&VolumeDetection.TriggeredDuration="+(tv.getText().toString())+enable;
				startHttpGet(m_IPString, comandSring, true, getString(R.string.please_wait),getString(R.string.setting), null,null);
				// The UI gets the same threshold value that was sent.
				setVolumeNotiNumberUI(thresholdValue);
				showSettingDialogs();
			}
		});

		volumeTimeIntervalDialog.show();
	}
	
	
	/**
	 * Edits PIR on/off. pirDuration must be a decimal integer string, or parseInt throws. OK sends
	 * only the enabled flag.
	 */
	private void launchPIRTimeInterval(String en, String pirDuration)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.time_interval_pir_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog PIR_Dialog = builder.create();

		final TextView tv = (TextView) layout.findViewById(R.id.tv_pirDuration);
		tv.setText(""+pirDuration);
		
		final SeekBar skBar = (SeekBar) layout.findViewById(R.id.seekBar_pir);
		RadioGroup PIR_Group = (RadioGroup) layout.findViewById(R.id.rb_pir_group);
		
		RadioButton button = (RadioButton)layout.findViewById(R.id.rb_pir_off);
		RadioButton button1 = (RadioButton)layout.findViewById(R.id.rb_pir_on);
		// Starts at off and switches to on only when en is exactly "1"; null or anything else
		// leaves it off.
		PIR_Group.check(R.id.rb_pir_off);
		isPIR = 0;
		if((en != null) && (en.equals("1")))
		{
			PIR_Group.check(R.id.rb_pir_on);
			isPIR = 1;
		}
		
		PIR_Group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{			   
				if (checkedId == R.id.rb_pir_off)
				{
					isPIR = 0;
				} 
				else if (checkedId == R.id.rb_pir_on)
				{
					isPIR = 1;
				}
			}
		});
		// The slider uses the same 3-second offset as the other duration sliders.
		skBar.setProgress(Integer.parseInt(pirDuration) - 3);
		skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
			{
				tv.setText(Integer.toString(progress + 3));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{

			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{

			}
		});

		PIR_Dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok),new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String comandSring = "/param.cgi?action=update&PIRDetection.Enabled="+isPIR;
				startHttpGet(m_IPString, comandSring, true, "Please Wait...", "Setting...", null,null);
				PIR_Dialog.dismiss();
				showSettingDialogs();
			}
		});
		
		PIR_Dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				PIR_Dialog.dismiss();
				showSettingDialogs();
			}
			
		});
		PIR_Dialog.show();
	}		
	
}
