/*
 * A plain holder of an id and a title; it computes nothing and checks nothing.
 */
package com.belvinor.parse;

/** The Rss data of the back end; the screens that show it keep it in GlobalVariables. */
public class Rss {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
