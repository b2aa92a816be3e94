package com.es.jupiter.ibabyview;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for a camera's Wi-Fi setup and remote recordings: lists sites from the camera's survey,
 * sends join or WPS requests, and plays recorded files.
 */
@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	static AlertDialog ad_delete;
	private String currentWPAPSK;
	private ProgressDialog dialog;
	RecordAdapter m_adapter = null;
	private int i = 0;
	private int currentImageProfile = -1;
	String currentP2PUIDString = null;
	boolean pwWritable;
	private String defaultCameraName;
	
	/**
	 * Case-insensitive exact match of "prefix=value" against each entry. Returns false for an
	 * empty list and never null.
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
	 * resultString holds newline-separated "key=value" lines: "NbrOfSite=N" plus "SiteK.SSID",
	 * ".AuthMode", ".EncrypType", ".Channel" and ".Signal" for K from 0 to N-1.
	 */
	private void launchSiteSurveyDialog(final String resultString) {
		
		String[] allItemsStringArray = resultString.split("\n");
		int TotalSites = 0;
		
		String NumberOfSiteString = getItemValueOfKey("NbrOfSite", allItemsStringArray);
		if (NumberOfSiteString != null) {
			// A missing count leaves zero sites and an empty list. A non-numeric value makes
			// Integer.valueOf throw NumberFormatException.
			TotalSites = Integer.valueOf(NumberOfSiteString);
		}
		
		Log.i("SiteSurvey", "Total Sites:" + String.valueOf(TotalSites));
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.sitesurveydialog,(ViewGroup) findViewById(R.id.siteSurveyLayout));
	    
	    final ListView osdItemList = (ListView) layout.findViewById(R.id.listViewSiteSurvey);
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
	    // Set up the data of ListView.
	    final ArrayList<WifiSiteInfo> sitesInfoArray = new ArrayList<WifiSiteInfo>();
	    for(int i = 0; i<TotalSites; i++) {
	    	String SSIDString = getItemValueOfKey("Site" + String.valueOf(i) + ".SSID", allItemsStringArray);
	    	String AuthModeString = getItemValueOfKey("Site" + String.valueOf(i) + ".AuthMode", allItemsStringArray);
	    	String EncrypTypeString = getItemValueOfKey("Site" + String.valueOf(i) + ".EncrypType", allItemsStringArray);
	    	String ChannelString = getItemValueOfKey("Site" + String.valueOf(i) + ".Channel", allItemsStringArray);
	    	String SignalString = getItemValueOfKey("Site" + String.valueOf(i) + ".Signal", allItemsStringArray);
	    	if (SignalString == null) {
	    		// If the "Signal" key is missing, the alternate "Siganl" spelling is read.
	    		SignalString = getItemValueOfKey("Site" + String.valueOf(i) + ".Siganl", allItemsStringArray);
	    	}
	    	// Sites without an SSID are skipped, so list positions need not match site indexes.
	    	// Clicks therefore index sitesInfoArray, not K.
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
	    WifiSiteListAdapter m_adapter = new WifiSiteListAdapter(ELCamActivity.this,
				R.layout.sitesurveylistcell , sitesInfoArray);
	    osdItemList.setAdapter(m_adapter);
	    
	    builder.setView(layout);
	    final AlertDialog alertDialog = builder.create();
	    // Touching outside does not close the dialog, so it is left through Cancel (back to the
	    // settings dialogs), Refresh (re-query) or a site pick.
	    alertDialog.setCanceledOnTouchOutside(false);
	    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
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
		
		// WPS rewrites the stored camera entry before asking the camera to start WPS. The user is
		// then told to press WPS, and OK ends the process.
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
						// finish() alone would leave the process running; System.exit(0) ends it.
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
	    
	    // setButton2 sets the negative button and setButton the positive one.
	    alertDialog.setButton2(getString(R.string.cancel), okClick);
	    alertDialog.setButton(getString(R.string.refresh), refreshClick);
	    
	    alertDialog.show();
	    
	    //on each wireless AP entry, click listener to let user enter password to the AP
	    osdItemList.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WifiSiteInfo targetSite = sitesInfoArray.get(position);
				
				alertDialog.dismiss();
				confirmJoinWithWifiSiteInfo(targetSite);
			}
		});
	    
	}

	/**
	 * Shows the join dialog for one surveyed site, checks the password against the site's security
	 * mode, and sends the Wi-Fi settings to the camera.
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
        			// Plain text shows the password; adding the password variation masks it again.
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
				
				// Any mode other than exactly OPEN or NONE (ignoring case) needs a password. With
				// an empty one, the join dialog is already closed, so OK re-runs the site query.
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
						// Open sites send the literal "NONE" as the password, which also skips the
						// WEP and WPA length checks.
						inputedPassword = "NONE";
					}
					
					// AES is tested before TKIP, so a mixed type such as "TKIPAES" is sent as AES.
					// An unrecognised type is passed through unchanged.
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
					// Order matters because contains() matches substrings: "WPAPSKWPA2PSK" also
					// contains "WPA2PSK" and "WPAPSK", so the combined mode is tested first and
					// sent as WPA2PSK. "WEPAUTO" must be tested before "WEP" for the same reason.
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
					
					// For WEP sites, the radio button chooses OPEN or SHARED and overrides the
					// mapped mode. The key length picks Key1Type: 5 or 13 characters (ASCII
					// 64/128-bit keys) give 1, and 10 or 26 (the same keys in hex) give 0. Any
					// other length aborts and re-queries the sites.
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
						
						// WEP sites always send EncrypType=WEP, whatever the mapping above
						// produced.
						encryptTypeString = "WEP";
					}
					
					if ((targetSite.sAuthMode.contains("WPAPSKWPA2PSK")) || (targetSite.sAuthMode.contains("WPA2PSK")) || (targetSite.sAuthMode.contains("WPA1PSK")) || (targetSite.sAuthMode.contains("WPAPSK")) || (targetSite.sAuthMode.contains("WPANONE"))) {
						// WPA passphrases must be 8 to 63 characters. An 8-character password
						// passes, and a 64-character one is refused and the sites are re-queried.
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
					// The same encoded password goes into both WPAPSK and Key1Str, so the camera
					// gets it whichever mode it applies. URL-encoding keeps "&", "=" and spaces
					// (sent as "+") in the SSID or password from splitting the query.
					String commandString = "/param.cgi?action=update&WiFi_Infra.SSID=" + encodedString +
														"&WiFi_Infra.WPAPSK=" + encodedPassword + 
														"&WiFi_Infra.Key1Str=" + encodedPassword + 
														"&WiFi_Infra.AuthMode=" + authModeString + 
														"&WiFi_Infra.EncrypType=" + encryptTypeString;
					
					// keyTypeString is set only in the WEP branch, so other modes send no
					// Key1Type.
					if (keyTypeString != null) {
						commandString += keyTypeString;
					}
					
					// The command holds the Wi-Fi password, so only the non-secret parts are logged.
					Log.i("ELCamActivity", "Join Home AP SSID:" + encodedString + " AuthMode:" + authModeString + " EncrypType:" + encryptTypeString);
					ArrayList<String> extraHeaderFields = null;
		    		ArrayList<String> extraHeaderValues = null;
		    		
					// The Authorization header is sent only when a credential string is set;
					// otherwise both lists stay null.
					if (m_httpAuthorizationString != null) {
						extraHeaderFields = new ArrayList<String>();
						extraHeaderValues = new ArrayList<String>();
						extraHeaderFields.add("Authorization");
						extraHeaderValues.add(m_httpAuthorizationString);
					}
					// The request starts before the confirmation dialog appears. The stored camera
					// entry is rewritten only when OK is pressed, just before the app exits.
					startHttpGet(m_IPString, commandString, true, "Setting to Camera...", getString(R.string.please_wait), extraHeaderFields, extraHeaderValues);
					alertDialog.dismiss();
				    showSettingDialogs();
				    
				    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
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
		// These checks compare exactly, while submit uses contains(), so the WEP auth-type choice
		// is shown only for modes exactly WEPAUTO or WEP.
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
 * The dialog is kept in the static ad_delete so the Close button and item clicks can dismiss it.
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
					// Each entry must carry Name, Type and Path, since toString() on a missing
					// value throws.
					HashMap<String, String> item = data.get(position);
									item.get("Name").toString();
									String rec_type=item.get("Type").toString();
									String rec_path=item.get("Path").toString();
	
									if (rec_path != null) {
										// "file" entries play by extension: .mp4 or .avi as video,
										// .jpg or .jpeg as a picture, anything else is ignored.
										// Other types send their path as a CGI command on a
										// background thread.
										if (rec_type.equals("file")) {
											Log.i("ELCamActivity", "playback url:" + rec_path);
											if (rec_path.endsWith(".mp4") || rec_path.endsWith(".avi")) {
												playData(rec_path,1);
											}
											else if (rec_path.endsWith(".jpg") || rec_path.endsWith(".jpeg")) {
												playPic(rec_path,1);
											}
										}else{
               									int delay = 50;
               									gHttpCGI_Command thread=new gHttpCGI_Command(m_IPString, delay, rec_path);
               									thread.setName("HttpGetBackground");
               									thread.start();
											}
										}
									}
			});
		
        }

	/**
	 * Returns the value of the first line that starts with "key=", or null. Because "=" is part of
	 * the prefix, "Site1.SSID" never matches a "Site10.SSID=..." line. "Site0.SSID=a=b" splits
	 * into three parts and "NbrOfSite=" into one part (split drops the trailing empty string), so
	 * both give null.
	 */
	private String getItemValueOfKey(String keyString, String[] sourceItemsArray) {
		String valueString = null;
		
		// The first line starting with "key=" decides; only a plain "key=value" line gives a value.
		for(String tmpString : sourceItemsArray) {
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
}
