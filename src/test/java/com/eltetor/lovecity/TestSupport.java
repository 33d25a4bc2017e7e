package com.eltetor.lovecity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The stand-in server (started once, on the port that string defaulturl names) and waits on the app's threads. */
public class TestSupport {

	/**
	 * Must agree with the port isUp checks and with the app's defaulturl string.
	 */
	public static final String BASE = "http://localhost:18080";

	private static Process server;

	public static synchronized void startServer() throws Exception {
		// A server already listening, from an earlier test or another process, is reused.
		if (isUp()) {
			return;
		}
		// The path is relative to the working directory. Output is discarded, so a full pipe
		// cannot stall the server.
		server = new ProcessBuilder("python3", "stubs/server/server.py")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls every 50 ms until the port accepts, failing at once if the process has died.
		while (!isUp()) {
			if (!server.isAlive()) {
				throw new IllegalStateException("server did not start");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Only stops a server this class launched. server stays null when startServer found one
	 * already up.
	 */
	public static synchronized void stopServer() throws Exception {
		server.destroy();
		// Waits for exit, so the next isUp sees the server down.
		server.waitFor();
		server = null;
	}

	private static boolean isUp() {
		// A refused connection throws, which reads as down.
		try (Socket s = new Socket("localhost", 18080)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void idle() {
		// Runs what is queued on the main thread, such as posted results and broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (the app's AsyncTasks run on real threads). */
	public static void waitFor(BooleanSupplier done) {
		// At most 20 s, idling the looper every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The splash, as the guide starts it: returns the intent it hands to MainActivity. */
	public static Intent splashIntent() {
		LoadDataActivity splash = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		waitFor(splash::isFinishing);
		return shadowOf(splash).getNextStartedActivity();
	}

	/** MainActivity started with the splash's intent, as the app starts it. */
	public static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class, splashIntent()).setup().get();
	}

	/** Network on or off, as CheckNetwork sees it. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network is what reads as offline.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** A finger put down on the view and lifted, as its OnTouchListener gets it. */
	public static void touch(View v) {
		press(v, MotionEvent.ACTION_DOWN);
		press(v, MotionEvent.ACTION_UP);
	}

	public static void press(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// At (1,1), just inside the view's top-left corner.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}
}
