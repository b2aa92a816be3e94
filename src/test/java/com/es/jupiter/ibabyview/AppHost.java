package com.es.jupiter.ibabyview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Does the host's part under Robolectric: launches activities as Android would and reads what they show. */
public final class AppHost {
	private AppHost() {}

	/** The main looper's clock moves on with the real one, so that delayed posts run as on a phone. */
	static final Duration STEP = Duration.ofMillis(20);

	/** The app ends with System.exit(0), as on a phone; here that must not end the JVM (the test runner's own exit goes through). */
	public static void blockExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace())
					if (e.getClassName().startsWith("com.es.jupiter.ibabyview.") && !e.getClassName().startsWith(AppHost.class.getName()))
						throw new SecurityException("System.exit(" + status + ")");
			}
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkPermission(Permission perm, Object context) {}
		});
	}

	public static Activity launch(Class<? extends Activity> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the activity starts another one (or the time runs out), then launches that one. */
	public static Activity follow(Activity from, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(STEP);
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				try {
					return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Runs the main looper for a while, so that background work and delayed posts run. */
	public static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(STEP);
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** The texts of the visible text views under the view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	public static void print(Activity a) {
		System.out.println("Screen: " + a.getClass().getSimpleName());
		for (String t : texts(a.getWindow().getDecorView())) System.out.println("  " + t);
	}
}
