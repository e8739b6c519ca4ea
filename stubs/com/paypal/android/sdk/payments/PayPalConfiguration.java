/*
 * Stand-in for the PayPal Android SDK's configuration (billing): the environment and client id that
 * PayPalService is started with.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {
	private String environment;
	private String clientId;

	public PayPalConfiguration() {
	}

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(environment);
		dest.writeString(clientId);
	}

	public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
		public PayPalConfiguration createFromParcel(Parcel in) {
			return new PayPalConfiguration().environment(in.readString()).clientId(in.readString());
		}

		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};
}
