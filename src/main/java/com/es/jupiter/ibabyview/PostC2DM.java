package com.es.jupiter.ibabyview;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the maker's push server: registers or cancels this phone's push id for one camera UID,
 * and shows the notifications that pushes bring. The server is the setting "p2pserver" (host:port,
 * a Java system property), by default p2pserver.example:10000.
 */
public class PostC2DM {
	private static final String TAG = "PostC2DM";
	private static final String CHANNEL_ID = "camera_events";

	/**
	 * Registers pairs "regId", "name" and "email" (the camera UID). When the server answers 200,
	 * the UID is stored in SQLite and "UPLOAD_SUCCEED" is broadcast with extra "MESSAGE" = UID.
	 */
	public static void startPostC2DM(HashMap<String, String> pairs, Context context) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("regId", pairs.get("regId"));
		form.put("name", pairs.get("name"));
		form.put("email", pairs.get("email"));
		send(context, "/gcm_server/register.php", form, pairs.get("email"), true);
	}

	/**
	 * Cancels the registration of "targetCameraId". Callers give the push id as "gcm_regid" or as
	 * "regId"; either is sent as regId. When the server answers 200, the UID is removed from
	 * SQLite and "CANCEL_SUCCEED" is broadcast with extra "MESSAGE" = UID.
	 */
	public static void cancelRegister(HashMap<String, String> pairs, Context context) {
		String regId = pairs.get("gcm_regid");
		if (regId == null)
			regId = pairs.get("regId");
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("regId", regId);
		form.put("targetCameraId", pairs.get("targetCameraId"));
		send(context, "/gcm_server/unregister.php", form, pairs.get("targetCameraId"), false);
	}

	/**
	 * Called on the UI thread, the request runs on a new thread. Called on a worker thread (the
	 * ConnectNotif tasks) it runs there, so it is done before the task's result ends the app.
	 */
	private static void send(Context context, final String path, final Map<String, String> form, final String uid,
			final boolean register) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Runnable job = new Runnable() {
			public void run() {
				if (!post(path, form) || uid == null)
					return;
				SQLite db = new SQLite(app);
				if (register)
					db.add(uid);
				else
					db.remove(uid);
				final Intent intent = new Intent(register ? "UPLOAD_SUCCEED" : "CANCEL_SUCCEED")
						.putExtra("MESSAGE", uid).setPackage(app.getPackageName());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						app.sendBroadcast(intent);
					}
				});
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			new Thread(job, "PostC2DM").start();
		else
			job.run();
	}

	/** POSTs the form (UTF-8, url-encoded; a null value is sent empty). True on HTTP 200. */
	private static boolean post(String path, Map<String, String> form) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			URL url = new URL("http://" + System.getProperty("p2pserver", "p2pserver.example:10000") + path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[1024];
				while (in.read(buf) != -1) {
				}
				in.close();
			}
			Log.i(TAG, url + " -> " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.e(TAG, "POST " + path + " failed", e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Shows message as notification id; tapping it opens ELPortalActivity. */
	public static void generateNotification(Context context, int id, String message) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent open = new Intent(context, ELPortalActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setSmallIcon(R.drawable.on).setContentTitle(title).setContentText(message)
				.setWhen(System.currentTimeMillis()).setContentIntent(pi).setAutoCancel(true);
		nm.notify(id, builder.build());
	}
}
