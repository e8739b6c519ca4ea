/*
 * A plain bag line that computes nothing: no total, no rounding and no limits on price or
 * quantity.
 */
package com.belvinor.parse;

/** One menu item in the shopping bag: what it is, its unit price and how many are ordered. */
public class ProductItem {
	private String productId;
	private String productName;
	private double price;
	/**
	 * Starts at 1, so an item added without setting a quantity counts once.
	 */
	private int quantity = 1;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
