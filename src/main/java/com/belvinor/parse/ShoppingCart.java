package com.belvinor.parse;

import java.io.Serializable;

/** The shop's cart of a product list: its type ("none" when there is no cart) and its web address. */
public class ShoppingCart implements Serializable {
	private String type;
	private String url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
