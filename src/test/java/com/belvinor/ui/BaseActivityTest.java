/*
 * Exercises BaseActivity's shared screen frame on two sample restaurants: 1001 with a tab bar and
 * More screen, 1002 with a left sliding menu. Each test starts from the login hand-over through
 * TestServer.homeIntent. It opens later screens from the intents earlier ones started and checks
 * views, badges, dialogs, cached files and application state. GlobalVariables, preferences and
 * cached files are static or on disk and shared between tests, which is why some tests set or
 * reset them first.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.TestServer;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.util.ALCUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/**
	 * A fresh server starts before each test and stops after it.
	 */
	@Rule
	public TestServer server = new TestServer();

	/** The app's start after login: the theme of the restaurant from the server; the home screen. */
	private static ActivityController<BaseActivity> startApp(String restaurantId) throws Exception {
		return open(TestServer.homeIntent(restaurantId));
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<BaseActivity> open(Intent intent) throws Exception {
		// Every intent opened this way must name a BaseActivity subclass. setup brings it to the
		// resumed state.
		Class<BaseActivity> type = (Class<BaseActivity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static Intent next(BaseActivity activity) {
		// Takes the oldest intent this activity started off the queue, or returns null when it
		// started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static View tabView(BaseActivity activity, int i) {
		// Tab bar children in display order; in theme 1001, index 4 is More.
		return ((ViewGroup) activity.getTabBarView()).getChildAt(i);
	}

	private static String text(View parent, String id) {
		return ((TextView) parent.findViewById(ALCUtils.getResourceId("id", id))).getText().toString();
	}

	private static View row(ListView list, int i) {
		// Builds a new row from the adapter each time, so it reflects the adapter's current state
		// rather than a row already on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static ListView leftMenu(BaseActivity activity) {
		return (ListView) activity.findViewById(ALCUtils.getResourceId("id", "left_menu_list"));
	}

	/** Taps a button of the latest alert (its listener runs through the main looper). */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsShowFourTabsAndMoreAndOpenTheTappedOne() throws Exception {
		BaseActivity home = startApp("1001").get();
		final ImageView header = home.getHeaderImage(); // loaded from the server in the background
		// The tab checks wait until the header drawable has arrived from the server.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return header.getDrawable() != null;
			}
		});
		assertEquals(View.VISIBLE, home.getTabBarView().getVisibility());
		// Four theme tabs sit at 0 to 3 and More at 4; the home tab starts selected.
		assertEquals("Directory", text(tabView(home, 1), "title"));
		assertEquals("More", text(tabView(home, 4), "title"));
		assertTrue(tabView(home, 0).isSelected());
		assertFalse(tabView(home, 1).isSelected() || tabView(home, 4).isSelected());

		tabView(home, 0).performClick(); // the current tab: stays
		assertNull(next(home));
		// Any other tab replaces the screen: its activity starts with the tab's type as an extra,
		// and home finishes.
		tabView(home, 2).performClick();
		Intent guestbook = next(home);
		assertEquals(GuestbookActivity.class.getName(), guestbook.getComponent().getClassName());
		assertEquals("Guest Book", guestbook.getStringExtra(BaseActivity.TAB_TYPE));
		assertTrue(home.isFinishing());
	}

	@Test
	public void moreListsTheOtherTabsAndItsHeaderButtonReturns() throws Exception {
		BaseActivity home = startApp("1001").get();
		tabView(home, 4).performClick();
		Intent moreIntent = next(home);
		assertEquals(MoreActivity.class.getName(), moreIntent.getComponent().getClassName());
		// Exactly these two flags, so More starts a new task with the earlier screens cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, moreIntent.getFlags());

		BaseActivity more = open(moreIntent).get();
		assertTrue(tabView(more, 4).isSelected());
		// The More screen's list is the first child of its view container and holds the other
		// tabs, three here.
		ListView list = (ListView) more.mViewContainer.getChildAt(0);
		assertEquals(3, list.getCount());
		assertEquals("Links", text(row(list, 1), "title"));
		// Position and id 1 are the Links row. Unlike a bar tab, the More screen stays open under
		// the screen it starts.
		list.performItemClick(null, 1, 1);
		Intent links = next(more);
		assertEquals(LinksActivity.class.getName(), links.getComponent().getClassName());
		assertTrue(links.getBooleanExtra(BaseActivity.IS_FROM_MORE, false));
		assertFalse(more.isFinishing());

		BaseActivity linksScreen = open(links).get();
		// A screen opened from More keeps More selected and shows a header button that finishes
		// it, returning to More.
		assertTrue(tabView(linksScreen, 4).isSelected());
		View moreButton = linksScreen.findViewById(ALCUtils.getResourceId("id", "btn_more"));
		assertEquals(View.VISIBLE, moreButton.getVisibility());
		moreButton.performClick();
		assertTrue(linksScreen.isFinishing());
	}

	@Test
	public void leftSlidingHeaderButtonTogglesTheMenuWhoseRowsOpenTabs() throws Exception {
		BaseActivity home = startApp("1002").get();
		View slider = home.findViewById(ALCUtils.getResourceId("id", "btn_left_slider"));
		// Theme 1002 uses the left sliding layout: the header button shows and the tab bar is
		// gone.
		assertEquals(View.VISIBLE, slider.getVisibility());
		assertEquals(View.GONE, home.getTabBarView().getVisibility());
		ListView menu = leftMenu(home);
		assertEquals(4, menu.getCount());
		// The menu lists four tabs, with the current one, row 0, checked.
		assertTrue(menu.isItemChecked(0));

		// Each tap toggles the menu.
		slider.performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		slider.performClick();
		assertFalse(home.getSlidingMenu().isMenuShowing());

		slider.performClick();
		// A row tapped while the menu is open closes the menu, starts that tab's screen and
		// finishes this one. The new screen's menu then checks the same row.
		menu.performItemClick(null, 2, 2);
		assertFalse(home.getSlidingMenu().isMenuShowing());
		Intent events = next(home);
		assertEquals(EventActivity.class.getName(), events.getComponent().getClassName());
		assertTrue(home.isFinishing());
		assertTrue(leftMenu(open(events).get()).isItemChecked(2));
	}

	@Test
	public void badgesShowNewNotificationsAndVersionsAndTheFavoritesCount() throws Exception {
		// The preference makes the Notification row show an "N" badge.
		ALCUtils.setBooleanPreference("notification_badge_required", true);
		BaseActivity home = startApp("1001").get();
		tabView(home, 4).performClick();
		BaseActivity moreScreen = open(next(home)).get();
		ListView more = (ListView) moreScreen.mViewContainer.getChildAt(0);
		assertEquals("N", text(row(more, 2), "tab_badge"));
		assertEquals(View.GONE, row(more, 1).findViewById(ALCUtils.getResourceId("id", "tab_badge")).getVisibility());
		// Opening the Notification tab clears its badge
		more.performItemClick(null, 2, 2);
		// Opening the Notification screen is what hides its badge; row builds a fresh view that
		// shows this.
		open(next(moreScreen));
		assertEquals(View.GONE, row(more, 2).findViewById(ALCUtils.getResourceId("id", "tab_badge")).getVisibility());

		// A theme with those tabs: on the tab bar and in the left menu
		ALCUtils.setBooleanPreference("version_badge_required", true);
		// Two cached favorites, so the favorites badge should read 2.
		FileLoader.cacheJSONResponseAsFile("[{\"id\":1},{\"id\":2}]", FileLoader.FAVORITES_JSON);
		JSONResponseParseHandler parser = new JSONResponseParseHandler(home);
		for (String layout : new String[] { "tabs", "left_sliding" }) {
			GlobalVariables.getInstance().setThemeInfo(parser.parseThemeInfoResponse("{\"layout\":\"" + layout
					+ "\",\"tabsList\":[{\"title\":\"Links\",\"type\":\"Links\"},{\"title\":\"Update\",\"type\":\"Version\"},"
					+ "{\"title\":\"Saved\",\"type\":\"Favorite\"}]}"));
			Intent intent = new Intent(home, LinksActivity.class).putExtra(BaseActivity.TAB_TYPE, "Links");
			open(intent); // sets the favorites count
			// The second screen reads the count the first one stored.
			BaseActivity links = open(intent).get();
			// In either layout, index 1 is the Version tab and index 2 the Favorite tab.
			View version = layout.equals("tabs") ? tabView(links, 1) : row(leftMenu(links), 1);
			View favorites = layout.equals("tabs") ? tabView(links, 2) : row(leftMenu(links), 2);
			assertEquals("N", text(version, "tab_badge"));
			assertEquals("2", text(favorites, "tab_badge"));
		}
	}

	@Test
	public void aMobileWebsiteTabOpensTheWebPageScreenInAnyLetterCase() throws Exception {
		BaseActivity home = startApp("1002").get();
		// The theme spells the type in lower case while the request uses title case; the match
		// still opens the web page screen.
		GlobalVariables.getInstance().setThemeInfo(new JSONResponseParseHandler(home).parseThemeInfoResponse(
				"{\"layout\":\"left_sliding\",\"tabsList\":[{\"title\":\"Web\",\"type\":\"mobile website\"}]}"));
		home.startRequiredActivity("Mobile Website");
		assertEquals(MobileWebpageActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void backAtARootScreenAsksBeforeExitingAndLogoutGoesToLogin() throws Exception {
		// A file in the image cache and a cached login restaurant id, both of which exiting should
		// remove.
		File cachedImage = new File(FileCache.getCacheDirectory(), "images/rss/rss_1.png");
		cachedImage.getParentFile().mkdirs();
		cachedImage.createNewFile();
		FileLoader.cacheJSONResponseAsFile("1001", FileCache.LOGIN_RESTID());
		BaseActivity home = startApp("1001").get();

		home.onBackPressed();
		// Declining the exit prompt leaves the screen and the cache alone.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		assertTrue(cachedImage.exists());
		home.onBackPressed();
		// Accepting finishes the screen, deletes cached images and empties the stored login id.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertFalse(cachedImage.exists());
		assertEquals("", FileLoader.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID()));

		FileLoader.cacheJSONResponseAsFile("1002", FileCache.LOGIN_RESTID());
		BaseActivity other = startApp("1002").get();
		// Logging out empties the stored login id, opens the login screen and finishes this one.
		other.onLogOutClick();
		assertEquals("", FileLoader.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID()));
		assertEquals(LoginActivity.class.getName(), next(other).getComponent().getClassName());
		assertTrue(other.isFinishing());
	}

	@Test
	public void locationNeedsAProvider() throws Exception {
		final BaseActivity home = startApp("1001").get();
		TestServer.idleUntil(new TestServer.Condition() { // the menu, which asks for the location too
			public boolean holds() {
				return home.findViewById(ALCUtils.getResourceId("id", "loading_view")).getVisibility() == View.GONE;
			}
		});
		LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, getLocation returns null and raises an alert, which the
		// negative button closes.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertNull(home.getLocation());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		answer(AlertDialog.BUTTON_NEGATIVE);

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.91);
		// Enabling GPS with a last known location makes getLocation return it and store it as the
		// current location in GlobalVariables.
		here.setTime(1000);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		assertEquals(59.91, home.getLocation().getLatitude(), 0);
		assertEquals(here, GlobalVariables.getInstance().getCurrentLocation());
		// No new alert was raised, so the latest one is still the closed one.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void returningFromTheBackgroundReloadsTheThemeButARotationDoesNot() throws Exception {
		ActivityController<BaseActivity> home = startApp("1001");
		// Only the home screen is resumed: earlier activities of this JVM were never paused.
		for (String counter : new String[] { "resumed", "paused" }) {
			java.lang.reflect.Field field = BelviNorApplication.class.getDeclaredField(counter);
			field.setAccessible(true);
			// resumed set to 1 and paused to 0 match the single resumed home screen.
			field.setInt(null, counter.equals("resumed") ? 1 : 0);
		}
		Configuration landscape = new Configuration(home.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A configuration change to landscape must start no activity.
		home.configurationChange(landscape);
		assertNull(next(home.get()));

		// Stopping the only resumed screen sends the app to the background.
		home.pause().stop();
		assertTrue(BelviNorApplication.isAppWasInBackground);
		home.restart().resume();
		// Coming back starts ThemeActivity, which reloads the theme.
		assertEquals(ThemeActivity.class.getName(), next(home.get()).getComponent().getClassName());
	}
}
