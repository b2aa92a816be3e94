/*
 * Keeps one app-wide state code in a static field and mirrors it into the ESCRUN shared
 * preferences under app_run, so the value survives process restarts. SetAppState changes the field
 * and saves it at once; Get_WorkRun reloads it, falling back to item_StartAPP (0) when nothing is
 * saved.
 */
package com.es.jupiter.ibabyview;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class GlobalApplication extends Application{

	/**
	 * State codes read by ELPortalActivity: -1 makes it finish, 2 sends it straight to the camera
	 * list, and other values trigger a network check.
	 */
	public static final int item_CloseAPP     = -1;
	public static final int item_StartAPP     = 0;	
	public static final int item_CheckNetwork = 1;
	public static final int item_CameraList   = 2;
	
	Boolean bCameraListShouldBeUpdated = false;
	Boolean bAppShouldBeTerminated = false;
	
	public boolean isFirstTime;
	
	DP2PContext g_DP2PInstance = null;
	boolean shouldStopAppNow = false;
	boolean isBackFromVideoActivity = false;
	
	static int ExitApp=0;
	static String R_NAME = "ESCRUN";
	
	public static void SetAppState(int mode,Context context){
		ExitApp = mode;
		Set_WorkRun(context);
	}
	
	public static int GetAppState(){
		return ExitApp;
	}
	
	public static void Set_WorkRun(Context context){
		SharedPreferences settings = context.getSharedPreferences(R_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("app_run", ExitApp);
		editor.commit();
	}
	
	public static void Get_WorkRun(Context context){
		SharedPreferences settings = context.getSharedPreferences(R_NAME, 0);
		ExitApp = settings.getInt("app_run", 0);
	}
}
