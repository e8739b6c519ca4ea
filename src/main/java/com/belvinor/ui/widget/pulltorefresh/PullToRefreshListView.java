/*
 * Supplies a ListView, built from this view's attributes, as the content PullToRefreshBase wraps;
 * the base constructor then clears its id.
 */
package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that refreshes when pulled down; the ListView takes this view's attributes. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}
}
