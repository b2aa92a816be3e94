/*
 * Shows a camera video stream that a native library decodes and draws with GL. The stream comes
 * from a local network server, from a peer-to-peer client or from a recorded file. GLRenderer
 * drives each frame on the GL thread. Control calls from other threads tear down native state
 * while holding JNIControlLock, then set bShouldInitGL so that the next onDrawFrame runs
 * doInitJob. In P2P mode, video and audio are taken from the static lists of DP2P_Client and
 * status getters read its static fields; in the other modes each query goes to native code.
 */
package com.es.jupiter.ibabyview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;

import com.estagreen.GestureBaseView.GestureBaseView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The zoom state read by the renderer (scale, scaleAdjust, x, y) is inherited from
 * GestureBaseView, not declared here.
 */
public class VideoGLSurfaceView extends GestureBaseView {

	private String m_server_ip = null;
	private int m_server_port;
	private int m_SourceType = SourceType.SOURCE_TYPE_UNKNOWN; // 0: Local LAN, 1: P2P, 2: RecordVideoPlayBack
	private String m_targetUID = null;
	private String m_targetLogin = null;
	private String m_targetPassword = null;
	private String m_httpAuthorizationString = null;

	/**
	 * This array is reused and handed out by getCurrentPayLoad, so callers always get the same
	 * array, and its contents change on the next call.
	 */
	private byte[] currentPayLoadBuffer = new byte[1024];
	/**
	 * Sized to hold four 1024-byte P2P audio packets side by side, and reused by every
	 * getAudioData call.
	 */
	private byte[] currentAudioBuffer = new byte[1024 * 4];
	/**
	 * Rebuilt by doInitJob to match the current image profile, and recycled both on re-init and in
	 * destroyView.
	 */
	private Bitmap currentSnapshotBitmap;

	/**
	 * Set by control calls and by onSurfaceCreated. onDrawFrame spends one whole frame running
	 * doInitJob on the GL thread, then clears it.
	 */
	private boolean bShouldInitGL = false;
	/**
	 * Serialises native calls between the GL thread and control calls, so native_destroy never
	 * runs during a render or an init.
	 */
	private Object JNIControlLock = new Object();
	/**
	 * Raised around control calls that take the lock, so onDrawFrame returns at once instead of
	 * waiting on the lock.
	 */
	private boolean bIsSettingImageSourceProfile = false;

	DP2P_Client theP2PClient = null;

	private DP2PContext m_DP2PInstance = null;
	/**
	 * When true, the next P2P frame drawn is the newest one buffered, and older video and queued
	 * audio are dropped; doInitJob sets it back to true.
	 */
	private boolean bTheFirstRender = true;
	private boolean bTheFirstAudio = true;
	/**
	 * Read by native_init once, then cleared in doInitJob, so later re-inits do not reopen the
	 * file.
	 */
	private String playbackTargetFilePathname;

	/**
	 * True while getAudioData drains the shared audio list; isAudioDataAvailable reports false
	 * during that time.
	 */
	private boolean bHandlingP2PAudio = false;

	private Activity theContextActivity;

	static {
		// Loaded when the class is loaded, before any native method below can be called.
		System.loadLibrary("ffmpeg");
	}

	/**
	 * Fills a three-byte array whose bits SystemState decodes.
	 */
	static native void native_getCameraState(byte[] state);

	native int native_getSystemContent();

	native void native_init(String playbackTargetFilePathname, String serverIp, int sourceType,
			String httpAuthorizationString);

	native void native_destroy();

	native void native_gl_render();

	native void native_gl_resize(int w, int h);

	native boolean native_setZoomParamters(float scale, float x, float y);

	native boolean native_setImageSourceProfile(int imageSourceProfile, int FPS);

	native int native_getImageSourceProfile();

	native void native_getCurrentPayLoad(byte[] payload);

	native boolean native_isAudioDataAvailable();

	native void native_getAudioData(byte[] audioDataBuffer);

	native void native_getSnapshot(Bitmap bitmap);

	native boolean native_shouldDoSnapshot();

	native boolean native_isConnected();

	native boolean native_isBulbOn();

	native boolean native_isLightOn();

	native double native_getVolume();

	native double native_getVolumeTriggered();

	native int native_getTemperature();

	native void native_start();

	native boolean native_isRecording();

	native void native_startRecord(String targetPathString);

	native void native_stopRecord();

	native void native_setP2PFrameData(int frameDataSize, byte[] frameData);

	native boolean native_isPlayingRecordVideoFile();

	native int native_getFPS();

	native int native_getBPS();

	native void native_pcmToAdpcmConvert(byte[] inputArray, int input_buff_size, byte[] outputArray);

	public VideoGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Starts native_start in the background and installs the renderer. In P2P mode the first
	 * native init comes later, from onSurfaceCreated.
	 */
	public VideoGLSurfaceView(final Activity context, int sourceType, String server_ip, int server_port,
			String targetUID, String targetLogin, String targetPassword, String httpAuthorizationString,
			DP2PContext DP2PInstance) {
		super(context);
		this.theContextActivity = context;

		this.playbackTargetFilePathname = null;

		this.m_SourceType = sourceType;
		this.m_server_ip = server_ip;
		this.m_server_port = server_port;
		this.m_targetUID = targetUID;
		this.m_targetLogin = targetLogin;
		this.m_targetPassword = targetPassword;
		this.m_httpAuthorizationString = httpAuthorizationString;
		this.m_DP2PInstance = DP2PInstance;

		// native_start runs on its own thread, so the constructor returns without waiting for it.
		new Thread() {
			@Override
			public void run() {
				VideoGLSurfaceView.this.native_start();
			}
		}.start();

		setRenderer(new GLRenderer());
	}

	public VideoGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The flag is raised around native_destroy so that a frame arriving meanwhile skips drawing
	 * instead of blocking.
	 */
	public void destroyView() {
		super.onPause();
		if (this.theP2PClient != null) {
			this.theP2PClient.stop();
		}

		this.bIsSettingImageSourceProfile = true;
		synchronized (this.JNIControlLock) {
			this.native_destroy();
		}
		this.bIsSettingImageSourceProfile = false;

		if (this.currentSnapshotBitmap != null && !this.currentSnapshotBitmap.isRecycled()) {
			this.currentSnapshotBitmap.recycle();
			this.currentSnapshotBitmap = null;
		}
	}

	private void setSourceType(int sourceType) {
		this.m_SourceType = sourceType;
	}

	/**
	 * In P2P mode only a status of 2 counts as connected; with no client, getP2PStatus gives 0,
	 * which yields false.
	 */
	public boolean isConnected() {
		boolean result = true;

		if (this.m_SourceType == SourceType.SOURCE_TYPE_P2P) // P2P
		{
			if (getP2PStatus() != 2) {
				result = false;
			}
		} else {
			if (!native_isConnected())
				result = false;
		}

		return result;
	}

	/**
	 * Returns 0 until onSurfaceCreated has created a client; after that it returns the status
	 * shared by DP2P_Client.
	 */
	public int getP2PStatus() {
		return (this.theP2PClient == null ? 0 : DP2P_Client.currentStatus);
	}

	public int getTemperature() {
		return (this.m_SourceType == SourceType.SOURCE_TYPE_P2P ? DP2P_Client.currentTemperature
				: native_getTemperature());
	}

	public double getVolume() {
		return (this.m_SourceType == SourceType.SOURCE_TYPE_P2P ? DP2P_Client.currentVolume : native_getVolume());

	}

	/**
	 * The value is truncated first, so 1.7 becomes 1 and yields true, while 2.0 yields false.
	 */
	public boolean getVolumeTriggered() {
		int vol = (int) this._getVolumeTriggered();
		Log.i("bird", "notification launched! for volume" + vol);

		if (vol == 1) // on
			return true;
		else
			return false;

	}

	// triggered alarm state, truncated to a whole number
	private double _getVolumeTriggered() {
		return (int) native_getVolumeTriggered();

	}

	public boolean isBulbOn() {
		return (this.m_SourceType == SourceType.SOURCE_TYPE_P2P ? DP2P_Client.currentBulbStatus : native_isBulbOn());
	}

	public boolean isLightOn() {
		return native_isLightOn();
	}

	/**
	 * This getter and the three below read the static DP2P_Client fields in P2P mode; in other
	 * modes they decode native camera state through SystemState.
	 */
	public int isMemoryRecord() {
		return (this.m_SourceType == SourceType.SOURCE_TYPE_P2P ? DP2P_Client.currentMemoryRecord : RecordState());
	}

	public int SDCardStatus() {
		return (this.m_SourceType == SourceType.SOURCE_TYPE_P2P ? DP2P_Client.currentSDCardStatus : SDCardState());
	}

	public int ResolutionStatus() {
		return (this.m_SourceType == SourceType.SOURCE_TYPE_P2P ? DP2P_Client.currentResolutionStatus
				: ResolutionState());
	}

	public int OTAStatus() {
		return (this.m_SourceType == SourceType.SOURCE_TYPE_P2P ? DP2P_Client.currentOTAStatus : OTAState());
	}

	public boolean shouldDoSnapshot() {
		return native_shouldDoSnapshot();
	}

	/**
	 * Returns the shared buffer itself, not a copy.
	 */
	public byte[] getCurrentPayLoad() {
		native_getCurrentPayLoad(this.currentPayLoadBuffer);

		return this.currentPayLoadBuffer;
	}

	/**
	 * The threshold of four matches getAudioData, which takes exactly four packets per call.
	 */
	public boolean isAudioDataAvailable() {
		boolean result = false;

		if (this.m_SourceType == SourceType.SOURCE_TYPE_P2P) // P2P
		{
			if (!this.bHandlingP2PAudio) {
				synchronized (DP2P_Client.audioFrameBuffer) {
					int bufferSize = DP2P_Client.audioFrameBuffer.size();

					if (bufferSize >= 4) {
						result = true;
					}
				}
			}
		} else {
			if (native_isAudioDataAvailable()) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Given six queued packets, four are removed and copied to offsets 0, 1024, 2048 and 3072, and
	 * two stay queued. With fewer than four queued, the call returns the previous buffer contents
	 * unchanged.
	 */
	public byte[] getAudioData() {
		byte[] result = null;

		if (this.m_SourceType == SourceType.SOURCE_TYPE_P2P) // P2P
		{
			// The size is checked again under the lock, because another thread can shrink the list
			// between the two checks.
			if (DP2P_Client.audioFrameBuffer.size() >= 4) {
				this.bHandlingP2PAudio = true;

				synchronized (DP2P_Client.audioFrameBuffer) {
					if (DP2P_Client.audioFrameBuffer.size() < 4) {
						this.bHandlingP2PAudio = false;
						return null;
					}

					byte[] aPacket = null;

					for (int iPacketProcessed = 0; iPacketProcessed < 4; ++iPacketProcessed) {
						if (this.bTheFirstAudio) {
							aPacket = DP2P_Client.audioFrameBuffer.get(0);
							DP2P_Client.audioFrameBuffer.remove(0);

							this.bTheFirstAudio = false;
						} else {
							aPacket = DP2P_Client.audioFrameBuffer.get(0);
							DP2P_Client.audioFrameBuffer.remove(0);

						}

						// A packet of 1500 bytes is cut to 1024. A packet of 600 bytes fills only
						// 600, and the rest of that slot keeps older bytes.
						int packetOffset = iPacketProcessed * 1024;
						int copyLength = Math.min(aPacket.length,
								Math.min(1024, this.currentAudioBuffer.length - packetOffset));
						System.arraycopy(aPacket, 0, this.currentAudioBuffer, packetOffset, copyLength);
					}
				}

				this.bHandlingP2PAudio = false;
				result = this.currentAudioBuffer;
			} else {
				result = this.currentAudioBuffer;
			}
		} else {
			native_getAudioData(this.currentAudioBuffer);
			result = this.currentAudioBuffer;
		}

		return result;
	}

	public Bitmap getSnapshot() {
		this.bIsSettingImageSourceProfile = true;
		synchronized (this.JNIControlLock) {
			native_getSnapshot(this.currentSnapshotBitmap);
		}
		this.bIsSettingImageSourceProfile = false;
		return this.currentSnapshotBitmap;
	}

	/**
	 * Tears down native state and stores the new profile. Rebuilding is left to the GL thread
	 * through bShouldInitGL, so the bitmap size follows the new profile.
	 */
	public void setImageSourceProfile(int targetProfile, int targetFPS) {
		this.bIsSettingImageSourceProfile = true;
		synchronized (this.JNIControlLock) {
			native_destroy();

			native_setImageSourceProfile(targetProfile, targetFPS);

			this.bShouldInitGL = true;
		}
		this.bIsSettingImageSourceProfile = false;
	}

	/**
	 * The new source type is stored before native_destroy, so the next doInitJob passes it to
	 * native_init.
	 */
	public void restartCameraVideo(int SourceType) {
		this.bIsSettingImageSourceProfile = true;
		synchronized (this.JNIControlLock) {
			setSourceType(SourceType);
			native_destroy();

			this.bShouldInitGL = true;
		}
		this.bIsSettingImageSourceProfile = false;
	}

	public boolean isRecording() {
		return native_isRecording();
	}

	/**
	 * The folder is created under external storage before native code starts writing into it.
	 */
	public void startRecord() {
		String targetFolderPath = Environment.getExternalStorageDirectory() + "/"
				+ ELCamActivity.RecordVideoFolderName;

		ELCamActivity.FileUtil.createFolder(targetFolderPath);

		native_startRecord(targetFolderPath);
	}

	public void stopRecord() {
		native_stopRecord();
	}

	public boolean isPlayingRecordVideoFile() {
		return native_isPlayingRecordVideoFile();
	}

	public int getFPS() {
		return native_getFPS();
	}

	public int getBPS() {
		return native_getBPS();
	}

	/**
	 * The path is kept until the next doInitJob hands it to native_init, which then clears it.
	 */
	public void startPlayingRecordedFile(String targetFilePathName) {
		this.bIsSettingImageSourceProfile = true;
		synchronized (this.JNIControlLock) {
			setSourceType(SourceType.SOURCE_TYPE_RECORDVIDEOPLAYBACK);
			native_destroy();

			playbackTargetFilePathname = targetFilePathName;

			this.bShouldInitGL = true;
		}
		this.bIsSettingImageSourceProfile = false;
	}

	/**
	 * Leaves the source type unchanged; the re-init runs with a null playback path.
	 */
	public void stopPlayingRecordedFile() {
		this.bIsSettingImageSourceProfile = true;
		synchronized (this.JNIControlLock) {
			native_destroy();

			playbackTargetFilePathname = null;

			this.bShouldInitGL = true;
		}
		this.bIsSettingImageSourceProfile = false;
	}

	public void pcmToAdpcmConvert(byte[] inputArray, int input_buff_size, byte[] outputArray) {
		native_pcmToAdpcmConvert(inputArray, input_buff_size, outputArray);
	}

	class GLRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
			// Skips this frame entirely while a control call holds the lock or is waiting for it.
			if (VideoGLSurfaceView.this.bIsSettingImageSourceProfile) {
				return;
			}

			synchronized (VideoGLSurfaceView.this.JNIControlLock) {
				// An init frame draws nothing; normal rendering resumes on the following frame.
				if (VideoGLSurfaceView.this.bShouldInitGL) {
					doInitJob();
					VideoGLSurfaceView.this.bShouldInitGL = false;

					return;
				}

				// Zoom values from the gestures are sent to native code before every render.
				float adjustedScale = VideoGLSurfaceView.this.scale * VideoGLSurfaceView.this.scaleAdjust;
				VideoGLSurfaceView.this.native_setZoomParamters(adjustedScale, VideoGLSurfaceView.this.x,
						VideoGLSurfaceView.this.y);

				if (VideoGLSurfaceView.this.m_SourceType == SourceType.SOURCE_TYPE_P2P) {
					byte[] targetFrame = null;
					if (DP2P_Client.videoFrameBuffer.size() > 0) {
						synchronized (DP2P_Client.videoFrameBuffer) {
							// On the first frame after init, the newest frame is shown and all
							// older video and audio is discarded, so playback starts from the
							// latest frame rather than the backlog.
							if (VideoGLSurfaceView.this.bTheFirstRender) {
								targetFrame = DP2P_Client.videoFrameBuffer
										.get(DP2P_Client.videoFrameBuffer.size() - 1);
								DP2P_Client.videoFrameBuffer.clear();

								synchronized (DP2P_Client.audioFrameBuffer) {
									DP2P_Client.audioFrameBuffer.clear();
								}

								VideoGLSurfaceView.this.bTheFirstRender = false;
							} else {
								// After the first frame, frames are taken oldest first, one per
								// draw.
								targetFrame = DP2P_Client.videoFrameBuffer.get(0);

								DP2P_Client.videoFrameBuffer.remove(0);
							}
						}

						if (targetFrame != null) {
							native_setP2PFrameData(targetFrame.length, targetFrame);

							native_gl_render();
						} else {
							native_setP2PFrameData(0, null);

							native_gl_render();
						}
					} else {
						// With no frame queued, native code gets size 0 and null, and still
						// renders.
						native_setP2PFrameData(0, null);

						native_gl_render();
					}
				} else {
					native_gl_render();
				}
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			native_gl_resize(width, height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// In the other modes this callback does nothing, and bShouldInitGL stays as it was.
			if (VideoGLSurfaceView.this.m_SourceType == SourceType.SOURCE_TYPE_P2P) {
				// A recreated surface keeps the client that is already running.
				if (VideoGLSurfaceView.this.theP2PClient == null) {
					VideoGLSurfaceView.this.theP2PClient = new DP2P_Client(VideoGLSurfaceView.this.m_DP2PInstance);
					// The client starts on its own thread. After start returns, getVideoQ chooses
					// profile 3 or 2 at 25 FPS, and setImageSourceProfile in turn requests a
					// re-init.
					Runnable P2PJobRunnable = new Runnable() {
						@Override
						public void run() {
							VideoGLSurfaceView.this.theP2PClient.start(VideoGLSurfaceView.this.m_targetUID,
									VideoGLSurfaceView.this.m_targetLogin, VideoGLSurfaceView.this.m_targetPassword);
							if (DP2P_Client.getVideoQ()) {
								VideoGLSurfaceView.this.setImageSourceProfile(3, 25);
							} else {
								VideoGLSurfaceView.this.setImageSourceProfile(2, 25);
							}
						}
					};
					Thread p2pThread = new Thread(P2PJobRunnable, "P2P Thread");
					p2pThread.start();
				}

				// Requests an init on the next frame, including when the surface is recreated.
				VideoGLSurfaceView.this.bShouldInitGL = true;
			}
		}
	}

	/**
	 * Runs on the GL thread while holding JNIControlLock, called from onDrawFrame. It passes the
	 * current path, server, source type and authorization to native_init, rebuilds the snapshot
	 * bitmap and resets both first-packet flags.
	 */
	private void doInitJob() {
		DisplayMetrics dm = new DisplayMetrics();
		this.theContextActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int densityDpi = dm.densityDpi;

		Display display = this.theContextActivity.getWindowManager().getDefaultDisplay();

		int displayHeight = display.getHeight();
		int displayWidth = display.getWidth();
		this.native_init(this.playbackTargetFilePathname, this.m_server_ip, this.m_SourceType,
				this.m_httpAuthorizationString);

		if (this.playbackTargetFilePathname != null) {
			this.playbackTargetFilePathname = null;
		}

		if (this.currentSnapshotBitmap != null && !this.currentSnapshotBitmap.isRecycled()) {
			this.currentSnapshotBitmap.recycle();
			this.currentSnapshotBitmap = null;
		}

		// The profile is read after native_init, so the bitmap size matches the state that was
		// just initialised.
		int nCurrentImageSoureProfile = this.native_getImageSourceProfile();

		// profiles 3 and 1 produce 640x480 frames, the rest 320x240
		if ((nCurrentImageSoureProfile == 3)
				|| (nCurrentImageSoureProfile == 1)) {
			this.currentSnapshotBitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		} else {
			this.currentSnapshotBitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		}

		this.bTheFirstRender = true;
		this.bTheFirstAudio = true;
	}

	/**
	 * Selectors for SystemState, telling it which bits to decode.
	 */
	public class SystemMode {
		public static final int SYSTEMMODE_NONE = 0;
		public static final int SYSTEMMODE_RECORD = 1;
		public static final int SYSTEMMODE_SD = 2;
		public static final int SYSTEMMODE_RESOLUTION = 3;
		public static final int SYSTEMMODE_OTA = 4;
	}

	/**
	 * Values stored in m_SourceType; they choose between the P2P path and the native path.
	 */
	public class SourceType {
		public static final int SOURCE_TYPE_UNKNOWN = -1;
		public static final int SOURCE_TYPE_LOCALLAN = 0;
		public static final int SOURCE_TYPE_P2P = 1;
		public static final int SOURCE_TYPE_RECORDVIDEOPLAYBACK = 2;
	}

	/**
	 * Shared buffer that native_getCameraState refills on each SystemState call.
	 */
	byte[] state = new byte[3];

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public int RecordState() {
		return SystemState(SystemMode.SYSTEMMODE_RECORD);
	}

	public int SDCardState() {
		return SystemState(SystemMode.SYSTEMMODE_SD);

	}

	public int ResolutionState() {

		return SystemState(SystemMode.SYSTEMMODE_RESOLUTION);
	}

	public int OTAState() {

		return SystemState(SystemMode.SYSTEMMODE_OTA);
	}

	/**
	 * For a record query, with bit 0x01 of byte 0 set, the cause is checked in order manual,
	 * motion, volume, PIR, giving 1 to 4. For example, byte 1 equal to 0x18 gives 2. If no cause
	 * bit is set, the result is 0. An unknown mode also yields 0.
	 */
	public int SystemState(int mode) {
		native_getCameraState(state);
		int i_state = 0;

		switch (mode) {
		case SystemMode.SYSTEMMODE_RECORD:
			int record = state[0] & 0x01;
			if (record != 0) {
				int r_manual = state[1] & 0x01;
				int r_motion = state[1] & 0x08;
				int r_volume = state[1] & 0x10;
				int r_pir = state[1] & 0x20;

				if (r_manual != 0)
					i_state = 1;
				else if (r_motion != 0)
					i_state = 2;
				else if (r_volume != 0)
					i_state = 3;
				else if (r_pir != 0)
					i_state = 4;

			} else
				i_state = 0;

			break;
		case SystemMode.SYSTEMMODE_OTA:
			// Masking a signed byte with 0x80 still tests the top bit, because the result is an
			// int.
			int r_ota = state[0] & 0x80;
			if (r_ota != 0) {
				i_state = 1;
			} else
				i_state = 0;
			break;
		case SystemMode.SYSTEMMODE_RESOLUTION:
			// Gives -1 when switch bit 0x10 of byte 2 is clear; otherwise bit 0x20 picks 1 or 0.
			i_state = -1;
			int r_switch = state[2] & 0x10;

			if (r_switch != 0) {
				int r_res = state[2] & 0x20;
				if (r_res != 0)
					i_state = 1;
				else
					i_state = 0;

			}
			break;
		case SystemMode.SYSTEMMODE_SD:
			// SD state is bit 0x08 of byte 2.
			int r_SD = state[2] & 0x08;
			if (r_SD != 0) {
				i_state = 1;
			} else
				i_state = 0;
			break;
		}
		return i_state;
	}
}
