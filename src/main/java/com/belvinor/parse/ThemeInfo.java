package com.belvinor.parse;

import java.util.ArrayList;

/** The app's theme as the back end describes it: layout, tabs, colours and ids. */
public class ThemeInfo {
	private ArrayList<Tab> tabsList;

	public ArrayList<Tab> getTabsList() {
		return tabsList;
	}

	public void setTabsList(ArrayList<Tab> tabsList) {
		this.tabsList = tabsList;
	}
}
