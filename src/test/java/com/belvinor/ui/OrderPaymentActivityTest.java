/*
 * Drives restaurant 1001's order flow from MenuActivity's cart through ShoppingBagActivity and
 * OrderPaymentActivity to OrderPaymentConfirmationActivity. The TestServer back end keeps each
 * order in its store under "order/" plus the order number. theme resets GlobalVariables and
 * installs a two-tab theme, and startMenu loads the Menu tab, whose cached reply carries the order
 * settings. checkout seeds a cached bag and walks the cart and bag buttons to the payment screen.
 * Helpers wait for alerts, order states and started payment screens, and each step's effect is
 * checked by reading MenuOrderCache and the preferences afterwards.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.TestServer;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.judo.AddCardActivity2;
import com.belvinor.parse.BillingInfo;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshGridView;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.MenuOrderCache;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.judopay.android.api.action.JudoPayments;
import com.moacreative.dps.DPSPayment;
import com.moacreative.dps.DPSPaymentActivity;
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

import java.io.File;

/** The menu order of restaurant 1001: bag, billing, payment and confirmation, on the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Rule
	public TestServer server = new TestServer();

	/**
	 * Set by the three-argument checkout to the menu screen it started.
	 */
	private MenuActivity menu;

	@Before
	public void theme() throws Exception {
		// clearAllData first, because GlobalVariables is shared by every test. The theme is parsed
		// from this JSON and applied directly rather than fetched, giving the tabs "Our Menu" of
		// type Menu and "Places" of type Directory.
		GlobalVariables.getInstance().clearAllData();
		GlobalVariables.getInstance().setCurrentRootMenuState("branch.state");
		GlobalVariables.getInstance().setRestaurantId("1001");
		String json = "{\"layout\":\"tabs\",\"androidAppVersion\":\"0\",\"tabsList\":[{\"title\":\"Our Menu\",\"type\":\"Menu\"},{\"title\":\"Places\",\"type\":\"Directory\"}]}";
		JSONResponseParseHandler parser = new JSONResponseParseHandler(app);
		GlobalVariables.getInstance().setThemeInfo(parser.parseThemeInfoResponse(json));
		parser.updateThemeInfo();
	}

	/** The Menu tab, loaded (its cache holds the order settings). */
	private MenuActivity startMenu() throws Exception {
		// The extras name the theme's Menu tab, "Our Menu", and mark it as not opened from the
		// More list.
		Intent intent = new Intent(app, MenuActivity.class).putExtra(BaseActivity.TAB_NAME, "Our Menu")
				.putExtra(BaseActivity.TAB_TYPE, "Menu").putExtra(BaseActivity.IS_FROM_MORE, false);
		final MenuActivity activity = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return view(activity, "loading_view").getVisibility() == View.GONE;
			}
		});
		return activity;
	}

	/** The screen of that type that the activity started last; other screens started before it are skipped. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, nextIntent(from, type)).setup();
	}

	private static Intent nextIntent(Activity from, Class<?> type) {
		// Takes started intents in order and drops those for other classes until one matches; if
		// the queue runs out it throws an AssertionError naming the class. Dropped intents are
		// gone for later calls.
		for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null;) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + type.getName());
	}

	private static View view(Activity activity, String id) {
		return activity.findViewById(ALCUtils.getResourceId("id", id));
	}

	/** The left and right texts of a section of an order screen. */
	private static String section(BaseMenuOrderActivity activity, int index) {
		// Children of mMainContainer are the rows of an order screen. The result is the left text,
		// plus " | " and the right text only when the right view is visible, e.g. "Total | kr
		// 279.00".
		View section = activity.mMainContainer.getChildAt(index);
		TextView right = (TextView) section.findViewById(ALCUtils.getResourceId("id", "right_text"));
		return ((TextView) section.findViewById(ALCUtils.getResourceId("id", "left_text"))).getText()
				+ (right.getVisibility() == View.VISIBLE ? " | " + right.getText() : "");
	}

	/** The payment screen for a cached bag of one grilled salmon, opened from the menu's cart and the bag. */
	private ActivityController<OrderPaymentActivity> checkout(BillingInfo billingInfo) throws Exception {
		// The default price is 249 for the one salmon.
		return checkout(billingInfo, 249);
	}

	private ActivityController<OrderPaymentActivity> checkout(BillingInfo billingInfo, double price) throws Exception {
		// The bag is cached before the menu starts, so the cart and bag screens read it from
		// there; a null billingInfo leaves the bag without billing details.
		ProductItem salmon = new ProductItem();
		salmon.setProductId("201");
		salmon.setProductName("Grilled salmon");
		salmon.setPrice(price);
		ShoppingBag bag = new ShoppingBag();
		bag.getItems().add(salmon);
		bag.setBillingInfo(billingInfo);
		new MenuOrderCache().saveShoppingBagToCache(bag);
		menu = startMenu();
		// The cart is header button 1 here. The bag's left footer button goes on to payment, whose
		// controller is returned so tests can pause and resume that screen.
		menu.getHeaderRightBtn1(40, 31).performClick();
		ShoppingBagActivity bagScreen = next(menu, ShoppingBagActivity.class).get();
		bagScreen.mBtnFooterLeft.performClick();
		return next(bagScreen, OrderPaymentActivity.class);
	}

	private static BillingInfo billing() {
		BillingInfo billingInfo = new BillingInfo();
		billingInfo.setFirstName("Kari");
		billingInfo.setLastName("Nordmann");
		billingInfo.setPhone("+47 22 33 44 55");
		billingInfo.setEmail("kari@example.no");
		billingInfo.setAddress("Storgata 1, Oslo");
		return billingInfo;
	}

	private static void choose(OrderPaymentActivity payment, String methodName) {
		// Method rows are children of mMainContainer whose first child is a RadioButton labelled
		// with the method name; the first match is clicked, and no match throws an AssertionError.
		for (int i = 0; i < payment.mMainContainer.getChildCount(); i++) {
			View child = ((ViewGroup) payment.mMainContainer.getChildAt(i)).getChildAt(0);
			if (child instanceof RadioButton && ((RadioButton) child).getText().toString().equals(methodName)) {
				child.performClick();
				return;
			}
		}
		throw new AssertionError("no method " + methodName);
	}

	/** The alert that the payment screen shows once the back end has answered. */
	private static AlertDialog awaitAlert() throws Exception {
		// ProgressDialog is a subclass of AlertDialog, so the wait skips the progress dialog shown
		// during a request and ends when a showing non-progress alert is the latest.
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog alert) {
		// Idling the main looper runs what the click posts, such as finishing or starting a
		// screen, before the test looks.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls the back end store until the order exists and its status field equals status. Each
	 * test's first order is 1001-00001, and later ones count up.
	 */
	private ObjectNode awaitOrder(final String number, final String status) throws Exception {
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				ObjectNode order = (ObjectNode) server.backend.store.get("order/" + number);
				return order != null && order.get("status").asText().equals(status);
			}
		});
		return (ObjectNode) server.backend.store.get("order/" + number);
	}

	/** Runs the payment screen that Pay Now opened and hands its answer back. */
	private static void pay(final OrderPaymentActivity payment, final Class<? extends Activity> screen, String cardNumber) throws Exception {
		// The one-element array lets the anonymous condition keep a match across polls.
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				for (ShadowActivity.IntentForResult next; started[0] == null
						&& (next = shadowOf(payment).getNextStartedActivityForResult()) != null;) {
					// Each poll drains started-for-result intents; a non-matching one leaves null
					// and is dropped, and a match ends the loop.
					started[0] = next.intent.getComponent().getClassName().equals(screen.getName()) ? next : null;
				}
				return started[0] != null;
			}
		});
		// The payment screen is built from the captured intent; a number is typed and paid only
		// when a card number is given.
		Activity paymentScreen = Robolectric.buildActivity(screen, started[0].intent).setup().get();
		if (cardNumber != null) {
			((EditText) view(paymentScreen, "add_card_number")).setText(cardNumber);
			view(paymentScreen, "add_card_pay").performClick();
		}
		// The screen's result code and intent are handed to the payment screen as the answer to
		// its request.
		shadowOf(payment).receiveResult(started[0].intent, shadowOf(paymentScreen).getResultCode(), shadowOf(paymentScreen).getResultIntent());
	}

	@Test
	public void aMenuItemGoesIntoTheBagAndCheckoutShowsTheTotal() throws Exception {
		MenuActivity menu = startMenu();
		GridView grid = ((PullToRefreshGridView) view(menu, "category_grid")).getRefreshableView();
		// Grid row 1 is the main courses category, and row 2 of its list is the stew at 279.00.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		final SubMenuActivity mains = next(menu, SubMenuActivity.class).get();
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return ((AdapterView<?>) view(mains, "sub_menu_list")).getCount() > 2;
			}
		});
		AdapterView<?> list = (AdapterView<?>) view(mains, "sub_menu_list");
		list.performItemClick(list.getChildAt(2), 2, 2);
		view(next(mains, MenuDetailActivity.class).get(), "btn_add_to_bag").performClick();

		menu.getHeaderRightBtn1(40, 31).performClick();
		ShoppingBagActivity bag = next(menu, ShoppingBagActivity.class).get();
		assertEquals("1 x Reindeer stew | kr 279.00", section(bag, 0));
		assertEquals("Total | kr 279.00", section(bag, 1));

		bag.mBtnFooterLeft.performClick();
		OrderPaymentActivity payment = next(bag, OrderPaymentActivity.class).get();
		// Delivery adds 49.00, so the total row reads 279.00 + 49.00 = 328.00.
		assertEquals("kr 279.00", ((TextView) view(payment, "subtotal_value")).getText().toString());
		assertEquals("kr 49.00", ((TextView) view(payment, "delivery_value")).getText().toString());
		assertEquals("Total | NOK kr 328.00", section(payment, 0));
	}

	@Test
	public void anEmptyBagHasNoCheckout() throws Exception {
		MenuActivity menu = startMenu();
		menu.getHeaderRightBtn1(40, 31).performClick();
		ShoppingBagActivity bag = next(menu, ShoppingBagActivity.class).get();
		assertEquals("Your bag is empty", section(bag, 0));
		// With the bag empty, the checkout button toasts instead of starting payment.
		bag.mBtnFooterLeft.performClick();
		assertEquals("Your bag is empty", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(bag).getNextStartedActivity());
	}

	@Test
	public void payNowAsksForAMethodAndBillingWhichTheFormFills() throws Exception {
		OrderPaymentActivity payment = checkout(null).get();
		// The method is checked before the billing address, so with neither the method toast comes
		// first.
		payment.mBtnFooterLeft.performClick();
		assertEquals("Please choose a payment method", ShadowToast.getTextOfLatestToast());
		choose(payment, "Cash on delivery");
		payment.mBtnFooterLeft.performClick();
		assertEquals("Please add the billing address", ShadowToast.getTextOfLatestToast());

		view(payment, "shipping_address_text").performClick();
		// Tapping the address starts PersonalDetailActivity for a result; the captured request is
		// used to hand the form's answer back.
		ShadowActivity.IntentForResult started = shadowOf(payment).getNextStartedActivityForResult();
		PersonalDetailActivity form = Robolectric.buildActivity(PersonalDetailActivity.class, started.intent).setup().get();
		String[] fields = { "billing_first_name", "billing_last_name", "billing_phone", "billing_email", "billing_address" };
		String[] values = { "Kari", "Nordmann", "+47 22 33 44 55", "kari@example.no", "Storgata 1, Oslo" };
		// Only four of the five fields are filled, so the form refuses to finish until the address
		// is also set.
		for (int i = 0; i < 4; i++) {
			((EditText) view(form, fields[i])).setText(values[i]);
		}
		form.mBtnFooterLeft.performClick();
		assertEquals("Please fill in all the billing details", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		((EditText) view(form, fields[4])).setText(values[4]);
		form.mBtnFooterLeft.performClick();
		assertTrue(form.isFinishing());

		// After the result is delivered, the address text shows the name, phone, email and address
		// on four lines.
		shadowOf(payment).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		assertEquals("Kari Nordmann\n+47 22 33 44 55\nkari@example.no\nStorgata 1, Oslo",
				((TextView) view(payment, "shipping_address_text")).getText().toString());
	}

	@Test
	public void cashCompletesTheOrderAndConfirmsIt() throws Exception {
		OrderPaymentActivity payment = checkout(billing()).get();
		choose(payment, "Cash on delivery");
		payment.mBtnFooterLeft.performClick();
		AlertDialog alert = awaitAlert();
		// The salmon at 249 plus the 49 delivery gives the back end's order total of 298.
		assertEquals(298.0, awaitOrder("1001-00001", "complete").get("total").asDouble(), 0.001);
		ok(alert);

		OrderPaymentConfirmationActivity confirmation = next(payment, OrderPaymentConfirmationActivity.class).get();
		assertEquals("Thank you! Your order 1001-00001 has been placed.", section(confirmation, 0));
		assertEquals("Order number | 1001-00001", section(confirmation, 1));
		assertEquals("1 x Grilled salmon", section(confirmation, 2));
		assertEquals("Total | NOK 298.00", section(confirmation, 3));
		// The bag is emptied; the billing details stay for the next order.
		ShoppingBag cached = new MenuOrderCache().getShoppingBagFromCache();
		assertTrue(cached.getItems().isEmpty());
		assertEquals("Kari", cached.getBillingInfo().getFirstName());
		// CART_COUNT is set to 0.
		assertEquals(0, ALCUtils.getSharedPreference().getInt("CART_COUNT", -1));

		confirmation.mBtnFooterLeft.performClick();
		// Done returns to MenuActivity with FLAG_ACTIVITY_CLEAR_TOP, removing the order screens
		// above the menu.
		Intent back = nextIntent(confirmation, MenuActivity.class);
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aFailedPayNowCanBeSentAgain() throws Exception {
		OrderPaymentActivity payment = checkout(billing()).get();
		choose(payment, "Cash on delivery");
		// With the server stopped the order request fails. Pay Now is enabled again, and the
		// resend still gets number 00001.
		server.stop();
		payment.mBtnFooterLeft.performClick();
		final String failed = app.getString(ALCUtils.getResourceId("string", "request_failed"));
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return failed.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(payment.mBtnFooterLeft.isEnabled());
		server.start();
		payment.mBtnFooterLeft.performClick();
		awaitOrder("1001-00001", "complete");
	}

	@Test
	public void unpaidCardPaymentsCancelTheOrder() throws Exception {
		ActivityController<OrderPaymentActivity> controller = checkout(billing());
		OrderPaymentActivity payment = controller.get();
		// Each row is a method name and the card number to type, which only JudoPay's
		// AddCardActivity2 takes. No approveNextPayment is set, so every payment screen returns
		// unpaid. The back end marks each order cancelled, numbered 00001 to 00003 in turn.
		String[][] methods = { { "PayPal", null }, { "Card (JudoPay)", "4976000000003436" }, { "Card (DPS)", null } };
		Class<?>[] screens = { PaymentActivity.class, AddCardActivity2.class, DPSPaymentActivity.class };
		for (int i = 0; i < 3; i++) {
			choose(payment, methods[i][0]);
			payment.mBtnFooterLeft.performClick();
			pay(payment, screens[i].asSubclass(Activity.class), methods[i][1]);
			awaitOrder("1001-0000" + (i + 1), "cancelled");
			// Pausing and resuming the payment screen, as on a return from the payment screen,
			// readies it for the next method.
			controller.pause().resume();
		}
	}

	@Test
	public void paidCardPaymentsCompleteWithThePaymentData() throws Exception {
		// approveNextPayment makes that library's next screen report success. The completed order
		// stores the raw payment data, checked for the 298.00 amount or, for JudoPay, the order
		// number as the payment reference.
		PaymentActivity.approveNextPayment();
		OrderPaymentActivity payment = checkout(billing()).get();
		choose(payment, "PayPal");
		payment.mBtnFooterLeft.performClick();
		pay(payment, PaymentActivity.class, null);
		assertTrue(awaitOrder("1001-00001", "complete").get("payment").asText().contains("\"amount\":\"298.00\""));
		// Dismissing the success alert is what starts the confirmation screen.
		ok(awaitAlert());
		nextIntent(payment, OrderPaymentConfirmationActivity.class);

		JudoPayments.approveNextPayment();
		// Each new checkout caches a fresh bag and gets the next order number.
		payment = checkout(billing()).get();
		choose(payment, "Card (JudoPay)");
		payment.mBtnFooterLeft.performClick();
		pay(payment, AddCardActivity2.class, "4976000000003436");
		assertTrue(awaitOrder("1001-00002", "complete").get("payment").asText().contains("\"yourPaymentReference\":\"1001-00002\""));

		DPSPayment.approveNextPayment();
		payment = checkout(billing()).get();
		choose(payment, "Card (DPS)");
		payment.mBtnFooterLeft.performClick();
		pay(payment, DPSPaymentActivity.class, null);
		assertTrue(awaitOrder("1001-00003", "complete").get("payment").asText().contains("<Amount>298.00</Amount>"));
	}

	@Test
	public void refusalsGoBackToTheBagOrTheDelivery() throws Exception {
		// A bag filled at an older price: the back end sends the order back to the bag.
		ActivityController<OrderPaymentActivity> controller = checkout(billing(), 229);
		OrderPaymentActivity payment = controller.get();
		choose(payment, "PayPal");
		payment.mBtnFooterLeft.performClick();
		AlertDialog alert = awaitAlert();
		assertEquals("The menu has changed since you filled your bag. Please check your bag.",
				shadowOf(alert).getMessage().toString());
		ok(alert);
		// OK returns to the bag with FLAG_ACTIVITY_CLEAR_TOP.
		Intent bag = nextIntent(payment, ShoppingBagActivity.class);
		assertTrue((bag.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// After the pause the cached bag keeps the older 229 price but has no delivery type and no
		// shipping fee.
		controller.pause();
		ShoppingBag cached = new MenuOrderCache().getShoppingBagFromCache();
		assertEquals(229.0, cached.getTotalPrice(), 0.001);
		assertEquals("", cached.getDeliveryType());
		assertNull(cached.getShippingInfo().getShippingFee());

		// A menu cached with an older delivery charge: back to the delivery step.
		String menuCache = FileLoader.getCacheJSONResponseFileAsString(FileCache.MENU_JSON());
		// The cached menu now charges a delivery fee of 39.0 instead of 49.0, which the back end
		// refuses.
		FileLoader.cacheJSONResponseAsFile(menuCache.replace("\"shipping_fee\":49.0", "\"shipping_fee\":39.0"), FileCache.MENU_JSON());
		controller = checkout(billing());
		payment = controller.get();
		choose(payment, "PayPal");
		payment.mBtnFooterLeft.performClick();
		alert = awaitAlert();
		assertEquals("The delivery charge has changed. Please choose the delivery again.", shadowOf(alert).getMessage().toString());
		ok(alert);
		// OK finishes the payment screen, and after the pause the bag total is 249 again, without
		// the fee.
		assertTrue(payment.isFinishing());
		controller.pause();
		assertEquals(249.0, new MenuOrderCache().getShoppingBagFromCache().getTotalPrice(), 0.001);
	}

	@Test
	public void closeAndBackTakeOffTheFeeAndTheMethod() throws Exception {
		ActivityController<OrderPaymentActivity> controller = checkout(billing());
		OrderPaymentActivity payment = controller.get();
		choose(payment, "PayPal");
		// The header close button finishes the screen. After the pause the bag total is the bare
		// 249 and no method is selected.
		payment.getHeaderLeftBtn1(65, 37).performClick();
		assertTrue(payment.isFinishing());
		controller.pause();
		ShoppingBag cached = new MenuOrderCache().getShoppingBagFromCache();
		assertEquals(249.0, cached.getTotalPrice(), 0.001);
		assertEquals("", cached.getSelectedPaymentMethod());

		// A new payment screen from the same intent shows that back does the same as close.
		controller = Robolectric.buildActivity(OrderPaymentActivity.class, payment.getIntent()).setup();
		payment = controller.get();
		choose(payment, "Card (DPS)");
		payment.onBackPressed();
		assertTrue(payment.isFinishing());
		controller.pause();
		assertEquals(249.0, new MenuOrderCache().getShoppingBagFromCache().getTotalPrice(), 0.001);
		assertEquals("", new MenuOrderCache().getShoppingBagFromCache().getSelectedPaymentMethod());
	}

	@Test
	public void aBagADayOldIsThrownAway() throws Exception {
		// A bag with one blank item survives a menu start while its file is fresh.
		ShoppingBag bag = new ShoppingBag();
		bag.getItems().add(new ProductItem());
		new MenuOrderCache().saveShoppingBagToCache(bag);
		startMenu();
		assertEquals(1, new MenuOrderCache().getShoppingBagFromCache().getItems().size());

		// Backdating the bag file by 25 hours (25 * 3600 * 1000 ms) makes the next menu start
		// empty the bag and set CART_COUNT to -1.
		new File(FileCache.getFilePath("shopping_bag.json")).setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
		startMenu();
		assertTrue(new MenuOrderCache().getShoppingBagFromCache().getItems().isEmpty());
		assertEquals(-1, ALCUtils.getSharedPreference().getInt("CART_COUNT", 0));
	}
}
