/*
 * Sends HTTP GET commands to a device's CGI interface and to a remote server, and fills static
 * lists from JSON tables of OTA updates and model descriptions. getCmd and gHttpCmd share one
 * lazily built client from getHttpClient, and each shuts it down with shutdownHttpClient at the
 * end, so the next call builds a fresh one. getOTA_Table must run before gOTA_UpgradeVer and
 * gOTA_UpgradeUrl, and getModel_Table before get_MapDESCRIPT and isSupportOTA, because those
 * lookups only scan the lists the loaders fill. It also maps Wi-Fi security strings to single
 * tokens and formats RGB colours as hex.
 */
package com.es.jupiter.ibabyview;

import android.net.ParseException;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class test_run {
	
    /** Debugging */
    private static final boolean DEBUG = true;
	static String cgiBin = ":8080/cgi-bin";  
	
	/**
	 * Returns the response body with one trailing newline removed, "OK" for a 204 reply or a body
	 * of at most one character, and null when the request fails or any other status comes back;
	 * errors while reading the body are not caught and propagate to the caller.
	 */
	public static String getCmd(String ipaddr,String url)  throws Exception {
	    	System.out.println("dev(url)-->"+url);
			String send_Cmd;
            HttpResponse httpResponse;
            // With the current non-empty value the prefix is always applied; the else branch only
            // matters if the field is set to an empty string.
            if (!TextUtils.isEmpty(cgiBin)) {
            	send_Cmd = cgiBin + url;
            } else send_Cmd = url;
            
	    	String httpUrl="http://" + ipaddr + send_Cmd;
			Log.v("test_run", "httpUrl : " + httpUrl);
	    	String strResult;
	        System.out.println("dev(getCmd)-->"+httpUrl);
	    	HttpGet httpRequest = new HttpGet(httpUrl);
	        HttpClient httpclient = getHttpClient(); 
	        httpResponse = null;
	        try{
	            httpResponse = httpclient.execute(httpRequest);
	        } catch (Exception e) {  
	           e.printStackTrace();  
	        }
	        // A null response means execute threw; the shared client is still shut down so a
	        // broken connection is not reused by the next command.
	        if (httpResponse == null) {
	        	shutdownHttpClient();
	        	return null;
	        }

	        int statusCode = httpResponse.getStatusLine().getStatusCode();
            if(statusCode==HttpStatus.SC_OK){  
            	String check_buf=null;
                check_buf=EntityUtils.toString(httpResponse.getEntity());

				int req_len = check_buf.length();
				// Example: a body "1\n" of length 2 becomes "1"; a one-character body such as "\n"
				// is discarded and reported as "OK".
				if (req_len>1) {
					// Remove the trailing newline
					if (check_buf.substring(req_len-1,req_len).equals("\n")) {
						strResult=check_buf.substring(0,req_len-1);
					} else strResult = check_buf;
	            } else strResult = "OK";
	            System.out.println("dev(SC_OK)-->["+strResult+"]");
            }
            else if(statusCode==HttpStatus.SC_NO_CONTENT){  
                strResult="OK";
                System.out.println("dev(SC_NO_CONTENT)-->");
            }
            else {  
                strResult = null;
	            System.out.println("dev(ex_error)-->"+statusCode);
            } 
	        // Releases the connection after every request, so each call pays for a new client and
	        // connection manager.
	        shutdownHttpClient(); 
        	return strResult;
	}
    /**
     * Works like getCmd, but sURL is host plus full path with no cgi-bin prefix, and read failures
     * are caught here so the caller sees null instead of an exception.
     */
    public static String gHttpCmd(String sURL) {
    	String httpUrl="http://" + sURL;
    	String strResult;
        System.out.println("dev(getCmd)-->"+httpUrl);
    	HttpGet httpRequest = new HttpGet(httpUrl);
        HttpClient httpclient = getHttpClient(); 
        HttpResponse httpResponse = null;
        
        try {
			httpResponse = httpclient.execute(httpRequest);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
	        System.out.println("dev(ParseException)-->0");
		} catch (IOException e) {
			e.printStackTrace();
	        System.out.println("dev(IOException)-->0");
		} 
        if (httpResponse == null) {
        	shutdownHttpClient();
        	return null;
        }
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if(statusCode==HttpStatus.SC_OK){  
        	String check_buf=null;
			try {
				check_buf = EntityUtils.toString(httpResponse.getEntity());
				
			} catch (ParseException e) {
				e.printStackTrace();
		        System.out.println("dev(ParseException)-->1");
			} catch (IOException e) {
				e.printStackTrace();
		        System.out.println("dev(IOException)-->1");
			} 
			// Still null only when reading the entity threw one of the two caught exceptions.
			if (check_buf == null) {
				shutdownHttpClient();
				return null;
			}

			int req_len = check_buf.length();
			if (req_len>1) {
				// Remove the trailing newline
				if (check_buf.substring(req_len-1,req_len).equals("\n")) {
					strResult=check_buf.substring(0,req_len-1);
				} else strResult = check_buf;
            } else strResult = "OK";
        }
        else if(statusCode==HttpStatus.SC_NO_CONTENT){  
            strResult="OK";
            System.out.println("dev(SC_NO_CONTENT)-->");
        }
        else {  
            strResult = null;
            System.out.println("dev(ex_error)-->"+statusCode);
        } 
        shutdownHttpClient(); 
    	return strResult;
    }
 	        
	/**
	 * Uses its own client rather than the shared one, takes a complete URL including the scheme,
	 * and returns the body decoded as UTF-8 only for status 200; every other status or any
	 * exception yields null.
	 */
	public static String GetConnectHtml(String URL)
	{			
		HttpGet httpRequest = new HttpGet(URL);
		HttpClient httpclient = new DefaultHttpClient();
		try {				
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				
				InputStream is = httpResponse.getEntity().getContent();
				int BUFFER_SIZE = 1024;
				byte[] bytes = new byte[BUFFER_SIZE];
				// Initial capacity of 10240 bytes; the buffer grows as chunks are appended, so
				// larger bodies are still read whole.
				ByteArrayBuffer baf = new ByteArrayBuffer(BUFFER_SIZE * 10);
				// Reads 1024-byte chunks until read returns -1 at end of stream, appending only
				// the n bytes actually filled.
				while (true) {
					int n = is.read(bytes);
					if (n != -1) {
						baf.append(bytes, 0, n);
					} else {
						break;
					}
				}
				String result = new String(baf.toByteArray(), "UTF-8");
				Log.d("GetConnectHtml","result==\n" + result);
				is.close();
				return result;
			}
			else
				Log.d("GetConnectHtml","error response code >>" + URL);
		} catch (Exception e) {
			Log.d("GetConnectHtml","" + e.getMessage());
		} finally {
			// Runs on every path, including the early return of the body, so this client's
			// connections are always closed.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
	//##########################################################
    private static HttpClient _httpClient = null;  
	
	/**
	 * Builds an HTTP/1.1 client with UTF-8 content charset, Expect: 100-continue enabled, and
	 * plain and TLS schemes on ports 80 and 443; the thread-safe connection manager lets one
	 * client serve requests from several threads.
	 */
	private static HttpClient createHttpClient() {  
		 HttpParams params = new BasicHttpParams();  
	    
		 HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
		 HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);  
		 HttpProtocolParams.setUseExpectContinue(params, true);  
	    
		 SchemeRegistry schReg = new SchemeRegistry();  
		 schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
		 schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
	    
		 ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);  
	    
		 return new DefaultHttpClient(conMgr, params);  
	} 
	 
	/**
	 * Does nothing when no client exists; clearing the field makes the next getHttpClient call
	 * build a new client.
	 */
	public static void shutdownHttpClient() {  
		if(_httpClient != null && _httpClient.getConnectionManager() != null) {  
			_httpClient.getConnectionManager().shutdown();  
			_httpClient = null;  
		}  
	}  

	/**
	 * Creates the client on first use and caches it until shutdownHttpClient; the timeouts are
	 * 5000 ms to connect and 10000 ms waiting for data.
	 */
	public static HttpClient getHttpClient() {  
		//Should only be called by a Thread  
		if(_httpClient == null) {  
			_httpClient = createHttpClient();
			_httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,5000);
			_httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
		}  
		return _httpClient;  
	}

	//================================================================
	static String getSetEncrypType(String sEncrypType) {
		// Checks tokens in the order AES, TKIP, WEP, NONE and returns the first contained one, so
		// "TKIPAES" gives "AES"; a string with none of them is returned unchanged.
		if (sEncrypType.contains("AES")) 
			return "AES";
		else if (sEncrypType.contains("TKIP")) 
			return "TKIP";
		else if (sEncrypType.contains("WEP")) 
			return "WEP";
		else if (sEncrypType.contains("NONE"))
		    return "NONE";	
		else return sEncrypType;
	}	
	//================================================================
	static String getSetAuthMode(String sAuthMode) {
		    // Order matters because matching uses contains: "WPA2PSK" is tested before "WPAPSK"
		    // and "WEPAUTO" before "WEP", so "SHAREDWEP" gives "WEP" rather than "SHARED";
		    // unmatched input comes back as given.
		    if (sAuthMode.contains("WPAPSKWPA2PSK")) 
		    	return "WPA2PSK";
		    else if (sAuthMode.contains("WPA2PSK")) 
		    	return "WPA2PSK";
		    else if (sAuthMode.contains("WPA1PSK")) 
		    	return "WPA1PSK";
		    else if (sAuthMode.contains("WPAPSK"))
		    	return "WPAPSK";				
		    else if (sAuthMode.contains("WPANONE"))
		    	return "WPANONE";
		    else if (sAuthMode.contains("WEPAUTO"))
		        return "WEPAUTO";
		    else if (sAuthMode.contains("WEP"))
		        return "WEP";	
		    else if (sAuthMode.contains("SHARED"))
		        return "SHARED";
		    else if (sAuthMode.contains("OPEN"))
		        return "OPEN";
			else if (sAuthMode.contains("NONE"))
			    return "NONE";	
			else if (sAuthMode.contains("WPA1PSKWPA2PSK"))
			    return "WPA2PSK";
			else return sAuthMode;
	}
	//================================================================
	static boolean checkSetAuthMode(String sAuthMode) {
		    // True only for WPA-family modes (WPA2PSK, WPA1PSK, WPAPSK, WPANONE or the combined
		    // string); WEP, SHARED, OPEN and NONE give false, and a null argument throws.
		    boolean reAuthMode=false;
	    	if (sAuthMode.contains("WPAPSKWPA2PSK")) reAuthMode=true;
	    	else if (sAuthMode.contains("WPA2PSK")) reAuthMode=true;
	    	else if (sAuthMode.contains("WPA1PSK")) reAuthMode=true;
	    	else if (sAuthMode.contains("WPAPSK")) reAuthMode=true;
			else if (sAuthMode.contains("WPANONE")) reAuthMode=true;
			return reAuthMode;
	}

//###############################################	
	public static String colorDecToHex(int p_red, int p_green, int p_blue){
	    //---Convert parameters to hex strings---
	    String red = Integer.toHexString(p_red);
	    String green = Integer.toHexString(p_green);
	    String blue = Integer.toHexString(p_blue);
	    //---If the length of the string is one then add zero---
	    if(red.length() == 1) red = "0" + red;
	    if(green.length() == 1) green = "0" + green;
	    if(blue.length() == 1) blue = "0" + blue;
	    //---Create hex color string---
	    String colorHex = "#" + red + green + blue;
	    // Example: (255, 8, 0) gives "ff", "8" padded to "08", "0" padded to "00", so "#ff0800" in
	    // lowercase; there is no range check, so values above 255 or negative values produce
	    // longer strings.
	    return colorHex;
	}
//###############################################	
	static ArrayList<OtaInfo> AList_OTA = new ArrayList<OtaInfo>(); 
	/**
	 * One OTA table entry: model name, version text, firmware URL, a numeric build code compared
	 * against the device's code, and the port sent with the upgrade command.
	 */
	static class OtaInfo {
		String mNAME;
		String mVER;
		String mURL;		
		int mCode;		
		int mPort;		
		
		public OtaInfo(String n, String v, String u, int c, int p) {
			mNAME = n;
			mVER  = v;
			mURL  = u;
			mCode = c;
			mPort = p;
		}
	}
	/**
	 * Clears the list first, so a failed fetch leaves it empty; a missing key inside the loop
	 * stops parsing at that entry but keeps the entries already added.
	 */
	static void getOTA_Table() {
		String verjson;

		Log.e("test_run","----------------------getOTA_Table");
		AList_OTA.clear();
		
		try {
			verjson = gHttpCmd(System.getProperty("p2pserver", "p2pserver.example:10000") + "/gcm_server/app_update/atheros.json");
			System.out.println("verjson--->>>["+verjson+"]");
			
			// A null or non-array response fails here and is swallowed by the outer handler,
			// leaving the table empty.
			JSONArray array = new JSONArray(verjson);
			if (array.length()>0) {
				// Only the first object of the array is read; it holds OTA_COUNT and the numbered
				// M0_, M1_ ... keys.
				JSONObject obj = array.getJSONObject(0);
				try { 
					int list_total=obj.getInt("OTA_COUNT");
					if (list_total>0) {
						for (int oa=0;oa<list_total;oa++) {
							String otaTitle= "M"+String.valueOf(oa);
							String mName=obj.getString(otaTitle+"_NAME");
							String mVer=obj.getString(otaTitle+"_VER");
							int mCode=obj.getInt(otaTitle+"_CODE");
							String mUrl=obj.getString(otaTitle+"_URL");
							int mPort=obj.getInt(otaTitle+"_PORT");
							// Entries whose code or port is zero or negative are skipped, so only
							// positive build codes can later win the comparison in
							// gOTA_UpgradeUrl.
							if ((mName!=null)&&(mVer!=null)&&(mUrl!=null)&&(mCode>0)&&(mPort>0)) {
								Log.e("test_run","getOTA_Table---->> "+mName+":"+mVer+":"+mCode+":"+mUrl+":"+mPort);
								OtaInfo itemOTA = new OtaInfo(mName,mVer,mUrl,mCode,mPort);
								AList_OTA.add(itemOTA);
							}
						}
					}
				} catch (Exception e1) {
					Log.e("test_run","----------------------no data1");
				}
			}
		} catch (Exception e1) {
			Log.e("test_run","----------------------no data2");
		}
	}	
	/**
	 * Scans the whole list without stopping, so when several entries share the model name the last
	 * one with a non-empty version wins; null when nothing matches or the list is empty.
	 */
	static String gOTA_UpgradeVer(String MODEL) {
		String gMode=null;

		if (MODEL!=null) {
            for (int oa=0;oa<AList_OTA.size();oa++) {
         	   OtaInfo itemOTA = AList_OTA.get(oa);
         	   if ((itemOTA.mNAME.equals(MODEL))&&(!itemOTA.mVER.equals(""))) {
         		  gMode=itemOTA.mVER;
         		  Log.e("test_run","----------------------Ver:"+gMode);
         	   }
            }
		} else Log.e("test_run","----------------------Error 02--");

		return gMode;
	}	
	
	/**
	 * Builds an ota.cgi command path from the last entry for MODEL whose code is strictly greater
	 * than CODE; a VER of "--", a null argument, or no newer entry gives null.
	 */
	static String gOTA_UpgradeUrl(String MODEL,String VER,int CODE) {
		String gURL_PATH=null;

		if ((VER!=null)&&(MODEL!=null)) {
			if (!VER.equals("--")) {
	            for (int oa=0;oa<AList_OTA.size();oa++) {
	         	   OtaInfo itemOTA = AList_OTA.get(oa);
	         	   if ((itemOTA.mNAME.equals(MODEL))
	         			   &&(!itemOTA.mVER.equals(""))
	         			   &&(!itemOTA.mURL.equals(""))
	         			   &&(itemOTA.mCode>CODE) ) {
	         		  // Example: entry version "2.1", URL "/fw.bin", port 80 and code 12 with CODE
	         		  // 11 gives "/ota.cgi?version=2.1&url=/fw.bin&port=80"; with CODE 12 the
	         		  // entry is not newer and is skipped.
	         		  gURL_PATH="/ota.cgi?version="+itemOTA.mVER+"&url="+itemOTA.mURL+"&port="+itemOTA.mPort;
	         		  Log.e("test_run","----------------------Url:"+gURL_PATH);
	         	   }
	         	   else Log.e("test_run","----Model:"+itemOTA.mNAME+"("+MODEL+")"+"-"+CODE);
	            }
			} else Log.e("test_run","----------------------Error 1--");
		} else Log.e("test_run","----------------------Error 2--");

		return gURL_PATH;
	}
//##########################################################
	static ArrayList<ModelInfo> AList_Model = new ArrayList<ModelInfo>(); 
	/**
	 * Maps a model number to the description that get_MapDESCRIPT returns for it.
	 */
	static class ModelInfo {
		String mNumber;
		String mDescript;
		
		public ModelInfo(String name,String descript) {
			mNumber = name;
			mDescript  = descript;
		}
	}
	static ArrayList<SupOTAInfo> AList_SupOTA = new ArrayList<SupOTAInfo>(); 
	/**
	 * A model name listed as supporting OTA, checked by isSupportOTA with an exact equals.
	 */
	static class SupOTAInfo {
		String mNumber;
		
		public SupOTAInfo(String name) {
			mNumber = name;
		}
	}
	/**
	 * Parses the caller's JSON instead of fetching it; both lists are cleared first, and a missing
	 * key throws out of the whole parse, so when the A-keys fail the model list stays empty. A
	 * null argument leaves both lists empty.
	 */
	static void getModel_Table(String get_json) {
		
		AList_Model.clear();
		AList_SupOTA.clear();
		try {
			if (get_json!=null) {
			JSONArray array = new JSONArray(get_json);
			if (array.length()>0) {
				JSONObject obj = array.getJSONObject(0);

					// OTA_COUNT here counts A0_NAME, A1_NAME ... keys; empty names are skipped.
					int ota_list_total=obj.getInt("OTA_COUNT");
					for (int ma=0;ma<ota_list_total;ma++) {
						String otaTitle= "A"+String.valueOf(ma);
						String mName=obj.getString(otaTitle+"_NAME");
						if ((mName!=null)&&(mName.length()>0)) {
							Log.e("test_run","get suport OTA Model_Table---->> "+mName);
							SupOTAInfo itemModel = new SupOTAInfo(mName);
							AList_SupOTA.add(itemModel);
						}
					}
					
					// MODEL_COUNT counts M-prefixed name and description pairs; a pair is stored
					// only if both are non-empty.
					int list_total=obj.getInt("MODEL_COUNT");
					for (int ma=0;ma<list_total;ma++) {
						String otaTitle= "M"+String.valueOf(ma);
						String mName=obj.getString(otaTitle+"_NAME");
						String mDescript=obj.getString(otaTitle+"_DESCRIPT");
						if ((mName!=null)&&(mDescript!=null)&&(mName.length()>0)&&(mDescript.length()>0)) {
							Log.e("test_run","getModel_Table---->> "+mName+":"+mDescript);
							ModelInfo itemModel = new ModelInfo(mName,mDescript);
							AList_Model.add(itemModel);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	static String get_MapDESCRIPT(String Model) {
		// Returned when Model is null, the table is empty, or no entry matches; otherwise the
		// first matching entry's description is used.
		String default_descript="AURUM";
		int list_total;		
		
		if ((Model!=null)&&(AList_Model.size()>0)) {
			list_total = AList_Model.size();
            for (int s=0;s<list_total;s++) {
         	   ModelInfo itemModel= AList_Model.get(s);
         	   if (itemModel.mNumber.equals(Model)) {
         		   default_descript=itemModel.mDescript;
         		   Log.e("test_run","find_MapDESCRIPT---->> "+itemModel.mNumber+":"+itemModel.mDescript);
         		   break;
         	   }
         	   else Log.e("test_run","get_MapDESCRIPT---->> "+itemModel.mNumber+":"+itemModel.mDescript);
            }
		}
		return default_descript;
	}	
	
	/**
	 * True only if an exact name match exists in the OTA-support list; with an empty list, such as
	 * before getModel_Table runs, the result is false.
	 */
	static boolean isSupportOTA(String Model) {
		boolean ret=false;
		int list_total;		
		
		if ((Model!=null)&&(AList_SupOTA.size()>0)) {
			list_total = AList_SupOTA.size();
            for (int s=0;s<list_total;s++) {
         	   SupOTAInfo itemModel= AList_SupOTA.get(s);
         	   if (itemModel.mNumber.equals(Model)) {
         		   ret=true;
         		   Log.e("test_run","find support OTA model--->> "+itemModel.mNumber);
         		   break;
         	   } else Log.e("test_run","get support OTA model--->> "+itemModel.mNumber);
            }
		}
		return ret;
	}
}
