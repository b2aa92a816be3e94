/*
 * Checks how the app connects to a CameraStandIn running locally: LAN (mode 2), P2P (0) and relay
 * (1) sessions opened through LiveView, what the screen shows when the camera stops and comes
 * back, the SDK error texts for a wrong password or an unanswered login, the start on the camera's
 * access point, and leaving with Back. Each test gets a new camera from setUp. tearDown stops it,
 * along with the sound threads of the views LiveView opened. Robolectric runs no GL thread, so the
 * tests draw frames by hand through LiveView.renderer and LiveView.draw.
 */
package com.es.jupiter.ibabyview;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import stubs.camera.CameraStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Connecting to a camera and its live view. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	/**
	 * The camera for the current test. A test that restarts it must store the new one here so that
	 * tearDown stops that one.
	 */
	CameraStandIn camera;

	@Before
	public void setUp() throws Exception { camera = LiveView.startCamera(); }

	@After
	public void tearDown() { LiveView.stop(camera); }

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static void assertRateOfTheStream(ELCamActivity cam) throws Exception {
		// Draws about 2.5 s of frames first, so the view has counted frames and bytes before the
		// label is read.
		LiveView.draw(cam, LiveView.renderer(cam), 2500);
		String fps = text(cam, R.id.textViewVideoFPS);
		// Both numbers must be positive with no leading zero: "15 FPS / 120 KBps" passes, while "0
		// FPS / 0 KBps" fails.
		assertTrue(fps, fps.matches("([1-9]\\d*) FPS / ([1-9]\\d*) KBps"));
	}

	@Test
	public void lanModeOpensTheLiveViewAndReadsTheCamera() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 2);
		// LiveView.open stops waiting for get_InitCam after 500 rounds, so false here means the
		// camera information was never read.
		assertTrue(cam.get_InitCam);
		assertEquals(VideoGLSurfaceView.SourceType.SOURCE_TYPE_LOCALLAN, cam.m_SourceType);
		assertEquals("StandInCam", text(cam, R.id.textViewCameraName));
		// The firmware version the app holds must be the one the camera reports.
		assertEquals(camera.get("Properties.Firmware.Version"), cam.currentVersion);
		assertRateOfTheStream(cam);
	}

	@Test
	public void p2pModeShowsTheFramesRateOfTheStream() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 0);
		assertEquals(VideoGLSurfaceView.SourceType.SOURCE_TYPE_P2P, cam.m_SourceType);
		assertRateOfTheStream(cam);
	}

	@Test
	public void lanScreenShowsTheCameraGoneAndBack() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 2);
		GLSurfaceView.Renderer r = LiveView.renderer(cam);
		ViewFlipper flipper = cam.findViewById(R.id.viewFlipperMain);
		// Child 0 of the flipper is the video with frames arriving, and child 1 is what shows
		// while the camera is gone.
		LiveControlsTest.until(cam, r, () -> cam.cameraView.getFPS() > 0 && flipper.getDisplayedChild() == 0);
		camera.stop();
		LiveControlsTest.until(cam, r, () -> flipper.getDisplayedChild() == 1);
		// The new camera replaces the field, so tearDown stops it rather than the one already
		// stopped.
		camera = LiveView.startCamera();
		LiveControlsTest.until(cam, r, () -> flipper.getDisplayedChild() == 0);
	}

	@Test
	public void p2pSessionEndsWhenTheCameraGoes() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 0);
		assertEquals(DP2P_Client.P2PStatus.STATUS_CONNECTED, cam.cameraView.getP2PStatus());
		camera.stop();
		// Waits only for the status to leave CONNECTED, then checks that it went to DISCONNECTED
		// and not to some other state.
		LiveControlsTest.until(cam, LiveView.renderer(cam), () -> cam.cameraView.getP2PStatus() != DP2P_Client.P2PStatus.STATUS_CONNECTED);
		assertEquals(DP2P_Client.P2PStatus.STATUS_DISCONNECTED, cam.cameraView.getP2PStatus());
		// The alert appears after the status changes, so the looper must run a little before it
		// can be read.
		AppHost.idleFor(300);
		assertEquals("Camera disconnected.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void p2pSessionEndsWhenTheCameraGoesBeforeItsFirstFrame() throws Exception {
		// Goes through tapCamera and AppHost.follow instead of LiveView.open, because open waits
		// for camera information that a stopped camera never gives.
		ELCamActivity cam = (ELCamActivity) AppHost.follow(LiveView.tapCamera(camera, camera.get("WiFi.WPAPSK"), 0), 10000);
		// Waits up to 100 rounds of 20 ms (about 2 s) for the activity to create its camera view,
		// so the camera can be stopped right after.
		for (int i = 0; i < 100 && cam.cameraView == null; i++)
			AppHost.idleFor(20);
		camera.stop();
		// the status and error of an earlier test's session are the process's, not this one's
		DP2P_Client.currentStatus = DP2P_Client.lastError = 0;
		GLSurfaceView.Renderer r = LiveView.renderer(cam);
		r.onSurfaceCreated(null, null);
		try {
			LiveControlsTest.until(cam, r, () -> cam.cameraView.getP2PStatus() == DP2P_Client.P2PStatus.STATUS_DISCONNECTED);
			// Checks the exact code the SDK left in the static lastError, which was zeroed above.
			assertEquals(-20016, DP2P_Client.lastError);
		} finally {
			// This view was not opened through LiveView.open, so it is not in LiveView's list and
			// tearDown would not stop its audio threads. This stops them whether or not the wait
			// passed.
			cam.mStopAudioThreads = true;
		}
	}

	@Test
	public void wrongPasswordShowsTheSdkErrorText() throws Exception {
		Activity list = LiveView.tapCamera(camera, "not-the-password", 0);
		AppHost.idleFor(3000);
		// Only the first eight characters are compared, which is the bracketed code; the rest of
		// the SDK's text is left free.
		assertEquals("(-20009)", ShadowToast.getTextOfLatestToast().substring(0, 8));
		// A failed login must leave the list in place and start no activity.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void p2pLoginThatTimesOutOnEveryTryShowsTheSdkErrorText() throws Exception {
		// found by its UID, but the login's query is never answered
		String serial = "Root.Properties.System.SerialNumber=" + camera.get("Properties.System.SerialNumber") + "\n";
		// Port 0 lets the system pick a free port, which is read back from getAddress below.
		HttpServer mute = HttpServer.create(new InetSocketAddress(LiveView.host(), 0), 0);
		mute.createContext("/", ex -> {
			// Only the serial-number query gets an answer, so the camera is found. Every other
			// request is closed with no response, so each login try runs out of time.
			if (ex.getRequestURI().getQuery().contains("SerialNumber")) {
				ex.sendResponseHeaders(200, serial.length());
				ex.getResponseBody().write(serial.getBytes());
			}
			ex.close();
		});
		mute.start();
		String iotcCamera = System.getProperty("iotc.camera");
		// Points the P2P layer at the mute server. The old value was saved just above so it can be
		// put back.
		System.setProperty("iotc.camera", LiveView.host() + ":" + mute.getAddress().getPort());
		try {
			Activity list = LiveView.tapCamera(camera, camera.get("WiFi.WPAPSK"), 0);
			// Polls for up to 10 s of wall time for any toast, because the login retries before it
			// gives up.
			for (long end = System.currentTimeMillis() + 10000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; )
				AppHost.idleFor(100);
			// String.valueOf turns a missing toast into "null", so the check fails instead of
			// throwing.
			assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("(-20011)"));
			// The dialog shown while connecting must be closed after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(shadowOf(list).getNextStartedActivity());
		} finally {
			// Restores the property exactly, clearing it if it was unset, so later tests and
			// LiveView.host see what they saw before.
			if (iotcCamera == null) System.clearProperty("iotc.camera"); else System.setProperty("iotc.camera", iotcCamera);
			mute.stop(0);
		}
	}

	@Test
	public void startOnTheCameraAccessPointOpensTheLiveViewDirectly() throws Exception {
		// Gives the app the camera's address for access-point mode; here that is the local host.
		System.setProperty("camera.ap.ip", LiveView.host());
		try {
			ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
			// Makes the app see an active, connected Wi-Fi network when it starts.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			Activity next = AppHost.follow(AppHost.launch(ELPortalActivity.class, new Intent(Intent.ACTION_MAIN)), 5000);
			assertTrue(next instanceof ELCamActivity);
			assertTrue(((ELCamActivity) next).apMode);
		} finally {
			System.clearProperty("camera.ap.ip");
		}
	}

	@Test
	public void relaySessionWarnsAndEndsAfterFourMinutes() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 1);
		cam.BtnRelayTimeClick(null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This video session would be end after 3 minute"));
		try {
			// idleFor(0) runs what the tap already posted before the clock is moved.
			AppHost.idleFor(0);
			// Moves the main looper's clock 241 s, one second past four minutes, so the session's
			// end timer fires.
			org.robolectric.shadows.ShadowLooper.idleMainLooper(241, java.util.concurrent.TimeUnit.SECONDS);
			fail("the session did not end");
		} catch (SecurityException exit) {
			// Once the session has ended, the app state is back at the camera list.
			assertEquals(GlobalApplication.item_CameraList, GlobalApplication.GetAppState());
		}
	}

	@Test
	public void backLeavesTheLiveViewForTheCameraList() throws Exception {
		ELCamActivity cam = LiveView.open(camera, 2);
		try {
			// Back on the live view exits the app, which surfaces as the SecurityException caught
			// below.
			cam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the app did not exit");
		} catch (SecurityException exit) {
			assertTrue(cam.isFinishing());
		}
		// Starting the app again after Back opens the camera list, not the live view.
		Activity next = AppHost.follow(AppHost.launch(ELPortalActivity.class, new Intent(Intent.ACTION_MAIN)), 5000);
		assertTrue(next instanceof CameraListActivity);
	}
}
