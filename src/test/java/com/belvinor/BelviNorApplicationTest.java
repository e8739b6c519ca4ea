/*
 * Checks what the application has set up before any activity runs. It then drives two activities
 * through their lifecycles to show that the foreground state follows resumed and stopped
 * activities, not paused ones.
 */
package com.belvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvinor.ganalytics.EasyTracker;
import com.belvinor.util.ALCSettings;
import com.parse.Parse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BelviNorApplicationTest {
	@Test
	public void startSetsUpTheAppAndFollowsActivitiesToTheBackground() throws Exception {
		assertFalse(ALCSettings.IS_DEMO_APP);
		assertEquals("1001", GlobalVariables.getInstance().getRestaurantId());
		assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited());
		assertEquals("belvinor-push-app", Parse.getApplicationId());
		assertTrue(EasyTracker.getTracker().isSessionActive());

		// Activities of earlier tests in this JVM were never paused: count from zero.
		for (String counter : new String[] { "resumed", "paused" }) {
			// setInt with a null target works because the fields are static, and setAccessible
			// opens their private access.
			java.lang.reflect.Field field = BelviNorApplication.class.getDeclaredField(counter);
			field.setAccessible(true);
			field.setInt(null, 0);
		}
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		assertTrue(BelviNorApplication.isApplicationInForeground());
		// Paused and resumed without a stop, as under a dialog.
		first.pause().resume();
		ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
		// With the second activity still running, stopping the first must not mark the app as
		// having gone to the background.
		first.pause().stop();
		assertFalse(BelviNorApplication.isAppWasInBackground);
		// Only when the last running activity stops does the app leave the foreground and set the
		// flag.
		second.pause().stop();
		assertFalse(BelviNorApplication.isApplicationInForeground());
		assertTrue(BelviNorApplication.isAppWasInBackground);
	}
}
