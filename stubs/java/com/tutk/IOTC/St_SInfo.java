// Stand-in for the P2P SDK's session-information structure St_SInfo (the real SDK is a proprietary
// device library that cannot be had here). Only the fields the app reads.
package com.tutk.IOTC;

public class St_SInfo {
	/** Connection mode: 0 = P2P, 1 = relay, 2 = LAN. */
	public byte Mode;
	/** Remote address as NUL-padded ASCII text (17 bytes). */
	public byte[] RemoteIP = new byte[17];

	public St_SInfo() {
	}
}
