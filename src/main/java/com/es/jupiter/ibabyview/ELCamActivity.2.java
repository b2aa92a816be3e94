package com.es.jupiter.ibabyview;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
	static Activity context;
	public static String RecordVideoFolderName = "Smart Guard";

	LinearLayout ll_video_Layout;
	LinearLayout ll_liveBar;
	LinearLayout ll_playBar;
	private ViewFlipper mViewFlipper;
	
	RealyCounter exitAct;
	private boolean resetLive = false;

	public static boolean hasUpgrade = false;
	int currentHz = -1;
	String currentBTime = null;
	boolean useAllSchedule = false;
	private int i = 0;
	Timer timer = new Timer(true);
	private Handler handler = new Handler();
	private int currentImageProfile = -1;

	private boolean bQuerySSIDOnly = false;

	String currentP2PUIDString = null;

	boolean shouldPlayAudio = false;
	boolean containNotiAbility = false;
	private int cVolMax = 100;
	private int cVolMin = 35;
	ImageButton ptz_sw;
	ImageView iv_ptzUp;
	ImageView iv_ptzRight;
	ImageView iv_ptzLeft;
	ImageView iv_ptzDown;
	ImageView im_showImage;
	LinearLayout View_PTZ;
	boolean isFistTimeVolumQuery = false;
	
	private String MOTION_DETECTION_URL;
	private String SCHEDULE_URL;
	private String currentWPAPSK;

	private int count_sec;
	private boolean isAutoP2PPlayBackStop;
	Runnable getCameraInformation_r;
	View.OnClickListener ptListener;
	View.OnLongClickListener ptLongListener;
	View.OnTouchListener ptTouchListener;
	
	public class timerTask extends TimerTask
	{

		@Override
		public void run()
		{
			i++;
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});

		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		RecordVideoFolderName = getString(R.string.app_name);
		
		currentModel="--";
		currentVersion = null;
		currentNumber = -1;

		New_Firmware = null;
		Url_Upgrafe = null;

		ptz_sw = (ImageButton) findViewById(R.id.PtzButton);
		View_PTZ = (LinearLayout) findViewById(R.id.PTZ_Layout);

		ll_video_Layout = (LinearLayout) findViewById(R.id.ll_video_Layout);
		ll_liveBar = (LinearLayout) findViewById(R.id.ll_liveBar);
		ll_playBar = (LinearLayout) findViewById(R.id.ll_playBar);

		im_showImage = (ImageView) findViewById(R.id.photo_view);

		iv_ptzUp = (ImageView) findViewById(R.id.iv_ptz_up);
		iv_ptzRight = (ImageView) findViewById(R.id.iv_ptz_right);
		iv_ptzLeft = (ImageView) findViewById(R.id.iv_ptz_left);
		iv_ptzDown = (ImageView) findViewById(R.id.iv_ptz_down);

		iv_ptzUp.setOnClickListener(ptListener);
		iv_ptzRight.setOnClickListener(ptListener);
		iv_ptzLeft.setOnClickListener(ptListener);
		iv_ptzDown.setOnClickListener(ptListener);

		iv_ptzUp.setOnLongClickListener(ptLongListener);
		iv_ptzRight.setOnLongClickListener(ptLongListener);
		iv_ptzLeft.setOnLongClickListener(ptLongListener);
		iv_ptzDown.setOnLongClickListener(ptLongListener);

		iv_ptzUp.setOnTouchListener(ptTouchListener);
		iv_ptzRight.setOnTouchListener(ptTouchListener);
		iv_ptzLeft.setOnTouchListener(ptTouchListener);
		iv_ptzDown.setOnTouchListener(ptTouchListener);

		View_PTZ.setVisibility(View.INVISIBLE);
		ll_video_Layout.setVisibility(View.INVISIBLE);
		ll_liveBar.setVisibility(View.VISIBLE);
		ll_playBar.setVisibility(View.GONE);
		ptz_sw.setVisibility(View.GONE);
		
		checkVDB = false;
		hasPTZ = false;
		hasRunDef = true;
		hasColorNight = false;
		isAutoP2PPlayBackStop = false;

		JsonPlayBackDialog.clearPlaybackRecord();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		m_IPString			= bundle.getString("server_ip");
		m_ServPort 			= bundle.getInt("server_port");
		m_SourceType		= bundle.getInt("source_type");
		m_targetUID			= bundle.getString("target_UID");
		m_targetLogin		= bundle.getString("target_Login");
		m_targetPassword	= bundle.getString("target_Password");
		
		SCHEDULE_URL = "http://" + m_IPString + "/schedule_record.asp";
		MOTION_DETECTION_URL = "/param.cgi?action=list&group=Root.Motion";
		
		for(String temp : new SQLite(this).getAll())
		{
			if(m_targetUID.equals(temp))
			{
				containNotiAbility = true;
				break;
			}
		}
		currentP2PUIDString = m_targetUID;
		
		currentWPAPSK		= m_targetPassword;
		DBforCameraList dbHelper = new DBforCameraList(this);
		final ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
		if( channels.size() > 0 ){
			for(int i=0; i< channels.size(); i++ ){
				BaseCameraObj targetCamera = (BaseCameraObj) channels.get(i);
				if( targetCamera.sUID.equals(currentP2PUIDString) ){
					currentImageProfile = Integer.parseInt(targetCamera.sQuality);
					break;
				}
			}
		}
		dbHelper.closeDB();
		
		checkApMode(m_SourceType,m_IPString,this);
		
		GlobalApplication theApplication = (GlobalApplication) ELCamActivity.this.getApplication();
		m_DP2PInstance = theApplication.g_DP2PInstance;

		String descriptionString = bundle.getString("camera_description");

		if (descriptionString == null) descriptionString = "";

		resetLive = false;
		findViewById(R.id.btn_clock).setVisibility(View.INVISIBLE);
		// source type 1: P2P, 0: direct
		if (m_SourceType == 1)
		{
			if (m_DP2PInstance == null)
			{
				finish();
				System.exit(0);
			}
			// connection mode 1: relay, 0: direct P2P
			else if (m_DP2PInstance.getConnectionMode() == 1)
			{
				m_CameraDescription = descriptionString + " (by P2P Relay)";
				findViewById(R.id.btn_clock).setVisibility(View.VISIBLE);
				exitAct = new RealyCounter(240000, 1000);
				count_sec = 0;
				exitAct.start();

				Log.i("RealyMode", "Start .....................");
				Toast toast = Toast.makeText(this,
						getString(R.string.video_end_4min),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else if (m_DP2PInstance.getConnectionMode() == 0)
				m_CameraDescription = descriptionString + " (by P2P)";
			else
				m_CameraDescription = descriptionString + " (unkonwn)";
		}
		else if (m_SourceType == 0)
			m_CameraDescription = descriptionString + " (by Direct)";
		else
			m_CameraDescription = descriptionString;

		if (m_targetPassword != null)
		{
			String httpPass = "admin" + ":" + m_targetPassword;
			m_httpAuthorizationString = "Basic " + LibBase64.encodeString(httpPass);
		}
		else
			m_httpAuthorizationString = "";

		timer.schedule(new timerTask(), 1500, 1500);


		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperMain);
		if (m_SourceType == 1)
			mViewFlipper.setDisplayedChild(0);
		else
			mViewFlipper.setDisplayedChild(1);

		if (m_SourceType == 1)
		{
			ImageButton btnBrowsePhoto = (ImageButton) findViewById(R.id.browsePhotoButton);
			ImageButton btnTalk = (ImageButton) findViewById(R.id.talkButton);
			ImageButton btnUploadMP3 = (ImageButton) findViewById(R.id.uploadMP3Button);

			btnTalk.setVisibility(View.INVISIBLE);
			btnUploadMP3.setVisibility(View.INVISIBLE);

			shouldPlayAudio = true;
			((ImageButton) this.findViewById(R.id.lightButton)).setImageResource(R.drawable.ir_on);
		}
		else
			shouldPlayAudio = true;

		SharedPreferences prefs = getSharedPreferences("Preference", MODE_PRIVATE);
		useAllSchedule = prefs.getBoolean("useAllSchedule", true);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		isFistTimeVolumQuery = false;
		GlobalApplication theApplication = (GlobalApplication) ELCamActivity.this.getApplication();
		if( theApplication.isBackFromVideoActivity ){
			theApplication.isBackFromVideoActivity = !theApplication.isBackFromVideoActivity;
		}else{
			Runnable startVideoRecorder_r = new Runnable() {
				public void run() {
					if( resetLive ){
						Log.i("ELCamActivity", "onResume >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>1");
						exitApp(1);	
					}else{
						Log.i("ELCamActivity", "onResume >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>2");
						
						prepareVideoGLSurfaceView( currentImageProfile);
						
						bQuerySSIDOnly = true;
						queryImageSourceProfileFromCamera();
					}
				}
			};
			
			FrameLayout f_layout = (FrameLayout) getWindow().getDecorView().findViewById(R.id.frameLayoutDisplayArea);
			f_layout.postDelayed(startVideoRecorder_r, 50);

			Runnable runAudioThreads_r = new Runnable() {
				public void run() {
					RunAudioThreads();
				}
			};

			Runnable getVolumeStatus_r = new Runnable() {
				public void run() {
					startHttpGet(m_IPString, "/param.cgi?action=list&group=Root.AudioVolume", false, null, null, null, null);
				}
			};

			Runnable getSelectedSSID_r = new Runnable() {
				public void run() {
					startHttpGet(m_IPString, "/param.cgi?action=list&group=Interface1.WiFi.SSID", false, null, null, null, null);
				}
			};

			Runnable getSoftwareVersion_r1 = new Runnable() {
				public void run() {
					if(m_SourceType == 0 && !apMode)
					{
						hasRunDef=false;
						startHttpGet(m_IPString, "/param.cgi?action=list&group=Root.Properties.Firmware", false, null, null, null, null);
					}
				}			
			};
			Runnable getTemperatureSetState_r = new Runnable() {
				public void run() {
					startHttpGet(m_IPString, "/param.cgi?action=list&group=Root.TemperatureDetection.Enabled", false, null, null, null, null);
				}
			};
			Runnable getModel_r = new Runnable() {
				public void run() {
					startHttpGet(m_IPString, "/param.cgi?action=list&group=Root.Properties.GUI", false, null, null, null, null);
				}
			};
			Runnable getCurrentVolProgress_r = new Runnable() {
				@SuppressLint("NewApi")
				public void run() {
					ProgressBar bar = (ProgressBar) findViewById(R.id.volumeProgress);
					int sVol = (int) getVolume();
					if (cVolMax > 0 && cVolMin > 0 && cVolMax>cVolMin){
						bar.setMax(cVolMax - cVolMin);
						if (sVol < cVolMin)
							sVol = 0;
						else if (sVol > cVolMax)
							sVol = cVolMax;
						else
							sVol -= cVolMin;
					} else {
						bar.setMax(91);
						sVol = 91-sVol;
					}

					if (Build.VERSION.SDK_INT >= 11 ){
						ObjectAnimator animation = ObjectAnimator.ofInt(bar, "progress", sVol);
						animation.setDuration(100);
						animation.setInterpolator(new DecelerateInterpolator());
						animation.start();
					} else {
						bar.setProgress(sVol);
					}
							
					handler.postDelayed(this, 100);
				}
			};
			
			Runnable getNotificationNumber_r = new Runnable() {
				@Override
				public void run() {
					getCurrentVolumeNotiNumber();	
				}
			};
			
			VerticalSeekBar VDT = (VerticalSeekBar) findViewById(R.id.MseekBarVDT);
			Drawable customDrawable = new ColorDrawable(android.R.color.transparent); 
	        VDT.setProgressDrawable(customDrawable);
	        VDT.setOnSeekBarChangeListener(this);
	        
			int set_delay = 0;
			if (m_SourceType == 1)
				set_delay = 3000;
			
			handler.postDelayed(getCameraInformation_r, set_delay + 2000);
		}
	}

	private boolean isNeedOTAFWModel(String model){
		boolean	result = false;
		if(null == model){
			return result;
		}
		final String[] ModelList ={"1.8.0","1.8.0r1","1.8.0r2"};
		for(int i=0;i< ModelList.length;i++){
			String ver_str = ModelList[i];
			if(model.equals(ver_str)){
				result = true;
			}
		}
		return result;
	}
	
	private void openOptionsDialog()
	{
		ELPortalActivity PortalActibvity = new ELPortalActivity();
		String Ver = getString(R.string.app_name);
		String APPVER = PortalActibvity.getVerName(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if( (null != APPVER) && (null != Ver) ){
			Ver = Ver + " ( v" + APPVER + " )" ;
		}
		
		builder.setTitle(Ver);
		String Show_MSG = "";
		
		if (currentP2PUIDString != null)
			Show_MSG = currentP2PUIDString + "\n";
		if (currentVersion != null){
			if( null != currentBTime ) {
				Show_MSG = Show_MSG + "\n" + getString(R.string.firmware_version) +currentVersion + "\n"
						+ getString(R.string.release_date) + currentBTime + "\n";
			}else{
				Show_MSG = Show_MSG + "\n" + getString(R.string.firmware_version) +currentVersion + "\n";
			}
			
			if (currentModel!= null && !currentModel.equals("--")){
				Show_MSG = Show_MSG + "\n" + getString(R.string.model)
						+ currentModel + "(" + currentNumber + ")";
			}
			
			if (m_IPString != null)
				Show_MSG = Show_MSG + "\n" + getString(R.string.ip_address) + m_IPString;
		}

		if (m_SourceType == 1)
			Show_MSG = Show_MSG + "\n" + getString(R.string.p2p_mode);
		else{
			if (m_IPString.equals("192.168.30.1"))
				Show_MSG = Show_MSG + "\n" + getString(R.string.ap_mode);
			else
				Show_MSG = Show_MSG + "\n" + getString(R.string.lan_mode);
		}
		if (hasUpgrade == true)
		{
			final String UpMsg = getString(R.string.update_message) + "\n"
					+ "\n" + Show_MSG;
			builder.setMessage(UpMsg);
			builder.setNegativeButton(getString(R.string.close), null);
			builder.setPositiveButton(getString(R.string.upgrade),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt)
						{

							DialogInterface.OnClickListener UpgradeClick = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									ArrayList<String> extraHeaderFields = new ArrayList<String>();
									ArrayList<String> extraHeaderValues = new ArrayList<String>();

									extraHeaderFields.add("Authorization");
									extraHeaderValues.add(m_httpAuthorizationString);
									
									startHttpGet(m_IPString, "/ota.cgi?ota=1", true
											, null, "Setting Camera Update Message...", extraHeaderFields, extraHeaderValues);

									DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											hasUpgrade = false;
											exitApp(-1);
										}
									};
									AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
									builder.setTitle(getString(R.string.ota_press));

									builder.setNeutralButton(getString(R.string.button_ok), okClick);
									AlertDialog alert = builder.create();
									alert.show();
									currentVersion = null;
								}
							};

							DialogInterface.OnClickListener UpgradeClose = new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which)
								{

								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
							builder.setTitle("Are you sure to upgrade the camera?");
							builder.setNegativeButton(getString(R.string.cancel), UpgradeClose);
							builder.setPositiveButton(getString(R.string.button_ok), UpgradeClick);
							AlertDialog alert = builder.create();
							alert.show();

						}
					});

		}
		else
		{
			builder.setMessage(Show_MSG);
			builder.setNeutralButton(getString(R.string.button_ok), null);
		}


		AlertDialog alert = builder.create();
		alert.show();
	}

	
	private void openFrequencyDialog()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.hz_choose,
				(ViewGroup) findViewById(R.id.hzLayout));
		AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		
		RadioGroup rg = (RadioGroup) layout.findViewById(R.id.radioGroup1);
		if (currentHz == 0)
			rg.check(R.id.radio0);
		else if (currentHz == 1)
			rg.check(R.id.radio1);
		final RadioButton radio50Hz = (RadioButton) layout.findViewById(R.id.radio0);
		final RadioButton radio60Hz = (RadioButton) layout.findViewById(R.id.radio1);
				
		Button OKBtn = (Button) layout.findViewById(R.id.btnOK);
		Button cancelBtn = (Button) layout.findViewById(R.id.btnCancel);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				showSettingDialogs();
			}
		});

		OKBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int currentSelection = -1;
				
				if (radio50Hz.isChecked())
					currentSelection = 0;
				if (radio60Hz.isChecked())
					currentSelection = 1;
				
				if (currentSelection != currentHz)
				{
					ArrayList<String> extraHeaderFields = new ArrayList<String>();
                    ArrayList<String> extraHeaderValues = new ArrayList<String>();

                    extraHeaderFields.add("Authorization");
                    extraHeaderValues.add(m_httpAuthorizationString);
					
					startHttpGet(m_IPString, "/param.cgi?action=update&ImageSource.I0.LightBand=" + String.valueOf(currentSelection), 
							true, null, "Setting camera Hertz...", extraHeaderFields, extraHeaderValues);
					currentHz = currentSelection;
				}
				
				alertDialog.dismiss();
				showSettingDialogs();
			}
		});
		
		alertDialog.show();		
	}
}
