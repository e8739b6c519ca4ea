/*
 * Robolectric tests of ThemeActivity, the screen that loads the restaurant's theme from the
 * TestServer rule or from its file cache and then hands over to MenuActivity. Each test picks a
 * restaurant id through startTheme, which puts it in the GlobalVariables singleton before the
 * lifecycle runs. It then polls with TestServer.idleUntil until the screen either finishes, the
 * sign that it started the home screen, or shows one of its views, such as the error or passcode
 * view. The theme cache, shared preferences and GlobalVariables are state shared with the code
 * under test, so several tests seed them first to choose which path is taken.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.TestServer;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.parse.PushService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
	/**
	 * The rule serves data per restaurant id, read back here with readData, and can be stopped and
	 * started within a test; that is how the error and cache paths are reached.
	 */
	@Rule
	public TestServer server = new TestServer();

	@After
	public void liveApp() {
		// demoAppErrorViewLogsOut turns this static flag on, and putting it back after every test
		// keeps the others on the live-app path whatever order they run in.
		ALCSettings.IS_DEMO_APP = false;
	}

	@Test
	public void themeLoadsIsCachedAndOpensTheFirstTab() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The theme screen gets the very intent LoginActivity started, so the hand-off from login
		// is covered too.
		final ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		awaitHome(theme);

		assertEquals(7, GlobalVariables.getInstance().getThemeInfo().getTabsList().size());
		assertNotNull(GlobalVariables.getInstance().getThemeInfo().getTabsList().get(6).getTabBitmap());
		// The cache holds the served text unchanged, character for character.
		assertEquals(server.backend.readData("1001", "theme.json"), FileLoader.getCacheJSONResponseFileAsString("theme.json"));
		Intent home = shadowOf(theme).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("Menu", home.getStringExtra(BaseActivity.TAB_TYPE));
		// Both flags together start the home screen in a cleared task, so Back from it cannot
		// return here.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
		// Read with a default of true, this passes while the preference is unset or still true, so
		// loading the theme must not use up the first-run push prompt that MenuActivity shows.
		assertTrue("first run not used up", ALCUtils.getSharedPreference().getBoolean("first_run", true));
	}

	@Test
	public void aNewerVersionReplacesTheCacheAndTheCacheServesWhenTheServerIsAway() throws Exception {
		String served = server.backend.readData("1001", "theme.json");
		// The cached copy differs from the served one only in version 2 against 3 and layout
		// freestyle against tabs, so a cache equal to the served text afterwards shows that the
		// newer served theme overwrote it.
		FileLoader.cacheJSONResponseAsFile(served.replace("\"version\": \"3\"", "\"version\": \"2\"")
				.replace("\"layout\": \"tabs\"", "\"layout\": \"freestyle\""), "theme.json");
		// Threads alive before the start, so that only pool threads started by this run are waited
		// for below.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		ThemeActivity theme = startTheme("1001");
		awaitHome(theme);
		assertEquals(served, FileLoader.getCacheJSONResponseFileAsString("theme.json"));
		assertEquals(MenuActivity.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
		// The tab images of the cached and of the newer theme were loaded on pools whose idle threads end
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					// Threads from the default thread factory of java.util.concurrent.Executors
					// are named pool-N-thread-M.
					if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
						return false;
					}
				}
				return true;
			}
		});

		server.stop();
		// With the server stopped, a cached copy with the same version but layout left_sliding is
		// written, and finding left_sliding in the loaded theme shows that it came from the cache.
		FileLoader.cacheJSONResponseAsFile(served.replace("\"layout\": \"tabs\"", "\"layout\": \"left_sliding\""), "theme.json");
		theme = startTheme("1001");
		awaitHome(theme);
		assertEquals("left_sliding", GlobalVariables.getInstance().getThemeInfo().getLayout());
		assertEquals(MenuActivity.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBadgeUnderMoreShowsOnMoreAndATabTheThemeLacksGetsNone() throws Exception {
		// The fifth tab, hidden under More, is a Notification tab; the theme has no Version tab
		FileLoader.cacheJSONResponseAsFile(server.backend.readData("1001", "theme.json")
				.replace("\"type\": \"About us\"", "\"type\": \"Notification\""), "theme.json");
		// With no server, the modified cached theme is the one loaded.
		server.stop();
		ALCUtils.setBooleanPreference("notification_badge_required", true);
		// Both badges are asked for, but of the two, only a Notification tab exists in this theme.
		ALCUtils.setBooleanPreference("version_badge_required", true);
		ThemeActivity theme = startTheme("1001");
		awaitHome(theme);
		TabWidget tabs = ((TabHost) theme.findViewById(android.R.id.tabhost)).getTabWidget();
		// Child tab view 7 carries the badge with text N and shows it, while tab view 0 keeps its
		// badge hidden.
		assertEquals("N", ((TextView) tabs.getChildTabViewAt(7).findViewById(ALCUtils.getResourceId("id", "tab_badge"))).getText().toString());
		assertEquals(View.VISIBLE, tabs.getChildTabViewAt(7).findViewById(ALCUtils.getResourceId("id", "tab_badge")).getVisibility());
		assertEquals(View.GONE, tabs.getChildTabViewAt(0).findViewById(ALCUtils.getResourceId("id", "tab_badge")).getVisibility());
	}

	@Test
	public void noServerShowsTheErrorViewAndReloadAsksAgain() throws Exception {
		server.stop();
		final ThemeActivity theme = startTheme("1001");
		awaitVisible(theme, "error_view");
		// A failed request shows the error message in the view and a toast as well.
		assertEquals(theme.getString(ALCUtils.getResourceId("string", "server_connect_error")), text(theme, "error_mssg"));
		assertEquals(theme.getString(ALCUtils.getResourceId("string", "request_failed")), ShadowToast.getTextOfLatestToast());
		// Outside the demo app the login button stays hidden, unlike in demoAppErrorViewLogsOut.
		assertEquals(View.GONE, view(theme, "btn_login").getVisibility());

		server.start();
		// Reload asks the restarted server again, and the screen then goes on to the home screen
		// as on a first load.
		view(theme, "btn_theme_reload").performClick();
		awaitHome(theme);
	}

	/** The theme screen, noting whether Back left the app. */
	public static class ThemeScreen extends ThemeActivity {
		boolean leftApp;

		/**
		 * Records the call and still lets the activity finish, so isFinishing reflects it
		 * afterwards.
		 */
		@Override
		public void finishAffinity() {
			leftApp = true;
			super.finishAffinity();
		}
	}

	@Test
	public void demoAppErrorViewLogsOut() throws Exception {
		ALCSettings.IS_DEMO_APP = true;
		// Stores 1002 as the saved login's restaurant id, which the logout is expected to forget.
		FileLoader.cacheJSONResponseAsFile("1002", FileCache.LOGIN_RESTID());
		server.stop();
		ThemeActivity theme = startTheme("1002");
		awaitVisible(theme, "error_view");
		view(theme, "btn_login").performClick();
		// Logging out empties the global restaurant id.
		assertEquals("", GlobalVariables.getInstance().getRestaurantId());
		assertEquals(LoginActivity.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
		// The saved login is forgotten: the login screen asks for an id
		assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
	}

	@Test
	public void expiredAccountShowsTheServersMessageAndMailsTheOwner() throws Exception {
		ThemeScreen theme = startTheme("1005");
		awaitVisible(theme, "error_view");
		assertEquals("This app's subscription has expired. Please contact the owner.", text(theme, "error_mssg"));
		// Unlike the no-server error, this one offers no reload.
		assertEquals(View.GONE, view(theme, "btn_theme_reload").getVisibility());
		assertFalse(theme.isFinishing());
		// Nothing is started: the screen stays on its error view instead of moving to the home
		// screen.
		assertNull(shadowOf(theme).getNextStartedActivity());
		theme.onBackPressed(); // the expiry stays in force over the screens below
		assertTrue(theme.leftApp);

		view(theme, "btn_admin_email").performClick();
		// The started intent wraps the mail intent in its EXTRA_INTENT extra.
		Intent mail = shadowOf(theme).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("owner@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void privateModeAsksThePasscode() throws Exception {
		final ThemeScreen theme = startTheme("1004");
		// Restaurant 1004 asks for a passcode, so the passcode view shows instead of the home
		// screen.
		awaitVisible(theme, "passcode_view");
		EditText field = (EditText) view(theme, "passcode_field");
		View enter = view(theme, "btn_passcode_enter");
		// Enter stays disabled while the field is empty and is enabled as soon as the field holds
		// text.
		assertFalse(enter.isEnabled());

		field.setText("9999");
		assertTrue(enter.isEnabled());
		enter.performClick();
		// The wrong passcode is answered asynchronously, so the test polls until the toast
		// appears.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return "Passcode Incorrect.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(theme.isFinishing());
		theme.onBackPressed(); // the passcode stays in force over the screens below
		assertTrue(theme.leftApp);
		// Back marked the activity as finishing, so without the reset awaitHome below would pass
		// at once, before the right passcode is accepted.
		shadowOf(theme).resetIsFinishing();

		field.setText("");
		assertFalse(enter.isEnabled());
		field.setText("1234");
		enter.performClick();
		awaitHome(theme);
		// Once the passcode is accepted, its view is hidden before the screen finishes.
		assertEquals(View.GONE, view(theme, "passcode_view").getVisibility());
	}

	@Test
	public void theHomeScreenAsksForPushOnce() throws Exception {
		ThemeActivity theme = startTheme("1001");
		awaitHome(theme);
		Intent home = shadowOf(theme).getNextStartedActivity();
		// MenuActivity is built from the same intent the theme screen started, and with first_run
		// still set it shows the push prompt.
		Robolectric.buildActivity(MenuActivity.class, home).setup();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Application app = RuntimeEnvironment.getApplication();
		// Accepting subscribes the app to the channel named by the empty string.
		assertTrue(PushService.getSubscriptions(app).contains(""));
		assertEquals("Push messages are enabled.", ShadowToast.getTextOfLatestToast());

		Robolectric.buildActivity(MenuActivity.class, home).setup();
		// A second start shows no new dialog: the latest one is still the first prompt, because
		// first_run is used up.
		assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());

		// Setting first_run again brings the prompt back, and declining it leaves no subscription,
		// so the earlier one is removed.
		ALCUtils.setBooleanPreference("first_run", true);
		Robolectric.buildActivity(MenuActivity.class, home).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(PushService.getSubscriptions(app).isEmpty());
	}

	// Starts the theme screen as LoginActivity does, for the given restaurant
	private static ThemeScreen startTheme(String restaurantId) {
		// The id is set before setup(), which drives onCreate through onResume in one call.
		GlobalVariables.getInstance().setRestaurantId(restaurantId);
		// The ThemeScreen subclass is built so that leftApp can be read, while the intent still
		// names ThemeActivity, as the one from LoginActivity does.
		return Robolectric.buildActivity(ThemeScreen.class,
				new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class)).setup().get();
	}

	/**
	 * Finishing is taken as the sign that the home screen was started, and TestServer.idleUntil
	 * keeps checking until it holds.
	 */
	private static void awaitHome(final ThemeActivity theme) throws InterruptedException {
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return theme.isFinishing();
			}
		});
	}

	/**
	 * Polls until the named view is visible, for screens that settle on a view instead of
	 * finishing.
	 */
	private static void awaitVisible(final ThemeActivity theme, final String id) throws InterruptedException {
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return view(theme, id).getVisibility() == View.VISIBLE;
			}
		});
	}

	private static View view(ThemeActivity theme, String id) {
		// Views are looked up by resource name through ALCUtils.getResourceId with the type "id".
		return theme.findViewById(ALCUtils.getResourceId("id", id));
	}

	private static String text(ThemeActivity theme, String id) {
		return ((TextView) view(theme, id)).getText().toString();
	}
}
