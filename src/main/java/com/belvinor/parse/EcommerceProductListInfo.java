/*
 * Holds one page of products together with the refine settings, the cart and the paging text. As
 * further pages load, the object is extended in place by appending products and updating
 * currentPage, so it grows into the full list that is shown. The paging numbers stay strings, as
 * they were received.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/**
 * One page of the shop list with its refine settings, cart and paging, as the list request
 * answers it. Jackson fills it; the lists are never null.
 */
public class EcommerceProductListInfo {
	private ArrayList<EcommerceProductItem> productList = new ArrayList<EcommerceProductItem>();
	private ArrayList<EcommerceRefineCategory> refineSettings = new ArrayList<EcommerceRefineCategory>();
	private ShoppingCart shoppingCart;
	private String currentPage;
	private String totalPageCount;

	public ArrayList<EcommerceProductItem> getProductList() {
		return productList;
	}

	/** Adds a further page to the end of the list. */
	public void appendProductList(ArrayList<EcommerceProductItem> products) {
		// addAll copies the elements into this list and keeps no reference to the argument; a null
		// argument throws.
		productList.addAll(products);
	}

	public ArrayList<EcommerceRefineCategory> getRefineSettings() {
		return refineSettings;
	}

	public void setRefineSettings(ArrayList<EcommerceRefineCategory> refineSettings) {
		this.refineSettings = refineSettings;
	}

	public ShoppingCart getShoppingCart() {
		return shoppingCart;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getTotalPageCount() {
		return totalPageCount;
	}
}
