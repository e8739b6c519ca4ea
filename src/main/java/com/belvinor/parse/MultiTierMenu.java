/*
 * Base of both kinds of menu list entry; it holds only the title, which both kinds read from
 * "title".
 */
package com.belvinor.parse;

/**
 * One entry of a menu or directory list: a category of a multi-tier menu (MenuCategory) or an item
 * (SubMenu).
 */
public abstract class MultiTierMenu {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
