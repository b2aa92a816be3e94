/*
 * Drives the app end to end under Robolectric. Each test launches it from ELPortalActivity,
 * follows it to the camera list, and checks the list, the camera form, QR scanning, the bell that
 * turns push on and off, and incoming push intents. Cameras are written straight into
 * DBforCameraList, and push UIDs into SQLite, before launch. A P2P server on a free loopback port
 * records push registrations, and its address goes into the "p2pserver" system property. A save or
 * delete that ends in System.exit is detected through the SecurityException raised after
 * AppHost.blockExit.
 */
package com.es.jupiter.ibabyview;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.p2pserver.P2PServerStandIn;

/** The camera list and the camera-settings page, with the maker's server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CameraManagementTest {
	/**
	 * Two 20-character UIDs that the form accepts, unlike the eight-character SHORTUID used below.
	 */
	static final String A = "AAAAAAAAAAAAAAAAAAA1", B = "BBBBBBBBBBBBBBBBBBB2";
	P2PServerStandIn server;

	@Before
	public void setUp() throws Exception {
		// Installed before each test so that a System.exit from app code throws instead of
		// stopping the JVM. runUntilExit relies on that exception.
		AppHost.blockExit();
		// Port 0 lets the server take any free port. The app finds the chosen port through the
		// property.
		server = P2PServerStandIn.start(0).quiet(true);
		System.setProperty("p2pserver", "127.0.0.1:" + server.port());
	}

	@After
	public void tearDown() {
		// Each test starts its own server, so recorded registrations never carry over between
		// tests.
		server.stop();
	}

	@Test
	public void listShowsStoredCamerasWithTheirBell() throws Exception {
		// Garage is stored with joinAp 0, and the expected texts leave it out. A is both marked
		// "Y" and in the push table, while B is neither, so only row 0 shows the bell on.
		store(A, "Nursery", "Y", 1);
		store(B, "Hall", "N", -1);
		store("CCCCCCCCCCCCCCCCCCC3", "Garage", "N", 0);
		new SQLite(app()).add(A);
		ListView rows = rows(start());
		assertEquals(asList("Description: Nursery", "UID: " + A, "Description: Hall", "UID: " + B), AppHost.texts(rows));
		assertTrue(bellOn(rows, 0));
		assertFalse(bellOn(rows, 1));
	}

	@Test
	public void addCameraSavesTheRowAndRegistersItsPush() throws Exception {
		CameraSettingActivity form = add(start());
		fill(form, A, "pw", "Nursery", true);
		form.onOKButtonClick(null);
		// Saving ends with System.exit, and the app state then points at the camera list.
		assertTrue(runUntilExit());
		assertEquals(GlobalApplication.item_CameraList, GlobalApplication.GetAppState());
		// Exactly one registration reached the server: this device's registration id, the platform
		// "Android" and the camera UID.
		assertEquals(asList(new P2PServerStandIn.Registration(GCMRegistrar.getRegistrationId(app()), "Android", A)), server.registrations());
		ListView rows = rows(start());
		assertEquals(asList("Description: Nursery", "UID: " + A), AppHost.texts(rows));
		assertTrue(bellOn(rows, 0));
	}

	@Test
	public void addCameraFormRefusals() throws Exception {
		store(A, "Nursery", "N", 1);
		CameraListActivity list = start();
		CameraSettingActivity form = add(list);
		// Each case blanks one field and names the string resource of the toast expected for it.
		String[][] empty = { { "", "pw", "d", "input_uid" }, { B, "", "d", "input_password" }, { B, "pw", "", "input_description" } };
		for (String[] c : empty) {
			fill(form, c[0], c[1], c[2], false);
			form.onOKButtonClick(null);
			assertEquals(string(c[3]), ShadowToast.getTextOfLatestToast());
		}
		fill(form, A, "pw", "d", false);
		form.onOKButtonClick(null);
		// A is already stored, so the background check ends with the uid_exist dialog.
		assertEquals(string("uid_exist"), resultDialogTitle());
		// A fresh form is opened after the first result dialog.
		form = add(list);
		fill(form, "SHORTUID", "pw", "d", true);
		form.onOKButtonClick(null);
		assertEquals("Illegal UID!!", resultDialogTitle());
		// None of the refused saves wrote a row or registered push.
		assertEquals(1, new DBforCameraList(app()).getAllCameraObjsFromDB().size());
		assertTrue(server.registrations().isEmpty());
	}

	@Test
	public void editThroughTheGearAndDeleteWithConfirmation() throws Exception {
		store(A, "Nursery", "N", 1);
		CameraSettingActivity form = gear(start());
		assertEquals(asList(A, "pw", "Nursery"), fields(form));
		fill(form, A, "pw", "Kids room", true);
		form.onOKButtonClick(null);
		assertTrue(runUntilExit());
		CameraListActivity list = start();
		assertEquals(asList("Description: Kids room", "UID: " + A), AppHost.texts(rows(list)));
		assertTrue(bellOn(rows(list), 0));
		form = gear(list);
		ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the delete must be refused with an online-mode message.
		shadowOf(cm).setActiveNetworkInfo(null);
		confirmDelete(form);
		// idleFor(0) still runs the looper once, because its loop body runs before the time check.
		AppHost.idleFor(0);
		assertEquals("Online mode is required for deleting camera.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, the confirmation carries remove_camera, and answering yes removes
		// the row and the push registration.
		assertEquals(string("remove_camera"), shadowOf(confirmDelete(form)).getMessage());
		assertTrue(runUntilExit());
		assertTrue(server.registrations().isEmpty());
		assertEquals(0, rows(start()).getCount());
	}

	@Test
	public void qrCodeOfTheFormScansBackIntoTheFields() throws Exception {
		CameraSettingActivity form = add(start());
		fill(form, A, "pw", "Nursery", false);
		form.findViewById(R.id.button3).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.imageView1).getVisibility());
		File png = new File(form.getFilesDir(), form.getString(R.string.app_name) + "/qrcode.example.png");
		assertTrue(png.length() > 0);
		// The scanner is launched only after this property points at the saved image.
		System.setProperty("qr.image", png.getPath());
		fill(form, "", "", "", false);
		form.scanQRCode(null);
		ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
		// The scan request runs as a real CaptureActivity and its result is handed back, so the
		// fields round-trip through the image.
		Activity camera = AppHost.launch(CaptureActivity.class, scan.intent);
		shadowOf(form).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertEquals(asList(A, "pw", "Nursery"), fields(form));
		// Text in the "UID : / Password : / Description :" form fills all three fields.
		scanned(form, "UID : " + B + "\nPassword : pw2\nDescription : Hall");
		assertEquals(asList(B, "pw2", "Hall"), fields(form));
		scanned(form, "Hello camera");
		assertEquals("Invalid Format", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(asList(B, "pw2", "Hall"), fields(form));
		// Inputs holding only a UID and a password are invalid. Each must show a new Invalid
		// Format dialog and leave the fields untouched.
		for (String twoParts : new String[] { "M2:" + A + ";P:pw;", "UID : " + A + "\nPassword : pw" }) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			scanned(form, twoParts);
			// Proves that a new dialog appeared, rather than the earlier one being read again.
			assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("Invalid Format", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertEquals(asList(B, "pw2", "Hall"), fields(form));
		}
	}

	@Test
	public void bellRegistersAndCancelsPushWhenConnected() throws Exception {
		store(A, "Nursery", "N", 1);
		// Reset, because an earlier test may have left this static flag true.
		CameraListActivity.hasConnecttion = false;
		// A URL that answers 404 makes the connection check fail, so a bell tap must report
		// no_connect.
		System.setProperty("connection.url", "http://127.0.0.1:" + server.port() + "/none");
		ImageView bell = rows(start()).getChildAt(0).findViewById(R.id.imageView1);
		AppHost.idleFor(300); // the check's 404 comes back
		bell.performClick();
		assertEquals(string("no_connect"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		System.setProperty("connection.url", "http://127.0.0.1:" + server.port() + "/gcm_server/app_update/atheros.json");
		ListView rows = rows(start());
		// The JSON served here makes the check succeed. Wait for the flag before tapping.
		runUntil(() -> CameraListActivity.hasConnecttion);
		rows.getChildAt(0).findViewById(R.id.imageView1).performClick();
		// Registration runs off the main thread, so poll until row 0 shows the on icon.
		runUntil(() -> bellOn(rows, 0));
		assertTrue(bellOn(rows, 0));
		assertEquals(asList(A), new SQLite(app()).getAll());
		assertEquals(A, server.registrations().get(0).email());
		// A second tap cancels: the bell turns off, and both the local table and the server drop
		// A.
		rows.getChildAt(0).findViewById(R.id.imageView1).performClick();
		runUntil(() -> !bellOn(rows, 0));
		assertFalse(bellOn(rows, 0));
		assertTrue(new SQLite(app()).getAll().isEmpty());
		assertTrue(server.registrations().isEmpty());
	}

	@Test
	public void pushMessagesNotifyAndPushErrorsToastOnTheList() throws Exception {
		store(A, "Nursery", "Y", 1);
		store(B, "Hall", "N", 1);
		start();
		// Each "price" extra is "UID:message". Only two notifications are expected, ids 1 and 2,
		// holding Crying from A and Upgrade done from B. B's Motion is not posted.
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", B + ":Motion"));
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", A + ":Crying"));
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", B + ":Upgrade done"));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(nm).size());
		assertEquals("Crying", shadowOf(shadowOf(nm).getNotification(1)).getContentText());
		assertEquals("Upgrade done", shadowOf(shadowOf(nm).getNotification(2)).getContentText());
		// A registration error makes the list show a toast once the main looper runs.
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "AUTHENTICATION_FAILED"));
		AppHost.idleFor(50);
		assertEquals("Bad Google Account password !", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String string(String name) {
		// Looks up a string resource by name, so each case can name its expected message.
		return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
	}

	static void store(String uid, String description, String notification, int joinAp) {
		DBforCameraList db = new DBforCameraList(app());
		// The password is always "pw", which the gear test reads back from the form.
		db.create(uid, "pw", description, "3", notification, "N", "0", joinAp);
		db.closeDB();
	}

	/** Launches the app from its launcher and returns the camera list it opens. */
	static CameraListActivity start() throws Exception {
		// The launcher activity starts the list by itself within five seconds. Otherwise follow
		// returns null, and the cast yields null.
		Activity list = AppHost.follow(AppHost.launch(ELPortalActivity.class, new Intent(Intent.ACTION_MAIN)), 5000);
		AppHost.idleFor(50);
		return (CameraListActivity) list;
	}

	static ListView rows(CameraListActivity list) {
		return list.findViewById(R.id.listView1);
	}

	static boolean bellOn(ListView rows, int row) {
		ImageView bell = rows.getChildAt(row).findViewById(R.id.imageView1);
		// The bell is on when its drawable was created from R.drawable.on.
		return shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.on;
	}

	static CameraSettingActivity add(CameraListActivity list) throws Exception {
		list.addCameraButtonObClick(null);
		return (CameraSettingActivity) AppHost.follow(list, 2000);
	}

	static CameraSettingActivity gear(CameraListActivity list) throws Exception {
		// Opens the form for row 0 through its gear icon, filled with that camera's values.
		rows(list).getChildAt(0).findViewById(R.id.imageView2).performClick();
		return (CameraSettingActivity) AppHost.follow(list, 2000);
	}

	static void fill(Activity form, String uid, String password, String description, boolean notification) {
		((EditText) form.findViewById(R.id.editTextUID)).setText(uid);
		((EditText) form.findViewById(R.id.editTextPassword)).setText(password);
		((EditText) form.findViewById(R.id.editTextDescription)).setText(description);
		((CheckBox) form.findViewById(R.id.cb_noti)).setChecked(notification);
	}

	static List<String> fields(Activity form) {
		return asList(((EditText) form.findViewById(R.id.editTextUID)).getText().toString(),
				((EditText) form.findViewById(R.id.editTextPassword)).getText().toString(),
				((EditText) form.findViewById(R.id.editTextDescription)).getText().toString());
	}

	/** Deletes through the form's button and says yes (the answer runs when the main looper next runs); returns the question. */
	static AlertDialog confirmDelete(Activity form) {
		form.findViewById(R.id.btn_delete_camera).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive answer runs on the next looper pass, so callers idle before checking its
		// effect.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return confirm;
	}

	/** The scanner's answer with this text, as CaptureActivity returns it. */
	static void scanned(CameraSettingActivity form, String text) {
		form.scanQRCode(null);
		// Taking the request off the queue means each later scan sees only its own request.
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("valueData", text));
	}

	/** Title of the dialog that the form's save shows once its background check is done. */
	static String resultDialogTitle() throws Exception {
		// The save first shows a ProgressDialog. The check is done once some other dialog is the
		// latest.
		runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Hands the intent to the push service, as the push client does, and waits until it is handled. */
	static void push(Intent intent) {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		// IntentService handles intents on its own looper. Idling that looper runs the handling to
		// completion before returning.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
	}

	/** Runs the main looper until the app calls System.exit (true) or five seconds pass. */
	static boolean runUntilExit() throws Exception {
		try {
			// A condition that never holds makes runUntil idle the full five seconds, unless the
			// exit exception breaks out first.
			runUntil(() -> false);
			return false;
		} catch (SecurityException exit) {
			return true;
		}
	}

	static void runUntil(BooleanSupplier done) throws Exception {
		// Checks the condition before each 20 ms idle. On timeout it simply returns and leaves the
		// caller's assertion to fail.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !done.getAsBoolean();)
			AppHost.idleFor(20);
	}
}
