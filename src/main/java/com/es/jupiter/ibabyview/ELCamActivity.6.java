package com.es.jupiter.ibabyview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class ELCamActivity extends BaseActivity
								implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, 
										   MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener
{
	/**
	 * Timer task that rewrites the button's text with the current time as HH:mm on every run.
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
            // run() executes on the Timer's background thread, so the text change is posted to the
            // thread that owns the button.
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
	 * Modes 0, 1 and 3 select the flipper child of the same index; any other mode leaves the
	 * current child showing.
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
		// Source type 1 never updates the light icon.
		if(m_SourceType != 1)
		{
			// The image is set only when the state changes. Because lastLightIsOn starts false, a
			// first "off" report keeps the layout's default image.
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
	 * The image changes only on a new status, but visibility is applied on every call.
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
	 * 4 selects recording_p and 1 selects recording. Other values keep the previous image.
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
		// Any nonzero status shows the indicator. INVISIBLE keeps its layout space.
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
		// lastSDCardStatus starts at 0, so an initial report of 0 does not set the image.
		if(lastSDCardStatus != isSD)
		{
			lastSDCardStatus = isSD;
			SetSDCardImg(isSD);
		}
	}
		
	public void SetSDCardImg(int has) 
	{
		// Every value other than 1 shows sd_no.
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
			
	public void onUpdateResolutionStatus(int res)
	{
		// -1 is ignored. 0 maps to profile 2 and 1 maps to profile 3. The view is reconfigured
		// only when the profile actually changes.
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
		// isOTAEnable latches, so the upgrade dialog opens at most once per activity and only
		// after currentVersion is known. hasUpgrade is static and visible to every instance.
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
		// Progress of 100 or more counts as finished. The flag makes the stop run once.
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
	 * Static list shared by all instances. It is rebuilt each time the detail dialog opens.
	 */
	private static ArrayList<Integer> currentFrameRatePair = new ArrayList<Integer>();
	public static int currentImageFPS = 25;
	public static boolean hasUpgrade = false;
	
	private ViewFlipper mViewFlipper;
	private int i=0;
	private int j=0;
	private Handler handler = new Handler(); 
	private ArrayList<Integer> availableImageProfileArray = new ArrayList<Integer>();
	private ArrayList<Integer> imageProfileFPSArray = new ArrayList<Integer>();
	/**
	 * -1 means no profile is known yet. Only 2 and 3 are assigned later.
	 */
	private int currentImageProfile = -1;
	private boolean lastLightIsOn = false;
	private int lastMemoryRecord = 0;
	private int lastSDCardStatus = 0;
	private boolean isOTAEnable = false;
	private boolean lastBulbStatus = false;
	String currentP2PUIDString = null;
	private boolean isAutoP2PPlayBackStop;

	private void queryWifiSettingsFromCamera(boolean showProgressDialog)
	{
		ArrayList<String> extraHeaderFields = null;
		ArrayList<String> extraHeaderValues = null;
		// The header field and value lists are parallel. They are created only when an
		// authorization string exists, otherwise both are passed as null.
		if(m_httpAuthorizationString != null)
		{
			extraHeaderFields = new ArrayList<String>();
			extraHeaderValues = new ArrayList<String>();
			extraHeaderFields.add("Authorization"); 
			extraHeaderValues.add(m_httpAuthorizationString);
		}
		startHttpGet(m_IPString , "/param.cgi?action=list&group=Root.Network.Interface1.WiFi", showProgressDialog, getString(R.string.connecting_), getString(R.string.please_wait), extraHeaderFields,extraHeaderValues);	
	}
	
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
			// The survey results are requested 10000 ms later, with no progress dialog of their
			// own.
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
			// The non-P2P path runs the query on its own thread and opens the loading dialog after
			// starting it.
			CommBaseActivity.gHttpCGI_Command queryWifiSettingsThread = new CommBaseActivity.gHttpCGI_Command(m_IPString, 2, null);  
			queryWifiSettingsThread.setName("HttpGetBackground");
	    	queryWifiSettingsThread.start();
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
	
	private void queryImageSourceProfileFromCamera()
	{
		// Only source type 0 queries profiles over HTTP.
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
	
	
	private void showCameraDetailSettings()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.camera_detailsetting_dialog, (ViewGroup)findViewById(R.id.hzLayout));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ELCamActivity.this); // apply custom dialog XML to dialog
		builder.setView(layout);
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
		// Refreshes the button every 1000 ms, starting after 1000 ms, so the shown time stays
		// current while the dialog is open.
		Timer timing = new Timer();
        timing.schedule(new Updater(setCameraTimeBtn), 1000, 1000);
        /*Set Frame Rate*/
        if(currentFrameRatePair.size() != 0)
        	currentFrameRatePair.clear();
        
        RadioButton button = (RadioButton)layout.findViewById(R.id.RadioButton10fps);
        RadioButton button1 = (RadioButton)layout.findViewById(R.id.RadioButton20fps);
        RadioButton button2 = (RadioButton)layout.findViewById(R.id.RadioButton30fps);

        RadioGroup rg=(RadioGroup)layout.findViewById(R.id.RadioGroup1);
        // availableImageProfileArray and imageProfileFPSArray are indexed together. An FPS other
        // than 10, 20 or 30 leaves the group unchecked.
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
        
		// For source type 1, getVideoQ() true means VGA. Otherwise profile 2 is QVGA, and any
		// other value, including -1, shows VGA.
		if(m_SourceType == 1)
		{
			boolean tmp_res = DP2P_Client.getVideoQ();
			if(tmp_res == true)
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
                	// If neither button is checked, the profile defaults to 2.
                	int newImageProfile = 2;
                	boolean resChanger = false;
                	if(ra_QVGA.isChecked() == true){
                		newImageProfile = 2;
                	} else if (ra_VGA.isChecked() == true){
                		newImageProfile = 3;
                		resChanger = true;
                	}
                
                	if(newImageProfile != currentImageProfile)
                	{
                	    // An active recording is stopped before the profile changes.
                	    if(isRecording()){
                	    	recordButtonOnClick(null);
                    		Toast.makeText(ELCamActivity.this, "Current Recording is stopped due to Video Profile is changed.", Toast.LENGTH_LONG).show();
                    	}
                	    
                	    currentImageProfile = newImageProfile;
	                	
	        			DBforCameraList dbHelper = null;
	                    dbHelper = new DBforCameraList(ELCamActivity.this);
	                    ArrayList<BaseCameraObj> channels = dbHelper.getAllCameraObjsFromDB();
	                    // Only the first camera whose sUID equals currentP2PUIDString is updated,
	                    // with the profile stored as a string and the other fields rewritten as
	                    // read. A null currentP2PUIDString matches no row.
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
                			// The first argument true selects VGA, matching what getVideoQ()
                			// reports.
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
            		// Reached whether or not the profile changed.
            		showSettingDialogs();
                } 
        }).show();
	}

}
