/*
 * Acts as the launch screen that decides where the app goes next. On create it loads a model table
 * from a bundled JSON asset, writes a bundled raw resource out to a file, registers for GCM push
 * if no registration id is stored, and shows the app version. On each resume it reads the
 * persisted app state from GlobalApplication. Unless that state says to close or to go straight to
 * the camera list, it probes the network on a background thread and posts the outcome to a
 * Handler, which opens live view, the camera list or an error dialog. Probing uses short HTTP GETs
 * against a CGI on the camera and parses key=value lines from the reply.
 */
package com.es.jupiter.ibabyview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ELPortalActivity  extends CommBaseActivity {
	/**
	 * What-codes for the Handler built in onResume. selectRunningMode returns one of them, and
	 * because GlobalApplication.item_CameraList is also 2, that result lands on
	 * ACTIVITY_CAMERA_LIST.
	 */
	private static final int ACTIVITY_NET_ERROR=0;
	private static final int ACTIVITY_LIVE_VIEW=1;
	private static final int ACTIVITY_CAMERA_LIST=2;
	
	/**
	 * Absolute path of the file written by UpgradeFile; it is static, so every instance shares it.
	 */
	static String patch_name;
	/**
	 * Serial number parsed from the last CGI reply by launch_CGI; it becomes null when the reply
	 * lacks that key, and show_device_live passes it on as target_UID.
	 */
	private String m_device_uid;
	/**
	 * Camera address used by device_selected_callback; launch_DP2P_API fills it from the session's
	 * remote IP when it returns true.
	 */
	private String m_device_ip;
	private int m_device_port;
	
	/**
	 * Optional extra request headers for performHttpGet, paired by index; while the name list is
	 * null no headers are added.
	 */
	private List<String> extraHttpGetHeaderNameArray = null;
	private List<String> extraHttpGetHeaderValueArray = null;
	
	
	private Handler handler = new Handler();
	private Runnable httpRequestRunnable;
	
	/**
	 * Camera HTTP port; s_urlPort is its text form, "8080", used to build the CGI URLs.
	 */
	int i_urlPort=8080;
	static String SENDER_ID="";
	String s_urlPort =Integer.toString(i_urlPort);
	/**
	 * CGI query that asks the camera to list its serial number; the reply is read as key=value
	 * lines.
	 */
	String s_checkCGI="/cgi-bin/param.cgi?action=list&group=Root.Properties.System.SerialNumber";
	/**
	 * Set true by UpgradeFile only after the whole resource has been copied.
	 */
	boolean patch_exists=false;
	
	String verName=null;
	String packageName = null;
	
	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.portal);
	        
	    	SENDER_ID = getResources().getString(R.string.SENDER_ID);
	        Log.v("ELPortalActivity","onCreate");
	        
	        // The model table is read before anything else; if the asset can't be read, null is
	        // handed on.
	        String ModeList = loadJSONFromAsset();
	        test_run.getModel_Table(ModeList);
	        
	        // Rewrites the patch file on every create, resetting patch_exists first.
	        UpgradeFile();
	        
	        // Registration is requested only when no id is stored yet.
	        final String regId = GCMRegistrar.getRegistrationId(this);
	        if (TextUtils.isEmpty(regId)) {
	        	GCMRegistrar.register(this, getResources().getString(R.string.SENDER_ID));
	        } 
	        
	        TextView tv_protal_ver = (TextView)findViewById(R.id.tv_protal_ver);
	        
	        ES_APPVER = getVerName(this);
	    	
	    	tv_protal_ver.setText("Ver : "+ ES_APPVER + " ");
	    	
	    	// Loads the persisted app state into GlobalApplication's static field, so GetAppState
	    	// below sees the value saved by the last run.
	    	GlobalApplication.Get_WorkRun(this);
	    	
	    	// A saved state of item_CloseAPP (-1) means the app was asked to close: the state is
	    	// reset to item_StartAPP and saved, so the next launch starts normally, and this
	    	// screen finishes.
	    	if(GlobalApplication.GetAppState() == -1 ){
	    		GlobalApplication.SetAppState(GlobalApplication.item_StartAPP, this);
	    		this.finish();
	    	}
	    }
	    
	    protected void onResume()
	    {
	    	super.onResume();
	    	Log.v("ELPortalActivity","onResume");
	    	
	    	
	        // A new Handler is made on each resume on the UI thread, so handleMessage runs there
	        // and can start activities or show dialogs; the worker below sends to this field,
	        // which already points at the new instance.
	        handler = new Handler(){
	        	
				@Override
				public void handleMessage(Message msg) {
					// msg.what is the value returned by selectRunningMode: 1 opens live view, 2
					// the camera list, and anything else, including 0, shows the error dialog.
					int type = msg.what;
					switch (type) {
					case ACTIVITY_LIVE_VIEW:
						show_device_live();
						break;
					case ACTIVITY_CAMERA_LIST:
						show_available_device_list();
						break;
					default:
						show_device_error();
						break;
					}
				}
				
			};
			
			
		    // Probing runs off the UI thread because launch_CGI blocks on HTTP for up to 1.5 s to
		    // connect plus 5 s per read.
		    Runnable runnable = new Runnable(){ 			
			    
				public void run() {  
					int net_find =0;
					try {
						// If the sleep is interrupted, selectRunningMode is skipped and net_find
						// stays 0, which the handler shows as an error.
						Thread.sleep(500);
						net_find = selectRunningMode();			
					} catch (InterruptedException e) {  
						e.printStackTrace();
					}
					handler.sendEmptyMessage(net_find);//执行耗时的方法之后发送消给handler
			    }  
		    }; 
	    	
	    	// The previous state is read before it is overwritten with item_CheckNetwork, so the
	    	// branch below acts on how the app was left, not on the new value.
	    	int run_mode =GlobalApplication.GetAppState();
	    	
	    	
	    	GlobalApplication.SetAppState(GlobalApplication.item_CheckNetwork, this);
	    	
	    	if(run_mode != GlobalApplication.item_CloseAPP ){
	    		Log.i("ELPortalActivity",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>App ("+run_mode+")");
	    		// A state of 2 (item_CameraList) skips the probe and goes straight to the list.
	    		if(run_mode == 2 )
	    			show_available_device_list();
	    		else{
	    			Thread thread = new Thread(runnable);
	    			thread.start(); // 线程启动 	               
	    		}
		    }
	    	else
	    	{
	    		Log.i("ELPortalActivity",">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>App will be terminated.");
	    		this.finish();
	    	}
	    }
	    
/**
 * Returns 1 when on Wi-Fi and the camera answers the serial-number CGI at cameraApIp(). It returns
 * 0 when on Wi-Fi, the camera doesn't answer and the gateway is the camera's AP address, whatever
 * the DNS entries hold. In every other case it returns item_CameraList (2).
 */
private int selectRunningMode(){
	    	
	    	int ret =0;
	    	if(isConnectionAvailable()) {
	    		int wMobile = -1;
				ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkINfo = conMan.getActiveNetworkInfo();
				if(networkINfo != null){
					// No active network leaves wMobile at -1, which is not TYPE_WIFI, so the
					// camera list is chosen.
					wMobile = networkINfo.getType();
				}
	    	
		    	// Only Wi-Fi connections try the camera; mobile and other types go to the camera
		    	// list.
		    	if (wMobile == ConnectivityManager.TYPE_WIFI) {
					//Wifi connect
					if(launch_CGI(cameraApIp(), s_urlPort, s_checkCGI, "Root.Properties.System.SerialNumber") == true){
						
	    				// The expected text passed in is the key name itself, so any reply that
	    				// mentions the serial-number key counts as the camera being reachable.
	    				ret = 1;
					}
					else{
		    			//get wifi and device state
		    			WifiManager wifii= (WifiManager)getSystemService(Context.WIFI_SERVICE);
		    			// DhcpInfo holds addresses as ints with the first octet in the low byte;
		    			// intToIp turns them into dotted text so they can be compared with
		    			// cameraApIp().
		    			DhcpInfo d=wifii.getDhcpInfo();

		    			String s_gateway=intToIp(d.gateway);
		    			String s_dns1=intToIp(d.dns1);
		    			String s_dns2=intToIp(d.dns2);
		    			Log.i("alex","s_gateway:"+s_gateway+"\ns_dns1:"+s_dns1+"\ns_dns2:"+s_dns2);

		    			if (s_gateway.equals(cameraApIp())) {
		    				if(s_dns1.equals("0.0.0.0")||s_dns2.equals("0.0.0.0"))
		    					ret = 0;
		    			}
		        		else
		        		  ret = GlobalApplication.item_CameraList;
					 }	
				}
		    	else
	    		  ret = GlobalApplication.item_CameraList;
		    	}
	    	else
	    		ret = GlobalApplication.item_CameraList;

	    	return ret;

	    }

public String intToIp(int addr){
    return    (addr & 0xFF) +  "." +
            ((addr >>>= 8) & 0xFF) +
            "." +
            ((addr >>>= 8) & 0xFF) + "." +
            ((addr >>>= 8) & 0xFF);
}
	    
	    /**
	     * Once the user dismisses the message with OK, the camera list opens so a device can still
	     * be picked.
	     */
	    private void show_device_error()
	    { 	
			new AlertDialog.Builder(ELPortalActivity.this)
				.setMessage("Can't connect to Camera,please check your network settings.")
				.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						show_available_device_list();
					}
				    }
				)
				.show();    	
	    }
	    
	    /**
	     * Opens live view over the LAN (source_type 0) at the camera's AP address and port 8080,
	     * passing the UID parsed by the last launch_CGI call; FLAG_ACTIVITY_NO_HISTORY keeps the
	     * opened activity out of the history stack once the user leaves it.
	     */
	    private void show_device_live() 
	    {	    	
			Bundle bundle = new Bundle();
	    	String serverIP = cameraApIp();
	    	bundle.putString("server_ip", serverIP);
			bundle.putInt("server_port", i_urlPort);	    		        		    
			bundle.putString("target_UID", m_device_uid);
			bundle.putInt("source_type", 0); //LAN
			Intent intent = new Intent(ELPortalActivity.this,ELCamActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        intent.putExtras(bundle);		    
		    startActivity(intent);    		    		    
	    }		    
	    
	    private void show_available_device_list() 
	    {		    				    		
	        Intent intent = new Intent(ELPortalActivity.this,CameraListActivity.class);		  
	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        startActivity(intent);	        
	    }
	    
	    
	    /**
	     * Tries a remote session first; if launch_DP2P_API returns true, its IP is used with
	     * source_type 1. Otherwise it probes m_device_ip with the CGI. If the reply carries the AP
	     * network-type line, live view opens with just IP and port; if not, live view opens with
	     * the UID and source_type 1 anyway.
	     */
	    private void device_selected_callback(String UID, String pwd) 
	    {   		    			
	    	if(launch_DP2P_API(UID))
	    	{
	        	Bundle bundle = new Bundle();
		    	bundle.putString("server_ip", m_device_ip);			
				bundle.putString("target_UID", UID);		  
				bundle.putInt("server_port", i_urlPort);			
				bundle.putInt("source_type", 1);
				Intent intent = new Intent(ELPortalActivity.this,ELCamActivity.class);		  
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtras(bundle);		    
			    startActivity(intent);    		    	
	    	}
	    	else
	    	{
	    	    // This call also overwrites m_device_uid with whatever serial number the reply
	    	    // holds.
	    	    if(launch_CGI(m_device_ip, s_urlPort, s_checkCGI, "Interface1.NetworkType=Ap\n") == true)
	    	    {
	    	    	Bundle bundle = new Bundle();		    	
	    			bundle.putString("server_ip", m_device_ip);
	    			bundle.putInt("server_port", i_urlPort);		    						
	    			Intent intent = new Intent(ELPortalActivity.this,ELCamActivity.class);
	    	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    	        intent.putExtras(bundle);		    
	    		    startActivity(intent);    		    		    
	    	    }
	    	    else
	    	    {
	    	    	Bundle bundle = new Bundle();
	    	    	bundle.putString("server_ip", m_device_ip);	
	    	    	bundle.putString("target_UID", UID);
	    			bundle.putInt("server_port", i_urlPort);		    		    		    
	    			bundle.putInt("source_type", 1);
	    			Intent intent = new Intent(ELPortalActivity.this,ELCamActivity.class);		  
	    	        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    	        intent.putExtras(bundle);		    
	    		    startActivity(intent);    		    	    	
	    	    }
	    	}	    		    	
	    }
	    	    
	    /**
	     * Initialises the IOTC library, connects by UID and checks the session; it returns true,
	     * and stores the remote IP in m_device_ip, only when the session mode is 2. A non-zero
	     * result from IOTC_Initialize returns false before any connect.
	     */
	    private boolean launch_DP2P_API(String device_UID)
	    {
	    	St_SInfo Sinfo = new St_SInfo();
	    	
	        new IOTCAPIs();
	        System.out.println("StreamClient start...");
	        int ret = 0;
	        ret = IOTCAPIs.IOTC_Initialize(0, "m1.iotcplatform.com", "m2.iotcplatform.com", "m4.iotcplatform.com", "m5.iotcplatform.com");
	        System.out.printf("IOTC_Initialize() ret = %d\n", ret);
	        
	        
	        if(ret != 0)
	        {
	            System.out.printf("IOTCAPIs_Device exit...!!\n");
	            return false;
	        }
	                
	        int SID = IOTCAPIs.IOTC_Connect_ByUID(device_UID);
	        IOTCAPIs.IOTC_Session_Check(SID, Sinfo);
	        
	        String ip_string = new String(Sinfo.RemoteIP);
	        String info = "" + "  ";
	        // The log labels mode 0 as P2P and every other mode as Relay.
	        info += (Sinfo.Mode==0?"P2P":"Relay");
	        info += ", NAT=type" + IOTCAPIs.IOTC_Get_Nat_Type();
	        info += ", ip=" + ip_string;
	        System.out.println(info);
	        
	        if(Sinfo.Mode == 2)
	        {
	       	    // trim removes leading and trailing characters at or below U+0020, NUL included,
	       	    // before the text is used as an address.
	       	    m_device_ip = new String(Sinfo.RemoteIP).trim();
	        	return true;
	        }
	        else
	           return false;
	    }
	    
	    
	    /**
	     * Returns the value of the first line that starts with the key followed by '=', or null
	     * when no line does. That line must split into exactly two parts:
	     * "Root.Properties.System.SerialNumber=ABC" gives "ABC", while "K=a=b" or "K=" gives null
	     * and the search still stops there.
	     */
	    private String getItemValueOfKey(String keyString, String [] sourceItemsArray)
	    {
	    	String value = null;
	    	
	    	for(String tmpString : sourceItemsArray)
	    	{
	    		if(tmpString.startsWith(keyString+"=")) //find matching key
	    		{
	    			String [] keyAndValueArray = tmpString.split("=");
	    			if(keyAndValueArray.length==2) //'='-separated string
	    				value = keyAndValueArray[1];    				
	    			break;
	    		}
	    			
	    	}
	    	
	    	return value;	    			
	    }
	    
	    private boolean launch_CGI(String server_ip, String port, String query_string, String expect_value)
	    {
	    	boolean returnCode = false;
	    	String httpGetRequestString = "http://" + server_ip + ":" + port + query_string;
	    	//performHttpGet returns null if it fails
	    	String retString = performHttpGet(httpGetRequestString);
	    	if(retString!=null)
	    	{
	    		Log.d("ELPortalActivity", "--- [" + retString + "] ---");
	    		
	    		retString.trim();
	    		// Lines are split on \n, which convertStreamToString appends after each line it
	    		// reads.
	    		String [] allItemsStringArray = retString.split("\n");
	    		m_device_uid = getItemValueOfKey("Root.Properties.System.SerialNumber", allItemsStringArray);
	    	
	    		if(retString.contains(expect_value) == true) 
	    		   returnCode = true;
	    		else 
   		    	   returnCode = false;
	    	}
	    	else
	    		Log.d("ELPortalActivity","--- error ---");

	    	return returnCode;
	    }
	    
	    /**
	     * Returns the response body as text, or null when the request throws (timeout, refused
	     * connection, bad URL) or the response has no entity. Connecting may take up to 1500 ms
	     * and each wait for data up to 5000 ms. An error status still returns its body, since the
	     * status code is not checked here.
	     */
	    private String performHttpGet(String httpGetRequestString)
	    {    	
	    	String retSrc = null;    				    			

	    	// Create a new HttpClient
	    	HttpClient httpClient = null;
	    	try
	    	{
	    		HttpParams httpParameters = new BasicHttpParams();
	     		// Set the timeout in milliseconds until a connection is established.
	     		int timeoutConnection = 1500;
	     		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	     		// Set the default socket timeout (SO_TIMEOUT) 
	     		// in milliseconds which is the timeout for waiting for data.
	     		int timeoutSocket = 5000;
	     		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	     		
	     		httpClient = new DefaultHttpClient(httpParameters);
	    		HttpGet request = new HttpGet(httpGetRequestString);
					
	    		if(extraHttpGetHeaderNameArray!=null)
	    		{
		    		for(int i=0; i<extraHttpGetHeaderNameArray.size(); i++)
		    		{
		    			String headerNameTmp = extraHttpGetHeaderNameArray.get(i);
		    			// The value list must be at least as long as the name list, or get(i)
		    			// throws and the whole request returns null.
		    			String headerValueTmp = extraHttpGetHeaderValueArray.get(i);
		    			request.setHeader(headerNameTmp, headerValueTmp);
		    		}				
	    		}
	    			    
	    		// Execute HTTP Get Request
	    		HttpResponse response = httpClient.execute(request);

	    		HttpEntity entity = response.getEntity();
	    		if (entity != null)
	    		{
	    			InputStream instream = entity.getContent();
	    			retSrc = convertStreamToString(instream);
	    		}
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}   					
	    	
	    	return retSrc;
	    }
	    
	    /**
	     * Reads line by line with the platform default charset and appends "\n" after every line,
	     * so a non-empty result always ends in a newline. An IOException mid-read keeps the lines
	     * read so far, and the stream is closed in every case.
	     */
	    private static String convertStreamToString(InputStream is) throws Exception
	    {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        try
	        {
	            while ((line = reader.readLine()) != null)
	            {
	            	sb.append(line + "\n");
	            }
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	        finally
	        {                
	            try
	            {
	                is.close();
	            }
	            catch (IOException e)
	            {           
	                e.printStackTrace();
	            }
	        }
	        return sb.toString();
	    }							

	    
	    /**
	     * Writes the bundled raw resource auto_package to shared_prefs/auto.bin under the app's
	     * data directory, creating the folder if needed and running chmod 755 before the copy.
	     * patch_exists becomes true only if every step up to closing the streams succeeds; an
	     * IOException leaves it false.
	     */
	    private void UpgradeFile(){
	    	patch_exists=false;
	    	patch_name = "/data/data/" + getPackageName() + "/shared_prefs/auto.bin";
	    	File file = new File(patch_name);
    		
    	    try {    	
    	    	if( !file.getParentFile().exists() || !file.getParentFile().isDirectory()){
    	    		file.getParentFile().mkdirs();
    	    	}
    	    	file.createNewFile();
    	    	String cmd = "chmod 755 " + file.getAbsolutePath();
    	    	Runtime runtime = Runtime.getRuntime();
    	    	// exec starts the chmod process and returns without waiting for it to finish.
    	    	runtime.exec(cmd);
    	    	
    	    	// copy the bundled package resource into the patch file
    	    	InputStream is = getApplicationContext().getResources().openRawResource(R.raw.auto_package);
    	    	BufferedInputStream in = new BufferedInputStream(is);
    	    	FileOutputStream out = new FileOutputStream(file);
    	    	// The copy buffer is sized from available(), the byte count the stream reports as
    	    	// readable without blocking.
    	    	byte[] buffer = new byte[in.available()];
    	    	int len = in.read(buffer);
    	    	while (len != -1) {
    	    		out.write(buffer, 0, len);
    	    		len = in.read(buffer);
    	    	}
    	    	out.flush();
    	    	out.close();
    	    	in.close();
    	    	patch_exists=true;	    	
    	    } catch (IOException e) {
    	    	e.printStackTrace();
    	    }    		
	    }
	    
	    
	    /**
	     * Fills packageName and verName from the PackageManager; if the package isn't found, the
	     * error is logged and verName keeps its earlier value, null at first.
	     */
	    public void getSysInfo(Context context){
	    	 try {
	    	  PackageManager packageManager = context.getPackageManager();
	    	  packageName = context.getPackageName();
	    	  PackageInfo packInfo = packageManager.getPackageInfo(packageName,0);
	    	  verName = packInfo.versionName;
	    	 } catch (PackageManager.NameNotFoundException e) {
	    	  Log.e("RG", e.getMessage());
	    	 }
	    	}  

	    	/**
	    	 * Refreshes the package info first, so the result reflects the given context.
	    	 */
	    	public String getVerName(Context context) {
	    		getSysInfo(context);
	    		return verName;
	    	}

	    	/**
	    	 * Builds the same path that UpgradeFile stores in patch_name, using the refreshed
	    	 * package name.
	    	 */
	    	public String getPatchName(Context context) {
	    		getSysInfo(context);
	    		return  ("/data/data/" + packageName + "/shared_prefs/auto.bin");
	    	}
	    	
	    	
	    	/**
	    	 * Reads the asset model.json in one read sized by available() and decodes it as UTF-8;
	    	 * returns null if the asset can't be opened or read.
	    	 */
	    	public String loadJSONFromAsset() {
	    	    String json = null;
	    	    try {

	    	        InputStream is = getAssets().open("model.json");

	    	        int size = is.available();

	    	        byte[] buffer = new byte[size];

	    	        is.read(buffer);

	    	        is.close();

	    	        json = new String(buffer, "UTF-8");


	    	    } catch (IOException ex) {
	    	        ex.printStackTrace();
	    	        return null;
	    	    }
	    	    return json;

	    	}
	    	
}
