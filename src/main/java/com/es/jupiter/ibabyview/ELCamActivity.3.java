package com.es.jupiter.ibabyview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import java.util.ArrayList;

/**
 * Camera screen that runs the settings, password, SD card, reset and motion-detection dialogs, and
 * listens to a SeekBar and a MediaPlayer.
 */
@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    static Activity context;
    private boolean resetLive = false;
    private ImageView turboImage;
    private ImageView turboImage_2;
    private Handler handler = new Handler();
    private int count_sec;
    boolean mStopAudioThreads = true;
    boolean isUploadToPlay = true;
    String currentP2PUIDString = null;
    private String defaultCameraName;
    public void OkMethod(View v)
    {

    }
    private int currentImageProfile = -1;
    private static ArrayList<String> objects;
    private boolean bQuerySSIDOnly = false;
    private String currentWPAPSK;
    private String MOTION_DETECTION_URL;
    private ProgressDialog dialog;
    private int lastSDCardStatus = 0;
    public void BtnRelayTimeClick(View v)
    {
    	
    	// Seconds left of a 240-second session. For example, count_sec 100 leaves 140, shown as 2
    	// minute 20 second.
    	int minuteToLeft = (240-count_sec)/60;
    	int secondToLeft = (240-count_sec)%60;
    	
    	String message = "This video session would be end after "+minuteToLeft+" minute "+secondToLeft +" second";		
    	
    	Toast toast_center = Toast.makeText(	ELCamActivity.this,message, Toast.LENGTH_SHORT);
		toast_center.setGravity(Gravity.CENTER, 0, 0);
		toast_center.show();
    }
    public void BtnInfoClick(View v)
    {
        // Same busy guard as the SD card and settings buttons.
        if( ! get_InitCam )
        {
            Toast.makeText(ELCamActivity.this, getString(R.string.busy), Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The options dialog opens here only once currentVersion is known. Until then the version
        // is fetched instead.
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
    	
        // Status 0 shows a no-card message without contacting the camera. Any other value queries
        // the storage status.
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
    
    private int i = 0;
    RealyCounter exitAct;
    private boolean isJoinHomeAP;
    private AlertDialog settingAlertView = null;    
    private Runnable showTime;
    /**
     * Shows both images and queues showTime after 500 ms. turboStopShining hides them and removes
     * any pending showTime post.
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
	
	             // The header field and value lists stay index-aligned. Both stay null when no
	             // authorization string is held, so the request goes out without an Authorization
	             // header.
	             if( m_httpAuthorizationString != null )
	             {
	                 extraHeaderFields = new ArrayList<String>();
	                 extraHeaderValues = new ArrayList<String>();
	                 extraHeaderFields.add("Authorization");
	                 extraHeaderValues.add(m_httpAuthorizationString);
	             }	             
	             String path = "/ioctl.cgi?action=factory_default";	             
	             startHttpGet(m_IPString, path, false, null, null, extraHeaderFields, extraHeaderValues);
	             
	             // Either answer returns to the settings dialog, and setCancelable(false) forces a
	             // choice.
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
    	
    	// Only the first event of a Back or Home press (repeat count 0) exits, so holding the key
    	// does not call exitApp again.
    	if ((_iKeyCode == KeyEvent.KEYCODE_BACK && _evnt.getRepeatCount() == 0) ||
    			   (_iKeyCode == KeyEvent.KEYCODE_HOME && _evnt.getRepeatCount() == 0) ) {
    			if(cameraView != null)
    			{
    				// An active recording is stopped first, and the thread sleeps 100 ms before
    				// exitApp runs. The UI thread is blocked for that time.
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
		        // Exit mode is 2 by default and -1 in AP mode or for Home. onPause passes 0 in AP
		        // mode instead.
		        int mode = 2;
		        if(apMode || _iKeyCode == KeyEvent.KEYCODE_HOME)
				{
					mode = -1;
				}
                    exitApp(mode);
                
                // Returning true consumes the key, so the default Back handling does not also run.
                return true;
        } 
        else {
             return super.onKeyDown(_iKeyCode, _evnt);//调用父类事件触发函数
        }		   				
    }
    
    @Override
    public void onPause()
    {
    	// Every pause stops recording and the audio threads and calls exitApp, not only a pause
    	// that finishes the activity.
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
        
        // For source type 1 the application-wide g_DP2PInstance is cleared.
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
        
    }
	
	boolean pwWritable;
	
    public void settingButtonOnClick(View v)
    {
    	if(!get_InitCam)
        {
            Toast.makeText(ELCamActivity.this, getString(R.string.busy), Toast.LENGTH_SHORT).show();
            return;
        }
    	// The stored playback record is cleared each time settings are opened.
    	JsonPlayBackDialog.clearPlaybackRecord();
    	final Runnable getCurrentWPAPSK = new Runnable() {
            public void run() {
            	queryWifiSettingsFromCamera(false);
            }
        };
        // For source type 1 with no cached Wi-Fi key, the camera is queried first. handler.post
        // runs that query later on this thread. The password dialog is shown directly only when
        // currentWPAPSK is already known or the source type differs.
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
     * Asks for the camera password, which must equal currentWPAPSK. pwWritable starts true only if
     * the stored row for currentP2PUIDString has sRemember "Y". With no such row it stays false.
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
        // The listener is attached before setChecked, so the initial check state also passes
        // through it and pwWritable matches the box.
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
        	// The field is prefilled only when the remembered password still equals the camera's
        	// current key.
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
                // On a match, the row for currentP2PUIDString is updated only if its remember flag
                // or password changed. If no row exists, one is created.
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
                        // A new row gets defaultCameraName and currentImageProfile as text, which
                        // is "-1" before any profile is set.
                        db.create(currentP2PUIDString, currentWPAPSK, 
                            defaultCameraName, Integer.toString(currentImageProfile), "N", (pwWritable?"Y":"N"), "0", 0);
                    }
                    db.closeDB();
                    showSettingDialogs();
                } else {
                	// A wrong password shows an alert. The password dialog is dismissed either
                	// way, so the user must open it again.
                	new AlertDialog.Builder(ELCamActivity.context )
                    .setMessage(getString(R.string.wrong_password) )
                    .setNeutralButton(getString(R.string.button_ok), null ).show();
                }
                alertDialogPW.dismiss();
            }
        });
        alertDialogPW.show();
    }
    CheckBox rememberPW;
    private void showSettingDialogs()
    {
    	int vol = getVolume();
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
        
        // Source type 1 hides the Wi-Fi, join-AP and reset buttons. Source type 0 shows the MP3
        // and night-light buttons only with hasPTZ or hasColorNight. Buttons not touched here keep
        // the layout's visibility.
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
        // In AP mode the notification button is hidden whatever the source type.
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
            	// Without a UID, the serial number is requested first and isJoinHomeAP is set.
            	// Home APs are queried directly only when the UID is already known.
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
            	// The serial-number request is only started. showCameraDetailSettings runs right
            	// away without waiting for its reply.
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
			// Unlike the other buttons, this one leaves the settings dialog open.
			public void onClick(View v) {
				getHzInfo();
			}        	
        };
        View.OnClickListener ClickMotionDetection = new View.OnClickListener() {
            public void onClick(View v) {
            	alertDialog.dismiss();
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
    
    @Override
    public void addRectangleFrame(ArrayList<MotionDetectionObject> objects)
    {
    	super.addRectangleFrame(objects);
    	// The crop overlay is built only once. Each of the three dialog buttons clears
    	// isAddMotionDetection and removes the overlay, which lets the next call build it again.
    	if(!isAddMotionDetection)
		{
	    	isAddMotionDetection = true;
	    	linearLayoutSideControls.setVisibility(View.GONE);
	    	seekBarFrameLayout.setVisibility(View.GONE);
	    	
			// The same size and gravity params go to both cropFrameLayout and mImageView, so the
			// crop view covers viewWidth by viewHeight.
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
							// Only YES saves the rectangles. NO and CANCEL tear down the overlay
							// the same way but keep nothing.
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
	    	
	    	// The runnable runs on a new thread, but join() blocks this thread until it ends. So
	    	// cropFrameLayout is added to frameLayout only after mRunFaceDetection has finished,
	    	// and MotionDetectionObjects is set before start() so the runnable sees it.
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
}
