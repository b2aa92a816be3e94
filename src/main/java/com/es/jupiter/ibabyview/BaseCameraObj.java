/*
 * Serializable record of one camera's stored settings as public fields; login defaults to "admin"
 * and the unique ID starts null.
 */
package com.es.jupiter.ibabyview;

import java.io.Serializable;

public class BaseCameraObj implements Serializable{

	public String sUID;
	public String sPassword;
	public String sDescription;
	public String sQuality;
	public String sNotification;
	public String sUniqueID = null;
	public String sLogin = "admin";
	public String sRemember;
	public int sJoinAP;
	public String sInformation;
	
}
