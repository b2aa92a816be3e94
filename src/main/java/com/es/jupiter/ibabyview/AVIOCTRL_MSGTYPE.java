/*
 * Groups five consecutive int constants, 0x2000 to 0x2004. By their names they pair a request code
 * with response codes, and an event start with an event stop.
 */
package com.es.jupiter.ibabyview;

public class AVIOCTRL_MSGTYPE {
	//----PCAM: elian api-----------
	public static final int IOTYPE_USER_IPCAM_EL_API_REQ				= 0x2000;
	public static final int IOTYPE_USER_IPCAM_EL_API_RESP				= 0x2001;
	public static final int IOTYPE_USER_IPCAM_EL_API_RESP_DATA_SIZE	= 0x2002;
	public static final int IOTYPE_USER_IPCAM_EL_EVENT_START			= 0x2003;
	public static final int IOTYPE_USER_IPCAM_EL_EVENT_STOP			= 0x2004;
}
