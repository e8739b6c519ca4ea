/*
 * Checks LoginActivity's two start paths, chosen by the static ALCSettings.IS_DEMO_APP flag. The
 * live app goes straight to ThemeActivity and finishes itself. The demo app asks for a restaurant
 * ID and refuses an empty one with a toast. On a given ID it sets that ID in GlobalVariables,
 * saves it under the FileCache login key, drops cached replies and goes on to ThemeActivity.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@After
	public void liveApp() {
		// The flag is static and outlives the test, so it is reset after each one; otherwise a
		// demo test would turn every later test into a demo start.
		ALCSettings.IS_DEMO_APP = false;
	}

	@Test
	public void liveAppGoesStraightToTheTheme() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void demoLoginRefusesAnEmptyIdAndSavesAGivenOne() {
		ALCSettings.IS_DEMO_APP = true;
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText field = (EditText) activity.findViewById(ALCUtils.getResourceId("id", "restaurant_id_field"));
		// With the field still empty the click must only toast, starting no screen.
		activity.findViewById(ALCUtils.getResourceId("id", "login_button")).performClick();
		assertEquals("Please enter the restaurant ID", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Another restaurant's cached replies go
		FileLoader.cacheJSONResponseAsFile("{}", "theme.json");
		field.setText("1002");
		activity.findViewById(ALCUtils.getResourceId("id", "login_button")).performClick();
		assertEquals("1002", GlobalVariables.getInstance().getRestaurantId());
		// The login ID is stored as the whole content of the LOGIN_RESTID cache file.
		assertEquals("1002", FileLoader.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID()));
		// The theme.json written just before the login is gone afterwards.
		assertNull(FileLoader.getCacheJSONResponseFileAsString("theme.json"));
		assertEquals(ThemeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The saved login is used at the next start.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This second activity starts with the demo flag still set, yet reaches ThemeActivity
		// without any click, because the ID saved by the first login is read at start.
		assertEquals(ThemeActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
