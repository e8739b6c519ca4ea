/*
 * Edits the billing details of the bag passed in the "shoppingBag" extra, prefilling the five
 * fields from its BillingInfo when it has one. Done checks every field, builds a new BillingInfo
 * from the trimmed texts and sets it on the bag. It returns the bag under "mShoppingBag" with
 * RESULT_OK, so the calling screen must read that key. Leaving by back sets no result, and nothing
 * is written to the cache here.
 */
package com.belvinor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belvinor.parse.BillingInfo;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.util.ALCUtils;

/**
 * The billing details of a menu order (entry type 32): name, phone, e-mail and address. Done puts
 * them into the bag and hands the bag back as "mShoppingBag".
 */
public class PersonalDetailActivity extends BaseMenuOrderActivity {

	private ShoppingBag mShoppingBag;
	private EditText mFirstName;
	private EditText mLastName;
	private EditText mPhone;
	private EditText mEmail;
	private EditText mAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderText("Billing");
		setHeaderIconImage("ic_header_billing");
		setFooterLeftButton(197, 31, "btn_order_done");
		mBtnFooterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDoneClick();
			}
		});
		mShoppingBag = getIntent().getParcelableExtra("shoppingBag");
		mMainContainer.addView(getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "personal_detail_view"), mMainContainer, false));
		mFirstName = (EditText) findViewById(ALCUtils.getResourceId("id", "billing_first_name"));
		mLastName = (EditText) findViewById(ALCUtils.getResourceId("id", "billing_last_name"));
		mPhone = (EditText) findViewById(ALCUtils.getResourceId("id", "billing_phone"));
		mEmail = (EditText) findViewById(ALCUtils.getResourceId("id", "billing_email"));
		mAddress = (EditText) findViewById(ALCUtils.getResourceId("id", "billing_address"));
		BillingInfo billingInfo = mShoppingBag.getBillingInfo();
		// A bag with no billing details yet leaves all fields empty.
		if (billingInfo != null) {
			mFirstName.setText(billingInfo.getFirstName());
			mLastName.setText(billingInfo.getLastName());
			mPhone.setText(billingInfo.getPhone());
			mEmail.setText(billingInfo.getEmail());
			mAddress.setText(billingInfo.getAddress());
		}
	}

	private void onDoneClick() {
		EditText[] fields = { mFirstName, mLastName, mPhone, mEmail, mAddress };
		// A field that is empty or holds only spaces stops the save with one toast; nothing is
		// kept until all five pass.
		for (EditText field : fields) {
			if (TextUtils.isEmpty(field.getText().toString().trim())) {
				showToastMessage("Please fill in all the billing details");
				return;
			}
		}
		// A fresh BillingInfo replaces the bag's old one whole, so every field comes from the
		// form.
		BillingInfo billingInfo = new BillingInfo();
		billingInfo.setFirstName(mFirstName.getText().toString().trim());
		billingInfo.setLastName(mLastName.getText().toString().trim());
		billingInfo.setPhone(mPhone.getText().toString().trim());
		billingInfo.setEmail(mEmail.getText().toString().trim());
		billingInfo.setAddress(mAddress.getText().toString().trim());
		mShoppingBag.setBillingInfo(billingInfo);
		Intent resultIntent = new Intent();
		resultIntent.putExtra("mShoppingBag", mShoppingBag);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
