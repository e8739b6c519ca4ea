/*
 * Has no setters, so only the deserializer fills its fields and any field the server leaves out
 * stays null; price is kept as the server's text, not as a number.
 */
package com.belvinor.parse;

/**
 * One product row of the shop list. Jackson fills the fields through the getters' names, which
 * are the names the server sends.
 */
public class EcommerceProductItem {
	private String productId;
	private String productName;
	private String additionalInfo;
	private String price;
	private String productImageUrl;
	private String productDetailUrl;

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public String getPrice() {
		return price;
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public String getProductDetailUrl() {
		return productDetailUrl;
	}
}
