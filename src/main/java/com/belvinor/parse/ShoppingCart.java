/*
 * Read-only pair of a cart's type and address: two getters, no setters and no logic.
 */
package com.belvinor.parse;

/** The shop's cart of a product list: its type ("none" when there is no cart) and its web address. */
public class ShoppingCart {
	private String type;
	private String url;

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
