/*
 * Shows the saved cameras in a list and, when one is tapped, connects to it on a worker thread
 * before opening the camera view. Rows come from DBforCameraList, filtered by sJoinAP in
 * startListRefresh. Each row's icon toggles push-notification registration for that camera through
 * GCMRegistrar and PostC2DM, and the result broadcasts update the icon. Connecting goes through
 * one shared static DP2PContext. doItemSelectedProcess takes either a local LAN path, which checks
 * the stored password with an HTTP CGI query, or a P2P path that starts an AV client with retries,
 * and then hands the result back to the UI thread through Runnables that open ELCamActivity.
 * bKeepInApp marks navigation to this app's own screens, because onPause otherwise finishes the
 * activity, and Back or Home ends the whole process.
 */
package com.es.jupiter.ibabyview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CameraListActivity extends CommBaseActivity implements AdapterView.OnItemClickListener
{
	public static ProgressDialog waitDialog;
	/**
	 * Set to the UID of the camera whose notification icon was last tapped; static, so it outlives
	 * this activity instance.
	 */
	public static String currentID;
	
	private ListView listView;
	private DBforCameraList dbForServerList;
	private Cursor cursor;
	
    /**
     * Static, so one DP2PContext is reused across connection attempts and activity instances;
     * launch_DP2P_API creates it on first use and afterwards only swaps its UID, and
     * launchCameraActivityWithSourceTypeMode passes it on to the application object.
     */
    private static DP2PContext m_DP2PInstance = null;
    
	/**
	 * Static flag set by didFinishWithGetRequest; nothing in this class clears it, so once a probe
	 * completes it stays true for later instances in the same process. The notification icon click
	 * refuses to act while it is false.
	 */
	public static boolean hasConnecttion;
	
	/**
	 * Backing list shared by reference with m_adapter, so startListRefresh rebuilds it in place
	 * and then only needs notifyDataSetChanged.
	 */
	public ArrayList<BaseCameraObj> m_SeverData = null;

	/**
	 * Default probe target for the connectivity check in onCreate; the connection.url system
	 * property overrides it.
	 */
	private  String url = "http://www.google.com";

	protected static String currentUID =null;

	private SeverListAdapter m_adapter;

	int rows_num = 0;
	int currentLodingIndex = 0;
	int posting_num = 0;
	Boolean isPostfinished = false;
	int getting_num = 0;
	
	private ProgressDialog httpGetProgressDialog = null;

	private Boolean bFirstTimeQueryDone = false;
	private BaseCameraObj targetSelectedItem = null;
	
	private static String m_target_ip_address;
	/**
	 * Device IP reported by DP2PContext; launch_DP2P_API sets it for mode 2 and clears it
	 * otherwise, the P2P branch sets it after avClientStart succeeds, and the CGI check and the
	 * camera activity bundle read it.
	 */
	private String m_selectedDevice_ip;

	/**
	 * True while this activity is starting another screen of its own; onPause finishes the
	 * activity when it is false, and onResume resets it.
	 */
	private Boolean bKeepInApp = false;
	
	/**
	 * Written on the connecting thread and read by showMessageFromThread on the UI thread, so it
	 * must be set before that Runnable is posted.
	 */
	private String messageFromThread;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cameralist);
          
        // open or create DB
        dbForServerList = new DBforCameraList(this);

		// The first rows are every camera in the DB; the sJoinAP filter is applied later, when
		// startListRefresh runs from onResume.
		m_SeverData = dbForServerList.getAllCameraObjsFromDB();
	    m_adapter=new SeverListAdapter(this, R.layout.serverlistcell, m_SeverData);
		
      listView = (ListView) findViewById(R.id.listView1);
      listView.setAdapter(m_adapter);
	    listView.setOnItemClickListener(this);
	    // Returning true consumes long presses, so they do nothing and no item click follows.
	    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
	    {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	return true;
            }
	    });
	    listView.setClickable(true);
	    
	    listView.setDivider(null);
	    listView.setDividerHeight(0);
	    listView.setCacheColorHint(200);
	    
	    // A second adapter over the same list replaces the one set above; both wrap m_SeverData,
	    // so the list contents are the same either way.
	    m_adapter = new SeverListAdapter(this, R.layout.serverlistcell, m_SeverData);

	      // Assign adapter to ListView
	    listView.setAdapter(m_adapter);
	    // Connection check for the bell: a 2xx answer from url (setting connection.url) lands in didFinishWithGetRequest.
	    startHttpGet(System.getProperty("connection.url", url), "", false, null, null, null, null);
    } 
	
	 
	 @Override
	 public void didFinishWithGetRequest( String requestString, String resultString, Header[] respondHeaders ) {
		 // hasConnecttion is set only after the base class has handled the response; the onCreate
		 // probe is the only startHttpGet call in this class.
		 super.didFinishWithGetRequest(requestString, resultString, respondHeaders);
		 hasConnecttion = true;
	 }
	

	@Override
	public void onResume() 
	{
		super.onResume();
		
		Log.i("CameraListActivity", "onResume");
		
		// One receiver listens for all three actions; onPause unregisters it, so these broadcasts
		// reach this screen only while it is in front.
		registerReceiver(receiver, new IntentFilter("UPLOAD_SUCCEED"));
		registerReceiver(receiver, new IntentFilter("CANCEL_SUCCEED"));
		registerReceiver(receiver, new IntentFilter("AUTHENTICATION_FAILED"));
		
		// Rebuilds the list from the DB on every resume, so cameras added or changed in
		// CameraSettingActivity show up on return.
		startListRefresh();
		
		// Cleared after returning from another screen, so only a new in-app navigation keeps the
		// next onPause from finishing this activity.
		bKeepInApp = false;
		
	}

	public void addCameraButtonObClick(View addButton) 
	{

		// Set before startActivity so the onPause that follows keeps this activity alive.
		bKeepInApp = true;
		
        final Intent intent = new Intent(this, CameraSettingActivity.class);
        Bundle bundle = new Bundle();
        
        // The value addCamera sets this entry apart from the row settings button, which puts the
        // camera UID under the same key.
        bundle.putString("targetCameraStatus", "addCamera");
        intent.putExtras(bundle);
        
        startActivity(intent);

	}
	
	
	private String handleHttpRequestString(String ip, String port)
    {		
		String url="http://"+ ip + "/query-nvr-list.xml";
		
		return url;
    }
	
	public void backButtonOnClick(View v)
    {
    	this.finish();
    }

	
	
	/**
	 * Reads column index 2 of the given row; the result of moveToPosition is not checked, so an
	 * out-of-range row makes getString throw.
	 */
	public String findIPinRow(int row)
	{
		this.cursor.moveToPosition(row);
		
		String ip=this.cursor.getString(2);
		
		return ip;
	}
	
	/**
	 * Moves to the row and returns column index 2, the same column that findIPinRow reads.
	 */
	public String findportinRow(int row)
	{
		this.cursor.moveToPosition(row);
		
		String ip=this.cursor.getString(2);
		
		return ip;
	}
	
	
	/**
	 * Result of the last DP2PContext.Connect call, or -1 when launch_DP2P_API returns before
	 * connecting; doItemSelectedProcess turns it into the error text on failure.
	 */
	int SID = -1;
    
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) 
	{
		// Checked before anything else, so with no network the tap only shows a toast and no
		// thread starts.
		if(isConnectionAvailable() == false)
		{
	        toast(getString(R.string.no_internet_connect_check_network));

			return;
		}
		
		// Kept in a field because the worker thread and the launch Runnables read the selection
		// after this method returns.
		targetSelectedItem = m_SeverData.get(position);
		
		// The dialog stays up until one of the UI Runnables posted by doItemSelectedProcess
		// dismisses it.
		this.launchCommonProgressDialog(null, getString(R.string.connecting_camera));

		Runnable connectingRunnable = new Runnable()
		{
		    public void run() 
		    {
		    	doItemSelectedProcess();
		    }    
		};
		
		// Connecting blocks on network calls, so it runs off the UI thread and reports back only
		// through runOnUiThread.
		Thread thread =  new Thread(null, connectingRunnable, "ConnectingThread");
		
		thread.start();
	}

	/**
	 * Runs on the UI thread after startListRefresh has rebuilt m_SeverData; it redraws the rows
	 * and closes the updating dialog.
	 */
	private Runnable doListRefreshRunnable = new Runnable()
	{
	    public void run() 
	    {
	    	m_adapter.notifyDataSetChanged();	    	
			dismissCommonProgressDialog();
	    }
	};
	
	/**
	 * Runs on the UI thread from onResume; the dialog shown here is closed by
	 * doListRefreshRunnable.
	 */
	public void startListRefresh()
	{
	    {
			this.launchCommonProgressDialog(getString(R.string.please_wait), getString(R.string.updating));
			
			// Cleared and refilled in place rather than replaced, because m_adapter holds this
			// exact list.
			m_SeverData.clear();
			
			ArrayList<BaseCameraObj> channels = dbForServerList.getAllCameraObjsFromDB();
			
			for(int i = 0; i < channels.size(); i++)
			{
				BaseCameraObj targetCamera = channels.get(i);
				
				// Only cameras with sJoinAP equal to 1 or -1 are listed; any other value hides the
				// camera, though it stays in the DB.
				if(targetCamera.sJoinAP == 1  || targetCamera.sJoinAP == -1)
				{
					m_SeverData.add(targetCamera);
				}
			}
		}
		
		
		// The thread does no work of its own and only posts the refresh to the UI thread, so the
		// notify and dismiss run after onResume returns.
		Runnable queryNvrListRunnable = new Runnable()
		{
		    public void run() 
		    {
		    	runOnUiThread(doListRefreshRunnable);
		    }
		};
		Thread thread =  new Thread(null, queryNvrListRunnable, "queryNvrListRunnable");
		thread.start();    
	}
	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Closes the DB opened in onCreate.
		this.dbForServerList.closeDB();
	}
	
	/**
	 * Runs on the connecting thread, and each path through it posts exactly one UI Runnable: an
	 * error toast, the LAN launch or the P2P launch.
	 */
	private void doItemSelectedProcess() 
	{
		int ret;
		Boolean noRetry = false;
		// At most five passes; only an avClientStart failure in the P2P branch leads to another
		// pass, and every other outcome returns or breaks.
		for(int i = 0; i < 5; i++)
		{
			noRetry = false;
			
			// Returns -1 on failure, 0 for connection mode 2 with the session already closed and
			// the device IP stored, and 1 otherwise with the session left open.
			ret = launch_DP2P_API(targetSelectedItem.sUID);
			
			
			//hack code:
			if(targetSelectedItem.sDescription.equals("111"))
			{
				ret = 1;
				noRetry = true;
			}
			
			
			// Connecting failed and no retry is made. SID is below zero whenever the failure came
			// from Initialize or Connect, so the toast shows that code's text, for example (-1)...
			// when Initialize failed.
			if(ret == -1)
			{
		    	System.out.printf("Connection Status = " + m_DP2PInstance.getConnectionStatus() + "\n");
		    	System.out.printf("Session Status = " + m_DP2PInstance.getSessionStatus() + "\n");
    
				System.out.printf("Please show connection error on the GUI and goto the selection of the camera list again\n");

				if(SID < 0)
				{
					messageFromThread = getTUTKErrorMessage(SID);
				}
				else
					messageFromThread = this.getString(R.string.camera_not_available);
				
				runOnUiThread(showMessageFromThread);
				
				return;
			}
			
			
			if(ret == 0)
			{
				String cgiBin =":8080/cgi-bin";
				
				// Compares the stored password with the value the camera reports for
				// Interface1.WiFi.WPAPSK: 1 means they match, 0 means the page loaded but the
				// value differs or is absent, and -1 means no response.
				int check_pw = launch_CGI_Cmd(m_selectedDevice_ip, cgiBin, "/param.cgi?action=list&group=Interface1.WiFi.WPAPSK", "Interface1.WiFi.WPAPSK", targetSelectedItem.sPassword);
				
				if(check_pw >= 0)
				{
					if(check_pw > 0)
					{
						runOnUiThread(launchWithLocalLanMode);
						
						return;
					}
					else
					{
						// A mismatch is reported with the same text as an AV authentication
						// failure (-20009).
						messageFromThread = getTUTKErrorMessage(-20009);
						
						runOnUiThread(showMessageFromThread);
						
						return;
					}
				}
				else
				{
					messageFromThread = "Camera is not available right now.";
					
					runOnUiThread(showMessageFromThread);
					
					return;
				}
			}
			else
			{
				// Reached when ret is 1; launch_DP2P_API left its session open in that case, and
				// avClientStart uses the camera's login and password.
				m_DP2PInstance.avInitialize(3);
				
				ret = m_DP2PInstance.avClientStart(targetSelectedItem.sLogin, targetSelectedItem.sPassword, 5L);
				
				if(ret >= 0)
				{
			    	// Read from the instance after the client starts, because launch_DP2P_API
			    	// cleared the IP for this mode.
			    	m_selectedDevice_ip = m_DP2PInstance.getDeviceIP();
			    	
			    	runOnUiThread(launchWithP2PMode);
					
			    	// Posting the launch Runnable does not end the method, so break leaves the
			    	// retry loop.
			    	break;
				}
				else
				{
					// Retries on passes 0 to 3 unless the code is -20009 (wrong view account or
					// password) or -10 (UID not licensed), which end the loop at once. For
					// example, -13 on the first pass deinitializes and loops again, while any
					// failure on the fifth pass falls through to the error.
					if(i < 4 && ret != -20009 && ret != -10 ) 
					{
						System.out.printf("retry " + i + "times\n");
						
						// Deinitialized before continue so that the next pass runs Initialize
						// again on the same instance.
						m_DP2PInstance.DeInitialize();
						
						continue;
					}
			    	
					System.out.printf("Connection Status = " + m_DP2PInstance.getConnectionStatus() + "\n");
			    	System.out.printf("Session Status = " + m_DP2PInstance.getSessionStatus() + "\n");
	    
					System.out.printf("Please show connection error on the GUI and goto the selection of the camera list again\n");

					// The final failure closes the session and deinitializes, which resets the
					// shared instance before the error toast.
					m_DP2PInstance.Session_Close();
					m_DP2PInstance.DeInitialize();

					messageFromThread = getTUTKErrorMessage(ret);
					
					runOnUiThread(showMessageFromThread);
					
					return;
				}
			}
		}
	}
	
	/**
	 * Runs on the UI thread: it closes the connecting dialog, shows the worker's message and
	 * clears it.
	 */
	private Runnable showMessageFromThread = new Runnable()
	{
	    public void run() 
	    {
			dismissCommonProgressDialog();
			
			toast(messageFromThread);
		
			messageFromThread = null;
	    }    
	};

	/**
	 * Source type 0 marks the LAN path for ELCamActivity; launchWithP2PMode passes 1.
	 */
	private Runnable launchWithLocalLanMode = new Runnable()
	{
	    public void run() 
	    {
	    	dismissCommonProgressDialog();

	    	launchCameraActivityWithSourceTypeMode(0);
	    }    
	};

	private Runnable launchWithP2PMode = new Runnable()
	{
	    public void run() 
	    {
	    	dismissCommonProgressDialog();

	    	launchCameraActivityWithSourceTypeMode(1);
	    }
	};
	
	/**
	 * Puts the selection and the connection details into the extras for ELCamActivity; server_port
	 * is always 8080, the same port the CGI check uses.
	 */
	private void launchCameraActivityWithSourceTypeMode(int SourcType) 
	{
		// Keeps onPause from finishing this list while the camera screen is shown.
		bKeepInApp = true;
		
       Bundle bundle = new Bundle();
		
       bundle.putString("server_ip", m_selectedDevice_ip);
       
       bundle.putString("target_UID", targetSelectedItem.sUID);
       bundle.putString("target_Login", targetSelectedItem.sLogin);
       bundle.putString("target_Password", targetSelectedItem.sPassword);

		bundle.putInt("server_port", 8080);
       
		bundle.putString("camera_description", targetSelectedItem.sDescription);
		bundle.putInt("source_type", SourcType);
		
		// The DP2PContext goes through the application object rather than the Intent, so
		// ELCamActivity gets this same instance.
		GlobalApplication theApplication = (GlobalApplication) getApplication();
		theApplication.g_DP2PInstance = m_DP2PInstance;

       final Intent intent = new Intent(this, ELCamActivity.class);
       
       // With NO_HISTORY the camera screen is dropped from the back stack once the user leaves it.
       intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
       
       intent.putExtras(bundle);
       
       startActivity(intent);
	}
	

	/**
	 * Sets SID and m_selectedDevice_ip as side effects; doItemSelectedProcess reads both after the
	 * call.
	 */
	private int launch_DP2P_API(String device_UID) 
	{		    
		// Reset first so that a failure in Initialize leaves SID at -1 rather than a code from an
		// earlier attempt.
		SID  = -1;
		
        System.out.println("StreamClient start...");
        
        if(m_DP2PInstance == null)
        {
            m_DP2PInstance = new DP2PContext(device_UID);
        }
        else
        {
        	m_DP2PInstance.setUID(device_UID);
        }
        
        // Initialize gets 0 and four master host names; false aborts with -1, and SID stays at -1.
        if( false == m_DP2PInstance.Initialize(0, "m1.iotcplatform.com", "m2.iotcplatform.com", "m4.iotcplatform.com", "m5.iotcplatform.com"))
        {
            return -1;
        }
        
    	System.out.printf("Trying Search_Device_ByUID (%s)\n",device_UID);		    	

    	SID = m_DP2PInstance.Connect();
    	
        if(SID < 0)
        {
        	System.out.printf("Connect_ByUID return: %d...!!\n", SID);

            return -1;
        }
        
        m_DP2PInstance.Session_Check();
	    // The connection mode is read only after Session_Check on the connected session.
	    int conn_mode = m_DP2PInstance.getConnectionMode();
	    
	    System.out.println("conn_mode = " + conn_mode + "\n");
	    
	    
	    // Mode 2 keeps only the device IP and tears the session down, so the caller reaches the
	    // camera over HTTP; any other mode leaves the session open for avClientStart.
	    if(conn_mode == 2)
	    {
	    	m_selectedDevice_ip = m_DP2PInstance.getDeviceIP();
	    	
	    	System.out.printf("avClientStop OK\n");
	    	
	    	m_DP2PInstance.Session_Close();
	    	
	    	System.out.printf("IOTC_Session_Close OK\n");
	    	
	    	m_DP2PInstance.DeInitialize();
	    	
	    	return 0;
	    }
	    else
	    {
	    	m_selectedDevice_ip = null;
	    	
	    	return 1;
	    }
    }
	

	
	private int launch_CGI_Cmd(String server_ip, String port, String query_string, String find_string, String expect_value)
	{
		int r_mode = -1;//-1: No connection, 0:Can't find, 1:Find
		
		String httpGetRequestString = "http://"+ server_ip + port + query_string;
		
		String retString = performHttpGet(httpGetRequestString);
		
		if(retString != null)
		{
			r_mode = 0;//0:Can't find, 1:Find
		}
		else
		{
			return r_mode;//-1: No connection, 0:Can't find, 1:Find
		}
		
		// Any HTTP status counts as a response here, because performHttpGet returns the body
		// without checking the status code.
		String[] itemsStringArray = retString.split("\n");
		
		ArrayList<String> itemsArrayList = new ArrayList<String>();
		
		for (int i=0 ; i<itemsStringArray.length; i++) 
		{
			itemsArrayList.add(itemsStringArray[i]);
		}
		
		// getItemValueWith looks up find_string among the lines; a null result or a null
		// expect_value leaves the result at 0.
		String target_c = getItemValueWith(find_string, itemsArrayList);
		
		if( target_c != null && expect_value != null) 
		{
			if(target_c.equals(expect_value)) 
			{
				r_mode = 1;//0:Can't find, 1:Find
			}
		}
		
		return r_mode;//-1: No connection, 0:Can't find, 1:Find
	}
	
	
    /**
     * The URL is formed from server_ip and query_string only. compareTo needs an exact match, and
     * convertStreamToString ends every line with a newline, so a one-line body equals expect_value
     * only if expect_value ends with one too.
     */
    private boolean launch_CGI(String server_ip, String port, String query_string, String expect_value)
	{
		String httpGetRequestString = "http://"+ server_ip + query_string;
		
		String retString = performHttpGet(httpGetRequestString);
		
		if(retString == null) return false;
		
		if(retString.compareTo(expect_value) == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Blocking GET used from the connecting thread; it returns the body as text, or null when the
	 * response has no entity or any exception occurs, timeouts included.
	 */
	private String performHttpGet(String httpGetRequestString)
	{
		
		try {
			//1. Create HTTP Client
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 1500;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			// A new client is built for each call, so no connection is reused between requests.
			HttpClient client = new DefaultHttpClient(httpParameters);

			//2. Make GET request to website
			HttpGet request = new HttpGet(httpGetRequestString);
			
			HttpResponse response = client.execute(request);

			//3. Process response
			HttpEntity entity = response.getEntity();
			
			if (entity != null) 
			{
				InputStream instream = entity.getContent();
				
				String retString = convertStreamToString(instream);
				
				// Shut down only after the body has been read in full, because the content stream
				// belongs to this connection manager.
				client.getConnectionManager().shutdown();
				
				return retString;
			}
			else
			{
				return null;
			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Reads line by line using the platform's default charset; readLine drops line endings and
	 * each line gets a single \n, so a body a\r\nb comes back as a\nb\n and an empty body as an
	 * empty string.
	 */
	private static String convertStreamToString(InputStream is) throws Exception {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();

        String line = null;

        try {

            while ((line = reader.readLine()) != null) {

                sb.append(line + "\n");

            }

        } catch (IOException e) {

            e.printStackTrace();

            // Rethrown after logging, so the catch in performHttpGet turns it into null.
            throw e;

        } finally {

            try {

                // The stream is closed in every case; a failure while closing is only logged.
                is.close();

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        return sb.toString();

    }

    /**
     * Row adapter for the camera list; besides the text, it wires the notification toggle on
     * imageView1 and the settings button on imageView2 for each row.
     */
    private class SeverListAdapter extends ArrayAdapter<BaseCameraObj>
	{
    	
	    public ArrayList<BaseCameraObj> items;
	    public Activity activity;
	    /**
	     * Loaded from resources and used when a row's icon needs a new GCM registration.
	     */
	    String SENDER_ID = "";
	    private SQLite sql;
	    public SeverListAdapter(Activity listActivity, int textViewResourceId, ArrayList<BaseCameraObj> items) 
	    {
	            super(listActivity, textViewResourceId, items);
	            SENDER_ID = listActivity.getResources().getString(R.string.SENDER_ID);
	            this.items = items;
	            this.activity = listActivity;
	            // UIDs returned by sql.getAll decide which rows show the on icon.
	            sql = new SQLite(listActivity);
	            
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View v = convertView;
	        // Rows are recycled, so a reused view keeps its old listeners and tags until they are
	        // replaced below.
	        if (v == null) 
	        {
	            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.serverlistcell, null);
	        }
	        
	        
	        final BaseCameraObj o = items.get(position);
	            
	            if (o != null) 
	            	{
	            	// The full list is fetched for each row bound; a row shows on when its UID
	            	// equals any entry.
	            	ArrayList<String> set = sql.getAll();
	            	boolean isConnect = false;
	            	for(String temp:set)
	            	{
	            		if(o.sUID.equals(temp))
	            		{
	            			isConnect = true;
	            			break;
	            		}
	            	}
	            	
	            	// The camera object is then stored as the icon's tag, so the click listener
	            	// and the broadcast receiver can tell which camera a view shows.
	            	if(isConnect == true)
	            	{
	            		((ImageView)v.findViewById(R.id.imageView1)).setImageResource(R.drawable.on);;
	            	}
	            	else
	            	{
	            		((ImageView)v.findViewById(R.id.imageView1)).setImageResource(R.drawable.off);;
	            	}	            		
	            	((ImageView)v.findViewById(R.id.imageView1)).setTag(o);
	            	((ImageView)v.findViewById(R.id.imageView1)).setOnClickListener(new View.OnClickListener() 
                    {
	            		@Override
	            		public void onClick(View view) 
	            		{
	            			
	            			// hasConnecttion comes from the onCreate probe; while it is false a
	            			// dialog is shown and nothing is sent.
	            			if(hasConnecttion == true)
	            			{
	            				BaseCameraObj object = (BaseCameraObj) view.getTag();
				            	// Membership is read again at click time rather than taken from
				            	// binding, because the set may have changed since the row was
				            	// drawn.
				            	ArrayList<String> set = sql.getAll();
				            	boolean isConnect = false;
				            	for(String temp:set)
				            	{
				            		if(object.sUID.equals(temp))
				            		{
				            			isConnect = true;
				            			break;
				            		}
				            	}
						        // checkDevice and checkManifest throw if the device or the
						        // manifest is not set up for GCM, which stops this handler before
						        // any request is made.
						        GCMRegistrar.checkDevice(CameraListActivity.this);
						  		GCMRegistrar.checkManifest(CameraListActivity.this);
						  		String regId = GCMRegistrar.getRegistrationId(CameraListActivity.this);
						  		
						  		currentID = object.sUID;
						  		HashMap<String, String> pairs = new HashMap<String, String>();
				            	// A listed camera gets a cancel request with the current
				            	// registration id; any other camera is registered instead.
				            	if(isConnect == true)
				            	{
				            		pairs.put("gcm_regid", regId);
				            		pairs.put("targetCameraId", currentID);
				            		PostC2DM.cancelRegister(pairs, CameraListActivity.this);
				            	}
				            	else
				            	{
				            		
				            		//check if the regID is null and re start register
				            		if(regId.equals(""))
				            		{
				            			GCMRegistrar.register(CameraListActivity.this, SENDER_ID);
				            		}
				            		else
				            		{
				            			// The email entry carries the camera UID.
				            			pairs.put("regId", regId);
						  		   	    pairs.put("name", "Android");
						  		   	    pairs.put("email", currentID);
						  		   	    
						  		   	    PostC2DM.startPostC2DM(pairs, CameraListActivity.this);
				            		}
				            	}
	            			}
	            			else
	            			{
	            				new AlertDialog.Builder(activity)  
									.setMessage(
											getString(R.string.no_connect))
									.setNeutralButton(
											getString(R.string.button_ok), null).show();
	            			}
	            		}   	
	            		
	                    
                    });
	            	
	            	// Settings button; the listener names the camera through the captured row
	            	// object o, not through the tag.
	            	ImageView button = (ImageView) v.findViewById(R.id.imageView2);
	            	
	            	button.setTag(position);
	            		            	
					button.setOnClickListener(new View.OnClickListener() 
	                {
	                    public void onClick(View v) 
	                    {
	                    	bKeepInApp = true;
	                    	
	                    	final Intent intent = new Intent(v.getContext(), CameraSettingActivity.class);
	                        Bundle bundle = new Bundle();
	                        
	                        // The camera UID goes under the key that addCameraButtonObClick fills
	                        // with addCamera.
	                        bundle.putString("targetCameraStatus", o.sUID);
	                        intent.putExtras(bundle);
	                        
	                        startActivity(intent);
	                    }
	                });
					
	            	
	                TextView textViewDescription = (TextView) v.findViewById(R.id.textViewDescription);
	                
		            TextView textViewUID = (TextView) v.findViewById(R.id.textViewUID);
		            TextView textViewStatus = (TextView) v.findViewById(R.id.textViewStatus);
		            
		            RelativeLayout containBGLayout = (RelativeLayout) v.findViewById(R.id.containBGLayout);
		            	
						
	                textViewDescription.setText(getString(R.string.description) + o.sDescription);
		            textViewUID.setText("UID: " + o.sUID);
		            
		            // The status text is emptied on each bind, so a recycled row never shows an
		            // old value.
		            textViewStatus.setText("");
	            }
	        
	        return v;
	    }
	}
    
    
    /**
     * Updates row icons from the PostC2DM result broadcasts without rebuilding the list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
   {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	String action = intent.getAction();
        	if (action.equals("AUTHENTICATION_FAILED")) 
        	{
                 Toast.makeText(context, "Bad Google Account password !",
                       Toast.LENGTH_LONG).show();
              }
        	
        	// AUTHENTICATION_FAILED and CANCEL_SUCCEED both leave isConnect false, so a matching
        	// row is switched to off.
        	boolean isConnect = false;
        	if (action.equals("UPLOAD_SUCCEED")) 
        	{
        		isConnect  = true;
              }
        	if (action.equals("CANCEL_SUCCEED")) 
        	{
        		isConnect = false;
              }
        	
        	Bundle extra= intent.getExtras();	        	
            if(extra!=null){
            	   
           // The MESSAGE extra is compared with each row's UID; a null id matches no row.
           String id = extra.getString("MESSAGE");            	

           
           // Walks only the views on screen, which getChildAt indexes from 0; positions 3 to 7
           // give i from 0 to 4. Rows off screen get their state from sql when they are next
           // bound.
           for(int i = 0; i <= listView.getLastVisiblePosition() - listView.getFirstVisiblePosition(); i++)
           {
        	   View view = listView.getChildAt(i);
        	   BaseCameraObj object = (BaseCameraObj) ((ImageView)view.findViewById(R.id.imageView1)).getTag();
        	   if(object.sUID.equals(id))
        	   {
        		   if(isConnect)
        		   {
        			   ((ImageView)view.findViewById(R.id.imageView1)).setImageResource(R.drawable.on);;
        		   }
        		   else
        		   {
        			   ((ImageView)view.findViewById(R.id.imageView1)).setImageResource(R.drawable.off);;
        		   }
        	   }
           }
            }

        }

   };


   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) 
   {
   	boolean ret;
   	
       // Back or Home on the first press ends the whole app; held-key repeats fall through to the
       // default handling.
       if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
       {
           exitApp(-1);
           
           ret = true;
       } 
       else if ((keyCode == KeyEvent.KEYCODE_HOME) && (event.getRepeatCount() == 0)) 
       {
           exitApp(-1);
           ret = true;
       } 
       else 
       {
    	   ret = super.onKeyDown(keyCode, event);
       }

       return ret;
   }
   
   @Override
   public void onPause() 
   {
       super.onPause();
       
       // Pairs with the registration in onResume.
       unregisterReceiver(receiver);
       
       // Leaving for anything other than this app's own screens finishes the list.
       if(bKeepInApp == false)
       {
    	   finish();
       }
   }
   
   /**
    * SetAppState runs first because System.exit(0) ends the process right after finish, so nothing
    * after this point runs.
    */
   void exitApp(int mode) 
   {
       GlobalApplication.SetAppState(mode, this);
       finish();
       System.exit(0);
	}
   
   
   /**
    * Prefixes the code in parentheses with no space before the text; -20009 gives (-20009)The
    * client fails in authentication..., and a code not listed, such as -9, gives (-9)unknow error.
    */
   private String getTUTKErrorMessage(int errorCode)
	{
		String ret = "(" + errorCode + ")";

		switch (errorCode) {
		case 0:
			ret += "The function is performed successfully.";
			break;
		case -1:
			ret += "IOTC servers have no response, probably caused by many types of Internet connection issues.";
			break;
		case -2:
			ret += "IOTC masters cannot be resolved their domain name, probably caused by network connection or DNS setting issues.";
			break;
		case -3:
			ret += "IOTC module is already initialized. It is not necessary to re-initialize.";
			break;
		case -4:
			ret += "IOTC module fails to create Mutexs when doing initialization. Please check if OS has sufficient Mutexs for IOTC platform.";
			break;
		case -5:
			ret += "IOTC module fails to create threads. Please check if OS has ability to create threads for IOTC module.";
			break;
		case -6:
			ret += "IOTC module fails to create sockets. Please check if OS supports socket service";
			break;
		case -7:
			ret += "IOTC module fails to set up socket options.";
			break;
		case -8:
			ret += "IOTC module fails to bind sockets.";
			break;
		case -10:
			ret += "The specified UID is not licensed or expired.";
			break;
		case -11:
			ret += "The device is already under login process currently so it is prohibited to invoke login again at this moment.";
			break;
		case -12:
			ret += "IOTC module is not initialized yet. Please use IOTC_Initialize() or IOTC_Initialize2() for initialization.";
			break;
		case -13:
			ret += "The specified timeout has expired during the execution of some IOTC module service. For most cases, it is caused by slow response of remote site or network connection issues.";
			break;
		case -14:
			ret += "The specified IOTC session ID is not valid";
			break;
		case -15:
			ret += "The specified device's name is unknown to the IOTC servers.";
			break;
		case -16:
			ret += "IOTC module fails to get the local IP address";
			break;
		case -17:
			ret += "The device already start to listen for connections from clients. It is not necessary to listen again.";
			break;
		case -18:
			ret += "The number of IOTC sessions has reached maximum. To increase the max number of IOTC sessions, please use IOTC_Set_Max_Session_Number() before initializing IOTC module.";
			break;
		case -19:
			ret += "IOTC servers cannot locate the specified device, probably caused by disconnection from the device or that device does not login yet.";
			break;
		case -20:
			ret += "The client is already connecting to a device currently so it is prohibited to invoke connection again at this moment.";
			break;
		case -22:
			ret += "The remote site already closes this IOTC session. Please call IOTC_Session_Close() to release IOTC session resource in locate site.";
			break;
		case -23:
			ret += "This IOTC session is disconnected because remote site has no any response after a specified timeout expires.";
			break;
		case -24:
			ret += "The client fails to connect to a device because the device is not listening for connections.";
			break;
		case -26:
			ret += "The IOTC channel of specified channel ID is not turned on before transferring data.";
			break;
		case -27:
			ret += "A client stops connecting to a device by calling IOTC_Connect_Stop()";
			break;
		case -28:
			ret += "Too few masters are specified when initializing IOTC module. Two masters are required for initialization at minimum.";
			break;
		case -29:
			ret += "A client fails to pass certification of a device due to incorrect key.";
			break;
		case -31:
			ret += "The number of IOTC channels for a IOTC session has reached maximum, say, 32";
			break;
		case -32:
			ret += "Cannot connect to masters neither UDP mode nor TCP mode by IP or host name ways.";
			break;
		case -33:
			ret += "Cannot connect to IOTC servers in TCP.";
			break;
		case -34:
			ret += "A client wants to connect to a device in non-secure mode while that device supports secure mode only.";
			break;
		case -35:
			ret += "A client wants to connect to a device in secure mode while that device does not support secure mode.";
			break;
		case -36:
			ret += "A device does not support connection in secure mode";
			break;
		case -37:
			ret += "A device does not support connection in non-secure mode";
			break;
		case -38:
			ret += "The IOTC session mode specified in IOTC_Listen2(), IOTC_Connect_ByUID2() is not valid. Please see IOTCSessionMode for possible modes.";
			break;
		case -39:
			ret += "A device stops listening for connections from clients.";
			break;
		case -40:
			ret += "The specified device does not support advance function (TCP relay and P2PTunnel module)";
			break;
		case -41:
			ret += "Network is unreachable, please check the network settings";
			break;
		case -42:
			ret += "A client fails to connect to a device via relay mode.";
			break;
		case -43:
			ret += "A client fails to use UDP relay mode to connect to a device because UDP relay mode is not supported for that device by IOTC servers.";
			break;
		case -44:
			ret += "No IOTC server information while device login or client connect because no IOTC server is running or not add IOTC server list";
			break;
		case -45:
			ret += "The connecting device duplicated loggin and may unconnectable.";
			break;
		case -46:
			ret += "The arguments passed to a function is invalid.";
			break;
		case -47:
			ret += "The remote device not support partial encoding.";
			break;

		// These positive cases describe limits rather than errors; they are chosen only when a
		// caller passes that exact number.
		case 15:
			ret += "The timeout, in unit of second, for keeping an IOTC session alive since the last time remote site has response.";
			break;
		case 32:
			ret += "The maximum number of IOTC channels for each IOTC session.";
			break;
		case 1024:
			ret += "The maximum size of AV IO Control data to be sent, in unit of byte..";
			break;
		case 1280:
			ret += "The maximum size of audio data to be sent, in unit of byte.";
			break;
		case 1400:
			ret += "The maximum size, in byte, of the buffer used in IOTC_Session_Read(), IOTC_Session_Write() and IOTC_Session_Read_Check_Lost().";
			break;
		case -20000:
			ret += "The passed-in arguments for the function are incorrect.";
			break;
		case -20001:
			ret += "The buffer to receive is too small to store.";
			break;
		case -20002:
			ret += "The number of AV channels has reached maximum. The maximum number of AV channels is determined by the passed-in argument of avInitialize().";
			break;
		case -20003:
			ret += "Insufficient memory for allocation.";
			break;
		case -20004:
			ret += "AV fails to create threads. Please check if OS has ability to create threads for AV.";
			break;
		case -20005:
			ret += "A warning error code to indicate that the sending queue of video frame of an AV server is almost full, probably caused by slow handling of an AV client or network issue. Please note that this is just a warning, the video frame is actually put in the queue.";
			break;
		case -20006:
			ret += "The frame to be sent exceeds the currently remaining video frame buffer. The maximum of video frame buffer is controlled by avServSetMaxBufSize().";
			break;
		case -20007:
			ret += "The specified AV server has no response.";
			break;
		case -20008:
			ret += "An AV client does not call avClientStart() yet.";
			break;
		case -20009:
			ret += "The client fails in authentication due to incorrect view account or password.";
			break;
		case -20010:
			ret += "The IOTC session of specified AV channel is not valid.";
			break;
		case -20011:
			ret += "The specified timeout has expired during some operation.";
			break;
		case -20012:
			ret += "The data is not ready for receiving yet.";
			break;
		case -20013:
			ret += "Some parts of a frame are lost during receiving.";
			break;
		case -20014:
			ret += "The whole frame is lost during receiving.";
			break;
		case -20015:
			ret += "The remote site already closes the IOTC session. Please call IOTC_Session_Close() to release local IOTC session resource.";
			break;
		case -20016:
			ret += "This IOTC session is disconnected because remote site has no any response after a specified timeout expires.";
			break;
		case -20017:
			ret += "The AV server start process is terminated by avServExit().";
			break;
		case -20018:
			ret += "The AV client start process is terminated by avClientExit().";
			break;
		case -20019:
			ret += "AV module has not been initialized.";
			break;
		case -20020:
			ret += "By design, an AV client cannot send frame and audio data to an AV server.";
			break;
		case -20021:
			ret += "The AV channel of specified AV channel ID is already in sending IO control process.";
			break;
		case -20022:
			ret += "The sending IO control process is terminated by avSendIOCtrlExit().";
			break;
		case -20023:
			ret += "The UID is a lite UID.";
			break;
		default:
			ret += "unknow error";
			break;

		}

		return ret;
	}

}
