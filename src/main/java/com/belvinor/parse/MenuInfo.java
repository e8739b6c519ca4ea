/*
 * The result of parseMenuResponse: the category type, the cart flag and one list whose entries are
 * either all MenuCategory or all SubMenu, depending on the type.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu or directory reply of the back end: category type "M" lists categories (MenuCategory),
 * type "S" lists items (SubMenu).
 */
public class MenuInfo {
	private String categoryType;
	private boolean usingCart;
	/**
	 * Created empty and returned by reference; the parser fills it through add.
	 */
	private List<MultiTierMenu> multiTierMenuList = new ArrayList<MultiTierMenu>();

	public String getCategoryType() {
		return categoryType;
	}

	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	public boolean isUsingCart() {
		return usingCart;
	}

	public void setUsingCart(boolean usingCart) {
		this.usingCart = usingCart;
	}

	public List<MultiTierMenu> getMultiTierMenuList() {
		return multiTierMenuList;
	}
}
