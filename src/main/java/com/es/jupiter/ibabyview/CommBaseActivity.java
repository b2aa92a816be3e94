/*
 * Base activity that runs camera CGI requests off the UI thread and returns each result on the UI
 * thread through empty callback methods that subclasses override: didFinishWith…/didFail… for GET
 * and POST, and downliadSucceed/downloadFailed for downloads. cgiGet picks the transport from
 * p2pMode and p2pClient, which setP2PMode sets, so that call must come before any request meant
 * for the P2P channel. gHttpCGI_Command threads chain several cgiGet calls and deliver every reply
 * through deliverGet, the same path that startHttpGet uses.
 */
package com.es.jupiter.ibabyview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Base of every screen. It carries the camera's HTTP CGI transport (LAN: http://ip:8080/cgi-bin,
 * P2P: the IOTC control channel), its callbacks on the UI thread, the shared dialogs and the
 * camera state that the live view fills in.
 */
public class CommBaseActivity extends Activity {
	private static final String TAG = "CommBaseActivity";
	private static final String CAMERA_AP_IP = "192.168.30.1";
	private static final String CGI_BIN = ":8080/cgi-bin";
	/**
	 * Used in place of CGI_BIN for paths that start with /record, so those paths are fetched
	 * outside cgi-bin.
	 */
	private static final String CAMERA_HTTP = ":8080";
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	/**
	 * Time the command thread sleeps between starting a site survey and asking for its result.
	 */
	private static final long SITE_SURVEY_WAIT = 10000;
	/**
	 * Static, so P2P commands from every instance and every thread are sent one at a time.
	 */
	private static final Object P2P_LOCK = new Object();

	protected String currentModel = "--";
	protected String currentVersion;
	protected int currentNumber = -1;
	/**
	 * volatile because the OTA thread in GetVersionUpgradeUrl writes this field and the next one
	 * while other threads read them.
	 */
	protected volatile String New_Firmware;
	protected volatile String Url_Upgrafe;
	protected boolean checkVDB;
	protected boolean hasPTZ;
	protected boolean showPTZ;
	protected boolean hasColorNight;
	/**
	 * Read on the gHttpCGI_Command thread; false makes cameraInformation skip the firmware group.
	 */
	protected volatile boolean hasRunDef = true;
	protected boolean get_InitCam;
	protected boolean apMode;
	protected String ES_APPVER;

	/**
	 * volatile because cgiGet reads it on worker threads while setP2PMode writes it on the
	 * caller's thread.
	 */
	private volatile boolean p2pMode;
	private DP2P_Client p2pClient;
	private ProgressDialog commonProgressDialog;
	private ProgressDialog loadingDialog;

	/** The camera's own access-point address (setting camera.ap.ip). */
	public static String cameraApIp() {
		// Falls back to the built-in address when the system property is not set.
		return System.getProperty("camera.ap.ip", CAMERA_AP_IP);
	}

	// ---------------- HTTP GET ----------------

	public void startHttpGet(final String ip, final String path, boolean showProgress, String title, String message,
			final ArrayList<String> headerFields, final ArrayList<String> headerValues) {
		// One-slot array so the lambdas can store and later read the dialog. The show and the
		// dismiss both go through runOnUiThread, so the show runs or is queued before the dismiss.
		// When showProgress is false the slot stays null, and dismiss ignores null.
		final ProgressDialog[] dlg = new ProgressDialog[1];
		if (showProgress)
			runOnUiThread(() -> dlg[0] = showDialog(title, message));
		new Thread("HttpGet") {
			@Override
			public void run() {
				final HttpResult r = cgiGet(ip, path, headerFields, headerValues);
				runOnUiThread(() -> {
					dismiss(dlg[0]);
					deliverGet("http://" + ip + path, r);
				});
			}
		}.start();
	}

	/**
	 * Empty hook, called on the UI thread; subclasses override it to parse resultString.
	 */
	public void didFinishWithGetRequest(String requestString, String resultString, Header[] respondHeaders) {
	}

	public void didFailWithGetRequest(String requestString) {
	}

	private void deliverGet(String request, HttpResult r) {
		if (r == null)
			didFailWithGetRequest(request);
		else
			didFinishWithGetRequest(request, r.body, r.headers);
	}

	/** Runs one CGI path synchronously over the current transport; null on failure. */
	private HttpResult cgiGet(String ip, String path, List<String> fields, List<String> values) {
		// In P2P mode ip is not used; only the CGI path goes over the channel.
		if (p2pMode) {
			try {
				String reply;
				synchronized (P2P_LOCK) {
					// With no client yet, the reply is null and the request is reported as failed.
					reply = p2pClient == null ? null : p2pClient.sendCGICommand(path);
				}
				// P2P replies carry no HTTP headers, so callbacks get an empty array.
				return reply == null ? null : new HttpResult(reply, new Header[0]);
			} catch (Exception e) {
				Log.e(TAG, "P2P " + path + ": " + e);
				return null;
			}
		}
		// An ip given as a whole URL ("http://…") is fetched as it is.
		String url = ip != null && ip.startsWith("http://") ? ip + path : "http://" + ip + (path.startsWith("/record") ? CAMERA_HTTP : CGI_BIN) + path;
		HttpURLConnection conn = null;
		try {
			conn = open(url, fields, values);
			return read(conn);
		} catch (Exception e) {
			Log.e(TAG, "GET " + url + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url, List<String> fields, List<String> values) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// Header names and values are paired by index. Extra entries in the longer list are
		// skipped, and so is any pair with a null half.
		if (fields != null && values != null)
			for (int i = 0; i < fields.size() && i < values.size(); i++)
				if (fields.get(i) != null && values.get(i) != null)
					conn.setRequestProperty(fields.get(i), values.get(i));
		return conn;
	}

	/** 2xx gives the body (declared charset, else ISO-8859-1 as the callers expect) and headers. */
	private static HttpResult read(HttpURLConnection conn) throws Exception {
		// Any status outside 200..299 returns null, which callers report through their fail
		// callback.
		int code = conn.getResponseCode();
		if (code < 200 || code > 299)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		if (in != null) {
			copy(in, out);
			in.close();
		}
		Charset cs = StandardCharsets.ISO_8859_1;
		String type = conn.getContentType();
		// For "text/plain; charset=UTF-8", the text after charset= up to the next ';' gives UTF-8.
		// An unknown or malformed name throws inside the try and leaves ISO-8859-1.
		if (type != null && type.toLowerCase().contains("charset=")) {
			try {
				cs = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim());
			} catch (Exception ignored) {
			}
		}
		ArrayList<Header> headers = new ArrayList<Header>();
		// HttpURLConnection lists the status line under a null key, and skipping it keeps only
		// real headers. A header with several values becomes several BasicHeader entries.
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet())
			if (e.getKey() != null)
				for (String v : e.getValue())
					headers.add(new BasicHeader(e.getKey(), v));
		return new HttpResult(new String(out.toByteArray(), cs), headers.toArray(new Header[0]));
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		// Copies in 8 KB blocks until end of stream and closes neither stream.
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
	}

	private static final class HttpResult {
		final String body;
		final Header[] headers;

		HttpResult(String body, Header[] headers) {
			this.body = body;
			this.headers = headers;
		}
	}

	// ---------------- HTTP POST (file upload) ----------------

	/**
	 * Uploads the file as multipart/form-data (field "file"). url is "http://ip/cgi"; without an
	 * explicit port it goes to the camera's CGI server like startHttpGet does.
	 */
	public void startHttpPostFile(final String url, boolean showProgress, String title, String message,
			final String localFilePath, final ArrayList<String> headerFields, final ArrayList<String> headerValues) {
		final ProgressDialog[] dlg = new ProgressDialog[1];
		if (showProgress)
			runOnUiThread(() -> dlg[0] = showDialog(title, message));
		new Thread("HttpPost") {
			@Override
			public void run() {
				HttpResult r = null;
				HttpURLConnection conn = null;
				try {
					String target = url;
					String rest = url.substring("http://".length());
					int slash = rest.indexOf('/');
					if (slash > 0 && rest.lastIndexOf(':', slash) < 0)
						target = "http://" + rest.substring(0, slash) + CGI_BIN + rest.substring(slash);
					File file = new File(localFilePath);
					// The time-based boundary goes into the Content-Type header and frames the
					// single part below.
					String boundary = "----CamBoundary" + System.currentTimeMillis();
					String type = file.getName().toLowerCase().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
					byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
					byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
					conn = open(target, headerFields, headerValues);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					// The declared length must equal head + file + tail exactly, so the file must
					// keep its size while it is sent.
					conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
					// Closing the output stream here completes the request body before read waits
					// for the response.
					try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
						out.write(head);
						copy(in, out);
						out.write(tail);
					}
					r = read(conn);
				} catch (Exception e) {
					Log.e(TAG, "POST " + url + ": " + e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				final HttpResult res = r;
				runOnUiThread(() -> {
					dismiss(dlg[0]);
					// Callbacks get the url as passed in, not the rewritten target.
					if (res == null)
						didFailWithPostRequest(url);
					else
						didFinishWithPostRequest(url, res.body, res.headers);
				});
			}
		}.start();
	}

	public void didFinishWithPostRequest(String requestString, String resultString, Header[] respondHeaders) {
	}

	public void didFailWithPostRequest(String requestString) {
	}

	// ---------------- download ----------------

	/** Downloads url into target on the calling thread, then reports on the UI thread. */
	public void downloadMP4(final String url, final File target) {
		// Blocks the calling thread for the whole transfer; only the callback moves to the UI
		// thread.
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			conn = open(url, null, null);
			// Only status 200 counts; any other status leaves ok false.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
					copy(in, out);
				}
				ok = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "download " + url + ": " + e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// Any failure deletes target, so no partial file is left behind.
		if (!ok)
			target.delete();
		final boolean done = ok;
		runOnUiThread(() -> {
			if (done)
				downliadSucceed(target.getAbsolutePath());
			else
				downloadFailed(url);
		});
	}

	public void downliadSucceed(String path) {
	}

	public void downloadFailed(String url) {
	}

	// ---------------- dialogs and messages ----------------

	private ProgressDialog showDialog(String title, String message) {
		// A finishing activity gets no dialog; dismiss accepts the null.
		return isFinishing() ? null : ProgressDialog.show(this, title, message);
	}

	/**
	 * Any exception thrown while dismissing is swallowed, so closing a dialog never fails the
	 * caller.
	 */
	private static void dismiss(ProgressDialog d) {
		try {
			if (d != null && d.isShowing())
				d.dismiss();
		} catch (Exception ignored) {
		}
	}

	protected void launchCommonProgressDialog(String title, String message) {
		// Closes the earlier dialog first, so only the newest one stays referenced.
		dismissCommonProgressDialog();
		commonProgressDialog = showDialog(title, message);
	}

	protected void dismissCommonProgressDialog() {
		dismiss(commonProgressDialog);
		commonProgressDialog = null;
	}

	/** Loading dialog that the background command thread closes when it ends. */
	protected void DialogLoadingOpen(String title, String message) {
		dismiss(loadingDialog);
		loadingDialog = showDialog(title, message);
	}

	private void dismissLoadingDialog() {
		dismiss(loadingDialog);
		loadingDialog = null;
	}

	public void toast(final String msg) {
		// Can be called from a worker thread; the toast itself is shown on the UI thread.
		runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
	}

	// ---------------- state and helpers ----------------

	protected boolean isConnectionAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Value after "=" of the first line whose key equals key; failing that, of the first line whose
	 * key ends with "." + key (so "ColorLight.Enabled" finds "Root.ColorLight.Enabled"). Null when
	 * absent.
	 */
	protected String getItemValueWith(String key, ArrayList<String> lines) {
		// Example: with lines "A.Mode=1" then "Mode=2" and key Mode, the result is 2. The first
		// line only sets the suffix fallback, and the later exact match still wins.
		if (key == null || lines == null)
			return null;
		String suffixValue = null;
		for (String line : lines) {
			// Null lines and lines without '=' are skipped; the key is trimmed but the value is
			// not.
			int eq = line == null ? -1 : line.indexOf('=');
			if (eq < 0)
				continue;
			String k = line.substring(0, eq).trim();
			String v = line.substring(eq + 1);
			// Strips the carriage return that CRLF-terminated replies leave at the end of the
			// value.
			if (v.endsWith("\r"))
				v = v.substring(0, v.length() - 1);
			if (k.equals(key))
				return v;
			if (suffixValue == null && k.endsWith("." + key))
				suffixValue = v;
		}
		return suffixValue;
	}

	/** True for a non-empty run of digits only. */
	protected boolean isNumeric(String str) {
		// The empty string fails, and so does any sign, space or decimal point.
		return str != null && str.matches("[0-9]+");
	}

	protected void checkApMode(int sourceType, String ip, Context ctx) {
		apMode = isApMode(sourceType, ip);
	}

	protected boolean isApMode(int sourceType, String ip) {
		// True only for a local-LAN source whose ip equals the camera's access-point address.
		return sourceType == VideoGLSurfaceView.SourceType.SOURCE_TYPE_LOCALLAN && cameraApIp().equals(ip);
	}

	/** True sends CGI over the P2P channel; also sets DP2P_Client's shared context. */
	protected void setP2PMode(boolean p2p, DP2PContext ctx) {
		// A null ctx keeps the existing client and only switches the mode flag.
		if (ctx != null)
			p2pClient = new DP2P_Client(ctx);
		p2pMode = p2p;
	}

	protected boolean En_p2pMode() {
		return p2pMode;
	}

	protected void setPreferenceString(String key, String value) {
		SharedPreferences prefs = getSharedPreferences("Preference", MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}

	/** Reads the OTA table in the background and fills New_Firmware and Url_Upgrafe. */
	protected void GetVersionUpgradeUrl() {
		// The camera fields are copied before the thread starts, so changes made while it runs
		// don't affect the lookup.
		final String model = currentModel, version = currentVersion;
		final int number = currentNumber;
		new Thread(() -> {
			test_run.getOTA_Table();
			New_Firmware = test_run.gOTA_UpgradeVer(model);
			Url_Upgrafe = test_run.gOTA_UpgradeUrl(model, version, number);
		}, "OTA").start();
	}

	// ---------------- background commands ----------------

	/**
	 * 1: camera information after the live view starts, then get_InitCam; 2: LAN site survey;
	 * 50: recordings listing (path null = root) for launchRecordDialog.
	 */
	public class gHttpCGI_Command extends Thread {
		private final String ip;
		private final int code;
		private final String path;

		public gHttpCGI_Command(String ip, int code, String path) {
			this.ip = ip;
			this.code = code;
			this.path = path;
		}

		@Override
		public void run() {
			// Any other code does nothing, and the thread ends.
			if (code == 1)
				cameraInformation();
			else if (code == 2)
				siteSurvey();
			else if (code == 50)
				recordListing();
		}

		/**
		 * Each reply is posted to the callbacks and also returned, so the caller can stop a chain
		 * at the first null.
		 */
		private HttpResult get(String cgi) {
			final HttpResult r = cgiGet(ip, cgi, null, null);
			runOnUiThread(() -> deliverGet("http://" + ip + cgi, r));
			return r;
		}

		private void cameraInformation() {
			// Over P2P, CGI only works once the stream is up.
			for (int i = 0; p2pMode && i < 100 && DP2P_Client.currentStatus != DP2P_Client.P2PStatus.STATUS_CONNECTED; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
			String[] groups = { "Root.AudioVolume", "Interface1.WiFi.SSID", "Root.Properties.Firmware",
					"Root.TemperatureDetection.Enabled", "Root.Properties.GUI", "VolumeDetection" };
			for (String group : groups) {
				// hasRunDef false: the firmware was already asked for by the screen itself.
				if (group.equals("Root.Properties.Firmware") && !hasRunDef)
					continue;
				// The first failed group ends the sequence, so later groups are never asked for.
				if (get("/param.cgi?action=list&group=" + group) == null)
					break;
			}
			// Posted after every reply was posted, so get_InitCam turns true only after their
			// callbacks have run.
			runOnUiThread(() -> get_InitCam = true);
		}

		private void siteSurvey() {
			// A failed start only closes the loading dialog; its fail callback has already been
			// posted by get.
			if (get("/ioctl.cgi?action=do_site_survey") != null) {
				try {
					Thread.sleep(SITE_SURVEY_WAIT);
				} catch (InterruptedException e) {
					return;
				}
				final String cgi = "/ioctl.cgi?action=return_site_survey";
				// Calls cgiGet directly instead of get, so the dialog is dismissed and the reply
				// delivered in one UI-thread step.
				final HttpResult r = cgiGet(ip, cgi, null, null);
				runOnUiThread(() -> {
					dismissLoadingDialog();
					deliverGet("http://" + ip + cgi, r);
				});
			} else
				runOnUiThread(() -> dismissLoadingDialog());
		}

		private void recordListing() {
			// A null path lists the recordings root on the same ip.
			final String url = path != null ? path : "http://" + ip + PraseHtml.root_path;
			final int n = PraseHtml.getHttp_aHrefTest(ip, url);
			runOnUiThread(() -> {
				// A negative count is a failure; otherwise the count is passed as resultString
				// under the request name REMOTE_FIND_DATE.
				if (n < 0)
					didFailWithGetRequest(url);
				else
					didFinishWithGetRequest("REMOTE_FIND_DATE", String.valueOf(n), new Header[0]);
			});
		}
	}
}
