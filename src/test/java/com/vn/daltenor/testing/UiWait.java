/*
 * Helpers for Robolectric tests whose work ends on other threads: until repeatedly runs due
 * main-looper tasks and checks a condition, and untilIdle is the single looper step it uses.
 */
package com.vn.daltenor.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds, while background threads do their work.
 */
public class UiWait {
	public static void until(Callable<Boolean> condition) throws Exception {
		// The condition gets 20 seconds of wall-clock time; each pass advances the looper 10 ms
		// and sleeps 10 ms, so background work is polled, and a condition still false at the
		// deadline ends in fail.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			untilIdle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("Timed out waiting on the UI thread");
	}

	/**
	 * Runs what is due on the main looper, letting its clock go on by 10 ms as real time does.
	 */
	public static void untilIdle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}
}
