/*
 * Robolectric tests of the shop tab, EcommerceMenuActivity, and its product detail screen,
 * EcommerceDetailActivity, run against the TestServer back end with theme 1001 loaded before each
 * test. A test starts the tab with start(), then calls names(), which waits until the list holds a
 * given count and the loading view is gone before reading product names. Footer touches and
 * pull-to-refresh are sent as raw MotionEvents so those views react as they would to a finger.
 * answer() changes what list.php or detail.php returns, and refine rows are found by their caption
 * in the fragments tagged root_level_refine_menu and sub_level_refine_menu.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.TestServer;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.EcommerceProductDetail;
import com.belvinor.parse.EcommerceProductItem;
import com.belvinor.parse.Gallery;
import com.belvinor.stubserver.BackendServer;
import com.belvinor.util.ALCUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/** The Shop (e_commerce) tab of restaurant 1001 and its product detail, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class EcommerceMenuActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Rule
	public TestServer server = new TestServer();

	@Before
	public void theme() throws Exception {
		// Runs before every test, so each screen is built with theme 1001 in place.
		server.useTheme("1001");
	}

	/** The shop tab's screen, started as the app starts it. */
	private EcommerceMenuActivity start() {
		// tabIntent gives the intent that opens the e_commerce tab, and setup() takes the activity
		// to visible.
		return Robolectric.buildActivity(EcommerceMenuActivity.class, TestServer.tabIntent("e_commerce")).setup().get();
	}

	private static View view(View parent, String id) {
		// Ids are found by resource name, the same way the app finds them.
		return parent.findViewById(ALCUtils.getResourceId("id", id));
	}

	/** The names of the products shown, once the list has the given count and no request is running. */
	private static String names(final BaseListActivity activity, final int count) throws Exception {
		// Waits first, so the names are read from a settled adapter; the result joins the names
		// with commas and is empty for a count of 0.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				ListAdapter adapter = activity.getListAdapter();
				// Both checks are needed: a list can already have the right count while a request
				// is still running, and no adapter counts as not ready.
				return adapter != null && adapter.getCount() == count
						&& activity.findViewById(ALCUtils.getResourceId("id", "loading_view")).getVisibility() == View.GONE;
			}
		});
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// getListAdapter holds only products, so every item can be cast to
			// EcommerceProductItem; the list view's own adapter also has header and footer rows.
			names.append(i > 0 ? "," : "").append(((EcommerceProductItem) activity.getListAdapter().getItem(i)).getProductName());
		}
		return names.toString();
	}

	/** The list's footer row ("Show more"). */
	private static View footer(BaseListActivity activity) {
		ListView list = activity.getListView();
		// The list view's adapter includes header and footer rows, so its last position is the
		// footer.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (5,5) is enough: the footer reacts to the touch going down, with
		// no up or click.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	private static void pullDown(View view) {
		// All events share one down time t. The finger goes down at y=10 and moves through y=60,
		// 130, 200, 270, 340 and 410, each at t+y ms, then lifts at y=410 at t+500: a 400-pixel
		// drag straight down that the pull-to-refresh list takes as a refresh.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 410; y += 70) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 410, 0));
	}

	/** Clicks an NBIconButton: its inner container takes the clicks. */
	private static void click(View nbIconButton) {
		((ViewGroup) nbIconButton).getChildAt(0).performClick();
	}

	/** Taps the row of the refine menu level (a ListFragment) that shows the caption. */
	private static void tapRefineRow(EcommerceMenuActivity activity, String tag, String caption) {
		// Idles the main looper first, so a level pushed by the previous tap has its fragment and
		// list in place.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows are built with getView and matched on their trimmed category_name text; the
			// first match is clicked.
			if (((TextView) view(row, "category_name")).getText().toString().trim().equals(caption)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails the test if no row on that level shows the caption.
		throw new AssertionError("no refine row " + caption);
	}

	private static String refineValue(EcommerceMenuActivity activity, int position) {
		ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("root_level_refine_menu")).getListView();
		// Reads the category_value text of a root-level row; the tests read row 1 for the Colour
		// choice and row 3 for the More choice.
		return ((TextView) view(list.getAdapter().getView(position, null, list), "category_value")).getText().toString();
	}

	@Test
	public void productsLoadByPagesAndRefresh() throws Exception {
		EcommerceMenuActivity activity = start();
		// The first page holds four products, and the footer offers "Show more".
		assertEquals("Red shirt,Green shirt,Blue hat,Red hat", names(activity, 4));
		assertEquals("Show more", ((TextView) view(footer(activity), "footer_text")).getText().toString());
		// A footer touch asks for the next page of four, giving eight.
		touch(view(footer(activity), "footer_layout"));
		names(activity, 8);
		touch(view(footer(activity), "footer_layout"));
		// The third page brings one product, Blue shirt at index 8; after this short page the
		// footer text is hidden.
		assertEquals("Blue shirt", names(activity, 9).split(",")[8]);
		assertEquals(View.GONE, view(footer(activity), "footer_text").getVisibility());

		// A pull down reloads from the first page: the list is back to four and "Show more"
		// returns.
		pullDown(activity.findViewById(ALCUtils.getResourceId("id", "pull_refresh_list")));
		names(activity, 4);
		assertEquals("Show more", ((TextView) view(footer(activity), "footer_text")).getText().toString());
	}

	@Test
	public void searchListsMatchesAndCancelRestoresTheList() throws Exception {
		EcommerceMenuActivity activity = start();
		names(activity, 4);
		EditText search = (EditText) activity.findViewById(ALCUtils.getResourceId("id", "product_search"));
		search.setText("MUG");
		// Typing alone switches the bar before any search runs: cancel shows and refine hides.
		assertEquals(View.VISIBLE, activity.findViewById(ALCUtils.getResourceId("id", "btn_cancel")).getVisibility());
		assertEquals(View.GONE, activity.findViewById(ALCUtils.getResourceId("id", "btn_refine")).getVisibility());
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search action runs the query; "MUG" finds "Coffee mug" and "Tea mug", so case does
		// not matter.
		assertEquals("Coffee mug,Tea mug", names(activity, 2));
		// No match replaces the list with none
		search.setText("zebra");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// names(..., 0) needs an adapter with no items, so a search that finds nothing must still
		// set an adapter.
		assertEquals("", names(activity, 0));

		click(activity.findViewById(ALCUtils.getResourceId("id", "btn_cancel")));
		// Cancel brings back the first page, clears the search text and shows refine again.
		assertEquals("Red shirt,Green shirt,Blue hat,Red hat", names(activity, 4));
		assertEquals("", search.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(ALCUtils.getResourceId("id", "btn_refine")).getVisibility());

		// After a search from page 2, cancel gives back the list's own next page
		touch(view(footer(activity), "footer_layout"));
		names(activity, 8);
		search.setText("MUG");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		names(activity, 2);
		click(activity.findViewById(ALCUtils.getResourceId("id", "btn_cancel")));
		// Cancel gives back all eight items, and the next footer touch brings page three, so the
		// list's page count outlives the search.
		names(activity, 8);
		touch(view(footer(activity), "footer_layout"));
		assertEquals("Blue shirt", names(activity, 9).split(",")[8]);
	}

	@Test
	public void refineFiltersTheListKeepsTheChoiceAndResets() throws Exception {
		EcommerceMenuActivity activity = start();
		names(activity, 4);
		// Refine opens the right sliding menu with the server's categories.
		click(activity.findViewById(ALCUtils.getResourceId("id", "btn_refine")));
		assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());
		ListFragment root = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("root_level_refine_menu");
		// The root level lists the four categories from the server's reply.
		assertEquals(4, root.getListAdapter().getCount());

		// Colour opens a level of its own: Blue and Red are ticked there, then Blue again is unticked.
		tapRefineRow(activity, "root_level_refine_menu", "Colour");
		tapRefineRow(activity, "sub_level_refine_menu", "Blue");
		tapRefineRow(activity, "sub_level_refine_menu", "Red");
		tapRefineRow(activity, "sub_level_refine_menu", "Blue");
		// Done on the sub level applies the choice: only Red stays ticked, the list narrows to
		// three and the menu closes.
		click(view(activity.getSupportFragmentManager().findFragmentByTag("sub_level_refine_menu").getView(), "btn_done"));
		assertEquals("Red shirt,Red hat,Red tea pot", names(activity, 3));
		assertFalse(activity.getSlidingMenu().isSecondaryMenuShowing());
		assertEquals("Red", refineValue(activity, 1));
		// In "More", the boolean Free shipping is switched on in place.
		tapRefineRow(activity, "root_level_refine_menu", "More");
		tapRefineRow(activity, "sub_level_refine_menu", "Free shipping");
		click(view(activity.getSupportFragmentManager().findFragmentByTag("sub_level_refine_menu").getView(), "btn_done"));
		// Free shipping narrows the Red list to two, and its root row shows its name as its value.
		assertEquals("Red shirt,Red tea pot", names(activity, 2));
		assertEquals("Free shipping", refineValue(activity, 3));

		// A reload keeps the choice: the server's categories equal the cached ones.
		pullDown(activity.findViewById(ALCUtils.getResourceId("id", "pull_refresh_list")));
		assertEquals("Red shirt,Red tea pot", names(activity, 2));
		assertEquals("Red", refineValue(activity, 1));

		// Reset takes the cached categories, with nothing chosen.
		touch(view(root.getView(), "footer_layout"));
		names(activity, 4);
		assertEquals("", refineValue(activity, 1));
	}

	@Test
	public void aProductOpensItsDetail() throws Exception {
		EcommerceMenuActivity list = start();
		names(list, 4);
		// Rows 0 and 1 are the one row ahead of the data and the search bar; the bar and the
		// footer open nothing.
		list.getListView().performItemClick(null, 1, 1);
		list.getListView().performItemClick(null, 6, 6);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		// With four products, positions 2 to 5 are products and 6 is the footer row, so the clicks
		// on 1 and 6 started nothing; position 2 is product p1.
		list.getListView().performItemClick(null, 2, 2);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("p1", intent.getStringExtra("productID"));
		// shopping_cart_type comes from the list reply's shoppingCart type.
		assertEquals("web", intent.getStringExtra("shopping_cart_type"));
		// Opened while offline it says so; once laid out, it loads on a pull down.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Built with no active network, the detail shows the no-network toast and asks for
		// nothing.
		final EcommerceDetailActivity detail = Robolectric.buildActivity(EcommerceDetailActivity.class, intent).setup().get();
		waitForToast("No network connection. Please try again later.");
		// 100 ms of main-looper time runs the pending layout work before the network comes back.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		pullDown(detail.findViewById(ALCUtils.getResourceId("id", "pull_refresh_list")));
		// The product name is filled only once the detail reply has been shown.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return ((TextView) detail.findViewById(ALCUtils.getResourceId("id", "productNameText"))).getText().length() > 0;
			}
		});
		// Idling again lets the view updates posted with the reply run before the screen is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Red shirt", ((TextView) detail.findViewById(ALCUtils.getResourceId("id", "productNameText"))).getText().toString());
		// Six detail rows; with more than one image, the page indicator and the footer button bar
		// are visible.
		assertEquals(6, detail.getListAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(ALCUtils.getResourceId("id", "circlePageIndicator")).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(ALCUtils.getResourceId("id", "footer_button_bar")).getVisibility());

		// A tap on an image opens the e-commerce gallery of the product's three images.
		ViewPager pager = (ViewPager) detail.findViewById(ALCUtils.getResourceId("id", "pager"));
		assertEquals(3, pager.getAdapter().getCount());
		// The fragment manager wraps each page's view in a frame of its own.
		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagedActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery is opened in its e-commerce mode with all three images, each described by
		// the product name.
		assertEquals(ImagePagedActivity.ECOMMERCE_GALLERY, gallery.getIntExtra("gallery_extra", 0));
		assertEquals(3, gallery.<Gallery>getParcelableArrayListExtra(EcommerceDetailActivity.IMAGE_LIST).size());
		assertEquals("Red shirt", gallery.<Gallery>getParcelableArrayListExtra(EcommerceDetailActivity.IMAGE_LIST).get(0).getDescription());

		// Buy opens the product's page, the cart button the shop's cart, an html row its html.
		detail.findViewById(ALCUtils.getResourceId("id", "btn_buy_now")).performClick();
		// Buy opens the shop page with the product id in the pid query; the cart button opens the
		// same page without it.
		assertEquals("http://localhost:8089/files/1001/shop/index.html?pid=p1", shadowOf(detail).getNextStartedActivity().getStringExtra("launch_url"));
		detail.findViewById(ALCUtils.getResourceId("id", "btn_right1")).performClick();
		assertEquals("http://localhost:8089/files/1001/shop/index.html", shadowOf(detail).getNextStartedActivity().getStringExtra("launch_url"));
		// Rows 0 and 1 are the one row ahead of the data and the pager, which opens nothing.
		detail.getListView().performItemClick(null, 1, 1);
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		// Row 5 is an html row: its HTML is passed unchanged as launch_html to
		// DetailsWebViewActivity.
		detail.getListView().performItemClick(null, 5, 5);
		Intent html = shadowOf(detail).getNextStartedActivity();
		assertEquals(DetailsWebViewActivity.class.getName(), html.getComponent().getClassName());
		assertEquals("<p>Wash at 30 degrees.</p>", html.getStringExtra("launch_html"));

		// An extension row opens its sub-items as a level of their own, with no request.
		detail.getListView().performItemClick(null, 6, 6);
		// The intent row 6 started builds a second detail screen that lists the two sizes it was
		// given, with S first.
		EcommerceDetailActivity sizes = Robolectric.buildActivity(EcommerceDetailActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals(2, sizes.getListAdapter().getCount());
		assertEquals("S", ((EcommerceProductDetail) sizes.getListAdapter().getItem(0)).getLabel());

		// A reload that brings a single image hides the page indicator again
		answer("detail.php", "{\"server_maintenance\":{\"status\":false},\"productName\":\"Red shirt\",\"images\":[\"a.png\"],\"details\":[]}");
		// This reply has one image and no details, so the list empties and the indicator is hidden
		// again.
		pullDown(detail.findViewById(ALCUtils.getResourceId("id", "pull_refresh_list")));
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return detail.getListAdapter().getCount() == 0;
			}
		});
		assertEquals(View.GONE, detail.findViewById(ALCUtils.getResourceId("id", "circlePageIndicator")).getVisibility());
	}

	@Test
	public void aWebCartWithoutAddressOpensNothing() throws Exception {
		// The cart type is web, but the reply gives no address for the cart.
		answer("list.php", "{\"productList\":[{\"productId\":\"p1\",\"productName\":\"Red shirt\"}],\"shoppingCart\":{\"type\":\"web\"}}");
		EcommerceMenuActivity list = start();
		names(list, 1);
		list.findViewById(ALCUtils.getResourceId("id", "btn_right1")).performClick();
		// With no cart address, the list's cart button starts nothing.
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		list.getListView().performItemClick(null, 2, 2);
		final EcommerceDetailActivity detail = Robolectric.buildActivity(EcommerceDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The detail's cart button becomes visible once its reply arrives, yet a click on it also
		// starts nothing.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return detail.findViewById(ALCUtils.getResourceId("id", "btn_right1")).getVisibility() == View.VISIBLE;
			}
		});
		detail.findViewById(ALCUtils.getResourceId("id", "btn_right1")).performClick();
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void failedAndUnreadableRepliesEndTheLoadingAndKeepThePaging() throws Exception {
		EcommerceMenuActivity activity = start();
		names(activity, 4);
		// A page that fails can be asked for again
		server.stop();
		// With the server stopped, a footer touch gives the connect error, and "Show more" stays
		// so the same page can be asked for again.
		touch(view(footer(activity), "footer_layout"));
		waitForToast("Unable to connect to the server. Please try again later.");
		assertEquals("Show more", ((TextView) view(footer(activity), "footer_text")).getText().toString());
		server.start();
		touch(view(footer(activity), "footer_layout"));
		// Once the server is back, the retry loads page two, whose first product, Coffee mug, is
		// the fifth name.
		assertEquals("Coffee mug", names(activity, 8).split(",")[4]);

		// An unreadable refine cache counts as none
		FileOutputStream cache = FileLoader.getFileOutputStream(FileCache.EBAY_REFINE_SER());
		// Overwrites the stored refine cache with bytes that are not a stored object; the pull
		// down still loads four products.
		cache.write("broken".getBytes());
		cache.close();
		pullDown(activity.findViewById(ALCUtils.getResourceId("id", "pull_refresh_list")));
		names(activity, 4);

		// A reply that can't be read fails as the request does
		ShadowToast.reset();
		answer("list.php", "<html>Busy</html>");
		pullDown(activity.findViewById(ALCUtils.getResourceId("id", "pull_refresh_list")));
		waitForToast("Unable to connect to the server. Please try again later.");
		// The list keeps its four items from before the failed reply.
		names(activity, 4);
		// and the list can be pulled down again
		ShadowToast.reset();
		pullDown(activity.findViewById(ALCUtils.getResourceId("id", "pull_refresh_list")));
		waitForToast("Unable to connect to the server. Please try again later.");
	}

	/** Answers the shop's list.php or detail.php with the given reply. */
	private void answer(String page, final String reply) {
		// Registers the page under v2/e_commerce/ebay/ with an endpoint that ignores the request
		// and always returns the reply as JSON.
		server.backend.register("v2/e_commerce/ebay/" + page, new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) {
				return BackendServer.Response.json(reply);
			}
		});
	}

	@Test
	public void errorsShowTheirMessages() throws Exception {
		// An earlier visit leaves the refine cache
		names(start(), 4);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Starting again with no network shows the no-network toast and loads no list.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		EcommerceMenuActivity activity = start();
		waitForToast("No network connection. Please try again later.");
		// Reset in the refine menu, with the refine cache of an earlier visit and no list
		touch(view(activity.getSupportFragmentManager().findFragmentByTag("root_level_refine_menu").getView(), "footer_layout"));
		// The network is back but the server is stopped, so the pull down fails and no list
		// adapter has ever been set.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		server.stop();
		pullDown(activity.findViewById(ALCUtils.getResourceId("id", "pull_refresh_list")));
		waitForToast("Unable to connect to the server. Please try again later.");
		assertEquals(null, activity.getListAdapter());
	}

	private static void waitForToast(final String text) throws Exception {
		// Matches only the latest toast's exact text, which is why callers reset ShadowToast when
		// the same text may already be showing.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
