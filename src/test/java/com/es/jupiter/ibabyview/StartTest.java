package com.es.jupiter.ibabyview;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startWithoutCamerasLandsOnTheCameraList() throws Exception {
		AppHost.blockExit();
		Activity portal = AppHost.launch(ELPortalActivity.class, new Intent(Intent.ACTION_MAIN));
		// The trailing space is part of the expected version text.
		assertTrue(AppHost.texts(portal.getWindow().getDecorView()).contains("Ver : 1.0 "));
		assertTrue(AppHost.follow(portal, 5000) instanceof CameraListActivity);
	}
}
