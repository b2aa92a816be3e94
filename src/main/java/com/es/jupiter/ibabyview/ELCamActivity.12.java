package com.es.jupiter.ibabyview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.es.jupiter.ibabyview.playRecord.PlaybackView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements 
	SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener
{
    // Stops a running recording when the timer runs out.
    public class RecordCounter extends CountDownTimer{
		public RecordCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The recording is stopped only if it is still running, since a manual stop may
			// already have ended it. recordButtonOnClick toggles, so calling it when idle would
			// start a new recording.
			if(isRecording()){
				recordButtonOnClick(null);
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
    RecordCounter exitRecordCounter;
    
    ImageView im_showImage;
    LinearLayout ll_liveBar;
	LinearLayout ll_playBar;
	
	boolean isLedOn = false;
	
	/**
	 * Static, so the mode is shared by every instance of this activity.
	 */
	public static int m_playbackMode = 0;
	
	ArrayList<RecordObject> record_record = null; 
    RecordAdapter m_adapter = null;
    
    private int i = 0;
    private int j = 0;
    
	private Handler handler = new Handler();

	/**
	 * Scans one file. The connection is opened in the constructor and closed once the scan
	 * completes.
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
		// Volume is sent to the camera only when the user releases the thumb, not on every
		// progress change.
		seekBar.setProgress(progress);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		setVolumeNotiNumber(seekBar.getProgress());
	}
	
	
	private boolean isAudioRecording = false;

	public void p2pTalkProcess() throws UnknownHostException, IOException {
		int frequency = 22050; 	//Hz
		int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioRecord.getMinBufferSize(frequency,channelConfiguration, audioEncoding);
		
		// The buffer is four times the platform minimum for 22050 Hz mono 16-bit, giving each read
		// more room before samples are dropped.
		bufferSize <<= 2;
		
		byte[] buffer = new byte[bufferSize];
		
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, frequency, channelConfiguration,audioEncoding, bufferSize);
		audioRecord.startRecording();
		int len = 0;
		// Clearing isAudioRecording ends capture only after the current read returns, and it also
		// stops the inner chunk loop mid-buffer.
		while ((len = audioRecord.read(buffer, 0, bufferSize)) != -1 && isAudioRecording) {
			byte[] ucTmpBuffer = new byte[256];
			int i = 0;
			// Convert the PCM data to ADPCM in chunks of at most 256 bytes
			while(i < len && isAudioRecording) {
				int uiSize = 256;
				if(i+uiSize>len)
					uiSize = len-i;
				
				// PCM-to-ADPCM packs four bytes (two 16-bit samples) into one byte, so a full
				// 256-byte chunk yields 64 bytes and the last, shorter chunk of a read yields
				// len-i divided by 4.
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
		// Headers and the multipart preamble go out before any audio. With no Content-Length, the
		// body is delimited only by the closing boundary written after the loop.
		out.write((header+host+keepAlive+connectionStr + referer + contentType + "\r\n" + start + headerStr+inputSource).getBytes("UTF-8"));
		
		int len = 0;
		while ((len = audioRecord.read(buffer, 0, bufferSize)) != -1 && isAudioRecording) {
			out.write(buffer, 0, len);
		}
		
		// The closing boundary must follow the last audio bytes and precede closing the socket, or
		// the form body stays unterminated.
		out.write(endData);
		audioRecord.stop();
		audioRecord.release();
		out.close();
		socket.close();
		
		isAudioRecording = false;
	}
	
	public void snapshotButtonOnClick(View v) {
		JsonPlayBackDialog.clearPlaybackRecord();
		
		// The snapshot is refused when less than 1 GiB is free. The button has not been disabled
		// yet, so returning here leaves it clickable.
		if (getExternalStorageFreeSpace() < 1024 * 1024 * 1024) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.free_space_less_1024M_snapshot));
			builder.setNeutralButton(getString(R.string.button_ok), null);
			
			AlertDialog alert = builder.create();
			alert.show();
			return;
		}
	
		// v is null when this is called from code rather than a click. The button is disabled
		// while saving and re-enabled on every later exit path.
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
			String fileName = FileUtil.getTimeName() + ".jpg";
			FileUtil.createFolder(folderPath);	
			if (tmpBitmap != null) {			 
					try {
						FileUtil.saveBitmap(folderPath, tmpBitmap,fileName);
			
						File fin = new File(folderPath + fileName);
						// The file is registered with the media scanner so that it appears in
						// gallery apps.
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
			// v must be non-null here.
			v.setClickable(true);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(this, "com.android.camera.ImageGallery");
			startActivity(intent);
			// This activity is closed after the gallery is launched.
			finish();
		}
	}

	private boolean lastLightIsOn = false;
	public void lightButtonOnClick(View v) {
		// For source type 1 only the local state and icon change, and nothing is sent to the
		// camera. The icon shows the action the next tap will take.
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
				// The Authorization header is added only when credentials are set. Otherwise the
				// request goes out without extra headers.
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
		// Passing true with a title and message shows a wait dialog while the query runs.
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
    }

	private void popAlert_ToSetting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.can_not_connect_camera_check_wifi));
		builder.setNeutralButton(getString(R.string.button_ok), null);
		builder.show();
	}
	
	public void recordButtonOnClick(View v) {
		JsonPlayBackDialog.clearPlaybackRecord();
		
		// Any earlier auto-stop timer is cancelled first, so an old timer cannot end a recording
		// started later.
		if (exitRecordCounter != null) {
			exitRecordCounter.cancel();
		}
		
		// Playback and recording are exclusive, so a running playback is stopped before the record
		// toggle.
		if (isPlayingRecordVideoFile()) {
			playRecordedButtonOnClick(null);
			Toast.makeText(this, getString(R.string.video_play_back_stop_due_to_record), Toast.LENGTH_LONG).show();
		}
		
		ImageButton recordButton = (ImageButton)findViewById(R.id.recordButton);
		
		if (isRecording() == false) {
			// At least 1 GiB (1073741824 bytes) must be free. The check is strict, while the
			// snapshot check rejects only below 1 GiB, so exactly 1 GiB allows a snapshot but not
			// a recording.
			if (getExternalStorageFreeSpace() > 1024 * 1024 * 1024) {
				LinearLayout sideButtonsLayout1 = (LinearLayout)findViewById(R.id.sideButtonsLayout1);
				LinearLayout sideButtonsLayout3 = (LinearLayout)findViewById(R.id.sideButtonsLayout3);
				LinearLayout sideButtonsLayout4 = (LinearLayout)findViewById(R.id.sideButtonsLayout4);
				LinearLayout sideButtonsLayout5 = (LinearLayout)findViewById(R.id.sideButtonsLayout5);
				// The side buttons stay hidden for the whole recording and are shown again only on
				// the stop branch below.
				sideButtonsLayout1.setVisibility(View.INVISIBLE);
				sideButtonsLayout3.setVisibility(View.INVISIBLE);
				sideButtonsLayout4.setVisibility(View.INVISIBLE);
				sideButtonsLayout5.setVisibility(View.INVISIBLE);
				
				startRecord();
				recordButton.setImageResource(R.drawable.stop_2);
				Toast.makeText(this, getString(R.string.vide_record_start), Toast.LENGTH_LONG).show();
				
				// Each recording is capped at 20000 ms. RecordCounter then toggles it off through
				// this same method.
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
	 * All listed controls are enabled or disabled together, for example while playback owns the
	 * screen.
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
		// Modes 1 and 3 go through the full playback teardown, modes 2 and 4 only swap the bars
		// back to live view, mode 5 asks the camera to stop, and mode 0 does nothing.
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

	@Override
	public void onStopPlayingRecordedFile() {
		super.onStopPlayingRecordedFile();
		
		PlaybackView.isPlaying = false;
		
		ll_liveBar.setVisibility(View.VISIBLE);
		ll_playBar.setVisibility(View.GONE);
		LinearLayout layout_sView = (LinearLayout)findViewById(R.id.ll_video_Layout);
		layout_sView.removeAllViews();
		layout_sView.setVisibility(View.INVISIBLE);
		
		// This reads m_playbackMode before it is reset to 0 below, so the reset must stay last.
		if (m_playbackMode == 3) {
			FrameLayout sliderfamelayout = (FrameLayout)findViewById(R.id.cameraFrameLayout);
			sliderfamelayout.setVisibility(View.VISIBLE);
			
			enableOtherButton(true);
			
			Toast.makeText(this, getString(R.string.vide_playback_stop), Toast.LENGTH_LONG).show();
		}
		
		
		m_playbackMode = 0;
	}
	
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
	
	
	public void setSechdule(ArrayList<String> d, String t,
			String mode, int index) {
		// Days are joined with commas, for example ["1","3"] becomes "1,3", and an empty list
		// gives an empty Week value.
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

		// The table is refreshed 100 ms later on the main thread rather than inside this call.
		handler.postDelayed(rr, 100);
	}
	
	public void updateScheduleTable() {
		DBForChannelStroage db = new DBForChannelStroage(this);
		Cursor cursor = db.getAll();

		for (int n = 0; n < cursor.getCount(); n++) {
			cursor.moveToPosition(n);

			// Columns are 0 row id, 1 rule index, 2 comma-joined days, 3 time, 4 command and 5
			// enabled text.
			String IndexString = cursor.getString(1);
			String timeString = cursor.getString(3);
			String commandString = cursor.getString(4);
			String enable = cursor.getString(5);
			String dayss = cursor.getString(2);
			ArrayList<String> dayssString = new ArrayList<String>();
			
			// An empty days string splits into one empty element, not into an empty list.
			String [] daysBasic = dayss.split(",");
			
			for (int i=0;i<daysBasic.length;i++) {
				dayssString.add(daysBasic[i]);
			}
			RecordObject targetRecordObject = new RecordObject(IndexString,
					timeString, commandString,enable);
			targetRecordObject.days = dayssString;
			// Stored indexes are 1-based positions in record_record, so record_record must already
			// hold that many entries. A non-numeric index throws NumberFormatException.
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
		// The camera clock is set to the minute from device local time as 12 digits, year through
		// minute.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String currentDateandTime = sdf.format(new Date());
		Log.i("bird","http://"+m_IPString+"/date.cgi?action=set&time="+currentDateandTime);
		this.startHttpGet(m_IPString, "/date.cgi?action=set&time="+currentDateandTime, false, null, null, null, null);
	}
	
	
	/**
	 * Each component is padded to two lowercase hex digits, so (255, 8, 0) gives "#ff0800". Values
	 * above 255 produce longer strings and negative values produce eight digits.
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
}
