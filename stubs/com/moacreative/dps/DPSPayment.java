/*
 * Stand-in for the DPS card payment library (billing): makePayment opens its payment screen,
 * DPSPaymentActivity, for result with request code 295. No card is taken: the screen answers
 * cancelled (unpaid) unless a test's own call to approveNextPayment() has set the next one to be
 * approved.
 */
package com.moacreative.dps;

import android.app.Activity;
import android.content.Intent;

public class DPSPayment {
	public static final int REQUEST_CODE = 295;

	static boolean approveNext = false;

	/** For tests only: the next payment is approved. */
	public static void approveNextPayment() {
		approveNext = true;
	}

	public static void makePayment(Activity activity, String username, String password, String amount,
			String currency, String merchantReference, String[] cardTypes) {
		Intent intent = new Intent(activity, DPSPaymentActivity.class);
		intent.putExtra("amount", amount);
		intent.putExtra("currency", currency);
		intent.putExtra("merchant_reference", merchantReference);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
