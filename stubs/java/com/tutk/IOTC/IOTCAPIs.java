// Stand-in for the P2P SDK's session API class IOTCAPIs (the real SDK is a proprietary device library
// that cannot be had here). It contacts no master server and never any network beyond loopback:
// "connecting by UID" looks for one camera at the address in the system property iotc.camera
// (default 127.0.0.1:8080) and accepts it when the camera's serial number equals the UID. The
// connection mode reported by IOTC_Session_Check comes from the system property iotc.mode
// (default 2 = LAN; 0 = P2P, 1 = relay).
package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IOTCAPIs {
	static final String PROPERTY_CAMERA = "iotc.camera";
	static final String PROPERTY_MODE = "iotc.mode";
	static final String DEFAULT_CAMERA = "127.0.0.1:8080";

	private static final int IOTC_ER_ALREADY_INITIALIZED = -3;
	private static final int IOTC_ER_NOT_INITIALIZED = -12;
	private static final int IOTC_ER_INVALID_SID = -14;
	/** "The servers cannot locate the specified device": no camera with this UID answers. */
	private static final int IOTC_ER_DEVICE_NOT_FOUND = -19;
	private static final int IOTC_ER_INVALID_ARG = -46;

	private static final String SERIAL_KEY = "Root.Properties.System.SerialNumber";

	private static boolean initialised;
	private static int nextSid = 1;
	/** Open sessions: session id to the camera's host:port. */
	private static final Map<Integer, String> sessions = new ConcurrentHashMap<Integer, String>();

	public IOTCAPIs() {
	}

	public static void IOTC_Get_Version(long[] version) {
		if (version != null && version.length > 0)
			version[0] = 0x01000000L; // 1.0.0.0
	}

	public static synchronized int IOTC_Initialize(int udpPort, String master1, String master2,
			String master3, String master4) {
		if (initialised)
			return IOTC_ER_ALREADY_INITIALIZED;
		initialised = true;
		return 0;
	}

	public static int IOTC_DeInitialize() {
		synchronized (IOTCAPIs.class) {
			initialised = false;
		}
		for (Integer sid : sessions.keySet())
			IOTC_Session_Close(sid);
		return 0;
	}

	public static int IOTC_Connect_ByUID(String uid) {
		synchronized (IOTCAPIs.class) {
			if (!initialised)
				return IOTC_ER_NOT_INITIALIZED;
		}
		String camera = cameraAddress();
		String serial = valueOf(httpGet(camera, "/cgi-bin/param.cgi?action=list&group=" + SERIAL_KEY, 1500), SERIAL_KEY);
		if (uid == null || serial == null || !serial.equals(uid.trim()))
			return IOTC_ER_DEVICE_NOT_FOUND;
		int sid;
		synchronized (IOTCAPIs.class) {
			if (!initialised)
				return IOTC_ER_NOT_INITIALIZED;
			sid = nextSid++;
		}
		sessions.put(sid, camera);
		return sid;
	}

	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		String camera = sessions.get(sid);
		if (camera == null)
			return IOTC_ER_INVALID_SID;
		if (info == null)
			return IOTC_ER_INVALID_ARG;
		int mode = 2;
		try {
			mode = Integer.parseInt(System.getProperty(PROPERTY_MODE, "2").trim());
		} catch (NumberFormatException e) {
			// keep LAN
		}
		info.Mode = (byte) (mode >= 0 && mode <= 2 ? mode : 2);
		byte[] ip = new byte[17];
		byte[] host = host(camera).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(host, 0, ip, 0, Math.min(host.length, ip.length - 1));
		info.RemoteIP = ip;
		return 0;
	}

	public static void IOTC_Session_Close(int sid) {
		if (sessions.remove(sid) != null)
			AVAPIs.sessionClosed(sid);
	}

	public static int IOTC_Session_Get_Free_Channel(int sid) {
		return sessions.containsKey(sid) ? 1 : IOTC_ER_INVALID_SID;
	}

	public static int IOTC_Get_Nat_Type() {
		return 0;
	}

	// ---- shared with AVAPIs ----

	/** The camera address of an open session, or null. */
	static String sessionCamera(int sid) {
		return sessions.get(sid);
	}

	static String cameraAddress() {
		String camera = System.getProperty(PROPERTY_CAMERA, DEFAULT_CAMERA).trim();
		return camera.isEmpty() ? DEFAULT_CAMERA : camera;
	}

	/** The value of the first "key=value" line of a reply, or null. */
	static String valueOf(byte[] reply, String key) {
		if (reply == null)
			return null;
		for (String line : new String(reply, StandardCharsets.UTF_8).split("\r?\n"))
			if (line.startsWith(key + "="))
				return line.substring(key.length() + 1).trim();
		return null;
	}

	/** GET http://camera + path; the body (also of an error status), or null when it cannot be had. */
	static byte[] httpGet(String camera, String path, int readTimeoutMs) {
		HttpURLConnection con = null;
		try {
			con = open(camera, path, readTimeoutMs);
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
			}
			return out.toByteArray();
		} catch (IOException | RuntimeException e) {
			return null;
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/** A connection to http://camera + path, not yet sent; only to a loopback address. */
	static HttpURLConnection open(String camera, String path, int readTimeoutMs) throws IOException {
		if (!isLoopback(host(camera)))
			throw new IOException("not a loopback address: " + camera);
		HttpURLConnection con = (HttpURLConnection) new URL("http://" + camera + escape(path)).openConnection(Proxy.NO_PROXY);
		con.setConnectTimeout(1500);
		con.setReadTimeout(readTimeoutMs);
		con.setUseCaches(false);
		return con;
	}

	/** Host part of host:port or [v6]:port. */
	static String host(String camera) {
		if (camera.startsWith("[")) {
			int end = camera.indexOf(']');
			return end > 0 ? camera.substring(1, end) : camera;
		}
		int colon = camera.indexOf(':');
		return colon >= 0 && colon == camera.lastIndexOf(':') ? camera.substring(0, colon) : camera;
	}

	/** Only "localhost" and literal loopback addresses: no name is ever looked up. */
	private static boolean isLoopback(String host) {
		if (host.equalsIgnoreCase("localhost"))
			return true;
		if (!host.matches("[0-9.]+|[0-9a-fA-F:]+"))
			return false;
		try {
			return InetAddress.getByName(host).isLoopbackAddress();
		} catch (IOException e) {
			return false;
		}
	}

	/** Percent-encodes what cannot stand in an HTTP request line (spaces, controls, non-ASCII, ...). */
	private static String escape(String path) {
		StringBuilder sb = new StringBuilder();
		for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xFF;
			if (c <= 0x20 || c >= 0x7F || "\"<>\\^`{|}".indexOf(c) >= 0)
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			else
				sb.append((char) c);
		}
		return sb.toString();
	}
}
