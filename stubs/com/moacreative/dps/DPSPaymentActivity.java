/*
 * Stand-in for the DPS card payment screen (billing): it finishes at once, cancelled (unpaid),
 * or, when a test has called DPSPayment.approveNextPayment(), with RESULT_OK and the transaction as XML in "raw_xml".
 */
package com.moacreative.dps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DPSPaymentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DPSPayment.approveNext) {
			DPSPayment.approveNext = false;
			Intent data = new Intent();
			data.putExtra("raw_xml", String.format(
					"<Txn><Success>1</Success><MerchantReference>%s</MerchantReference><Amount>%s</Amount><Currency>%s</Currency></Txn>",
					getIntent().getStringExtra("merchant_reference"), getIntent().getStringExtra("amount"),
					getIntent().getStringExtra("currency")));
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
