/*
 * Receives GCM callbacks: registration events are ignored, errors are broadcast as an
 * AUTHENTICATION_FAILED intent, and each push message is matched to a stored camera by the UID
 * before its first colon. The message text comes from the "price" extra. After a match in the
 * camera database, PostC2DM shows a notification whose id is the camera's 1-based position;
 * upgrade or download notices always notify, and other messages notify only when that camera's
 * notification flag is "Y".
 */
package com.es.jupiter.ibabyview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;

public class GCMIntentService extends GCMBaseIntentService {
	    /**
	     * Passed to the GCM base class in the constructor as the sender id.
	     */
	    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	    
	    private SharedPreferences settings;
		private final boolean DEBUG=false;
		private final String TAG    = "GCMIntentService";
		private final String Notifacation = "Notifacation";
		
	    public GCMIntentService() {
	        super(SENDER_ID);
	    }

	    @Override
	    protected void onRegistered(Context context, String registrationId) {                                
	    }
        
	    @Override
	    protected void onUnregistered(Context context, String registrationId) {
	    }

	    @Override
	    protected void onError(Context context, String errorId) {
	        Log.i("R_ID", errorId);
	        	        
	        Intent intent = new Intent("AUTHENTICATION_FAILED"); 
		 	context.sendBroadcast(intent);
	    }

	    @Override
	    protected void onMessage(Context context, Intent intent) {		
	    	String Message = intent.getExtras().getString("price");
	    	Log.v(TAG, "================== push message : " + Message);
	    	
	    	String pushMessage;
	    	
	    	// message is "UID:text" with an optional further ":text" part
	    	String[] UID = Message.split(":");
	      
	    	// Parts after the UID are joined without a separator and any fourth part is dropped:
	    	// "U1:Motion:Now" gives "MotionNow" and "U1:Hi" gives "Hi". Text with no colon is used
	    	// whole, and that whole text is also taken as the UID.
	    	if(UID.length >= 3)
	    		pushMessage = UID[1]+UID[2];
	    	else if(UID.length >= 2)
	    		pushMessage = UID[1];
	    	else
	    		pushMessage = UID[0];
	    	
	    	settings = getSharedPreferences(Notifacation, 0);
	    	settings.getBoolean("noti",false);
	    	
			DBforCameraList dbhelper = new DBforCameraList(this);
	    	ArrayList<BaseCameraObj> channels = dbhelper.getAllCameraObjsFromDB();
	    	// The database is closed right after loading, before the list is scanned.
	    	dbhelper.closeDB();
	    	
	    	BaseCameraObj targetCameraObj;
	    	int listc = 0;
	    	
	    	while(listc < channels.size()) {
	    		// listc is incremented before use, so the first camera gets notification id 1.
	    		targetCameraObj = channels.get(listc++);
	    		
	    		if(targetCameraObj.sUID.equals(UID[0])) {
		    		if(pushMessage.contains("Upgrade") || pushMessage.contains("Download")) {	
		    			PostC2DM.generateNotification(context, listc, pushMessage);
		    			
		    		} else {
		    			if(targetCameraObj.sNotification.equals("Y")){
		    				PostC2DM.generateNotification(context, listc, pushMessage);
		    			}
		    		}	    				
	    			// Only the first camera with a matching UID is handled.
	    			break;
	    		}
	    	}	
	    }

}
