/*
 * Adds the base_list layout below the inherited header and wires its pull-to-refresh list back to
 * this activity. Taps arrive at onItemClick and pulls at onRefresh, both empty here so that
 * subclasses override them. Subclasses set their adapter through setListAdapter, which also keeps
 * it for getListAdapter. They switch between the list and map frames with showListFrame and
 * showMapFrame, which also turn the sliding menu's touch back on and off.
 */
package com.belvinor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshListView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.google.android.gms.maps.MapView;

/**
 * The base of the list screens (guest book, shop): a pull-to-refresh list with one row ahead of
 * the data, the loading and empty views, and a map frame that can take the list's place. Its
 * layout (base_list) also holds the views the screens look up themselves: the guest book's
 * compose form and time line, the shop detail's footer bar.
 */
public class BaseListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView mPullRefreshListView;
	/** The adapter as set, not the wrapper ListView puts around it for the header and footers. */
	private ListAdapter mListAdapter;
	private View mListFrame;
	private View mMapFrame;
	private MapView mMapView;
	private View mLoadingView;
	private TextView mEmptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivityLayout("base_list");
		mListFrame = findViewById(ALCUtils.getResourceId("id", "list_frame"));
		mMapFrame = findViewById(ALCUtils.getResourceId("id", "map_frame"));
		mMapView = (MapView) findViewById(ALCUtils.getResourceId("id", "mapview"));
		mLoadingView = findViewById(ALCUtils.getResourceId("id", "loading_view"));
		// The empty text is shown or hidden only through showEmptyTextView; setEmptyText changes
		// just its words.
		mEmptyText = (TextView) findViewById(ALCUtils.getResourceId("id", "empty_text"));
		mEmptyText.setTextColor(ALCSettings.TITLE_FONT_COLOR);

		mPullRefreshListView = (PullToRefreshListView) findViewById(ALCUtils.getResourceId("id", "pull_refresh_list"));
		// Both the refresh listener and, below, the item-click listener are this activity, so
		// subclasses react by overriding rather than by setting listeners.
		mPullRefreshListView.setOnRefreshListener(this);
		// One row ahead of the data: the screens count their positions from it (row 1 is the
		// first item). No adapter is set here: each screen adds its footer first, then sets its own.
		View topRow = new View(this);
		topRow.setMinimumHeight(ALCUtils.dpToPx(8));
		// Passing false makes the top row unselectable, so taps on it never reach onItemClick; a
		// tap on position 3 is adapter index 2.
		getListView().addHeaderView(topRow, null, false);
		getListView().setOnItemClickListener(this);
	}

	public ListView getListView() {
		return mPullRefreshListView.getRefreshableView();
	}

	public void setListAdapter(ListAdapter adapter) {
		mListAdapter = adapter;
		getListView().setAdapter(adapter);
	}

	public ListAdapter getListAdapter() {
		return mListAdapter;
	}

	/** A tap on a row; the screens open the row's item. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/** The list was pulled down; the screens reload and then call onPullToRefreshComplete. */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	public void onPullToRefreshComplete() {
		mPullRefreshListView.onRefreshComplete();
	}

	public void showLoadingView(boolean value) {
		// GONE, not INVISIBLE, so a hidden view takes no layout space.
		mLoadingView.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	public void setEmptyText(String text) {
		mEmptyText.setText(text);
	}

	public void showEmptyTextView(boolean value) {
		mEmptyText.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/** The map of the map frame; the screen that shows it drives its life cycle. */
	public MapView getMapView() {
		return mMapView;
	}

	/**
	 * Shows the list in place of the map. Sliding-menu touch, turned off for the map, comes back
	 * except in the tabs layout.
	 */
	protected void showListFrame() {
		mListFrame.setVisibility(View.VISIBLE);
		mMapFrame.setVisibility(View.GONE);
		// Any layout type but "tabs", such as "freestyle" or "left_sliding", gets both the main
		// and the left sliding menu back.
		if (!getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			enableSlidingMenu();
			enableLeftSlidingMenu();
		}
	}

	/** Shows the map in place of the list; the sliding menu takes no touch over the map. */
	protected void showMapFrame() {
		mListFrame.setVisibility(View.GONE);
		mMapFrame.setVisibility(View.VISIBLE);
		// Only touch is turned off, and showListFrame is what brings it back. So the menu returns
		// only after a later switch back to the list.
		disableSlidingMenuTouch();
	}
}
