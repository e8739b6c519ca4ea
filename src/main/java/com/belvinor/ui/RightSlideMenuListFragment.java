/*
 * Shows one of two lists in a single-choice ListView, chosen by isShowingRss: RSS feeds or
 * WordPress category maps. Both lists and their selection ids are kept, so setRssInfo and
 * setWPInfo switch views and each list keeps its own mark. The setAndUpdate methods replace a list
 * and its selection id and switch to it. Every change goes through notifyDataSetChanged, which
 * refreshes the adapter and re-checks the row whose id matches. A tap stores the row's id as the
 * shown list's selection and calls the host BaseActivity's toggle.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.parse.Rss;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The right sliding menu: the RSS feeds or the WordPress categories ("id", "title") of the
 * current tab, the one of the selection id marked. A tap selects it and closes the menu.
 */
public class RightSlideMenuListFragment extends Fragment {

	private ListView mListView;
	private List<Rss> mRssList = new ArrayList<Rss>();
	/**
	 * Each map holds a category under the keys "id" and "title".
	 */
	private List<HashMap<String, String>> mWPList = new ArrayList<HashMap<String, String>>();
	private String mRssSelectionID;
	private String mWPSelectionID;
	/**
	 * The adapter, titles, ids and clicks all read this flag, so it should change only with a
	 * refresh after it, as setRssInfo and setWPInfo do.
	 */
	private boolean isShowingRss = true;

	private final BaseAdapter mAdapter = new BaseAdapter() {

		public int getCount() {
			return isShowingRss ? mRssList.size() : mWPList.size();
		}

		public Object getItem(int position) {
			return isShowingRss ? mRssList.get(position) : mWPList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
					.inflate(ALCUtils.getResourceId("layout", "left_menu_row"), parent, false);
			// The shared row layout's icon is hidden; only the title is filled.
			row.findViewById(ALCUtils.getResourceId("id", "icon")).setVisibility(View.GONE);
			((TextView) row.findViewById(ALCUtils.getResourceId("id", "title"))).setText(getTitle(position));
			return row;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new ListView(inflater.getContext());
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isShowingRss) {
					mRssSelectionID = mRssList.get(position).getId();
				} else {
					mWPSelectionID = mWPList.get(position).get("id");
				}
				// The mark is set again from the stored id rather than from the tapped position.
				notifyDataSetChanged();
				((BaseActivity) getActivity()).toggle();
			}
		});
		return mListView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lists set before the view existed get their mark here.
		notifyDataSetChanged();
	}

	private String getTitle(int position) {
		return isShowingRss ? mRssList.get(position).getTitle() : mWPList.get(position).get("title");
	}

	private String getId(int position) {
		return isShowingRss ? mRssList.get(position).getId() : mWPList.get(position).get("id");
	}

	public void setAndUpdateRSSInfoToRightSlideMenu(String selectionID, List<Rss> rssList) {
		mRssSelectionID = selectionID;
		// The list is kept by reference, so the caller's later changes show at the next refresh.
		mRssList = rssList;
		setRssInfo();
	}

	public void setAndUpdateWPInfoToRightSlideMenu(String selectionID, List<HashMap<String, String>> categoryList) {
		mWPSelectionID = selectionID;
		mWPList = categoryList;
		setWPInfo();
	}

	/** Shows the RSS feeds last set. */
	public void setRssInfo() {
		isShowingRss = true;
		notifyDataSetChanged();
	}

	/** Shows the WordPress categories last set. */
	public void setWPInfo() {
		isShowingRss = false;
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
		// Before onCreateView there is no list view; the selection id is kept and marked at the
		// next refresh, as onResume does.
		if (mListView != null) {
			String selectionID = isShowingRss ? mRssSelectionID : mWPSelectionID;
			// Clearing first drops a mark left from the other list or an old id. Rows with a null
			// id are never checked, and with several equal ids single choice leaves the last one
			// checked.
			mListView.clearChoices();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (getId(i) != null && getId(i).equals(selectionID)) {
					mListView.setItemChecked(i, true);
				}
			}
		}
	}
}
