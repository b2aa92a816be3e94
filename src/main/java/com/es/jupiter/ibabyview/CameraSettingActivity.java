/*
 * Lets the user add, edit or delete one camera entry. The fields are filled by hand, from the
 * stored record, or by scanning a QR code, and the current values can be rendered as a QR image.
 * OK and delete both start ConnectNotif in the background. It checks for a duplicate UID,
 * registers or cancels push notification through GCMRegistrar and PostC2DM, and returns a status
 * string. onPostExecute hands that status to SaveDB, which writes or removes the database row,
 * stores the notification flag and ends the process through exitApp.
 */
package com.es.jupiter.ibabyview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class CameraSettingActivity extends CommBaseActivity {

	private EditText editTextUID;          // UID edit field
	private EditText editTextPassword;          // Password edit field
	private EditText editTextDescription;          // Description edit field
	private CheckBox cb_noti;			// notification checkBox
	private Context c = this;
	private final boolean isPhase2 = true;
	private final boolean DEBUG				= false;
	/**
	 * Holds either the literal "addCamera" or, when editing, the UID of the camera to edit, as
	 * passed in the launching intent.
	 */
	private String targetCameraStatus = "addCamera";
	/**
	 * The stored record whose UID matches targetCameraStatus; it stays null in add mode and is
	 * read on the edit and delete paths.
	 */
	private BaseCameraObj targetCameraObj = null;
	private DBforCameraList dbHelper = null;
	private final String Notifacation = "Notifacation";
	/**
	 * Request code that ties the scanner result in onActivityResult back to scanQRCode.
	 */
	private static final int CAMERA_CALLBACK_TAG = 999;
	/**
	 * Blocks a second OK press while a request runs; reset on a validation failure and in
	 * onResume.
	 */
	private boolean isOKClicked = false;
	/**
	 * True while the scanner activity is in front, so onPause does not end the process.
	 */
	private boolean isEnterQRcodeScan = false;
	SharedPreferences settings;
	String UIDString = "",PasswordString = "",DescriptionString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_setting_page);
		
		isOKClicked = false ;

		editTextUID = (EditText) findViewById(R.id.editTextUID);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		editTextDescription = (EditText) findViewById(R.id.editTextDescription);
		cb_noti = (CheckBox)findViewById(R.id.cb_noti);
		// Private preferences file whose "noti" key holds the last saved notification choice.
		settings = getSharedPreferences(Notifacation, 0);		// notification settings
		dbHelper = new DBforCameraList(this);
		
		Bundle extra = getIntent().getExtras();
		// Without extras the screen stays in add mode.
		if (extra != null) 
		{
			targetCameraStatus = extra.getString("targetCameraStatus");
		}

		Log.v("CameraSettingActivity","targetCameraStatus : " + targetCameraStatus);
		
		// Edit mode scans every stored camera, keeps the last one whose UID matches, and copies
		// its values into the fields.
		if(!targetCameraStatus.equals("addCamera")){
				
			ArrayList<BaseCameraObj> allCameraArray = dbHelper.getAllCameraObjsFromDB();
			for(int i = 0 ;i < allCameraArray.size() ; i++)
			{
				BaseCameraObj targetCamera = allCameraArray.get(i);
				if(targetCamera.sUID.equals(targetCameraStatus))
					targetCameraObj = targetCamera;
			}
			Log.v("CameraSettingActivity","targetCameraObj : " + targetCameraObj);
			editTextUID.setText(targetCameraObj.sUID);
			editTextPassword.setText(targetCameraObj.sPassword);
			editTextDescription.setText(targetCameraObj.sDescription);

		}else{
			// Add mode has nothing to delete, so the delete button is hidden.
			Button deleteButton = (Button) findViewById(R.id.btn_delete_camera);
			deleteButton.setVisibility(View.GONE);
		}

		Button qrCodeGenerater  = (Button) findViewById(R.id.button3);
		qrCodeGenerater.setVisibility(View.VISIBLE);
	}
	ProgressDialog mProgressDialog;
	/**
	 * Mode 0 shows a cancelable spinner; any other value dismisses the last one shown, if there is
	 * one.
	 */
	void ProgressD(int mode)
	{
		if (mode == 0)
		{			
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);			
			mProgressDialog.setMessage("Wait ...");						
      	mProgressDialog.show();				
		}
       else
       {
       	if (mProgressDialog!=null)
       	{
       		mProgressDialog.dismiss();       		
       	}
       }		
	}
	
	public void onOKButtonClick(View v) {
		// Fields are checked in the order UID, password, description. The first empty one gets a
		// toast and re-enables the button.
		if(isOKClicked==false){
			isOKClicked = true ;
			UIDString = editTextUID.getText().toString().trim();
			PasswordString = editTextPassword.getText().toString().trim();
			DescriptionString = editTextDescription.getText().toString().trim();
				
			if (TextUtils.isEmpty(UIDString)) {
				toast(getString(R.string.input_uid));
				isOKClicked = false ;
			} 
			else if (TextUtils.isEmpty(PasswordString)) {
				toast(getString(R.string.input_password));
				isOKClicked = false ;
			} 
			else if (TextUtils.isEmpty(DescriptionString)) {
				toast(getString(R.string.input_description));
				isOKClicked = false ;
			} 
			else {
				ProgressD(0);
				// The first parameter chooses register or close from the checkbox, and the second
				// is the trimmed UID. The spinner stays up until onPostExecute.
				new ConnectNotif().execute(cb_noti.isChecked() ? ConnectNotif.CN_OPEN:ConnectNotif.CN_CLOSE, UIDString);
			}
		}
	}//end method


	/**
	 * noti is the status string from ConnectNotif. SAVE creates a row in add mode or updates the
	 * edited one, keeping its quality, remember, information and join values. DELETE removes the
	 * row. Any other status shows an alert whose OK button leaves the screen.
	 */
	void SaveDB(String noti){
		if(noti.equals(ConnectNotif._SAVE)){
			if(targetCameraStatus.equals("addCamera")){
				// New cameras start with quality "3", notification from the checkbox, remember
				// "N", information "0" and join value 1.
				if(UIDString!=null)
					dbHelper.create(	UIDString,
										PasswordString,
										DescriptionString, 
										"3",
										cb_noti.isChecked() ? "Y":"N",
										"N",
										"0",
										1);
			}else{
				dbHelper.update(targetCameraObj.sUniqueID, UIDString, PasswordString, DescriptionString, targetCameraObj.sQuality, cb_noti.isChecked() ? "Y":"N",targetCameraObj.sRemember,targetCameraObj.sInformation,targetCameraObj.sJoinAP);
			}
			GlobalApplication theApplication = (GlobalApplication)getApplication();
			// Sets a shared flag on the application object so code reading it knows the camera
			// list changed.
			theApplication.bCameraListShouldBeUpdated = true;
			dbHelper.closeDB();
			// commit writes synchronously, so the flag is stored before exitApp ends the process.
			settings.edit().putBoolean("noti", cb_noti.isChecked()).commit();
			exitApp(2);
		}else if(noti.equals(ConnectNotif._DEL)){
			dbHelper.delete(targetCameraObj.sUniqueID);
			dbHelper.closeDB();
			// After a delete, the stored notification flag is left off.
			settings.edit().putBoolean("noti", false).commit();
			exitApp(2);
		}else{
			// Used when the status matches none of the known failure codes.
			String message = "unknow error!!";
			if(noti.equals(ConnectNotif._EXIST)){
				message = getString(R.string.uid_exist);
			}else if(noti.equals(ConnectNotif._ILLEGALUID)){
				message = "Illegal UID!!";
			}else if(noti.equals(ConnectNotif._ERROR)){
				message = "Network connection error, please make sure your connection";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(message);
			builder.setNeutralButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passing null works because onCancelButtonClick does not use its view.
						onCancelButtonClick(null);
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
	}//end method

	public void onCancelButtonClick(View v) {
        dbHelper.closeDB();
        exitApp(2);
	}

	public void deleteButtonOnClick(View v){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.warning));
        dialog.setMessage(getString(R.string.remove_camera));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// When isConnectionAvailable returns false, no request is sent and the user is
            	// told online mode is needed.
            	if(isConnectionAvailable()) {
	            	//sendCancel
	            	ProgressD(0);
	            	// The UID is read from the field here, but the cancel request in
	            	// doInBackground sends the stored record's UID.
	            	new ConnectNotif().execute(ConnectNotif.CN_CANCEL, editTextUID.getText().toString());//cancel
	                dialog.cancel();
            	}
            	else {
            		dialog.cancel();
                    new AlertDialog.Builder(CameraSettingActivity.this)
                	.setMessage("Online mode is required for deleting camera.")
                    .setPositiveButton(getString(R.string.button_ok), null)
                    .show();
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


	@Override
	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void scanQRCode(View v)
	{
		isEnterQRcodeScan = true;
		// The flag set above keeps onPause from ending the process while the scanner runs.
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, CAMERA_CALLBACK_TAG);
	}
	//end method

	private void formatQRCodeError()
	{
		AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this);				
   	alert_dialog.setMessage("Invalid Format");
   	alert_dialog.setNegativeButton(getString(R.string.button_ok), null);
   	AlertDialog alert = alert_dialog.create();
   	alert.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared first, so a later pause ends the process again whatever the scan result.
		isEnterQRcodeScan = false;
		if (requestCode == CAMERA_CALLBACK_TAG && resultCode == RESULT_OK) {
			String myValue = data.getStringExtra("valueData");
			if(myValue != null)
			{
				EditText UIDText = (EditText) findViewById(R.id.editTextUID);
				EditText passwordEditText = (EditText) findViewById(R.id.editTextPassword);
				EditText description = (EditText) findViewById(R.id.editTextDescription);
				
				// Format "M2:<uid>;P:<password>;D:<description>;". For example,
				// "M2:ABC;P:123;D:Room;" gives ABC, 123 and Room. Fewer than three ';' parts
				// is an invalid format, and a ';' inside a value shifts the fields.
				if(myValue.startsWith("M2:"))	//new style for webcam
				{
					String[] checkQRcode = myValue.split(":");
					if(!checkQRcode[0].equals("M2") || myValue.split(";").length < 3){
						formatQRCodeError();
					}
					else
					{
						String[] targetStringArray = myValue.split(";");
						UIDText.setText(targetStringArray[0].replace("M2:", ""));
						passwordEditText.setText(targetStringArray[1].replace("P:", ""));
						description.setText(targetStringArray[2].replace("D:", ""));
					}					
				}
				else if(myValue.startsWith("UID : "))// old style for webcam
				{
					// Old style is three newline-separated lines, "UID : x", "Password : y" and
					// "Description : z"; fewer than three lines is an invalid format.
					String[] checkQRcode = myValue.split(" : ");
					if(!checkQRcode[0].equals("UID") || myValue.split("\n").length < 3){
						formatQRCodeError();						
					}
					else
					{
						String[] targetStringArray = myValue.split("\n");
						UIDText.setText(targetStringArray[0].replace("UID : ", ""));
						passwordEditText.setText(targetStringArray[1].replace("Password : ", ""));
						description.setText(targetStringArray[2].replace("Description : ", ""));						
					}
				}
				else//other QR code 
				{
					formatQRCodeError();					
				}
			}
		}
	}//end method


	/**
	 * Builds the same M2 text that onActivityResult parses, taken from the current fields. It
	 * encodes that text as a square QR bitmap, writes it as a PNG under the app's files directory,
	 * and shows it in the image view.
	 */
	public void generateQRCode(View v){
		Rect rectgle= new Rect();
		Window window= getWindow(); 
 
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		// The top of the visible frame equals the status bar height.
		int StatusBarHeight= rectgle.top;

		//To retrieve the width of the screen
		Display display = getWindowManager().getDefaultDisplay(); 
		int displayWidth = display.getWidth();
		
		int desiredWidth = 10; //width
		int desiredHeight = 10; //height
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int bottomLayoutHeight = 120;
		if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
		}else if (dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM){
			int scaledHeight = (int) (bottomLayoutHeight * 0.66);
		}else if (dm.densityDpi == DisplayMetrics.DENSITY_LOW){
			int scaledHeight = (int) (bottomLayoutHeight * 0.5);
		}
		// the bottom layout is not taken into account
		bottomLayoutHeight = 0;
		
		// For example, a 480x800 screen with a 38 px status bar gives 800-0-38 = 762. That is
		// capped to the width, 480, and 60% of it makes a 288x288 code.
		int barcodeAreaHeight = display.getHeight()- bottomLayoutHeight - StatusBarHeight;
		if (barcodeAreaHeight > displayWidth  )
			barcodeAreaHeight = displayWidth;
		desiredWidth = (int) (barcodeAreaHeight*0.6);
		desiredHeight = (int) (barcodeAreaHeight*0.6);
		
		// The file sits in a folder named after the app name string; the folder is created if
		// missing.
		String imageFileName = getString(R.string.app_name) + "/qrcode.example.png";
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		
		EditText uidEditText = (EditText) findViewById(R.id.editTextUID);
		EditText passWordEditText = (EditText) findViewById(R.id.editTextPassword);
		EditText descriptionEditText = (EditText) findViewById(R.id.editTextDescription);
		
		String content = "M2:"+
						 uidEditText.getText().toString()+";"+
						 "P:"+passWordEditText.getText().toString()+";"+
						 "D:"+descriptionEditText.getText().toString()+";";
		 
						 
		try {
			bitmap = encodeAsBitmap(content, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight);
			if (bitmap != null) {
				File file = new File(getFilesDir(), imageFileName);
				File parentDir = file.getParentFile();
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				fos = new FileOutputStream(file);
				// PNG is lossless, so the quality argument 0 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Close errors are swallowed, and the bitmap is still shown even when writing the file
			// failed.
			if(fos != null){
				try {
					fos.close();
				} catch (Exception e2) {
				}
			}
		}
		if(bitmap != null){
			ImageView iv = (ImageView)findViewById(R.id.imageView1);
			// 画像をセットする
			iv.setImageBitmap(bitmap);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setVisibility(View.VISIBLE);
		}
	}//end method

	/**
	 * This function encodes BarCodeFormat to bitmap image object
	 * @param contents : QRCode parameters getting from user input
	 * @param  format : BarCodeFormat
	 * @param img_width : width of QR code
	 * @param img_height : height of QR code
	 * @return : Bitmap image
	 */
	static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
		Hashtable<EncodeHintType,String> hints = new Hashtable<EncodeHintType,String>();
		// The UTF-8 hint lets non-Latin characters in the fields be encoded.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result = writer.encode(contents, BarcodeFormat.QR_CODE, img_width, img_height, hints);
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		// Each set module becomes opaque black and each clear one opaque white, filled row by row
		// into a width*height array.
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}//end method

	/**
	 * Returns "UTF-8" as soon as any character is above 0xFF, otherwise null.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Very crude at the moment
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}//end method

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press (not a key repeat) leaves through exitApp, the same way Cancel does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitApp(2);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}//end method

	protected void onResume() {
		super.onResume();
		Log.v("TAG","targetCameraObj:" + targetCameraObj);
		//---------------------------------------------------
		//avoid double click on this screen issue. (avoid entering deleting prompt screen again and prevent crash issue.)
		isOKClicked = false ;
		//------------------------------------------------------
		if(targetCameraObj != null){
			// The checkbox follows the stored setting. Offline it is disabled,
			// because any change has to be sent to the server.
			if(isConnectionAvailable()){
				cb_noti.setEnabled(true);
				if(targetCameraObj.sNotification.equals("Y")){
					cb_noti.setChecked(true);
				}else{
					cb_noti.setChecked(false);
				}
			}else{
				cb_noti.setEnabled(false);
				cb_noti.setChecked(targetCameraObj.sNotification.equals("Y"));
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen for anything except the scanner ends the process with state 0.
		if(isEnterQRcodeScan==false)exitApp(0);
	}//end method

	//************************ connect notification ******************************
	class ConnectNotif extends AsyncTask<String, Void, String>
	{
		/**
		 * The first three values are request actions passed as params[0]; the rest are results
		 * handed to SaveDB.
		 */
		static final String CN_CANCEL = "cancel";
		static final String CN_OPEN = "regist";
		static final String CN_CLOSE = "close";
		static final String _DEL = "DELETE";
		static final String _SAVE = "SAVE";
		static final String _EXIST = "EXIST";//can't be added
		static final String _ILLEGALUID = "ILLEGALUID";
		static final String _ERROR = "ERROR";
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ProgressD(-1);
			if (result!=null)
			{
				SaveDB(result);				
			}				
		}//end method

		@Override
		protected String doInBackground(String... params) {
			// Stays the result when params[0] is null or no registration ID is available.
			String ret = _ERROR;
			if(params[0] != null){
				String open = params[0];
				String uid = params[1];
				// The duplicate check is skipped for cancel. A stored UID counts as a duplicate in
				// add mode, and in edit mode only when it differs from the edited camera's own
				// UID, so keeping the same UID is allowed.
				if(!open.equals(CN_CANCEL)){
					boolean isInDB = false;
					ArrayList<BaseCameraObj> allCameraArray = dbHelper.getAllCameraObjsFromDB();
					for(int i = 0 ;i < allCameraArray.size() ; i++){		
						BaseCameraObj tmpCameraObj = allCameraArray.get(i);
						if(tmpCameraObj.sUID != null && tmpCameraObj.sUID.equals(uid)){
							isInDB = true;
							break;
						}
					}
					if(isInDB){
						if(targetCameraStatus.equals("addCamera"))
							return _EXIST;
						else
						{
							if(!targetCameraObj.sUID.equals(uid))
								return _EXIST;
						}
					}
				}
				// If the device or manifest check throws, nothing is sent and ERROR is returned.
				try {
					GCMRegistrar.checkDevice(CameraSettingActivity.this);
					GCMRegistrar.checkManifest(CameraSettingActivity.this);
				} catch (Exception e) {
					return _ERROR;
				}
				String regId = GCMRegistrar.getRegistrationId(CameraSettingActivity.this);
				HashMap<String, String> pairs = new HashMap<String, String>();
				// Without a registration ID there is nothing to register or cancel, so the result
				// is ERROR.
				if (TextUtils.isEmpty(regId)) {						
					ret = _ERROR;
				} else {
					// Register sends the registration ID with the UID as "email" and the name
					// "Android". A UID shorter than 20 characters, say 19, gets ILLEGALUID and no
					// request is sent.
					if(open.equals(CN_OPEN)){//open and add or edit notification
						if(uid.length() >= 20){//prevent user input a bad UID.
							pairs.put("regId", regId);
							pairs.put("name", "Android");
							pairs.put("email", uid);
							PostC2DM.startPostC2DM(pairs, CameraSettingActivity.this);
							ret = _SAVE;
						}else{
							ret = _ILLEGALUID;
						}
					}else if(open.equals(CN_CANCEL)){//cancel and delete data
						pairs.put("regId", regId);
						pairs.put("targetCameraId", targetCameraObj.sUID);
						PostC2DM.cancelRegister(pairs, CameraSettingActivity.this);
						ret = _DEL;
					}else{//close
						if(uid.length() >= 20){//prevent user input a bad UID.
							pairs.put("regId", regId);
							pairs.put("targetCameraId", uid);
							PostC2DM.cancelRegister(pairs, CameraSettingActivity.this);
							ret = _SAVE;
						}else{
							ret = _ILLEGALUID;
						}
					}
				}
			}
			return ret;
		}//end method		
	}//end class

	/**
	 * Records the mode through GlobalApplication, finishes the activity, then ends the whole
	 * process. Callers pass 2 after save, delete, cancel or Back, and 0 on pause.
	 */
	void exitApp(int mode) {
		GlobalApplication.SetAppState(mode,this);
		finish();
		System.exit(0);
	}//end method	
}
