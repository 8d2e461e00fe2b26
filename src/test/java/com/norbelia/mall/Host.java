package com.norbelia.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.MallServer;

/**
 * The host's part, for the tests and the start: the stand-in server, launching the activities
 * the app starts (as Android would), and waiting for the server's answers on the main looper.
 */
public final class Host {
	private Host() {
	}

	public static void startServer() {
		MallServer.ensureStarted();
	}

	/** Idles the main looper until cond holds or ms have passed; loopj answers from a worker thread. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Launches the next activity the app has started, if it is of the given class. */
	public static <T extends Activity> T launchNext(Class<T> cls, long ms) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(IApp.getInstance()).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				next[0] = i;
			}
			return next[0] != null;
		}, ms);
		return next[0] == null ? null : Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** The texts a person sees in a view tree, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
