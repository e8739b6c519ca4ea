package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.EditText;

import com.belvinor.TestServer;
import com.belvinor.judo.AddCardActivity2;
import com.belvinor.ui.DetailsWebViewActivity.WebViewType;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.judopay.android.api.action.JudoPayments;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsWebViewActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open and refreshed by recreated; after controller.recreate() the old activity and
	 * WebView belong to a destroyed instance, so both fields must be read again.
	 */
	private ActivityController<DetailsWebViewActivity> controller;
	private DetailsWebViewActivity activity;
	private WebView web;

	/**
	 * The rule's server answers the API base that the activity posts to; awaitStatus reads its
	 * backend store.
	 */
	@Rule
	public TestServer server = new TestServer();

	/**
	 * Runs before every test, so the cart's payment confirmations go to the same base URL that the
	 * assertions build with getApiURL().
	 */
	@Before
	public void orderServer() {
		// As the theme sets it.
		ALCSettings.MENU_ORDER_SERVER_URL = ALCSettings.getApiURL();
	}

	/** Opened as the shop and LaunchScreen open a link. */
	private void openLink(String url) {
		// launch_url is the page the activity loads first; browser tests compare it with the
		// shadow's last loaded URL.
		open(new Intent(app, DetailsWebViewActivity.class).putExtra("launch_url", url)
				.putExtra("webview_type", WebViewType.EXTERNAL).putExtra("launch_type", 2));
	}

	/** Opened as the shop opens an HTML product detail: the web cart. */
	private void openCart(String html) {
		// launch_html is loaded as data, not as a URL, which is why the cart test reads
		// getLastLoadData instead of getLastLoadedUrl.
		open(new Intent(app, DetailsWebViewActivity.class).putExtra("launch_html", html)
				.putExtra("webview_type", WebViewType.CART).putExtra("launch_type", 2));
	}

	private void open(Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so the WebView
		// exists and its first load has been asked for before any test reads it.
		controller = Robolectric.buildActivity(DetailsWebViewActivity.class, intent).setup();
		recreated();
	}

	private void recreated() {
		activity = controller.get();
		// The WebView is found by resource name on the current activity, so this has to run again
		// after every recreate.
		web = (WebView) activity.findViewById(ALCUtils.getResourceId("id", "detail_webview"));
	}

	private void click(String buttonId) {
		activity.findViewById(ALCUtils.getResourceId("id", buttonId)).performClick();
	}

	private WebViewClient client() {
		// The client the activity installed on its WebView; the tests call its callbacks by hand
		// to drive navigation.
		return shadowOf(web).getWebViewClient();
	}

	@Test
	public void browserShowsTheLinkAndItsButtonsWork() {
		String page = ALCSettings.getApiURL() + "files/1001/page.html";
		String next = ALCSettings.getApiURL() + "files/1001/next.html";
		openLink(page);
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals(page, shadowWeb.getLastLoadedUrl());
		// The shadow keeps no history of its own, so each page is pushed by hand; the back and
		// forward buttons then have entries to move between.
		shadowWeb.pushEntryToHistory(page);
		// An ordinary link under the API base stays in the same WebView, so the last loaded URL
		// becomes next.
		client().shouldOverrideUrlLoading(web, next);
		assertEquals(next, shadowWeb.getLastLoadedUrl());
		shadowWeb.pushEntryToHistory(next);

		click("btn_left1"); // back
		click("btn_left2"); // forward
		click("btn_left3"); // reload
		// Each button press reached the WebView exactly once.
		assertEquals(1, shadowWeb.getGoBackInvocations());
		assertEquals(1, shadowWeb.getGoForwardInvocations());
		assertEquals(1, shadowWeb.getReloadInvocations());

		// Offline, reload only says so.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, reload leaves the count at 1 and shows the no-connection toast
		// instead.
		click("btn_left3");
		assertEquals(1, shadowWeb.getReloadInvocations());
		assertEquals(app.getString(ALCUtils.getResourceId("string", "no_network_connection")), ShadowToast.getTextOfLatestToast());

		click("btn_right1"); // Done
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRecreatedBrowserShowsItsPageAgain() {
		String page = ALCSettings.getApiURL() + "files/1001/page.html";
		String next = ALCSettings.getApiURL() + "files/1001/next.html";
		// Rotated before the link's page came in: the link is loaded again.
		openLink(page);
		// recreate() destroys the activity and builds a new one from its saved state.
		controller.recreate();
		recreated();
		// No history had been pushed yet, so the new instance loads the launch URL again.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// Rotated on a page the user went on to: that page comes back.
		shadowOf(web).pushEntryToHistory(page);
		client().shouldOverrideUrlLoading(web, next);
		shadowOf(web).pushEntryToHistory(next);
		// With next in the history before the rotation, the new instance shows next and not the
		// launch URL.
		controller.recreate();
		recreated();
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void mediaLinksGoToThePlayer() {
		openLink(ALCSettings.getApiURL() + "files/1001/page.html");
		// An .mp3 link is not loaded in the WebView: an ACTION_VIEW intent with an audio type is
		// started and the activity finishes.
		client().shouldOverrideUrlLoading(web, "http://localhost:8089/files/1001/song.mp3");
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("audio/*", player.getType());
		assertTrue(activity.isFinishing());

		// Opened again because the first instance has finished; an .mp4 link gives a video type.
		openLink(ALCSettings.getApiURL() + "files/1001/page.html");
		client().shouldOverrideUrlLoading(web, "http://localhost:8089/files/1001/clip.mp4");
		assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
	}

	@Test
	public void webCartAlertsCountsTheCartAndContinuesShopping() {
		String html = "<html><body><a href=\"alc://continue_shopping\">Shop</a></body></html>";
		openCart(html);
		// The cart's HTML reaches the WebView unchanged, as loaded data.
		assertEquals(html, shadowOf(web).getLastLoadData().data);

		// The alert text is URL-encoded in the query; each %20 decodes to a space, giving "Only 3
		// left".
		client().shouldOverrideUrlLoading(web, "alc://alert?Only%203%20left");
		// The dialog is shown through the main looper, so the looper is idled before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Only 3 left", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		String cartUrl = ALCSettings.getApiURL() + "cart";
		CookieManager.getInstance().setCookie(cartUrl, "ALC_cart_count=3");
		// When a page finishes, the cart count is read from the ALC_cart_count cookie of that URL
		// and saved in shared preferences under CART_COUNT; 3 is saved as 3.
		client().onPageFinished(web, cartUrl);
		assertEquals(3, ALCUtils.getSharedPreference().getInt("CART_COUNT", 0));
		CookieManager.getInstance().setCookie(cartUrl, "ALC_cart_count=0");
		client().onPageFinished(web, cartUrl);
		// A count of 0 is saved as -1, not 0.
		assertEquals(-1, ALCUtils.getSharedPreference().getInt("CART_COUNT", 0));

		client().shouldOverrideUrlLoading(web, "alc://continue_shopping");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paidJudoAndPayPalPaymentsAreConfirmedToTheServer() throws Exception {
		openCart("<html></html>");
		// Installed before the payment, so the confirmation's postUrl goes through the recording
		// proxy.
		List<Object[]> posts = recordPosts();
		// The pay link carries method, amount, currency, order and name as query parameters; with
		// method=judo the cart starts AddCardActivity2 for a result, with the amount and order as
		// extras.
		client().shouldOverrideUrlLoading(web, "alc://pay?method=judo&amount=12.50&currency=GBP&order=77&name=Pizza");
		ShadowActivity.IntentForResult card = awaitStarted();
		assertEquals(AddCardActivity2.class.getName(), card.intent.getComponent().getClassName());
		assertEquals("12.50", card.intent.getStringExtra("JudoPay-amount"));
		assertEquals("77", card.intent.getStringExtra("JudoPay-yourPaymentReference"));

		JudoPayments.approveNextPayment();
		// After the approval above, the card step ends with RESULT_OK.
		Activity cardStep = pay(card.intent);
		assertEquals(Activity.RESULT_OK, shadowOf(cardStep).getResultCode());
		// The card step's result intent is handed back to the cart under the intent it started, as
		// Android would deliver it.
		shadowOf(activity).receiveResult(card.intent, Activity.RESULT_OK, shadowOf(cardStep).getResultIntent());

		// Each recorded post holds postUrl's arguments: [0] the URL and [1] the body bytes. The
		// confirmation goes to payment_confirm.php with oid set to the pay link's order 77 and
		// rid=1001.
		assertEquals(ALCSettings.getApiURL() + "v2/payment_confirm.php?oid=77&rid=1001", posts.get(0)[0]);
		// The body is a URL-encoded form, so it is decoded before checking that its verification
		// field is JSON carrying the order reference.
		String form = URLDecoder.decode(new String((byte[]) posts.get(0)[1], "UTF-8"), "UTF-8");
		assertTrue(form, form.startsWith("verification={") && form.contains("\"yourPaymentReference\":\"77\""));

		// PayPal is handed the amount as given, to two decimals
		PaymentActivity.approveNextPayment();
		client().shouldOverrideUrlLoading(web, "alc://pay?method=paypal&amount=10.99&currency=EUR&order=79&name=Wine");
		// The PayPal screen is built from the intent the cart started, so that it produces the
		// result given back to the cart.
		ShadowActivity.IntentForResult payPal = awaitStarted();
		Activity payPalScreen = Robolectric.buildActivity(PaymentActivity.class, payPal.intent).setup().get();
		shadowOf(activity).receiveResult(payPal.intent, Activity.RESULT_OK, shadowOf(payPalScreen).getResultIntent());
		// The second post, at index 1, is the PayPal confirmation; 10.99 reaches it as 10.99.
		form = URLDecoder.decode(new String((byte[]) posts.get(1)[1], "UTF-8"), "UTF-8");
		assertTrue(form, form.contains("\"amount\":\"10.99\""));
	}

	@Test
	public void cancelledPayPalOrDeclinedCardIsCancelledOnTheServer() throws Exception {
		openCart("<html></html>");
		client().shouldOverrideUrlLoading(web, "alc://pay?method=paypal&amount=8.00&currency=EUR&order=78&name=Salad");
		ShadowActivity.IntentForResult payPal = awaitStarted();
		assertEquals(PaymentActivity.class.getName(), payPal.intent.getComponent().getClassName());
		// The PayPal route starts PaymentActivity for a result and also starts PayPalService.
		assertEquals(PayPalService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		Activity payPalScreen = Robolectric.buildActivity(PaymentActivity.class, payPal.intent).setup().get();
		// No approval was set up this time, so the PayPal screen ends with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payPalScreen).getResultCode());
		shadowOf(activity).receiveResult(payPal.intent, Activity.RESULT_CANCELED, null);
		// A cancel arrives with no data; the test polls the back end's store until order 78 shows
		// status cancelled.
		awaitStatus("78", "cancelled");

		// amount=5 has no decimals; without an approval the card step ends cancelled and order 80
		// is cancelled the same way.
		client().shouldOverrideUrlLoading(web, "alc://pay?method=judo&amount=5&currency=GBP&order=80&name=Tea");
		ShadowActivity.IntentForResult card = awaitStarted();
		Activity cardStep = pay(card.intent);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cardStep).getResultCode());
		shadowOf(activity).receiveResult(card.intent, Activity.RESULT_CANCELED, null);
		awaitStatus("80", "cancelled");
	}

	@Test
	public void aPaymentAnsweringARecreatedCartIsConfirmedToTheServer() throws Exception {
		openCart("<html></html>");
		PaymentActivity.approveNextPayment();
		client().shouldOverrideUrlLoading(web, "alc://pay?method=paypal&amount=8.00&currency=EUR&order=81&name=Soup");
		ShadowActivity.IntentForResult payPal = awaitStarted();
		Activity payPalScreen = Robolectric.buildActivity(PaymentActivity.class, payPal.intent).setup().get();
		// Rotated on the PayPal screen: the cart is re-created before it gets the answer.
		controller.recreate();
		recreated();
		// Recording starts on the new instance's WebView, because the recreated activity has a
		// WebView of its own.
		List<Object[]> posts = recordPosts();
		// onActivityResult is called directly with REQUEST_PAYPAL, because the PayPal screen was
		// started by the old instance and not by this one.
		activity.onActivityResult(DetailsWebViewActivity.REQUEST_PAYPAL, Activity.RESULT_OK, shadowOf(payPalScreen).getResultIntent());
		// The new instance still confirms order 81, so the pending order must survive recreation.
		assertEquals(ALCSettings.getApiURL() + "v2/payment_confirm.php?oid=81&rid=1001", posts.get(0)[0]);
	}

	private Activity pay(Intent cardIntent) {
		// Builds the card step from the cart's intent, enters a card number and presses pay;
		// whether it ends OK or cancelled depends on an approval set up beforehand.
		Activity cardStep = Robolectric.buildActivity(AddCardActivity2.class, cardIntent).setup().get();
		((EditText) cardStep.findViewById(ALCUtils.getResourceId("id", "add_card_number"))).setText("4976000000003436");
		cardStep.findViewById(ALCUtils.getResourceId("id", "add_card_pay")).performClick();
		return cardStep;
	}

	private ShadowActivity.IntentForResult awaitStarted() throws InterruptedException {
		// The payment screen may be started only after background work, so this polls until the
		// shadow has an activity started for a result.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return shadowOf(activity).peekNextStartedActivityForResult() != null;
			}
		});
		// get, unlike peek, removes the entry, so the next call waits for the next payment screen.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Waits for the back end to hold the payment of the order with that status. */
	private void awaitStatus(String orderId, final String status) throws InterruptedException {
		final String key = "webcart/1001/" + orderId;
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				// String.valueOf turns a missing key into "null", so the wait goes on until the
				// order's entry holds the status.
				return String.valueOf(server.backend.store.get(key)).contains("\"status\":\"" + status + "\"");
			}
		});
	}

	/** The WebView draws nothing here; its posts are kept for the test. */
	private List<Object[]> recordPosts() {
		final List<Object[]> posts = new ArrayList<Object[]>();
		// The WebView's private provider is kept so that every call can still be forwarded to it.
		final Object provider = ReflectionHelpers.getField(web, "mProvider");
		// A dynamic proxy over WebViewProvider takes the place of the provider; the list fills as
		// posts happen, so callers read it after the action.
		ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
				new Class<?>[] { WebViewProvider.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Only postUrl is recorded, with its whole argument array; every other
						// method passes straight through.
						if (method.getName().equals("postUrl")) {
							posts.add(args);
						}
						// Forwarding every call, postUrl included, keeps the WebView working as it
						// did before the swap.
						return method.invoke(provider, args);
					}
				}));
		return posts;
	}
}
