package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private static final String TABS = "[{\"title\":\"Events\",\"type\":\"Event\"},{\"title\":\"News\",\"type\":\"Notification\"},"
			+ "{\"title\":\"Update\",\"type\":\"Version\"},{\"title\":\"Saved\",\"type\":\"Favorite\"},"
			+ "{\"title\":\"Links\",\"type\":\"Links\"},{\"title\":\"About\",\"type\":\"About us\"},{\"title\":\"Coupons\",\"type\":\"Coupon\"}]";

	/** Sets the theme and opens the screen of its tab as the theme screen hands over to it. */
	private static <T extends BaseActivity> ActivityController<T> start(String layout, int tab) {
		JSONResponseParseHandler parser = new JSONResponseParseHandler(RuntimeEnvironment.getApplication());
		GlobalVariables.getInstance().setThemeInfo(parser.parseThemeInfoResponse(
				"{\"layout\":\"" + layout + "\",\"androidAppVersion\":\"0\",\"tabsList\":" + TABS + "}"));
		parser.updateThemeInfo();
		Tab first = GlobalVariables.getInstance().getThemeInfo().getTabsList().get(tab);
		return open(new Intent(RuntimeEnvironment.getApplication(), NavigationUtils.getRequiredActivity(first))
				.putExtra(BaseActivity.TAB_NAME, first.getTitle()).putExtra(BaseActivity.TAB_TYPE, first.getType()));
	}

	@SuppressWarnings("unchecked")
	private static <T extends BaseActivity> ActivityController<T> open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static View tabView(BaseActivity activity, int i) {
		return ((android.view.ViewGroup) activity.getTabBarView()).getChildAt(i);
	}

	private static String text(View parent, String id) {
		return ((TextView) parent.findViewById(ALCUtils.getResourceId("id", id))).getText().toString();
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
	public void tabsShowFourTabsAndMoreAndOpenTheTappedOne() {
		BaseActivity activity = start("tabs", 1).get();
		assertEquals(View.VISIBLE, activity.getTabBarView().getVisibility());
		assertEquals("Events", text(tabView(activity, 0), "title"));
		assertEquals("More", text(tabView(activity, 4), "title"));
		assertTrue(tabView(activity, 1).isSelected());
		assertFalse(tabView(activity, 0).isSelected() || tabView(activity, 4).isSelected());

		tabView(activity, 1).performClick(); // the current tab: stays
		assertNull(shadowOf(activity).getNextStartedActivity());
		tabView(activity, 2).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VersionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Version", next.getStringExtra(BaseActivity.TAB_TYPE));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreListsTheOtherTabsAndItsHeaderButtonReturns() {
		BaseActivity home = start("tabs", 0).get();
		tabView(home, 4).performClick();
		Intent moreIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), moreIntent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, moreIntent.getFlags());

		BaseActivity more = open(moreIntent).get();
		assertTrue(tabView(more, 4).isSelected());
		ListView list = (ListView) more.mViewContainer.getChildAt(0);
		assertEquals(3, list.getCount());
		assertEquals("About", text(list.getAdapter().getView(1, null, list), "title"));
		list.performItemClick(null, 1, 1);
		Intent aboutIntent = shadowOf(more).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), aboutIntent.getComponent().getClassName());
		assertTrue(aboutIntent.getBooleanExtra(BaseActivity.IS_FROM_MORE, false));
		assertFalse(more.isFinishing());

		BaseActivity about = open(aboutIntent).get();
		View moreButton = about.findViewById(ALCUtils.getResourceId("id", "btn_more"));
		assertEquals(View.VISIBLE, moreButton.getVisibility());
		moreButton.performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void leftSlidingHeaderButtonTogglesTheMenuWhoseRowsOpenTabs() {
		BaseActivity activity = start("left_sliding", 0).get();
		View slider = activity.findViewById(ALCUtils.getResourceId("id", "btn_left_slider"));
		assertEquals(View.VISIBLE, slider.getVisibility());
		assertEquals(View.GONE, activity.getTabBarView().getVisibility());
		ListView menu = leftMenu(activity);
		assertEquals(7, menu.getCount());
		assertTrue(menu.isItemChecked(0));

		slider.performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		slider.performClick();
		assertFalse(activity.getSlidingMenu().isMenuShowing());

		slider.performClick();
		menu.performItemClick(null, 5, 5);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(leftMenu(open(next).get()).isItemChecked(5));
	}

	@Test
	public void badgesShowFavoritesCountAndNewNotificationAndVersion() {
		ALCUtils.setBooleanPreference("notification_badge_required", true);
		ALCUtils.setBooleanPreference("version_badge_required", true);
		FileLoader.cacheJSONResponseAsFile("[{\"id\":1},{\"id\":2}]", FileLoader.FAVORITES_JSON);
		BaseActivity first = start("tabs", 0).get();
		assertEquals("N", text(tabView(first, 1), "tab_badge"));
		assertEquals("N", text(tabView(first, 2), "tab_badge"));
		assertEquals(View.GONE, tabView(first, 0).findViewById(ALCUtils.getResourceId("id", "tab_badge")).getVisibility());
		tabView(first, 3).performClick();
		BaseActivity favorites = open(shadowOf(first).getNextStartedActivity()).get();
		assertEquals("2", text(tabView(favorites, 3), "tab_badge"));

		ListView menu = leftMenu(start("left_sliding", 0).get());
		assertEquals("N", text(menu.getAdapter().getView(1, null, menu), "tab_badge"));
		assertEquals("2", text(menu.getAdapter().getView(3, null, menu), "tab_badge"));

		ALCUtils.setBooleanPreference("notification_badge_required", false);
		FileLoader.deleteCacheJSONFile(FileLoader.FAVORITES_JSON);
		BaseActivity later = start("tabs", 0).get();
		assertEquals(View.GONE, tabView(later, 1).findViewById(ALCUtils.getResourceId("id", "tab_badge")).getVisibility());
		assertEquals(0, NavigationUtils.getRequiredTab("Favorite").getTabBadgeCount());
	}

	@Test
	public void backAtARootScreenAsksBeforeExitingAndLogoutGoesToLogin() throws Exception {
		FileLoader.cacheJSONResponseAsFile("1001", FileCache.LOGIN_RESTID());
		File cachedImage = new File(FileCache.getCacheDirectory(), "images/rss/rss_1.png");
		cachedImage.getParentFile().mkdirs();
		cachedImage.createNewFile();
		BaseActivity activity = start("tabs", 0).get();

		activity.onBackPressed();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertTrue(cachedImage.exists());
		activity.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertFalse(cachedImage.exists());
		assertEquals("", FileLoader.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID()));

		FileLoader.cacheJSONResponseAsFile("1001", FileCache.LOGIN_RESTID());
		BaseActivity other = start("left_sliding", 0).get();
		other.onLogOutClick();
		assertEquals("", FileLoader.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID()));
		Intent login = shadowOf(other).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(other.isFinishing());
	}

	@Test
	public void firstRunAsksForPushAndLocationNeedsAProvider() {
		ALCUtils.setBooleanPreference("first_run", true);
		BaseActivity activity = start("tabs", 0).get();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isAppSubscribedToPushNotification());
		assertEquals("Push messages are enabled.", ShadowToast.getTextOfLatestToast());
		activity.unSubscribePushNotification();
		assertFalse(activity.isAppSubscribedToPushNotification());
		assertFalse(ALCUtils.getSharedPreference().getBoolean("first_run", true));

		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertNull(activity.getLocation());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		answer(AlertDialog.BUTTON_NEGATIVE);

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.91);
		here.setLongitude(10.75);
		here.setTime(1000);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		assertEquals(59.91, activity.getLocation().getLatitude(), 0);
		assertEquals(here, GlobalVariables.getInstance().getCurrentLocation());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void returningFromTheBackgroundReloadsTheThemeButARotationDoesNot() throws Exception {
		for (String counter : new String[] { "resumed", "stopped" }) {
			java.lang.reflect.Field field = BelviNorApplication.class.getDeclaredField(counter);
			field.setAccessible(true);
			field.setInt(null, 0);
		}
		ActivityController<BaseActivity> controller = start("tabs", 0);
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		controller.pause().stop();
		assertTrue(BelviNorApplication.isAppWasInBackground);
		controller.restart().resume();
		Intent theme = shadowOf(controller.get()).getNextStartedActivity();
		assertNotNull(theme);
		assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
	}
}
