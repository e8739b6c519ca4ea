/*
 * Serves as a one-screen payment step. It reads the amount and two references from the starting
 * Intent and takes a card number. When Pay is tapped, it hands all four to
 * JudoPayments.payWithCard and passes either the receipt or a cancel back to the caller through
 * setResult before finishing. The layout and views are found by name strings through
 * ALCUtils.getResourceId.
 */
package com.belvinor.judo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.judopay.android.api.action.JudoPayments;

/**
 * The card step of a JudoPay payment: it shows the amount, takes the card number and pays the
 * merchant that JudoPayments.init set. The receipt comes back as "payment.response" with
 * RESULT_OK; a declined card, or back, gives RESULT_CANCELED.
 */
public class AddCardActivity2 extends Activity {
	public static final String KEY_PAYMENT_RESPONSE = "payment.response";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ALCUtils.getResourceId("layout", "activity_add_card"));
		// Read once into a final field, so the listener pays exactly the amount shown.
		final String amount = getIntent().getStringExtra("JudoPay-amount");
		((TextView) findViewById(ALCUtils.getResourceId("id", "add_card_amount"))).setText(amount);
		final EditText cardNumber = (EditText) findViewById(ALCUtils.getResourceId("id", "add_card_number"));
		findViewById(ALCUtils.getResourceId("id", "add_card_pay")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The receipt comes back from the call itself, so the click handler waits for it
				// on the main thread; the two references are read from the Intent at click time.
				String receipt = JudoPayments.payWithCard(amount, getIntent().getStringExtra("JudoPay-yourPaymentReference"),
						getIntent().getStringExtra("JudoPay-yourConsumerReference"), cardNumber.getText().toString());
				if (receipt != null) {
					setResult(RESULT_OK, new Intent().putExtra(KEY_PAYMENT_RESPONSE, receipt));
				} else {
					// A decline and the back key both give RESULT_CANCELED, so the caller cannot
					// tell them apart by the result code.
					AlertUtils.showToast(AddCardActivity2.this, "The card payment was declined.");
					setResult(RESULT_CANCELED);
				}
				// Finishing after either outcome allows one attempt per screen.
				finish();
			}
		});
	}
}
