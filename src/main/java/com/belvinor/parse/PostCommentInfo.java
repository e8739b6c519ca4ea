/*
 * One page as parseGuestBookCommentsResponse builds it: the page numbers from current_page and
 * total_pages, and that page's comments in reply order.
 */
package com.belvinor.parse;

import java.util.ArrayList;

/** One page of the comments on a guest book post. */
public class PostCommentInfo {
	private int currentPage;
	private int totalPageCount;
	/**
	 * Created empty and handed out by reference; the parser adds to it.
	 */
	private ArrayList<PostComment> mCommentList = new ArrayList<PostComment>();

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

	public ArrayList<PostComment> getCommentList() {
		return mCommentList;
	}
}
