package com.es.jupiter.ibabyview;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

@SuppressLint("SimpleDateFormat") public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{
	// PTZ Layout
	ImageButton ptz_sw;
	ImageView iv_ptzUp, iv_ptzDown, iv_ptzLeft, iv_ptzRight;
	
	// Night Light Layout
	private LinearLayout llNightLight;
	private ImageView ivPurple, ivRed, ivYellow, ivGreen, ivBlue, ivNLFocus;
	private Bitmap bmpPurple, bmpRed, bmpYellow, bmpGreen, bmpBlue;
	
	static AlertDialog ad_delete;
	LinearLayout ll_liveBar, ll_playBar, ll_video_Layout, View_PTZ;
	Thread mStreamThread = null, mSampleThread = null;
	AudioTrack mMusicTrack = null;
	ProgressDialog mProgressDialog = null;
	ImageView im_showImage ;
	static final int HZ_50 = 0;
	static final int HZ_60 = 1;
	private static final boolean relayModeMessageSwitch = true;
	private static final int recordEndTime = 20 , relayTime = 4;
	public static boolean hasVolume;
	private String[] dayOfWeek = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	private static ArrayList<String> objects;	
	private static SparseArray<ArrayList<String>> obj;
	private ScheduleAdapter scheduleAdapter;
	private ArrayList<ScheduleObject> scheduleObjects;
	static Activity context;
	private static ArrayList<Integer> currentFrameRatePair = new ArrayList<Integer>();
	public static int currentImageFPS = 25;
	static boolean bShowVideo = true;
	public static String RecordVideoFolderName	= "Smart Guard";
	public static String FromCamera	= "FromCamera";
	public static int motion_sensitivity = 0;
	int currentBatteryIndexID,currentBikeIndexID,currentModeIndexID,currentShiftIndexID,currentEnergyIndexID;
	private String targetURL;
	private TextView recordText;
	private ProgressBar recordBar;
	RealyCounter exitAct;
	RecordCounter exitRecordCounter;
	private static final boolean isFakeFPS = false;
	public static boolean hasTemperature = true;
	public static boolean hasUpgrade = false;
	public static int m_playbackMode = 0;
	private static int nightLightStatus = 4, nightLightStatusCGI = 4;
	private static boolean isBreathingLight = false, isBreathingLightCGI = false;
	private static boolean isNightLight = false, isNightLightCGI = false;
	private static int nightLightTimer = 5, nightLightTimerCGI = 5;
	public static int isPIR = 0;
	private ImageView turboImage, turboImage_2;
	
	private int BatLevel;
	private String currentSSID;
	private String currentWPAPSK;
	private ProgressDialog dialog;
	
	boolean isChanged;
	
	private String recordDirectory;
	private String recordHour, recordMinute;
	private ProgressDialog progressDialog;
	int seekBarValue;
	private ViewFlipper mViewFlipper;
	private boolean resetLive = false;
	/**
	 * Starts at -1, which matches neither HZ_50 nor HZ_60 until a value is set.
	 */
	int currentHz = -1;
	boolean isLedOn;			
	String currentBTime = null;
	ArrayList<RecordObject> record_record = null;
	RecordAdapter m_adapter = null;
	CheckBox rememberPW ;
	boolean isFistTimeVolumQuery = false;
	boolean useAllSchedule = false;
	private Map<Integer,Integer> seekBarValues;
	
	// Volume detect
	private int i=0,j=0;
	/**
	 * Passing true makes the timer thread a daemon, so it does not keep the process alive.
	 */
	Timer timer=new Timer(true);
	/**
	 * This Handler binds to the Looper of the thread that builds the activity, which is the main
	 * thread. Posted runnables such as showTime therefore touch views safely.
	 */
	private Handler handler=new Handler();
	
	// Turbo
	private Boolean current_Turbo = false;		

	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>();
	private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer>();
	private int currentImageProfile = -1;

	private boolean bQuerySSIDOnly = false;
	private boolean isAudioRecording = false;
	private boolean lastLightIsOn = false;
	private int lastMemoryRecord = 0;
	private int lastSDCardStatus = 0;
	private boolean isOTAEnable = false;
	private boolean lastBulbStatus = false;
	boolean shouldPlayAudio = false;
	boolean mStopAudioThreads = true;
	boolean containNotiAbility = false;
	
	private int cVolMax = 100 ;
	private int cVolMin = 35 ;
	private int finalTargetVolumDetectNum = 1;
	private int currentVolum = 0;
	private int currentSpeakerVolum = 10;
	private SeekBar volumSeekBar = null, speakerVolumSeekBar = null;
	private Boolean isSpeakerSet = false;
	
	
	ArrayList<String> fullsongpath = new ArrayList<String>();
	ArrayList<String> allSong = new ArrayList<String>();
	ArrayList<String> allArtist = new ArrayList<String>();
	ArrayList<String> allBytes = new ArrayList<String>();
	boolean isUploadToPlay = true;
	ArrayList<String> fullVideoPathArray = new ArrayList<String>();
	AlertDialog currentVideoFileListDialog=null;
	
	String currentP2PUIDString=null;	
	private AlertDialog settingAlertView=null;	
	
		private final int MSG_GET_TEMPERATURE = 0;	
		private boolean isJoinHomeAP = false;
	private String MOTION_DETECTION_URL, SCHEDULE_URL;
		private int count_sec = 0;
	
	
	// Whether the password change is writable
	boolean pwWritable = false;
	
		private String defaultCameraName  = "AURUM";
	
	private int fakeFPS = 0;
	private boolean isAutoP2PPlayBackStop = false;
	boolean isPtUpBtnLongPressed = false;
	boolean isPtDownBtnLongPressed = false;
	boolean isPtLeftBtnLongPressed = false;
	boolean isPtRightBtnLongPressed = false;	
	
	
	
	// --------------- Get Camera Information (Background) ---------------	
	Runnable getCameraInformation_r = new Runnable() {
	    public void run() {			    	    	
			// The HTTP query runs on its own thread, so whichever thread posts this runnable is
			// not blocked.
			gHttpCGI_Command thread= new gHttpCGI_Command(m_IPString, 1, null);
			thread.setName("HttpGetBackground");
			thread.start();			        
	    }
	};
	
	private Runnable showTime = new Runnable() {
		@Override
		public void run() {
			// The values 4 and 0 are View.INVISIBLE and View.VISIBLE, so both images blink with a
			// 1 s period. When the view is GONE, neither branch matches, yet the runnable still
			// reposts itself. It keeps running until it is removed from handler.
			if(turboImage.getVisibility()==4){
				turboImage.setVisibility(View.VISIBLE);
				turboImage_2.setVisibility(View.VISIBLE);
			}
			else if(turboImage.getVisibility()==0){
				turboImage.setVisibility(View.INVISIBLE);
				turboImage_2.setVisibility(View.INVISIBLE);
			}
			// The runnable reschedules itself, so it only stops through
			// handler.removeCallbacks(showTime).
			handler.postDelayed(showTime, 500);
		}		
	};
	
	private Runnable doQueryHomeAPs = new Runnable(){
		@Override
		public void run() {
			queryHomeAPsFromCamera();			
		}
	
	};
	
	// --------------- Audio playback ---------------
	Runnable mSamples = new Runnable() {
		@Override
		public void run() {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			int samplesPerSecond = 22050;
			// mono, 16 bit PCM
			int bufferSize = AudioTrack.getMinBufferSize(samplesPerSecond, 2, 2);
			// Raises the buffer to at least one 4096-byte chunk, whatever minimum the device
			// reports.
			if (bufferSize < 4096) {
				bufferSize = 4096;
			}
			// music stream, streaming mode
			AudioTrack audioTrack = new AudioTrack(3, samplesPerSecond, 2, 2, bufferSize, 1);
			audioTrack.setStereoVolume(1.0f, 1.0f);
			audioTrack.play();
			// The loop runs only while mStopAudioThreads is false. Since it starts as true, it
			// must be cleared before this runnable starts, or the track is played, flushed and
			// stopped at once.
			while (!mStopAudioThreads) {
				while (isAudioAvailalbe() && !mStopAudioThreads) {
					byte[] location = getAudioData();
					if (location != null) {
						try {
							// Each write sends 4096 bytes. At 22050 mono 16-bit samples per second
							// that is 44100 bytes per second, so one chunk is about 46 ms of
							// sound. The buffer is never smaller than one chunk.
							audioTrack.write(location, 0, 4096);
						} catch (Throwable e) {
							Log.e("AudioPlayThread", e.getLocalizedMessage());
							// Returning here skips the flush and stop below.
							return;
						}
					}
				}
			}
			audioTrack.flush();
			audioTrack.stop();
		}
	};
	
	// --------------- PTZ ---------------
	View.OnClickListener ptListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_ptz_up) {
				// A short tap is a single pt_move step, numbered 1 to 4 for up, down, left and
				// right. Clearing the flag means a later release does not send a stop write.
				isPtUpBtnLongPressed = false;
				startHttpGet(m_IPString, "/ioctl.cgi?action=pt_move&direction=1", false, null, null, null, null);
			} else if (id == R.id.iv_ptz_down) {
				isPtDownBtnLongPressed = false;
				startHttpGet(m_IPString, "/ioctl.cgi?action=pt_move&direction=2", false, null, null, null, null);
			} else if (id == R.id.iv_ptz_left) {
				isPtLeftBtnLongPressed = false;
				startHttpGet(m_IPString, "/ioctl.cgi?action=pt_move&direction=3", false, null, null, null, null);
			} else if (id == R.id.iv_ptz_right) {
				isPtRightBtnLongPressed = false;
				startHttpGet(m_IPString, "/ioctl.cgi?action=pt_move&direction=4", false, null, null, null, null);
			}
		}
	};
	
	View.OnLongClickListener ptLongListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_ptz_up) {
				// A long press starts an i2c write on id 60 for up and down, or id 62 for left and
				// right. The matching stop write is sent on ACTION_UP.
				isPtUpBtnLongPressed = true;
				startHttpGet(m_IPString, "/i2c.cgi?action=write&id=60&len=3&cmd=8141C2", false, null, null, null, null);
			} else if (id == R.id.iv_ptz_down) {
				isPtDownBtnLongPressed = true;
				startHttpGet(m_IPString, "/i2c.cgi?action=write&id=60&len=3&cmd=810182", false, null, null, null, null);
			} else if (id == R.id.iv_ptz_left) {
				isPtLeftBtnLongPressed = true;
				startHttpGet(m_IPString, "/i2c.cgi?action=write&id=62&len=3&cmd=8141C2", false, null, null, null, null);
			} else if (id == R.id.iv_ptz_right) {
				isPtRightBtnLongPressed = true;
				startHttpGet(m_IPString, "/i2c.cgi?action=write&id=62&len=3&cmd=810182", false, null, null, null, null);
			}
			// Returning true consumes the long press, so onClick does not also send pt_move when
			// the finger is lifted.
			return true;
		}
	};
	
	View.OnTouchListener ptTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (id == R.id.iv_ptz_up) {
					iv_ptzUp.setImageResource(R.drawable.ptz_2u);
					break;
				}
				if (id == R.id.iv_ptz_down) {
					iv_ptzDown.setImageResource(R.drawable.ptz_2d);
					break;
				}
				if (id == R.id.iv_ptz_left) {
					iv_ptzLeft.setImageResource(R.drawable.ptz_2l);
					break;
				}
				if (id == R.id.iv_ptz_right) {
					iv_ptzRight.setImageResource(R.drawable.ptz_2r);
				}
				break;
			case MotionEvent.ACTION_UP:
				// On release after a long press, send the stop command
				if (id == R.id.iv_ptz_up) {
					iv_ptzUp.setImageResource(R.drawable.ptz_u);
					if (isPtUpBtnLongPressed) {
						// The flag is cleared before the request, so a repeated ACTION_UP sends
						// the stop only once.
						isPtUpBtnLongPressed = false;
						try {
							// This waits 50 ms before sending the stop request, and it blocks the
							// UI thread for that time.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						startHttpGet(m_IPString, "/i2c.cgi?action=write&id=60&len=3&cmd=810081", false, null, null, null, null);
					}
					break;
				}
				if (id == R.id.iv_ptz_down) {
					iv_ptzDown.setImageResource(R.drawable.ptz_d);
					if (isPtDownBtnLongPressed) {
						isPtDownBtnLongPressed = false;
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						startHttpGet(m_IPString, "/i2c.cgi?action=write&id=60&len=3&cmd=810081", false, null, null, null, null);
					}
					break;
				}
				if (id == R.id.iv_ptz_left) {
					iv_ptzLeft.setImageResource(R.drawable.ptz_l);
					if (isPtLeftBtnLongPressed) {
						isPtLeftBtnLongPressed = false;
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						startHttpGet(m_IPString, "/i2c.cgi?action=write&id=62&len=3&cmd=810081", false, null, null, null, null);
					}
					break;
				}
				if (id == R.id.iv_ptz_right) {
					iv_ptzRight.setImageResource(R.drawable.ptz_r);
					if (isPtRightBtnLongPressed) {
						isPtRightBtnLongPressed = false;
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						startHttpGet(m_IPString, "/i2c.cgi?action=write&id=62&len=3&cmd=810081", false, null, null, null, null);
					}
				}
				break;
			default:
				break;
			}
			// Returning false lets the same touch still reach the click and long-click listeners.
			// This handler only swaps the images and ends a long-press move.
			return false;
		}
	};
		
	public class RecordAdapter extends ArrayAdapter<RecordObject> {

		public ArrayList<RecordObject> items;
		public Activity activity;
		/**
		 * This is read once, when the adapter is built, from the enclosing activity.
		 */
		GlobalApplication theApplication = (GlobalApplication) getApplication();
		public RecordAdapter(Activity activity, int textViewResourceId,
				ArrayList<RecordObject> items) {
			super(activity, textViewResourceId, items);
			this.items = items;
			this.activity = activity;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused. record_layout is inflated only when there is none.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.record_layout, null);
			}		
			RecordObject object = items.get(position);				
			return v;
		}
	}
	 
	public ELCamActivity(){
	}
	
	
	public class RecordCounter extends CountDownTimer{
		public RecordCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Stop an ongoing recording when the countdown ends
			if(isRecording()){
				ELCamActivity.this.recordButtonOnClick(null);
				try {
		    		// This pauses the UI thread for 100 ms after the stop toggle.
		    		Thread.sleep(100);		         		
				} catch (InterruptedException e) {	        		
					e.printStackTrace();
				}		    
			}
		}

		/**
		 * Intentionally empty. Only the end of the countdown matters.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
		}	
		
	}
}
