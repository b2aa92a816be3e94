package com.es.jupiter.ibabyview;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	static Activity context;
	public static boolean hasVolume = false;
	private static SparseArray<ArrayList<String>> obj;
	private static ArrayList<String> objects;
	public static int currentImageFPS = 25;
	public static String FromCamera = "FromCamera";
	public static int m_playbackMode = 0;
	private static int nightLightStatusCGI = 4;
	private static boolean isBreathingLightCGI = false;
	private static boolean isNightLightCGI = false;
	private static int nightLightTimerCGI = 5;

	private String currentSSID;
	private String currentWPAPSK;
	private ProgressDialog dialog;

	LinearLayout ll_liveBar;
	LinearLayout ll_playBar;
	LinearLayout ll_video_Layout = null;

	ImageButton ptz_sw = null;

	private String recordDirectory;
	private String recordHour;
	private String recordMinute;
	private ScheduleAdapter scheduleAdapter;
	private ArrayList<ScheduleObject> scheduleObjects;
	private String targetURL;

	int currentHz = -1;
	String currentBTime = null;

	private int i = 0;

	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>();
	private ArrayList<Integer> imageProfileFPSArray       = new ArrayList<Integer>();
	private int currentImageProfile = -1;

	private boolean bQuerySSIDOnly = false;


	private int cVolMax = 100;
	private int cVolMin = 35;
	private int finalTargetVolumDetectNum = 1;
	private int currentVolum = 0;
	private int currentSpeakerVolum = 10;

	private SeekBar volumSeekBar        = null;
	private SeekBar speakerVolumSeekBar = null;

	String currentP2PUIDString = null;

	private AlertDialog settingAlertView = null;


	private boolean isJoinHomeAP;
	private String defaultCameraName;
	private boolean isAutoP2PPlayBackStop;

	@Override
	public void didFinishWithGetRequest(final String requestString, String reponseString,final
			Header[] headers) {
	if (requestString == null || reponseString == null) {
		return;
	}

	if(requestString.equals("http://"+m_IPString + "/record/" + recordDirectory + "/" + recordHour + "/" + recordMinute)) {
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
					dialog = ProgressDialog.show(context, ELCamActivity.this.getString(R.string.querying_),
							ELCamActivity.this.getString(R.string.please_wait));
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
		String defaultWifiName = getItemValueWith(
				"Root.Network.Interface1.WiFi.SSID", itemsArrayList);
		String defaultWifiPassword = getItemValueWith(
				"Root.Network.Interface1.WiFi.WPAPSK", itemsArrayList);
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
			if (cVolMax > 0 && cVolMin > 0 && cVolMax > cVolMin) {
				checkVDB = true;
			}
		}
		runOnUiThread(new Runnable() {

			public void run() {
				setVolumeNotiNumberUI(finalTargetVolumDetectNum);
			}
		});

	}

	if (requestString.contains("AudioVolume") && requestString.contains(".Mic")) {
		/*
		 * This is for AudioInVol
		 */
		if (!(reponseString.length() == 0)) {
			String targetString = reponseString.replaceAll("\n", "");
			this.currentVolum = Integer.valueOf(targetString
					.split("=")[1]);
			this.launchMicroPhoneVolumeDialog();

			if(volumSeekBar!=null) {
				volumSeekBar.setProgress(currentVolum);
			}
		}
	} else if (requestString.contains("AudioVolume") && requestString.contains(".Spk")) {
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
	if (requestString.contains("action=list&group=Root.Network.Interface1.WiFi")) {
		/*
		 * list 所有的WiFi设定
		 */

		String[] itemsStringArray = reponseString.split("\n");
		currentSSID = null;
		currentWPAPSK = null;
		for (String tmpString : itemsStringArray) {
			if (tmpString.startsWith("Root.Network.Interface1.WiFi.SSID=")
					&& currentSSID == null) {

				currentSSID = tmpString.replace(
						"Root.Network.Interface1.WiFi.SSID=", "");
			}
			if (tmpString.startsWith("Root.Network.Interface1.WiFi.WPAPSK=")
					&& currentWPAPSK == null) {

				currentWPAPSK = tmpString.replace(
						"Root.Network.Interface1.WiFi.WPAPSK=", "");

				if(m_SourceType == 1) {
					showPasswordDialog();
				}
			}
			if (currentSSID != null && currentWPAPSK != null) {
				break;
			}
		}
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
		if (!(currentSSID == null || currentWPAPSK == null)) {
			this.launchWifiSettingDialog();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.can_not_query_camera_setting));
			builder.setNeutralButton(getString(R.string.button_ok), null);
			builder.show();
		}
	}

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

				if (isVGA >= 1 && isMPEG >= 1) {
					if (isVGA > 2 || isMPEG > 2) {
						// should be abondoned
						continue;
					} else {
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


		currentImageProfile = ImageSourceProfile
				.ResetType(hasMPEG4, hasH264, currentImageProfile);

		Integer targetProfileIndex = availableImageProfileArray
				.indexOf(this.currentImageProfile);
		if (targetProfileIndex == -1 && availableImageProfileArray.size() > 0) {
			Log.i("ray", "use imageProfileFPSArray too early...do it again");
			queryImageSourceProfileFromCamera();
			return;
		}
		Log.i("ray","pass stage,target targetProfileIndex =  "+ targetProfileIndex);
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
	if (requestString.contains("action=return_site_survey")) {
		/*
		 * 请求一次SiteSurvey
		 */

		launchSiteSurveyDialog(reponseString);
	}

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
				currentSSID = new String(name.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
	}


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
			currentHz = Integer.valueOf(targetHzCode.trim());
		} else {
			currentHz = 0;
		}
		openFrequencyDialog();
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

		if (isNumeric(NumberString)) {
			currentNumber = Integer.valueOf(NumberString.trim());
		}

		if (BuildDateString != null) {
			currentBTime = BuildDateString;
		}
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
		String tempTarget = targetStrings[1];
		String[] tempArray = tempTarget.split("=");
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
		String PIR_END      = getItemValueWith("PIRDetection.Enabled", itemsArrayList); //0:off 1:on
		String PIR_DURATION = getItemValueWith("PIRDetection.TriggeredDuration", itemsArrayList);
		if (PIR_END != null && PIR_DURATION != null) {
			launchPIRTimeInterval(PIR_END, PIR_DURATION);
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
		showNightLightSettingDialog(true);
	}

	if (reponseString.contains("{\"total\":")) {
		if (JsonPlayBackDialog.isPlaybackExeStatus()) {
			JsonPlayBackDialog playBackDialog = new JsonPlayBackDialog(this, reponseString, new JsonPlayBackDialog.PriorityListener() {
				@Override
				public void returnDstCmd(int ret) {
					switch (ret) {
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


}
