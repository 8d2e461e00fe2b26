package com.norbelia.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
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

	/**
	 * Starts the stand-in server once. Each test is a fresh start of the app, but Robolectric keeps
	 * the app's static fields between tests: the add-to-cart guard's last tap is cleared here, as a
	 * new process would have it.
	 */
	public static void startServer() {
		// Safe to call before every test: the server is started only on the first call.
		MallServer.ensureStarted();
		try {
			// The field is static, hence the null target; renaming it makes every test fail here
			// with IllegalStateException.
			java.lang.reflect.Field last = Util.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper until cond holds or ms have passed; loopj answers from a worker thread. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		// idle runs only messages already due; delayed ones need settle.
		return poll(() -> shadowOf(Looper.getMainLooper()).idle(), cond, ms);
	}

	/** Like waitFor, but lets the clock run too (the screens post delayed messages). */
	public static boolean settle(BooleanSupplier cond, long ms) {
		// Each step moves the looper clock by 50 ms, so delayed messages fire as the wait goes on.
		return poll(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)), cond, ms);
	}

	private static boolean poll(Runnable step, BooleanSupplier cond, long ms) {
		// The bound is wall-clock time, and cond is checked at least once, even when ms is 0.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			step.run();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The sleep gives the worker threads that deliver the answers time to run.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller and ends the wait as failed.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Launches the next activity the app has started, if it is of the given class. */
	public static <T extends Activity> T launchNext(Class<T> cls, long ms) {
		Intent next = nextIntent(cls, ms);
		return next == null ? null : Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The intent of the next activity of class cls the app starts within ms, or null. */
	public static Intent nextIntent(Class<?> cls, long ms) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(IApp.getInstance()).getNextStartedActivity();
			// Intents for other classes are taken from the queue and dropped.
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				next[0] = i;
			}
			return next[0] != null;
		}, ms);
		return next[0];
	}

	/**
	 * Posts form fields (name, value, name, value, ...) to http://app.api.mall.example/PATH of the
	 * stand-in server, as the app does, for a test's setup; returns the JSON body.
	 */
	public static String post(String path, String... nameValues) {
		try {
			StringBuilder body = new StringBuilder();
			// A trailing name without a value is ignored.
			for (int i = 0; i + 1 < nameValues.length; i += 2) {
				body.append(body.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(nameValues[i], "UTF-8"))
						.append('=').append(java.net.URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					"http://app.api.mall.example/" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			java.io.InputStream in = c.getInputStream();
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** The texts a person sees in a view tree, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// isShown is false when any ancestor is hidden, so a hidden subtree is skipped as a whole.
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
