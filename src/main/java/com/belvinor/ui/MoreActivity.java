/*
 * Lists the tabs from index FIRST_MORE_TAB on in a ListView added to the shell's container.
 * Adapter position p stands for tab p + 4 in getItem, getView and the click alike, so the offset
 * must change in all three together. A tap passes that absolute tab index to
 * startRequiredActivity.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.parse.Tab;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.List;

/**
 * The More tab of the tabs layout: lists the tabs from the fifth on; a tap opens one above
 * this screen, whose More header button comes back here.
 */
public class MoreActivity extends BaseActivity {

	/**
	 * Index 4 is the fifth tab, so with 7 tabs the list shows tabs 4, 5 and 6 at positions 0 to 2.
	 */
	private static final int FIRST_MORE_TAB = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final List<Tab> tabs = getThemeInfo().getTabsList();
		ListView listView = new ListView(this);
		mViewContainer.addView(listView);
		listView.setAdapter(new BaseAdapter() {

			public int getCount() {
				return tabs.size() - FIRST_MORE_TAB;
			}

			public Object getItem(int position) {
				return tabs.get(FIRST_MORE_TAB + position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A row handed back by the ListView is reused; bindTabRow fills it as the left
				// menu does, then the title takes the theme's title colour.
				View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
						.inflate(ALCUtils.getResourceId("layout", "left_menu_row"), parent, false);
				LeftMenuListFragment.bindTabRow(row, tabs.get(FIRST_MORE_TAB + position));
				((TextView) row.findViewById(ALCUtils.getResourceId("id", "title")))
						.setTextColor(ALCSettings.TITLE_FONT_COLOR);
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startRequiredActivity(FIRST_MORE_TAB + position, true);
			}
		});
	}
}
