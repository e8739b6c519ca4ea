/*
 * Holds the order while it is built, and travels between components as one JSON string through
 * JsonParcel. With no naming strategy, Jackson uses the Java names as keys, e.g. totalPrice and
 * selectedPaymentMethod. Nothing here keeps totalPrice in step with items or chooses between
 * shippingInfo and pickupInfo; callers set each one.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The menu order being put together: its items and total, how it is delivered, the chosen payment
 * method and the billing details. It is cached between screens (MenuOrderCache) and posted to
 * pay_now.php as JSON.
 */
public class ShoppingBag implements Parcelable {
	/**
	 * Created empty and returned by reference, so callers add and remove items directly.
	 */
	private ArrayList<ProductItem> items = new ArrayList<ProductItem>();
	/**
	 * 0 until a caller sets it; adding items doesn't change it.
	 */
	private double totalPrice;
	private String currencyCode;
	/**
	 * "" until a delivery type is chosen, so checks need no null test.
	 */
	private String deliveryType = "";
	private String selectedBranch;
	/**
	 * "" until a method is chosen, like deliveryType.
	 */
	private String selectedPaymentMethod = "";
	/**
	 * Null until set; the nested classes below give the shape each one has in the JSON.
	 */
	private ShippingInfo shippingInfo;
	private PickupInfo pickupInfo;
	private BillingInfo billingInfo;

	public ArrayList<ProductItem> getItems() {
		return items;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public String getSelectedBranch() {
		return selectedBranch;
	}

	public void setSelectedBranch(String selectedBranch) {
		this.selectedBranch = selectedBranch;
	}

	public String getSelectedPaymentMethod() {
		return selectedPaymentMethod;
	}

	public void setSelectedPaymentMethod(String selectedPaymentMethod) {
		this.selectedPaymentMethod = selectedPaymentMethod;
	}

	public ShippingInfo getShippingInfo() {
		return shippingInfo;
	}

	public void setShippingInfo(ShippingInfo shippingInfo) {
		this.shippingInfo = shippingInfo;
	}

	public PickupInfo getPickupInfo() {
		return pickupInfo;
	}

	public void setPickupInfo(PickupInfo pickupInfo) {
		this.pickupInfo = pickupInfo;
	}

	public BillingInfo getBillingInfo() {
		return billingInfo;
	}

	public void setBillingInfo(BillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole bag, nested info included, becomes one string; CREATOR below reads it back
		// with the same mapper settings.
		JsonParcel.write(dest, this);
	}

	public static final Parcelable.Creator<ShoppingBag> CREATOR = new Parcelable.Creator<ShoppingBag>() {
		public ShoppingBag createFromParcel(Parcel in) {
			return JsonParcel.read(in, ShoppingBag.class);
		}

		public ShoppingBag[] newArray(int size) {
			return new ShoppingBag[size];
		}
	};

	/** Delivery of the order ("shipping"): the fee that the total carries on the payment screen. */
	public static class ShippingInfo {
		private ShippingFee shippingFee;

		public ShippingFee getShippingFee() {
			return shippingFee;
		}

		public void setShippingFee(ShippingFee shippingFee) {
			this.shippingFee = shippingFee;
		}
	}

	/**
	 * Wraps the fee, so it appears as a nested object under shippingFee in the bag's JSON; the
	 * amount is 0 until set.
	 */
	public static class ShippingFee {
		private double fee;

		public double getFee() {
			return fee;
		}

		public void setFee(double fee) {
			this.fee = fee;
		}
	}

	/** Pick-up of the order at the selected branch. */
	public static class PickupInfo {
	}
}
