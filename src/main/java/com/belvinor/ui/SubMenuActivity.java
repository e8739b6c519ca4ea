/*
 * Loads and lists the SubMenu items of one category or one search. onCreate builds a
 * SectionListAdapter over a single-tier MenuAdapter that shares mSubMenuList, then requests
 * v2/menus.php. A MenusReplyHandler passes the reply to updateSubMenus, which refills the shared
 * list in place, adds distances and refreshes both adapters. A tap puts the item, with the menu's
 * cart flag, into GlobalVariables and starts MenuDetailActivity, which reads it from there.
 * getMenusURL and MenusReplyHandler are package-level so MenuDetailActivity fetches a scanned item
 * the same way.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.MenuInfo;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.adapter.MenuAdapter;
import com.belvinor.ui.adapter.SectionListAdapter;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.LocationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The items of a menu's category (NORMAL, extras menu_cat_id and menu_cat_title) or the items found
 * by a search (SEARCH, extra search_query), in sections by category. A tap opens the item's
 * detail.
 */
@SuppressLint("HandlerLeak")
public class SubMenuActivity extends BaseActivity {

	/**
	 * Read from the SUB_MENU_TYPE extra; it decides the request parameters, the header and the
	 * empty-list text.
	 */
	public enum SubMenuType {
		NORMAL, SEARCH
	}

	private View loadingView;
	private TextView noMenuText;
	private ListView mListView;
	private MenuAdapter mMenuAdapter;
	private SectionListAdapter mSectionListAdapter;
	private MenuInfo mMenuInfo;
	/**
	 * MenuAdapter is given this same list object, so it must be cleared and refilled in place,
	 * never replaced.
	 */
	private ArrayList<MultiTierMenu> mSubMenuList = new ArrayList<MultiTierMenu>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRootActivity = false;
		addActivityLayout("activity_sub_menu");

		loadingView = findViewById(ALCUtils.getResourceId("id", "loading_view"));
		noMenuText = (TextView) findViewById(ALCUtils.getResourceId("id", "no_menu_text"));
		noMenuText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		mListView = (ListView) findViewById(ALCUtils.getResourceId("id", "sub_menu_list"));

		mMenuAdapter = new MenuAdapter(this);
		mMenuAdapter.setAdapterType(MenuAdapter.MenuAdapterType.SINGLETIER);
		mMenuAdapter.setListData(mSubMenuList);
		mMenuAdapter.setIsShowDividers(true);
		mSectionListAdapter = new SectionListAdapter(getLayoutInflater(), mMenuAdapter);
		mListView.setAdapter(mSectionListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Section headers and other entries are not SubMenu, so tapping them does nothing.
				if (adapterView.getItemAtPosition(position) instanceof SubMenu) {
					// Disabled until onResume, so a second tap does not open the detail twice.
					mListView.setEnabled(false);
					SubMenu subMenu = (SubMenu) adapterView.getItemAtPosition(position);
					// mMenuInfo is set by the same reply that fills the list, so it exists
					// whenever a SubMenu row can be tapped.
					subMenu.setUsingCart(mMenuInfo.isUsingCart());
					GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
					startMenuDetailActivity();
				}
			}
		});

		if (getSubMenuType() == SubMenuType.NORMAL) {
			setHeaderTitle(getIntent().getStringExtra(MenuActivity.MENU_CAT_TITLE));
		} else {
			// The search query is shown in quotes, e.g. "pasta".
			setHeaderTitle(String.format("\"%s\"", getIntent().getStringExtra(MenuActivity.SEARCH_QUERY)));
		}
		requestToGetSubMenus();
	}

	private SubMenuType getSubMenuType() {
		return (SubMenuType) getIntent().getSerializableExtra(MenuActivity.SUB_MENU_TYPE);
	}

	/**
	 * Asks for the category's items, or for the items matching the search query.
	 */
	private void requestToGetSubMenus() {
		loadingView.setVisibility(View.VISIBLE);
		// Example: category 12 gives cid=12; a search for fish & chips gives
		// cid=0&search=fish+%26+chips.
		String params = getSubMenuType() == SubMenuType.NORMAL ? "cid=" + getIntent().getStringExtra(MenuActivity.MENU_CAT_ID)
				: "cid=0&search=" + encode(getIntent().getStringExtra(MenuActivity.SEARCH_QUERY));
		getHttpConnection().setHandler(new MenusReplyHandler(this, loadingView) {
			@Override
			void onMenuInfo(MenuInfo menuInfo) {
				updateSubMenus(menuInfo);
			}
		});
		getHttpConnection().get(getMenusURL(getIntent(), params));
	}

	/**
	 * v2/menus.php for the restaurant and the tab's type (extra tab_type), with the further parameters.
	 */
	static String getMenusURL(Intent intent, String params) {
		// Any tab_type other than Directory, in any case, asks for the menu type; the extra must
		// be present, since equalsIgnoreCase is called on it.
		String type = intent.getStringExtra("tab_type").equalsIgnoreCase("Directory") ? "directory" : "menu";
		// Example: rid 7, type menu and params cid=12 give the API base URL followed by
		// v2/menus.php?rid=7&type=menu&api_ver=4&cid=12.
		return String.format("%sv2/menus.php?rid=%s&type=%s&api_ver=4&%s", ALCSettings.getApiURL(),
				GlobalVariables.getInstance().getRestaurantId(), type, params);
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The Java platform must support UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	private void updateSubMenus(MenuInfo menuInfo) {
		mMenuInfo = menuInfo;
		// The earlier reply's items are replaced; entries that are not SubMenu are dropped.
		mSubMenuList.clear();
		// The location is read once and used for every item of this reply.
		Location currentLocation = getLocation();
		for (MultiTierMenu multiTierMenu : menuInfo.getMultiTierMenuList()) {
			if (multiTierMenu instanceof SubMenu) {
				SubMenu subMenu = (SubMenu) multiTierMenu;
				// As on the tab's list, only places with a location get a distance.
				if (!Double.isNaN(subMenu.getLatitude()) && !Double.isNaN(subMenu.getLongitude())) {
					// The distance in metres from the current location becomes a text in Km stored
					// on the item for its row.
					double dist = LocationUtils.getDistanceInMeters(subMenu.getLatitude(), subMenu.getLongitude(), currentLocation);
					subMenu.setDistanceWithUnit(LocationUtils.getDistance(dist, "Km"));
				}
				mSubMenuList.add(subMenu);
			}
		}
		// The inner adapter is refreshed before the section adapter that wraps it.
		mMenuAdapter.notifyDataSetChanged();
		mSectionListAdapter.notifyDataSetChanged();
		noMenuText.setText(getSubMenuType() == SubMenuType.SEARCH ? "No Items Found" : "No Items Added");
		noMenuText.setVisibility(mSubMenuList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * A v2/menus.php reply to a screen pushed from the tab: its loading view goes, a reply that reads
	 * goes to onMenuInfo, a failure is told.
	 */
	abstract static class MenusReplyHandler extends Handler {
		private final BaseActivity mActivity;
		private final View mLoadingView;

		MenusReplyHandler(BaseActivity activity, View loadingView) {
			mActivity = activity;
			mLoadingView = loadingView;
		}

		abstract void onMenuInfo(MenuInfo menuInfo);

		@Override
		public void handleMessage(Message message) {
			// Each known outcome hides the loading view; any other message code is ignored and
			// leaves it showing.
			switch (message.what) {
			case HttpConnection.DID_SUCCEED:
				mLoadingView.setVisibility(View.GONE);
				// The reply body is the message's String obj; a null parse result is treated as a
				// bad reply and only toasted.
				MenuInfo menuInfo = mActivity.getJSONResponseParseHandler().parseMenuResponse((String) message.obj, false);
				if (menuInfo != null) {
					onMenuInfo(menuInfo);
				} else {
					ALCUtils.debugLog(mActivity.getClass().getSimpleName(), "Parsing Exception: Invalid JSON response");
					mActivity.showToastMessage(AlertUtils.REQUEST_FAILED);
				}
				break;
			case HttpConnection.DID_ERROR:
				mLoadingView.setVisibility(View.GONE);
				mActivity.showToastMessage(AlertUtils.REQUEST_FAILED);
				break;
			case HttpConnection.NO_CONNECTION:
				mLoadingView.setVisibility(View.GONE);
				mActivity.showToastMessage(AlertUtils.NO_CONNECTION);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The detail reads the item from GlobalVariables, so only tab extras go in the intent; it
	 * needs tab_type again for the map and for a scanned lookup.
	 */
	private void startMenuDetailActivity() {
		Intent menuDetailIntent = new Intent(this, MenuDetailActivity.class);
		menuDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		menuDetailIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
		menuDetailIntent.putExtra("is_favorite", false);
		startActivity(menuDetailIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Turns the list back on after the last tap disabled it, once the detail screen closes and
		// this one returns.
		mListView.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// A pushed screen: back returns to the tab.
		finish();
	}
}
