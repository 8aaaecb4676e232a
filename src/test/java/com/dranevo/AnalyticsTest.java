/*
 * Checks that the launcher screen and a category screen each open an analytics session when
 * resumed and close it when paused, by watching the start time, end time and session id the SDK
 * writes to the umeng_general_config preferences. Both screens share that one file, so the second
 * screen's check only passes if the first screen's pause left the times in the state a new session
 * expects.
 */
package com.dranevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each screen's onResume and onPause reach the real analytics SDK. The SDK keeps the first
 * application it sees in static state, so this class runs alone in its own JVM (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void eachScreenOpensAndClosesAnAnalyticsSession() throws Exception {
		SharedPreferences umeng = RuntimeEnvironment.getApplication()
				.getSharedPreferences("umeng_general_config", 0);
		assertSessionOpensAndCloses(umeng, Robolectric.buildActivity(dranevoActivity.class).setup());
		assertSessionOpensAndCloses(umeng, Robolectric.buildActivity(MainActivity.class).setup());
	}

	private static void assertSessionOpensAndCloses(SharedPreferences umeng,
			ActivityController<?> screen) throws Exception {
		assertTrue(waitFor(umeng, "a_start_time"));
		// The -1 default tells a missing key apart from one reset to 0: this passes only if the
		// SDK wrote 0 explicitly.
		assertEquals(0, umeng.getLong("a_end_time", -1));
		assertNotNull(umeng.getString("session_id", null));
		screen.pause();
		assertTrue(waitFor(umeng, "a_end_time"));
		assertEquals(0, umeng.getLong("a_start_time", -1));
	}

	/** The SDK works on its own thread and the main one: waits up to 5 seconds for a time. */
	private static boolean waitFor(SharedPreferences prefs, String key) throws Exception {
		// At most 50 rounds of 100 ms; sleeping gives the SDK's thread time to write, and idling
		// the main looper runs whatever it posted there. A value of 0 counts as not yet written.
		for (int i = 0; i < 50 && prefs.getLong(key, 0) == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return prefs.getLong(key, 0) != 0;
	}
}
