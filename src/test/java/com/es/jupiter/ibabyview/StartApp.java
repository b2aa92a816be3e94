package com.es.jupiter.ibabyview;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.camera.CameraStandIn;

/** The start: brings up the camera stand-in, launches the app from its launcher activity under Robolectric and prints the screens it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		CameraStandIn camera = LiveView.startCamera();
		try {
			Activity portal = AppHost.launch(ELPortalActivity.class, new Intent(Intent.ACTION_MAIN));
			AppHost.print(portal);
			Activity next = AppHost.follow(portal, 5000);
			if (next != null) AppHost.print(next);
		} finally {
			LiveView.stop(camera);
		}
	}
}
