/*
 * Plain holder for one Wi-Fi site's fields, each kept as a string.
 */
package com.es.jupiter.ibabyview;

public class WifiSiteInfo {
	
	public String			sSSID;			
	public String  		    sAuthMode;
	public String   	    sEncrypType;		
	public String  		  sChannel;  
	public String          sSignal;
}
