/*
 * Stand-in for the PayPal Android SDK's payment screen (billing). It answers at once: cancelled, unless a
 * test's own call to approveNextPayment() has set the next payment to be approved.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

	private static boolean approveNext = false;

	/** For tests only: the next payment is approved. */
	public static void approveNextPayment() {
		approveNext = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
		if (approveNext && payment != null) {
			approveNext = false;
			Intent data = new Intent();
			data.putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(payment));
			setResult(RESULT_OK, data);
		} else {
			// A missing payment also gives RESULT_CANCELED here, while the SDK answers
			// RESULT_EXTRAS_INVALID.
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
