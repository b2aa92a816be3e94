/*
 * Robolectric tests that open the camera activity's live view against a CameraStandIn and drive
 * its info, memory-card, password and settings dialogs, then check what the camera, a
 * P2PServerStandIn or the app's stored camera record ends up holding. Each test gets a fresh
 * camera from setUp and calls open, or launches the portal, before any helper that uses cam. The
 * helpers next, tap, press and gate click something and then wait through until, which draws the
 * screen 50 ms at a time until a newer, showing, non-progress dialog appears. The fields camera,
 * cam and renderer are shared by all helpers, and tearDown clears static app state because tests
 * share one process.
 */
package com.es.jupiter.ibabyview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.camera.CameraStandIn;
import stubs.p2pserver.P2PServerStandIn;

/** The camera's information and settings dialogs, from the live view's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The camera for the current test; the reset test replaces it, so tearDown stops whichever one
	 * is stored here.
	 */
	CameraStandIn camera;
	/**
	 * The live view activity, set by open or, in the access-point test, by following the portal
	 * launch.
	 */
	ELCamActivity cam;
	GLSurfaceView.Renderer renderer;

	/**
	 * A fresh camera before each test; nothing is linked to it until open runs.
	 */
	@Before
	public void setUp() throws Exception { camera = LiveView.startCamera(); }

	@After
	public void tearDown() {
		// Stops the camera held in the field at teardown time, which may be the one a test started
		// itself.
		LiveView.stop(camera);
		// On a phone the app's process ends with each session; here the next test shares these.
		DP2P_Client.currentOTAStatus = DP2P_Client.currentSDCardStatus = 0;
		ELCamActivity.hasUpgrade = false;
	}

	/**
	 * Mode 2 is the local-network path ("Connection: local network", all LAN buttons) and mode 0
	 * the P2P path ("Connection: P2P"), as the tests' assertions show.
	 */
	void open(int mode) throws Exception {
		cam = LiveView.open(camera, mode);
		// Every helper that touches cam assumes the activity finished its camera setup during
		// open.
		assertTrue(cam.get_InitCam);
		renderer = LiveView.renderer(cam);
		if (mode == 2) // LiveView.open draws only P2P frames; Android draws LAN ones too
			renderer.onSurfaceCreated(null, null);
	}

	/**
	 * The only way the tests let time pass on the activity: each call draws frames for the given
	 * span.
	 */
	void run(long ms) throws Exception { LiveView.draw(cam, renderer, ms); }

	/** Runs the screen until the condition holds (or 15 s pass). */
	void until(BooleanSupplier done) throws Exception {
		// The condition is checked before drawing, so one that already holds costs nothing; the
		// deadline is wall-clock time, not drawn time, so a slow draw shortens the number of 50 ms
		// passes.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
			run(50);
		// Rechecked after the loop so a timeout fails here with an assertion instead of returning
		// quietly.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The last alert dialog Robolectric recorded, which may already be dismissed; next compares
	 * against it to see that something new appeared.
	 */
	static AlertDialog latest() { return ShadowAlertDialog.getLatestAlertDialog(); }

	/**
	 * String.valueOf turns a missing message into "null", so comparisons fail by assertion rather
	 * than with a NullPointerException.
	 */
	static String message(AlertDialog d) { return String.valueOf(shadowOf(d).getMessage()); }

	static String title(AlertDialog d) { return String.valueOf(shadowOf(d).getTitle()); }

	static List<String> texts(Dialog d) { return AppHost.texts(d.getWindow().getDecorView()); }

	/**
	 * The id must name a TextView or subclass such as an EditText or Button, otherwise the cast
	 * throws ClassCastException.
	 */
	static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

	/**
	 * CompoundButton covers both the radio buttons and the remember check box.
	 */
	static boolean checked(Dialog d, int id) { return ((CompoundButton) d.findViewById(id)).isChecked(); }

	/**
	 * Sets the text directly, with no key events, so any input filtering bound to typing is not
	 * exercised.
	 */
	static void type(Dialog d, int id, String text) { ((EditText) d.findViewById(id)).setText(text); }

	static String now(String format) { return new SimpleDateFormat(format).format(new Date()); }

	/**
	 * Reads the database again on each call, so it sees writes made after a dialog closed; get(0)
	 * throws if no camera record is stored.
	 */
	static BaseCameraObj stored() { return new DBforCameraList(RuntimeEnvironment.getApplication()).getAllCameraObjsFromDB().get(0); }

	/** Waits for a dialog other than the one given (and other than a progress dialog) to be shown. */
	AlertDialog next(AlertDialog before) throws Exception {
		// Progress dialogs are excluded so a brief wait dialog between two steps is not taken as
		// the answer; before may be null when no alert dialog has been shown yet.
		until(() -> latest() != before && latest().isShowing() && !(latest() instanceof ProgressDialog));
		return latest();
	}

	/** Taps a view of the dialog and waits for the next dialog. */
	AlertDialog tap(AlertDialog d, int id) throws Exception {
		d.findViewById(id).performClick();
		return next(d);
	}

	/**
	 * Fails after 15 s if the button opens no new dialog, so use it only for buttons that answer
	 * with one.
	 */
	AlertDialog press(AlertDialog d, int button) throws Exception {
		d.getButton(button).performClick();
		return next(d);
	}

	/** Taps the button, which ends the app with the given state for the next start. */
	void exits(View button, int state) throws Exception {
		// The fail call throws an AssertionError, which is not a SecurityException, so it escapes
		// the catch when no exit happens within the tap and one second of drawing.
		try {
			button.performClick();
			run(1000);
			fail("the app did not exit");
		} catch (SecurityException exit) {
			// The state saved for the next start: -1 after upgrade, re-link and join,
			// GlobalApplication.item_CameraList after a camera Wi-Fi change.
			assertEquals(state, GlobalApplication.GetAppState());
		}
	}

	/** The settings password dialog; returns it after OK with the password typed, remembered or not. */
	AlertDialog gate(String password, boolean remember) throws Exception {
		// Captured before the click so the password dialog is recognised as new.
		AlertDialog before = latest();
		cam.settingButtonOnClick(null);
		AlertDialog pw = next(before);
		assertEquals("Camera password", title(pw));
		// Null leaves the field untouched, which lets a test read back a remembered password, e.g.
		// "camera88".
		if (password != null)
			type(pw, R.id.et_cameraPW, password);
		((CheckBox) pw.findViewById(R.id.cb_rememberPW)).setChecked(remember);
		pw.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for whatever OK leads to, either the "Wrong password." message or the settings
		// menu; the password dialog itself is returned so callers can read its field.
		next(pw);
		return pw;
	}

	AlertDialog settings() throws Exception {
		// The camera's current WiFi.WPAPSK is the password the gate accepts, so this always lands
		// on the menu.
		gate(camera.get("WiFi.WPAPSK"), false);
		return latest();
	}

	/** The settings menu that a dialog reopened underneath the one on top. */
	static AlertDialog shownMenu() {
		// Searched newest first; the first still-showing dialog that holds frequencyBtn is a
		// settings menu, and null means none is showing.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.frequencyBtn) != null)
				return (AlertDialog) shown.get(i);
		return null;
	}

	AlertDialog info() throws Exception {
		AlertDialog before = latest();
		cam.BtnInfoClick(null);
		return next(before);
	}

	/** The camera announces new firmware: the options dialog offers it, and the upgrade goes to the camera. */
	void upgrade() throws Exception {
		// Port 0 lets the server pick any free port, which the property then passes to the app.
		P2PServerStandIn server = P2PServerStandIn.start(0).quiet(true);
		System.setProperty("p2pserver", "127.0.0.1:" + server.port());
		try {
			AlertDialog before = latest();
			// Raising the camera's OTA status is what makes the app offer the upgrade; no button
			// is tapped for the offer.
			camera.set("Status.OTA", "1");
			AlertDialog offer = next(before);
			assertTrue(message(offer).startsWith("A firmware update is available for this camera.\n\n" + camera.get("SerialNumber")));
			AlertDialog sure = press(offer, AlertDialog.BUTTON_POSITIVE);
			assertEquals("Are you sure to upgrade the camera?", title(sure));
			AlertDialog updating = press(sure, AlertDialog.BUTTON_POSITIVE);
			// First the camera must receive "ota=1", then the activity must have learned version
			// 1.1.0.
			until(() -> "ota=1".equals(camera.get("State.OTA")));
			until(() -> "1.1.0".equals(cam.New_Firmware));
			assertEquals("/ota.cgi?version=1.1.0&url=127.0.0.1/gcm_server/app_update/MODELX-1.1.0.bin&port=10000", cam.Url_Upgrafe);
			// The neutral button of the updating dialog ends the app with state -1.
			exits(updating.getButton(AlertDialog.BUTTON_NEUTRAL), -1);
		} finally {
			// Cleared even on failure so later tests do not reach a stopped server.
			System.clearProperty("p2pserver");
			server.stop();
		}
	}

	@Test
	public void infoShowsTheFirmwareAndAnAnnouncedUpgradeIsSent() throws Exception {
		open(2);
		AlertDialog info = info();
		String text = message(info);
		// Passing the whole text as the assertion message shows it in full when the check fails.
		assertTrue(text, text.contains("Firmware version: 1.0.0\nRelease date: 2024-01-01"));
		assertTrue(text, text.contains("Model: MODELX(100)\nIP address: " + LiveView.host()));
		assertTrue(text, text.endsWith("Connection: local network"));
		info.dismiss();
		upgrade();
	}

	@Test
	public void otaTableThatCannotBeReadGivesNoTable() throws Exception {
		String table = "/gcm_server/app_update/atheros.json";
		// Backlog 1 on the camera's host address; only one connection is served by the thread
		// below.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(LiveView.host()))) {
			String address = LiveView.host() + ":" + server.getLocalPort();
			new Thread(() -> { // the reply breaks off after its first bytes
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!in.readLine().isEmpty()) { }
					// Content-Length promises 100 bytes but only a dozen follow before the socket
					// closes, so the body is cut short.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n[{\"OTA_COUNT\"".getBytes());
				} catch (IOException e) { }
			}).start();
			// The truncated reply must give null, not a partial table.
			assertNull(test_run.gHttpCmd(address + table));
			server.close();
			// After close the port refuses the connection, which must also give null.
			assertNull(test_run.gHttpCmd(address + table)); // nobody answers
		}
	}

	@Test
	public void p2pInfoSdCardAndUpgradeThroughTheEventChannel() throws Exception {
		open(0);
		AlertDialog info = info();
		assertTrue(message(info), message(info).endsWith("Connection: P2P"));
		info.dismiss();
		// sdCard(true) first waits for the icon to show a card, then opens its dialog.
		assertTrue(message(sdCard(true)).startsWith("Size : "));
		upgrade();
	}

	/** Once the memory-card icon shows the camera's card as given, its button. */
	AlertDialog sdCard(boolean in) throws Exception {
		// The drawable is compared by the resource id it was created from, sd_card with a card and
		// sd_no without.
		ImageView icon = cam.findViewById(R.id.btn_sdcard);
		until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == (in ? R.drawable.sd_card : R.drawable.sd_no));
		AlertDialog before = latest();
		cam.BtnSDcardClick(null);
		return next(before);
	}

	@Test
	public void sdCardSizesAndNoCard() throws Exception {
		open(2);
		AlertDialog sizes = sdCard(true);
		assertEquals("Memory card", title(sizes));
		// Every figure must be a whole number; a decimal or a missing line fails the match.
		assertTrue(message(sizes), message(sizes).matches("Size : \\d+ MB\nUsed : \\d+ MB\nFree : \\d+ MB\nUsed space : \\d+ %"));
		sizes.dismiss();
		// The camera reports no card, so the icon must switch to sd_no before the button is
		// tapped.
		camera.set("Status.SDCard", "0");
		assertEquals("There is no memory card in the camera.", message(sdCard(false)));
	}

	@Test
	public void passwordGateRemembersAndOpensTheMenuWithTheLanButtons() throws Exception {
		open(2);
		// Wrong password: the next dialog is the error message, not the menu.
		gate("not-it", false);
		assertEquals("Wrong password.", message(latest()));
		gate(camera.get("WiFi.WPAPSK"), true);
		// Ten labels in this order on the local network; the P2P menu shows only five of them.
		assertEquals(List.of("Camera Wi-Fi", "Join home Wi-Fi", "Camera settings", "Power-line frequency", "Motion detection",
				"Notification", "Night light", "Send music", "Factory reset", "Close"), texts(latest()));
		latest().dismiss();
		// The password typed with remember checked is prefilled when the gate opens again, and OK
		// with it opens the menu.
		assertEquals("camera88", text(gate(null, true), R.id.et_cameraPW));
		// The menu opened last must be the newest showing settings menu.
		assertSame(shownMenu(), latest());
	}

	@Test
	public void p2pMenuHidesTheLanButtonsAndSetsTheFrequencyOverP2p() throws Exception {
		open(0);
		AlertDialog menu = settings();
		assertEquals(List.of("Camera settings", "Power-line frequency", "Motion detection", "Notification", "Close"), texts(menu));
		AlertDialog hz = tap(menu, R.id.frequencyBtn);
		hz.findViewById(R.id.radio1).performClick();
		tap(hz, R.id.btnOK);
		// radio1 is stored by the camera as LightBand "1", here sent over the P2P connection.
		until(() -> "1".equals(camera.get("ImageSource.I0.LightBand")));
	}

	/** The phone is on the camera's network and has it saved, so the app can re-link after a change. */
	static void phoneOnCameraWifi() {
		WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		// The phone reports being connected to the camera's SSID with a BSSID, which the app needs
		// to re-link after a change.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("StandInCam");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(wm).setConnectionInfo(info);
		WifiConfiguration saved = new WifiConfiguration();
		// Android stores a saved network's SSID inside double quotes.
		saved.SSID = "\"StandInCam\"";
		wm.addNetwork(saved);
	}

	@Test
	public void cameraWifiChangeChecksItsFieldsThenSendsTheNewNameAndKey() throws Exception {
		phoneOnCameraWifi();
		open(2);
		AlertDialog wifi = tap(settings(), R.id.buttonWifiSetting);
		assertEquals("StandInCam", text(wifi, R.id.editTextSSID));
		// Columns are SSID, old password, two new passwords and the expected message; each row
		// with a message must leave the Wi-Fi dialog open, and the last row has none, so its
		// fields stay typed for the real send.
		String[][] cases = {
				{"", "camera88", "", "", "Please enter the network name (SSID)."},
				{"Nursery Cam", "wrong", "", "", "Current Password is incorrect."},
				{"Nursery Cam", "camera88", "newpass8", "newpass9", "The two new passwords do not match."},
				{"Nursery Cam", "camera88", "short", "short", "The new password must have exactly 8 characters."},
				{"Nursery Cam", "camera88", "new+pas8", "new+pas8", null}};
		int[] ids = {R.id.editTextSSID, R.id.editTextOldPassword, R.id.editTextNewPassword1, R.id.editTextNewPassword2};
		for (String[] c : cases) {
			for (int i = 0; i < 4; i++)
				type(wifi, ids[i], c[i]);
			if (c[4] == null)
				break;
			AlertDialog said = press(wifi, AlertDialog.BUTTON_POSITIVE);
			assertEquals(c[4], message(said));
			said.dismiss();
			assertTrue(wifi.isShowing());
		}
		// A valid OK ends the app with the camera-list state; the camera and the stored record are
		// checked after the exit.
		exits(wifi.getButton(AlertDialog.BUTTON_POSITIVE), GlobalApplication.item_CameraList);
		until(() -> "new+pas8".equals(camera.get("Interface1.WiFi.WPAPSK")));
		assertEquals("Nursery Cam", camera.get("Interface1.WiFi.SSID"));
		// The stored record keeps the new key so the app can sign in again after restart.
		assertEquals("new+pas8", stored().sPassword);
	}

	/** Off Wi-Fi the phone has no BSSID: a saved network that is not the camera's is no match, and nothing is sent. */
	@Test
	public void cameraWifiChangeOffWifiFindsNoSavedNetwork() throws Exception {
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"HomeNet\"";
		saved.BSSID = "02:00:00:00:00:02";
		RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).addNetwork(saved);
		open(2);
		AlertDialog wifi = tap(settings(), R.id.buttonWifiSetting);
		type(wifi, R.id.editTextSSID, "Nursery Cam");
		type(wifi, R.id.editTextOldPassword, "camera88");
		exits(wifi.getButton(AlertDialog.BUTTON_POSITIVE), GlobalApplication.item_CameraList);
		// The message is shown before the app exits, and the camera keeps its old SSID.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fail_find_wifi_conf), message(latest()));
		assertEquals("StandInCam", camera.get("Interface1.WiFi.SSID"));
	}

	@Test
	public void accessPointMenuHasNoNotificationAndAWifiChangeAsksToRelink() throws Exception {
		// The property points the app at the camera's address for the access-point path; it is
		// cleared in finally.
		System.setProperty("camera.ap.ip", LiveView.host());
		try {
			ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
			// The phone reports an active, connected Wi-Fi network, needed on this path.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			phoneOnCameraWifi();
			// The app is started from its portal as at launch, and the test uses the camera
			// activity it leads to.
			cam = (ELCamActivity) AppHost.follow(AppHost.launch(ELPortalActivity.class, new Intent(Intent.ACTION_MAIN)), 5000);
			until(() -> cam.get_InitCam);
			AlertDialog menu = settings();
			assertFalse(texts(menu).contains("Notification"));
			AlertDialog wifi = tap(menu, R.id.buttonWifiSetting);
			type(wifi, R.id.editTextSSID, "Nursery");
			type(wifi, R.id.editTextOldPassword, "camera88");
			AlertDialog relink = press(wifi, AlertDialog.BUTTON_POSITIVE);
			// With the phone on the camera's network, a change asks the user to re-link instead of
			// ending the app at once.
			assertTrue(message(relink).startsWith("The camera's Wi-Fi settings have changed."));
			until(() -> "Nursery".equals(camera.get("Interface1.WiFi.SSID")));
			exits(relink.getButton(AlertDialog.BUTTON_NEUTRAL), -1);
		} finally {
			System.clearProperty("camera.ap.ip");
		}
	}

	/** Site survey (LAN: the camera's sites 10 s after do_site_survey), WPS, then joining a site. */
	@Test
	public void joinHomeWifiFromTheSiteSurveyAndWps() throws Exception {
		open(2);
		// Join home Wi-Fi, then WPS: the camera must record that WPS has started.
		tap(tap(settings(), R.id.buttonJoinHomeAP), R.id.buttonWPS);
		assertEquals("started", camera.get("State.WPS"));
		assertEquals("Press the WPS button on your Wi-Fi router now. The app closes when you tap OK.", message(latest()));
		// The menu reopens beneath the WPS message, so the site list is reached from it again.
		AlertDialog sites = tap(shownMenu(), R.id.buttonJoinHomeAP);
		ListView list = (ListView) sites.findViewById(R.id.listViewSiteSurvey);
		// Robolectric lays out no list children by itself; populateItems makes getChildAt return
		// rows.
		shadowOf(list).populateItems();
		assertEquals("Cafe Open", ((TextView) list.getChildAt(2).findViewById(R.id.textViewSiteItem)).getText().toString());
		// A list tap opens the join dialog directly, so latest is read without waiting.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog join = latest();
		assertEquals("HomeNet", text(join, R.id.textViewSSID));
		// A space and an ampersand in the key check it reaches the camera unchanged.
		type(join, R.id.editTextPassword, "home pass&1");
		AlertDialog told = press(join, AlertDialog.BUTTON_POSITIVE);
		until(() -> "HomeNet".equals(camera.get("WiFi_Infra.SSID")));
		assertEquals("home pass&1", camera.get("WiFi_Infra.WPAPSK"));
		assertEquals("WPA2PSK/AES", camera.get("WiFi_Infra.AuthMode") + "/" + camera.get("WiFi_Infra.EncrypType"));
		exits(told.getButton(AlertDialog.BUTTON_NEUTRAL), -1);
		// The stored record marks the camera as joined to a home network.
		assertEquals(1, stored().sJoinAP);
	}

	@Test
	public void cameraClockAndResolution() throws Exception {
		open(2);
		// Threads from earlier tests may still run, so the count is taken as a baseline.
		long timers = timerThreads();
		AlertDialog detail = tap(settings(), R.id.buttonCameraSetting);
		assertTrue(checked(detail, R.id.RadioButtonVGA));
		assertEquals(now("HH:mm"), text(detail, R.id.buttonSetCameraTime));
		detail.findViewById(R.id.buttonSetCameraTime).performClick();
		until(() -> camera.get("State.Time") != null);
		// Only the first ten characters, up to the hour, are compared so the minute may differ.
		assertEquals(now("yyyyMMddHH"), camera.get("State.Time").substring(0, 10));
		detail.findViewById(R.id.RadioButtonQVGA).performClick();
		// OK closes the detail dialog and returns to the menu, from which the detail dialog is
		// opened again to read back the choice.
		detail = tap(press(detail, AlertDialog.BUTTON_POSITIVE), R.id.buttonCameraSetting);
		assertTrue(checked(detail, R.id.RadioButtonQVGA));
		// QVGA is stored in the record as quality "2".
		assertEquals("2", stored().sQuality);
		// the closed dialog's clock has stopped: only the open one's timer thread runs
		until(() -> timerThreads() == timers + 1);
	}

	static long timerThreads() {
		// java.util.Timer names its threads "Timer-" followed by a number.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** The byte rate the screen shows, once a full second of the stream has been counted. */
	int kbps() throws Exception {
		// 2200 ms covers at least one whole second of counting after any partial one.
		run(2200);
		// Keeps only the number between " / " and " KBps"; for "... / 6 KBps" it gives 6, and a
		// text without that shape makes parseInt throw.
		return Integer.parseInt(((TextView) cam.findViewById(R.id.textViewVideoFPS)).getText().toString().replaceAll(".* / (\\d+) KBps", "$1"));
	}

	@Test
	public void p2pResolutionGoesToTheStream() throws Exception {
		open(0);
		assertEquals(6, kbps());
		AlertDialog detail = tap(settings(), R.id.buttonCameraSetting);
		assertTrue(checked(detail, R.id.RadioButtonVGA));
		detail.findViewById(R.id.RadioButtonQVGA).performClick();
		detail = tap(press(detail, AlertDialog.BUTTON_POSITIVE), R.id.buttonCameraSetting);
		assertTrue(checked(detail, R.id.RadioButtonQVGA));
		// The lower resolution halves the byte rate shown, from 6 to 3 KBps.
		assertEquals(3, kbps());
	}

	@Test
	public void frequencyChangeIsStoredByTheCamera() throws Exception {
		open(2);
		AlertDialog hz = tap(settings(), R.id.frequencyBtn);
		// radio0 is the choice shown for the camera's initial frequency.
		assertTrue(checked(hz, R.id.radio0));
		hz.findViewById(R.id.radio1).performClick();
		tap(hz, R.id.btnOK);
		until(() -> "1".equals(camera.get("ImageSource.I0.LightBand")));
	}

	/** Drags motion window i across the overlay and saves with YES. */
	void moveMotionWindow(int i, float dx) throws Exception {
		settings().findViewById(R.id.buttonMotionDetection).performClick();
		// The overlay must exist and hold its four windows before one can be dragged.
		until(() -> cam.mImageView != null && cam.mImageView.mHighlightViews.size() == 4);
		Rect r = cam.mImageView.mHighlightViews.get(i).getCropRect();
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int a = 0; a < 3; a++)
			cam.mImageView.dispatchTouchEvent(MotionEvent.obtain(t, t + a * 50, actions[a], r.centerX() + (a == 0 ? 0 : dx), r.centerY(), 0));
		AlertDialog before = latest();
		cam.cropFrameLayout.getChildAt(1).performClick(); // the overlay's OK
		// The overlay's OK asks for confirmation, and YES sends the windows to the camera.
		tap(next(before), R.id.btn_YES);
	}

	@Test
	public void motionWindowDraggedIsSavedByTheCamera() throws Exception {
		open(2);
		moveMotionWindow(0, 5000);
		until(() -> !"40".equals(camera.get("Motion.M0.X")));
		// From X 40 the window is dragged 5000 right and stops at 480, give or take 1; Y is
		// unchanged.
		assertEquals(480, Integer.parseInt(camera.get("Motion.M0.X")), 1); // stopped at the right edge
		assertEquals("40", camera.get("Motion.M0.Y"));
	}

	@Test
	public void p2pMotionWindowsAreSavedInTwoRequests() throws Exception {
		open(0);
		moveMotionWindow(3, -5000);
		// Dragged 5000 left from window 3 it stops at X 0, while Y stays 320.
		until(() -> "0".equals(camera.get("Motion.M3.X")));
		assertEquals("320", camera.get("Motion.M3.Y"));
	}

	@Test
	public void pushNotificationIsRegisteredWithTheServerAndCancelled() throws Exception {
		P2PServerStandIn server = P2PServerStandIn.start(0).quiet(true);
		System.setProperty("p2pserver", "127.0.0.1:" + server.port());
		try {
			open(2);
			AlertDialog pir = tap(settings(), R.id.buttonNotification);
			pir.findViewById(R.id.rb_pir_on).performClick();
			// No dialog is awaited after OK; the result is checked on the server instead.
			pir.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			until(() -> !server.registrations().isEmpty());
			// The registration is made under the camera's serial number.
			assertEquals(camera.get("SerialNumber"), server.registrations().get(0).email());
			until(() -> "Y".equals(stored().sNotification));
			pir = tap(shownMenu(), R.id.buttonNotification);
			assertTrue(checked(pir, R.id.rb_pir_on));
			pir.findViewById(R.id.rb_pir_off).performClick();
			pir.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Turning it off must remove the registration from the server.
			until(() -> server.registrations().isEmpty());
		} finally {
			System.clearProperty("p2pserver");
			server.stop();
		}
	}

	@Test
	public void nightLightOnColourBreathingAndTimer() throws Exception {
		open(2);
		AlertDialog light = tap(settings(), R.id.buttonNightLight);
		light.findViewById(R.id.rbNightLightOn).performClick();
		until(() -> "1".equals(camera.get("ColorLight.Enabled")));
		View row = light.findViewById(R.id.LinearLayoutNightLightColorSet);
		long t = SystemClock.uptimeMillis(); // the middle of the green picture
		// Only a press is sent, at half the colour row's width and 10 pixels down, dispatched on
		// the green picture; the camera must then store colour "1".
		light.findViewById(R.id.ivNightLightGreen).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, 10, 0));
		until(() -> "1".equals(camera.get("ColorLight.Color")));
		light.findViewById(R.id.rbBreathingLightOn).performClick();
		until(() -> "1".equals(camera.get("ColorLight.BreathingLightEnabled")));
		// The timer button opens its own dialog; choosing 15 minutes must reach the camera as
		// "15".
		AlertDialog timer = tap(light, R.id.btTimerSet);
		timer.findViewById(R.id.rb15min).performClick();
		timer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "15".equals(camera.get("ColorLight.Timer")));
	}

	/** A song "lullaby.mp3" with these bytes in the phone's media store; its file (named by the store). */
	static File song(Context context, byte[] mp3) throws Exception {
		ContentValues media = new ContentValues();
		media.put(MediaStore.Audio.Media.DISPLAY_NAME, "lullaby.mp3");
		media.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
		media.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		File song;
		// The path is read back from the store's DATA column because the store decides where the
		// file lives; moveToFirst assumes the inserted row was found.
		try (Cursor c = context.getContentResolver().query(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media), null, null, null, null)) {
			c.moveToFirst();
			song = new File(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
		}
		// The store names a path but does not create it, so its folders are made before the bytes
		// are written.
		song.getParentFile().mkdirs();
		return Files.write(song.toPath(), mp3).toFile();
	}

	@Test
	public void musicFromThePhoneIsSentToTheCamera() throws Exception {
		open(2);
		// 12 bytes, so the file size checked on the camera side is 12.
		File song = song(cam, new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFB});
		AlertDialog songs = tap(settings(), R.id.buttonUploadMp3);
		ListView list = (ListView) songs.findViewById(R.id.mp3List);
		shadowOf(list).populateItems();
		assertEquals("lullaby.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.songTextView)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("The music was sent to the camera.", message(next(songs)));
		assertEquals(song.getName(), camera.get("State.Upload"));
		assertEquals(12, new File(camera.uploadsDir(), song.getName()).length());
		// The upload is stored by the camera but not played.
		assertNull(camera.get("State.MP3")); // kept, not played
	}

	@Test
	public void resetRestoresTheCameraAndRelinksToItsWholeDefaultName() throws Exception {
		// a camera whose factory Wi-Fi name holds spaces
		camera.stop();
		// A copy of the camera's values with a factory SSID that holds spaces, "Loft Cam 32".
		File values = File.createTempFile("camera", ".values");
		Files.writeString(values.toPath(), Files.readString(new File("stubs/camera/camera.values").toPath())
				.replace("WiFi.SSID=StandInCam", "WiFi.SSID=Loft Cam 32"));
		// Restarted on the same host and port and stored in the field, so tearDown stops this one.
		camera = CameraStandIn.start(LiveView.host(), 8080, Files.createTempDirectory("recordings").toFile(), values).quiet(true);
		phoneOnCameraWifi();
		open(2);
		// A non-default colour, so the reset's effect on it can be seen.
		camera.set("ColorLight.Color", "1");
		press(tap(settings(), R.id.buttonReset), AlertDialog.BUTTON_POSITIVE);
		until(() -> "done".equals(camera.get("State.FactoryDefault")));
		// After the reset the camera holds colour "4".
		assertEquals("4", camera.get("ColorLight.Color"));
		// Relinking fails first with this message while the camera restarts its network.
		until(() -> message(latest()).equals("Cannot connect to the camera. Please check the Wi-Fi connection."));
		// the re-link's "Updating" dialog closes with the camera's answer
		until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& cam.getString(R.string.updating).equals(title((AlertDialog) d)) && !d.isShowing()));
		// The camera's default name survives whole, spaces and all.
		assertEquals("Loft Cam 32", camera.get("WiFi.SSID"));
	}
}
