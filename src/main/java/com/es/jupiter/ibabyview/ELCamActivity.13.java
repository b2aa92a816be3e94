package com.es.jupiter.ibabyview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimerTask;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements
			SeekBar.OnSeekBarChangeListener,
			MediaPlayer.OnCompletionListener,
			MediaPlayer.OnPreparedListener,
			MediaPlayer.OnErrorListener {
	static Activity context;
	private ProgressDialog dialog;
	private ProgressBar recordBar;
	private TextView recordText;
	private int i = 0;
	boolean shouldPlayAudio = false;
	private int cVolMax = 100;
	private int cVolMin = 35;
	ArrayList<String> fullVideoPathArray = new ArrayList<String>();
	AlertDialog currentVideoFileListDialog = null;
	private int		count_sec;

	private void setVolumeNotiNumber(int targetVolume) {
		// cap the notification threshold at 90
		if (targetVolume >= 91) {
			targetVolume = 90;
		}
		
		int realTargetVolume;
		// With a valid range the slider offset is added to cVolMin; with defaults (35..100) a
		// slider value of 40 sends 75. Otherwise the scale is inverted: 10 sends 81.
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

	private void setVolumeNotiNumberUI(int targetValue) {
		// Inverse of setVolumeNotiNumber. With defaults a device threshold of 75 gives max 65 and
		// progress 40; in the inverted case 81 gives progress 10 of 91.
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
		// Returning false makes MediaPlayer also call onCompletion after an error.
		return false;
	}
	@Override
	public void onPrepared(MediaPlayer arg0) {
		// Once the media is ready, the loading bar and text are hidden.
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
		// The progress dialog is closed first, whatever happens next.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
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

	static AlertDialog ad_delete;
	@Override
	public void didFinishWithPostRequest(String requestString, String resultString,
			Header[] respondHeaders) {
		Log.i("data2", "post successed");
		// The success dialog appears only for requests ending in file_mp3; other successful posts
		// only log.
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
		
		// Every failed post reports a music transfer failure, whatever the request was.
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
						// Hyphens are removed before the name is placed in the delete query.
						if(c_name!=null)
							c_name = c_name.replace("-", "");

						// the host (without port 8080) is the third segment of the path
						String c_ip = null;
						String c_path = p_path;
						if(c_path!=null) {
							// A path with a scheme prefix and a double slash splits into a first
							// segment, an empty one, then host:port. If fewer than three segments
							// exist, c_ip stays null.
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
						try {
							test_run.getCmd(c_ip, "/filehandle.cgi?action=delete&"+c_name);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.cancel();
						// ad_delete is static and dismissed on confirm, so it must be assigned
						// before this dialog can be confirmed.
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
	void exitApp(int nAppState) {
		GlobalApplication.SetAppState(nAppState,this);
		finish();
		// finish alone would leave the process alive; System.exit ends it after the state has been
		// stored.
		System.exit(0);
	}

	class ConnectNotif extends AsyncTask<String,Void,String> {
		static final String CN_OPEN = "regist";
		static final String CN_CLOSE = "cancel";
		static final String _OPEN="OPEN";
		static final String _CLOSE="CLOSE";
		static final String _ERROR="ERROR";
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// Called before the null check, so the progress indicator is cleared on every outcome.
			ProgressD(-1);
			// doInBackground always returns one of the three markers, so SaveDB runs every time,
			// ERROR included.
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
	
	public class PlaybackMode
	{
		public static final int PLAYBACKMODE_NONE = 0;
		public static final int PLAYBACKMODE_REMOTE_VIDEO = 1;
		public static final int PLAYBACKMODE_REMOTE_PICTURE = 2;
		public static final int PLAYBACKMODE_LOCAL_VIDEO = 3;
		public static final int PLAYBACKMODE_LOCAL_PICTURE = 4;
		public static final int PLAYBACKMODE_P2P_VIDEO = 5;
	}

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
			// A trailing slash is added only when missing, so either folder form works.
			if (!_folderPath.endsWith("/"))
				_folderPath += "/";
			File _file = new File(_folderPath + pFileName);
			OutputStream _outStream =  new FileOutputStream(_file);
			// JPEG quality 90. The stream is flushed and closed only when compress returns without
			// throwing.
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
			// The suffix runs from 0 to 998 with no padding or separator, so names made within one
			// second differ only by it.
			return _sdf.format(_date) + "" + _random.nextInt(999);
		}
	}
	
	static class Updater extends TimerTask {
		final Button subject;
		public Updater(Button subject) {
			this.subject = subject;
		}
		public void run() {
			subject.post(new Runnable() {
				public void run() {
				}
			});
		}
	}

	public class CustomToast {
		private Toast toast;
		private Handler handler = new Handler();
		private Runnable runnable = new Runnable() {
			public void run() {
				toast.cancel();
			}
		};

		public void showToastShort(Context context, String toastText, int duration) {
			// Removing the pending cancel first leaves only the latest one scheduled, so one toast
			// is reused instead of many queuing.
			handler.removeCallbacks(runnable);

			if (toast != null)
				toast.setText(toastText);
			else
				toast = Toast.makeText(context, toastText, duration);

			// The toast is cancelled after 600 ms whatever duration was passed; that argument only
			// applies when the toast is first created.
			handler.postDelayed(runnable, 600);

			toast.show();
		}
		
		public void showToastLong(Context context, String toastText, int duration) {
			handler.removeCallbacks(runnable);

			if (toast != null)
				toast.setText(toastText);
			else
				toast = Toast.makeText(context, toastText, duration);

			// Same as the short variant but cancelled after 3000 ms.
			handler.postDelayed(runnable, 3000);

			toast.show();
		}
	}
	
	public class RealyCounter extends CountDownTimer {
	
		public RealyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		/** Callback function, fired on regular interval */
		public void onTick(long millisUntilFinished) {
			// count_sec counts ticks and is not reset here. Ticks 228 to 234 show the short
			// warning, and tick 235 shows the long one.
			count_sec++;
			CustomToast  alert = new CustomToast();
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
			// Recording is stopped before the process exits, and the 100 ms sleep runs on the main
			// thread.
			if(isRecording()) {
				recordButtonOnClick(null);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// exitApp stores app state 2 and then ends the process with System.exit.
			exitApp(2);
		}
	}

	public class RecordAdapter extends ArrayAdapter<RecordObject> {
		GlobalApplication theApplication = (GlobalApplication) getApplication();
		public ArrayList<RecordObject> items;
		public Activity activity;
		public RecordAdapter(Activity a, int textViewResourceId, ArrayList<RecordObject> objects) {
			super(a, textViewResourceId, objects);
			items = objects;
			activity = a;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.record_layout, null);
			}
			RecordObject recordObject = items.get(position);
			return v;
		}
	}
	
	public class RecordCounter extends CountDownTimer {
		
		public RecordCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		/** Callback function, fired on regular interval */
		public void onTick(long millisUntilFinished) {
		}
		/** Callback function, fired when the time is up **/
		public void onFinish() {
			// When the countdown ends, an active recording is stopped by the same path as the
			// record button.
			if(isRecording()) {
				recordButtonOnClick(null);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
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
					// Only NONE or OPEN (any case) hides the lock icon; every other mode shows it.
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
					// A non-numeric sSignal throws here. A negative value sets no icon, so a
					// recycled row keeps its previous one.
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
										// The tag holds the row position, so fullVideoPathArray
										// must stay in the same order as items.
										Integer nTargetIndex = (Integer)(targetButton.getTag());
										File file = new File(fullVideoPathArray.get(nTargetIndex));
										file.delete();

										dialog.cancel();
										// The list dialog is closed after deletion rather than
										// refreshed, so it never shows the removed row.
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

	public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection mMs;
		private File mFile;
		// sets up a media scan on file f
	    public SingleMediaScanner(Context context, File f) {
		    mFile = f;
		    // connect is asynchronous: the scan starts in onMediaScannerConnected, and the
		    // connection is released in onScanCompleted.
		    mMs = new MediaScannerConnection(context, this);
		    mMs.connect();
		}
	    public void onMediaScannerConnected() {
		    mMs.scanFile(mFile.getAbsolutePath(), null);
		}
		public void onScanCompleted(String path, Uri uri) {
		    mMs.disconnect();
		}
	}

	public class timerTask extends TimerTask {
		@Override
		public void run() {
			i++;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

}
