/*
 * Drives MenuActivity's Menu and Directory tabs and the screens they open against the TestServer
 * rule's back end, with restaurant 1001's theme set before each test. Helpers find views by
 * resource name, read grid cells and simulate a pull gesture. They also wait with
 * TestServer.idleUntil until a condition holds, since replies arrive asynchronously. next takes
 * the activity's next started intent, checks its class and builds that screen from it. Cache files
 * named by FileCache and the shared preferences persist between activities in one test, which lets
 * tests seed a cached menu and read back what the app stored.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.TestServer;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.SubMenu;
import com.belvinor.stubserver.BackendServer;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshGridView;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.MenuOrderCache;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Menu and Directory tabs of restaurant 1001, from its theme on the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	/**
	 * The Robolectric application, used for system services and string resources.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Rule
	public TestServer server = new TestServer();

	@Before
	public void theme() throws Exception {
		// The scanned item id is cleared because GlobalVariables is a singleton, and a leftover id
		// would make MenuActivity open a detail as soon as its menu loads.
		server.useTheme("1001");
		GlobalVariables.getInstance().setScannedItemId(null);
		GlobalVariables.getInstance().setCurrentRootMenuState("branch.state");
	}

	/** The tab's screen, started as the app starts it. */
	private MenuActivity start(String tabType) throws Exception {
		// setup runs the activity through create, start and resume, so its load has already been
		// requested when this returns.
		return Robolectric.buildActivity(MenuActivity.class, TestServer.tabIntent(tabType)).setup().get();
	}

	/**
	 * Takes the next intent the activity started, asserts that it targets type, and builds and
	 * sets up that screen from the very intent, so its extras arrive as the app sent them.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View view(Activity activity, String id) {
		return activity.findViewById(ALCUtils.getResourceId("id", id));
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/**
	 * The hidden loading view is taken as the end of a load, whether it came from the server or
	 * the cache or failed.
	 */
	private static void waitForLoad(final Activity activity) throws Exception {
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return view(activity, "loading_view").getVisibility() == View.GONE;
			}
		});
	}

	/** Lets pending replies come back; for checks that nothing more happens. */
	private static void settle() throws Exception {
		// Idles for a fixed second of wall-clock time, so a reply that would change the screen has
		// time to arrive before a test checks that nothing changed.
		final long end = System.currentTimeMillis() + 1000;
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	private static GridView grid(Activity activity) {
		// The grid sits inside the pull-to-refresh wrapper; getRefreshableView returns the inner
		// GridView whose items are MenuCategory objects.
		return ((PullToRefreshGridView) view(activity, "category_grid")).getRefreshableView();
	}

	private static String cell(Activity activity, int position) {
		return ((MenuCategory) grid(activity).getItemAtPosition(position)).getTitle();
	}

	private static void pullDown(View view) {
		// A down at y 10, six moves at y 60, 130, 200, 270, 340 and 410, and an up at 410 make a
		// 400 pixel downward drag, which the pull-to-refresh views here treat as a pull.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 410; y += 70) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 410, 0));
	}

	/** Answers v2/menus.php with the given full reply (its version for ver=T). */
	private void answerMenus(final String reply) {
		// A request with ver=T is a version check and gets only version 9; any other request gets
		// the full reply. A cache at version 9 is therefore kept, and any other cached version
		// leads to a full fetch.
		server.backend.register("v2/menus.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) {
				return BackendServer.Response.json("T".equals(request.param("ver")) ? "{\"version\":\"9\"}" : reply);
			}
		});
	}

	/**
	 * Builds a version 9 reply with category_type M, no cart, and one item per title with ids 0,
	 * 1, …; ("Soups", "Salads") gives items with id "0" titled Soups and id "1" titled Salads.
	 * Titles are inserted unescaped, so they must not contain quotes.
	 */
	private static String categoryMenu(String... titles) {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < titles.length; i++) {
			items.append(i > 0 ? "," : "").append(String.format("{\"id\":\"%d\",\"title\":\"%s\"}", i, titles[i]));
		}
		return "{\"version\":\"9\",\"category_type\":\"M\",\"using_cart\":false,\"items\":[" + items + "]}";
	}

	@Test
	public void loadsFromTheServerCachesAndKeepsAnUnchangedCache() throws Exception {
		MenuActivity activity = start("Menu");
		waitForLoad(activity);
		// The default back end menu has three categories with Main courses second, and the reply
		// is written to MENU_JSON.
		assertEquals(3, grid(activity).getCount());
		assertEquals("Main courses", cell(activity, 1));
		String cache = FileLoader.getCacheJSONResponseFileAsString(FileCache.MENU_JSON());
		assertTrue(cache.contains("Main courses"));

		// Same version: the cache stays on screen.
		FileLoader.cacheJSONResponseAsFile(cache.replace("Main courses", "Cached mains"), FileCache.MENU_JSON());
		activity = start("Menu");
		// settle rather than waitForLoad, because the check is that no later reply replaces the
		// cached title.
		settle();
		assertEquals("Cached mains", cell(activity, 1));

		// Another version: the server's menu replaces it.
		FileLoader.cacheJSONResponseAsFile(cache.replace("Main courses", "Cached mains").replace("\"3\"", "\"2\""), FileCache.MENU_JSON());
		final MenuActivity again = start("Menu");
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return cell(again, 1).equals("Main courses");
			}
		});
		assertTrue(FileLoader.getCacheJSONResponseFileAsString(FileCache.MENU_JSON()).contains("\"3\""));
	}

	@Test
	public void offlineShowsTheCacheOrSaysSo() throws Exception {
		// With no active network the app counts as offline; without a cache it toasts
		// no_network_connection and still hides the loading view.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MenuActivity activity = start("Menu");
		waitForLoad(activity);
		assertEquals(app.getString(ALCUtils.getResourceId("string", "no_network_connection")), ShadowToast.getTextOfLatestToast());

		// Resets toasts, so the null check below proves that a start with a cached menu shows
		// none.
		ShadowToast.reset();
		FileLoader.cacheJSONResponseAsFile(categoryMenu("Soups"), FileCache.MENU_JSON());
		activity = start("Menu");
		waitForLoad(activity);
		assertEquals("Soups", cell(activity, 0));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void aBadReplyKeepsWhatIsShown() throws Exception {
		// The cache is at version 1, so the check against version 9 asks for the full menu, which
		// comes back as HTML; the cached Soups must stay and loading must still end.
		FileLoader.cacheJSONResponseAsFile(categoryMenu("Soups").replace("\"9\"", "\"1\""), FileCache.MENU_JSON());
		answerMenus("<html>Server error</html>");
		MenuActivity activity = start("Menu");
		settle();
		assertEquals("Soups", cell(activity, 0));
		assertEquals(View.GONE, view(activity, "loading_view").getVisibility());
	}

	@Test
	public void aCategoryOpensItsItemsAndAnItemItsDetailWithAddToBag() throws Exception {
		MenuActivity activity = start("Menu");
		waitForLoad(activity);
		// Grid position 1 is Main courses, whose id "20" is handed on as MENU_CAT_ID.
		grid(activity).performItemClick(grid(activity).getChildAt(1), 1, 1);
		final SubMenuActivity subMenu = next(activity, SubMenuActivity.class);
		assertEquals("20", subMenu.getIntent().getStringExtra(MenuActivity.MENU_CAT_ID));
		waitForLoad(subMenu);
		final AdapterView<?> list = (AdapterView<?>) view(subMenu, "sub_menu_list");
		// Row 0 of the item list is the category title as a plain String, and row 2 is the stew as
		// a SubMenu.
		assertEquals("Main courses", list.getItemAtPosition(0));
		assertEquals("Reindeer stew", ((SubMenu) list.getItemAtPosition(2)).getTitle());

		list.performItemClick(list.getChildAt(2), 2, 2);
		MenuDetailActivity detail = next(subMenu, MenuDetailActivity.class);
		assertEquals("Reindeer stew", text(detail, "menu_detail_title"));
		assertEquals("279.00", text(detail, "menu_detail_price"));
		assertTrue(text(detail, "menu_detail_description").startsWith("Slow cooked"));
		// Two clicks add the same item twice. The bag keeps one line with quantity 2, its total is
		// 2 x 279.00 = 558.00, and CART_COUNT counts lines, so it reads 1.
		view(detail, "btn_add_to_bag").performClick();
		view(detail, "btn_add_to_bag").performClick();
		assertEquals(2, new MenuOrderCache().getShoppingBagFromCache().getItems().get(0).getQuantity());
		assertEquals(558.0, new MenuOrderCache().getShoppingBagFromCache().getTotalPrice(), 0.001);
		assertEquals(1, ALCUtils.getSharedPreference().getInt("CART_COUNT", -1));
	}

	@Test
	public void directoryListsPlacesInSectionsWithDistancesAndMapsThem() throws Exception {
		// A last known GPS fix at latitude 59.9110, longitude 10.7500 is the point distances are
		// measured from.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.9110);
		here.setLongitude(10.7500);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The controller is kept so the activity can later be paused and resumed as on a return
		// from the detail.
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, TestServer.tabIntent("Directory")).setup();
		MenuActivity activity = controller.get();
		waitForLoad(activity);
		AdapterView<?> list = (AdapterView<?>) view(activity, "section_list_view");
		// The list mixes String section headers, at rows 1 and 4, with SubMenu places. The place
		// at row 2 is 1.53 Km away, and the one at row 6 has no distance.
		assertEquals("Restaurants", list.getItemAtPosition(1));
		assertEquals("Take-away", list.getItemAtPosition(4));
		assertEquals("1.53 Km", ((SubMenu) list.getItemAtPosition(2)).getDistanceWithUnit());
		assertNull(((SubMenu) list.getItemAtPosition(6)).getDistanceWithUnit());

		// A pull on the list fetches the directory again.
		FileLoader.deleteCacheJSONFile(FileCache.DIRECTORY_JSON());
		// The cache was deleted just before, so its reappearance shows that the pull caused a new
		// fetch.
		pullDown(list);
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return FileLoader.getCacheJSONResponseFileAsString(FileCache.DIRECTORY_JSON()) != null;
			}
		});

		// The map has a marker per place with a location; a tap on its window opens the detail.
		activity.getHeaderRightBtn2(40, 37).performClick();
		assertEquals(View.VISIBLE, view(activity, "map_frame").getVisibility());
		final GoogleMap map = ((MapView) view(activity, "mapview")).getMap();
		assertEquals(3, map.getMarkers().size());
		// The camera settles at the mean of latitudes 59.9075 and 59.9226, that is 59.91505,
		// compared as an exact double.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return map.getCameraPosition().target.latitude == (59.9075 + 59.9226) / 2;
			}
		});
		Marker bistro = map.getMarkers().get(1);
		assertEquals("Karl Johans gate 12, Oslo", bistro.getSnippet());
		map.performInfoWindowClick(bistro);
		MenuDetailActivity detail = next(activity, MenuDetailActivity.class);
		assertEquals("City Bistro", text(detail, "menu_detail_title"));
		// A directory place opens the same detail screen as a menu item, but without the add to
		// bag button.
		assertEquals(View.GONE, view(detail, "btn_add_to_bag").getVisibility());
		// Back from the detail, the map has its markers again.
		controller.pause().resume();
		assertEquals(3, map.getMarkers().size());

		// The detail shows the place alone on the map.
		detail.getHeaderRightBtn2(40, 37).performClick();
		// From the detail, the header button opens BasicMapActivity with a single marker for the
		// place at its own latitude 59.9133.
		BasicMapActivity place = next(detail, BasicMapActivity.class);
		Marker marker = ((MapView) view(place, "basic_mapview")).getMap().getMarkers().get(0);
		assertEquals("City Bistro", marker.getTitle());
		assertEquals(59.9133, marker.getPosition().latitude, 0);
	}

	@Test
	public void searchNeedsAQueryAndOpensTheResults() throws Exception {
		MenuActivity activity = start("Menu");
		waitForLoad(activity);
		// This header button shows the search layout.
		activity.getHeaderRightBtn3(40, 37).performClick();
		assertEquals(View.VISIBLE, view(activity, "search_main_layout").getVisibility());
		EditText field = (EditText) view(activity, "article_search");
		// A query of only spaces counts as empty: it toasts and starts no results screen.
		field.setText("  ");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter some value for search", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		field.setText("salmon");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SubMenuActivity results = next(activity, SubMenuActivity.class);
		// Results open in SubMenuActivity marked SubMenuType.SEARCH; the list has 4 rows, with the
		// two matches at rows 1 and 3.
		assertEquals(SubMenuActivity.SubMenuType.SEARCH, results.getIntent().getSerializableExtra(MenuActivity.SUB_MENU_TYPE));
		waitForLoad(results);
		AdapterView<?> list = (AdapterView<?>) view(results, "sub_menu_list");
		assertEquals("Fish soup", ((SubMenu) list.getItemAtPosition(1)).getTitle());
		assertEquals("Grilled salmon", ((SubMenu) list.getItemAtPosition(3)).getTitle());
		assertEquals(4, list.getCount());
	}

	@Test
	public void reloadAndPullFetchTheMenuAgain() throws Exception {
		// The first reply has a single category at version 9.
		answerMenus(categoryMenu("Soups"));
		final MenuActivity activity = start("Menu");
		waitForLoad(activity);
		// Without a cart the reload button shows; it fetches even when the version is unchanged.
		View reload = activity.getHeaderRightBtn2(40, 31);
		assertEquals(View.VISIBLE, reload.getVisibility());
		// The new reply keeps version 9, so only a fetch that ignores the version can show the
		// second category.
		answerMenus(categoryMenu("Soups", "Salads"));
		reload.performClick();
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return grid(activity).getCount() == 2;
			}
		});

		// A pull also fetches regardless of version, and afterwards the refresh time is saved as
		// grid_menu_last_updated_time.
		answerMenus(categoryMenu("Soups", "Salads", "Pies"));
		final PullToRefreshGridView pull = (PullToRefreshGridView) view(activity, "category_grid");
		pullDown(pull);
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return grid(activity).getCount() == 3;
			}
		});
		String updated = ALCUtils.getSharedPreference().getString("grid_menu_last_updated_time", "");
		assertFalse(updated.isEmpty());
		// A second pull shows the saved time in the pull header as "Last Updated: " plus the
		// value, checked right after the gesture.
		pullDown(pull);
		assertEquals("Last Updated: " + updated, text(activity, "pull_to_refresh_updated_at"));
	}

	@Test
	public void theCartShowsTheBagCountAndOpensTheBag() throws Exception {
		// A CART_COUNT of 2 makes the cart header button appear with badge "2" and hides the
		// reload button.
		ALCUtils.setIntPreference("CART_COUNT", 2);
		MenuActivity activity = start("Menu");
		waitForLoad(activity);
		View cart = activity.getHeaderRightBtn1(40, 31);
		assertEquals(View.VISIBLE, cart.getVisibility());
		assertEquals(View.GONE, activity.getHeaderRightBtn2(40, 31).getVisibility());
		assertEquals("2", activity.getHeaderCartBadge().getText().toString());
		cart.performClick();
		assertEquals(ShoppingBagActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The menu's own intent is stored in GlobalVariables as the one that opened the cart.
		assertEquals(activity.getIntent(), GlobalVariables.getInstance().getShoppingCartInitiatedIntent());
	}

	@Test
	public void aScannedItemOpensItsDetailOnceTheMenuIsLoaded() throws Exception {
		// With item 301 set, the loaded menu opens that item's detail and clears the id, so it is
		// handled once.
		GlobalVariables.getInstance().setScannedItemId("301");
		MenuActivity activity = start("Menu");
		waitForLoad(activity);
		final MenuDetailActivity detail = next(activity, MenuDetailActivity.class);
		assertNull(GlobalVariables.getInstance().getScannedItemId());
		// The category menu lists no items, so the detail fetches the scanned one.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return text(detail, "menu_detail_title").equals("Cloudberry cream");
			}
		});
		assertEquals(View.VISIBLE, view(detail, "btn_add_to_bag").getVisibility());
	}

	@Test
	public void aScannedItemIsDroppedWhenTheMenuFailsToLoad() throws Exception {
		GlobalVariables.getInstance().setScannedItemId("301");
		// Every menu request answers status 500 with an empty body.
		server.backend.register("v2/menus.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) {
				return new BackendServer.Response(500, "text/plain", new byte[0]);
			}
		});
		MenuActivity activity = start("Menu");
		waitForLoad(activity);
		// The failure toasts request_failed, opens no detail and still clears the scanned id, so a
		// later load will not open it.
		assertEquals(app.getString(ALCUtils.getResourceId("string", "request_failed")), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(GlobalVariables.getInstance().getScannedItemId());
	}
}
