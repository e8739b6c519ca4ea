/*
 * Builds the confirmation into sections from two extras, the OrderComplete and the paid
 * ShoppingBag. It then caches an empty bag carrying only the old billing details, so the next
 * order starts empty but with billing prefilled. Every exit (Done, close and device back) goes
 * through returnToOrderStart, which goes back to the intent saved as the shopping cart's starting
 * point.
 */
package com.belvinor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.OrderComplete;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.MenuOrderCache;

/**
 * The completed menu order: the server's message, the order number, the items and the total paid.
 * The cached bag is emptied (billing details stay); Done, close and back return to the screen the
 * bag was opened from.
 */
public class OrderPaymentConfirmationActivity extends BaseMenuOrderActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderText("Confirmation");
		setHeaderIconImage("ic_header_confirmation");
		setFooterLeftButton(197, 31, "btn_order_done");
		mBtnFooterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToOrderStart();
			}
		});
		OrderComplete orderComplete = (OrderComplete) getIntent().getSerializableExtra("orderComplete");
		ShoppingBag shoppingBag = getIntent().getParcelableExtra("shoppingBag");
		addSection(orderComplete.getMessage(), null);
		addSection("Order number", orderComplete.getOrderNumber());
		for (ProductItem item : shoppingBag.getItems()) {
			// Example: quantity 2 of Latte gives the line "2 x Latte" with no price beside it.
			addSection(String.format("%d x %s", item.getQuantity(), item.getProductName()), null);
		}
		// The bag's stored total goes after its currency code with two decimals, e.g. USD and 12.5
		// give "USD 12.50".
		addSection("Total", String.format("%s %s", shoppingBag.getCurrencyCode(),
				ALCUtils.decimalFormattedString(2, shoppingBag.getTotalPrice())));
		ShoppingBag emptyBag = new ShoppingBag();
		emptyBag.setBillingInfo(shoppingBag.getBillingInfo());
		new MenuOrderCache().saveShoppingBagToCache(emptyBag);
	}

	/** Back to the screen that opened the bag, closing the order screens above it. */
	private void returnToOrderStart() {
		Intent initiatedIntent = GlobalVariables.getInstance().getShoppingCartInitiatedIntent();
		if (initiatedIntent != null) {
			Intent intent = new Intent(initiatedIntent);
			// CLEAR_TOP closes the order screens above an existing copy of that screen, and
			// SINGLE_TOP reuses that copy rather than creating another; with no saved intent this
			// screen just closes.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onCloseClick() {
		returnToOrderStart();
	}

	@Override
	public void onDeviceBackPressed() {
		returnToOrderStart();
	}
}
