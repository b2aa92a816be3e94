package com.es.jupiter.ibabyview;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Live camera screen that sends HTTP CGI requests to m_IPString for Wi-Fi settings, the bulb
 * output, and microphone and speaker volume. It also toggles the PTZ panel, the video cover and
 * two-way audio.
 */
@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {

	private int i = 0;
	private boolean isAudioRecording = false;
	private boolean lastBulbStatus = false;

	boolean shouldPlayAudio = false;
	boolean mStopAudioThreads = true;

	static boolean bShowVideo = true;
	LinearLayout View_PTZ;

	ImageButton ptz_sw;

	private SeekBar volumSeekBar = null;
	private SeekBar speakerVolumSeekBar = null;

	private String currentSSID;
	private String currentWPAPSK;

	Thread mSampleThread;

	Runnable mSamples;

	/**
	 * Dialog for changing the camera's Wi-Fi SSID and, optionally, its WPA password. It is
	 * prefilled with currentSSID, and the current password must be typed before anything is sent.
	 */
	private void launchWifiSettingDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.wifi_setting_dialog,
				(ViewGroup) findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();
		// Outside taps must not close the dialog, because Cancel is what reopens the settings
		// dialogs.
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

		// The OK button's listener is replaced only after show(), because getButton returns null
		// before then. The default handler would dismiss the dialog on every press; this one
		// returns early on a failed check, so the dialog stays open for correction.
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
				// Checks run in order and the first failure shows a message and returns, so only
				// one error is reported per press.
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
				// By this point the old password is non-empty, and it must equal currentWPAPSK
				// exactly.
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
				// The new password is optional: with both fields empty the password is kept. If
				// either is filled, both must be filled, must match, and must be 8 characters
				// long.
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

				// The settings dialogs are reopened before the request is sent and before the app
				// exits below.
				alertDialog.dismiss();
				showSettingDialogs();

				String newPassword = editTextNewPassword1.getText().toString();
				// An empty new-password field gives length 0, so newPassword becomes null. That
				// drops WiFi.WPAPSK from the request and skips the database update. When the field
				// is filled, validation above has already forced exactly 8 characters.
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
				// URLEncoder uses form encoding, which turns a space into '+'; the camera gets %20
				// instead. "My Net" becomes "My+Net", then "My%20Net". A literal '+' in the SSID
				// was already encoded as %2B, so this replacement does not touch it.
				encodedString = encodedString.replaceAll("\\+", "%20");

				updateCurrentWifiConfiguration(encodedString, newPassword,
						currentWPAPSK);

				// Every saved camera row whose sUID equals m_targetUID gets the new password. All
				// its other fields are written back unchanged.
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

				// In AP mode the user must acknowledge the message before exitApp(-1). Otherwise
				// exitApp(2) runs at once.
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
	 * newSSID must already be URL-encoded. newPassword is appended as given, and null leaves the
	 * password parameter out. The request is only sent if a saved configuration matches the
	 * current connection.
	 */
	void updateCurrentWifiConfiguration(String newSSID, String newPassword,
			String oldPassword) {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// get current ssid information
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d("wifiInfo", wifiInfo.toString());
		Log.d("BSSID", wifiInfo.getBSSID());
		String currentConnectedBSSID = wifiInfo.getBSSID();
		// WifiConfiguration.SSID holds the name in double quotes, so the connected SSID is wrapped
		// to match. From JELLY_BEAN_MR1, getSSID already returns a quoted name, so wrapping
		// doubles the quotes and the replace collapses them: "\"Home\"" becomes "\"\"Home\"\"",
		// then "\"Home\"".
		String currentConnectedSSID = "\"" + wifiInfo.getSSID() + "\"";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (currentConnectedSSID.contains("\"\""))
				currentConnectedSSID = currentConnectedSSID.replace("\"\"",
						"\"");
		}

		// Get all configurations
		List<WifiConfiguration> allWifiConfigurations = wifiManager
				.getConfiguredNetworks();
		WifiConfiguration targetConfiguration = null;
		// Each entry is tested by SSID first, then by BSSID, and the first entry matching either
		// way wins.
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
				if (currentConnectedBSSID.equals(tmpItem.BSSID)) {
					targetConfiguration = tmpItem;
					break;
				}
			}
		}
		// With no match only an error dialog appears. This method returns nothing, so the caller
		// carries on the same way in both cases.
		if (targetConfiguration == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.fail_find_wifi_conf));
			builder.setNeutralButton(getString(R.string.button_ok), null);
			builder.show();
		} else {
			String httpGetString = "/param.cgi?action=update&WiFi.SSID="
					+ newSSID;
			if (newPassword != null) {
				httpGetString += "&WiFi.WPAPSK=" + newPassword;
			}
			ArrayList<String> extraHeaderFields = null;
			ArrayList<String> extraHeaderValues = null;
			// The Authorization header is added only when an authorization string is set;
			// otherwise both header lists stay null.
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

	public void ptzButtonOnClick(View v) {
		// The toggle does nothing on cameras without PTZ. INVISIBLE hides the panel but keeps its
		// layout space.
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
		// Until the camera is initialised, a press only shows the busy toast and sends no request.
		if (get_InitCam == false) {
			Toast.makeText(this, getString(R.string.busy),Toast.LENGTH_SHORT).show();
			return;
		}

		// Sends value 0 when lastBulbStatus is true and 1 otherwise.
		startHttpGet(m_IPString,
				"/ioctl.cgi?action=set_gpio&port=1&value="
						+ (lastBulbStatus ? "0" : "1"), true,
				getString(R.string.query_setting),
				getString(R.string.please_wait), null, null);

	}

	public void videoButtonOnClick(View v) {
		// The flag is flipped first, so the branch below sees the new value. bShowVideo is static,
		// so it is shared by every instance in the process and outlives recreation of the
		// activity.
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

		// The button shows video_off while video is visible, offering the opposite action.
		if (bShowVideo) {
			videoButton.setImageResource(R.drawable.video_off);
		} else {
			videoButton.setImageResource(R.drawable.video_on);
		}
	}

	public void audioButtonOnClick(View v) {
	}

	private void tryToPlayAudioWithDurationTime(double duration) {
	}

	private void playAudioFromCamera() {

		RunAudioThreads();

	}

	void RunAudioThreads() {
		mStopAudioThreads = false;
		mSampleThread = new Thread(mSamples);
		mSampleThread.start();
	}

	/**
	 * Sets the stop flag, then blocks the calling thread until mSampleThread returns.
	 */
	void StopAudioThreads() {
		mStopAudioThreads = true;
		try {
			mSampleThread.join();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Playback and recording are flipped together. Both start false, so they stay equal after
	 * every call.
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

		// Turning playback off always goes through StopAudioThreads, which joins mSampleThread.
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

		// When m_SourceType is 1, this method starts and stops no talk session.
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
							Log.e("Voice Rcording", e.getMessage());
						}
					}
				};

				// Talk runs off the UI thread. Any Throwable is logged, not propagated.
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
	}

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

		// The range is 0 to 10. The value is sent only on onStopTrackingTouch, so a drag produces
		// one request, for example AudioVolume.Mic=7.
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
				// Drops the reference to the dismissed dialog's seek bar.
				volumSeekBar = null;
				alertDialog.dismiss();

			}

		});

	}

	public void volumBtnOnClick(View v) {
	}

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

					// d_volumSeekBar is the same bar passed in as seekBar. It is captured as final
					// so the listener can read it.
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
				volumSeekBar = null;
				alertDialog.dismiss();

			}

		});

	}

	public void talkButtonOnClick(View v) {
	}

}
