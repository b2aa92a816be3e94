package com.es.jupiter.ibabyview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.widget.ListView;

import com.tutk.IOTC.IOTCAPIs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubs.camera.CameraStandIn;

/** Brings up the camera stand-in and opens its live view the way a user does: from the start, through the camera list. */
public final class LiveView {
	private LiveView() {}

	/** The live views opened since the last stop: on a phone their process ends with the session, here their sound players are stopped. */
	private static final List<ELCamActivity> opened = new ArrayList<>();

	/** The camera's loopback address: the P2P stand-in's setting iotc.camera (host:8080) chooses it. */
	public static String host() {
		return System.getProperty("iotc.camera", "127.0.0.1:8080").split(":")[0];
	}

	/** The camera stand-in on the port the app uses (8080), with its seeded values and an empty recordings folder. */
	public static CameraStandIn startCamera() throws Exception {
		AppHost.blockExit();
		return CameraStandIn.start(host(), 8080, Files.createTempDirectory("recordings").toFile(), new File("stubs/camera/camera.values")).quiet(true);
	}

	public static void stop(CameraStandIn camera) {
		for (ELCamActivity cam : opened)
			cam.mStopAudioThreads = true;
		opened.clear();
		IOTCAPIs.IOTC_DeInitialize();
		camera.stop();
	}

	/** Stores the camera with the given password, starts the app and taps the camera in the list; mode is the P2P session mode (2 LAN, 0 P2P, 1 relay). */
	public static Activity tapCamera(CameraStandIn camera, String password, int mode) throws Exception {
		System.setProperty("iotc.mode", String.valueOf(mode));
		new DBforCameraList(RuntimeEnvironment.getApplication()).create(camera.get("Properties.System.SerialNumber"), password, "Nursery", "3", "N", "N", "0", 1);
		Activity list = AppHost.follow(AppHost.launch(ELPortalActivity.class, new Intent(Intent.ACTION_MAIN)), 5000);
		ListView lv = list.findViewById(R.id.listView1);
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		return list;
	}

	/** Opens the live view with the camera's own password and waits until the camera information is read. */
	public static ELCamActivity open(CameraStandIn camera, int mode) throws Exception {
		ELCamActivity cam = (ELCamActivity) AppHost.follow(tapCamera(camera, camera.get("WiFi.WPAPSK"), mode), 10000);
		opened.add(cam);
		GLSurfaceView.Renderer renderer = null;
		for (int i = 0; i < 500 && !cam.get_InitCam; i++) {
			if (renderer == null && mode != 2 && cam.cameraView != null) {
				renderer = renderer(cam);
				renderer.onSurfaceCreated(null, null);
			}
			draw(cam, renderer, 20);
		}
		return cam;
	}

	/** The renderer that the view handed to GLSurfaceView: Robolectric drives none, so the tests make Android's calls. */
	public static GLSurfaceView.Renderer renderer(ELCamActivity cam) throws Exception {
		Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		return (GLSurfaceView.Renderer) f.get(cam.cameraView);
	}

	/** Runs the screen for a while, drawing frames as the GL thread would when there is a renderer. */
	public static void draw(ELCamActivity cam, GLSurfaceView.Renderer renderer, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			if (renderer != null) renderer.onDrawFrame(null);
			AppHost.idleFor(20);
		} while (System.currentTimeMillis() < end);
	}
}
