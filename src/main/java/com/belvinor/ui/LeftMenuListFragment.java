/*
 * Builds the left sliding menu from the theme held in GlobalVariables. refreshMenu copies the
 * theme's tabs into mTabs, the adapter draws one row per tab through bindTabRow, and setSelection
 * checks the rows of the selected type. The selected type is kept even before the view exists, and
 * onCreateView applies it through refreshMenu. Tapping a row asks the host BaseActivity to open
 * the tab at that index.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * The left sliding menu: a Home row above the theme's tabs with their badges; the row of the
 * current tab is selected ("-1" = none, the Home row). A tap opens that tab.
 */
public class LeftMenuListFragment extends Fragment {

	private static final String LOGID = LeftMenuListFragment.class.getSimpleName();

	private ListView mListView;
	private View mHomeRow;
	private TextView mHomeTextView;
	private ImageView mHomeImageView;
	/**
	 * A copy of the theme's tabs, refilled by refreshMenu. List positions equal indexes in it,
	 * because the Home row is a separate view.
	 */
	private final ArrayList<Tab> mTabs = new ArrayList<Tab>();
	private String mSelectedTabType = "-1";

	private final BaseAdapter mAdapter = new BaseAdapter() {

		public int getCount() {
			return mTabs.size();
		}

		public Object getItem(int position) {
			return mTabs.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is bound again in full, since it still shows the previous tab's icon,
			// title and badge.
			View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
					.inflate(ALCUtils.getResourceId("layout", "left_menu_row"), parent, false);
			bindTabRow(row, mTabs.get(position));
			return row;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ALCUtils.getResourceId("layout", "left_menu_list"), container, false);
		mHomeRow = view.findViewById(ALCUtils.getResourceId("id", "left_menu_home"));
		mHomeTextView = (TextView) view.findViewById(ALCUtils.getResourceId("id", "home_text"));
		mHomeImageView = (ImageView) view.findViewById(ALCUtils.getResourceId("id", "home_icon"));
		mListView = (ListView) view.findViewById(ALCUtils.getResourceId("id", "left_menu_list"));
		mListView.setAdapter(mAdapter);

		// The freestyle layout's Home is its freestyle screen; the left sliding one shows the app name.
		if ("freestyle".equalsIgnoreCase(GlobalVariables.getInstance().getCurrentInterfaceType())) {
			mHomeTextView.setText(ALCUtils.getResourceId("string", "home"));
			mHomeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		} else {
			mHomeTextView.setText(ALCUtils.getApplicationName());
			mHomeTextView.setGravity(Gravity.CENTER);
			mHomeImageView.setVisibility(View.GONE);
		}
		mHomeRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onHomeClick();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position goes to startRequiredActivity unchanged; no header row in this list
				// shifts it.
				ALCUtils.debugLog(LOGID, "onItemClick(): " + position);
				((BaseActivity) getActivity()).startRequiredActivity(position, false);
				// The activity of another tab takes over; the same tab stays selected.
				setSelection(mSelectedTabType);
			}
		});
		refreshMenu();
		return view;
	}

	/** Shows the tab's icon, title and badge (2439 marks a new notification or version: "N"). */
	static void bindTabRow(View row, Tab tab) {
		((ImageView) row.findViewById(ALCUtils.getResourceId("id", "icon"))).setImageBitmap(tab.getTabBitmap());
		((TextView) row.findViewById(ALCUtils.getResourceId("id", "title"))).setText(tab.getTitle());
		TextView badge = (TextView) row.findViewById(ALCUtils.getResourceId("id", "tab_badge"));
		if (tab.getTabBadgeCount() > 0) {
			// Counts of 0 or below hide the badge; a count of 5 shows "5".
			badge.setText(tab.getTabBadgeCount() == 2439 ? "N" : String.valueOf(tab.getTabBadgeCount()));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	/** Home goes back to the freestyle screen, or just closes the menu. */
	private void onHomeClick() {
		BaseActivity activity = (BaseActivity) getActivity();
		// Finishing happens only in the freestyle layout, and only when this activity is not the
		// freestyle screen itself; every other case, including the freestyle screen, toggles the
		// menu.
		if (activity.getCurrentLayoutType().equalsIgnoreCase("freestyle") && !activity.isFreestyleActivity) {
			setSelection("-1");
			activity.finish();
		} else {
			activity.toggle();
		}
	}

	/** Shows the theme's tabs with the row of the tab type selected. */
	public void setAndUpdateLeftSlideMenuInfo(String tabType) {
		// A null type becomes "-1", so the Home row is selected.
		mSelectedTabType = tabType != null ? tabType : "-1";
		refreshMenu();
	}

	/** Reads the tabs and their badges again from the theme. */
	public void refreshMenu() {
		mTabs.clear();
		if (GlobalVariables.getInstance().getThemeInfo() != null) {
			// Copies the list as it is now; later changes to the theme show only after the next
			// refreshMenu.
			mTabs.addAll(GlobalVariables.getInstance().getThemeInfo().getTabsList());
		}
		// Before onCreateView the list doesn't exist yet; the tabs are still copied, and
		// onCreateView's own refreshMenu shows them.
		if (mListView != null) {
			mAdapter.notifyDataSetChanged();
			setSelection(mSelectedTabType);
		}
	}

	/** Selects the row of the tab type; "-1" selects none but the Home row. */
	public void setSelection(String tabType) {
		mSelectedTabType = tabType;
		if (mListView == null) {
			return;
		}
		// Clearing first leaves only the matching rows checked. Two tabs of the same type both get
		// checked, and an unknown type checks none.
		mListView.clearChoices();
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).getType().equalsIgnoreCase(tabType)) {
				mListView.setItemChecked(i, true);
			}
		}
		// Any tab type clears the Home row; only "-1" activates it.
		mHomeRow.setActivated("-1".equals(tabType));
		mAdapter.notifyDataSetChanged();
	}

	public TextView getHomeTextView() {
		return mHomeTextView;
	}

	public ImageView getHomeImageView() {
		return mHomeImageView;
	}
}
