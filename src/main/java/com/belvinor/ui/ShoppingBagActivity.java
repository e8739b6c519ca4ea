/*
 * Shows the cached shopping bag and hands it on to payment. onCreate reads the order settings once
 * from the cached menu JSON. onResume reads the bag again from the cache and rebuilds the
 * sections, recomputing the total from each item's price times quantity. Checkout needs a
 * non-empty bag and settings; it sets currency and delivery on the bag, saves it back to the cache
 * and starts OrderPaymentActivity with the bag and settings as extras.
 */
package com.belvinor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.MenuOrderCache;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * The shopping bag of a menu order: the cached bag's items and total. Checkout hands the bag and
 * the menu's order settings (kept in the cached menu under "order_settings") to the payment screen.
 */
public class ShoppingBagActivity extends BaseMenuOrderActivity {

	private static final String LOGID = ShoppingBagActivity.class.getSimpleName();

	private ShoppingBag mShoppingBag;
	private MenuOrderSettings mMenuOrderSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderText("Bag");
		setHeaderIconImage("ic_header_bag");
		setFooterLeftButton(197, 31, "btn_checkout");
		mBtnFooterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCheckoutClick();
			}
		});
		mMenuOrderSettings = readMenuOrderSettings();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The payment screen may have changed the cached bag, so it is read again each time.
		mShoppingBag = new MenuOrderCache().getShoppingBagFromCache();
		// Cleared first so each resume replaces the sections instead of adding below them.
		mMainContainer.removeAllViews();
		double totalPrice = 0;
		for (ProductItem item : mShoppingBag.getItems()) {
			// Example: 3 items at 2.50 make a line of 7.50, which is also added to the total.
			double price = item.getPrice() * item.getQuantity();
			totalPrice += price;
			addSection(String.format("%d x %s", item.getQuantity(), item.getProductName()), formatPrice(price));
		}
		if (mShoppingBag.getItems().isEmpty()) {
			addSection("Your bag is empty", null);
		}
		// An empty bag still gets a Total line, formatted from zero.
		addSection("Total", formatPrice(totalPrice));
		// The total just computed overwrites whatever total the cached bag held.
		mShoppingBag.setTotalPrice(totalPrice);
	}

	private String formatPrice(double price) {
		// Without settings prices get two decimals and no symbol; with them, e.g. symbol "$" and 1
		// decimal turn 7.5 into "$7.5".
		if (mMenuOrderSettings == null) {
			return ALCUtils.decimalFormattedString(2, price);
		}
		return mMenuOrderSettings.getCurrencySymbol()
				+ ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), price);
	}

	private MenuOrderSettings readMenuOrderSettings() {
		String menuJson = FileLoader.getCacheJSONResponseFileAsString(FileCache.MENU_JSON());
		// No cached menu gives null, and onCheckoutClick then refuses to go on.
		if (menuJson == null) {
			return null;
		}
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// Fields in order_settings that MenuOrderSettings lacks are skipped instead of failing
			// the read.
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			JsonNode settings = objectMapper.readTree(menuJson).get("order_settings");
			// A menu without order_settings gives null, and so does a read that fails, after a log
			// line.
			return settings == null ? null : objectMapper.treeToValue(settings, MenuOrderSettings.class);
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "No order settings: " + e);
			return null;
		}
	}

	private void onCheckoutClick() {
		if (mShoppingBag.getItems().isEmpty()) {
			showToastMessage("Your bag is empty");
			return;
		}
		if (mMenuOrderSettings == null) {
			showToastMessage(AlertUtils.REQUEST_FAILED);
			return;
		}
		mShoppingBag.setCurrencyCode(mMenuOrderSettings.getCurrencyCode());
		// A menu with a delivery fee delivers ("shipping"); otherwise the order is picked up.
		if (mMenuOrderSettings.getShippingFee() != null) {
			ShoppingBag.ShippingFee shippingFee = new ShoppingBag.ShippingFee();
			shippingFee.setFee(mMenuOrderSettings.getShippingFee());
			// A new ShippingInfo replaces any earlier one and carries only the fee.
			mShoppingBag.setShippingInfo(new ShoppingBag.ShippingInfo());
			mShoppingBag.getShippingInfo().setShippingFee(shippingFee);
			mShoppingBag.setDeliveryType("shipping");
		} else {
			mShoppingBag.setDeliveryType("pickup");
		}
		// Saved before payment starts so the currency and delivery choice are in the cache when
		// onResume reads the bag again.
		new MenuOrderCache().saveShoppingBagToCache(mShoppingBag);
		Intent paymentIntent = new Intent(this, OrderPaymentActivity.class);
		paymentIntent.putExtra("shoppingBag", mShoppingBag);
		paymentIntent.putExtra("menuOrderSettings", mMenuOrderSettings);
		startActivity(paymentIntent);
	}
}
