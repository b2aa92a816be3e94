// Stand-in for the legacy push-messaging client library's GCMRegistrar (the library is not published
// any more and its service was shut down). Registration is local: register() hands out an id
// ("local-" + a random UUID), keeps it in the app's SharedPreferences and delivers it to the app's
// <package>.GCMIntentService as a REGISTRATION intent.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String KEY_REGISTRATION_ID = "regId";

	private GCMRegistrar() {
	}

	/** Nothing to check: no device service is needed any more. */
	public static void checkDevice(Context context) {
	}

	/** Nothing to check: delivery goes straight to the app's service. */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String id = getRegistrationId(context);
		if (id.isEmpty()) {
			id = "local-" + UUID.randomUUID();
			setRegistrationId(context, id);
		}
		Intent intent = new Intent(ACTION_REGISTRATION)
				.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService")
				.putExtra(EXTRA_REGISTRATION_ID, id);
		try {
			context.startService(intent);
		} catch (RuntimeException e) {
			Log.w("GCMRegistrar", "cannot start the registration service: " + e);
		}
	}

	static void setRegistrationId(Context context, String id) {
		preferences(context).edit().putString(KEY_REGISTRATION_ID, id).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
