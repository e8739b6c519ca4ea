/*
 * Checks how LaunchScreen.processScannedResults routes a scanned code, using a MenuActivity that
 * the TestServer rule starts for restaurant 1002. A store code naming this restaurant, a known
 * section and an item id starts that section's screen and records the item in GlobalVariables.
 * Anything else raises an "Invalid format" alert and starts nothing. A plain link opens
 * DetailsWebViewActivity. Started intents queue on the activity's shadow, and
 * getNextStartedActivity takes them off in order.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belvinor.GlobalVariables;
import com.belvinor.TestServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {
	/**
	 * Prefix of every store code; tests append rid, section and itemId, and only a rid equal to
	 * the one in the start intent is accepted.
	 */
	private static final String STORE = "http://localhost:8089/QRcodes/gotoStore.php?";
	private BaseActivity activity;
	private LaunchScreen launchScreen;

	@Rule
	public TestServer server = new TestServer();

	@Before
	public void startTheApp() throws Exception {
		// homeIntent("1002") fixes 1002 as the current restaurant, which is why a code carrying
		// rid=1001 is refused below.
		activity = Robolectric.buildActivity(MenuActivity.class, TestServer.homeIntent("1002")).setup().get();
		launchScreen = new LaunchScreen(activity);
	}

	/**
	 * Resets the alert shadow first, so getLatestAlertDialog can only return an alert raised by
	 * this scan and not one left by an earlier call.
	 */
	private void assertInvalid(String code) {
		ShadowAlertDialog.reset();
		launchScreen.processScannedResults(code, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Invalid format", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// headerLeftSlideBtn is static on BaseActivity, so its state carries across scans; an
		// accepted code disables it, and a refused one must leave it enabled.
		assertTrue(BaseActivity.headerLeftSlideBtn.isEnabled());
	}

	@Test
	public void aStoreCodeOfThisRestaurantOpensItsSection() {
		// Section Event with item 7 starts EventActivity, stores "7" as the scanned item id and
		// clears the menu-category flag.
		launchScreen.processScannedResults(STORE + "rid=1002&section=Event&itemId=7", 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", GlobalVariables.getInstance().getScannedItemId());
		assertFalse(GlobalVariables.getInstance().getIsMenuCategoryType());
		assertFalse(BaseActivity.headerLeftSlideBtn.isEnabled());

		// Section MenuCat starts MenuActivity with TAB_TYPE "Menu", sets the menu-category flag
		// and overwrites the item id left by the previous scan.
		launchScreen.processScannedResults(STORE + "rid=1002&section=MenuCat&itemId=3", 1);
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("Menu", menu.getStringExtra(BaseActivity.TAB_TYPE));
		assertTrue(GlobalVariables.getInstance().getIsMenuCategoryType());
		assertEquals("3", GlobalVariables.getInstance().getScannedItemId());
	}

	@Test
	public void otherCodesAreRefusedAndLinksOpenInTheWebView() {
		// Refused in turn: another restaurant's rid, an unknown section, a code without itemId,
		// and text that is not a store code at all.
		assertInvalid(STORE + "rid=1001&section=Event&itemId=7");
		assertInvalid(STORE + "rid=1002&section=Coupon&itemId=-1");
		assertInvalid(STORE + "rid=1002&section=Event");
		assertInvalid("just some text");

		// The second argument comes back unchanged as the launch_type extra, and GlobalVariables
		// marks the page as a freestyle external website.
		launchScreen.processScannedResults("https://example.com/page", 2);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://example.com/page", web.getStringExtra("launch_url"));
		assertEquals(2, web.getIntExtra("launch_type", 0));
		assertTrue(GlobalVariables.getInstance().isFreestyleExternalWebsite());
	}
}
