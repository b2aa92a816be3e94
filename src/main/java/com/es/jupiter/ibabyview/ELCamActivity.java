/*
 * Runs the live-view screen for one camera. onCreate reads the connection extras (address, port,
 * source type, UID, password) and builds a Basic authorization value, and onResume schedules the
 * first video, profile and status queries. Almost every camera action is a CGI path passed to
 * startHttpGet. didFinishWithGetRequest then matches the request or reply text, parses the
 * key=value lines it gets back and opens the matching dialog. Most settings dialogs return to
 * showSettingDialogs when closed. Fields shared between dialogs and the reply handler hold the
 * image profile, Wi-Fi credentials, night-light values and playback mode. Leaving the screen goes
 * through exitApp, which records an app state and then ends the process.
 */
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
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import java.util.TimerTask;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import java.io.File;
import java.util.HashMap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;
import com.es.jupiter.ibabyview.playRecord.PlaybackView;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.pm.ApplicationInfo;
import java.io.UnsupportedEncodingException;
import org.apache.http.Header;
import android.text.InputType;
import java.net.URLEncoder;
import android.text.TextUtils;
import android.widget.Spinner;
import com.google.android.gcm.GCMRegistrar;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import java.util.List;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import android.os.AsyncTask;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Besides the screen, the activity is the listener for the vertical threshold bar bound in
 * onResume and for the MediaPlayer callbacks at the end of the class; those callbacks only log, or
 * hide recordBar and recordText once a player is prepared.
 */
@SuppressLint("SimpleDateFormat") public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener{
	// PTZ Layout
	ImageButton ptz_sw;
	/**
	 * The four arrow images each get a click, a long-click and a touch listener in onCreate, and
	 * ptTouchListener swaps their drawables between the pressed and normal pictures.
	 */
	ImageView iv_ptzUp, iv_ptzDown, iv_ptzLeft, iv_ptzRight;
	
	// Night Light Layout
	private LinearLayout llNightLight;
	/**
	 * Filled by showNightLightColorSelect from the dialog layout; showNightLightDetailSet later
	 * shows or hides these same views, so it must run after the colour setup.
	 */
	private ImageView ivPurple, ivRed, ivYellow, ivGreen, ivBlue, ivNLFocus;
	/**
	 * Each bitmap is taken from its ImageView's drawable so a touch can be tested against that
	 * picture's transparent pixels.
	 */
	private Bitmap bmpPurple, bmpRed, bmpYellow, bmpGreen, bmpBlue;
	
	/**
	 * Static so that the static itemDelete can close the remote record list once a delete gets a
	 * reply; launchRecordDialog assigns it each time the list opens.
	 */
	static AlertDialog ad_delete;
	LinearLayout ll_liveBar, ll_playBar, ll_video_Layout, View_PTZ;
	/**
	 * mSampleThread is set by RunAudioThreads and joined by StopAudioThreads.
	 */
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
	/**
	 * Holds the directory, hour or minute names from the last record-list reply, so the item
	 * listeners created in didFinishWithGetRequest can look up the tapped row by position.
	 */
	private static ArrayList<String> objects;	
	/**
	 * Parsed record files for the chosen minute, keyed by entry; the item listener reads its entry
	 * 0 to find the download URL.
	 */
	private static SparseArray<ArrayList<String>> obj;
	private ScheduleAdapter scheduleAdapter;
	private ArrayList<ScheduleObject> scheduleObjects;
	/**
	 * Set to the newest instance in onCreate and cleared by onDestroy only if it still points to
	 * that instance; static code such as itemDelete builds its dialogs on it.
	 */
	static Activity context;
	/**
	 * Used as a pair: a dialog adds the profile code when it opens, and frameRateOptionDialog adds
	 * the chosen rate on OK, so get(0) is the profile and get(1) the rate when
	 * didFailWithGetRequest reads them.
	 */
	private static ArrayList<Integer> currentFrameRatePair = new ArrayList<Integer>();
	/**
	 * Starts at 25 and is replaced by the frame rate of the matching profile in the
	 * DvrEncChannelParam reply; it is passed with every setImageSourceProfile call that uses the
	 * current profile.
	 */
	public static int currentImageFPS = 25;
	/**
	 * Static, so the video on/off choice made by videoButtonOnClick outlives this instance.
	 */
	static boolean bShowVideo = true;
	/**
	 * Replaced by the app name in onCreate; queryRecordedVideoList looks for local recordings and
	 * snapshots in a folder of this name on external storage.
	 */
	public static String RecordVideoFolderName	= "Smart Guard";
	public static String FromCamera	= "FromCamera";
	/**
	 * 0 is low, 1 medium and 2 high, as set by launchMotionTimeInterval and sent in the
	 * Motion.Sensitivity parameter.
	 */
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
	/**
	 * Values match the PlaybackMode constants: 0 none, 1 remote video, 2 remote picture, 3 local
	 * video, 4 local picture, 5 P2P video; StopButtonOnClick picks its stop action from it.
	 */
	public static int m_playbackMode = 0;
	/**
	 * Each night-light setting has a working copy edited by the dialog and a CGI copy filled from
	 * the camera's ColorLight reply. Colour codes follow NightLightColor, so the default 4 is
	 * blue.
	 */
	private static int nightLightStatus = 4, nightLightStatusCGI = 4;
	/**
	 * The dialog copies the CGI value into the working one only when opened with update true,
	 * which happens when the ColorLight reply opens it.
	 */
	private static boolean isBreathingLight = false, isBreathingLightCGI = false;
	private static boolean isNightLight = false, isNightLightCGI = false;
	/**
	 * Minutes; the timer dialog offers 5 to 30 in steps of 5 and sendNightLightSettingCGI sends
	 * the working value.
	 */
	private static int nightLightTimer = 5, nightLightTimerCGI = 5;
	/**
	 * 0 or 1, set by the PIR dialog's radio buttons and sent as PIRDetection.Enabled.
	 */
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
	 * Stays -1 until the LightBand reply sets it; 0 and 1 select radio0 and radio1 in
	 * openFrequencyDialog, the same values as HZ_50 and HZ_60.
	 */
	int currentHz = -1;
	boolean isLedOn;			
	String currentBTime = null;
	/**
	 * updateScheduleTable writes rule N into position N-1 with set, so this list must already hold
	 * enough entries before a schedule is saved.
	 */
	ArrayList<RecordObject> record_record = null;
	RecordAdapter m_adapter = null;
	CheckBox rememberPW ;
	boolean isFistTimeVolumQuery = false;
	boolean useAllSchedule = false;
	private Map<Integer,Integer> seekBarValues;
	
	// Volume detect
	private int i=0,j=0;
	/**
	 * A daemon Timer, so its thread does not keep the process alive; onCreate schedules timerTask
	 * on it every 1.5 seconds.
	 */
	Timer timer=new Timer(true);
	/**
	 * Created while the activity is constructed on the main thread, so everything posted through
	 * it, such as the blink, audio retry and volume polling, runs on the UI thread.
	 */
	private Handler handler=new Handler();
	
	// Turbo
	private Boolean current_Turbo = false;		

	/**
	 * Parallel to imageProfileFPSArray: index i gives a profile code from 0 to 3 and the frame
	 * rate of the same camera sub-stream, both filled from the DvrEncChannelParam reply.
	 */
	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>();
	private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer>();
	/**
	 * -1 until onCreate reads the stored quality for this UID; 2 and 3 are the QVGA and VGA H264
	 * codes used by the resolution controls.
	 */
	private int currentImageProfile = -1;

	/**
	 * When true, the next Wi-Fi list reply only writes the SSID into the camera name view and
	 * returns; the Wi-Fi setting button clears it so the full dialog opens instead.
	 */
	private boolean bQuerySSIDOnly = false;
	/**
	 * Also the stop signal for the talk loops: p2pTalkProcess and talkProcess keep reading the
	 * microphone while it is true and clear it when they end.
	 */
	private boolean isAudioRecording = false;
	/**
	 * The last* fields cache the most recent status report, so the onUpdate* callbacks change
	 * images only when a value actually changes.
	 */
	private boolean lastLightIsOn = false;
	private int lastMemoryRecord = 0;
	private int lastSDCardStatus = 0;
	private boolean isOTAEnable = false;
	private boolean lastBulbStatus = false;
	boolean shouldPlayAudio = false;
	/**
	 * True whenever no playback loop should run; RunAudioThreads clears it, and
	 * tryToPlayAudioWithDurationTime starts playback only while it is still true, which keeps a
	 * second loop from starting.
	 */
	boolean mStopAudioThreads = true;
	boolean containNotiAbility = false;
	
	/**
	 * Volume range from the camera's AudioVolume MaxDB and MinDB values. Whenever both are
	 * positive and max exceeds min, bars span max-min offset by min; otherwise they use a fixed 0
	 * to 91 scale read backwards.
	 */
	private int cVolMax = 100 ;
	private int cVolMin = 35 ;
	/**
	 * Last threshold read from the VolumeDetection reply; the AudioVolume reply also redraws the
	 * threshold bar with it.
	 */
	private int finalTargetVolumDetectNum = 1;
	private int currentVolum = 0;
	private int currentSpeakerVolum = 10;
	private SeekBar volumSeekBar = null, speakerVolumSeekBar = null;
	private Boolean isSpeakerSet = false;
	
	
	/**
	 * The four song lists are parallel: index i of each describes the same file, so removals in
	 * getAllSongs must hit all of them together.
	 */
	ArrayList<String> fullsongpath = new ArrayList<String>();
	ArrayList<String> allSong = new ArrayList<String>();
	ArrayList<String> allArtist = new ArrayList<String>();
	ArrayList<String> allBytes = new ArrayList<String>();
	/**
	 * True when the upload comes from the toolbar (format=mp3, with a Stop button); false when it
	 * comes from settings (format=file_mp3), whose successful post shows a confirmation.
	 */
	boolean isUploadToPlay = true;
	/**
	 * Parallel to the rows of the local file list: row i plays or deletes
	 * fullVideoPathArray.get(i).
	 */
	ArrayList<String> fullVideoPathArray = new ArrayList<String>();
	/**
	 * Lets a delete in VideoFileListAdapter close the open list so the next open rebuilds it
	 * without the deleted file.
	 */
	AlertDialog currentVideoFileListDialog=null;
	
	/**
	 * Starts as the target UID and is replaced by the serial number from the camera's SerialNumber
	 * reply; the database lookups match rows on it.
	 */
	String currentP2PUIDString=null;	
	/**
	 * Kept so the LightBand reply can close the settings dialog after it opens the frequency
	 * dialog.
	 */
	private AlertDialog settingAlertView=null;	
	
		private final int MSG_GET_TEMPERATURE = 0;	
		/**
		 * Set when joining a home AP needs the serial number first; the SerialNumber reply then
		 * starts the site survey and clears the flag.
		 */
		private boolean isJoinHomeAP = false;
	private String MOTION_DETECTION_URL, SCHEDULE_URL;
		/**
		 * Seconds elapsed in a relay session, advanced once per RealyCounter tick;
		 * BtnRelayTimeClick subtracts it from 240.
		 */
		private int count_sec = 0;
	
	
	// Whether the password change is writable
	boolean pwWritable = false;
	
		/**
		 * Name written into new database rows; the firmware reply replaces it with currentSSID
		 * whenever a Model value is present.
		 */
		private String defaultCameraName  = "AURUM";
	
	private int fakeFPS = 0;
	/**
	 * Keeps onStopP2PPlayback from sending more than one stop per playback; it is cleared when a
	 * new P2P playback begins or a P2PStop reply arrives.
	 */
	private boolean isAutoP2PPlayBackStop = false;
	/**
	 * Set by a long press and cleared by a short click or by the touch-up that sends the stop
	 * command, so a stop follows only a long press.
	 */
	boolean isPtUpBtnLongPressed = false;
	boolean isPtDownBtnLongPressed = false;
	boolean isPtLeftBtnLongPressed = false;
	boolean isPtRightBtnLongPressed = false;	
	
	
	
	// --------------- Get Camera Information (Background) ---------------	
	Runnable getCameraInformation_r = new Runnable() {
	    public void run() {			    	    	
			// Runs command code 1 on its own named thread so the request stays off the UI thread.
			gHttpCGI_Command thread= new gHttpCGI_Command(m_IPString, 1, null);
			thread.setName("HttpGetBackground");
			thread.start();			        
	    }
	};
	
	/**
	 * Blinks the two turbo images every 500 ms by reposting itself; only turboStopShining ends it,
	 * through removeCallbacks.
	 */
	private Runnable showTime = new Runnable() {
		@Override
		public void run() {
			// Both images flip together so they blink in step; if the first image is GONE neither
			// branch matches, but the runnable still reposts.
			if(turboImage.getVisibility()==View.INVISIBLE){
				turboImage.setVisibility(View.VISIBLE);
				turboImage_2.setVisibility(View.VISIBLE);
			}
			else if(turboImage.getVisibility()==View.VISIBLE){
				turboImage.setVisibility(View.INVISIBLE);
				turboImage_2.setVisibility(View.INVISIBLE);
			}
			handler.postDelayed(showTime, 500);
		}		
	};
	
	/**
	 * Wraps queryHomeAPsFromCamera so a site survey can be posted to the handler like the other
	 * delayed requests.
	 */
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
			// Drops the playback thread to the lowest priority so the UI thread is favoured when
			// both are busy.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			// Playback format is 22050 Hz, mono, 16-bit PCM, so each second of audio is 44100
			// bytes.
			int samplesPerSecond = 22050;
			// mono, 16 bit PCM
			int bufferSize = AudioTrack.getMinBufferSize(samplesPerSecond, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// Each write below passes 4096 bytes, so the track buffer is raised to at least that;
			// for example a reported minimum of 2048 becomes 4096.
			if (bufferSize < 4096) {
				bufferSize = 4096;
			}
			// music stream, streaming mode
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplesPerSecond, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			// Full gain on both channels of the mono stream.
			audioTrack.setStereoVolume(1.0f, 1.0f);
			audioTrack.play();
			// The outer loop keeps spinning until mStopAudioThreads is set; the inner loop drains
			// chunks while isAudioAvailalbe reports data.
			while (!mStopAudioThreads) {
				while (isAudioAvailalbe() && !mStopAudioThreads) {
					byte[] audioData = getAudioData();
					if (audioData != null) {
						try {
							// Writes the first 4096 bytes of every chunk, so getAudioData is
							// expected to return at least that many.
							audioTrack.write(audioData, 0, 4096);
						} catch (Throwable e) {
							Log.e("AudioPlayThread", "" + e.getLocalizedMessage());
							// A failing write releases the track and ends the thread at once,
							// skipping the flush and stop below.
							audioTrack.release();
							return;
						}
					}
				}
			}
			// On a normal stop the buffered audio is flushed and the track stopped before it is
			// released.
			audioTrack.flush();
			audioTrack.stop();
			audioTrack.release();
		}
	};
	
	// --------------- PTZ ---------------
	View.OnClickListener ptListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A short press sends one pt_move step: direction 1 up, 2 down, 3 left, 4 right. It
			// also clears the long-press flag so the touch-up handler sends no stop.
			int id = v.getId();
			if (id == R.id.iv_ptz_up) {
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
	
	/**
	 * Starts continuous movement on a long press by writing a three-byte i2c command: device id 60
	 * for up and down, 62 for left and right.
	 */
	View.OnLongClickListener ptLongListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_ptz_up) {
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
			// Returning true consumes the long click, so onClick does not also fire and send a
			// single step.
			return true;
		}
	};
	
	View.OnTouchListener ptTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int id = v.getId();
			// The touch listener only swaps drawables and sends the stop after a long press; it
			// returns false so click and long-click detection still get the events.
			switch (event.getAction()) {
			// On press the arrow shows its pressed picture; each match breaks so only one arrow
			// changes.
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
						isPtUpBtnLongPressed = false;
						try {
							// The 50 ms pause on the UI thread leaves a gap between the earlier
							// start write and this stop write.
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The stop for up and down goes to device 60, the same id that received
						// the start command.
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
						// Left and right stop on device 62, matching their start commands.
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
			return false;
		}
	};
		
	/**
	 * Row adapter for RecordObject items; it inflates record_layout when no recycled row is given
	 * and returns the row without writing any field.
	 */
	public class RecordAdapter extends ArrayAdapter<RecordObject> {

		public ArrayList<RecordObject> items;
		public Activity activity;
		/**
		 * Captures the application object when the adapter is built.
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
	
	
	/**
	 * One-shot timer started by recordButtonOnClick for 20 seconds; when it ends it stops a
	 * running recording through the same toggle the record button uses.
	 */
	public class RecordCounter extends CountDownTimer{
		public RecordCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Stop an ongoing recording when the countdown ends
			if(isRecording()){
				// recordButtonOnClick toggles recording, so it is called only after isRecording
				// confirms a recording is running, which makes this call a stop.
				ELCamActivity.this.recordButtonOnClick(null);
				try {
		    		Thread.sleep(100);		         		
				} catch (InterruptedException e) {	        		
					e.printStackTrace();
				}		    
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}	
		
	}
	
	/**
	 * Runs on the Timer thread every 1.5 s: it increments i and posts an empty runnable to the UI
	 * thread.
	 */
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
		// Assigned before anything else so static helpers that reach context see this instance
		// during setup.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The app name doubles as the folder name for local recordings and snapshots.
		RecordVideoFolderName = getString(R.string.app_name);
		
		// Clears firmware details so the Info button fetches the version again; while
		// currentVersion is null BtnInfoClick sends a query instead of opening the dialog.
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

		// Each arrow gets the click, long-click and touch listeners; together they give a single
		// step, continuous movement and the stop on release.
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

		// The PTZ panel and switch stay hidden until the GUI reply reports PTZ support and the
		// user turns the panel on with ptzButtonOnClick.
		View_PTZ.setVisibility(View.INVISIBLE);
		ll_video_Layout.setVisibility(View.INVISIBLE);
		ll_liveBar.setVisibility(View.VISIBLE);
		ll_playBar.setVisibility(View.GONE);
		ptz_sw.setVisibility(View.GONE);
		
		// Resets capability flags: checkVDB false lets the next AudioVolume reply load the volume
		// range, and hasPTZ and hasColorNight wait for the GUI reply.
		checkVDB = false;
		hasPTZ = false;
		hasRunDef = true;
		hasColorNight = false;
		isAutoP2PPlayBackStop = false;

		JsonPlayBackDialog.clearPlaybackRecord();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry these extras; a missing bundle throws here.
		m_IPString			= bundle.getString("server_ip");
		m_ServPort 			= bundle.getInt("server_port");
		m_SourceType		= bundle.getInt("source_type");
		m_targetUID			= bundle.getString("target_UID");
		m_targetLogin		= bundle.getString("target_Login");
		m_targetPassword	= bundle.getString("target_Password");
		
		SCHEDULE_URL = "http://" + m_IPString + "/schedule_record.asp";
		MOTION_DETECTION_URL = "/param.cgi?action=list&group=Root.Motion";
		
		// containNotiAbility becomes true when this UID is among the entries stored by
		// SQLite.getAll.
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
		// The stored quality of this UID's row becomes the starting image profile;
		// Integer.parseInt throws if that column is not numeric.
		final ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
		if( channels.size() > 0 ){
			for(int i=0; i< channels.size(); i++ ){
				BaseCameraObj targetCamera = channels.get(i);
				if( targetCamera.sUID.equals(currentP2PUIDString) ){
					currentImageProfile = Integer.parseInt(targetCamera.sQuality);
					break;
				}
			}
		}
		dbHelper.closeDB();
		
		checkApMode(m_SourceType,m_IPString,this);
		
		GlobalApplication theApplication = (GlobalApplication) ELCamActivity.this.getApplication();
		// Takes the P2P connection created earlier and held by the application object.
		m_DP2PInstance = theApplication.g_DP2PInstance;

		String descriptionString = bundle.getString("camera_description");

		if (descriptionString == null) descriptionString = "";

		resetLive = false;
		findViewById(R.id.btn_clock).setVisibility(View.INVISIBLE);
		// source type 1: P2P, 0: direct
		if (m_SourceType == 1)
		{
			// A P2P source without a connection instance cannot stream, so the activity finishes
			// and the process exits.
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
				// For example, after 228 ticks RealyCounter starts warning, and at 240 s onFinish
				// exits with state 2.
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

		// Builds a Basic authorization value from "admin:" plus the password; with password "1234"
		// it is "Basic " followed by the Base64 form of "admin:1234".
		if (m_targetPassword != null)
		{
			String httpPass = "admin" + ":" + m_targetPassword;
			m_httpAuthorizationString = "Basic " + LibBase64.encodeString(httpPass);
		}
		else
			m_httpAuthorizationString = "";

		// First run after 1.5 s, then every 1.5 s on the daemon timer.
		timer.schedule(new timerTask(), 1500, 1500);


		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperMain);
		// P2P shows flipper child 0 at once; other sources start on child 1, and onConnectedDevice
		// switches to 0 later.
		if (m_SourceType == 1)
			mViewFlipper.setDisplayedChild(0);
		else
			mViewFlipper.setDisplayedChild(1);

		if (m_SourceType == 1)
		{
			// A P2P source hides the talk and MP3 upload buttons and shows the light button with
			// the ir_on picture.
			ImageButton btnBrowsePhoto = (ImageButton) findViewById(R.id.browsePhotoButton);
			ImageButton btnTalk = (ImageButton) findViewById(R.id.talkButton);
			ImageButton btnUploadMP3 = (ImageButton) findViewById(R.id.uploadMP3Button);

			btnTalk.setVisibility(View.INVISIBLE);
			btnUploadMP3.setVisibility(View.INVISIBLE);

			// Audio playback is enabled for every source type.
			shouldPlayAudio = true;
			((ImageButton) this.findViewById(R.id.lightButton)).setImageResource(R.drawable.ir_on);
		}
		else
			shouldPlayAudio = true;

		// useAllSchedule defaults to true when the preference has never been saved.
		SharedPreferences prefs = getSharedPreferences("Preference", MODE_PRIVATE);
		useAllSchedule = prefs.getBoolean("useAllSchedule", true);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Lets the next volume query be treated as the first again.
		isFistTimeVolumQuery = false;
		GlobalApplication theApplication = (GlobalApplication) ELCamActivity.this.getApplication();
		// Returning from VideoActivity only clears the flag, so the video surface, queries and
		// delayed requests below are not set up a second time.
		if( theApplication.isBackFromVideoActivity ){
			theApplication.isBackFromVideoActivity = !theApplication.isBackFromVideoActivity;
		}else{
			// After the short delay: if a back or home press set resetLive, the app exits with
			// state 1. Otherwise the video surface is prepared and the profile query starts with
			// bQuerySSIDOnly set, so the Wi-Fi reply that follows only updates the camera name.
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
			// Posting on the display frame layout waits 50 ms and runs the start-up on the UI
			// thread.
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
					// The firmware query is sent only for a direct source outside AP mode, and it
					// clears hasRunDef.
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
					// Maps the current volume into the bar's range. With min 35 and max 100 the
					// bar max is 65, and a volume of 60 shows 25. In the fallback scale the bar
					// max is 91 and a volume of 30 shows 61.
					ProgressBar bar = (ProgressBar) findViewById(R.id.volumeProgress);
					int sVol = (int) getVolume();
					// Values below min show 0, and values above max are set to max before drawing.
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

					// Animates the progress over 100 ms on API 11 and later; older versions jump
					// straight to the value.
					if (Build.VERSION.SDK_INT >= 11 ){
						ObjectAnimator animation = ObjectAnimator.ofInt(bar, "progress", sVol);
						animation.setDuration(100);
						animation.setInterpolator(new DecelerateInterpolator());
						animation.start();
					} else {
						bar.setProgress(sVol);
					}
							
					// Reposts itself every 100 ms, so once started the bar keeps tracking the
					// volume.
					handler.postDelayed(this, 100);
				}
			};
			
			Runnable getNotificationNumber_r = new Runnable() {
				@Override
				public void run() {
					getCurrentVolumeNotiNumber();	
				}
			};
			
			// The vertical threshold bar draws no progress track and reports to this activity; its
			// onStopTrackingTouch sends the chosen threshold.
			VerticalSeekBar VDT = (VerticalSeekBar) findViewById(R.id.MseekBarVDT);
			Drawable customDrawable = new ColorDrawable(android.R.color.transparent); 
	        VDT.setProgressDrawable(customDrawable);
	        VDT.setOnSeekBarChangeListener(this);
	        
			// Camera details are fetched 5 s after resume for P2P and 2 s for direct sources.
			int set_delay = 0;
			if (m_SourceType == 1)
				set_delay = 3000;
			
			handler.postDelayed(getCameraInformation_r, set_delay + 2000);
		}
	}

	/**
	 * True only when model equals one of the three listed version strings; a null model gives
	 * false.
	 */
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
	
	/**
	 * Builds the Info dialog: UID, firmware version with its build date, model with code number,
	 * IP address, then the connection mode. When an upgrade is flagged it adds the upgrade prompt
	 * and buttons.
	 */
	private void openOptionsDialog()
	{
		// An ELPortalActivity is created directly just to call getVerName for the app version
		// shown in the title.
		ELPortalActivity PortalActibvity = new ELPortalActivity();
		String Ver = getString(R.string.app_name);
		String APPVER = PortalActibvity.getVerName(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The title becomes the app name plus " ( v<version> )" when the version is known.
		if( (null != APPVER) && (null != Ver) ){
			Ver = Ver + " ( v" + APPVER + " )" ;
		}
		
		builder.setTitle(Ver);
		String Show_MSG = "";
		
		if (currentP2PUIDString != null)
			Show_MSG = currentP2PUIDString + "\n";
		// Version, model and IP lines are added only after the firmware reply has set
		// currentVersion.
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
			// A direct source counts as AP mode when its address equals cameraApIp(); otherwise it
			// is LAN mode.
			if (m_IPString.equals(cameraApIp()))
				Show_MSG = Show_MSG + "\n" + getString(R.string.ap_mode);
			else
				Show_MSG = Show_MSG + "\n" + getString(R.string.lan_mode);
		}
		// With an upgrade flagged, a confirmation dialog guards ota.cgi?ota=1. After sending it,
		// the OK button clears hasUpgrade and exits with state -1.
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
									// Clearing the version makes the next Info tap query the
									// firmware again.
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

	
	/**
	 * Shows the 50/60 Hz choice, pre-checked from currentHz. OK sends LightBand only when the
	 * choice changed, and both buttons return to the settings dialog.
	 */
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
				// Stays -1 if neither radio is checked.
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
					// currentHz is updated right away, without waiting for the camera's reply.
					currentHz = currentSelection;
				}
				
				alertDialog.dismiss();
				showSettingDialogs();
			}
		});
		
		alertDialog.show();		
	}
    public void OkMethod(View v)
    {

    }
    /**
     * Shows the time left in a relay session: count_sec 75 leaves 165 s, shown as 2 minutes 45
     * seconds.
     */
    public void BtnRelayTimeClick(View v)
    {
    	
    	int minuteToLeft = (240-count_sec)/60;
    	int secondToLeft = (240-count_sec)%60;
    	
    	String message = "This video session would be end after "+minuteToLeft+" minute "+secondToLeft +" second";		
    	
    	Toast toast_center = Toast.makeText(	ELCamActivity.this,message, Toast.LENGTH_SHORT);
		toast_center.setGravity(Gravity.CENTER, 0, 0);
		toast_center.show();
    }
    public void BtnInfoClick(View v)
    {
        // get_InitCam gates the toolbar buttons: until it is set they only show the busy toast.
        if( ! get_InitCam )
        {
            Toast.makeText(ELCamActivity.this, getString(R.string.busy), Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Without a known version this tap only sends the firmware query; the reply stores the
        // version, and a second tap opens the dialog.
        if( currentVersion == null )
        {
            getCurrentVersion();
        }
        else
        {
            openOptionsDialog();
        }
    }
    
    public void BtnSDcardClick(View v)
    {
    	if(!get_InitCam)
        {
            Toast.makeText(ELCamActivity.this, getString(R.string.busy), Toast.LENGTH_SHORT).show();
            return;
        }
    	
        // A status of 0, the initial value or a report of no card, shows the no-card message
        // instead of querying storage.
        if( lastSDCardStatus == 0 )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);        
            builder.setTitle(getString(R.string.sdcard_Info));
            builder.setMessage(getString(R.string.sdcard_notExist));
            builder.setNeutralButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) 
                {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else
        {
            getSDcardInfo();
        }
    }
    
    private void getSDcardInfo()
    {
        startHttpGet(m_IPString, "/ioctl.cgi?action=get_storage_status", false, null, null, null, null);
    }
    /**
     * Shows both images and starts the 500 ms blink; calling it while blinking posts a second
     * copy, and turboStopShining's removeCallbacks removes every pending copy.
     */
    public void turboShining() {
        turboImage.setVisibility(View.VISIBLE);
        turboImage_2.setVisibility(View.VISIBLE);
        handler.postDelayed(showTime, 500);
    }

    public void turboStopShining() {
        turboImage.setVisibility(View.INVISIBLE);
        turboImage_2.setVisibility(View.INVISIBLE);
        handler.removeCallbacks(showTime);
    }
    /**
     * Confirms a factory reset. Yes sends factory_default with the Authorization header when one
     * exists, and the reply handler then updates the phone's saved Wi-Fi for the camera.
     */
    private void openAlertResetDialog()
    {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    	 dialog.setCancelable(false);
    	 dialog.setTitle(getString(R.string.warning));
	     dialog.setMessage(R.string.msg_reset_default);
	     dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	
	         public void onClick(DialogInterface dialog, int id) {
	        	 ArrayList<String> extraHeaderFields = null;
	             ArrayList<String> extraHeaderValues = null;
	
	             if( m_httpAuthorizationString != null )
	             {
	                 extraHeaderFields = new ArrayList<String>();
	                 extraHeaderValues = new ArrayList<String>();
	                 extraHeaderFields.add("Authorization");
	                 extraHeaderValues.add(m_httpAuthorizationString);
	             }	             
	             String path = "/ioctl.cgi?action=factory_default";	             
	             startHttpGet(m_IPString, path, false, null, null, extraHeaderFields, extraHeaderValues);
	             
	             dialog.cancel();
	             showSettingDialogs();
	         }
	     });	    
	     dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	
	         public void onClick(DialogInterface dialog, int id) {
	        		            		
	        	 dialog.cancel();
	        	 showSettingDialogs();
	             
	         }
	     });
	     dialog.show();
    }
    /**
     * 退出应用程序
     */
    @Override
    public boolean onKeyDown(int _iKeyCode, KeyEvent _evnt) {
    	
    	// Back, or Home, pressed without repeat stops any recording, stops audio, cancels the
    	// relay countdown and marks resetLive before exiting.
    	if ((_iKeyCode == KeyEvent.KEYCODE_BACK && _evnt.getRepeatCount() == 0) ||
    			   (_iKeyCode == KeyEvent.KEYCODE_HOME && _evnt.getRepeatCount() == 0) ) {
    			if(cameraView != null)
    			{
    				// recordButtonOnClick toggles, so it runs only while recording, and the 100 ms
    				// pause follows the stop.
    				if(isRecording())
    				{
    					recordButtonOnClick(null);
    					try {
    						Thread.sleep(100);
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    				}
    			}
    			    			
    			mStopAudioThreads = true;
		        if(exitAct != null )
		        	exitAct.cancel();
		        
		        resetLive = true;
		        int mode = 2;
		        // Exit state 2 normally; -1 in AP mode or for the Home key.
		        if(apMode || _iKeyCode == KeyEvent.KEYCODE_HOME)
				{
					mode = -1;
				}
                    exitApp(mode);
                
                return true;
        } 
        else {
             return super.onKeyDown(_iKeyCode, _evnt);//调用父类事件触发函数
        }		   				
    }
    
    @Override
    public void onPause()
    {
    	// Leaving the screen stops recording and audio, drops the P2P instance from the
    	// application object and ends the process with state 2, or 0 in AP mode.
    	super.onPause();
    	    	        
        if( isRecording() )
        {
        	recordButtonOnClick(null);
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        
        mStopAudioThreads = true;
        
        if( m_SourceType == 1 )
        {
            GlobalApplication theApplication = (GlobalApplication)getApplication();
            theApplication.g_DP2PInstance = null;
            
        }
        if(exitAct != null ) 
        	exitAct.cancel();
        int mode = 2;
    	if(apMode)
    		mode = 0;
        exitApp(mode);
        
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The static reference must not keep a finished activity alive.
        if (context == this)
        	context = null;
        
    }
	
    /**
     * In P2P without a known password the Wi-Fi settings are fetched first, and the reply opens
     * the password prompt when it finds the key; otherwise the prompt opens at once.
     */
    public void settingButtonOnClick(View v)
    {
    	if(!get_InitCam)
        {
            Toast.makeText(ELCamActivity.this, getString(R.string.busy), Toast.LENGTH_SHORT).show();
            return;
        }
    	JsonPlayBackDialog.clearPlaybackRecord();
    	final Runnable getCurrentWPAPSK = new Runnable() {
            public void run() {
            	queryWifiSettingsFromCamera(false);
            }
        };
        if( m_SourceType==1 && currentWPAPSK == null)
        {
            handler.post(getCurrentWPAPSK);
        }
        else
        {
        	showPasswordDialog();
        }
    }
    
    /**
     * Asks for the camera password before settings. The typed text must equal currentWPAPSK; a
     * match stores the password and remember choice for this UID, then opens the settings dialog.
     */
    private void showPasswordDialog()
    {
    	pwWritable = false;
    	String pwDB = null;
    	BaseCameraObj targetCamera;
    	DBforCameraList db;
    	int i;
    	ArrayList<BaseCameraObj> channels;
    	db = new DBforCameraList(this);
    	channels = db.getAllCameraObjsFromDB();
    	if (channels.size() > 0) 
    	{
	   		for (i = 0; i < channels.size(); i++) 
	   		{
	   			targetCamera = channels.get(i);
	   			if(targetCamera.sUID.equals(currentP2PUIDString))
	   			{
	   				pwDB = targetCamera.sPassword;
	   				// Only a remembered row pre-checks the box; pwDB is non-null here because it
	   				// comes from the same matched row.
	   				if(targetCamera.sRemember.equals("Y"))
	   				{
	   					pwWritable = true;
	   				}
	   				break;
	   			}
	   		}
    	}
    	db.closeDB();	
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layoutPW = inflater.inflate(R.layout.camera_password_dialog, null);
        final EditText et_PW = (EditText) layoutPW.findViewById(R.id.et_cameraPW);
        rememberPW = (CheckBox) layoutPW.findViewById(R.id.cb_rememberPW);
        rememberPW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pwWritable = true;
				} else {
					pwWritable = false;
				}

			}
		});
        if(pwWritable)
        {
        	rememberPW.setChecked(true);
        	// The field is pre-filled only when the stored password still equals the camera's
        	// current one.
        	if(pwDB.equals(currentWPAPSK))
        	{
        		et_PW.setText(currentWPAPSK);
        	}
        }
        else
        {
        	rememberPW.setChecked(false);
        }
        AlertDialog.Builder builderPW = new AlertDialog.Builder(this);
        builderPW.setView(layoutPW);
        final AlertDialog alertDialogPW = builderPW.create();
        alertDialogPW.setCanceledOnTouchOutside(false);
        alertDialogPW.setTitle(getString(R.string.camera_password));
        alertDialogPW.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	alertDialogPW.dismiss();
            }
        });
        alertDialogPW.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (et_PW.getText().toString().equals(currentWPAPSK)) {
                    DBforCameraList db;
                    boolean isCreateDB = true;
                    int i;
                    ArrayList<BaseCameraObj> channels;
                    BaseCameraObj targetCamera;
                    db = new DBforCameraList(ELCamActivity.this);
                    channels = db.getAllCameraObjsFromDB();
                    if (channels.size() > 0) 
                    {
		   		        for (i = 0; i < channels.size(); i++) 
		   		        {	   			
                            targetCamera = channels.get(i);
                            if(targetCamera.sUID.equals(currentP2PUIDString))
                            {
                                isCreateDB = false;
                                // The row is rewritten only when its remember flag or password
                                // differs from the current values.
                                if((targetCamera.sRemember.equals(pwWritable?"Y":"N")) && (targetCamera.sPassword.equals(currentWPAPSK)))
                                {
                                    //do nothing
                                }
                                else
                                {
                                	db.update(targetCamera.sUniqueID, targetCamera.sUID, currentWPAPSK, targetCamera.sDescription, targetCamera.sQuality, 
                                			targetCamera.sNotification, (pwWritable?"Y":"N"), targetCamera.sInformation, targetCamera.sJoinAP);
                                }
                                break;
                            }
		   			    }
                    }
                    if (isCreateDB) 
                    {
                        // With no row for this UID a new one is created: default name, current
                        // profile as quality, notification "N", information "0" and join-AP 0.
                        db.create(currentP2PUIDString, currentWPAPSK, 
                            defaultCameraName, Integer.toString(currentImageProfile), "N", (pwWritable?"Y":"N"), "0", 0);
                    }
                    db.closeDB();
                    showSettingDialogs();
                } else {
                	new AlertDialog.Builder(ELCamActivity.context )
                    .setMessage(getString(R.string.wrong_password) )
                    .setNeutralButton(getString(R.string.button_ok), null ).show();
                }
                alertDialogPW.dismiss();
            }
        });
        alertDialogPW.show();
    }
    /**
     * Builds the settings hub. P2P hides the Wi-Fi, join-AP and reset buttons, AP mode hides
     * notifications, and a direct source shows MP3 upload only with PTZ and night light only with
     * colour-night support. Most flows opened here come back to this dialog.
     */
    private void showSettingDialogs()
    {
    	// The volume is read only to be logged.
    	int vol = (int) getVolume();
        Log.i("bird", "vol = " + String.valueOf(vol));
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.settings_dialog,
                (ViewGroup) findViewById(R.id.layout_root));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        settingAlertView = alertDialog;
        DialogInterface.OnClickListener CloseClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {}
        };
        alertDialog.setButton(getString(R.string.close), CloseClick);
        Button wifiSettingBtn = (Button) layout.findViewById(R.id.buttonWifiSetting);
        Button joinHomeAPBtn = (Button) layout.findViewById(R.id.buttonJoinHomeAP);
        Button cameraSettin = (Button) layout.findViewById(R.id.buttonCameraSetting);
        Button frequencyBtn = (Button)layout.findViewById(R.id.frequencyBtn);
        Button motionDetection = (Button) layout.findViewById(R.id.buttonMotionDetection);
        Button notificationBtn = (Button) layout.findViewById(R.id.buttonNotification);
        Button nightLightBtn = (Button) layout.findViewById(R.id.buttonNightLight);
        Button uploadMP3Btn = (Button) layout.findViewById(R.id.buttonUploadMp3);
        Button resetBtn = (Button) layout.findViewById(R.id.buttonReset);
        
        if(m_SourceType == 1)
        {
            wifiSettingBtn.setVisibility(View.GONE);
        	joinHomeAPBtn.setVisibility(View.GONE);
        	resetBtn.setVisibility(View.GONE);
        }
        else
        {
        	wifiSettingBtn.setVisibility(View.VISIBLE);
        	joinHomeAPBtn.setVisibility(View.VISIBLE);
        	cameraSettin.setVisibility(View.VISIBLE);
        	resetBtn.setVisibility(View.VISIBLE);
        }
        // isApMode compares the source type and address to decide whether the camera is its own
        // access point.
        if(isApMode(m_SourceType, m_IPString))	//AP_MODE
        	notificationBtn.setVisibility(View.GONE);
        if(m_SourceType == 0)
        {
        	if(hasPTZ)
        	{
                uploadMP3Btn.setVisibility(View.VISIBLE);
        	}
            if(hasColorNight)
            {
            	nightLightBtn.setVisibility(View.VISIBLE);
            }
            
        }
        View.OnClickListener ClickWifiSetting = new View.OnClickListener() {
            public void onClick(View v) {
                bQuerySSIDOnly = false;
            	queryWifiSettingsFromCamera(true);
            	alertDialog.dismiss();
            }
        };
        
        View.OnClickListener ClickJoinHomeAPSetting = new View.OnClickListener() {
            public void onClick(View v) {
            	// Without a UID the serial number is fetched first, with isJoinHomeAP set so the
            	// reply starts the survey.
            	if(currentP2PUIDString == null)
            	{
            		isJoinHomeAP = true;
                    startHttpGet(m_IPString, "/param.cgi?action=list&group=Root.Properties.System.SerialNumber", true, 
                    			getString(R.string.querying_), getString(R.string.please_wait), null, null);
            	}
            	else
            	{
            		queryHomeAPsFromCamera();
                    
            	}
            	alertDialog.dismiss();
            }
        };                
        View.OnClickListener ClickCameraDetailSetting = new View.OnClickListener() {
            public void onClick(View v) {
            	// The serial-number query is sent without waiting for it, and the detail dialog
            	// opens at once.
            	if(currentP2PUIDString == null)
                {
                    startHttpGet(m_IPString, "/param.cgi?action=list&group=Root.Properties.System.SerialNumber", true, 
                            getString(R.string.querying_), getString(R.string.please_wait), null, null);
                }
                showCameraDetailSettings();
                alertDialog.dismiss();
            }
        };
        View.OnClickListener frequencySetting = new View.OnClickListener()
        {
			public void onClick(View v) {
				// This button leaves the hub open; the LightBand reply opens the frequency dialog
				// and then closes the hub through settingAlertView.
				getHzInfo();
			}        	
        };
        View.OnClickListener ClickMotionDetection = new View.OnClickListener() {
            public void onClick(View v) {
            	alertDialog.dismiss();
            	// The motion group reply reaches addRectangleFrame, which draws the editable
            	// detection areas.
            	startHttpGet(m_IPString, MOTION_DETECTION_URL, false, null, null, null, null);
            }
        };
        View.OnClickListener ClickNotification = new View.OnClickListener()
        {
            public void onClick(View v) {
            	launchPIRNotificationDiaolg();
            	alertDialog.dismiss();
            }        	
        };
        View.OnClickListener ClickNightLight = new View.OnClickListener()
        {
            public void onClick(View v) {
            	alertDialog.dismiss();
            	// The ColorLight reply fills the CGI values and opens the night-light dialog with
            	// update true.
            	startHttpGet(m_IPString, "/param.cgi?action=list&group=ColorLight", true, null, getString(R.string.querying_), null, null);
            }        	
        };
        View.OnClickListener ClickUploadMP3 = new View.OnClickListener()
        {
            public void onClick(View v) {
            	isUploadToPlay = false;
            	uploadMP3();
            	alertDialog.dismiss();
            }        	
        };
        View.OnClickListener ClickReset = new View.OnClickListener()
        {
        	 public void onClick(View v) {
                 openAlertResetDialog();
                 alertDialog.dismiss();
             }  
        };
        
        wifiSettingBtn.setOnClickListener(ClickWifiSetting);
        joinHomeAPBtn.setOnClickListener(ClickJoinHomeAPSetting);
        cameraSettin.setOnClickListener(ClickCameraDetailSetting);
        frequencyBtn.setOnClickListener(frequencySetting);
        motionDetection.setOnClickListener(ClickMotionDetection);
        notificationBtn.setOnClickListener(ClickNotification);
        nightLightBtn.setOnClickListener(ClickNightLight);
        uploadMP3Btn.setOnClickListener(ClickUploadMP3);
        resetBtn.setOnClickListener(ClickReset);

        alertDialog.setTitle("");

        alertDialog.show();
    }
    
    /**
     * Shows the motion areas as an editable overlay with an OK button, hiding the side controls
     * and seek bar. isAddMotionDetection keeps a second reply from adding another overlay.
     */
    @Override
    public void addRectangleFrame(ArrayList<MotionDetectionObject> objects)
    {
    	super.addRectangleFrame(objects);
    	if(!isAddMotionDetection)
		{
	    	isAddMotionDetection = true;
	    	linearLayoutSideControls.setVisibility(View.GONE);
	    	seekBarFrameLayout.setVisibility(View.GONE);
	    	
			// Overlay and crop view are sized to the video area.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(viewWidth,viewHeight, Gravity.LEFT);
	    	
	    	cropFrameLayout = new FrameLayout(this);
	    	
	    	mImageView = new CropImageView(this);
	    	cropFrameLayout.setLayoutParams(lp);
	    	mImageView.setLayoutParams(lp);
	    	
	    	FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, 
	    			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
	    	
	    	
	    	Button btn_ok = new Button(this);
	    	btn_ok.setText(" " + getString(R.string.button_ok) + " ");
	    	btn_ok.setLayoutParams(lp2);
	    	
	    	btn_ok.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					// Open dialog to add rectangle to motion detection object list.
					LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			        final View layout = inflater.inflate(R.layout.moton_detection_dialog,
			                (ViewGroup) findViewById(R.id.layout_root));
			        
			        AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
			        builder.setView(layout);
			        final AlertDialog alertDialog = builder.create();
			        alertDialog.setCanceledOnTouchOutside(false);
			        
			        Button btn_YES = (Button) layout.findViewById(R.id.btn_YES);
			        Button btn_NO = (Button) layout.findViewById(R.id.btn_NO);
			        Button btn_CANCEL = (Button) layout.findViewById(R.id.btn_CANCEL);
			        btn_YES.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// YES saves the rectangles first; all three buttons then remove the
							// overlay, restore the controls and reopen settings.
							setRectangleFrame();
							alertDialog.dismiss();
							frameLayout.removeView(cropFrameLayout);
						    cropFrameLayout = null;
						    MotionDetectionObjects = null;
						    isAddMotionDetection = false;
						    
						    seekBarFrameLayout.setVisibility(View.VISIBLE);
						    
						    linearLayoutSideControls.setVisibility(View.VISIBLE);
						    
							showSettingDialogs();
						}
					});
			        btn_NO.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							alertDialog.dismiss();
							frameLayout.removeView(cropFrameLayout);
						    cropFrameLayout = null;
						    MotionDetectionObjects = null;
						    isAddMotionDetection = false;
						    
						    seekBarFrameLayout.setVisibility(View.VISIBLE);
						    
						    linearLayoutSideControls.setVisibility(View.VISIBLE);
						    
							showSettingDialogs();
						}
					});
			        btn_CANCEL.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							alertDialog.dismiss();
							frameLayout.removeView(cropFrameLayout);
						    cropFrameLayout = null;
						    MotionDetectionObjects = null;
						    isAddMotionDetection = false;
						    
						    seekBarFrameLayout.setVisibility(View.VISIBLE);
						    
						    linearLayoutSideControls.setVisibility(View.VISIBLE);
						    
							showSettingDialogs();
						}
					});
			        alertDialog.setTitle(getString(R.string.save_motion_set));
			        alertDialog.show();
				}
			});
	    	
	    	cropFrameLayout.addView(mImageView);
	    	cropFrameLayout.addView(btn_ok);
	    	MotionDetectionObjects = objects;
	    	mImageView.MotionDetectionObjects = MotionDetectionObjects;
	    	
	    	// mRunFaceDetection runs on its own thread, but join makes the UI thread wait for it
	    	// before the overlay is added.
	    	Thread t = new Thread(null, mRunFaceDetection, "AddRectangle");
	        t.start();
	        try {
	            t.join();
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
	    	frameLayout.addView(cropFrameLayout);
		}
    }

	/**
	 * Collects playable MP3s into the four parallel lists. First it takes MediaStore music entries
	 * whose display name ends in .mp3, then it drops files over 5 MB; if nothing is left it lists
	 * a fixed download folder instead.
	 */
	public void getAllSongs()
	{
		Uri allsongsuri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// IS_MUSIC != 0 leaves out ringtones and other non-music audio.
		String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0";
  
		Cursor cursor = managedQuery(allsongsuri, null, selection, null, null);
  
		if (cursor != null)  
		{
			if (cursor.moveToFirst()){
				do {
					//Song name
					String song_name = cursor.getString(cursor
							.getColumnIndex(android.provider.MediaStore.Audio.Media.DISPLAY_NAME));
					if (song_name.endsWith(".mp3")){
						allSong.add(song_name);
						
						//get path
						String fullpath = cursor.getString(cursor
								.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA));//full path
						fullsongpath.add(fullpath);
						
						// The size is kept as text "<n> bytes" for display and parsed back in the
						// loop below.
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
			// Example: "6291456 bytes" gives 6291456, above 5242880, so that entry is removed from
			// all four lists.
			int bytesint = Integer.valueOf(bytes.split(" ")[0]);
			int maxSize = 5*1024*1024;
			if (bytesint>maxSize){
				allBytes.remove(i);
				fullsongpath.remove(i);
				allSong.remove(i);
				allArtist.remove(i);
				// Stepping i back keeps the loop on the element that shifted into the removed
				// slot.
				i--;
			}
		}
		
		
		// Fallback entries get a name, path and size, but no artist.
		if (allSong.size()==0){
			File path = new File("/kugou/download");
			File[] list= path.listFiles();
			if (list!=null){
				// Each file in the folder is taken, whatever its extension.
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
		isUploadToPlay = true;
		uploadMP3();
	}
	
	/**
	 * Rebuilds the song list and shows it. Tapping a row uploads that file, and Close returns to
	 * settings only when the upload came from the settings dialog.
	 */
	public void uploadMP3(){

		allSong.clear();
		allBytes.clear();
		fullsongpath.clear();
		allArtist.clear();

		LayoutInflater inflat = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View dialogview = inflat.inflate(R.layout.choosemp3dialog, (ViewGroup)findViewById(R.id.mp3ChooseLayout));
		
		AlertDialog.Builder mp3ChooseDialog = new AlertDialog.Builder(ELCamActivity.this);
		mp3ChooseDialog.setView(dialogview);
		final AlertDialog alertDialog = mp3ChooseDialog.create();
		alertDialog.setCanceledOnTouchOutside(false);
		
		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		ListView mp3List = (ListView)dialogview.findViewById(R.id.mp3List);
		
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
				// Trace for a row tap: isAudioRecording becomes true and shouldPlayAudio flips,
				// then handleTalkAudioAction flips both again. shouldPlayAudio ends where it
				// started, isAudioRecording ends false, so no talk session starts.
				if (!isAudioRecording)
				{
					isAudioRecording = true;
				}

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
				if(m_httpAuthorizationString != null){
					headerFieldStringList = new ArrayList<String>();
					headerValueStringList = new ArrayList<String>();
					headerFieldStringList.add("Authorization");
					headerValueStringList.add(m_httpAuthorizationString);
				}
				// A 100 ms pause on the UI thread before the upload starts.
				try {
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
		// The Stop button, which sends stop_mp3, is added only for uploads started from the
		// toolbar.
		if (isUploadToPlay)
		{
			alertDialog.setButton2(getString(R.string.stop_mp3), StopClick);
		}
		
		alertDialog.setTitle("");  
		alertDialog.show(); // displays the dialog		
	}

	/**
	 * Timer picker for the night light. With update true the working value is first reset from the
	 * camera's value. OK stores the chosen minutes, sends all night-light settings and reopens the
	 * night-light dialog with update false so the edits are kept.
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
		// A value other than 5 to 30 in steps of 5 leaves no radio checked.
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
	 * Sets up the colour images. It marks the current colour with the focus picture, then gives
	 * each image a touch listener that picks its colour.
	 */
	public void showNightLightColorSelect(View view, boolean update){
		llNightLight = (LinearLayout)view.findViewById(R.id.LinearLayoutNightLightColorSet);
		ivNLFocus = (ImageView)view.findViewById(R.id.ivNightLightFocus);
		// With update true the working colour is first replaced by the one the camera reported.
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
		// A missing image returns at once, so the colours after it get no touch listener.
		if(ivBlue == null){
			Log.d("ELCamActivity", "showNightLightColorSelect : (ImageView)ivBlue = null");
			return;
		}else{
			bmpBlue = ((BitmapDrawable)ivBlue.getDrawable()).getBitmap();
			final int bmpBlueW = bmpBlue.getWidth();
			final int bmpBlueH = bmpBlue.getHeight();
			ivBlue.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int llWidth_Blue = llNightLight.getWidth();
					// The bitmap is assumed centred across the layout. With a 400-pixel layout and
					// a 200-pixel bitmap the offset is 100, so a touch at x 150 reads bitmap
					// column 50.
					int bmpBlueX = (int)(event.getX() - (llWidth_Blue - bmpBlueW)/2);
					int bmpBlueY = (int)event.getY();
					if(bmpBlueX >= 0 && bmpBlueX < bmpBlueW && bmpBlueY >= 0 && bmpBlueY < bmpBlueH){
						// A hit on an opaque pixel selects blue (4), moves the focus mark and
						// sends the settings at once.
						if(bmpBlue.getPixel(bmpBlueX, bmpBlueY) != Color.TRANSPARENT){
							Log.d("ELCamActivity", "[ivBlue:onTouch] bmpBlue transparent area");
							ivNLFocus.setImageResource(R.drawable.blue_focus);
							nightLightStatus = 4;
							sendNightLightSettingCGI();
						}
					}else{
						Log.d("ELCamActivity", "[ivBlue:onTouch] over imageview range");
					}
					// Returning false lets the image keep getting the rest of the gesture.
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
	} // Reference to keep
													// currentVideoFileList
													// dialog

	
	public void showNightLightDetailSet(final View v, boolean update)
	{
	  // Applies the night-light rules to the switches. Night light off hides the colours, forces
	  // breathing off and disables breathing and the timer. Breathing on hides the colours. Every
	  // listener change sends the whole setting.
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
	        // The breathing flag is also cleared in memory, so sendNightLightSettingCGI sends 0
	        // for it while the light is off.
	        isBreathingLight = false; // Breathing light is off while the night light is off
	        
	  }
	  
	  // Breathing mode hides the colour choices even when the light is on.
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
            
           // Turning the light on sends the setting at once with the current colour, breathing and
           // timer values.
           sendNightLightSettingCGI();
            break;
            
          case R.id.rbNightLightOff:
            isNightLight = false;
            ivBlue.setVisibility(View.INVISIBLE);
            ivYellow.setVisibility(View.INVISIBLE);
            ivPurple.setVisibility(View.INVISIBLE);       
            ivGreen.setVisibility(View.INVISIBLE);
            ivRed.setVisibility(View.INVISIBLE);
            // isNightLight is already false here, so the breathing listener fired by this check
            // sends nothing, and the single send below carries the new state.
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
            // Breathing changes are sent only while the night light is on.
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
	
	/**
	 * Opens the night-light dialog at 90% of the visible display. showNightLightColorSelect must
	 * run before showNightLightDetailSet, because the detail setup reads the colour image fields
	 * the first one assigns.
	 */
	public void showNightLightSettingDialog(final boolean update)
	{
	  boolean mode = update;
	  
	  Rect displayRectangle = new Rect();
	  Window window = getWindow();
	  window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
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
        	// Cancel resets the working values to blue, off, no breathing and 5 minutes, then
        	// returns to settings.
        	initNightLightSettingParam();
          showSettingDialogs();
        }
      });
      
      Button TimerBtn = (Button)layout.findViewById(R.id.btTimerSet);    
      
      // The timer button shows the camera's minutes on an update and the working minutes
      // otherwise, for example "10min".
      if(mode){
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
        	volumeTimeIntervalDialog.dismiss();
          // Passing the same update flag makes BtnTimerSet reload the camera value only when this
          // dialog did.
          BtnTimerSet(mode);
          
        }

       
      });
      
      
     
	  volumeTimeIntervalDialog.show();
	}
	
	/**
	 * Defaults: colour 4 (blue), light off, breathing off, 5-minute timer.
	 */
	public void initNightLightSettingParam()
	{
	  nightLightStatus = 4;
      isBreathingLight = false; 
      isNightLight = false;
      nightLightTimer = 5;
	}
	
	/**
	 * Sends all four night-light values in one update. On, yellow (3), no breathing and 10 minutes
	 * give Enabled=1, Color=3, BreathingLightEnabled=0 and Timer=10.
	 */
	public void sendNightLightSettingCGI()
	{
	  int lightEnable;
	  if (isNightLight)
	    lightEnable = 1;
	  else
	    lightEnable = 0;
	  int breathingLightEnable = 0;
	  if (isBreathingLight)
	    breathingLightEnable = 1;
	  String comandSring = "/param.cgi?action=update" + "&Root.ColorLight.Enabled=" + lightEnable + "&Root.ColorLight.Color="
	                  + nightLightStatus + "&Root.ColorLight.BreathingLightEnabled=" + breathingLightEnable + "&Root.ColorLight.Timer=" + nightLightTimer;
	  startHttpGet(m_IPString, comandSring, true, getString(R.string.please_wait),
        getString(R.string.setting), null, null);
	  
	  
	}

	/**
	 * Lists local recordings and snapshots for the playback dialog. It creates the folder if
	 * needed, returns an empty list with a toast when no card is mounted, and sorts names in
	 * descending order, so timestamp names list newest first.
	 */
	public ArrayList<HashMap<String, String>> queryRecordedVideoList() {
		fullVideoPathArray.clear();
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();

		File targetFolderPath = new File(Environment.getExternalStorageDirectory() + "/" + ELCamActivity.RecordVideoFolderName);
		FileUtil.createFolder(Environment.getExternalStorageDirectory() + "/" + ELCamActivity.RecordVideoFolderName);

		File[] list;
		if (!FileUtil.checkSDCard()) {
			list = new File[0];
			Toast.makeText(this, getString(R.string.not_find_memory_card), Toast.LENGTH_LONG).show();
		} else {
			list = targetFolderPath.listFiles();
		}
		// listFiles can return null for an unreadable folder; an empty array is used instead.
		if (list == null) {
			list = new File[0];
		}
		
		// Case-insensitive name order turned around by the -1 factor.
		Arrays.sort(list, new Comparator<File>(){ //Sorting file names in descending order
		    public int compare(File f1, File f2) {
		        return f1.getName().compareToIgnoreCase(f2.getName()) * -1;
		    } 
		});

		// Only names ending in one of the four extensions get a list row, and fullVideoPathArray
		// takes the same files, so a row's position indexes its own file.
		for (int i = 0; i < list.length; i++) {
			// Collect video and snapshot files
			if (list[i].toString().contains("m4v") || list[i].toString().contains("avi")
					|| list[i].toString().contains("jpg") || list[i].toString().contains("jpeg")) {
				String fileName = list[i].getName();
				String videoFullPath = list[i].getPath();
				// The suffix check is stricter than the contains test above: a name like
				// "clip.avi.bak" contains "avi" but is left out.
				if (fileName.endsWith(".avi") || fileName.endsWith(".m4v")
						|| fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
					fullVideoPathArray.add(videoFullPath);
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("Name", fileName);
					item.put("Size", new StringBuilder().append(String.valueOf(list[i].length()))
							.append(" bytes").toString());
					resultList.add(item);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Spinner shown while a remote video prepares; the VideoView's prepared, error and completion
	 * callbacks cancel it.
	 */
	private void initDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading..");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Shows the playback area instead of the live bar. Mode 1 streams a remote URL in a VideoView
	 * (playback mode 1); any other mode plays a local file in PlaybackView (mode 3).
	 */
	void playData(final String pathfile, int mode) {
		FrameLayout.LayoutParams lp2;
		lp2 = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
		LinearLayout layout_sView = (LinearLayout) findViewById(R.id.ll_video_Layout);
		// Clears any earlier playback view before adding the new one.
		layout_sView.removeAllViews();
		layout_sView.setVisibility(View.VISIBLE);
		
		ll_liveBar.setVisibility(View.INVISIBLE);
		ll_playBar.setVisibility(View.VISIBLE);
		
			
		if (mode == 1) {
			m_playbackMode = 1;
			final VideoView pbView = new VideoView(context);
			pbView.setLayoutParams(lp2);
			pbView.setZOrderOnTop(true);
			layout_sView.addView(pbView);

			/** MediaController 컨트롤. 포워딩 가능하게 하지는 않음. **/
			MediaController mc = new MediaController(this);
			pbView.setVideoURI(Uri.parse(pathfile));
			// No media controller is set on the view, so it shows no on-screen controls.
			pbView.setMediaController(null);
			mc.setMediaPlayer(pbView);
			pbView.requestFocus();
			// Playback is requested here and again in onPrepared once the stream is ready.
			pbView.start();
			pbView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (progressDialog != null)
						progressDialog.cancel();
					onStopPlayingRecordedFile();
					// Returning false after cleanup lets VideoView go on to its own error
					// handling.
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
			
			
			
			initDialog();
		}else {
			m_playbackMode = 3;
			PlaybackView pbView = new PlaybackView(context, pathfile);
			pbView.setLayoutParams(lp2);
			pbView.setZOrderOnTop(true);
			layout_sView.addView(pbView);
			// The static flag marks local playback as running until onStopPlayingRecordedFile
			// clears it.
			PlaybackView.isPlaying = true;
		}
	}

	/**
	 * Shows a picture over the video: mode 1 downloads it from a URL on the calling thread
	 * (playback mode 2), any other mode decodes a local file (mode 4).
	 */
	void playPic(String pathfile, int mode) {

		ll_liveBar.setVisibility(View.INVISIBLE);
		ll_playBar.setVisibility(View.VISIBLE);
		im_showImage.setVisibility(View.VISIBLE);

		if (mode == 1) {			
			m_playbackMode = 2;
			URL url;
			try {
				url = new URL(pathfile);
				im_showImage.setImageBitmap(GetURLBitmap(url));
			} catch (MalformedURLException e) {
				e.printStackTrace(); 
			}
					
		} else {
			m_playbackMode = 4;
			File imgFile = new File(pathfile);
			if (imgFile.exists()) {
				// A missing local file leaves the view's previous image in place.
				im_showImage.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));

			}
		}
	}
	
	/**
	 * Opens the URL, decodes the stream into a bitmap and closes it; any exception, including a
	 * failed connection, returns null.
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
		if(!get_InitCam)
		{
			Toast.makeText(this, getString(R.string.busy), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Clears earlier playback state before offering remote or local playback.
			JsonPlayBackDialog.clearPlaybackRecord();
			actionPlayback();
		}
	}
	
	/**
	 * Offers remote or local playback. Remote over P2P marks the request and asks for the JSON
	 * file list, whose reply opens JsonPlayBackDialog; a direct source runs command code 50 on a
	 * background thread.
	 */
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
		alertDialog.setButton(getString(R.string.close), CloseClick);
		Button remotePlaybackBtn = (Button)layout.findViewById(R.id.bt_Remote_play);
		Button localPlaybackBtn = (Button)layout.findViewById(R.id.bt_Local_Play);
		
		View.OnClickListener ClickRemotePlayback = new View.OnClickListener() 
		{ 
			public void onClick(View v) 
			{
				alertDialog.dismiss();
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
	
	/**
	 * Shows the local recordings. With a card but no files it toasts; without a card
	 * queryRecordedVideoList has already warned, and no dialog opens when the list is empty.
	 */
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
					
					// Playback and recording cannot run together, so a running recording is
					// stopped first.
					if(isRecording())
					{
						recordButtonOnClick(null);
						Toast.makeText(ELCamActivity.this, "Current Recording is stopped due to start playing record file.",
								Toast.LENGTH_LONG).show();
					}
					// Row position indexes fullVideoPathArray because both were filled from the
					// same filtered list.
					String playFilePath = fullVideoPathArray.get(arg2);
					if (playFilePath == null) {
						Log.e("ELCamActivity", "playFilePath = null!!!");
						return;
					}
					if (playFilePath.endsWith("m4v") || playFilePath.endsWith("avi"))
						playData(playFilePath, 0);
					else if (playFilePath.endsWith("jpg")
							|| playFilePath.endsWith("jpeg")) {
						playPic(playFilePath, 0);
						alertDialog.dismiss();
						// Pictures return here, so only videos disable the other buttons and hide
						// the live frame.
						return;
					}
					enableOtherButton(false);
					alertDialog.dismiss();
					ll_liveBar.setVisibility(View.INVISIBLE);
					ll_playBar.setVisibility(View.VISIBLE);
					
					FrameLayout sliderfamelayout = (FrameLayout) findViewById(R.id.cameraFrameLayout);
					sliderfamelayout.setVisibility(View.INVISIBLE);
	
					if (playFilePath.endsWith("m4v") || playFilePath.endsWith("avi")) {
						Toast.makeText(ELCamActivity.this, "Video Playback starts.",Toast.LENGTH_LONG).show();
					}
				}
				});
			
			DialogInterface.OnClickListener CLOSEClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Close forgets the dialog so a later delete does not try to cancel it.
					currentVideoFileListDialog = null;
				}
			};
			
			alertDialog.setButton(getString(R.string.close), CLOSEClick);
			alertDialog.setTitle(""); 
			alertDialog.show();
			currentVideoFileListDialog = alertDialog;
		}
	}

	/**
	 * Flipper child 1 shows while connecting or after a disconnect, child 0 once connected.
	 */
	@Override
	public void onConnectingDevice() {
		super.onConnectingDevice();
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
	/**
	 * Clock for the camera-time button. The Timer thread posts to the button so setText runs on
	 * the UI thread, showing the phone's time as HH:mm.
	 */
	static class Updater extends TimerTask
    { 
        final Button subject;
        public Updater(Button Subject)
        {
            this.subject  = Subject;
        }
        public void run()
        {
            subject.post(new Runnable()
            {
                public void run() 
                { 
                    // Refresh the clock shown on the button
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    String currentDateandTime = sdf.format(new Date());
                    subject.setText(currentDateandTime);
                }
            });
        }
    }
	
	/**
	 * Modes 0, 1 and 3 select the flipper child of the same number; any other mode leaves the
	 * current child.
	 */
	public void onWillSwitchDisplayMode(int NewDisplayMode)
	{
		super.onWillSwitchDisplayMode(NewDisplayMode);
		
		if(NewDisplayMode == 1)
		{
			mViewFlipper.setDisplayedChild(1);
		}
		else if(NewDisplayMode == 0)
		{
			mViewFlipper.setDisplayedChild(0);
		}
		else if(NewDisplayMode == 3)
		{
			mViewFlipper.setDisplayedChild(3);
		}
	}
	
	public void onUpdateLightStatus(boolean lightIsOn) 
	{
		// Only non-P2P sources take the reported light state; P2P tracks it in isLedOn instead.
		if(m_SourceType != 1)
		{
			if(lastLightIsOn != lightIsOn)
			{
				lastLightIsOn = lightIsOn;
				ImageButton lightButton = (ImageButton)findViewById(R.id.lightButton);
				
				if(lastLightIsOn)
				{
					lightButton.setImageResource(R.drawable.ir_on);
				}
				else
				{
					lightButton.setImageResource(R.drawable.ir_off);
				}
			}
		}
	}
	

	/**
	 * The recording picture changes only when the status changes, but visibility is applied on
	 * every report.
	 */
	public void onUpdateRecordStatus(int isRun) 
	{
		if(lastMemoryRecord != isRun)
		{
			lastMemoryRecord = isRun;
			SetRecordImg(isRun);
		}

		SetRecordVisible(isRun);	
	}
	

	/**
	 * 4 shows the recording_p picture and 1 the plain one; other non-zero values keep the current
	 * picture while SetRecordVisible still shows it.
	 */
	public void SetRecordImg(int has) 
	{
		if(has==4)
		{
			remoteRecordingImageView.setImageResource(R.drawable.recording_p);
		}
		else if(has==1)
		{
			remoteRecordingImageView.setImageResource(R.drawable.recording);
		}
	}
	
	public void SetRecordVisible(int has)
	{
		if(has!=0)
		{
			remoteRecordingImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			remoteRecordingImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onUpdateSDCardStatus(int isSD) 
	{
		if(lastSDCardStatus != isSD)
		{
			lastSDCardStatus = isSD;
			SetSDCardImg(isSD);
		}
	}
		
	/**
	 * 1 shows the card picture; any other value, including 0, shows the no-card picture.
	 */
	public void SetSDCardImg(int has) 
	{
		if(has==1)
		{
			SDCardImageButton.setImageResource(R.drawable.sd_card);
		}
		else
		{
			SDCardImageButton.setImageResource(R.drawable.sd_no);
		}
	}
	
	public void onUpdateBulbStatus(boolean isOn) 
	{
		if(lastBulbStatus!=isOn)
		{
			lastBulbStatus = isOn;
			SetBulbImg(isOn);
		}
	}
		
	public void SetBulbImg (boolean status) 
	{
		if(status==true)
		{
			BulbImageButton.setImageResource(R.drawable.bulb_on);
		}
		else
		{
			BulbImageButton.setImageResource(R.drawable.bulb_off);
		}
	}
			
	/**
	 * Camera resolution reports: 0 switches to profile 2 and 1 to profile 3, each applied only if
	 * it differs; -1 means no report.
	 */
	public void onUpdateResolutionStatus(int res)
	{
		if(res !=-1)
		{
			if(res==0 && currentImageProfile!= 2)
			{
				currentImageProfile = 2;
				cameraView.setImageSourceProfile(currentImageProfile, currentImageFPS);
			}
			else if(res==1 && currentImageProfile!= 3)
			{
				currentImageProfile = 3;
				cameraView.setImageSourceProfile(currentImageProfile, currentImageFPS);
			}
		}
	}
	
	public void onUpdateOTAStatus(int isOTA) 
	{
		// The first upgrade report after the version is known flags the upgrade, fetches its URL
		// and opens the Info dialog; isOTAEnable blocks repeats.
		if(!isOTAEnable && isOTA == 1 && currentVersion != null)
		{
			isOTAEnable = true;
			ELCamActivity.hasUpgrade = true;
			GetVersionUpgradeUrl();
			openOptionsDialog();
		}
	}
	


	public void onStopP2PPlayback(int pro)
	{
		// Playback progress of 100 or more stops P2P playback once.
		if(isAutoP2PPlayBackStop == false && pro >= 100)
		{
			isAutoP2PPlayBackStop = true;
			StopButtonOnClick(null);
		}
	}
	
	public void onShouldDoSnapshotFromRemote()
	{
		snapshotButtonOnClick(null);
	}

	public void onUpdateEBikeInfo(EPayloadInfo UpdatedInfo) 
	{
		super.onUpdateEBikeInfo(UpdatedInfo);
	}
	
	/**
	 * j counts calls made while charging; BatType flips between 0 and 1 on odd counts.
	 */
	void changeBatImage(int BatType, Boolean isChargeing)
	{
		if(isChargeing)
		{
			j++;
			if (j%2==1)
			{
				if(BatType==0)
				{
					BatType++;
				}
				else 
					BatType--;
			}	
		}	
	}

	/**
	 * Lists the camera's Wi-Fi group with the Authorization header when one exists. The reply
	 * fills currentSSID and currentWPAPSK, then opens the Wi-Fi dialog, the password prompt or
	 * just the name update.
	 */
	private void queryWifiSettingsFromCamera(boolean showProgressDialog)
	{
		ArrayList<String> extraHeaderFields = null;
		ArrayList<String> extraHeaderValues = null;
		if(m_httpAuthorizationString != null)
		{
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization"); 
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		startHttpGet(m_IPString , "/param.cgi?action=list&group=Root.Network.Interface1.WiFi", showProgressDialog, getString(R.string.connecting_), getString(R.string.please_wait), extraHeaderFields,extraHeaderValues);	
	}
	
	/**
	 * Starts a site survey. In P2P-enabled mode the camera is told to survey, and 10 s later the
	 * results are requested; their reply opens launchSiteSurveyDialog. Otherwise command code 2
	 * runs on a background thread while a loading dialog shows.
	 */
	private void queryHomeAPsFromCamera()
	{
		ArrayList<String> extraHeaderFields = null;
		ArrayList<String> extraHeaderValues = null;
		if(m_httpAuthorizationString != null)
		{
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization"); 
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		if(En_p2pMode())
		{
			startHttpGet(m_IPString, "/ioctl.cgi?action=do_site_survey", true, getString(R.string.querying_), getString(R.string.please_wait), extraHeaderFields,extraHeaderValues); //Do site survey -- >wait 10 seconds --> Return site survey
			handler.postDelayed(new Runnable(){
	    	    @Override
	    	    public void run() {
	    	    	startHttpGet(m_IPString, "/ioctl.cgi?action=return_site_survey", false, null, null, null, null); 
	    	    }
	    	}, 10000L);
		}
		else
		{
			CommBaseActivity.gHttpCGI_Command siteSurveyThread = new CommBaseActivity.gHttpCGI_Command(m_IPString, 2, null);  
			siteSurveyThread.setName("HttpGetBackground");
	    	siteSurveyThread.start();
	    	DialogLoadingOpen(getString(R.string.querying_), getString(R.string.please_wait));
		}	
	}
	
	private void queryUIDFromCamera()
	{
		ArrayList<String> extraHeaderFields = null;
		ArrayList<String> extraHeaderValues = null;
		if(m_httpAuthorizationString != null)
		{
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization"); 
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		startHttpGet(m_IPString, "/param.cgi?action=list&group=Root.Properties.System.SerialNumber", true, getString(R.string.querying_), getString(R.string.please_wait), extraHeaderFields,extraHeaderValues);
	}
	
	/**
	 * Only direct sources ask for the encoder profiles; P2P keeps the stored profile.
	 */
	private void queryImageSourceProfileFromCamera()
	{
		if (this.m_SourceType==0)
		{
			ArrayList<String> extraHeaderFields = null;
			ArrayList<String> extraHeaderValues = null;
			if(m_httpAuthorizationString != null)
			{
				extraHeaderFields = new ArrayList<String>();
				extraHeaderValues = new ArrayList<String>();
				extraHeaderFields.add("Authorization"); 
				extraHeaderValues.add(m_httpAuthorizationString);
			}
			startHttpGet(m_IPString, "/param.cgi?action=list&group=DvrEncChannelParam", true, "Connecting...", getString(R.string.please_wait), extraHeaderFields,extraHeaderValues);
		}
	}
	
	
	/**
	 * Camera detail settings. The clock button shows the phone time, updated every second, and
	 * tapping it sets the camera's clock. The resolution radios choose QVGA (profile 2) or VGA
	 * (profile 3).
	 */
	private void showCameraDetailSettings()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.camera_detailsetting_dialog, (ViewGroup)findViewById(R.id.hzLayout));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this); // apply custom dialog XML to dialog
		builder.setView(layout);
		// Not cancelable and with only an OK button, so OK is the one way out and the place where
		// the clock timer is stopped.
		builder.setCancelable(false);
		
		/*Adjust time*/
		Button setCameraTimeBtn = (Button)layout.findViewById(R.id.buttonSetCameraTime);
		setCameraTimeBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				setCurrentTime();
			}
		});
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String currentDateandTime = sdf.format(new Date());
		setCameraTimeBtn.setText(currentDateandTime);
		Timer timing = new Timer();
        timing.schedule(new Updater(setCameraTimeBtn), 1000, 1000);
        /*Set Frame Rate*/
        if(currentFrameRatePair.size() != 0)
        	currentFrameRatePair.clear();
        
        RadioButton button = (RadioButton)layout.findViewById(R.id.RadioButton10fps);
        RadioButton button1 = (RadioButton)layout.findViewById(R.id.RadioButton20fps);
        RadioButton button2 = (RadioButton)layout.findViewById(R.id.RadioButton30fps);

        RadioGroup rg=(RadioGroup)layout.findViewById(R.id.RadioGroup1);
        // The frame-rate radios reflect every entry matching the current profile; with two matches
        // the later one wins, and a rate other than 10, 20 or 30 checks none.
        for(int i = 0;i < availableImageProfileArray.size(); i++){        	
            if(availableImageProfileArray.get(i) == currentImageProfile){
            	currentFrameRatePair.add(availableImageProfileArray.get(i));
            	if(imageProfileFPSArray.get(i) == 10){
            		rg.check(R.id.RadioButton10fps);
            	}
            	if(imageProfileFPSArray.get(i) == 20){
            		rg.check(R.id.RadioButton20fps);
            	}
            	if(imageProfileFPSArray.get(i) == 30){
            		rg.check(R.id.RadioButton30fps);
            	}
            }
        }
     
        // Frame-rate changes here are ignored.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch(checkedId)
            {
            	default:
            		return;
            	}
            }
            });
        
        /*Set resolution*/
        final RadioButton ra_QVGA =(RadioButton)layout.findViewById(R.id.RadioButtonQVGA);
        final RadioButton ra_VGA =(RadioButton)layout.findViewById(R.id.RadioButtonVGA);
        RadioGroup rg_v = (RadioGroup)layout.findViewById(R.id.RadioGroupV);
        
		// P2P reads the quality flag of the P2P client; other sources derive it from the profile,
		// 2 meaning QVGA.
		if(m_SourceType == 1)
		{
			if(DP2P_Client.getVideoQ() == true)
			{
				rg_v.check(R.id.RadioButtonVGA);
			}
			else
			{
				rg_v.check(R.id.RadioButtonQVGA);
			}
		}
		else
		{
			if(currentImageProfile == 2)
	        {
				rg_v.check(R.id.RadioButtonQVGA);
	        }
	        else
	        {
				rg_v.check(R.id.RadioButtonVGA);	        	
	        }
		}        	

        
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() 
        { 
                public void onClick(DialogInterface dialog, int which)
                {           
                	timing.cancel();
                	// Profile 2 is the default, so nothing checked counts as QVGA.
                	int newImageProfile = 2;
                	boolean resChanger = false;
                	if(ra_QVGA.isChecked() == true){
                		newImageProfile = 2;
                	} else if (ra_VGA.isChecked() == true){
                		newImageProfile = 3;
                		resChanger = true;
                	}
                
                	// A new profile stops any recording, saves the profile as this UID's quality,
                	// applies it to the view and, for P2P, passes the VGA choice to the client.
                	if(newImageProfile != currentImageProfile)
                	{
                	    if(isRecording()){
                	    	recordButtonOnClick(null);
                    		Toast.makeText(ELCamActivity.this, "Current Recording is stopped due to Video Profile is changed.", Toast.LENGTH_LONG).show();
                    	}
                	    
                	    currentImageProfile = newImageProfile;
	                	
	        			DBforCameraList dbHelper = null;
	                    dbHelper = new DBforCameraList(ELCamActivity.this);
	                    ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
	                    if(channels.size() > 0){
		                    for (int i = 0; i < channels.size(); i++) {
		                        BaseCameraObj targetCamera = channels.get(i);
		                        if(targetCamera.sUID.equals(currentP2PUIDString)){
		        	            	dbHelper.update(targetCamera.sUniqueID, targetCamera.sUID, targetCamera.sPassword, targetCamera.sDescription, Integer.toString(currentImageProfile),
		        	            					targetCamera.sNotification, targetCamera.sRemember, targetCamera.sInformation, targetCamera.sJoinAP);
		        	            	break;
		                        }
		                    }
	                    }
	                    dbHelper.closeDB();
	                	cameraView.setImageSourceProfile(currentImageProfile, currentImageFPS); 
	                	if(m_SourceType == 1)
	                	{
                			if(resChanger)
                			{
                				DP2P_Client.setVideoQ(true, true);
                			}
                			else
                			{
                				DP2P_Client.setVideoQ(false, true);
                			}
                	    }
	                    Log.i("ELCamActivity", "[setImage]currentImageProfile:" + currentImageProfile);
	                    Log.i("ELCamActivity", "[setImage]currentImageFPS:" + currentImageFPS);
                	}
            		showSettingDialogs();
                } 
        }).show();
	}

	/**
	 * Handles every GET reply and picks the branch from the request or reply text. Several
	 * branches can match one reply, and those that open a dialog or must stop the rest return
	 * early.
	 */
	@Override
	public void didFinishWithGetRequest(final String requestString, String reponseString,final
			Header[] headers) {
	// A missing request or reply is ignored.
	if (requestString == null || reponseString == null) {
		return;
	}

	// Record browsing goes one level per request: /record lists directories, then /record/<dir>
	// hours, then /record/<dir>/<hour> minutes, then the minute path returns the files. Each
	// list's tap builds the next path from the stored choices.
	if(requestString.equals("http://"+m_IPString + "/record/" + recordDirectory + "/" + recordHour + "/" + recordMinute)) {
		// A reply containing "404 NOT" or "Version" counts as no records and shows the card-check
		// error.
		if ((!reponseString.contains("404 NOT"))&&(!reponseString.contains("Version"))) {
			obj = RecordHTMLParser.parseRecordFile(reponseString,requestString);
			if (obj.size() == 0) {
				new AlertDialog.Builder(context)
				.setMessage(getString(R.string.no_record))
				.setNeutralButton(getString(R.string.button_ok), null).show();
				return;
			}
			ListView list = new ListView(this);
			RecordListAdapter Adpter = new RecordListAdapter(this, this, obj);

			list.setAdapter(Adpter);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(list);

			final AlertDialog alertDialog = builder.create();
			DialogInterface.OnClickListener OpenClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			};

			alertDialog.setButton(this.getString(R.string.close), OpenClick);

			alertDialog.show();

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					String[] temp;
					// Uses entry 0: when its first element names a jpg the second element is the
					// file URL, otherwise the first one is.
					if(obj.get(0).get(0).contains("jpg")) {
						temp = obj.get(0).get(1).split("/");
						targetURL = obj.get(0).get(1);
					} else {
						temp = obj.get(0).get(0).split("/");
						targetURL = obj.get(0).get(0);
					}
					
					File directory = new File(Environment.getExternalStorageDirectory(), FromCamera);
					if(!directory.exists()) {
						directory.mkdir();
					}
					final File file = new File(directory, temp[7]);
					// The progress dialog is dismissed by downliadSucceed or downloadFailed.
					dialog = ProgressDialog.show(context, ELCamActivity.this.getString(R.string.querying_),
							ELCamActivity.this.getString(R.string.please_wait));
					// A file already in the download folder is opened without downloading it
					// again.
					if(!file.exists()) {
						new Thread() {
							public void run() {
								downloadMP4(targetURL,file);
							}					
						}.start();
					} else {
						downliadSucceed(file.toString());
					}
					alertDialog.dismiss();
				}
			});
		} else {
			NotFound404();
		}
	}

	if(requestString.equals("http://"+m_IPString + "/record/" + recordDirectory + "/" + recordHour)) {
		if ((!reponseString.contains("404 NOT"))&&(!reponseString.contains("Version"))) {
			objects = RecordHTMLParser.parseRecordListHour(reponseString);

			if (objects.isEmpty()) {
				new AlertDialog.Builder(context)
				.setMessage(getString(R.string.no_record))
				.setNeutralButton(getString(R.string.button_ok), null).show();
				return;
			}

			ListView list = new ListView(this);
			ArrayAdapter<String> Adpter = new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, objects);
			list.setAdapter(Adpter);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(list);

			final AlertDialog alertDialog = builder.create();

			DialogInterface.OnClickListener OpenClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			};
			alertDialog.setButton(this.getString(R.string.close), OpenClick);

			alertDialog.show();

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					recordMinute = objects.get(arg2);
					alertDialog.dismiss();

					ELCamActivity.this.startHttpGet(m_IPString,
							"/record/" + recordDirectory + "/" + recordHour
							+ "/" + recordMinute, true, ELCamActivity.this.getString(R.string.querying_),
							ELCamActivity.this.getString(R.string.please_wait),null,null);
				}
			});
		} else {
			NotFound404();
		}
	}


	if(requestString.equals("http://"+m_IPString + "/record/" + recordDirectory)) {
		if ((!reponseString.contains("404 NOT"))&&(!reponseString.contains("Version"))) {
			objects = RecordHTMLParser.parseRecordListHour(reponseString);

			if (objects.isEmpty()) {
				new AlertDialog.Builder(context)
				.setMessage(getString(R.string.no_record))
				.setNeutralButton(getString(R.string.button_ok), null).show();
				return;
			}

			ListView list = new ListView(this);
			ArrayAdapter<String> Adpter = new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, objects);
			list.setAdapter(Adpter);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(list);

			final AlertDialog alertDialog = builder.create();

			DialogInterface.OnClickListener OpenClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			};
			alertDialog.setButton(this.getString(R.string.close), OpenClick);

			alertDialog.show();

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					recordHour = objects.get(arg2);
					alertDialog.dismiss();
					ELCamActivity.this.startHttpGet(m_IPString, "/record/" + recordDirectory+ "/"
							+ recordHour, true, ELCamActivity.this.getString(R.string.querying_),
							ELCamActivity.this.getString(R.string.please_wait),null,null);
				}
			});

		} else {
			NotFound404();
		}
	}

	// Non-P2P marker strings: REMOTE_FIND_DATE opens the remote record dialog and
	// REMOTE_FIND_RECFILE needs nothing further.
	if (m_SourceType != 1) {
		if (requestString.equals("REMOTE_FIND_DATE")) {
			launchRecordDialog(0);
			return;
		}
		if (requestString.equals("REMOTE_FIND_RECFILE")) {
			return;
		}
	}

	if(requestString.equals("http://"+m_IPString + "/record")) {
		if ((!reponseString.contains("404 NOT"))&&(!reponseString.contains("Version"))) {
			objects = RecordHTMLParser.parseRecordList(reponseString);

			if (objects.isEmpty()) {
				new AlertDialog.Builder(context)
				.setMessage(getString(R.string.no_record))
				.setNeutralButton(getString(R.string.button_ok), null).show();
				return;
			}

			ListView list = new ListView(this);
			ArrayAdapter<String> Adpter = new ArrayAdapter<String>(this,
					android.R.layout.simple_expandable_list_item_1, objects);

			list.setAdapter(Adpter);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(list);

			final AlertDialog alertDialog = builder.create();

			DialogInterface.OnClickListener OpenClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			};
			alertDialog.setButton(this.getString(R.string.close), OpenClick);

			alertDialog.show();

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					recordDirectory = objects.get(arg2);
					alertDialog.dismiss();
					ELCamActivity.this.startHttpGet(m_IPString, "/record/" + recordDirectory,
							true, ELCamActivity.this.getString(R.string.querying_),
							ELCamActivity.this.getString(R.string.please_wait),null,null);

				}
			});
		} else {
			NotFound404();
		}
	}

	// A schedule page reply becomes a list of rules, each row backed by ScheduleAdapter.
	if (requestString.contains("schedule_record.asp")) {
		scheduleObjects = ScheduleHtmlParser.parse(reponseString);
		ListView scheduleView = new ListView(this);
		scheduleAdapter = new ScheduleAdapter(context,
				R.layout.schedule_cell, scheduleObjects, m_IPString);
		scheduleView.setAdapter(scheduleAdapter);

		new AlertDialog.Builder(context).setView(scheduleView)
		.setNeutralButton(getString(R.string.done), null).show();

	}

	if (requestString.contains("ScheduleRecord.Rule")) {
	}

	if (requestString.contains("/ioctl.cgi?action=factory_default")) {
		// 初始化IPCAM 以后，也要更新本地的 WiFi 设定
		String[] itemsStringArray = reponseString.split("\n");
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		for (int i = 0; i < itemsStringArray.length; i++) {
			itemsArrayList.add(itemsStringArray[i]);
		}
		// Reads the default SSID and key the camera reports after the reset.
		String defaultWifiName = getItemValueWith(
				"Root.Network.Interface1.WiFi.SSID", itemsArrayList);
		String defaultWifiPassword = getItemValueWith(
				"Root.Network.Interface1.WiFi.WPAPSK", itemsArrayList);
		try {
			// URLEncoder turns spaces into "+", which is replaced with "%20": "My Cam" becomes
			// "My%20Cam".
			defaultWifiName = URLEncoder.encode(defaultWifiName, "utf-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Updates the camera with these values only if the phone's current network matches a saved
		// configuration; then the alert shows and the reply handling ends.
		updateCurrentWifiConfiguration(defaultWifiName, defaultWifiPassword,
				currentWPAPSK);
		popAlert_ToSetting();
		return;

	}

	if (reponseString.contains("Root.AudioVolume")) {
		String[] itemsStringArray = reponseString.split("\n");
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		for (int i = 0; i < itemsStringArray.length; i++) {
			itemsArrayList.add(itemsStringArray[i]);
		}

		// The volume range is loaded once: checkVDB is set only when both values are positive and
		// max exceeds min, so an invalid pair is read again from the next reply.
		if (!checkVDB) {
			String max = getItemValueWith("Root.AudioVolume.MaxDB",
					itemsArrayList);
			String min = getItemValueWith("Root.AudioVolume.MinDB",
					itemsArrayList);
			if (max != null) {
				this.cVolMax = Integer.valueOf(max);
			}
			if (min != null) {
				this.cVolMin = Integer.valueOf(min);
			}
			// For example max 100 and min 35 are accepted; a max of 0 leaves checkVDB false.
			if (cVolMax > 0 && cVolMin > 0 && cVolMax > cVolMin) {
				checkVDB = true;
			}
		}
		// The bar is redrawn on the UI thread with the last detection threshold in the new range.
		runOnUiThread(new Runnable() {

			public void run() {
				setVolumeNotiNumberUI(finalTargetVolumDetectNum);
			}
		});

	}

	if (requestString.contains("group=AudioVolume") && requestString.contains(".Mic")) {
		/*
		 * This is for AudioInVol
		 */
		if (!(reponseString.length() == 0)) {
			// A reply "AudioVolume.Mic=7\n" loses its newline, splits on "=" and gives 7; a
			// non-numeric value throws.
			String targetString = reponseString.replaceAll("\n", "");
			this.currentVolum = Integer.valueOf(targetString
					.split("=")[1]);
			// The dialog is opened first because it assigns volumSeekBar, which the lines below
			// then set.
			this.launchMicroPhoneVolumeDialog();

			if(volumSeekBar!=null) {
				volumSeekBar.setProgress(currentVolum);
			}
		}
	} else if (requestString.contains("group=AudioVolume") && requestString.contains(".Spk")) {
		/*
		 * This is for AudioOutVol
		 */
		if (!(reponseString.length() == 0)) {
			String targetString = reponseString.replaceAll("\n", "");
			this.currentSpeakerVolum = Integer.valueOf(targetString.split("=")[1]);
			this.launchSpeakerVolumeDialog();
			if(speakerVolumSeekBar!=null) {
				speakerVolumSeekBar.setProgress(currentSpeakerVolum);
			}
		}
	} else {
	// Everything from here down runs only when the request was neither a Mic nor a Spk volume
	// query.
	if (requestString.contains("action=list&group=Root.Network.Interface1.WiFi")) {
		/*
		 * list 所有的WiFi设定
		 */

		String[] itemsStringArray = reponseString.split("\n");
		currentSSID = null;
		currentWPAPSK = null;
		for (String tmpString : itemsStringArray) {
			// The first SSID line and the first WPAPSK line are kept, and the loop stops once both
			// are found.
			if (tmpString.startsWith("Root.Network.Interface1.WiFi.SSID=")
					&& currentSSID == null) {

				currentSSID = tmpString.replace(
						"Root.Network.Interface1.WiFi.SSID=", "");
			}
			if (tmpString.startsWith("Root.Network.Interface1.WiFi.WPAPSK=")
					&& currentWPAPSK == null) {

				currentWPAPSK = tmpString.replace(
						"Root.Network.Interface1.WiFi.WPAPSK=", "");

				// In P2P, finding the key opens the password prompt; settingButtonOnClick relies
				// on this when it had no password yet.
				if(m_SourceType == 1) {
					showPasswordDialog();
				}
			}
			if (currentSSID != null && currentWPAPSK != null) {
				break;
			}
		}
		// The start-up path only shows the SSID as the camera name and returns, so no dialog
		// opens.
		if (bQuerySSIDOnly) {
			if (currentSSID != null) {
				// update UI
				TextView wifiName = (TextView) findViewById(R.id.textViewCameraName);
				boolean debug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
				if(debug){
				}
				wifiName.setText(currentSSID);
			}
			return;
		}
		// Both values are needed to open the Wi-Fi dialog; otherwise a cannot-query message shows.
		if (!(currentSSID == null || currentWPAPSK == null)) {
			this.launchWifiSettingDialog();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.can_not_query_camera_setting));
			builder.setNeutralButton(getString(R.string.button_ok), null);
			builder.show();
		}
	}

	// Reads the encoder sub-streams Sub0 to Sub5 and keeps the enabled ones that are 640 or 320
	// wide with MPEG4 or H264. Each kept stream adds a profile code and its frame rate to the two
	// parallel lists.
	if (requestString.contains("action=list&group=DvrEncChannelParam")) {
		/*
		 * list 所有的 imagesourceProfile 设定，此处将 profile 信息存下来，
		 * 方便之后切换；只检查 Sub0 到 Sub5
		 */
		availableImageProfileArray.clear();
		imageProfileFPSArray.clear();
		boolean hasMPEG4 = false;
		boolean hasH264  = false;
		String[] allItemsStringArray     = reponseString.split("\n");
		ArrayList<String> currentProfileItemsArray = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			currentProfileItemsArray.clear();
			String targetProfilePrefix = "DvrEncChannelParam.Sub" + String.valueOf(i);
			for (String tmpString : allItemsStringArray) {
				if (tmpString.startsWith(targetProfilePrefix)) {
					currentProfileItemsArray.add(tmpString);
				}
			}
			// A stream is kept only with Enabled, EncType, width and height present, a numeric
			// frame rate and the enabled value.
			String Enabled = getItemValueWith(targetProfilePrefix+ ".Enabled",currentProfileItemsArray);
			String EncType = getItemValueWith(targetProfilePrefix+ ".EncType",currentProfileItemsArray);
			String Width   = getItemValueWith(targetProfilePrefix+ ".Dim.Width",currentProfileItemsArray);
			String Height  = getItemValueWith(targetProfilePrefix+ ".Dim.Height",currentProfileItemsArray);
			String FrameRate = getItemValueWith(targetProfilePrefix+ ".Enc.FrameRate",currentProfileItemsArray);

			if (Enabled != null && EncType != null && Width != null && Height != null 
					&& isNumeric(FrameRate) && Enabled.equals("DVR_ENC_EBST_ENABLE")) {
				int isVGA = 0;//0 for other,1 for 640*480, 2 for 320*240
				if (Width.equals("640")) {
					isVGA = 1;
				} else if (Width.equals("320")) {
					isVGA = 2;
				}
				int isMPEG = 0;//0 for other,1 for mpeg4, 2 for h264
				if (EncType.equals("ENC_TYPE_MPEG")) {
					isMPEG = 1;
					hasMPEG4 = true;
				} else if (EncType.equals("ENC_TYPE_H264")) {
					isMPEG = 2;
					hasH264 = true;
				}

				// Example: Width=640, ENC_TYPE_H264 and FrameRate=25 give isVGA 1 and isMPEG 2, so
				// profile code 3 with 25 fps is added.
				if (isVGA >= 1 && isMPEG >= 1) {
					if (isVGA > 2 || isMPEG > 2) {
						// should be abondoned
						continue;
					} else {
						// The rate and the code are added in the same branch, so both lists keep
						// the same length and order.
						imageProfileFPSArray.add(Integer.valueOf(FrameRate));
						// resultProfileType 的值定义
						// final = 1 时为 640 mp4
						// final = 3 时为 640 h264
						// final = 0 时为 320 mp4
						// final = 2 时为 320 h264
						int resultProfileType = 0; 
						if (isMPEG == 1) {
							// MPEG4
							resultProfileType = 0;
							if (isVGA == 1) {
								// 640 mpeg4
								resultProfileType = 1;
							}
						} else {
							// H264
							resultProfileType = 2;
							if (isVGA == 1) {
								// 640 H264
								resultProfileType = 3;
							}
						}
						Log.i("ELCamActivity", "--->" + targetProfilePrefix + "=" + resultProfileType);
						availableImageProfileArray.add(resultProfileType);
					}
				}
			}
		}


		// ResetType may move the profile depending on which codecs were found.
		currentImageProfile = ImageSourceProfile
				.ResetType(hasMPEG4, hasH264, currentImageProfile);

		Integer targetProfileIndex = availableImageProfileArray
				.indexOf(this.currentImageProfile);
		// If the current profile is not among those found while some were found, the query is sent
		// again and this reply is dropped.
		if (targetProfileIndex == -1 && availableImageProfileArray.size() > 0) {
			Log.i("ray", "use imageProfileFPSArray too early...do it again");
			queryImageSourceProfileFromCamera();
			return;
		}
		Log.i("ray","pass stage,target targetProfileIndex =  "+ targetProfileIndex);
		// A found index takes its frame rate from the parallel list; the profile is then applied
		// and the Wi-Fi query follows, which at start-up only updates the camera name.
		if (targetProfileIndex >= 0
				&& imageProfileFPSArray.size() > targetProfileIndex) {
			// 找到了
			currentImageFPS = imageProfileFPSArray.get(targetProfileIndex);
		}
		cameraView.setImageSourceProfile(currentImageProfile, currentImageFPS);
		queryWifiSettingsFromCamera(false);
	}

	if (requestString.contains("action=do_site_survey")) {
	}
	// The survey results open the network list.
	if (requestString.contains("action=return_site_survey")) {
		/*
		 * 请求一次SiteSurvey
		 */

		launchSiteSurveyDialog(reponseString);
	}

	// The serial number becomes the UID used in database lookups, and a pending join request now
	// starts the survey.
	if (requestString.contains("action=list&group=Root.Properties.System.SerialNumber")) {
		/*
		 * 取得CameraSerialNumber 这个keyword很长的
		 */
		String[] allItemsStringArray = reponseString.split("\n");
		currentP2PUIDString = getItemValueOfKey(
				"Root.Properties.System.SerialNumber", allItemsStringArray);
		if (this.isJoinHomeAP) {
			queryHomeAPsFromCamera();
		}
		this.isJoinHomeAP = false;

	}

	/*
	 * 此处的 Interface1.WiFi 前面不含 Root
	 */
	if (requestString.contains("/param.cgi?action=list&group=Interface1.WiFi.SSID")) {
		String[] itemsStringArray = reponseString.split("\n");
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		for (int i = 0; i < itemsStringArray.length; i++) {
			itemsArrayList.add(itemsStringArray[i]);
		}
		String name = getItemValueWith("Interface1.WiFi.SSID", itemsArrayList);
		if (name != null) {
			try {
				// The bytes are read back as ISO-8859-1 and decoded as UTF-8, so "CafÃ©" becomes
				// "Café".
				currentSSID = new String(name.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
	}


	// GUI flags: PTZEnabled=1 shows the PTZ switch, PTZColorNightEnabled=1 enables the night-light
	// button; the panel itself stays off until toggled.
	if (reponseString.contains("Root.Properties.GUI")) {
		showPTZ = false;
		hasPTZ = false;
		if (reponseString.contains("Root.Properties.GUI.PTZEnabled=1")) {
			hasPTZ = true;
			ptz_sw.setVisibility(View.VISIBLE);
		}

		hasColorNight = false;
		if (reponseString.contains("Root.Properties.GUI.PTZColorNightEnabled=1")) {
			hasColorNight = true;
		}
	}


	if (reponseString.contains("ImageSource.I0.LightBand=")) {
		String[] itemsStringArray = reponseString.split("\n");
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		for (int i = 0; i < itemsStringArray.length; i++) {
			itemsArrayList.add(itemsStringArray[i]);
		}
		String targetHzCode = getItemValueWith("ImageSource.I0.LightBand", itemsArrayList);
		if (targetHzCode != null) {
			// The trimmed value becomes currentHz; with no value it is 0.
			currentHz = Integer.valueOf(targetHzCode.trim());
		} else {
			currentHz = 0;
		}
		openFrequencyDialog();
		// This reply comes from the frequency button in the settings dialog, so settingAlertView
		// is set when it is dismissed here.
		this.settingAlertView.dismiss();
	}

	/*
	 * 此处解析版本信息
	 */
	if (reponseString.contains("Root.Properties.Firmware")) {
		String[] itemsStringArray = reponseString.split("\n");
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		for (int i = 0; i < itemsStringArray.length; i++) {
			itemsArrayList.add(itemsStringArray[i]);
		}

		String BuildDateString = getItemValueWith("Root.Properties.Firmware.BuildDate", itemsArrayList);
		String versionString   = getItemValueWith("Root.Properties.Firmware.Version", itemsArrayList);
		String ModelString     = getItemValueWith("Root.Properties.Firmware.Model", itemsArrayList);

		String NumberString = getItemValueWith("Root.Properties.Firmware.CodeNumber", itemsArrayList);

		// The code number is taken only if it is numeric, and each other field only if present.
		if (isNumeric(NumberString)) {
			currentNumber = Integer.valueOf(NumberString.trim());
		}

		if (BuildDateString != null) {
			currentBTime = BuildDateString;
		}
		// A Model value also makes the current SSID the name for new database rows.
		if (ModelString != null) {
			currentModel = ModelString;
			defaultCameraName = currentSSID;
		}
		if (versionString != null) {
			currentVersion = versionString;
		}
	}

	/*
	 * 音量侦测设定
	 */
	if (requestString.contains("/param.cgi?action=list&group=VolumeDetection")) {
		// An empty reply means volume detection is unsupported, so the threshold bar is disabled
		// and shown with a gray thumb.
		if (reponseString == null || reponseString.length() == 0) { // 不支持的 设备
			VerticalSeekBar volumeSeekBar = (VerticalSeekBar)findViewById(R.id.MseekBarVDT);
			volumeSeekBar.setEnabled(false);
			volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.thumb_gray));
			hasVolume = false;
			return;
		}

		if (reponseString.contains("Error")) {
			return;
		}
		String[] targetStrings = reponseString.split("\n");
		if (targetStrings.length < 2) {
			return;
		}
		// The second line carries the threshold: "...=60" gives 60, and a non-numeric value leaves
		// 0.
		String[] tempArray = targetStrings[1].split("=");
		if (tempArray.length < 2) {
			return;
		}
		int targetVolumeNotinumber = 0;
		try {
			targetVolumeNotinumber = Integer.valueOf(tempArray[1]);
		} catch (Exception e) {
			Log.i("ray", "decice dont support volume detct set now");
		}

		this.finalTargetVolumDetectNum = targetVolumeNotinumber;

		hasVolume = true;

		runOnUiThread(new Runnable() {

			public void run() {
				setVolumeNotiNumberUI(finalTargetVolumDetectNum);
			}
		});
	}

	/*
	 * 此处motiondetect.int
	 */
	if (requestString.contains("param.cgi?action=list&group=Root.Motion")) {
		ArrayList<MotionDetectionObject> objects = MotionDetectionHtmlParser
				.parse(reponseString);
		addRectangleFrame(objects);
	}

	/*
	 * Motion interval
	 */
	if (requestString.contains("/param.cgi?action=list&group=Motion")) {
		String[] itemsStringArray = reponseString.split("\n");
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		for (int i = 0; i < itemsStringArray.length; i++) {
			itemsArrayList.add(itemsStringArray[i]);
		}
		String MOTION_DURATION = getItemValueWith("Motion.TriggeredDuration", itemsArrayList);
		String MOTION_SENSITIVITY = getItemValueWith("Motion.Sensitivity", itemsArrayList);
		// Integer.parseInt throws when either value is missing from the reply.
		launchMotionTimeInterval(Integer.parseInt(MOTION_DURATION),Integer.parseInt(MOTION_SENSITIVITY));
	}

	/*
	 * PIR 设定
	 */
	if (reponseString.contains("PIRDetection")) {
		Log.d("PIRDetection_p", "-->." + reponseString);
		String[] itemsStringArray = reponseString.split("\n");
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		for (int i = 0; i < itemsStringArray.length; i++) {
			itemsArrayList.add(itemsStringArray[i]);
		}
		String PIR_ENABLED  = getItemValueWith("PIRDetection.Enabled", itemsArrayList); //0:off 1:on
		String PIR_DURATION = getItemValueWith("PIRDetection.TriggeredDuration", itemsArrayList);
		if (PIR_ENABLED != null && PIR_DURATION != null) {
			launchPIRTimeInterval(PIR_ENABLED, PIR_DURATION);
		}
	}

	if (requestString.contains("/param.cgi?action=list&group=TemperatureDetection")) {
		String[] tempStr = reponseString.split("\n");
		int tempDuration = 0;
		int tempThresholdHi = 40;
		int tempThresholdLow = 0;

		if (tempStr.length >= 4) {
			try {
				String[] thresholdHi = tempStr[1].split("=");
				String[] thresholdLow = tempStr[2].split("=");
				String[] duration = tempStr[3].split("=");
				tempDuration = Integer.valueOf(duration[1]);
				tempThresholdHi = Integer.valueOf(thresholdHi[1]);
				tempThresholdLow = Integer.valueOf(thresholdLow[1]);
			} catch (Exception e) {
				tempDuration = 0;
				tempThresholdHi = 40;
			}
		}

		launchTemperatureTimeInterval(tempDuration, tempThresholdHi, tempThresholdLow);
	}

	/*
	 * 此处是为了判断灯光状态的
	 */

	if (requestString.contains("/param.cgi?action=list&group=ColorLight")) {
		String[] itemsStringArray = reponseString.split("\n");
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		for (int i = 0; i < itemsStringArray.length; i++) {
			itemsArrayList.add(itemsStringArray[i]);
		}
		String s_lightEnable = getItemValueWith("ColorLight.Enabled", itemsArrayList);
		if (s_lightEnable != null) {
			if (s_lightEnable.equals("1"))
				isNightLightCGI = true;
			else
				isNightLightCGI = false;
		}

		// Colour codes 0 to 4 are kept and anything else becomes 4 (blue).
		String s_color = getItemValueWith("ColorLight.Color", itemsArrayList);
		if (s_color != null) {
			if (s_color.equals("0")) {
				nightLightStatusCGI = 0;
			} else if (s_color.equals("1")) {
				nightLightStatusCGI = 1;
			} else if (s_color.equals("2")) {
				nightLightStatusCGI = 2;
			} else if (s_color.equals("3")) {
				nightLightStatusCGI = 3;
			} else if (s_color.equals("4")) {
				nightLightStatusCGI = 4;
			} else {
				nightLightStatusCGI = 4;
			}
		}

		String s_breathEnable = getItemValueWith("ColorLight.BreathingLightEnabled", itemsArrayList);
		if (s_breathEnable != null) {
			if (s_breathEnable.equals("1"))
				isBreathingLightCGI = true;
			else
				isBreathingLightCGI = false;
		}

		String s_timer = getItemValueWith("ColorLight.Timer", itemsArrayList);
		if (isNumeric(s_timer)) {
			nightLightTimerCGI = Integer.valueOf(s_timer);
		}
		// update true makes the dialog start from the values just read.
		showNightLightSettingDialog(true);
	}

	if (reponseString.contains("{\"total\":")) {
		// Only a request marked by the playback flow opens the list dialog, and the mark is
		// cleared either way.
		if (JsonPlayBackDialog.isPlaybackExeStatus()) {
			JsonPlayBackDialog playBackDialog = new JsonPlayBackDialog(this, reponseString, new JsonPlayBackDialog.PriorityListener() {
				@Override
				public void returnDstCmd(int ret) {
					switch (ret) {
					// Choice 1 sends the prepared command and switches the screen to P2P playback
					// (mode 5); choice 2 sends the command without changing the view.
					case 1:
						JsonPlayBackDialog.setPlaybackExeStatus();
						ELCamActivity.this.startHttpGet(m_IPString, JsonPlayBackDialog.mCgiCmd, false, null, null, null, null);
						JsonPlayBackDialog.clearFileListMembers();
						isAutoP2PPlayBackStop = false;
						m_playbackMode = 5;
						LinearLayout layout_sView = (LinearLayout)findViewById(R.id.ll_video_Layout);
						layout_sView.removeAllViews();
						layout_sView.setVisibility(View.VISIBLE);
						ll_liveBar.setVisibility(View.INVISIBLE);
						ll_playBar.setVisibility(View.VISIBLE);
						break;
					case 2:
						JsonPlayBackDialog.setPlaybackExeStatus();
						ELCamActivity.this.startHttpGet(m_IPString, JsonPlayBackDialog.mCgiCmd, false, null, null, null, null);
						break;
					}
				}
			});
			playBackDialog.show();
		}
		JsonPlayBackDialog.clearPlaybackExeStatus();
	}

	if (reponseString.contains("P2PBack")) {
		if (JsonPlayBackDialog.isPlaybackExeStatus()) {
			String[] itemsStringArray = reponseString.split("\n");
			ArrayList<String> itemsArrayList = new ArrayList<String>();

			for (int i = 0; i < itemsStringArray.length; i++) {
				itemsArrayList.add(itemsStringArray[i]);
			}
			String p2pPlayRet = getItemValueWith("P2PBack", itemsArrayList);
			if (p2pPlayRet.equals("OK")) {
				// During P2P playback a QVGA view switches to profile 3 at 25 fps; P2PStop
				// switches back to profile 2.
				if (currentImageProfile == 2) {
					cameraView.setImageSourceProfile(3, 25);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(this.getString(R.string.p2p_play_fail));
				builder.setNeutralButton(this.getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}

				});
				builder.create().show();
			}
		}
		JsonPlayBackDialog.clearPlaybackExeStatus();
	}

	if (reponseString.contains("P2PStop")) {
		isAutoP2PPlayBackStop = false;
		String[] itemsStringArray = reponseString.split("\n");
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		for (int i = 0; i < itemsStringArray.length; i++) {
			itemsArrayList.add(itemsStringArray[i]);
		}
		String p2pPlayRet = getItemValueWith("P2PStop", itemsArrayList);
		if (p2pPlayRet.equals("OK")) {
			if (currentImageProfile == 2) {
				cameraView.setImageSourceProfile(2, 25);
			}
			// A successful stop returns to live view with the live bar shown.
			m_playbackMode = 0;
			ll_liveBar.setVisibility(View.VISIBLE);
			ll_playBar.setVisibility(View.GONE);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.p2p_play_fail));
			builder.setNeutralButton(this.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
		}
	}

	if (m_SourceType == 1
			&& requestString.contains("action=update&Motion.M0")) {
		// After a P2P motion update, command2 is sent as the follow-up request.
		this.startHttpGet(m_IPString, command2, false, null, null,null,null);
	}

	/*
	 * sdcard 存储信息
	 */
	if (requestString.contains("/ioctl.cgi?action=get_storage_status")) {
		String[] itemsStringArray = reponseString.split("\n");
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		for (int i = 0; i < itemsStringArray.length; i++) {
			itemsArrayList.add(itemsStringArray[i]);
		}
		String Size = getItemValueWith("Size", itemsArrayList);
		String Used = getItemValueWith("Used", itemsArrayList);
		String Available = getItemValueWith("Available", itemsArrayList);
		String Use_percent = getItemValueWith("Use_percent", itemsArrayList);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.sdcard_Info));
		// Sizes are shown in MB and usage in percent, then reply handling ends.
		builder.setMessage(this.getString(R.string.sdcard_Size) + " : " + Size + " " + this.getString(R.string.MB) + "\n"
				+this.getString(R.string.sdcard_Used) + " : " + Used + " " + this.getString(R.string.MB) + "\n"
				+this.getString(R.string.sdcard_Available) + " : " + Available + " " + this.getString(R.string.MB) + "\n"
				+this.getString(R.string.sdcard_Use_percent) + " : " + Use_percent + " %");
		builder.setNeutralButton(this.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		});
		builder.create().show();
		return;
	}
	}

	}
	
	/**
	 * Case-insensitive whole-line compare of "prefix=value": "A.Enabled" with "yes" matches the
	 * line "a.enabled=YES".
	 */
	private Boolean isItemMatchedWith(String targetItemPrefix, String targetValue, ArrayList<String> sourceProfileItemsArray) {
		Boolean found = false;
		String targetString = targetItemPrefix + "=" + targetValue;
		
		for(String tmpString : sourceProfileItemsArray) {
			if (tmpString.equalsIgnoreCase(targetString)) {
				found = true;
				break;
			}
		}
		
		return found;
	}

	/**
	 * Builds the network list from the survey reply. NbrOfSite gives the count, and each SiteN key
	 * supplies SSID, auth, encryption, channel and signal. Entries without an SSID are skipped, so
	 * list positions need not equal N.
	 */
	private void launchSiteSurveyDialog(final String resultString) {
		
		String[] allItemsStringArray = resultString.split("\n");
		int TotalSites = 0;
		
		String NumberOfSiteString = getItemValueOfKey("NbrOfSite", allItemsStringArray);
		if (NumberOfSiteString != null) {
			// Integer.valueOf throws when the count is not a number.
			TotalSites = Integer.valueOf(NumberOfSiteString);
		}
		
		Log.i("SiteSurvey", "Total Sites:" + String.valueOf(TotalSites));
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.sitesurveydialog,(ViewGroup) findViewById(R.id.siteSurveyLayout));
	    
	    final ListView siteListView = (ListView) layout.findViewById(R.id.listViewSiteSurvey);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    // Set up the data of ListView.
	    final ArrayList<WifiSiteInfo> sitesInfoArray = new ArrayList<WifiSiteInfo>();
	    for(int i = 0; i<TotalSites; i++) {
	    	String SSIDString = getItemValueOfKey("Site" + String.valueOf(i) + ".SSID", allItemsStringArray);
	    	String AuthModeString = getItemValueOfKey("Site" + String.valueOf(i) + ".AuthMode", allItemsStringArray);
	    	String EncrypTypeString = getItemValueOfKey("Site" + String.valueOf(i) + ".EncrypType", allItemsStringArray);
	    	String ChannelString = getItemValueOfKey("Site" + String.valueOf(i) + ".Channel", allItemsStringArray);
	    	String SignalString = getItemValueOfKey("Site" + String.valueOf(i) + ".Signal", allItemsStringArray);
	    	// Signal falls back to an alternate key spelling when the usual one is missing.
	    	if (SignalString == null) {
	    		SignalString = getItemValueOfKey("Site" + String.valueOf(i) + ".Siganl", allItemsStringArray);
	    	}
	    	if (SSIDString != null) {
	    		WifiSiteInfo tmpInfo = new WifiSiteInfo();
	    		
	    		tmpInfo.sSSID = SSIDString;
	    		tmpInfo.sAuthMode = AuthModeString;
	    		tmpInfo.sEncrypType = EncrypTypeString;
	    		tmpInfo.sChannel = ChannelString;
	    		tmpInfo.sSignal = SignalString;
	    		
	    		sitesInfoArray.add(tmpInfo);
	    	
	    	}
	    
	    }
	    // Set up the ArrayAdapter of ListView.
	    WifiSiteListAdapter siteListAdapter = new WifiSiteListAdapter(ELCamActivity.this,
				R.layout.sitesurveylistcell , sitesInfoArray);
	    siteListView.setAdapter(siteListAdapter);
	    
	    builder.setView(layout);
	    final AlertDialog alertDialog = builder.create();
	    alertDialog.setCanceledOnTouchOutside(false);
	    DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				showSettingDialogs();
			}
		};
		
	    DialogInterface.OnClickListener refreshClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				alertDialog.dismiss();
				queryHomeAPsFromCamera();
				
			}
		};
		
		// WPS replaces this UID's database rows with one marked as joined, asks the camera to
		// start WPS, and then shows a message whose OK ends the process.
		Button bntWps= (Button)layout.findViewById(R.id.buttonWPS);
        bntWps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	DBforCameraList dbHelper = new DBforCameraList(ELCamActivity.this);
            	BaseCameraObj targetCamera;
        		ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
        		// Remove the stored entries of the current camera.
        		for(int i=0;i<channels.size();i++) {
        			
        			BaseCameraObj tmpCamera = channels.get(i);
        			
        			if ((tmpCamera.sUID != null) && (currentP2PUIDString != null)) {
        				
    					if(tmpCamera.sUID.equals(currentP2PUIDString)) {
    						targetCamera = channels.get(i);
    						dbHelper.delete(targetCamera.sUniqueID);
    					}
    				}
        		}
        		
				if (currentP2PUIDString != null) {
					dbHelper.create(currentP2PUIDString, currentWPAPSK, defaultCameraName,Integer.toString(currentImageProfile), "N", pwWritable ? "Y" : "N", "0",1);
				}
						
    			//DB: Close Database
    			dbHelper.closeDB();
				alertDialog.dismiss();
				showSettingDialogs();
				startHttpGet(m_IPString, "/ioctl.cgi?action=set_wps", true, "Wps transfer request...", getString(R.string.please_wait), null, null);

				
				DialogInterface.OnClickListener OkMsgClick = new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                
						//  Exit and close application
						ELCamActivity.this.finish();
						System.exit(0);
	                }
				};
					
				AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
				builder.setMessage(R.string.EnterWPS);
				builder.setNeutralButton(R.string.button_ok, OkMsgClick);
				AlertDialog alert = builder.create();
				alert.show();
            }
        });
	    
	    alertDialog.setButton2(getString(R.string.cancel), cancelClick);
	    alertDialog.setButton(getString(R.string.refresh), refreshClick);
	    
	    alertDialog.show();
	    
	    //on each wireless AP entry, click listener to let user enter password to the AP
	    siteListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row indexes the same filtered list the adapter shows.
				WifiSiteInfo targetSite = sitesInfoArray.get(position);
				
				alertDialog.dismiss();
				confirmJoinWithWifiSiteInfo(targetSite);
			}
		});
	    
	}

	/**
	 * Asks for the password of the chosen network, checks it against its security type and sends
	 * the camera the new home network. OK in the follow-up message rewrites the database row and
	 * ends the app.
	 */
	private void confirmJoinWithWifiSiteInfo(final WifiSiteInfo theTargetSite) {
		final WifiSiteInfo targetSite = theTargetSite;
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.joinsitedialog,(ViewGroup) findViewById(R.id.joinSiteLayout));
	    
	    TextView textViewSSID = (TextView) layout.findViewById(R.id.textViewSSID);
	    TextView textViewSignal = (TextView) layout.findViewById(R.id.textViewSignal);
	    TextView textViewSecurity = (TextView) layout.findViewById(R.id.textViewSecurity);
	    final EditText editTextPassword = (EditText) layout.findViewById(R.id.editTextPassword);
	    final RadioButton radioButtonOpen = (RadioButton) layout.findViewById(R.id.radioOpen);
	    CheckBox checkBoxShowPassword = (CheckBox) layout.findViewById(R.id.checkBoxShowPassword);
	    LinearLayout layoutPassword = (LinearLayout) layout.findViewById(R.id.layoutPassword);
	    LinearLayout layoutShowPassword  = (LinearLayout) layout.findViewById(R.id.layoutShowPassword);
	    LinearLayout layoutAuthMode = (LinearLayout) layout.findViewById(R.id.layoutAuthType);
	    
	    textViewSSID.setText(targetSite.sSSID);
	    textViewSignal.setText(targetSite.sSignal + "%");
	    textViewSecurity.setText(targetSite.sEncrypType);
	    
	    checkBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		if (isChecked) {
        			editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        		}
        		else {
        			editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        		}
            }
        });
	    
	    // Create alertDialog
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setView(layout);
	    final AlertDialog alertDialog = builder.create();
	    alertDialog.setCanceledOnTouchOutside(false);
	    DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				showSettingDialogs();
			}
		};
        //on Join button being pressed
	    DialogInterface.OnClickListener submitClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String inputedPassword = editTextPassword.getText().toString();
				
				// A secured network with an empty password shows a message and starts the survey
				// again.
				if ((targetSite.sAuthMode.equalsIgnoreCase("OPEN") == false) && (targetSite.sAuthMode.equalsIgnoreCase("NONE") == false) && (inputedPassword.length() == 0)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
					builder.setTitle(getString(R.string.input_password));
					
					DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							queryHomeAPsFromCamera();
						}
					};
				
					builder.setNeutralButton(getString(R.string.button_ok), okClick);
					AlertDialog alert = builder.create();
					alert.show();
				}
				else {
					String encryptTypeString = null;
					String keyTypeString = null;
					
					//inputedPassword stores password
					if ((targetSite.sAuthMode.equalsIgnoreCase("NONE")) || (targetSite.sAuthMode.equalsIgnoreCase("OPEN"))) {
						// Open networks send "NONE" as the key.
						inputedPassword = "NONE";
					}
					
					// Encryption is reduced to AES, TKIP, WEP or NONE when the text contains one
					// of them, otherwise sent as reported.
					if (targetSite.sEncrypType.contains("AES")) {
						encryptTypeString = "AES";
					}
					else if (targetSite.sEncrypType.contains("TKIP")) {
						encryptTypeString = "TKIP";
					}
					else if (targetSite.sEncrypType.contains("WEP")) {
						encryptTypeString = "WEP";
					}
					else if (targetSite.sEncrypType.contains("NONE")) {
						encryptTypeString = "NONE";
					}
					else {
						encryptTypeString = targetSite.sEncrypType;
					}
					
					String authModeString = null;
					// The combined mode is tested before its parts because contains would also
					// match "WPA2PSK" and "WPAPSK" in it; "WPAPSKWPA2PSK" maps to WPA2PSK.
					if (targetSite.sAuthMode.contains("WPAPSKWPA2PSK")) {
						authModeString = "WPA2PSK";
					}
					else if (targetSite.sAuthMode.contains("WPA2PSK")) {
						authModeString = "WPA2PSK";
					}
					else if (targetSite.sAuthMode.contains("WPA1PSK")) {
						authModeString = "WPA1PSK";
					}
					else if (targetSite.sAuthMode.contains("WPAPSK")) {
						authModeString = "WPAPSK";
					}
					else if (targetSite.sAuthMode.contains("WPANONE")) {
						authModeString = "WPANONE";
					}
					else if (targetSite.sAuthMode.contains("WEPAUTO")) {
						authModeString = "WEPAUTO";
					}
					else if (targetSite.sAuthMode.contains("WEP")) {
						authModeString = "WEP";
					}
					else if (targetSite.sAuthMode.contains("SHARED")) {
						authModeString = "SHARED";
					}
					else if (targetSite.sAuthMode.contains("OPEN")) {
						authModeString = "OPEN";
					}
					else if (targetSite.sAuthMode.contains("NONE")) {
						authModeString = "NONE";
					}
					else if (targetSite.sAuthMode.contains("WPA1PSKWPA2PSK")) {
						authModeString = "WPA2PSK";
					}
					else {
						authModeString = targetSite.sAuthMode;
					}
					
					// WEP uses the radio buttons for open or shared auth; keys of 5 or 13
					// characters get Key1Type=1 and 10 or 26 get Key1Type=0, and other lengths are
					// refused.
					if ((targetSite.sAuthMode.contains("WEPAUTO")) || (targetSite.sAuthMode.contains("WEP"))) {
						if (radioButtonOpen.isChecked()) {
							authModeString = "OPEN";
						}
						else {
							authModeString = "SHARED";
						}
						
						if ((inputedPassword.length() == 5) || (inputedPassword.length() == 13)) {
							keyTypeString = "&WiFi_Infra.Key1Type=1";
						}
						else if ((inputedPassword.length() == 10) || (inputedPassword.length() == 26)) {
							keyTypeString = "&WiFi_Infra.Key1Type=0";
						}
						else {	// Incorrect password length
							AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
							builder.setTitle("Incorrect password length.");
							
							DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									queryHomeAPsFromCamera();
								}
							};
						
							builder.setNeutralButton(getString(R.string.button_ok), okClick);
							AlertDialog alert = builder.create();
							alert.show();
							return;
						}
						
						encryptTypeString = "WEP";
					}
					
					if ((targetSite.sAuthMode.contains("WPAPSKWPA2PSK")) || (targetSite.sAuthMode.contains("WPA2PSK")) || (targetSite.sAuthMode.contains("WPA1PSK")) || (targetSite.sAuthMode.contains("WPAPSK")) || (targetSite.sAuthMode.contains("WPANONE"))) {
						// WPA modes accept 8 to 63 characters; a 7-character key is refused and
						// the survey starts again.
						if ((inputedPassword.length() < 8) || (inputedPassword.length() > 63)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
							builder.setTitle("Incorrect password length.");
							
							DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									queryHomeAPsFromCamera();
								}
							};
						
							builder.setNegativeButton(getString(R.string.button_ok), okClick);
							AlertDialog alert = builder.create();
							alert.show();
							return;
						}
					}

					String encodedString;
					String sSSID = null;
					sSSID = targetSite.sSSID;
					
					try {
						encodedString = URLEncoder.encode(targetSite.sSSID, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						encodedString = targetSite.sSSID;
					}
					String encodedPassword;
					try {
						encodedPassword = URLEncoder.encode(inputedPassword, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						encodedPassword = inputedPassword;
					}
					// The same encoded key is sent both as WPAPSK and as Key1Str.
					String commandString = "/param.cgi?action=update&WiFi_Infra.SSID=" + encodedString +
														"&WiFi_Infra.WPAPSK=" + encodedPassword + 
														"&WiFi_Infra.Key1Str=" + encodedPassword + 
														"&WiFi_Infra.AuthMode=" + authModeString + 
														"&WiFi_Infra.EncrypType=" + encryptTypeString;
					
					if (keyTypeString != null) {
						commandString += keyTypeString;
					}
					
					// The command holds the Wi-Fi password, so only the non-secret parts are logged.
					Log.i("ELCamActivity", "Join Home AP SSID:" + encodedString + " AuthMode:" + authModeString + " EncrypType:" + encryptTypeString);
					ArrayList<String> extraHeaderFields = null;
		    		ArrayList<String> extraHeaderValues = null;
		    		
					if (m_httpAuthorizationString != null) {
						extraHeaderFields = new ArrayList<String>();
						extraHeaderValues = new ArrayList<String>();
						extraHeaderFields.add("Authorization");
						extraHeaderValues.add(m_httpAuthorizationString);
					}
					startHttpGet(m_IPString, commandString, true, "Setting to Camera...", getString(R.string.please_wait), extraHeaderFields, extraHeaderValues);
					alertDialog.dismiss();
				    showSettingDialogs();
				    
				    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// The rows for this UID are replaced by one marked as joined (last
							// argument 1) before the app exits with state -1.
							DBforCameraList dbHelper = new DBforCameraList(ELCamActivity.this);
							BaseCameraObj targetCamera;
						
							ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
							// Remove the stored entries of the current camera.
							for(int i=0;i<channels.size();i++) {
								
								BaseCameraObj tmpCamera = channels.get(i);
								
								if ((tmpCamera.sUID != null) && (currentP2PUIDString != null)) {
									
									if(tmpCamera.sUID.equals(currentP2PUIDString)) {
										targetCamera = channels.get(i);
										dbHelper.delete(targetCamera.sUniqueID);
									}
								}
							}
									
							if (currentP2PUIDString != null) {
								dbHelper.create(currentP2PUIDString, currentWPAPSK, defaultCameraName,Integer.toString(currentImageProfile), "N", pwWritable ? "Y" : "N", "0",1);
							}
									
							//DB: Close Database
							dbHelper.closeDB();
							
							ELCamActivity.this.exitApp(-1);
						}
					};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
					builder.setTitle(getString(R.string.registered_AP_switch_link));
					
					builder.setNeutralButton(getString(R.string.button_ok), okClick);
					builder.create().show();
				}
			}
		};
	    
		alertDialog.setTitle(getString(R.string.join_wifi));
		if ((targetSite.sAuthMode.equalsIgnoreCase("NONE")) || (targetSite.sAuthMode.equalsIgnoreCase("OPEN"))) {
			layoutPassword.setVisibility(View.GONE);
			layoutShowPassword.setVisibility(View.GONE);
			layoutAuthMode.setVisibility(View.GONE);
		}
		else if ((targetSite.sAuthMode.equalsIgnoreCase("WEPAUTO")) || (targetSite.sAuthMode.equalsIgnoreCase("WEP"))) {
			layoutAuthMode.setVisibility(View.VISIBLE);
		}
		else {
			layoutAuthMode.setVisibility(View.GONE);
		}
	    alertDialog.setButton(getString(R.string.join), submitClick);
	    alertDialog.setButton2(getString(R.string.button_cancel), cancelClick);
	    alertDialog.show();
	}

/**
 * Shows remote recordings parsed by PraseHtml.getPKMP4List. A file entry plays .mp4 or .avi with
 * playData and .jpg or .jpeg with playPic, both in remote mode 1; any other entry runs command
 * code 50 with its path.
 */
private void launchRecordDialog(final int type ) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.remote_rec_dialog,(ViewGroup) findViewById(R.id.ll_remoteRec_dialog));
        
        final ListView crecList = (ListView) layout.findViewById(R.id.lv_CRecList);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // Set up the data of ListView.

        final ArrayList<HashMap<String, String>> data = PraseHtml.getPKMP4List();
        RFLAdapter shadapter = new RFLAdapter(this, data);
		crecList.setAdapter(shadapter);
        builder.setView(layout);
        
        // Kept in the static field so itemDelete can close this list after a delete.
        ad_delete = builder.create();
        
        DialogInterface.OnClickListener Rec_OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ad_delete.dismiss();
			}
		};
		
		String bt_close = "Close";
		
		ad_delete.setButton(bt_close, Rec_OkClick);
		ad_delete.show();

		crecList.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
					ad_delete.dismiss();
					HashMap<String, String> item = data.get(position);
									item.get("Name").toString();
									String rec_type=item.get("Type").toString();
									String rec_path=item.get("Path").toString();
	
									if (rec_path != null) {
										if (rec_type.equals("file")) {
											Log.i("ELCamActivity", "playback url:" + rec_path);
											if (rec_path.endsWith(".mp4") || rec_path.endsWith(".avi")) {
												playData(rec_path,1);
											}
											else if (rec_path.endsWith(".jpg") || rec_path.endsWith(".jpeg")) {
												playPic(rec_path,1);
											}
										}else{
               									int commandCode = 50;
               									gHttpCGI_Command thread=new gHttpCGI_Command(m_IPString, commandCode, rec_path);
               									thread.setName("HttpGetBackground");
               									thread.start();
											}
										}
									}
			});
		
        }

	private String getItemValueOfKey(String keyString, String[] sourceItemsArray) {
		String valueString = null;
		
		// The first line starting with "key=" decides; only a plain "key=value" line gives a value.
		for(String tmpString : sourceItemsArray) {
			// Example: "Site0.SSID=Home" gives "Home", while "a=b=c" splits into three parts and
			// gives null.
			if (tmpString.startsWith(keyString + "=")) {
				String[] keyAndValueArray = tmpString.split("=");
				if (keyAndValueArray.length == 2) {
					valueString = keyAndValueArray[1];
				}
				break;
			}
		}
		
		return valueString;
	}		
	
	/**
	 * Handles failed GET requests. A failed frame-rate update restarts the codec, a failed codec
	 * restart applies the chosen rate, and a failed list request on a non-P2P source shows a
	 * check-Wi-Fi message.
	 */
	@Override
	public void didFailWithGetRequest(String requestString) {

		if(requestString.contains("action=update") || requestString.contains("action=restart")){
			
			if ( requestString.contains("action=update&Sub0.Enc.FrameRate="))
				startHttpGet(m_IPString, "/ioctl.cgi?action=restart_codec", true, getString(R.string.please_wait), getString(R.string.change_framerate), null, null);
			
			// Reads the pair built by frameRateOptionDialog: get(0) profile, get(1) rate; both
			// must be present.
			if ( requestString.contains("action=restart_codec")){
				cameraView.setImageSourceProfile(currentFrameRatePair.get(0), currentFrameRatePair.get(1));
				Toast.makeText(ELCamActivity.this, getString(R.string.framerate_change_to)+currentFrameRatePair.get(1), Toast.LENGTH_LONG).show();
			
				// Each stored rate, for indices below the profile list's size, is replaced by the
				// chosen one.
				for(int i =0; i< availableImageProfileArray.size(); i++){
	                
					imageProfileFPSArray.remove(i);
	                imageProfileFPSArray.add(i,currentFrameRatePair.get(1));
				}
			}
		}
			
			
		// A P2P motion update is followed by command2 whether it succeeds or fails.
		if ((m_SourceType == 1) && (requestString.contains("action=update&Motion.M0"))) { // query the motion group again after a motion update
					
			startHttpGet(m_IPString, command2, false, null, null, null, null);
		}
	
		if ((requestString != null) && (requestString.contains("action=list")) && (m_SourceType != 1)){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.can_not_connect_camera_check_wifi));
            builder.setNeutralButton(getString(R.string.button_ok), null);
            builder.show();
		}
		
	}
	
	/**
	 * Two threshold bars from 0 to 5; OK only closes the dialog.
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
	 * Menu of detection settings. The visibility set from hasTemperature is then overridden:
	 * motion, temperature and volume are hidden, leaving PIR.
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
	 * Motion timing dialog at 90% width and 80% height. The bar holds duration minus 3, so 10
	 * seconds shows progress 7 and moving it to 12 shows 15. OK sends duration and sensitivity.
	 */
	private void launchMotionTimeInterval(int TriggeredDurationV, int MotionSensitiveV) {

		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.time_interval_motion_dialog,null);
		
		layout.setMinimumWidth((int) (displayRectangle.width() *0.9f));
		layout.setMinimumHeight((int) (displayRectangle.height() *0.8f));

		AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
		builder.setView(layout);

		final AlertDialog motionTimeIntervalDialog = builder.create();
		motionTimeIntervalDialog.setCanceledOnTouchOutside(false);

		final TextView tv = (TextView) layout.findViewById(R.id.tv_motionDuration);
		tv.setText("" + TriggeredDurationV);

		final SeekBar skBar = (SeekBar) layout.findViewById(R.id.seekBar_motion);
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

		// 2 checks high, 1 medium, anything else low, and the static sensitivity follows.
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
						
						startHttpGet(m_IPString, "/param.cgi?action=update&Motion.TriggeredDuration="+ (tv.getText().toString())+ "&Motion.Sensitivity="+ motion_sensitivity, true,getString(R.string.please_wait), getString(R.string.setting), null,null);
						showSettingDialogs();
					}
				});

		motionTimeIntervalDialog.show();
	}

	/**
	 * Volume detection dialog. The threshold bar uses the camera range when valid: min 35 and max
	 * 100 give 65 steps, and threshold 60 shows 25. Otherwise a 91-step reversed scale is used,
	 * where threshold 30 shows 61.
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
		

			int rVol = cVolMax - cVolMin;
			int rTag = 0;
			// A threshold below min shows 0 and one above max shows max.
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
			
			volumeProgressInDialog.setMax(91);
			skBarThreshold.setMax(91);
			skBarThreshold.setProgress(91 - ThresholdV);
		}
		
		// polls the current volume level and shows it in the dialog
		final Runnable gettingVolumeRunnableInDialog = new Runnable() {
			// Reads the live volume into the dialog's bar with the same mapping as the threshold
			// bar.
			public void run() {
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
				// Repeats every 300 ms; Cancel, OK and the back key remove it.
				handler.postDelayed(this, 300);
			}
		};
		// Polling starts 500 ms after the dialog opens.
		handler.postDelayed(gettingVolumeRunnableInDialog, 500);
		
		// In the fallback scale the bar is kept between 1 and 90.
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
				
				handler.removeCallbacks(gettingVolumeRunnableInDialog);	
				int thresholdValue = skBarThreshold.getProgress();
				
				if ( cVolMax > 0 && cVolMin > 0 && (cVolMax > cVolMin)){
					
					// Converts back: progress 25 plus min 35 sends 60; progress 65 gives 100,
					// which reaches max and sends Enabled=0.
					thresholdValue = skBarThreshold.getProgress()+cVolMin;
					if (thresholdValue >= cVolMax)
						enable="&VolumeDetection.Enabled=0";
				}
				else
					thresholdValue=91 - skBarThreshold.getProgress();
				
				// The duration comes from the text view, so it is the bar value plus 3.
				String comandSring = "/param.cgi?action=update&VolumeDetection.Threshold="+thresholdValue+"&VolumeDetection.TriggeredDuration="+(tv.getText().toString())+enable;
				startHttpGet(m_IPString, comandSring, true, getString(R.string.please_wait),getString(R.string.setting), null,null);
				setVolumeNotiNumberUI(thresholdValue);
				showSettingDialogs();
			}
		});

		// Back or outside cancel also stops the volume polling.
		volumeTimeIntervalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				handler.removeCallbacks(gettingVolumeRunnableInDialog);
			}
		});
		volumeTimeIntervalDialog.show();
	}
	
	
	/**
	 * PIR dialog: the radio starts from the camera's enabled value and the duration bar holds the
	 * reported duration minus 3. OK sends PIRDetection.Enabled only.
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
		// Integer.parseInt throws if the duration is not a number.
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

	/**
	 * Temperature dialog: duration bar holds duration minus 3, high bar holds high minus 26 (40
	 * shows 14), low bar holds low plus 10 (-5 shows 5). OK sends the three values shown in the
	 * text views.
	 */
	private void launchTemperatureTimeInterval(final int tempDuration, final int tempThresholdHi,final int tempThresholdLow){
		Rect displayRectangle = new Rect();
		Window window = ELCamActivity.this.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.time_interval_temperature_dialog,null);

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
		roomT_range.setSelectedMinValue(tempThresholdLow+10);
		roomT_range.setSelectedMaxValue(tempThresholdHi+10);

		roomT_range.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				String rMin, rMax;
				// Range values below 10 map to negatives: a min of 5 shows "-5", a max of 45 shows
				// "35".
				if(minValue>=10)
					rMin = Integer.toString(minValue-10);
				else
					rMin = "-"+Integer.toString(10-minValue);

				if(maxValue>=10)
					rMax = Integer.toString(maxValue-10);
				else
					rMax = "-"+Integer.toString(10-maxValue);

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
				String comandSring = "/param.cgi?action=update&TemperatureDetection.ThresholdHi="
						+tv_max.getText().toString()+"&TemperatureDetection.ThresholdLow="
						+tv_min.getText().toString()+"&TemperatureDetection.TriggeredDuration="
						+tv.getText().toString();

				startHttpGet(m_IPString, comandSring, true, getString(R.string.please_wait),getString(R.string.setting), null, null);

				showSettingDialogs();
			}
		});

		volumeTimeIntervalDialog.show();	
	}

	/**
	 * Despite its name, turns push notifications for this camera on or off. It reads the stored
	 * flag, warns when the UID has no row, yet still opens the choice; OK runs ConnectNotif, whose
	 * result SaveDB stores.
	 */
	private void launchPIRNotificationDiaolg(){

		boolean existInDB = false;
		boolean isNoti = false;

		DBforCameraList dbHelper = new DBforCameraList(this);
		ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
		for (int i = 0; i < channels.size(); i++) {
			BaseCameraObj targetCamera = channels.get(i);
			if(targetCamera.sUID.equals(m_targetUID)){
				existInDB = true;
				if(targetCamera.sNotification.equals("Y"))
					isNoti = true;
				else
					isNoti = false;
				break;
			}
		}
		dbHelper.closeDB();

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
						// A spinner shows until ConnectNotif's onPostExecute dismisses it.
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
	 * Registers or cancels push notifications for this camera. With no registration id it
	 * registers, waits 3 s on the calling thread and reads the id again, then posts only if an id
	 * exists and the UID has at least 20 characters.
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
			// Cancelling sends the registration id and camera id even when the id is empty.
			pairs.put("targetCameraId", m_targetUID);
			PostC2DM.cancelRegister(pairs, this);
		}
	}

	/**
	 * Stores the notification state ("OPEN" turns it on) for the current camera,
	 * or shows a warning when the result is "ERROR".
	 */
	void SaveDB(String noti){

		// Both OPEN and CLOSE land here; OPEN stores "Y" and CLOSE stores "N".
		if(!noti.equals("ERROR")){

			DBforCameraList dbHelper = new DBforCameraList(this);
			ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
			for (int i = 0; i < channels.size(); i++) {
				BaseCameraObj targetCamera = channels.get(i);
				if(targetCamera.sUID.equals(m_targetUID)){
					dbHelper.update(targetCamera.sUniqueID, targetCamera.sUID, targetCamera.sPassword,
							targetCamera.sDescription, targetCamera.sQuality, 
							noti.equals("OPEN")?"Y":"N", targetCamera.sRemember, targetCamera.sInformation, targetCamera.sJoinAP);
				}
			}
			dbHelper.closeDB();

			// Returns to settings after a successful change.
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
	 * 0 creates and shows a new spinner; any other value dismisses the last one created.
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

	/**
	 * Frame-rate choice of 15 or 25 fps. The current profile is recorded in the pair on open and
	 * the rate on OK; the update sets the same rate for Sub0 to Sub4.
	 */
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

		// Starting the pair empty keeps get(0) as the profile and get(1) as the rate.
		if(currentFrameRatePair.size()!=0)
			currentFrameRatePair.clear();
		for(int profileIndex = 0 ; profileIndex < availableImageProfileArray.size() ; profileIndex++){
			if(availableImageProfileArray.get(profileIndex)== currentImageProfile){
				currentFrameRatePair.add(availableImageProfileArray.get(profileIndex));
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

	/**
	 * Profile picker listing each available profile by name; spinner positions match
	 * availableImageProfileArray, so OK reads the code and rate at the same index.
	 */
	private void launchVideoSettingDialog(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.video_setting_dialog, (ViewGroup) findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();

		ArrayList<String> profilesArray = new ArrayList<String>();
		int nSelectedIndex = 0;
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
					// The new profile is also saved in preferences under currentImageProfile.
					setPreferenceString("currentImageProfile", String.valueOf(currentImageProfile));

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

	/**
	 * Wi-Fi settings for the camera. The OK listener is replaced after show so a failed check
	 * keeps the dialog open. Checks: SSID present, current password given and equal to the
	 * camera's, and any new password entered twice, matching and exactly 8 characters.
	 */
	private void launchWifiSettingDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.wifi_setting_dialog,
				(ViewGroup) findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);

		EditText editTextSSID = (EditText) layout
				.findViewById(R.id.editTextSSID);
		editTextSSID.setText(currentSSID);

		DialogInterface.OnClickListener OKClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// handled by the button's own click listener below
			}
		};
		DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSettingDialogs();
			}
		};
		alertDialog.setButton(getString(R.string.button_ok), OKClick);
		alertDialog.setButton2(getString(R.string.button_cancel), CancelClick);
		alertDialog.setTitle("");

		alertDialog.show();

		// BUTTON1 is the positive button; the DialogInterface listener set earlier no longer runs
		// once this view listener replaces it.
		Button button = alertDialog.getButton(DialogInterface.BUTTON1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText editTextSSID = (EditText) alertDialog
						.findViewById(R.id.editTextSSID);
				EditText editTextOldPassword = (EditText) alertDialog
						.findViewById(R.id.editTextOldPassword);
				EditText editTextNewPassword1 = (EditText) alertDialog
						.findViewById(R.id.editTextNewPassword1);
				EditText editTextNewPassword2 = (EditText) alertDialog
						.findViewById(R.id.editTextNewPassword2);
				if (editTextSSID.getText().toString().length() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ELCamActivity.this);
					builder.setMessage(getString(R.string.input_ssid));
					builder.setNeutralButton(getString(R.string.button_ok),
							null);
					builder.show();
					return;
				}
				if (editTextOldPassword.getText().toString().length() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ELCamActivity.this);
					builder.setMessage("Please input current Password.");
					builder.setNeutralButton("OK", null);
					builder.show();
					return;
				}
				if (editTextOldPassword.getText().toString().length() != 0
						&& !editTextOldPassword.getText().toString()
								.equals(currentWPAPSK)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ELCamActivity.this);
					builder.setMessage("Current Password is incorrect.");
					builder.setNeutralButton("OK", null);
					builder.show();
					return;
				}
				if (editTextNewPassword1.getText().toString().length() != 0
						|| editTextNewPassword2.getText().toString().length() != 0) {
					if (editTextNewPassword1.getText().toString().length() == 0
							&& editTextNewPassword2.getText().toString()
									.length() > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ELCamActivity.this);
						builder.setMessage(getString(R.string.input_new_password));
						builder.setNeutralButton(getString(R.string.button_ok),
								null);
						builder.show();
						return;
					}
					if (editTextNewPassword2.getText().toString().length() == 0
							&& editTextNewPassword1.getText().toString()
									.length() > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ELCamActivity.this);
						builder.setMessage(getString(R.string.input_confirm_password));
						builder.setNeutralButton(getString(R.string.button_ok),
								null);
						builder.show();
						return;
					}
					if (editTextNewPassword2.getText().toString().length() > 0
							&& editTextNewPassword1.getText().toString()
									.length() > 0) {
						if (!editTextNewPassword1.getText().toString()
								.equals(editTextNewPassword2.getText()
										.toString())) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ELCamActivity.this);
							builder.setMessage(getString(R.string.new_password_not_match_confirm));
							builder.setNeutralButton(
									getString(R.string.button_ok), null);
							builder.show();
							return;
						}
						if (editTextNewPassword1.getText().toString().length() != 8) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ELCamActivity.this);
							builder.setMessage(getString(R.string.new_password_length_8char));
							builder.setNeutralButton(
									getString(R.string.button_ok), null);
							builder.show();
							return;
						}
					}
				}

				// After validation the dialog closes and the settings hub reopens before the
				// update is sent.
				alertDialog.dismiss();
				showSettingDialogs();

				String newPassword = editTextNewPassword1.getText().toString();
				// Only 8 to 32 characters are kept, so an empty new-password field sends no
				// password change.
				if (newPassword.length() < 8 || newPassword.length() > 32) {
					newPassword = null;
				}

				String encodedString = "";
				try {
					encodedString = URLEncoder.encode(editTextSSID.getText()
							.toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				encodedString = encodedString.replaceAll("\\+", "%20");

				// The SSID goes out URL-encoded with %20 for spaces.
				updateCurrentWifiConfiguration(encodedString, newPassword,
						currentWPAPSK);

				if (newPassword != null) {
					DBforCameraList dbHelper = new DBforCameraList(
							ELCamActivity.this);
					ArrayList<BaseCameraObj> channels = dbHelper
							.getAllCameraObjsFromDB();
					for (int i = 0; i < channels.size(); i++) {
						BaseCameraObj targetCamera = channels.get(i);
						if (targetCamera.sUID.equals(m_targetUID)) {
							dbHelper.update(targetCamera.sUniqueID,
									targetCamera.sUID, newPassword,
									targetCamera.sDescription,targetCamera.sQuality,targetCamera.sNotification,targetCamera.sRemember,targetCamera.sInformation,targetCamera.sJoinAP);
						}
					}
					dbHelper.closeDB();
				}

				// In AP mode the user is told the Wi-Fi changed and OK exits with state -1;
				// otherwise the app exits with state 2 at once.
				if (isApMode(m_SourceType, m_IPString) == true) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this);
					builder.setMessage(getString(R.string.wifi_setting_changed_msg));
					DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitApp(-1);
						}
					};
					builder.setNeutralButton(getString(R.string.button_ok),
							OkClick);
					builder.show();
				} else
					exitApp(2);
			}
		});

	}

	/**
	 * newSSID must already be URL-encoded. newPassword is URL-encoded here, and null leaves the
	 * password parameter out. The request is only sent if a saved configuration matches the
	 * current connection.
	 */
	void updateCurrentWifiConfiguration(String newSSID, String newPassword,
			String oldPassword) {
		// Finds the phone's saved configuration for the current network and, if there is one,
		// sends the new SSID and optional password to the camera with the Authorization header.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// get current ssid information
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		Log.d("BSSID", "" + wifiInfo.getBSSID());
		String currentConnectedBSSID = wifiInfo.getBSSID();
		// The SSID is wrapped in quotes to match WifiConfiguration.SSID.
		String currentConnectedSSID = "\"" + wifiInfo.getSSID() + "\"";
		// From API 17 getSSID already returns quotes, giving doubled ones: ""Home"" collapses to
		// "Home".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (currentConnectedSSID.contains("\"\""))
				currentConnectedSSID = currentConnectedSSID.replace("\"\"",
						"\"");
		}

		// Get all configurations
		List<WifiConfiguration> allWifiConfigurations = wifiManager
				.getConfiguredNetworks();
		WifiConfiguration targetConfiguration = null;
		// A configuration matches on SSID first, then on BSSID; the first match wins.
		for (WifiConfiguration tmpItem : allWifiConfigurations) {
			if (tmpItem.SSID != null) {
				Log.d("SSID", "<" + tmpItem.SSID.toString() + ">" + ",<"
						+ currentConnectedSSID + ">");
				if (tmpItem.SSID.equals(currentConnectedSSID)) {
					targetConfiguration = tmpItem;
					break;
				}
			}
			if (tmpItem.BSSID != null) {
				Log.d("BSSID", tmpItem.BSSID);
				if (tmpItem.BSSID.equals(currentConnectedBSSID)) {
					targetConfiguration = tmpItem;
					break;
				}
			}
		}
		if (targetConfiguration == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.fail_find_wifi_conf));
			builder.setNeutralButton(getString(R.string.button_ok), null);
			builder.show();
		} else {
			String httpGetString = "/param.cgi?action=update&WiFi.SSID="
					+ newSSID;
			if (newPassword != null) {
				try {
					newPassword = URLEncoder.encode(newPassword, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				httpGetString += "&WiFi.WPAPSK=" + newPassword;
			}
			ArrayList<String> extraHeaderFields = null;
			ArrayList<String> extraHeaderValues = null;
			if (m_httpAuthorizationString != null) {
				extraHeaderFields = new ArrayList<String>();
				extraHeaderValues = new ArrayList<String>();
				extraHeaderFields.add("Authorization");
				extraHeaderValues.add(m_httpAuthorizationString);
			}

			startHttpGet(m_IPString, httpGetString, true,
					getString(R.string.updating),
					getString(R.string.please_wait), extraHeaderFields,
					extraHeaderValues);
		}
	}

	/**
	 * Builds a hidden-network configuration from fixed values, turns Wi-Fi on, then adds, saves
	 * and connects to it, logging each result.
	 */
	void addWepConfig() {
		// initialize wifiManager
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Create configuration
		WifiConfiguration wc = new WifiConfiguration();
		wc.SSID = "\"SSID_NAME\"";
		wc.hiddenSSID = true;
		wc.status = WifiConfiguration.Status.DISABLED;
		wc.priority = 40;
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wc.allowedAuthAlgorithms
				.set(WifiConfiguration.AuthAlgorithm.SHARED);
		wc.allowedPairwiseCiphers
				.set(WifiConfiguration.PairwiseCipher.CCMP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		wc.wepKeys[0] = "\"" + "aaabbb1234" + "\"";
		wc.wepTxKeyIndex = 0;

		// Enable wireless
		WifiManager wifiManag = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiManag.setWifiEnabled(true);

		// Save new wireless configuration
		int res = wifi.addNetwork(wc);
		Log.d("WifiPreference", "add Network returned " + res);
		boolean b = wifi.saveConfiguration();
		Log.d("WifiPreference", "saveConfiguration returned " + b);

		// Connect device to the new configuration
		boolean c = wifi.enableNetwork(res, true);
		Log.d("WifiPreference", "enableNetwork returned " + c);
	}

	/**
	 * Toggles the PTZ panel, only when the camera reported PTZ support.
	 */
	public void ptzButtonOnClick(View v) {
		if (hasPTZ == false)
			return;
		if (showPTZ == true)
			showPTZ = false;
		else
			showPTZ = true;

		if (showPTZ) {
			ptz_sw.setImageResource(R.drawable.ptz_on);
			View_PTZ.setVisibility(View.VISIBLE);
		} else {
			ptz_sw.setImageResource(R.drawable.ptz_off);
			View_PTZ.setVisibility(View.INVISIBLE);
		}

	}

	public void bulbButtonOnClick(View v) {
		if (get_InitCam == false) {
			Toast.makeText(this, getString(R.string.busy),Toast.LENGTH_SHORT).show();
			return;
		}

		// Sends GPIO port 1 the opposite of the last reported bulb state; the picture changes when
		// onUpdateBulbStatus reports the new state.
		startHttpGet(m_IPString,
				"/ioctl.cgi?action=set_gpio&port=1&value="
						+ (lastBulbStatus ? "0" : "1"), true,
				getString(R.string.query_setting),
				getString(R.string.please_wait), null, null);

	}

	/**
	 * Flips bShowVideo; with video off the cover view hides the picture and the fps and
	 * temperature labels are hidden.
	 */
	public void videoButtonOnClick(View v) {
		setShowVedioButtonImageAndValue();

		if (bShowVideo) {
			cameraCoverView.setVisibility(View.INVISIBLE);
			fpsTextView.setVisibility(View.VISIBLE);
		} else {
			cameraCoverView.setVisibility(View.VISIBLE);
			fpsTextView.setVisibility(View.INVISIBLE);
			tempIcon.setVisibility(View.INVISIBLE);
		}

	}

	private void setShowVedioButtonImageAndValue() {
		ImageButton videoButton = (ImageButton) findViewById(R.id.videoButton);
		if (bShowVideo == true) {
			bShowVideo = false;
		} else
			bShowVideo = true;

		if (bShowVideo) {
			videoButton.setImageResource(R.drawable.video_off);
		} else {
			videoButton.setImageResource(R.drawable.video_on);
		}
	}

	public void audioButtonOnClick(View v) {
		// Turning audio on waits 0.1 s before checking for data; turning it off stops and joins
		// the playback thread.
		shouldPlayAudio = !shouldPlayAudio;
		updateAudioButtonImage();
		if (shouldPlayAudio) tryToPlayAudioWithDurationTime(0.1); else StopAudioThreads();
	}

	/** Starts playback once the camera's audio is there, looking again every duration seconds. */
	private void tryToPlayAudioWithDurationTime(double duration) {
		// Example: 0.1 retries every 100 ms until audio is available. It gives up once audio is
		// switched off, a loop is already running or the activity is finishing.
		handler.postDelayed(new Runnable() { public void run() {
			if (shouldPlayAudio && mStopAudioThreads && !isFinishing()) {
				if (canplayAudio()) playAudioFromCamera(); else tryToPlayAudioWithDurationTime(duration);
			}
		}}, (long) (duration * 1000));
	}

	private void playAudioFromCamera() {

		RunAudioThreads();

	}

	void RunAudioThreads() {
		// The flag is cleared before the thread starts so the playback loop runs.
		mStopAudioThreads = false;
		mSampleThread = new Thread(mSamples);
		mSampleThread.start();
	}

	void StopAudioThreads() {
		mStopAudioThreads = true;
		try {
			// Joining waits for the loop to flush and release its track; before any start the
			// thread is null, and the resulting exception is caught here.
			mSampleThread.join();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Flips both playback and talking, updates the two buttons, then starts or stops playback. A
	 * direct source that is now talking starts talkProcess on a background thread; stopping relies
	 * on that loop seeing isAudioRecording false.
	 */
	private void handleTalkAudioAction() {
		if (shouldPlayAudio) {
			shouldPlayAudio = false;
		} else
			shouldPlayAudio = true;

		if (isAudioRecording) {
			isAudioRecording = false;
		} else
			isAudioRecording = true;

		updateAudioButtonImage();
		updateTalkButtonImage();

		// Plays at once if audio is ready, otherwise polls every 100 ms.
		if (shouldPlayAudio) {
			// if audio is available, start the playback thread
			if (canplayAudio()) {
				playAudioFromCamera();
			} else {
				// if not,let it play 0.1 seconds.
				tryToPlayAudioWithDurationTime(0.1);
			}
		} else {
			StopAudioThreads();
		}

		if (m_SourceType == 1)
			;
		else {
			if (isAudioRecording) {
				ArrayList<String> extraHeaderFields = null;
				ArrayList<String> extraHeaderValues = null;
				if (m_httpAuthorizationString != null) {
					extraHeaderFields = new ArrayList<String>();
					extraHeaderValues = new ArrayList<String>();
					extraHeaderFields.add("Authorization");
					extraHeaderValues.add(m_httpAuthorizationString);
				}

				Runnable theRunnable = new Runnable() {

					public void run() {
						try {
							if (m_SourceType == 1) {
								m_DP2PInstance.avTalkStart(30L);
								p2pTalkProcess();
							} else {
								talkProcess();
							}

						} catch (Throwable e) {
							Log.e("Voice Rcording", "" + e.getMessage());
						}
					}
				};

				final Thread thread = new Thread(null, theRunnable,
						"MagentoBackground");
				thread.start();
			} else {
				if (m_SourceType == 1)
					m_DP2PInstance.avTalkStop();
				else
					;
			}
		}
	}

	private void updateAudioButtonImage() {
		ImageButton audioButton = (ImageButton) findViewById(R.id.audioButton);
		if (shouldPlayAudio == true) {
			audioButton.setImageResource(R.drawable.audio_zz);
		} else {
			audioButton.setImageResource(R.drawable.audio_on);
		}
	}

	private void updateTalkButtonImage() {
		ImageButton talkButton = (ImageButton) findViewById(R.id.talkButton);
		if (isAudioRecording == true) {
			talkButton.setImageResource(R.drawable.talk_off);
		} else {
			talkButton.setImageResource(R.drawable.talk_on);
		}
	}

	private boolean canplayAudio() {
		if (isAudioAvailalbe()) {
			return true;
		}
		return false;
	}

	@Override
	public void onLowMemory() {
		Log.i("onLowMemory", "onLowMemory");
	}

	public void onMicrophoneClick(View v) {
		queryMicVolumeValue();
	}

	/**
	 * Microphone volume dialog on a 0 to 10 bar; each release sends AudioVolume.Mic. OK clears
	 * volumSeekBar so a later reply does not move a closed bar.
	 */
	private void launchMicroPhoneVolumeDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.volumdialog,
				(ViewGroup) findViewById(R.id.volumLayout));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);

		ImageView volum_head_Image = (ImageView) layout
				.findViewById(R.id.Volum_head_Image);
		volum_head_Image.setImageResource(R.drawable.volumbtn);

		alertDialog.show();

		SeekBar d_volumSeekBar = (SeekBar) layout
				.findViewById(R.id.volumSeekBar);
		volumSeekBar = d_volumSeekBar;
		Button volumOkBtn = (Button) layout.findViewById(R.id.volumOkBtn);

		d_volumSeekBar.setMax(10);
		d_volumSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						ArrayList<String> extraHeaderFields = null;
						ArrayList<String> extraHeaderValues = null;
						if (m_httpAuthorizationString != null) {
							extraHeaderFields = new ArrayList<String>();
							extraHeaderValues = new ArrayList<String>();
							extraHeaderFields.add("Authorization");
							extraHeaderValues.add(m_httpAuthorizationString);
						}

						startHttpGet(m_IPString,
								"/param.cgi?action=update&AudioVolume.Mic="
										+ String.valueOf(seekBar.getProgress()),
								false, null, null, extraHeaderFields,
								extraHeaderValues);
					}
				});
		volumOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				volumSeekBar = null;
				alertDialog.dismiss();

			}

		});

	}

	public void volumBtnOnClick(View v) {
		querySpkVolumeValue();
	}

	/**
	 * Speaker volume dialog, the same as the microphone one but sending AudioVolume.Spk and using
	 * speakerVolumSeekBar.
	 */
	private void launchSpeakerVolumeDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.volumdialog,
				(ViewGroup) findViewById(R.id.volumLayout));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);

		ImageView volum_head_Image = (ImageView) layout
				.findViewById(R.id.Volum_head_Image);
		volum_head_Image.setImageResource(R.drawable.microphone);

		alertDialog.show();
		final SeekBar d_volumSeekBar = (SeekBar) layout
				.findViewById(R.id.volumSeekBar);
		speakerVolumSeekBar = d_volumSeekBar;
		Button volumOkBtn = (Button) layout.findViewById(R.id.volumOkBtn);

		d_volumSeekBar.setMax(10);
		d_volumSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						ArrayList<String> extraHeaderFields = null;
						ArrayList<String> extraHeaderValues = null;
						if (m_httpAuthorizationString != null) {
							extraHeaderFields = new ArrayList<String>();
							extraHeaderValues = new ArrayList<String>();
							extraHeaderFields.add("Authorization");
							extraHeaderValues.add(m_httpAuthorizationString);
						}

						startHttpGet(
								m_IPString,
								"/param.cgi?action=update&AudioVolume.Spk="
										+ String.valueOf(d_volumSeekBar
												.getProgress()), false, null,
								null, extraHeaderFields, extraHeaderValues);
					}
				});
		volumOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				speakerVolumSeekBar = null;
				alertDialog.dismiss();

			}

		});

	}

	public void talkButtonOnClick(View v) {
		handleTalkAudioAction();
	}

	/**
	 * Scans one file into the media store so the gallery shows it: scanning starts once connected,
	 * and the connection closes when the scan completes.
	 */
	public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mMs;
		private File mFile;

		public SingleMediaScanner(Context context, File f) {
			mFile = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			mMs.scanFile(mFile.getAbsolutePath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mMs.disconnect();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Callback for the vertical threshold bar bound in onResume; the value is sent on release
		// by onStopTrackingTouch.
		seekBar.setProgress(progress);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Sends the new volume threshold when the user lets go of the bar.
		setVolumeNotiNumber(seekBar.getProgress());
	}

	/**
	 * Streams microphone audio to a P2P talk session. It records 22050 Hz mono 16-bit PCM,
	 * converts it to ADPCM in chunks of at most 256 bytes and sends each chunk until
	 * isAudioRecording is cleared.
	 */
	public void p2pTalkProcess() throws UnknownHostException, IOException {
		int frequency = 22050; 	//Hz
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioRecord.getMinBufferSize(frequency,channelConfiguration, audioEncoding);
		
		// The record buffer is four times the device minimum.
		bufferSize <<= 2;
		
		byte[] buffer = new byte[bufferSize];
		
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, frequency, channelConfiguration,audioEncoding, bufferSize);
		audioRecord.startRecording();
		int len = 0;
		while ((len = audioRecord.read(buffer, 0, bufferSize)) != -1 && isAudioRecording) {
			byte[] ucTmpBuffer = new byte[256];
			int i = 0;
			// Convert the PCM data to ADPCM in chunks of at most 256 bytes
			while(i < len && isAudioRecording) {
				int uiSize = 256;
				if(i+uiSize>len)
					uiSize = len-i;
				
				// Output is a quarter of the input: 256 PCM bytes become 64 ADPCM bytes, and a
				// final 100-byte piece becomes 25.
				byte[] out = new byte[uiSize/4];
				
				System.arraycopy(buffer, i, ucTmpBuffer, 0, uiSize);
				cameraView.pcmToAdpcmConvert(ucTmpBuffer, uiSize, out);

				m_DP2PInstance.sendAudioToTalkSession(out);
				
				i += uiSize;
			}
		}

		audioRecord.stop();
		audioRecord.release();
		
		isAudioRecording = false;
	}
	
	/**
	 * Streams microphone audio to the camera as one multipart POST written by hand over a raw
	 * socket: the headers go first, then 44100 Hz stereo 16-bit PCM until isAudioRecording is
	 * cleared, then the closing boundary.
	 */
	public void talkProcess() throws UnknownHostException, IOException {
		String BOUNDARY = "---------------------------7db1c523809b2";
		String endBoundary = "\r\n--"+BOUNDARY+"--\r\n";
		byte[] endData = endBoundary.getBytes("UTF-8");
		Socket socket = new Socket(m_IPString, m_ServPort);
		OutputStream out = socket.getOutputStream();
		
		AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM);
		
		int frequency = 44100;//Hz
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioRecord.getMinBufferSize(frequency,channelConfiguration, audioEncoding);
		bufferSize <<= 2;
		
		byte[] buffer = new byte[bufferSize];
		
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, frequency, channelConfiguration,audioEncoding, bufferSize);
		audioRecord.startRecording();
		
		String header = "POST /audio.upload?format=g711 HTTP/1.1\r\n";
		String host = "Host: "+m_IPString+":"+m_ServPort+"\r\n";
		String keepAlive = "Keep-Alive: 115\r\n";
		String connectionStr = "Connection: keep-alive\r\n";
		String referer = "Referer: http://"+m_IPString+"/upload.html\r\n";
		String contentType = "Content-Type: multipart/form-data; boundary="+BOUNDARY+"\r\n";
		String start = "--"+BOUNDARY+"\r\n";
		String headerStr = "Content-Disposition: form-data; name=\"file\"; filename=\"test.pcm\"\r\n";
		String inputSource = "Content-Type: application/octet-stream\r\n\r\n";
		try {
			// No Content-Length is sent; the body goes out as it is recorded until the boundary
			// ends it.
			out.write((header+host+keepAlive+connectionStr + referer + contentType + "\r\n" + start + headerStr+inputSource).getBytes("UTF-8"));
			
			int len = 0;
			while ((len = audioRecord.read(buffer, 0, bufferSize)) != -1 && isAudioRecording) {
				out.write(buffer, 0, len);
			}
			
			out.write(endData);
		} finally {
			// A failed write still frees the microphone and the socket.
			audioRecord.stop();
			audioRecord.release();
			out.close();
			socket.close();
		}
		
		isAudioRecording = false;
	}
	
	/**
	 * Saves the current frame as a JPEG. It needs more than 1 GB free (1073741824 bytes), plays
	 * the shutter sound from assets, writes the picture with a time-based name into the app folder
	 * and has it scanned. The button stays disabled meanwhile.
	 */
	public void snapshotButtonOnClick(View v) {
		JsonPlayBackDialog.clearPlaybackRecord();
		
		if (getExternalStorageFreeSpace() < 1024 * 1024 * 1024) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.free_space_less_1024M_snapshot));
			builder.setNeutralButton(getString(R.string.button_ok), null);
			
			AlertDialog alert = builder.create();
			alert.show();
			return;
		}
	
		if (v != null)
			v.setClickable(false);
		
		Toast.makeText(this, getString(R.string.saving_image), Toast.LENGTH_LONG).show();
		
		AssetFileDescriptor afd = null;
		try {
			afd = getAssets().openFd("snapshot.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (afd != null) {
			MediaPlayer player = new MediaPlayer();
	
			try {
				player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
				afd.close();
				// The player releases itself when the sound ends.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.prepare();
				player.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Bitmap tmpBitmap = cameraView.getSnapshot();
		if (tmpBitmap != null) {
			if (FileUtil.checkSDCard() == false) {
				Toast.makeText(this, getString(R.string.not_find_memory_card), Toast.LENGTH_LONG).show();
				if (v != null)
					v.setClickable(true);
				return;
			}
		
			String folderPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)+"/";
			// Names look like "2024_05_01_10_30_15" plus a random number.
			String fileName = FileUtil.getTimeName() + ".jpg";
			FileUtil.createFolder(folderPath);	
			if (tmpBitmap != null) {			 
					try {
						FileUtil.saveBitmap(folderPath, tmpBitmap,fileName);
			
						File fin = new File(folderPath + fileName);
						// The scan makes the new picture visible to the gallery.
						new SingleMediaScanner(this, fin);
						Toast.makeText(this,getString(R.string.image_save_album), Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(this, e + "",Toast.LENGTH_LONG).show();
					}
				}
			}

			if (v != null)
				v.setClickable(true);
	}
	
	public void browsePhotoButtonOnClick(View v) {
		if (FileUtil.checkSDCard() == false) {
			Toast.makeText(this, getString(R.string.not_find_memory_card), Toast.LENGTH_LONG).show();
			v.setClickable(true);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Starts the gallery component by class name and finishes this activity.
			intent.setClassName(this, "com.android.camera.ImageGallery");
			startActivity(intent);
			finish();
		}
	}
	public void lightButtonOnClick(View v) {
		// P2P only flips the local flag and picture; direct sources send the light command
		// matching the last reported state.
		if (m_SourceType == 1) {
			ImageButton lightButton = (ImageButton)findViewById(R.id.lightButton);
			if (isLedOn == true) {
				isLedOn = false;
				lightButton.setImageResource(R.drawable.ir_on);
				Toast.makeText(this, "Turning light OFF.", Toast.LENGTH_LONG).show();
			}
			else {
				isLedOn = true;
				lightButton.setImageResource(R.drawable.ir_off);
				Toast.makeText(this, "Turning light ON.", Toast.LENGTH_LONG).show();
			}
		} else {
			if (lastLightIsOn) {
				Toast.makeText(this, "Turning light ON.", Toast.LENGTH_LONG).show();
				
				ArrayList<String> extraHeaderFields = null;
				ArrayList<String> extraHeaderValues = null;
				if(m_httpAuthorizationString != null) {
					extraHeaderFields = new ArrayList<String>();
					extraHeaderValues = new ArrayList<String>();
					extraHeaderFields.add("Authorization");
					extraHeaderValues.add(m_httpAuthorizationString);
				}
				
				this.startHttpGet(m_IPString, "/output.cgi?action=5:/", false, null, null, extraHeaderFields, extraHeaderValues);
			} else {
				Toast.makeText(this, "Turning light OFF.", Toast.LENGTH_LONG).show();
				ArrayList<String> extraHeaderFields = null;
				ArrayList<String> extraHeaderValues = null;
				if(m_httpAuthorizationString != null) {
					extraHeaderFields = new ArrayList<String>();
					extraHeaderValues = new ArrayList<String>();
					extraHeaderFields.add("Authorization");
					extraHeaderValues.add(m_httpAuthorizationString);
				}
				this.startHttpGet(m_IPString, "/output.cgi?action=5:%5C", false, null, null, extraHeaderFields, extraHeaderValues);
			}
		}
	}
	    
    public void queryMicVolumeValue() {
    	ArrayList<String> extraHeaderFields = null;
		ArrayList<String> extraHeaderValues = null;
		if(m_httpAuthorizationString != null) {
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization");
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		this.startHttpGet(m_IPString, "/param.cgi?action=list&group=AudioVolume.Mic", 
				true, this.getString(R.string.query_setting), 
				this.getString(R.string.please_wait), extraHeaderFields, extraHeaderValues);
    }
    
    public void querySpkVolumeValue() {
    	ArrayList<String> extraHeaderFields = null;
    	ArrayList<String> extraHeaderValues = null;
		if(m_httpAuthorizationString != null) {
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization");
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		this.startHttpGet(m_IPString, "/param.cgi?action=list&group=AudioVolume.Spk", 
				true, this.getString(R.string.query_setting), 
				this.getString(R.string.please_wait), extraHeaderFields, extraHeaderValues);
    }
    
    public void irBtnOnClick(View v) {
        lightButtonOnClick(v);
    }

	private void popAlert_ToSetting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.can_not_connect_camera_check_wifi));
		builder.setNeutralButton(getString(R.string.button_ok), null);
		builder.show();
	}
	
	/**
	 * Record button toggle. Starting needs more than 1 GB free, hides the side buttons, starts
	 * recording and a 20 s RecordCounter that stops it; stopping restores the buttons.
	 */
	public void recordButtonOnClick(View v) {
		JsonPlayBackDialog.clearPlaybackRecord();
		
		// A pending auto-stop is cancelled so it cannot stop the next recording.
		if (exitRecordCounter != null) {
			exitRecordCounter.cancel();
		}
		
		// When a recorded file is playing, the playback chooser is opened and a stop message
		// shown.
		if (isPlayingRecordVideoFile()) {
			playRecordedButtonOnClick(null);
			Toast.makeText(this, getString(R.string.video_play_back_stop_due_to_record), Toast.LENGTH_LONG).show();
		}
		
		ImageButton recordButton = (ImageButton)findViewById(R.id.recordButton);
		
		if (isRecording() == false) {
			if (getExternalStorageFreeSpace() > 1024 * 1024 * 1024) {
				LinearLayout sideButtonsLayout1 = (LinearLayout)findViewById(R.id.sideButtonsLayout1);
				LinearLayout sideButtonsLayout3 = (LinearLayout)findViewById(R.id.sideButtonsLayout3);
				LinearLayout sideButtonsLayout4 = (LinearLayout)findViewById(R.id.sideButtonsLayout4);
				LinearLayout sideButtonsLayout5 = (LinearLayout)findViewById(R.id.sideButtonsLayout5);
				sideButtonsLayout1.setVisibility(View.INVISIBLE);
				sideButtonsLayout3.setVisibility(View.INVISIBLE);
				sideButtonsLayout4.setVisibility(View.INVISIBLE);
				sideButtonsLayout5.setVisibility(View.INVISIBLE);
				
				startRecord();
				recordButton.setImageResource(R.drawable.stop_2);
				Toast.makeText(this, getString(R.string.vide_record_start), Toast.LENGTH_LONG).show();
				
				exitRecordCounter = new RecordCounter(20000L, 1000L);
				exitRecordCounter.start();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.free_space_less_1024M_video_record));
				builder.setNeutralButton(getString(R.string.button_ok), null);
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			LinearLayout sideButtonsLayout1 = (LinearLayout)findViewById(R.id.sideButtonsLayout1);
			LinearLayout sideButtonsLayout3 = (LinearLayout)findViewById(R.id.sideButtonsLayout3);
			LinearLayout sideButtonsLayout4 = (LinearLayout)findViewById(R.id.sideButtonsLayout4);
			LinearLayout sideButtonsLayout5 = (LinearLayout)findViewById(R.id.sideButtonsLayout5);
			sideButtonsLayout1.setVisibility(View.VISIBLE);
			sideButtonsLayout3.setVisibility(View.VISIBLE);
			sideButtonsLayout4.setVisibility(View.VISIBLE);
			sideButtonsLayout5.setVisibility(View.VISIBLE);
			
			
			stopRecord();
			recordButton.setImageResource(R.drawable.record_2);
			Toast.makeText(this, getString(R.string.vide_record_stop), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Enables or disables the main toolbar buttons together; local video playback turns them off
	 * and its stop turns them back on.
	 */
	public void enableOtherButton(boolean isTurnOn) {
		ImageButton settingBtn = (ImageButton) findViewById(R.id.imageButton11);
		ImageButton uploadMP3Button = (ImageButton) findViewById(R.id.uploadMP3Button);
		ImageButton videoButton = (ImageButton) findViewById(R.id.videoButton);
		ImageButton audioButton = (ImageButton) findViewById(R.id.audioButton);
		ImageButton talkButton = (ImageButton) findViewById(R.id.talkButton);
		ImageButton lightButton = (ImageButton) findViewById(R.id.lightButton);
		ImageButton ImageButtonSnapshot = (ImageButton) findViewById(R.id.ImageButtonSnapshot);
		ImageButton recordButton = (ImageButton) findViewById(R.id.recordButton);
		ImageView volumBtn = (ImageView) findViewById(R.id.volumBtn);
		ImageButton micBtn = (ImageButton) findViewById(R.id.imageButton6);
		settingBtn.setEnabled(isTurnOn);
		uploadMP3Button.setEnabled(isTurnOn);
		videoButton.setEnabled(isTurnOn);
		audioButton.setEnabled(isTurnOn);
		talkButton.setEnabled(isTurnOn);
		lightButton.setEnabled(isTurnOn);
		ImageButtonSnapshot.setEnabled(isTurnOn);
		recordButton.setEnabled(isTurnOn);
		volumBtn.setEnabled(isTurnOn);
		micBtn.setEnabled(isTurnOn);
	}

	public void StopButtonOnClick(View v) {
		// Video playback (modes 1 and 3) goes through the shared stop; pictures (2 and 4) only
		// hide the image; P2P playback (5) asks the camera to stop and waits for its P2PStop
		// reply.
		if (m_playbackMode == 1 || m_playbackMode == 3) {
			onStopPlayingRecordedFile();
		}
		else if (m_playbackMode == 2 || m_playbackMode == 4) {
			m_playbackMode = 0;
			ll_liveBar.setVisibility(View.VISIBLE);
			ll_playBar.setVisibility(View.INVISIBLE);
			im_showImage.setVisibility(View.INVISIBLE);
		}
		else if (m_playbackMode == 5) {
			this.startHttpGet(m_IPString, "/ioctl.cgi?action=p2p_remote_stop", false, null, null, null, null);
		}
	}

	/**
	 * Returns from playback to live view. Local video (mode 3) also brings back the live frame and
	 * the buttons.
	 */
	@Override
	public void onStopPlayingRecordedFile() {
		super.onStopPlayingRecordedFile();
		
		PlaybackView.isPlaying = false;
		
		ll_liveBar.setVisibility(View.VISIBLE);
		ll_playBar.setVisibility(View.GONE);
		LinearLayout layout_sView = (LinearLayout)findViewById(R.id.ll_video_Layout);
		layout_sView.removeAllViews();
		layout_sView.setVisibility(View.INVISIBLE);
		
		if (m_playbackMode == 3) {
			FrameLayout sliderfamelayout = (FrameLayout)findViewById(R.id.cameraFrameLayout);
			sliderfamelayout.setVisibility(View.VISIBLE);
			
			enableOtherButton(true);
			
			Toast.makeText(this, getString(R.string.vide_playback_stop), Toast.LENGTH_LONG).show();
		}
		
		
		m_playbackMode = 0;
	}
	
	/**
	 * Sends the Authorization header even when its value is empty.
	 */
	protected  void getHzInfo(){
		ArrayList<String> extraHeaderFields = new ArrayList<String>();
		ArrayList<String> extraHeaderValues = new ArrayList<String>();
		
		extraHeaderFields.add("Authorization");
		extraHeaderValues.add(m_httpAuthorizationString);
			
		this.startHttpGet(m_IPString, "/param.cgi?action=list&group=ImageSource.I0.LightBand", false, null, null, extraHeaderFields, extraHeaderValues);
		
	}
	
	private void getCurrentVersion() {
		ArrayList<String> extraHeaderFields = new ArrayList<String>();
		ArrayList<String> extraHeaderValues = new ArrayList<String>();
		
		extraHeaderFields.add("Authorization");
		extraHeaderValues.add(m_httpAuthorizationString);
			
		this.startHttpGet(m_IPString, "/param.cgi?action=list&group=Root.Properties.Firmware", false, null, null, extraHeaderFields, extraHeaderValues);
	}
	
	
	/**
	 * Sends schedule rule N and mirrors it locally. Days are joined with commas, so ["1", "3",
	 * "5"] becomes "1,3,5". Any stored row with the same index is replaced, and the table is
	 * refreshed 100 ms later.
	 */
	public void setSechdule(ArrayList<String> d, String t,
			String mode, int index) {
		String weeks = "";
		for (int i = 0; i < d.size(); i++) {
			if (i == 0)
				weeks = d.get(i);
			else
				weeks = weeks + "," + d.get(i);
		}
		String i = String.valueOf(index);

		this.startHttpGet(m_IPString, 
				"/param.cgi?action=update&ScheduleRecord.Rule" + i + ".Week="
						+ weeks + "&ScheduleRecord.Rule" + i + ".Time=" + t
						+ "&ScheduleRecord.Rule" + i + ".Command=" + mode
						+ "&ScheduleRecord.Rule" + i + ".Enabled=1", true,
				this.getString(R.string.setting), null, null, null);

		DBForChannelStroage db = new DBForChannelStroage(this);
		Cursor cursor = db.getAll();

		// Replace any stored rule with the same index
		for (int n = 0; n < cursor.getCount(); n++) {
			// Column 1 holds the rule index as text.
			cursor.moveToPosition(n);
			String IndexString = cursor.getString(1);
			if (IndexString.equals(i)) {
				int targetID = cursor.getInt(0);
				db.delete(targetID);
			}
		}
		db.create(i, weeks, t, mode, "Able");
		db.close();
		cursor.close();

		Runnable rr = new Runnable() {
			@Override
			public void run() {
				updateScheduleTable();
			}
		};

		handler.postDelayed(rr, 100);
	}
	
	/**
	 * Rebuilds the schedule rows from the local table: column 1 index, 2 days, 3 time, 4 command,
	 * 5 enabled. Rule "2" goes into position 1.
	 */
	public void updateScheduleTable() {
		DBForChannelStroage db = new DBForChannelStroage(this);
		Cursor cursor = db.getAll();

		for (int n = 0; n < cursor.getCount(); n++) {
			cursor.moveToPosition(n);

			String IndexString = cursor.getString(1);
			String timeString = cursor.getString(3);
			String commandString = cursor.getString(4);
			String enable = cursor.getString(5);
			String dayss = cursor.getString(2);
			ArrayList<String> dayssString = new ArrayList<String>();
			
			String [] daysBasic = dayss.split(",");
			
			for (int i=0;i<daysBasic.length;i++) {
				dayssString.add(daysBasic[i]);
			}
			RecordObject targetRecordObject = new RecordObject(IndexString,
					timeString, commandString,enable);
			targetRecordObject.days = dayssString;
			record_record.set(Integer.valueOf(targetRecordObject.index)-1,
					targetRecordObject);
		}
		db.close();
		cursor.close();
		m_adapter.notifyDataSetChanged();
	}
	
	public void backToCameraLayout(View v) {
		setContentView(R.layout.main);
	}
	
	private void setCurrentTime() {
		// Twelve digits: year, month, day, hour and minute from the phone clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String currentDateandTime = sdf.format(new Date());
		Log.i("bird","http://"+m_IPString+"/date.cgi?action=set&time="+currentDateandTime);
		this.startHttpGet(m_IPString, "/date.cgi?action=set&time="+currentDateandTime, false, null, null, null, null);
	}
	
	
	/**
	 * Pads each part to two hex digits: (255, 8, 0) gives "#ff0800"; a value above 255 gives a
	 * longer part.
	 */
	public static String colorDecToHex(int r, int g, int b) {
	    String dr = Integer.toHexString(r);
	    String dg = Integer.toHexString(g);
	    String db = Integer.toHexString(b);
	    
	    if(dr.length() == 1)
	    	dr = "0" + dr;
	    if(dg.length() == 1)
	    	dg = "0" + dg;
	    if(db.length() == 1)
	    	db = "0" + db;
	
	    String colorHex  =  "#"+dr+dg+db;
	    return colorHex;
	}

	/**
	 * Caps the bar value at 90, then maps it back. With min 35, a value of 20 sends 55; in the
	 * fallback scale 20 sends 71.
	 */
	private void setVolumeNotiNumber(int targetVolume) {
		// cap the notification threshold at 90
		if (targetVolume >= 91) {
			targetVolume = 90;
		}
		
		int realTargetVolume;
		if(cVolMax > 0 && cVolMin > 0 && cVolMax > cVolMin) {
			realTargetVolume = targetVolume + cVolMin;
		}
		else {
			realTargetVolume = 91-targetVolume;
		}
		
		String targetUrl = "/param.cgi?action=update&VolumeDetection.Threshold="+realTargetVolume;
		startHttpGet(m_IPString,targetUrl,true,null,null,null,null);
		
	}

	private void getCurrentVolumeNotiNumber() {		
		String targetUrl = "/param.cgi?action=list&group=VolumeDetection";
		startHttpGet(m_IPString,targetUrl,false,null,null,null,null);
	}

	/**
	 * Inverse of setVolumeNotiNumber: with min 35 a threshold of 55 puts the thumb at 20; in the
	 * fallback scale 71 puts it at 20.
	 */
	private void setVolumeNotiNumberUI(int targetValue) {
		VerticalSeekBar volumeSeekBar = (VerticalSeekBar)findViewById(R.id.MseekBarVDT);
		if(cVolMax > 0 && cVolMin > 0 && cVolMax > cVolMin) {
			volumeSeekBar.setMax(cVolMax-cVolMin);
			volumeSeekBar.setProgressAndThumb(targetValue - cVolMin);
			Log.i("setVolumeNotiNumberUI", "------------>(1)"+targetValue);
		}
		else {
			volumeSeekBar.setMax(91);
			volumeSeekBar.setProgressAndThumb(91-targetValue);
			Log.i("setVolumeNotiNumberUI", "------------>(2)"+targetValue);
		}
	}
	
	private void NotFound404() {
		new AlertDialog.Builder(context)
		.setTitle(getString(R.string.error_occurred))
		.setMessage(getString(R.string.check_sd_card))
		.setNeutralButton(getString(R.string.button_ok), null)
		.show();
	}
	
	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		Log.i("record", "error occured");
		return false;
	}
	@Override
	public void onPrepared(MediaPlayer arg0) {
		recordBar.setVisibility(View.GONE);
		recordText.setVisibility(View.GONE);
		Log.i("record", "preparing video");
	}
	@Override
	public void onCompletion(MediaPlayer arg0) {
		Log.i("record", "preparing complete");	
	}

	
	@Override
	public void downliadSucceed(String path) {
		// dialog is the progress dialog shown when a remote record was chosen.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		// Opens the downloaded file only when nothing is recording or playing; live audio is
		// turned off and its button reset.
		if(isRecording()) {
			Toast.makeText(this, getString(R.string.action_stop_due_to_record),Toast.LENGTH_LONG).show();
		}
		else if(!isPlayingRecordVideoFile() && !isRecording()) {
			Intent intent = new Intent(this, VideoActivity.class);
			intent.putExtra("VIDEO", path);
			startActivity(intent);
			if(shouldPlayAudio)
				shouldPlayAudio = !shouldPlayAudio;
			ImageButton IB = (ImageButton) findViewById(R.id.audioButton);
			IB.setImageResource(R.drawable.audio_on);
		}
		else {
			Toast.makeText(this, getString(R.string.action_stop_due_to_playback),Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void downloadFailed(String url) {
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	@Override
	public void didFinishWithPostRequest(String requestString, String resultString,
			Header[] respondHeaders) {
		Log.i("data2", "post successed");
		// Only stored uploads (file_mp3) get a success message.
		if(requestString.endsWith("file_mp3")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.music_transmit_success));
			dialog.setNeutralButton(getString(R.string.button_ok), null);
			dialog.show();
		}
	}

	@Override
	public void didFailWithPostRequest(String requestString) {
		Log.i("data2", "post failed");
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.warning));
		dialog.setMessage(getString(R.string.music_transmit_fail));
		dialog.setNeutralButton(getString(R.string.button_ok), null);
		dialog.show();
	}

	static void itemDelete(String NAME, String TYPE, String PATH) {
		final String p_name = NAME;
		final String p_path = PATH;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(R.string.warning);
		dialog.setMessage(R.string.delete_file);
		dialog.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						String c_name = p_name;
						if(c_name!=null)
							c_name = c_name.replace("-", "");

						// the host (without port 8080) is the third segment of the path
						String c_ip = null;
						String c_path = p_path;
						if(c_path!=null) {
							String name [] = c_path.split("/");
							for ( int i=0 ; i < name.length ; i++ ) {
								if(name[i] != null && i==2) {
									c_ip = name[i];
									if(c_ip.endsWith("8080"))
										c_ip = c_ip.replace(":8080", "");
									break;
								}
							}
						}
						String result = null;
						try {
							result = test_run.getCmd(c_ip, "/filehandle.cgi?action=delete&"+c_name);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.cancel();
						// A delete that gets no reply leaves the list open and says so.
						if (result == null) {
							Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();
							return;
						}
						// Only a reply closes the record list; the list reopens from the camera's
						// data the next time.
						ad_delete.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	/**
	 * Records the app state, then finishes and ends the process, so nothing after this call runs.
	 */
	void exitApp(int nAppState) {
		GlobalApplication.SetAppState(nAppState,this);
		finish();
		System.exit(0);
	}

	/**
	 * Registers or cancels push notifications off the UI thread. It returns OPEN or CLOSE only
	 * with a registration id and a UID of at least 20 characters, otherwise ERROR, which SaveDB
	 * shows as a network warning.
	 */
	class ConnectNotif extends AsyncTask<String,Void,String> {
		static final String CN_OPEN = "regist";
		static final String CN_CLOSE = "cancel";
		static final String _OPEN="OPEN";
		static final String _CLOSE="CLOSE";
		static final String _ERROR="ERROR";
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// Dismisses the spinner from launchPIRNotificationDiaolg before the result is stored.
			ProgressD(-1);
			if(result !=null){
				SaveDB(result);
			}
		}
		
		@Override
		protected String doInBackground(String... pRegId) {
			String Open_close=_ERROR;	
			if( pRegId[0] == null || pRegId[1] == null)				
				return Open_close;
			
			String _UID = pRegId[1];
			String open = pRegId[0];

			GCMRegistrar.checkDevice(ELCamActivity.this);  
			GCMRegistrar.checkManifest(ELCamActivity.this); 		 
			String regId = GCMRegistrar.getRegistrationId(ELCamActivity.this);
			if (!TextUtils.isEmpty(regId) && _UID.length() >= 20) {
				HashMap<String, String> params = new HashMap<String, String>();
				if(open.equals("regist")){
					params.put("regId", regId);
					params.put("name", "Android");
					params.put("email", _UID);
					PostC2DM.startPostC2DM(params,ELCamActivity.this);
					Open_close = _OPEN;
				}
				else{
					params.put("gcm_regid", regId);
					params.put("targetCameraId", _UID);
					PostC2DM.cancelRegister(params,ELCamActivity.this);
					Open_close = _CLOSE;
				}
			}
			return Open_close;
		}
	}
	
	/**
	 * Names for the m_playbackMode values used by playData, playPic and StopButtonOnClick.
	 */
	public class PlaybackMode
	{
		public static final int PLAYBACKMODE_NONE = 0;
		public static final int PLAYBACKMODE_REMOTE_VIDEO = 1;
		public static final int PLAYBACKMODE_REMOTE_PICTURE = 2;
		public static final int PLAYBACKMODE_LOCAL_VIDEO = 3;
		public static final int PLAYBACKMODE_LOCAL_PICTURE = 4;
		public static final int PLAYBACKMODE_P2P_VIDEO = 5;
	}

	/**
	 * Names for the nightLightStatus codes sent as ColorLight.Color.
	 */
	private class NightLightColor
	{
		public static final int NIGHT_LIGHT_RED = 0;
		public static final int NIGHT_LIGHT_GREEN = 1;
		public static final int NIGHT_LIGHT_PURPLE = 2;
		public static final int NIGHT_LIGHT_YELLOW = 3;
		public static final int NIGHT_LIGHT_BLUE = 4;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static class FileUtil
	{
		/**
		 * check if the user installed SDCARD
		 */
		public static boolean checkSDCard()
		{
			// True only when external storage is mounted read-write.
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED))
				return true;
			else
				return false;
		}
		/**
		 * create the path in the SDcard you need
		 * @param pFolderPath
		 * @return Returns true if that folder did not exist and it was created, false otherwise
		 */
		public static boolean createFolder(String pFolderPath)
		{
			boolean _result = false;
			File _file = new File(pFolderPath);
			if (!_file.exists()){
				// Returns true whenever the folder was missing, even if mkdirs fails.
				_file.mkdirs();
				_result =  true;
			}
			return _result;
		}
		/**
		 * save the picture in SD Card<br>
		 * this path you can designate by this arg : pFileName
		 * @param pFolderPath  The picture you want to save folder path
		 * @param pBitmap      The picture you want to save
		 * @param pFileName    If you want to save picture, you need designeate a name
		 * @throws IOException If you want to create a file in SDcard, you must request
		 * writing SDCard's permissions
		 * @see android.permission.WRITE_EXTERNAL_STORAGE
		 */
		public static void saveBitmap(String pFolderPath, Bitmap pBitmap, String pFileName)
		throws IOException
		{
			String _folderPath = pFolderPath;
			if (!_folderPath.endsWith("/"))
				_folderPath += "/";
			File _file = new File(_folderPath + pFileName);
			OutputStream _outStream =  new FileOutputStream(_file);
			// JPEG at quality 90.
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 90, _outStream);
			_outStream.flush();
			_outStream.close();
		}
		/**
		 * get a file name use time
		 * @return a String use time how you can replace your file name.
		 */
		public static String getTimeName()
		{
			Date _date = new Date(System.currentTimeMillis());
			SimpleDateFormat _sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			Random _random = new Random();
			// A random number from 0 to 998 is appended with no separator, so two snapshots in the
			// same second rarely share a name.
			return _sdf.format(_date) + "" + _random.nextInt(999);
		}
	}

	/**
	 * Reuses one Toast and cancels it after a fixed time, 600 ms or 3000 ms, whatever duration was
	 * passed; each call restarts that time.
	 */
	public class CustomToast {
		private Toast toast;
		private Handler handler = new Handler();
		private Runnable runnable = new Runnable() {
			public void run() {
				toast.cancel();
			}
		};

		public void showToastShort(Context context, String toastText, int duration) {
			handler.removeCallbacks(runnable);

			if (toast != null)
				toast.setText(toastText);
			else
				toast = Toast.makeText(context, toastText, duration);

			handler.postDelayed(runnable, 600);

			toast.show();
		}
		
		public void showToastLong(Context context, String toastText, int duration) {
			handler.removeCallbacks(runnable);

			if (toast != null)
				toast.setText(toastText);
			else
				toast = Toast.makeText(context, toastText, duration);

			handler.postDelayed(runnable, 3000);

			toast.show();
		}
	}
	
	/**
	 * Counts the relay session's seconds. From 228 to 234 it shows a short warning each second, at
	 * 235 a long one, and when time is up it stops any recording and exits with state 2.
	 */
	public class RealyCounter extends CountDownTimer {
	
		CustomToast  alert = new CustomToast();

		public RealyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		/** Callback function, fired on regular interval */
		public void onTick(long millisUntilFinished) {
			count_sec++;
			if(count_sec >= 228 && count_sec < 235)
			{
				alert.showToastShort(ELCamActivity.this,getString(R.string.video_session_end),Toast.LENGTH_SHORT);
			}
			if(count_sec == 235)
			{
				alert.showToastLong(ELCamActivity.this,getString(R.string.video_session_end),Toast.LENGTH_LONG);
				
			}
		}
		/** Callback function, fired when the time is up **/
		public void onFinish() {
			Log.i("RealyMode", "End .....................");
			if(isRecording()) {
				recordButtonOnClick(null);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			exitApp(2);
		}
	}
	
	/**
	 * Site-survey rows: a lock for secured networks and a signal picture by percentage, where 60
	 * shows signal_2.
	 */
	class WifiSiteListAdapter extends ArrayAdapter<WifiSiteInfo> {
		public ArrayList<WifiSiteInfo> items;
		public Activity activity;
		public WifiSiteListAdapter(Activity a, int textViewResourceId, ArrayList<WifiSiteInfo> objects) {
			super(a, textViewResourceId, objects);
			items = objects;
			activity = a;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			GlobalApplication theApplication = (GlobalApplication) getApplication();
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.sitesurveylistcell, null);
			}
			
			WifiSiteInfo wifiSiteInfo = items.get(position);
			if (wifiSiteInfo != null) {
				TextView siteItemTxv = (TextView) v.findViewById(R.id.textViewSiteItem);
				ImageView siteLockedImv = (ImageView) v.findViewById(R.id.imageViewSiteLocked);
				ImageView signalIMV = (ImageView) v.findViewById(R.id.imageViewSignal);
				if (siteItemTxv != null) {
					siteItemTxv.setText(wifiSiteInfo.sSSID);
				}
				if (siteLockedImv != null) {
					if ((wifiSiteInfo.sAuthMode.equalsIgnoreCase("NONE")) ||
							(wifiSiteInfo.sAuthMode.equalsIgnoreCase("OPEN")))
					{
						siteLockedImv.setVisibility(android.view.View.INVISIBLE);
					}
					else {
						siteLockedImv.setVisibility(android.view.View.VISIBLE);
					}
				}

				if (signalIMV != null) {
					// Integer.valueOf throws when the signal is missing or not a number; a
					// negative value leaves the recycled picture.
					int nSignal=Integer.valueOf(wifiSiteInfo.sSignal);
					if(nSignal >= 75)
						signalIMV.setImageResource(R.drawable.signal_1);
					else if(nSignal >= 50)
						signalIMV.setImageResource(R.drawable.signal_2);
					else if(nSignal >= 25)
						signalIMV.setImageResource(R.drawable.signal_3);
					else if(nSignal >= 0)
						signalIMV.setImageResource(R.drawable.signal_4);
				}
			}
			return v;
		}
	}

	/**
	 * Rows for local files with a delete button; a delete removes the file and closes the list so
	 * it is rebuilt on the next open.
	 */
	class VideoFileListAdapter extends ArrayAdapter<HashMap<String,String>> {
		public ArrayList<HashMap<String,String>> items;
		public Activity activity;
		public VideoFileListAdapter(Activity a, int textViewResourceId, ArrayList<HashMap<String,String>> objects) {
			super(a, textViewResourceId, objects);
			items = objects;
			activity = a;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.videofilecell, null);
			}

			HashMap<String,String> targetItem = items.get(position);
			if(targetItem != null) {
				TextView fileName = (TextView) v.findViewById(R.id.textViewFileName);
				TextView fileSize = (TextView) v.findViewById(R.id.textViewFileSize);
				fileName.setText(targetItem.get("Name"));
				fileSize.setText(targetItem.get("Size"));

				ImageButton deleteButton = (ImageButton) v.findViewById(R.id.imageButtonDelete);
				// A focusable button inside a ListView row would block the row's item clicks.
				deleteButton.setFocusable(false);
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setTag(position);
				deleteButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// the clicked button carries the row index in its tag
						final View targetButton = v;
						AlertDialog.Builder dialog = new AlertDialog.Builder(ELCamActivity.this);
						dialog.setTitle(getString(R.string.warning));
						dialog.setMessage(getString(R.string.delete_file));
						dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int id) {
										// The tag holds the row index, which also indexes
										// fullVideoPathArray.
										Integer nTargetIndex = (Integer)(targetButton.getTag());
										File file = new File(fullVideoPathArray.get(nTargetIndex));
										file.delete();

										dialog.cancel();
										if(currentVideoFileListDialog != null) {
											currentVideoFileListDialog.cancel();
											currentVideoFileListDialog = null;
										}
									}
								});
						dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						dialog.show();
					}
				});
			}
			return v;
		}
	}
}
