package com.belvinor.ui.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * The pages of a PagedView: how many there are and the view of each.
 */
public abstract class PagedAdapter {
	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
