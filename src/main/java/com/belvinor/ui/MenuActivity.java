/*
 * Shows a restaurant's menu or directory, first from a cached JSON response and then from the
 * server. On create it parses any cached response and draws it at once, then sends a version
 * request; when no cache backs the screen or the versions differ, it fetches the full menu, caches
 * it and rebuilds the screen through updateMenu. Category type "M" fills a pull-to-refresh grid of
 * categories, while type "S" fills a section list whose first two entries are placeholders. A
 * Directory tab with type "S" can also switch to a map of markers. The flags
 * isCacheMenuJsonFileExists, isPullToRefresh and isGridPullToRefresh are shared by the refresh
 * paths and both Handler classes. Each success, no-connection or error outcome ends in
 * checkAndStartMenuDetailActivity, either directly or through the full-menu request.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.MenuCategory;
import com.belvinor.parse.MenuInfo;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.ui.adapter.MenuAdapter;
import com.belvinor.ui.adapter.MenuCategoryAdapter;
import com.belvinor.ui.adapter.SectionListAdapter;
import com.belvinor.ui.widget.RefreshableListView;
import com.belvinor.ui.widget.SectionListView;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshGridView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.LocationUtils;
import com.belvinor.util.MenuOrderCache;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The two Handler subclasses below are inner classes that call this activity's methods directly,
 * and this annotation silences lint's warning about that.
 */
@SuppressLint("HandlerLeak")
public class MenuActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener{
	
	private final String LOGID = MenuActivity.class.getSimpleName();
	
	/**
	 * Shown while the first load runs; the adapter setup methods and the request handlers hide it
	 * again.
	 */
	private View loadingView;
	
	// Grid view and Category
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * The GridView inside mPullRefreshGridView; item clicks are handled on this inner view.
	 */
	private GridView mCategoryGridView;
	/**
	 * Container for the category grid, made visible only for category type "M".
	 */
	private RelativeLayout mGridFrame;
	
	// SectionList and Submenu
	private FrameLayout mMenuFrame;
	private SectionListView mMenuSectionListView;
	private TextView noMenuText;	
	/**
	 * Wraps mMenuAdapter to add section headers; it is nulled when the menu switches to type "M".
	 */
	private SectionListAdapter mSectionListAdapter;
	private MenuAdapter mMenuAdapter;	
	private MenuCategoryAdapter mMenuCategoryAdapter;
	
	/**
	 * The last menu parsed from the cache or the server, null until one parse succeeds; most
	 * header and list methods test it for null first.
	 */
	private MenuInfo mMenuInfo;	
	/**
	 * Backing list shared by both list adapters and by the map markers. Each adapter setup
	 * replaces it with a new list, and updateMenu then appends the menu entries to that list.
	 */
	private ArrayList<MultiTierMenu> mMultiTierList;
	
	/**
	 * The header buttons below are created only in some branches of setHeaderButtons, so any of
	 * them may still be null.
	 */
	private ImageButton mCartButton;
	private TextView cartBadge;
	private ImageButton mReloadButton;
	private ImageButton mSearchButton;
	public LinearLayout mSearchMainLayout;
	private EditText mSearchField;
	private ImageButton mClearBtn, mCancelBtn;
	
	public static final String CART_BUTTON 		= "cart";
	public static final String RELOAD_BUTTON 	= "reload";
	
	/**
	 * Raw cached JSON, compared with the server's version response in MenusVersionRequestHandler.
	 */
	private String cacheResponse;
	/**
	 * True only while a readable cache backs the screen. Refresh and reload set it to false, which
	 * makes the version handler fetch the full menu and lets failure toasts appear.
	 */
	private boolean isCacheMenuJsonFileExists = false;
	
	/**
	 * Set while a section-list pull refresh is pending; onReloadClick is ignored while this or
	 * isGridPullToRefresh is set.
	 */
	private boolean isPullToRefresh = false;
	private boolean isGridPullToRefresh = false;
	
	public static final String CAT_ID 			= "cat_id"; 
	public static final String CAT_TITLE 		= "cat_title"; 
	/**
	 * The keys MENU_CAT_ID through SEARCH_QUERY are the extras that startSubMenuActivity puts on
	 * its intent.
	 */
	public static final String MENU_CAT_ID 		= "menu_cat_id"; 
	public static final String MENU_CAT_TITLE 	= "menu_cat_title";
	public static final String SUB_MENU_TYPE 	= "sub_menu_type";
	public static final String SEARCH_QUERY 	= "search_query";
	
	// Map..
	private MapView mMapView;
	/**
	 * Null until mMapView returns a map; onPause sets it back to null and onResume fetches it
	 * again.
	 */
	private GoogleMap mMap;
	/**
	 * Maps each marker to its index in mMultiTierList, so an info-window click can find its item.
	 */
	private HashMap<Marker, Integer> mMarkerPositionMap = new HashMap<Marker, Integer>();
	private ImageButton mMapButton;
	private FrameLayout mMapFrame;
	private ImageButton mListButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: views must exist before the cached menu is drawn into them, and the
		// cache is shown before the server request is sent.
		super.onCreate(savedInstanceState);		
		addActivityLayout("fragment_menu");

		setupViews(savedInstanceState);
		
		initCacheInfoIfAny();

		requestToGetMenusVersionForRestaurantID();	
		// With no cache, mMenuInfo is still null here, so only the non-map buttons are set up;
		// updateMenu calls this again once a menu is parsed.
		setHeaderButtons();
	}
	
	/**
	 * Setting up views
	 */
	private void setupViews(Bundle savedInstanceState) {
		// Every view is looked up by its resource name through ALCUtils.getResourceId.
		loadingView = findViewById(ALCUtils.getResourceId("id", "loading_view"));
		
		mGridFrame = (RelativeLayout) findViewById(ALCUtils.getResourceId("id", "grid_frame"));
		
		mMenuFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "menu_frame"));
		mMapFrame = (FrameLayout) findViewById(ALCUtils.getResourceId("id", "map_frame"));

		noMenuText = (TextView) findViewById(ALCUtils.getResourceId("id", "no_menu_text"));
		noMenuText.setText("No Items Added");

		// Grid view Category
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(ALCUtils.getResourceId("id", "category_grid"));
		// The label appears only after an earlier grid pull refresh has stored a time in
		// setUpdatedCurrentTime.
		if(getLastUpdatedTime().length() > 0){
			mPullRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: "+getLastUpdatedTime());
		}
		mCategoryGridView = mPullRefreshGridView.getRefreshableView();

		// List view Submenu
		mMenuSectionListView = (SectionListView) findViewById(ALCUtils.getResourceId("id", "section_list_view"));
		// Pull refresh on the section list goes through OnPullToRefreshListener.
		mMenuSectionListView.setOnUpdateTask(new OnPullToRefreshListener());
		mMenuSectionListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		
		// Search Bar		
		mSearchMainLayout = (LinearLayout) findViewById(ALCUtils.getResourceId("id", "search_main_layout"));
		mSearchMainLayout.setVisibility(View.VISIBLE);
		mSearchMainLayout.setBackgroundDrawable(ALCUtils.getHeaderGradient());
		mSearchField = (EditText) findViewById(ALCUtils.getResourceId("id", "article_search"));
		
		// Clear(X) Button
		mClearBtn = (ImageButton)findViewById(ALCUtils.getResourceId("id", "btn_clear"));
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchField.setText("");
			}
		});
		// Cancel Button
		mCancelBtn = (ImageButton)findViewById(ALCUtils.getResourceId("id", "btn_cancel"));
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSearchBar();
			}
		});
		
		mSearchField.addTextChangedListener(new SearchFieldWatcher());
		mSearchField.setOnEditorActionListener(new SoftKeyListener());
		// The search bar starts hidden and is shown only by the search button.
		hideSearchBar();
		
		mMapView = (MapView) findViewById(ALCUtils.getResourceId("id", "mapview"));
		// The MapView needs its lifecycle calls forwarded, starting with this one; onResume,
		// onPause, onLowMemory and onDestroy below forward the rest.
		mMapView.onCreate(savedInstanceState);		
		// This may leave mMap null if no map is ready yet, and onResume tries again.
		setUpMapIfNeeded();
		try {
			// The Maps initializer must run before BitmapDescriptorFactory and CameraUpdateFactory
			// are used in addMarkersToMap; a failure is only printed.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		
		// Section list view click event
		mMenuSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Any tap stops a pending list refresh animation, even when nothing is opened.
				notifyMenuSectionListPullToRefreshComplete();
				
				// Row 0 is never opened, and other rows open only if they hold a SubMenu.
				if(position > 0 && adapterView.getItemAtPosition(position) instanceof SubMenu){
					// Disabled to block repeated taps while the detail screen starts; onResume
					// enables it again.
					mMenuSectionListView.setEnabled(false);					
					SubMenu subMenu = (SubMenu) adapterView.getItemAtPosition(position);
					// The item receives the menu's cart flag before it is stored globally for
					// MenuDetailActivity.
					subMenu.setUsingCart(mMenuInfo.isUsingCart());
					GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
					startMenuDetailActivity();
				}
			}
		});						
		
		// GridView click event
		mCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Disabled until onResume, like the section list.
				mCategoryGridView.setEnabled(false);
				notifyGridViewPullToRefreshComplete();
				
				if(adapterView.getItemAtPosition(position) instanceof MenuCategory){
					hideSearchBar();
					MenuCategory menuCat = (MenuCategory) adapterView.getItemAtPosition(position);
					// A normal category listing, passing an empty search query.
					startSubMenuActivity(menuCat.getCategoryId(), menuCat.getTitle(), SubMenuActivity.SubMenuType.NORMAL, "");
				}	
			}
		});
		
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				// On Pull Down
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					if(getLastUpdatedTime().length() > 0){
						mPullRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel("Last Updated: "+getLastUpdatedTime());
					}
					// The flag tells MenusRequestHandler to stop this animation and store the
					// refresh time.
					isGridPullToRefresh = true;		
					// Clearing this forces a full menu fetch even when the server version matches
					// the cache.
					isCacheMenuJsonFileExists = false;
					requestToGetMenusVersionForRestaurantID();
				}				
				// On Pull Up
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<GridView> refreshView) {}			
			});

		
		setupThemeToViews();	
	}

	/**
	 * Loads the cached response from phone, if any, and shows it immediately.
	 * The loading view stays visible until the server request finishes.
	 */
	private void initCacheInfoIfAny() {
		// For types "M" and "S", updateMenu hides this again through setAdapterToMenu, so a cached
		// screen becomes usable before the server replies.
		showLoadingView(true);
		
		// The cache file is chosen by tab type: a directory cache or a menu cache.
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(getCacheFileType());
		if(cacheResponse != null){
			isCacheMenuJsonFileExists = true;
		}else{
			isCacheMenuJsonFileExists = false;
		}
 
		// Update the cached list immediately
		if(isCacheMenuJsonFileExists){
			ALCUtils.debugLog(LOGID, "--- Cache Menu Load ---");
			MenuInfo menuInfo = getJSONResponseParseHandler().parseMenuResponse(cacheResponse, false);
			if(menuInfo != null){
				// Passing true means the cached text is not written back to the file.
				updateMenu(cacheResponse, menuInfo, true);
			}else{
				// Unreadable cache, load the full menu from the server instead
				isCacheMenuJsonFileExists = false;
			}
		}
	}

	/**
	 * Setting up the header buttons to the screen
	 * If on screen is Directory map button will shown instead of cart button
	 */
	private void setHeaderButtons() {
		
		// The launching intent must carry a "tab_type" extra, because every branch calls
		// equalsIgnoreCase on it. Map and list buttons exist only for a Directory tab whose menu
		// has type "S".
		if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") && mMenuInfo != null && mMenuInfo.getCategoryType().equalsIgnoreCase("S")){
			// Header slots are reused. Here slot 2 holds the map button and slot 3 the list
			// button; otherwise slot 2 is reload and slot 3 is search.
			mMapButton = getHeaderRightBtn2(40, 37);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMapButton.getLayoutParams();
			params.leftMargin = ALCUtils.dpToPx(0);
			mMapButton.setLayoutParams(params);
			mMapButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_map_switch"));
			mMapButton.setVisibility(View.VISIBLE);
			mMapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAUtils.trackEvent(getIntent().getStringExtra("tab_name"),"Map");
					updateMapListButtons(true);
					showMapFrame();
				}
			});
			
			mListButton = getHeaderRightBtn3(40, 37);
			mListButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_list_switch"));
			mListButton.setVisibility(View.VISIBLE);
			mListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAUtils.trackEvent(getIntent().getStringExtra("tab_name"),"List");
					updateMapListButtons(false);
					showListFrame();
				}
			});
			
			// Starts the buttons from the stored root state. In "branch.state" (list shown) the
			// map button is enabled, in any other state the list button is enabled. Only the
			// buttons change, not the frames.
			if(GlobalVariables.getInstance().getCurrentRootMenuState().equalsIgnoreCase("branch.state")){
				updateMapListButtons(false);
			}else{
				updateMapListButtons(true);
			}
		}else{			
			if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")){
				mCartButton = getHeaderRightBtn1(40, 31);
				mCartButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_cart"));
				// Hidden until updateCartButtonVisibility chooses between cart and reload.
				mCartButton.setVisibility(View.GONE);
				mCartButton.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						GAUtils.trackEvent(getIntent().getStringExtra("tab_name"),"Cart");
						GlobalVariables.getInstance().setShoppingCartInitiatedIntent(getIntent());
						Intent shoppingBagIntent = new Intent(MenuActivity.this, ShoppingBagActivity.class);
						startActivity(shoppingBagIntent);
					}
				});
				cartBadge = getHeaderCartBadge();
				updateCartButtonVisibility();
			}
			
			mReloadButton = getHeaderRightBtn2(40, 31);
			mReloadButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_square_reload"));
			mReloadButton.setVisibility(View.GONE);
			mReloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReloadClick();
				}
			});
			
			// Search is offered only for category type "M".
			if(mMenuInfo != null && mMenuInfo.getCategoryType().equalsIgnoreCase("M")){			
				mSearchButton = getHeaderRightBtn3(40, 37);
				mSearchButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_search"));			
				mSearchButton.setEnabled(true);
				mSearchButton.setVisibility(View.GONE);
				mSearchButton.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						showSearchBar();
					}
				});
				showView(mSearchButton, true);
			}
		}
		
	}
	
	/**
	 *  Updating Map/List based on boolean
	 * @param isMapShown
	 */
	private void updateMapListButtons(boolean isMapShown) {
		// The button for the current view is disabled, so only the other view can be chosen.
		mMapButton.setEnabled(!isMapShown);
		mListButton.setEnabled(isMapShown);	
	}

	/**
	 * Showing the list frame
	 */
	protected void showListFrame() {
		ALCUtils.debugLog(LOGID, "showListFrame()");
		mMenuFrame.setVisibility(View.VISIBLE);
		mMapFrame.setVisibility(View.GONE);
		// The state is stored globally, so a later setHeaderButtons starts the buttons to match
		// it.
		GlobalVariables.getInstance().setCurrentRootMenuState("branch.state");
		// showMapFrame turns sliding-menu touch off; this turns the sliding menus back on unless
		// the layout type is "tabs".
		if(!getCurrentLayoutType().equalsIgnoreCase("tabs")){
			enableSlidingMenu();
			enableLeftSlidingMenu();
		}
	}

	/**
	 * Showing the Map frame
	 */
	protected void showMapFrame() {
		ALCUtils.debugLog(LOGID, "showMapFrame()");
		mMenuFrame.setVisibility(View.GONE);
		mMapFrame.setVisibility(View.VISIBLE);
		GlobalVariables.getInstance().setCurrentRootMenuState("map.state");
		disableSlidingMenuTouch();
	}

	/**
	 * Setting up theme to views
	 */
	private void setupThemeToViews(){
		ALCUtils.debugLog(LOGID, "setupThemeToViews()");
		
		// TITLE_FONT_COLOR		
		noMenuText.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		noMenuText.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);			
		mMenuSectionListView.setDivider(null);		
	}

	/**
	 * Setting the adapter based on category type either to Grid or List
	 */
	private void setAdapterToMenu(){
		ALCUtils.debugLog(LOGID, "setAdapterToMenu()");
		if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")){
			updateCartButtonVisibility();
		}
		// Category type is M and S
		if(mMenuInfo.getCategoryType().equalsIgnoreCase("M")){
			mMenuSectionListView.setVisibility(View.GONE);			
			noMenuText.setVisibility(View.GONE);
			mMenuSectionListView.hideSectionHeaderView();
			
			mGridFrame.setVisibility(View.VISIBLE);	
			mCategoryGridView.setVisibility(View.VISIBLE);			
			// Dropping the list adapters makes getMenuAdapter build a new one if a later menu has
			// type "S".
			mMenuAdapter = null;
			mSectionListAdapter = null;
			setAdapterToCategoryMenuList();
			
		}else if(mMenuInfo.getCategoryType().equalsIgnoreCase("S")){
			mGridFrame.setVisibility(View.GONE);	
			mCategoryGridView.setVisibility(View.GONE);
			noMenuText.setVisibility(View.GONE);
			mMenuSectionListView.setVisibility(View.VISIBLE);
			
			mMenuCategoryAdapter = null;
			setAdapterAndItsSectionsToMenuList();
		}else{
			showLoadingView(false);
		}
	}

	/**
	 * Setting the category adapter to the grid view
	 */
	private void setAdapterToCategoryMenuList() {
		ALCUtils.debugLog(LOGID, "setAdapterToCategoryMenuList()");
		showLoadingView(false);
		showEmptyTextView(false);	

		// A new empty list is bound to the adapter; updateMenu then fills this same instance and
		// calls notifyDataSetChanged.
		mMultiTierList = new ArrayList<MultiTierMenu>();			
		mMenuCategoryAdapter = new MenuCategoryAdapter(this, mMultiTierList);
		mCategoryGridView.setAdapter(mMenuCategoryAdapter);
	}	
	
	/**
	 * Setting the adapter and its sections to MenuAdapter
	 */
	private void setAdapterAndItsSectionsToMenuList() {
		ALCUtils.debugLog(LOGID, "setAdapterAndItsSectionsToMenuList()");
		showLoadingView(false);
		showEmptyTextView(false);	

		mMultiTierList = new ArrayList<MultiTierMenu>();		
				
		// For adding list view sections to sectionListView 
		mMultiTierList.add(getDummySubMenu());
		mMultiTierList.add(getDummySubMenu());
		
		getMenuAdapter().setAdapterType(MenuAdapter.MenuAdapterType.SINGLETIER);
		getMenuAdapter().setListData(mMultiTierList);
		getMenuAdapter().setIsShowDividers(true);
		
		mSectionListAdapter = new SectionListAdapter(getLayoutInflater(), getMenuAdapter());
		mMenuSectionListView.setAdapter(mSectionListAdapter);
	}
	
	private void showView(View view, boolean flag){
		view.setVisibility(flag ? View.VISIBLE : View.GONE);
	}
	
	private void showSearchBar(){
		// Focus is taken first, so the implicit keyboard request targets the search field.
		mSearchField.requestFocus();
		showSoftKeyboard();
		mSearchMainLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideSearchBar(){
		hideSoftKeyboard();
				
		mSearchMainLayout.setVisibility(View.GONE);
	}
	
	private class SearchFieldWatcher implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear button is shown only while the field holds text.
			if(s.length() > 0)
				mClearBtn.setVisibility(View.VISIBLE);
			else
				mClearBtn.setVisibility(View.GONE);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	private class SoftKeyListener implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the search action is consumed; returning false for other actions leaves them to
			// default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				performSearch(mSearchField.getText().toString().trim());
				handled = true;
			}
			return handled;
		}
	}
	
	public void performSearch(String query){
		hideSoftKeyboard();
		// Connection is checked before the query. A query of spaces trims to "" and only shows the
		// "enter some value" toast.
		if(ALCUtils.checkConnection(this)){
			if(query.length() > 0){
				GAUtils.trackEvent(getIntent().getStringExtra("tab_name"),String.format("Searched <%s>", query));
				// A search opens SubMenuActivity with an empty category id and title.
				startSubMenuActivity("", "", SubMenuActivity.SubMenuType.SEARCH, query);
			}
			else
				AlertUtils.showToast(this, "Please enter some value for search");
		}else
			AlertUtils.showToast(this, AlertUtils.NO_CONNECTION);
	}
	
	@Override
	public void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		// Uses the search field's window token, so mSearchField must already be bound.
		imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
	}
	
	private void showSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchField, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Placeholder item used for the section list headers
	 * @return
	 */
	private SubMenu getDummySubMenu(){		
		// Its text fields are set to empty strings rather than left unset.
		SubMenu subMenu = new SubMenu();		
		subMenu.setCategoryTitle("");		
		subMenu.setPrice("");
		subMenu.setSpecialPrice("");
		subMenu.setThumbnailImageURL("");
		subMenu.setMediaURL("");
		return 	subMenu;
	}	
	
	/**
	 * Method will show noMenuText.   
	 */
	private void showEmptyTextView(boolean value){		
		// The empty text and the menu frame are never visible together.
		noMenuText.setVisibility(value ? View.VISIBLE : View.GONE);
		mMenuFrame.setVisibility(value ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * To get the instance of MenuAdapter.
	 * @return mMenuAdapter
	 */
	private MenuAdapter getMenuAdapter(){
		// Created on first use and reused until setAdapterToMenu nulls it.
		if(mMenuAdapter == null)			
			mMenuAdapter = new MenuAdapter(this);
		return mMenuAdapter;
	}

	/**
	 * When click on reload button
	 */
	public void onReloadClick() {
		// Ignored while either pull refresh is still pending.
		if(!(isPullToRefresh || isGridPullToRefresh) ){
			showLoadingView(true);
			// Forces a full fetch, as a pull refresh does.
			isCacheMenuJsonFileExists = false;
			requestToGetMenusVersionForRestaurantID();	
			GAUtils.trackEvent(getIntent().getStringExtra("tab_name"),"Reload");
		}
	}	
	
	/**
	 * To update pullToRefreshLayout values and stop Refreshing.
	 */
	private void notifyGridViewPullToRefreshComplete() {
		ALCUtils.debugLog(LOGID, "notifyGridViewPullToRefreshComplete()");
		try {
			// Only a grid refresh started by a pull is stopped. The flag is cleared so later calls
			// do nothing, and also on exception.
			if(isGridPullToRefresh){
				mPullRefreshGridView.onRefreshComplete();
				isGridPullToRefresh = false;
			}
		} catch (Exception e) {
			isGridPullToRefresh = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * To update pullToRefreshLayout values and stop Refreshing.
	 */
	private void notifyMenuSectionListPullToRefreshComplete() {
		try {
			// isPullToRefresh is not cleared on this path; OnPullToRefreshListener.updateUI clears
			// it, and so does the catch below.
			if(isPullToRefresh){				
				mMenuSectionListView.onUpdateComplete();
			}
		} catch (Exception e) {
			isPullToRefresh = false;
			e.printStackTrace();
		}
	}	
	
	/**
	 * Request to get the menusVersion from Server
	 */
	private void requestToGetMenusVersionForRestaurantID() {
		ALCUtils.debugLog(LOGID, "requestToGetMenusVersionForRestaurantID()");
		// The version request uses the shared connection from getHttpConnection and differs from
		// the full request only by "ver=T".
		getHttpConnection().setHandler(new MenusVersionRequestHandler());
		getHttpConnection().get(String.format("%sv2/menus.php?rid=%s&cid=0&type=%s&api_ver=4&ver=T",ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), getAPIType()));
	}
	
	/**
	 * Request to get the Menus from Server
	 */
	private void requestToGetMenusForRestaurantID() {
		ALCUtils.debugLog(LOGID, "requestToGetMenusForRestaurantID()");
		// The full menu request uses its own new connection with the full-menu handler.
		HttpConnection httpConnection = new HttpConnection(this);
		httpConnection.setHandler(new MenusRequestHandler());
		httpConnection.get(String.format("%sv2/menus.php?rid=%s&cid=0&type=%s&api_ver=4",ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), getAPIType()));
	}
	
	/**
	 * Method will update UI based on the menu.
	 * @param serverResponse
	 * @param menuInfo
	 * @param isFromCache
	 */
	private void updateMenu(String serverResponse, MenuInfo menuInfo, boolean isFromCache){
		ALCUtils.debugLog(LOGID, "updateMenu()");
		// Stored first because setHeaderButtons and setAdapterToMenu both read it.
		mMenuInfo = menuInfo;
		if(!isFromCache){
			try {
				// Only server responses are written to the cache; a NullPointerException is
				// printed and the screen update goes on.
				FileLoader.cacheJSONResponseAsFile(serverResponse, getCacheFileType());
			} catch (NullPointerException e) {				
				e.printStackTrace();
			}
		}

		setHeaderButtons();
		// This rebuilds mMultiTierList as empty, or with two placeholders for "S"; the loop below
		// appends to it.
		setAdapterToMenu();
		
		if(mMenuInfo != null && mMenuInfo.getMultiTierMenuList() != null && mMenuInfo.getMultiTierMenuList().size() > 0){
			showEmptyTextView(false);
			// The location is read once and used for every item.
			Location currentLocation = getLocation();
			for(MultiTierMenu multiTierMenu : mMenuInfo.getMultiTierMenuList()){
				// If it is multitier list with lat/lng calculate distance with current location and set it
				if(multiTierMenu instanceof SubMenu){
					double lat = ((SubMenu) multiTierMenu).getLatitude();
					double lng = ((SubMenu) multiTierMenu).getLongitude();
					
					// Items with a NaN coordinate or a latitude of exactly 0 get no distance. The
					// distance in meters is turned into a text with the "Km" unit.
					if(!Double.isNaN(lat) && !Double.isNaN(lng) && Double.compare(lat, 0) != 0){
						double dist = LocationUtils.getDistanceInMeters(lat, lng, currentLocation);
						((SubMenu) multiTierMenu).setDistanceWithUnit(LocationUtils.getDistance(dist, "Km"));
					}		
				}

				// Every entry is appended, whether or not it is a SubMenu.
				mMultiTierList.add(multiTierMenu);			
			}
			
			if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") && mMenuInfo != null && mMenuInfo.getCategoryType().equalsIgnoreCase("S")){
				addMarkersToMap(mMultiTierList);
			}
			
			// The grid adapter is notified for "M". Otherwise the item adapter and its section
			// wrapper are both notified.
			if(mMenuInfo.getCategoryType().equalsIgnoreCase("M")){
				mMenuCategoryAdapter.notifyDataSetChanged();
			}else{
				getMenuAdapter().notifyDataSetChanged();
				mSectionListAdapter.notifyDataSetChanged();
			}
			
		}else{
			// An empty or missing list shows the "No Items Added" text.
			showEmptyTextView(true);
		}
	}
	
	/**
	 * Reapplies the theme to the views
	 */
	public void updateTheme(){
		ALCUtils.debugLog(LOGID, "updateTheme()");
		setupThemeToViews();
		if(mSectionListAdapter != null){
			mSectionListAdapter.notifyDataSetChanged();
		}
		
		// The global flag is cleared once the theme is applied.
		GlobalVariables.getInstance().isMenuThemeUpdatedRequired = false;
	}

	/**
	 * Method will update visibilty of cart button
	 */
	private void updateCartButtonVisibility(){
		if(mMenuInfo != null){		
			// Cart shows only when the menu uses a cart on a Menu tab; otherwise reload shows. The
			// null checks are needed because each button exists only in some header branches.
			if(mMenuInfo.isUsingCart() && getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")){
				// if usingCart is true(Cart button)
				if(mCartButton != null)
				mCartButton.setVisibility(View.VISIBLE);     
				if(mReloadButton != null)
				mReloadButton.setVisibility(View.GONE);				
			}else{
				// if usingCart is false(Reload button)
				if(mCartButton != null)
				mCartButton.setVisibility(View.GONE);
				if(mReloadButton != null)
				mReloadButton.setVisibility(View.VISIBLE);
			}
		}
		// Called even with no menu; updateCartBadge does nothing then.
		updateCartBadge();		
	}
	
	/**
	 * Method will show cart badge with number of items added into cart
	 */
	private void updateCartBadge(){
		SharedPreferences sharedPreference = ALCUtils.getSharedPreference();
		
		if(mMenuInfo != null){
			// -1 means no badge. Example: a stored CART_COUNT of 3 shows "3", while a menu that
			// does not use a cart keeps -1 and hides the badge.
			int cartCount = -1;
			if(sharedPreference.contains("CART_COUNT") && mMenuInfo.isUsingCart()){
				cartCount = sharedPreference.getInt("CART_COUNT", -1);
			}
			
			ALCUtils.debugLog(LOGID, "cartCount - " + cartCount);
			showCartBadge(cartCount);
		}		
	}
	
	/**
	 * Method will update the cart badge UI if count valus is greater than 0
	 * @param cartCount
	 */
	private void showCartBadge(int cartCount) {
		if(cartCount > 0){
			cartBadge.setText(String.valueOf(cartCount));
			cartBadge.setVisibility(View.VISIBLE);
		}else{
			cartBadge.setVisibility(View.GONE);
		}
	}        
	
	/**
     * Class for HttpReqHandler.
     */
    private class MenusRequestHandler extends Handler {
        @Override
        public void handleMessage(final Message message) {
            // message.what carries the HttpConnection outcome code.
            switch (message.what) {
            // Server response.
            case HttpConnection.DID_SUCCEED:  
            	String serverResponse = (String) message.obj;
                ALCUtils.debugLog(LOGID, "---Menus---\n"+serverResponse+"\n---End---");                
                // A null result means invalid JSON: the loading view is hidden and the current
                // screen is kept.
                MenuInfo menuInfo = getJSONResponseParseHandler().parseMenuResponse(serverResponse, false);
                if (menuInfo != null) {	                	
                	updateMenu(serverResponse, menuInfo, false);
                }else{
                	ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
                	showLoadingView(false);
                }
                
                // Menu Pull to Refresh Time Stamp
                if(isGridPullToRefresh){
                	notifyGridViewPullToRefreshComplete();
                    setUpdatedCurrentTime();
                }
                
                notifyMenuSectionListPullToRefreshComplete();
                // A pending QR-scanned item is opened once the menu is in place.
                checkAndStartMenuDetailActivity();
                break;
            case HttpConnection.NO_CONNECTION:
            	showLoadingView(false);
            	notifyGridViewPullToRefreshComplete();
            	notifyMenuSectionListPullToRefreshComplete();
            	// Failure toasts are suppressed while a cached menu is on screen.
            	if(!isCacheMenuJsonFileExists){
            		showToastMessage(AlertUtils.NO_CONNECTION);
            	}
            	checkAndStartMenuDetailActivity();
                break;
            case HttpConnection.DID_ERROR:
            	notifyGridViewPullToRefreshComplete();
            	notifyMenuSectionListPullToRefreshComplete();
            	showLoadingView(false);
                if(!isCacheMenuJsonFileExists){
                	showToastMessage(AlertUtils.REQUEST_FAILED);
                }
                checkAndStartMenuDetailActivity();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Class for Menus Version Request
     *
     */
    private class MenusVersionRequestHandler extends Handler {
        @Override
        public void handleMessage(final Message message) {
            switch (message.what) {
            case HttpConnection.DID_SUCCEED:
            	String serverResponse = (String) message.obj;
                ALCUtils.debugLog(LOGID, "---Menus:---\n"+serverResponse+"\n---End---");
                // A readable cache exists, so the version in this response is compared with it.
                if(isCacheMenuJsonFileExists){
                	ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
                	
                	boolean isBothVersionSame = getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, cacheResponse);
                	
                	// On a mismatch the cached file is deleted and the full menu is fetched;
                	// MenusRequestHandler then finishes the load.
                	if(!isBothVersionSame){
                		ALCUtils.debugLog(LOGID, "---Both version's are not same---");
            			FileLoader.deleteCacheJSONHasFileNameStr("menu");            			
            			requestToGetMenusForRestaurantID();
            		}else{
            			ALCUtils.debugLog(LOGID, "---Both version's are same---");            			
            			// Same version: the cached screen stays. Refresh and reload clear the
            			// cache flag first, so they never reach this branch.
            			showLoadingView(false);
            			checkAndStartMenuDetailActivity();
            		}
                }else{
                	ALCUtils.debugLog(LOGID, "---File not exits in cache---");
                	// No usable cache, so the full menu is always fetched.
                	requestToGetMenusForRestaurantID();
                }
                break;
            case HttpConnection.NO_CONNECTION:
            	showLoadingView(false);
            	notifyGridViewPullToRefreshComplete();
            	notifyMenuSectionListPullToRefreshComplete();
                if(!isCacheMenuJsonFileExists){
            		showToastMessage(AlertUtils.NO_CONNECTION);
            	}	
                checkAndStartMenuDetailActivity();
                break;
            case HttpConnection.DID_ERROR:
            	notifyGridViewPullToRefreshComplete();
            	notifyMenuSectionListPullToRefreshComplete();
            	showLoadingView(false);
                if(!isCacheMenuJsonFileExists){
                	showToastMessage(AlertUtils.REQUEST_FAILED);
                }
                checkAndStartMenuDetailActivity();
                break;
            default:
                break;
            }
        }
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for request code 5396 refreshes the badge.
		if(requestCode == 5396 && resultCode == RESULT_OK){
			// Shopping bag response update cart badge
			updateCartBadge();
		}
	}

    private class OnPullToRefreshListener implements RefreshableListView.OnUpdateTask {

		@Override
		public void onUpdateStart() {
			// Starts a list refresh; the version handler then always fetches the full menu.
			isPullToRefresh = true;

			isCacheMenuJsonFileExists = false;
			requestToGetMenusVersionForRestaurantID();
		}

		@Override
		public void updateUI() {
			// The only place isPullToRefresh is cleared on success.
			isPullToRefresh = false;
			
		}

		@Override
		public void updateBackground() {}
    }

	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		// Re-enables the views that item clicks disabled.
		mMenuSectionListView.setEnabled(true);
		mCategoryGridView.setEnabled(true);
		mMapView.onResume();
		// onPause nulled mMap, so this fetches the map and wires its listeners again.
		setUpMapIfNeeded();
		// onPause cleared the markers, so a directory list puts them back on the map.
		if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") && mMenuInfo != null && mMenuInfo.getCategoryType().equalsIgnoreCase("S")){
			addMarkersToMap(mMultiTierList);
		}
		setAndUpdateFavoriteBadges();
		// Drops a shopping bag that is one day old before the badge is read.
		new MenuOrderCache().clearShoppingBagIfOneDayOld();
		if(getIntent().getStringExtra("tab_type").equalsIgnoreCase("Menu")){
			updateCartBadge();
		}
	}

	private String getAPIType() {		
		// Any tab type other than "Directory" uses the "menu" API type.
		return getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") ? "directory" : "menu";
	}
	
	private String getCacheFileType(){
		return getIntent().getStringExtra("tab_type").equalsIgnoreCase("Directory") ? FileCache.DIRECTORY_JSON() : FileCache.MENU_JSON();
	}
	
	private void startMenuDetailActivity(){    	
    	Intent menuDetailIntent = new Intent(MenuActivity.this, MenuDetailActivity.class);
    	menuDetailIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
    	menuDetailIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
    	menuDetailIntent.putExtra("is_favorite", false);
		startActivity(menuDetailIntent);
		// The global flag is set after the new screen is started.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;		
    }
	
	private void startSubMenuActivity(String catId, String catTitle, SubMenuActivity.SubMenuType subMenuType, String searchQuery){
		Intent subMenuIntent = new Intent(MenuActivity.this, SubMenuActivity.class);
		subMenuIntent.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		subMenuIntent.putExtra("tab_type", getIntent().getStringExtra("tab_type"));
		
		// NORMAL passes the category id and title; any other type passes only the search query.
		if(subMenuType == SubMenuActivity.SubMenuType.NORMAL){
			subMenuIntent.putExtra(MenuActivity.MENU_CAT_ID, catId);
			subMenuIntent.putExtra(MenuActivity.MENU_CAT_TITLE, catTitle);
			subMenuIntent.putExtra(MenuActivity.SUB_MENU_TYPE, SubMenuActivity.SubMenuType.NORMAL);
		}else{
			subMenuIntent.putExtra(MenuActivity.SEARCH_QUERY, searchQuery);
			subMenuIntent.putExtra(MenuActivity.SUB_MENU_TYPE, SubMenuActivity.SubMenuType.SEARCH);
		}
		
		startActivity(subMenuIntent);
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}
	
	/**
	 * To show or hide loading view
	 * @param value
	 */
	private void showLoadingView(boolean value){
		loadingView.setVisibility(value ? View.VISIBLE : View.GONE);
	}
	
	// -----------------------------------------------------------
	// - Map Implementation
	// -----------------------------------------------------------
	
	private void setUpMap() {
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		mMap.setMyLocationEnabled(true);
	}
	
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// getMap can return null, in which case setUpMap is skipped and onResume retries.
			mMap = mMapView.getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Every marker was recorded in addMarkersToMap, so its index is at least 2.
		int position  = mMarkerPositionMap.get(marker);
		// More than two entries means real items exist after the placeholders.
		if(mMultiTierList.size() > 2 && mMultiTierList.get(position) instanceof SubMenu){
			SubMenu subMenu = (SubMenu) mMultiTierList.get(position);
			subMenu.setUsingCart(mMenuInfo.isUsingCart());
			GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
			startMenuDetailActivity();
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the default marker behaviour
		return false;
	}
	
	private void addMarkersToMap(List<MultiTierMenu> multiTierMenuList) {
		ALCUtils.debugLog(LOGID, "addMarkersToMap()");
		// The map and the index table are cleared together, so indices always refer to the current
		// list.
		onClearMap();
		mMarkerPositionMap.clear();
		try {
			LatLng latLng = null;
			boolean shouldAnimateCamera = false;
			// lastLatitude is never reassigned, so the test below drops only items whose latitude
			// equals 0.
			double lastLatitude = 0;

			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			// The first two entries are the dummy section items
			int size = multiTierMenuList.size();
			if(size > 2){
				for(int i = 2; i < size ; i++){
					MultiTierMenu multiTierMenu = multiTierMenuList.get(i); 
					if(multiTierMenu instanceof SubMenu){
						SubMenu subMenu = (SubMenu) multiTierMenu; 
						if(!Double.isNaN(subMenu.getLatitude()) &&  !Double.isNaN(subMenu.getLongitude()) && Double.compare(lastLatitude, subMenu.getLatitude()) != 0){
							shouldAnimateCamera = true;
							latLng = new LatLng(subMenu.getLatitude(), subMenu.getLongitude());
							Marker marker = mMapView.getMap().addMarker(new MarkerOptions().position(latLng).title(subMenu.getTitle()).snippet(subMenu.getAddress()).icon(BitmapDescriptorFactory.fromResource(ALCUtils.getResourceId("drawable", "marker"))));
							// Stores the marker's list index for onInfoWindowClick.
							mMarkerPositionMap.put(marker, i);
							builder.include(latLng);
						}
					}	
				}
				
				// shouldAnimateCamera is true only if at least one point was added, so
				// builder.build below has bounds to build.
				if(shouldAnimateCamera){
					// A one-shot listener: on the first camera change it animates to fit all
					// markers with 50 pixels of padding, then removes itself.
					mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {				
						@Override
						public void onCameraChange(CameraPosition cameraPosition) {
							mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
							mMap.setOnCameraChangeListener(null);
						}
					});
				}
			}	
		}catch(Exception e) {
			e.printStackTrace();
        }
	}	
			
	private boolean checkReady() {
		return mMap != null;
	}
	
	/**
	 * Clears all markers from the map.
	 */
	public void onClearMap() {
		if (!checkReady()) {
			return;
		}
		// Removes every marker and overlay from the map.
		mMap.clear();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMapView != null) {
			mMapView.onLowMemory();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * mMap is dropped here and fetched again by setUpMapIfNeeded in onResume, which also adds the
	 * markers again. The listeners are rewired only when mMap is null.
	 */
	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		// The map is cleared and dropped together with the marker table; onResume rebuilds both.
		if (mMap != null) {
			mMap.clear();
		}
		mMap = null;
		mMarkerPositionMap.clear();
        super.onPause();
    }

	@Override
	public void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}
		
	private void checkAndStartMenuDetailActivity() {
		// If QR code is scanned this will return MenuId. Default returns null
    	String scannedMenuId = GlobalVariables.getInstance().getScannedItemId();
    	
    	// The scanned id is consumed at the end of every branch, so it is acted on at most once.
    	if(scannedMenuId != null){	
    		if(ALCUtils.checkConnection(this)){
	    		// The global category flag decides between looking up a single item and opening a
	    		// category.
	    		if(!GlobalVariables.getInstance().getIsMenuCategoryType()){
		    		 // SubMenu
		    		 setSelectedSubMenuFromSubMenuId(scannedMenuId);
		    		 SubMenu selectedSubMenu = GlobalVariables.getInstance().getSelectedSubMenu();
		        	 if(selectedSubMenu != null){	  
		        		 startMenuDetailActivity();
		        	 }else{
		        		 ALCUtils.debugLog(LOGID, "Scanned Item Not Found");		        		 
		        	 }    		
	    		}else{
		    		 // Category
	    			if(mMenuInfo != null && mMenuInfo.getCategoryType().equalsIgnoreCase("M")){
			    		 // If category type is grid view
			    		 startSubMenuActivity(scannedMenuId, "", SubMenuActivity.SubMenuType.NORMAL, "");
			    	}else{
			    		ALCUtils.debugLog(LOGID, "Item Not Found");
			    		// The scanned item can't be opened here, so enable the sliding menu button again
	    				BaseActivity.headerLeftSlideBtn.setEnabled(true);
			    	}    		
	    		}
    		}else{
    			showToastMessage(AlertUtils.NO_CONNECTION);
    		}
    		GlobalVariables.getInstance().setScannedItemId(null);
    	}	    
	}
	
	private void setSelectedSubMenuFromSubMenuId(String subMenuId){
		// Cleared first, so a stale selection is never opened when no item matches.
		GlobalVariables.getInstance().setSelectedSubMenu(null);
		// For type M the list holds categories, not items. A stub SubMenu is built with just the
		// id and a QR-scan flag, with its text fields set to "" rather than left unset. With no
		// menu loaded (a failed request and no cache) nothing is selected.
		if(mMenuInfo != null && mMenuInfo.getCategoryType().equalsIgnoreCase("M")){
			SubMenu subMenu = new SubMenu();
			subMenu.setMenuID(subMenuId);
			subMenu.setFromQRSCan(true);

    		subMenu.setImageDate("");
    		subMenu.setPrice("");
    		subMenu.setSpecialPrice("");    	
    		subMenu.setTitle("");
    		subMenu.setMediaURL("");
    		subMenu.setThumbnailImageURL("");
    		subMenu.setOriginalImageURL("");
			GlobalVariables.getInstance().setSelectedSubMenu(subMenu);			
		}else if(mMenuInfo != null && mMenuInfo.getCategoryType().equalsIgnoreCase("S")){
			List<MultiTierMenu> subMenuList = mMenuInfo.getMultiTierMenuList();
			for(int j=0; j<subMenuList.size(); j++){
				if(subMenuList.get(j) instanceof SubMenu){
					SubMenu subMenu = (SubMenu) subMenuList.get(j);
					// Ids are compared ignoring case, and the first match wins.
					if(subMenu.getMenuID().equalsIgnoreCase(subMenuId)){
						GlobalVariables.getInstance().setSelectedSubMenu(subMenu);
						break;
					}
				}
			}
		}
	}
	
	private String getLastUpdatedTime(){
		SharedPreferences  sharedPreference = ALCUtils.getSharedPreference();		
		// Returns "" when no refresh time has been stored, and callers test its length.
		return sharedPreference.getString("grid_menu_last_updated_time", "");
	}
	
	private void setUpdatedCurrentTime(){
		// Stored with the "dd/MM/yyyy HH:mm:ss" pattern and English locale, then shown as the
		// grid's "Last Updated" label.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
	    String currentTime = sdf.format(Calendar.getInstance().getTime());
	   	
	    ALCUtils.setStringPreference("grid_menu_last_updated_time", currentTime);
	}
	
}
