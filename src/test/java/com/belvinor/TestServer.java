/*
 * Gives a test the local BackendServer plus helpers that bring the app to its screens. useTheme
 * loads a theme straight from the server's files, and homeIntent runs the theme screen until it
 * hands over. tabIntent builds a tab's intent from the current theme, and idleUntil pumps the main
 * looper while background replies arrive.
 */
package com.belvinor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Tab;
import com.belvinor.ui.BaseActivity;
import com.belvinor.ui.NavigationUtils;
import com.belvinor.ui.ThemeActivity;

import com.belvinor.stubserver.BackendServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * The stand-in back end with the sample data of stubs/data, on the app's port, for a test:
 * {@code @Rule public TestServer server = new TestServer();}. stop() and start() let a test take it away.
 */
public class TestServer extends ExternalResource {
	/**
	 * Null whenever the server is stopped; tests read its data files through it.
	 */
	public BackendServer backend;

	@Override
	protected void before() throws IOException {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	public void start() throws IOException {
		backend = BackendServer.create(new File("stubs/data")).start(BackendServer.DEFAULT_PORT);
	}

	public void stop() {
		// The null check makes a second stop do nothing, so after() is harmless when a test
		// already stopped the server.
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/** Sets the sample restaurant's theme as the theme screen sets it. */
	public void useTheme(String restaurantId) throws IOException {
		// Clearing first keeps an earlier test's data out of the theme.
		GlobalVariables.getInstance().clearAllData();
		GlobalVariables.getInstance().setRestaurantId(restaurantId);
		JSONResponseParseHandler parser = new JSONResponseParseHandler(RuntimeEnvironment.getApplication());
		// The theme JSON is read from the server's files directly, not fetched over HTTP.
		GlobalVariables.getInstance().setThemeInfo(parser.parseThemeInfoResponse(backend.readData(restaurantId, "theme.json")));
		parser.updateThemeInfo();
	}

	/** The app's start after login: the theme screen of the restaurant, once it has handed over; the home screen's intent. */
	public static Intent homeIntent(String restaurantId) throws InterruptedException {
		GlobalVariables.getInstance().setRestaurantId(restaurantId);
		final ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ThemeActivity.class)).setup().get();
		// Waits up to 20 seconds for the theme screen to finish. The first intent it started is
		// then the home screen's.
		idleUntil(new Condition() {
			public boolean holds() {
				return theme.isFinishing();
			}
		});
		return shadowOf(theme).getNextStartedActivity();
	}

	/** The intent that opens the theme's tab of this type, with the extras BaseActivity.startRequiredActivity gives. */
	public static Intent tabIntent(String tabType) {
		for (Tab tab : GlobalVariables.getInstance().getThemeInfo().getTabsList()) {
			// Types match ignoring case, and the first matching tab wins.
			if (tab.getType().equalsIgnoreCase(tabType)) {
				return new Intent(RuntimeEnvironment.getApplication(), NavigationUtils.getRequiredActivity(tab))
						.putExtra(BaseActivity.TAB_NAME, tab.getTitle()).putExtra(BaseActivity.TAB_TYPE, tab.getType())
						.putExtra(BaseActivity.IS_FROM_MORE, false).putExtra("module_type", tab.getModule());
			}
		}
		throw new AssertionError("no tab " + tabType);
	}

	/** A condition the main thread's work should bring about. */
	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds (replies of the back end come on other threads). */
	public static void idleUntil(Condition condition) throws InterruptedException {
		// A 20-second deadline polled every 20 ms, so about 1000 rounds at most. Each round idles
		// the main looper before testing the condition, so a condition that is already true still
		// costs one idle.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}
}
