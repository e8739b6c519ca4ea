/*
 * Order settings read by Jackson, whose snake-case naming maps currencyCode to "currency_code" and
 * paymentMethodList to "payment_method_list". The class has only getters; Jackson fills the
 * private fields behind them. It passes through a Parcel as that same JSON via JsonParcel.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.ArrayList;

/**
 * The order settings of a menu: its currency, the payment methods the restaurant takes and, when
 * it delivers, the delivery fee (null when orders are picked up).
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class MenuOrderSettings implements Parcelable {
	private String currencyCode;
	private String currencySymbol;
	/**
	 * 2 is kept when the reply has no currency_decimal.
	 */
	private int currencyDecimal = 2;
	/**
	 * A boxed Double, so "no fee" stays null through the JSON round trip instead of becoming 0.
	 */
	private Double shippingFee;
	private ArrayList<PaymentMethod> paymentMethodList = new ArrayList<PaymentMethod>();

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public int getCurrencyDecimal() {
		return currencyDecimal;
	}

	public Double getShippingFee() {
		return shippingFee;
	}

	public ArrayList<PaymentMethod> getPaymentMethodList() {
		return paymentMethodList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		JsonParcel.write(dest, this);
	}

	public static final Parcelable.Creator<MenuOrderSettings> CREATOR = new Parcelable.Creator<MenuOrderSettings>() {
		public MenuOrderSettings createFromParcel(Parcel in) {
			return JsonParcel.read(in, MenuOrderSettings.class);
		}

		public MenuOrderSettings[] newArray(int size) {
			return new MenuOrderSettings[size];
		}
	};
}
