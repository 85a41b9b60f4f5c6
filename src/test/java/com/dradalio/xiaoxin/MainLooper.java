package com.dradalio.xiaoxin;

import android.os.Looper;

import org.robolectric.shadows.ShadowPausedLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Waiting on the main thread. loopj (1.4.4) holds a reply's handler only weakly once the request
 * thread is done; a reply left in the main queue while the test sleeps can lose its handler to a
 * garbage collection. This runs each message as soon as it is queued.
 */
public final class MainLooper {
	/** Runs the main looper for ms milliseconds, taking each message as it comes. */
	public static void run(long ms) {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + ms;
		looper.idle();
		for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
			looper.poll(left);
			looper.idle();
		}
	}
}
