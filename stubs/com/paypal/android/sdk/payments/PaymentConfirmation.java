/*
 * Stand-in for the PayPal Android SDK's confirmation of an approved payment (billing).
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
	private final PayPalPayment payment;

	PaymentConfirmation(PayPalPayment payment) {
		this.payment = payment;
	}

	/** The confirmation as the SDK hands it to a server for verification. */
	public JSONObject toJSONObject() {
		try {
			return new JSONObject()
					.put("response", new JSONObject().put("state", "approved").put("intent", payment.paymentIntent))
					.put("payment", new JSONObject().put("amount", payment.amount.toPlainString())
							.put("currency_code", payment.currencyCode)
							.put("short_description", payment.shortDescription))
					.put("response_type", "payment");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(payment, flags);
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation(in.<PayPalPayment>readParcelable(PayPalPayment.class.getClassLoader()));
		}

		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
