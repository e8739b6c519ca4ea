package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.TestServer;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FreestyleActivityTest {
	private static final String[] ASSETS = { "SLD1", "IMG1", "IMG2", "IMG3" };

	@Rule
	public TestServer server = new TestServer();

	/** The freestyle restaurant's home screen, once its page is loaded. */
	private FreestyleActivity startHome() throws Exception {
		GlobalVariables.getInstance().setRestaurantId("1003");
		ThemeInfo theme = new ThemeInfo();
		theme.setLayout("freestyle");
		ArrayList<Tab> tabs = new ArrayList<Tab>();
		for (String type : new String[] { "Menu", "Directory" }) {
			Tab tab = new Tab();
			tab.setType(type);
			tab.setTitle(type);
			tabs.add(tab);
		}
		theme.setTabsList(tabs);
		GlobalVariables.getInstance().setThemeInfo(theme);
		final FreestyleActivity activity = Robolectric.buildActivity(FreestyleActivity.class).setup().get();
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return shadowOf(webView(activity)).getLastLoadedUrl() != null;
			}
		});
		return activity;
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
		return new File(FileCache.getCacheDirectory(), "images/freestyle" + type + "/freestyle" + type + asset + "_" + date + ".png");
	}

	@Test
	public void freestyleLayoutIsFilledWithItsImagesAsLocalFilesCachedAndLoaded() throws Exception {
		FreestyleActivity activity = startHome();
		WebView webView = webView(activity);
		assertEquals(FileLoader.getFilePath("freestyleh.html"), shadowOf(webView).getLastLoadedUrl());
		for (String asset : ASSETS) {
			assertTrue(image("M", asset, "20240301").isFile());
			assertTrue(page().contains("src=\"file://" + image("M", asset, "20240301").getAbsolutePath() + "\""));
		}
		ProgressBar progress = (ProgressBar) view(activity, "fprogres_bar");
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
		String cached = "{\"version\":\"%s\",\"swiping\":\"%s\",\"template\":\"cached IMG1\",\"assets\":[{\"asset_id\":\"IMG1\","
				+ "\"url\":\"http://localhost:8089/files/1003/freestyle/menu.png\",\"image_date\":\"1\"}]}";
		FileLoader.cacheJSONResponseAsFile(String.format(cached, "2", "Y"), FileCache.FREESTYLE_JSON());
		startHome();
		assertEquals("cached file://" + image("M", "IMG1", "1").getAbsolutePath(), page());

		// A new version with the same swiping mode: refetched, the images kept.
		FileLoader.cacheJSONResponseAsFile(String.format(cached, "1", "Y"), FileCache.FREESTYLE_JSON());
		startHome();
		assertTrue(page().contains("src=\"file://" + image("M", "IMG3", "20240301").getAbsolutePath() + "\""));
		assertTrue(image("M", "IMG1", "1").isFile());

		// A new swiping mode: the old mode's images go.
		FileLoader.cacheJSONResponseAsFile(String.format(cached, "1", "N"), FileCache.FREESTYLE_JSON());
		image("G", "IMG1", "1").getParentFile().mkdirs();
		assertTrue(image("G", "IMG1", "1").createNewFile());
		startHome();
		assertFalse(image("G", "IMG1", "1").exists());
		assertTrue(page().contains("src=\"file://" + image("M", "IMG3", "20240301").getAbsolutePath() + "\""));
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.FREESTYLE_JSON()).contains("\"version\":\"2\""));
	}

	@Test
	public void offlineTheCachedLayoutIsShownWithTheNoConnectionMessage() throws Exception {
		startHome();
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) BelviNorApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		FileLoader.deleteCacheJSONFile("freestyleh.html");
		startHome();
		assertEquals(BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "no_network_connection")),
				ShadowToast.getTextOfLatestToast());
		for (String asset : ASSETS) {
			assertTrue(page().contains("src=\"file://" + image("M", asset, "20240301").getAbsolutePath() + "\""));
		}
	}

	@Test
	public void tileLinksOpenTabsOrTheBrowserAndTheSliderLinkTogglesTheMenu() throws Exception {
		FreestyleActivity activity = startHome();
		WebView webView = webView(activity);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost:8089/QRcodes/gotoStore.php?rid=1003&section=Menu&itemId=-1"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("Menu", next.getStringExtra(BaseActivity.TAB_TYPE));
		assertFalse(activity.isFinishing());

		client.shouldOverrideUrlLoading(webView, "http://www.example.com/");
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.example.com/", next.getStringExtra("launch_url"));

		// The slider link opens the menu; meanwhile the page is a still image.
		client.shouldOverrideUrlLoading(webView, "belvinor://home?sec%3DleftSlider");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		System.out.println("DBG decor=" + activity.getWindow().getDecorView().getWidth() + " main=" + view(activity, "main_layout").getWidth() + " sm=" + activity.getSlidingMenu().getWidth() + " w=" + webView.getWidth() + " h=" + webView.getHeight() + " showing=" + activity.isFreestyleShowing + " frame=" + view(activity, "freestyle_frame").getVisibility() + " shown=" + webView.isShown() + " cache=" + webView.getDrawingCache());
		assertEquals(View.VISIBLE, view(activity, "webview_image").getVisibility());
		activity.toggle();
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return !activity.getSlidingMenu().isMenuShowing();
			}
		});
		assertEquals(View.GONE, view(activity, "webview_image").getVisibility());
	}
}
