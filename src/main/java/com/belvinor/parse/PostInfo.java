/*
 * One page as parseGuestBookPostsResponse builds it: current_page, total_pages and that page's
 * posts in reply order, added to the list the getter returns.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/** One page of guest book posts. */
public class PostInfo {
	private int currentPage;
	private int totalPageCount;
	private ArrayList<Post> mPostList = new ArrayList<Post>();

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}

	public ArrayList<Post> getPostList() {
		return mPostList;
	}
}
