/*
 * A MultiTierMenu with a category id; parseMenuResponse fills it from an "M" reply's id and title.
 */
package com.belvinor.parse;

/** A category of a multi-tier menu, shown in the category grid; its items are fetched by its id. */
public class MenuCategory extends MultiTierMenu {
	private String categoryId;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
}
