/*
 * Sets up and drives a live camera view: BaseActivity builds a VideoGLSurfaceView inside the
 * display frame, then polls it every 200 ms to turn its state into calls on overridable hooks and
 * updates to on-screen text. The polling loop keeps previous-value fields for connection, playback
 * and P2P status, so each hook fires only when a value changes. Recording uses a second 5-second
 * watchdog that stops on low storage or after five minutes, and it shares
 * startTimeOfRecordingOrPlayback with the poller's elapsed-time label. Motion-detection regions
 * are scaled by ScaleWidth between view pixels and the 640-wide device grid in both directions.
 */
package com.es.jupiter.ibabyview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.es.jupiter.ibabyview.playRecord.PlaybackView;
import com.estagreen.GestureBaseView.GestureImageViewListener;

import java.io.File;
import java.util.ArrayList;

public class BaseActivity extends CommBaseActivity implements
		GestureImageViewListener {
	private final boolean BEBUG = false;

	/**
	 * Display-mode codes stored in currentDisplayMode and previousDisplayMode; UNKNOWN (-1) is the
	 * start value that the first polling tick uses to switch to LOADING.
	 */
	public class DisplayMode {
		public static final int DISPLAYMODE_UNKNOWN = -1;
		public static final int DISPLAYMODE_CAMERA = 0;
		public static final int DISPLAYMODE_LOADING = 1;
		public static final int DISPLAYMODE_RECORD_SETTING_ = 2;
		public static final int DISPLAYMODE_GMAP = 3;
	}

	public class Constants {
		/**
		 * Polling period in milliseconds for the status runnable built in
		 * prepareVideoGLSurfaceView; each tick re-posts itself with this delay.
		 */
		public static final int CommunicationInterval = 200;
		/**
		 * Free-space floor in bytes: 1024 * 1024 * 1024 = 1073741824, i.e. 1 GiB, checked against
		 * external storage while recording.
		 */
		public static final double MinimumFreeSpace = 1024.0 * 1024.0 * 1024.0;
	}

	public static final int NO_STORAGE_ERROR = -1;
	public static final int CANNOT_STAT_ERROR = -2;
	// variables for camera connection
	protected DP2PContext m_DP2PInstance = null;
	/**
	 * Connection state seen on the previous polling tick; comparing it with the current state
	 * tells a fresh connect or disconnect apart from a steady one.
	 */
	private boolean previousIsConnected = false;
	/**
	 * Playback state from the previous tick, used to detect the true-to-false edge that triggers
	 * onStopPlayingRecordedFile.
	 */
	private boolean previousIsPlayingRecordVideoFile = false;

	private int previousDisplayMode = DisplayMode.DISPLAYMODE_UNKNOWN;
	protected int currentDisplayMode = DisplayMode.DISPLAYMODE_UNKNOWN;

	private EPayloadInfo updatePayloadInfo = new EPayloadInfo();

	protected DP2P_Client theP2PClient = null;
	/**
	 * Last P2P status seen by the poller; it starts at 0, so the first real status (1 to 4) always
	 * counts as a change.
	 */
	protected int previousP2PClientStatus = 0;
	/**
	 * Set while the poller is in P2P status 1 and cleared on any other status, so status 1 is
	 * logged once per connecting phase.
	 */
	protected boolean p2pProgressDialogAppeared = false;

	// variables for display
	protected LinearLayout linearLayoutSideControls;
	protected FrameLayout seekBarFrameLayout;
	protected TextView recordVideoFileTextView;
	protected TextView fpsTextView;
	protected TextView P2PProTextView;
	protected VideoGLSurfaceView cameraView;
	protected View cameraCoverView;

	protected FrameLayout cropFrameLayout;

	protected ArrayList<MotionDetectionObject> MotionDetectionObjects;
	/**
	 * Factor from view pixels to the device's 640-pixel-wide grid, set as 640 / viewWidth;
	 * setRectangleFrame multiplies by it and mRunFaceDetection divides by it.
	 */
	protected float ScaleWidth;
	protected CropImageView mImageView;
	protected CropHighlightView mCrop;

	// variables for video recording
	protected ImageView recordingImageView;
	protected ImageView remoteRecordingImageView;
	protected ImageButton SDCardImageButton;
	protected ImageButton BulbImageButton;
	protected ImageView tempIcon;
	// start time of the current recording; 0 means no recording in progress
	private long startTimeOfRecordingOrPlayback;

	// variables for HTTP Get request
	protected String m_targetLogin;
	protected String m_targetPassword;
	FrameLayout frameLayout;

	protected int m_SourceType;
	protected String m_IPString;
	protected int m_ServPort;
	protected String m_targetUID;
	protected String m_CameraDescription;
	protected String m_httpAuthorizationString;
	int viewWidth;
	int viewHeight;
	public boolean isAddMotionDetection;
	boolean mWaitingToPick;
	boolean mSaving;
	private final Handler mHandler = new Handler();
	/**
	 * Second motion-detection query string, filled only for P2P sources with regions 2 and 3;
	 * setRectangleFrame sends only the first string itself.
	 */
	public String command2 = "";

	private final int MSG_STOP_SHOW_TMP = 0;
	private final int MILLISECOND = 1;
	// temperature polling state
	private boolean updateTmp = true;
	private boolean onTick = false;
	private int getTmpCounter = -10;
	private int countTmp = 0;
	private int showTmp = 2;
	private int P2PPlayProcNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("BaseActivity", "onDestroy");
		// reset the temperature polling state
		getTmpCounter = -10;
		countTmp = 0;
		showTmp = 0;
		P2PPlayProcNum = 0;
		// Assumes prepareVideoGLSurfaceView has already created cameraView; the call dereferences
		// it directly.
		cameraView.destroyView();
	}

	/**
	 * Must run after m_SourceType, m_IPString, m_ServPort, credentials and m_DP2PInstance are set,
	 * because they go straight into the VideoGLSurfaceView constructor. p2p_res picks the P2P
	 * video profile; -1 means use the default of 3.
	 */
	protected void prepareVideoGLSurfaceView(int p2p_res) {
		frameLayout = (FrameLayout) getWindow().getDecorView().findViewById(
				R.id.frameLayoutDisplayArea);
		LinearLayout layout = (LinearLayout) getWindow().getDecorView()
				.findViewById(R.id.LinearLayoutBottomControls);
		FrameLayout cameraFrameLayout = (FrameLayout) getWindow().getDecorView()
				.findViewById(R.id.cameraFrameLayout);
		FrameLayout liveimbntFrameLayout = (FrameLayout) getWindow()
				.getDecorView().findViewById(R.id.fl_liveBar);
		recordVideoFileTextView = (TextView) frameLayout
				.findViewById(R.id.textViewRecordVideoFileName);
		fpsTextView = (TextView) cameraFrameLayout
				.findViewById(R.id.textViewVideoFPS);
		P2PProTextView = (TextView) cameraFrameLayout
				.findViewById(R.id.textViewP2PPlayProgress);
		recordingImageView = (ImageView) frameLayout
				.findViewById(R.id.imageViewRecording);
		remoteRecordingImageView = (ImageView) frameLayout
				.findViewById(R.id.ibRemoteRecording);
		SDCardImageButton = (ImageButton) cameraFrameLayout
				.findViewById(R.id.btn_sdcard);
		BulbImageButton = (ImageButton) liveimbntFrameLayout
				.findViewById(R.id.bulbButton);
		tempIcon = (ImageView) findViewById(R.id.tempIcon);

		cameraView = new VideoGLSurfaceView(this, m_SourceType, m_IPString,
				m_ServPort, m_targetUID, m_targetLogin, m_targetPassword,
				m_httpAuthorizationString, m_DP2PInstance);

		// P2P device
		if (m_SourceType == 1) {
			// default to the highest video quality
			if (p2p_res == -1)
				p2p_res = 3;
			setP2PMode(true, m_DP2PInstance);

			cameraView.setImageSourceProfile(p2p_res,
					ELCamActivity.currentImageFPS);

			// Profile 3 is the only one that sets the first setVideoQ flag to true; every other
			// profile sends false.
			if (p2p_res == 3)
				DP2P_Client.setVideoQ(true, false);
			else
				DP2P_Client.setVideoQ(false, false);
		}

		Rect rectgle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int StatusBarHeight = rectgle.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		// The status bar height is the top of the visible frame; the title bar height is the gap
		// down to the content view.
		int titleBarHeight = contentViewTop - StatusBarHeight;
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nBottomOffset = 120;
		if (dm.densityDpi == 240) {
			// nBottomOffset
		} else if (dm.densityDpi == 160) {
			nBottomOffset = (int) (nBottomOffset * 0.66);
		} else if (dm.densityDpi == 120) {
			nBottomOffset = (int) (nBottomOffset * 0.5);
		}
		nBottomOffset = 0;
		// Fits a 4:3 view to the usable height, e.g. display height 800 and a 40 px status bar
		// give viewHeight 760 and viewWidth (int)(760 * 1.3333) = 1013.
		viewHeight = display.getHeight() - nBottomOffset - StatusBarHeight;
		viewWidth = (int) (viewHeight * 1.3333);
		cameraView.setLayoutParams(new Gallery.LayoutParams(viewWidth,
				viewHeight));

		cameraView.setSupportGesture(true);
		cameraView.setMaxScale(3.0f);
		cameraView.setMinScale(1.0f);
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
		// this creates a MUTABLE bitmap
		Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, conf);
		// Fills the view with a blank bitmap of the same size until frames arrive.
		cameraView.setImageBitmap(bmp);
		frameLayout.addView(cameraView);
		// With viewWidth 1280 this is 0.5, so a region at view x=200 maps to device x=100.
		ScaleWidth = 640 / (float) viewWidth;
		seekBarFrameLayout = (FrameLayout) findViewById(R.id.seekBarFrameLayout);
		seekBarFrameLayout.setVisibility(View.INVISIBLE);

		linearLayoutSideControls = (LinearLayout) findViewById(R.id.LinearLayoutSideControls);

		// An opaque black view the same size as the camera view, added after it so it can cover
		// the video when made visible.
		cameraCoverView = new View(this);
		cameraCoverView.setBackgroundColor(0xFF000000);
		cameraCoverView.setLayoutParams(new Gallery.LayoutParams(viewWidth,
				viewHeight));
		cameraCoverView.setVisibility(View.INVISIBLE);
		frameLayout.addView(cameraCoverView);

		recordVideoFileTextView.setText("");
		frameLayout.bringChildToFront(recordVideoFileTextView);

		recordingImageView.setVisibility(View.INVISIBLE);
		remoteRecordingImageView.setVisibility(View.INVISIBLE);

		// Each bringChildToFront moves its child above all others, so the later calls land higher;
		// layout1 ends up on top.
		frameLayout.bringChildToFront(recordingImageView);
		frameLayout.bringChildToFront(remoteRecordingImageView);
		frameLayout.bringChildToFront(SDCardImageButton);
		frameLayout.bringChildToFront(fpsTextView);
		frameLayout.bringChildToFront(P2PProTextView);
		frameLayout.bringChildToFront(tempIcon);

		Button btnSetRecord = (Button) findViewById(R.id.button3);
		Button button = (Button) findViewById(R.id.button4);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.m_layout);

		frameLayout.bringChildToFront(layout1);

		final ViewFlipper mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipperMain);

		btnSetRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewFlipper.setDisplayedChild(2);// 0 1 2
			}

		});
		// Sets currentDisplayMode to CAMERA before polling starts; the first tick then switches it
		// to LOADING.
		onWillSwitchDisplayMode(DisplayMode.DISPLAYMODE_CAMERA);

		// Status poller, first run 50 ms after posting and then every CommunicationInterval ms on
		// cameraView's message queue, so all UI updates run on the UI thread.
		Runnable r = new Runnable() {

			Boolean bFirstRunDone = false;

			@Override
			public void run() {
				boolean currentIsConnected = cameraView.isConnected();

				// update the display mode part

				if (previousDisplayMode == DisplayMode.DISPLAYMODE_UNKNOWN) {
					onWillSwitchDisplayMode(DisplayMode.DISPLAYMODE_LOADING);
					previousDisplayMode = DisplayMode.DISPLAYMODE_LOADING;

				}

				if (currentIsConnected == false) // means the camera is not
													// ready,
				{
					if (previousIsConnected == true) // becomes disconnect
					{
						onDisConnectedDevice(); // disconnect process
					}
				}
				else// means that the camera is ready
				{
					// On the disconnected-to-connected edge onConnectedDevice runs once; the
					// status hooks below run on every tick while connected.
					if (previousIsConnected == false) // becomes connect
					{
						onConnectedDevice(DisplayMode.DISPLAYMODE_CAMERA); // connected
																			// process
					}

					onUpdateLightStatus(cameraView.isLightOn());
					onUpdateRecordStatus(cameraView.isMemoryRecord());
					onUpdateSDCardStatus(cameraView.SDCardStatus());
					onUpdateOTAStatus(cameraView.OTAStatus());
					onUpdateBulbStatus(cameraView.isBulbOn());
					if (cameraView.shouldDoSnapshot()) {
						onShouldDoSnapshotFromRemote();
					}

				}

				// Must follow both branches so the next tick compares against this tick's value.
				previousIsConnected = currentIsConnected;
				// end of the display mode part

				boolean currentIsPlayingRecordVideoFile = isPlayingRecordVideoFile();
				if (currentIsPlayingRecordVideoFile == false
						&& previousIsPlayingRecordVideoFile == true) {
					// notify the system to do some views process
					onStopPlayingRecordedFile();
				}
				// playback stopped with an error
				if (PlaybackView.isPlaying
						&& PlaybackView.isStop == -2) {
					// notify the system to do some views process
					onStopPlayingRecordedFile();
				}
				previousIsPlayingRecordVideoFile = currentIsPlayingRecordVideoFile;
				// update recording time
				if (isRecording() && startTimeOfRecordingOrPlayback != 0) {

					long currentTime = System.currentTimeMillis();
					long secondsPlayed = (currentTime - startTimeOfRecordingOrPlayback) / 1000;

					String playedTimeString = String.format("%02d:%02d:%02d",
							secondsPlayed / 3600, secondsPlayed % 3600 / 60,
							secondsPlayed % 60);

					recordVideoFileTextView.setText(playedTimeString);
				}
				tempIcon.setVisibility(View.INVISIBLE);

				// FPS is only shown in live view (0) and P2P playback (5)
				if (ELCamActivity.m_playbackMode == 0
						|| ELCamActivity.m_playbackMode == 5)
					fpsTextView.setVisibility(View.VISIBLE);
				else
					fpsTextView.setVisibility(View.INVISIBLE);

				// P2P playback shows its progress
				if (ELCamActivity.m_playbackMode == 5) {
					P2PProTextView.setVisibility(View.VISIBLE);

					// A progress of 0 shows the loading text instead of "0%"; onStopP2PPlayback
					// receives the raw value on every tick in mode 5.
					P2PPlayProcNum = DP2P_Client.p2pPlayBackProgress;
					if (P2PPlayProcNum == 0) {
						P2PProTextView.setText(getString(R.string.loading));
					} else {
						P2PProTextView
								.setText(Integer.toString(P2PPlayProcNum)
										+ "%");
					}

					onStopP2PPlayback(P2PPlayProcNum);

				} else {
					P2PProTextView.setVisibility(View.INVISIBLE);

				}
				int current_fps = cameraView.getFPS();
				// Caps the displayed frame rate at the configured image FPS, so a measured 32 with
				// a setting of 30 shows 30.
				if (current_fps > ELCamActivity.currentImageFPS)
					current_fps = ELCamActivity.currentImageFPS;

				int current_bps = cameraView.getBPS();

				// Integer division, so 2047 bytes per second shows as 1 KBps.
				current_bps = current_bps / 1024;// to KBps
				fpsTextView.setText(String.valueOf(current_fps) + " FPS / "
						+ String.valueOf(current_bps) + " KBps");

				// P2P device: 1 connecting, 2 connected, 3 disconnected,
				// 4 connect failed
				if (m_SourceType == 1) {
					int newP2PClientStatus = cameraView.getP2PStatus();

					// Dialogs are driven by status changes only, so a steady status 3 or 4 shows
					// its alert once.
					if (newP2PClientStatus != previousP2PClientStatus) {
						if (newP2PClientStatus == 1) {
							if (p2pProgressDialogAppeared == false) {
								Log.i("BaseActivity", "Launch Progress Dialog..."
										+ this.toString());
								p2pProgressDialogAppeared = true;
							}
						} else {
							// Any status other than connecting closes the common progress dialog;
							// statuses 3 and 4 then show an alert whose OK button finishes the
							// activity.
							dismissCommonProgressDialog();
							p2pProgressDialogAppeared = false;

							if (newP2PClientStatus == 2) {
								// connected, nothing to show
							} else if (newP2PClientStatus == 3) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										BaseActivity.this);
								builder.setTitle("Camera disconnected.");
								DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										finish();
									}
								};
								builder.setNeutralButton(getString(R.string.button_ok),
										okClick);
								AlertDialog alert = builder.create();
								alert.show();

							} else if (newP2PClientStatus == 4) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										BaseActivity.this);
								builder.setTitle("Connect to Camera Fail.");
								DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										finish();
									}
								};
								builder.setNeutralButton(getString(R.string.button_ok),
										okClick);
								AlertDialog alert = builder.create();
								alert.show();

							}
						}

					}
					// Updated on every P2P tick, changed or not, so the next comparison uses this
					// tick's status.
					previousP2PClientStatus = newP2PClientStatus;
				}

				// poll again after the communication interval
				bFirstRunDone = true;
				cameraView.postDelayed(this, Constants.CommunicationInterval);
			}
		};
		cameraView.postDelayed(r, 50);
	}

	protected boolean isAudioAvailalbe() {
		return cameraView.isAudioDataAvailable();

	}

	protected byte[] getAudioData() {
		return cameraView.getAudioData();
	}

	private void parsePayloadAsEBikeInfo(byte[] payload,
			EPayloadInfo theEBikeInfo) {

	}

	public void onConnectingDevice() {

	}

	public void onConnectedDevice(int NewDisplayMode) {

	}

	public void onDisConnectedDevice() {

	}

	/***
	 * Called before switching to another display mode; remembers the new
	 * mode.
	 * 
	 * @param NewDisplayMode
	 */
	public void onWillSwitchDisplayMode(int NewDisplayMode) {
		currentDisplayMode = NewDisplayMode;
	}

	public void onUpdateEBikeInfo(EPayloadInfo UpdatedInfo) {

	}

	public void onUpdateLightStatus(boolean lightIsOn) {

	}

	public void onUpdateRecordStatus(int isRun) {

	}

	public void onUpdateSDCardStatus(int isSD) {

	}

	public void onUpdateResolutionStatus(int res) {

	}

	public void onUpdateOTAStatus(int res) {

	}

	public void onStopP2PPlayback(int pro) {

	}

	public void onUpdateBulbStatus(boolean isOn) {

	}

	/***
	 * Called when the remote camera asks for a snapshot.
	 */
	public void onShouldDoSnapshotFromRemote() {

	}

	/**
	 * Joins two bytes big-endian into a signed short. b1 is sign-extended, but the shift pushes
	 * its upper bits out, so 0xFF and 0x10 give 0xFF10 = -240, while 0x01 and 0xFF give 511.
	 */
	private static short twoBytesToShort(byte b1, byte b2) {
		short value = 0;
		value |= b1;
		value <<= 8;
		value |= (b2 & 0xFF);
		return value;
	}

	/**
	 * Joins four bytes big-endian into a non-negative long; every byte is masked first, so
	 * 0xFF,0xFF,0xFF,0xFF gives 4294967295, not -1.
	 */
	private static long fourBytesToLong(byte b1, byte b2, byte b3, byte b4) {
		long value = 0;
		value |= (b1 & 0xFF);
		value <<= 8;
		value |= (b2 & 0xFF);
		value <<= 8;
		value |= (b3 & 0xFF);
		value <<= 8;
		value |= (b4 & 0xFF);
		return value;
	}

	/**
	 * Returns 0 until prepareVideoGLSurfaceView has created cameraView.
	 */
	public double getVolume() {
		return cameraView == null ? 0 : cameraView.getVolume();
	}

	public double getTemperature() {

		return cameraView == null ? 0 : cameraView.getTemperature();

	}

	protected boolean isRecording() {
		return cameraView.isRecording();
	}

	/**
	 * Does nothing if cameraView is already recording. Otherwise it starts recording and a
	 * watchdog that checks every 5 seconds while recording lasts. The watchdog ends itself once
	 * cameraView reports not recording.
	 */
	protected void startRecord() {

		if (cameraView.isRecording() == false) {
			cameraView.startRecord();

			// start record timer
			recordingImageView.setVisibility(View.VISIBLE); // recording
															// indication on
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (cameraView.isRecording()) {

						long currentTime = System.currentTimeMillis();
						long secondsPlayed = (currentTime - startTimeOfRecordingOrPlayback) / 1000;

						// Below 1 GiB free, recording stops first and then the user is told why.
						double freeSpace = getExternalStorageFreeSpace();
						if (freeSpace < Constants.MinimumFreeSpace) {

							stopRecord();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									BaseActivity.this);
							builder.setMessage(getString(R.string.free_space_less_1024M_video_record));
							builder.setNeutralButton(getString(R.string.button_ok), null);
							AlertDialog alert = builder.create();
							alert.show();

						} else {
							// stop after five minutes
							if (secondsPlayed > 300) {
								stopRecord();
							} else {
								cameraView.postDelayed(this, 5000);
							}
						}

					}
				}
			};
			cameraView.postDelayed(r, 5000);
			// Set after the watchdog is posted, but the watchdog first runs 5 seconds later, so it
			// always sees this value.
			startTimeOfRecordingOrPlayback = System.currentTimeMillis();
		}
	}

	/**
	 * Does nothing unless recording. Resetting startTimeOfRecordingOrPlayback to 0 stops the
	 * poller's elapsed-time label, and the record button goes back to its idle image.
	 */
	protected void stopRecord() {
		if (cameraView.isRecording() == true) {
			cameraView.stopRecord();
			// stop record timer
			recordingImageView.setVisibility(View.INVISIBLE); // recording
																// indication
																// off
			((ImageButton) findViewById(R.id.recordButton))
					.setImageResource(R.drawable.record_2);
			recordVideoFileTextView.setText("");
			startTimeOfRecordingOrPlayback = 0;
		}

	}

	/***
	 * Checks whether the cameraView is playing a recorded video file.
	 */
	protected boolean isPlayingRecordVideoFile() {
		return cameraView.isPlayingRecordVideoFile();
	}

	/***
	 * Plays the given file on the camera view and shows its file name.
	 * 
	 * @param targetFilePathName
	 */
	protected void startPlayingRecordedFile(String targetFilePathName) {
		// Ignored while a file is already playing. The label shows the last path segment, e.g.
		// "/sdcard/rec/a.mp4" shows "a.mp4".
		if (cameraView.isPlayingRecordVideoFile() == false) {
			cameraView.startPlayingRecordedFile(targetFilePathName);

			final String[] stringCompomentArray = targetFilePathName
					.split("/");
			final String fileName = stringCompomentArray[stringCompomentArray.length - 1];
			recordVideoFileTextView.setText(fileName);
		}
	}

	/***
	 * Stops playing the recorded file.
	 */
	protected void stopPlayingRecordedFile() {
		if (cameraView.isPlayingRecordVideoFile() == true) {
			cameraView.stopPlayingRecordedFile();
		}
	}

	/***
	 * Called when playing the recorded file has stopped; clears the file name.
	 */
	public void onStopPlayingRecordedFile() {
		recordVideoFileTextView.setText("");
	}

	protected double getExternalStorageFreeSpace() {
		File path = Environment.getExternalStorageDirectory();
		return getFreeSpaceWithPath(path.getPath());
	}

	/**
	 * The block count is multiplied as a double, so large volumes do not overflow int; e.g.
	 * 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, beyond the int range.
	 */
	protected double getFreeSpaceWithPath(String targetPath) {
		File filePath = new File(targetPath);
		StatFs stat = new StatFs(targetPath);
		double free_memory = stat.getAvailableBlocks()
				* (double) stat.getBlockSize();
		Log.i("ELCamActivity",
				"Free Space of " + targetPath + " is :"
						+ String.valueOf(free_memory / 1024.0 / 1024.0) + "MB"
						+ (filePath.canWrite() ? " Writtable" : " x"));

		return free_memory;
	}

	public void addRectangleFrame(ArrayList<MotionDetectionObject> objects) {

	}

	// Builds the motion-detection update command; for P2P devices regions
	// 0-1 go into command and regions 2-3 into command2.
	protected void setRectangleFrame() {
		String command = "/param.cgi?action=update";
		if (m_SourceType != 1) {
			Rect temp;
			for (int i = 0; i < mImageView.mHighlightViews.size(); i++) {
				temp = mImageView.mHighlightViews.get(i).getCropRect();
				command += "&Motion.M" + i + ".X="
						+ (int) (temp.left * ScaleWidth + 0.5) + "&Motion.M"
						+ i + ".Y=" + (int) (temp.top * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Width="
						+ (int) ((temp.right - temp.left) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Height="
						+ (int) ((temp.bottom - temp.top) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Enabled="
						+ mImageView.MotionDetectionObjects.get(i).getStatus();

			}

		} else {

			Rect temp;
			for (int i = 0; i < 2; i++) {
				temp = mImageView.mHighlightViews.get(i).getCropRect();
				command += "&Motion.M" + i + ".X="
						+ (int) (temp.left * ScaleWidth + 0.5) + "&Motion.M"
						+ i + ".Y=" + (int) (temp.top * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Width="
						+ (int) ((temp.right - temp.left) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Height="
						+ (int) ((temp.bottom - temp.top) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Enabled="
						+ mImageView.MotionDetectionObjects.get(i).getStatus();

			}
			command2 = "/param.cgi?action=update";
			for (int i = 2; i < 4; i++) {
				temp = mImageView.mHighlightViews.get(i).getCropRect();
				command2 += "&Motion.M" + i + ".X="
						+ (int) (temp.left * ScaleWidth + 0.5) + "&Motion.M"
						+ i + ".Y=" + (int) (temp.top * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Width="
						+ (int) ((temp.right - temp.left) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Height="
						+ (int) ((temp.bottom - temp.top) * ScaleWidth + 0.5)
						+ "&Motion.M" + i + ".Enabled="
						+ mImageView.MotionDetectionObjects.get(i).getStatus();

			}
		}

		Log.i("MotionDetect", command);
		Log.i("MotionDetect", command2);
		// Only command is sent here; command2 stays in its field.
		startHttpGet(m_IPString, command, false, null, null, null, null);
	}

	/**
	 * Estimates how many pictures fit, assuming 400000 bytes each, e.g. 4,000,000 free bytes give
	 * 10; any failure to stat storage returns CANNOT_STAT_ERROR (-2).
	 */
	public static int calculatePicturesRemaining() {
		String sdcard = Environment.getExternalStorageDirectory().toString();
		try {
			StatFs stat = new StatFs(sdcard);
			float remaining = (float) stat.getAvailableBlocks()
					* stat.getBlockSize() / 400000.0F;
			return (int) remaining;
		} catch (Exception e) {
			return CANNOT_STAT_ERROR;
		}
	}

	/**
	 * Rebuilds the on-screen motion regions from MotionDetectionObjects, reversing
	 * setRectangleFrame's scaling. The highlight views are created on the main thread via
	 * mHandler.
	 */
	Runnable mRunFaceDetection = new Runnable() {
		Matrix mImageMatrix = new Matrix();

		// i is 1-based, so it reads object i - 1. Device coordinates are divided by ScaleWidth,
		// e.g. X=100 at 0.5 gives view x=200, and the rectangle spans X to X + Width.
		private void makeDefault(int i) {
			CropHighlightView hv = new CropHighlightView(mImageView);
			Rect imageRect = new Rect(0, 0, viewWidth, viewHeight);

			MotionDetectionObject temp = MotionDetectionObjects.get(i - 1);
			RectF cropRect = new RectF(temp.getX() / ScaleWidth, temp.getY()
					/ ScaleWidth, temp.getX() / ScaleWidth + temp.getWidth()
					/ ScaleWidth, temp.getY() / ScaleWidth + temp.getHeight()
					/ ScaleWidth);
			hv.setup(mImageMatrix, imageRect, cropRect, false, false);
			hv.setIsEnable(temp.getStatus());
			mImageView.add(hv);
		}

		@Override
		public void run() {
			// Identity matrix, so highlight rectangles are drawn in view coordinates unchanged.
			mImageMatrix.setValues(new float[] { 1.0F, 0.0F, 0.0F, 0.0F, 1.0F,
					0.0F, 0.0F, 0.0F, 1.0F });
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Adds one highlight view per object, then invalidates once so they all draw
					// together.
					for (int i = 1; i < MotionDetectionObjects.size() + 1; i++)
						makeDefault(i);
					mImageView.invalidate();
				}
			});
		}
	};

	@Override
	public void onTouch(float x, float y) {

	}

	@Override
	public void onScale(float scale) {

	}

	@Override
	public void onPosition(float x, float y) {

	}

	@Override
	public void m_onLongClick() {

	}

}
