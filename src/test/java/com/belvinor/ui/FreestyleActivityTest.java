package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvinor.BelviNorApplication;
import com.belvinor.TestServer;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.stubserver.BackendServer;
import com.belvinor.stubserver.FreestyleEndpoints;
import com.belvinor.util.ALCUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class FreestyleActivityTest {
	private static final String[] ASSETS = { "SLD1", "IMG1", "IMG2", "IMG3" };

	@Rule
	public TestServer server = new TestServer();

	/**
	 * The app's start for the freestyle restaurant: the theme screen, which leaves the layout to the
	 * home screen, and the intent of the home screen that it opens.
	 */
	private static Intent startApp() throws Exception {
		Intent home = TestServer.homeIntent("1003");
		// The theme step must send the app to FreestyleActivity, or no other test here reaches the
		// screen.
		assertEquals(FreestyleActivity.class.getName(), home.getComponent().getClassName());
		return home;
	}

	/** The home screen, once it has loaded its page. */
	private static FreestyleActivity home(Intent intent) throws Exception {
		// A latch of count zero makes the countDown in home a no-op.
		return home(intent, new CountDownLatch(0));
	}

	/** The same, releasing the latch once the screen is drawn. */
	private static FreestyleActivity home(Intent intent, CountDownLatch drawn) throws Exception {
		FreestyleActivity activity = Robolectric.buildActivity(FreestyleActivity.class, intent).setup().get();
		// countDown runs right after setup, so an endpoint waiting on this latch answers only once
		// the screen is drawn.
		drawn.countDown();
		return loaded(activity);
	}

	private static FreestyleActivity loaded(final FreestyleActivity activity) throws Exception {
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				// The screen counts as loaded only when the WebView's last loaded URL is the path
				// of the cached page file.
				return FileLoader.getFilePath("freestyleh.html").equals(shadowOf(webView(activity)).getLastLoadedUrl());
			}
		});
		return activity;
	}

	/** The back end answers this layout, with ver=T too. */
	private void serve(final String layout) {
		// The endpoint ignores the request, so every query, with or without ver, gets the same
		// layout.
		server.backend.register("v2/freestyle_layout.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) {
				return BackendServer.Response.json(layout);
			}
		});
	}

	private static WebView webView(FreestyleActivity activity) {
		return (WebView) activity.findViewById(ALCUtils.getResourceId("id", "webview"));
	}

	private static View view(FreestyleActivity activity, String id) {
		return activity.findViewById(ALCUtils.getResourceId("id", id));
	}

	private static String page() {
		return FileLoader.getCacheJSONResponseFileAsString("freestyleh.html");
	}

	private static File image(String type, String asset, String date) {
		// The file name is built from type, asset and date; for example, image("M", "IMG1", "1")
		// is images/freestyleM/freestyleMIMG1_1.png under the cache directory.
		return new File(FileCache.getCacheDirectory(), "images/freestyle" + type + "/freestyle" + type + asset + "_" + date + ".png");
	}

	@Test
	public void freestyleLayoutIsFilledWithItsImagesAsLocalFilesCachedAndLoaded() throws Exception {
		final int[] layoutRequests = { 0 };
		server.backend.register("v2/freestyle_layout.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				// Counts layout requests, so the test can show that none is sent before the home
				// screen exists.
				layoutRequests[0]++;
				return FreestyleEndpoints.layout(request);
			}
		});
		Intent intent = startApp();
		// The sleep and idle give any background request time to arrive before the count is read.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("the theme screen leaves the layout to the home screen", 0, layoutRequests[0]);
		FreestyleActivity activity = home(intent);
		WebView webView = webView(activity);
		for (String asset : ASSETS) {
			// Each asset is saved under type M with its image_date, and the page points at that
			// exact absolute path.
			assertTrue(image("M", asset, "20240301").isFile());
			assertTrue(page().contains("src=\"file://" + image("M", asset, "20240301").getAbsolutePath() + "\""));
		}
		ProgressBar progress = (ProgressBar) view(activity, "fprogres_bar");
		// The progress bar counts one step per asset, so both its max and its progress are 4.
		assertEquals(4, progress.getMax());
		assertEquals(4, progress.getProgress());
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.FREESTYLE_JSON()).contains("\"version\":\"2\""));

		// Once the WebView has loaded the page, it is told the orientation and shown.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:didChangeOrientation('Android', 'portrait', '"));
		assertEquals(View.GONE, view(activity, "loading_frame").getVisibility());
		assertEquals(View.VISIBLE, view(activity, "freestyle_frame").getVisibility());
	}

	@Test
	public void sameVersionUsesTheCacheNewOneRefetchesNewSwipingModeClearsOldImages() throws Exception {
		// A cached layout with one asset; String.format fills in its version and swiping values.
		String cached = "{\"version\":\"%s\",\"swiping\":\"%s\",\"template\":\"cached IMG1\",\"assets\":[{\"asset_id\":\"IMG1\","
				+ "\"url\":\"http://localhost:8089/files/1003/freestyle/menu.png\",\"image_date\":\"1\"}]}";
		Intent intent = startApp();
		FileLoader.cacheJSONResponseAsFile(String.format(cached, "2", "Y"), FileCache.FREESTYLE_JSON());
		home(intent);
		// The cached version 2 equals the server's, so nothing is fetched and the page is the
		// cached template with IMG1 replaced by its file path.
		assertEquals("cached file://" + image("M", "IMG1", "1").getAbsolutePath(), page());

		// A new version with the same swiping mode: refetched, the images kept.
		FileLoader.cacheJSONResponseAsFile(String.format(cached, "1", "Y"), FileCache.FREESTYLE_JSON());
		// The cached version 1 differs, so the server layout is fetched, shown by IMG3 in the
		// page, and the IMG1 file of the same swiping mode stays.
		home(intent);
		assertTrue(page().contains("src=\"file://" + image("M", "IMG3", "20240301").getAbsolutePath() + "\""));
		assertTrue(image("M", "IMG1", "1").isFile());

		// A new swiping mode: the old mode's images go. (As on a network, the new layout comes once
		// the screen is drawn.)
		FileLoader.cacheJSONResponseAsFile(String.format(cached, "1", "N"), FileCache.FREESTYLE_JSON());
		image("G", "IMG1", "1").getParentFile().mkdirs();
		// A G image made by hand stands for a file saved under the other swiping mode.
		assertTrue(image("G", "IMG1", "1").createNewFile());
		final CountDownLatch drawn = new CountDownLatch(1);
		server.backend.register("v2/freestyle_layout.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				// Requests without ver wait until the screen is drawn, while requests that carry
				// ver are answered at once.
				if (request.param("ver") == null) {
					drawn.await();
				}
				return FreestyleEndpoints.layout(request);
			}
		});
		home(intent, drawn);
		// The switch of swiping mode deleted the hand-made G file, while the new layout's images
		// and version 2 were saved.
		assertFalse(image("G", "IMG1", "1").exists());
		assertTrue(page().contains("src=\"file://" + image("M", "IMG3", "20240301").getAbsolutePath() + "\""));
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.FREESTYLE_JSON()).contains("\"version\":\"2\""));
	}

	@Test
	public void offlineTheCachedLayoutIsShownWithTheNoConnectionMessage() throws Exception {
		Intent intent = startApp();
		home(intent);
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) BelviNorApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Cached images and layout remain from the first visit; only the page file is deleted, so
		// it must be rebuilt without the server or a network.
		FileLoader.deleteCacheJSONFile("freestyleh.html");
		home(intent);
		assertEquals(BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "no_network_connection")),
				ShadowToast.getTextOfLatestToast());
		for (String asset : ASSETS) {
			assertTrue(page().contains("src=\"file://" + image("M", asset, "20240301").getAbsolutePath() + "\""));
		}
	}

	@Test
	public void aRecreatedHomeLoadsItsPageAgainAndItsDownloadThreadsEnd() throws Exception {
		ActivityController<FreestyleActivity> controller = Robolectric.buildActivity(FreestyleActivity.class, startApp()).setup();
		// Takes the private executor of the first instance once its page has loaded.
		final ThreadPoolExecutor pool = ReflectionHelpers.getField(loaded(controller.get()), "mExecutorService");
		controller.recreate();
		loaded(controller.get());
		// After the recreate, the new instance loads its page again and the old pool drains to no
		// threads, so the old instance's downloads end.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return pool.getPoolSize() == 0;
			}
		});
	}

	@Test
	public void aLayoutWithoutAssetsIsShown() throws Exception {
		serve("{\"version\":\"3\",\"swiping\":\"N\",\"template\":\"<p>Welcome</p>\",\"assets\":[]}");
		home(startApp());
		// With no assets, the template is written unchanged.
		assertEquals("<p>Welcome</p>", page());
	}

	@Test
	public void eachAssetFillsOnlyItsOwnIdWithAFileNamedByItsImageType() throws Exception {
		// IMG1 is a prefix of IMG10, so each id must be replaced whole; the ?v=2 query does not
		// change the .png file name.
		serve("{\"version\":\"3\",\"swiping\":\"Y\",\"template\":\"<img src='IMG1'><img src='IMG10'>\",\"assets\":["
				+ "{\"asset_id\":\"IMG1\",\"url\":\"http://localhost:8089/files/1003/freestyle/menu.png?v=2\",\"image_date\":\"1\"},"
				+ "{\"asset_id\":\"IMG10\",\"url\":\"http://localhost:8089/files/1003/freestyle/web.png\",\"image_date\":\"1\"}]}");
		home(startApp());
		assertEquals("<img src='file://" + image("M", "IMG1", "1").getAbsolutePath() + "'><img src='file://"
				+ image("M", "IMG10", "1").getAbsolutePath() + "'>", page());
	}

	@Test
	public void tileLinksOpenTabsOrTheBrowserAndTheSliderLinkTogglesTheMenu() throws Exception {
		FreestyleActivity activity = home(startApp());
		WebView webView = webView(activity);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A gotoStore link is handled and starts MenuActivity with TAB_TYPE taken from the section
		// parameter, and the home screen does not finish.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost:8089/QRcodes/gotoStore.php?rid=1003&section=Menu&itemId=-1"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Menu", next.getStringExtra(BaseActivity.TAB_TYPE));
		assertFalse(activity.isFinishing());

		client.shouldOverrideUrlLoading(webView, "http://www.example.com/");
		next = shadowOf(activity).getNextStartedActivity();
		// Any other http link opens DetailsWebViewActivity with the link as launch_url.
		assertEquals(DetailsWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.example.com/", next.getStringExtra("launch_url"));

		// The slider link opens the menu; meanwhile the page is taken as a still image (Robolectric's
		// WebView has no size, so the image stays empty here).
		client.shouldOverrideUrlLoading(webView, "belvinor://home?sec%3DleftSlider");
		// The query is URL-encoded, with %3D for "="; no activity starts and the sliding menu is
		// shown.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		assertTrue(webView.isDrawingCacheEnabled());
	}

	@Test
	public void unreadableRepliesGiveNoLayoutAndNeverTheSameVersion() {
		JSONResponseParseHandler parser = new JSONResponseParseHandler(RuntimeEnvironment.getApplication());
		// Non-JSON gives no layout, and so does JSON without a template and assets.
		assertNull(parser.parseFreestyleResponse("<html>Server error</html>"));
		assertNull(parser.parseFreestyleResponse("{\"version\":\"2\",\"swiping\":\"Y\"}"));
		assertEquals("", parser.parseFreestyleSwipingValue("<html>Server error</html>"));
		// Versions match only when both sides can be read and carry a version, so two empty
		// objects are not the same.
		assertFalse(parser.isServerAndCacheVersionSame("{\"version\":\"2\"}", "<html>Server error</html>"));
		assertFalse(parser.isServerAndCacheVersionSame("{}", "{}"));
	}
}
