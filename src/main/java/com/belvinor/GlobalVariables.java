package com.belvinor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import com.belvinor.parse.AboutUs;
import com.belvinor.parse.Article;
import com.belvinor.parse.BranchInfo;
import com.belvinor.parse.Event;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.GalleryInfo;
import com.belvinor.parse.Restaurant;
import com.belvinor.parse.StampInfo;
import com.belvinor.parse.SubMenu;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.parse.TrackInfo;
import com.belvinor.parse.WPAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton holding the current restaurant, selections and screen state shared
 * between screens. Fields are plain references with no locking. State lasts until the process ends
 * or clearAllData resets part of it.
 */
public class GlobalVariables {
	private static final boolean DEBUG = false;
	private static final String LOGID = "GlobalVariables";

	private final String BLANK_RESTAURANT_ID_VALUE = "";

	/**
	 * Stays null until createInstance runs, which the application class does in onCreate.
	 */
	private static GlobalVariables instance;

	// Current restaurant selected id
	private String restaurantId = BLANK_RESTAURANT_ID_VALUE;
	// Current selected tab in more root
	private Tab selectedTabItem;
	// List of tabs for more screen
	private ArrayList<Tab> moreTabList;
	private String headerImageName;
	private String headerImageURL;
	private Bitmap headerBitmap;
	// State of promotion banner
	private int bannerCurrentPage;
	private ThemeInfo mThemeInfo;
	// Selected branch
	private Restaurant selectedRestaurant;
	// Restaurant detail information
	private AboutUs mAboutUs;
	// Current page index
	private int currentPageIndex = 0;
	private int currentPromotionPageIndex = 0;
	/**
	 * Static flags live on the class, not the instance; of these, clearAllData resets only
	 * IS_FROM_PASSCODE_SUCCESS.
	 */
	public static boolean IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = false;
	public static boolean IS_COMING_FROM_DETAIL_VIEW = false;

	public static boolean IS_FROM_PASSCODE_SUCCESS = false;

	public static boolean IS_UPDATING_BRANCH_STAMPS = false;
	public static boolean isComingFromMoreTabs = false;
	public static boolean isMoreTabHasBadgeTabs = false;
	public static boolean isComingFromThemeActivity = false;
	private String currentPointsState = "";
	/**
	 * Starting screen states. clearAllData sets the location state to "" rather than back to
	 * "map.state", and leaves the guestbook and root menu states as they are.
	 */
	private String currentLocationState = "map.state";
	private String currentGuestbookState = "branch.state";
	private String currentRootMenuState = "branch.state";
	private StampInfo mStampInfo;
	public static boolean deviceDidRotate = false;
	private GalleryInfo mGalleryDetail;
	private int menuItemState = 0;
	private int eventItemState = 0;
	private int locationItemState = 0;
	private int favoriteTabPosition = 0;
	/**
	 * loadingDetailImage survives clearAllData, while loadingThumbImage and headerBitmap are
	 * cleared.
	 */
	private Bitmap loadingDetailImage;
	private Bitmap loadingThumbImage;
	// Selected article
	private Article selectedArticle; 
	private BranchInfo mBranchInfo;
	private List<Gallery> articleImageList;
	private WPAPI wpAPIs;
	private SubMenu selectedSubMenu;
	private Event selectedEvent;
	private HashMap<String, Object> commentCounter;
	// Theme update flags
	public boolean isLinksThemeUpdatedRequired = false;
	public boolean isNotificationThemeUpdatedRequired = false;
	public boolean isAboutThemeUpdatedRequired = false;
	public boolean isEventThemeUpdatedRequired = false;
	public boolean isMenuThemeUpdatedRequired = false;
	public boolean isCouponsThemeUpdatedRequired = false;
	public boolean isStampsThemeUpdatedRequired = false;
	public boolean isGalleryThemeUpdatedRequired = false;
	public boolean isFavoritesThemeUpdatedRequired = false;
	public boolean isRSSThemeUpdatedRequired = false;
	public boolean isMWThemeUpdatedRequired = false;
	public boolean isQRScannerThemeUpdatedRequired = false;
	public boolean isVersionThemeUpdatedRequired = false;
	public boolean isLocationThemeUpdatedRequired = false;
	public boolean isMoreThemeUpdatedRequired = false;
	public boolean isMoreBadgeUpdateRequired = false;
	public boolean isWPThemeUpdatedRequired = false;
	
	private boolean isFreestyleExternalWebsite = false;
	
	private String scannedItemId = null;
	private boolean isMenuCategoryType = false;
	
	private TrackInfo mTrackInfo = null;
	private Location currentLocation = null;
	private ThemeInfo serverThemeInfo;
	private String serverThemeResponse;

	private Intent mShoppingCartInitiatedIntent;
	private String mCurrentInterfaceType;
	
	// Private constructor prevents instantiation from other classes
	private GlobalVariables() { }

	/** Creates the instance of the class GlobalVariables. */
	public static void createInstance() {
		// Repeated calls keep the first instance, so a second call never discards state set
		// earlier.
		if (GlobalVariables.instance == null) {
			GlobalVariables.instance = new GlobalVariables();
		}
	}

	/** Returns the current instance of the global variables. */
	public static GlobalVariables getInstance() {
		// Returns null if createInstance has not run yet.
		return GlobalVariables.instance;
	}

	public String getRestaurantId() {
		return this.restaurantId;
	}

	public Tab getSelectedTabItem() {
		return selectedTabItem;
	}

	public void setSelectedTabItem(Tab tabItem) {
		this.selectedTabItem = tabItem;
	}
	public int getBannerCurrentPage() {
		return bannerCurrentPage;
	}

	public void setBannerCurrentPage(int bannerCurrentPage) {
		this.bannerCurrentPage = bannerCurrentPage;
	}
	
	/**
	 * Returns the stored list itself, and the setter keeps the caller's reference, so changes
	 * through either side are seen by every reader.
	 */
	public ArrayList<Tab> getMoreTabList() {
		return moreTabList;
	}

	public void setMoreTabList(ArrayList<Tab> moreTabList) {
		this.moreTabList = moreTabList;
	}

	public String getHeaderImageName() {
		return headerImageName;
	}

	public void setHeaderImageName(String headerImageName) {
		this.headerImageName = headerImageName;
	}

	public String getHeaderImageURL() {
		return headerImageURL;
	}

	public void setHeaderImageURL(String headerImageURL) {
		this.headerImageURL = headerImageURL;
	}

	public Bitmap getHeaderBitmap() {
		return headerBitmap;
	}

	public void setHeaderBitmap(Bitmap headerBitmap) {
		this.headerBitmap = headerBitmap;
	}
	
	public boolean isFreestyleExternalWebsite() {
		return isFreestyleExternalWebsite;
	}

	public void setFreestyleExternalWebsite(boolean isFreestyleExternalWebsite) {
		this.isFreestyleExternalWebsite = isFreestyleExternalWebsite;
	}
	
	/**
	 * Returns the stored map itself; changes made by the caller are seen by every other reader.
	 */
	public HashMap<String, Object> getCommentCounter() {
		return commentCounter;
	}

	public void setCommentCounter(HashMap<String, Object> commentCounter) {
		this.commentCounter = commentCounter;
	}
	
	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	/**
	 * Restores the value the field had at construction.
	 */
	public void clearsRestaurantId() {
		this.restaurantId = BLANK_RESTAURANT_ID_VALUE;
	}

	public ThemeInfo getThemeInfo() {
		return mThemeInfo;
	}
	
	public void setThemeInfo(ThemeInfo themeInfo) {
		this.mThemeInfo = themeInfo;
	}

	public Event getSelectedEvent() {
		return selectedEvent;
	}

	public void setSelectedEvent(Event selectedEvent) {
		this.selectedEvent = selectedEvent;
	}

	public SubMenu getSelectedSubMenu() {
		return selectedSubMenu;
	}

	public void setSelectedSubMenu(SubMenu selectedSubMenu) {
		this.selectedSubMenu = selectedSubMenu;
	}

	public AboutUs getAboutUs() {
		return mAboutUs;
	}
	
	public void setAboutUs(AboutUs aAboutUs) {
		this.mAboutUs = aAboutUs;
	}
	
	public Restaurant getSelectedBranch() {
		return selectedRestaurant;
	}

	public void setSelectedBranch(Restaurant selectedBranch) {
		this.selectedRestaurant = selectedBranch;
	}

	public BranchInfo getBranchInfo() {
		return mBranchInfo;
	}

	public void setBranchInfo(BranchInfo mBranchInfo) {
		this.mBranchInfo = mBranchInfo;
	}
	
	public StampInfo getStampInfo() {
		return mStampInfo;
	}
	
	public void setStampInfo(StampInfo aStampInfo) {
		this.mStampInfo = aStampInfo;
	}
	
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}

	public int getPromotionCurrentPageIndex() {
		return currentPromotionPageIndex;
	}
	
	public void setPromotionCurrentPageIndex(int currentPageIndex) {
		this.currentPromotionPageIndex = currentPageIndex;
	}

	public String getCurrentPointsState() {
		return currentPointsState;
	}

	public String getCurrentLocationState() {
		return currentLocationState;
	}

	public void setCurrentLocationState(String currentLocationState) {
		this.currentLocationState = currentLocationState;
	}

	public String getCurrentRootMenuState() {
		return currentRootMenuState;
	}

	public void setCurrentRootMenuState(String currentRootMenuState) {
		this.currentRootMenuState = currentRootMenuState;
	}

	public int getMenuItemState() {
		return menuItemState;
	}

	public void setMenuItemState(int menuItemState) {
		this.menuItemState = menuItemState;
	}

	public int getEventItemState() {
		return eventItemState;
	}

	public void setEventItemState(int eventItemState) {
		this.eventItemState = eventItemState;
	}
	
	public int getLocationItemState() {
		return locationItemState;
	}

	public void setLocationItemState(int locationItemState) {
		this.locationItemState = locationItemState;
	}
	
	public GalleryInfo getGalleryDetail() {
		return mGalleryDetail;
	}

	public void setGalleryDetail(GalleryInfo aGalleryDetail) {
		this.mGalleryDetail = aGalleryDetail;
	}
	
	public int getFavoriteTabPosition() {
		return favoriteTabPosition;
	}

	public void setFavoriteTabPosition(int favoriteTabPosition) {
		this.favoriteTabPosition = favoriteTabPosition;
	}
	
	public Bitmap getLoadingDetailImage() {
		return loadingDetailImage;
	}

	public void setLoadingDetailImage(Bitmap loadingDetailImage) {
		this.loadingDetailImage = loadingDetailImage;
	}
	
	public Bitmap getLoadingThumbImage() {
		return loadingThumbImage;
	}

	public void setLoadingThumbImage(Bitmap loadingThumbImage) {
		this.loadingThumbImage = loadingThumbImage;
	}
	
	public Article getSelectedArticle() {
		return selectedArticle;
	}
	
	public void setSelectedArticle(Article selectedArticle) {
		this.selectedArticle = selectedArticle;
	}
	
	public List<Gallery> getArticleImageList() {
		return articleImageList;
	}
	
	public void setArticleImageList(List<Gallery> articleImageList) {
		this.articleImageList = articleImageList;
	}
	
	public WPAPI getWPAPIs() {
		return wpAPIs;
	}
	
	public void setWPAPIs(WPAPI wpAPIs) {
		this.wpAPIs = wpAPIs;
	}
	
	public TrackInfo getTrackInfo() {
		return mTrackInfo;
	}

	public void setTrackInfo(TrackInfo aTrackInfo) {
		this.mTrackInfo = aTrackInfo;
	}

	public String getScannedItemId() {
		return scannedItemId;
	}

	public void setScannedItemId(String scannedItemId) {
		this.scannedItemId = scannedItemId;
	}

	public boolean getIsMenuCategoryType() {
		return this.isMenuCategoryType;
	}

	public void setIsMenuCategoryType(boolean isMenuCategoryType) {
		this.isMenuCategoryType = isMenuCategoryType;
	}
	public Location getCurrentLocation() {
		return this.currentLocation;
	}

	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	public String getCurrentGuestbookState() {
		return currentGuestbookState;
	}

	public void setCurrentGuestbookState(String currentGuestbookState) {
		this.currentGuestbookState = currentGuestbookState;
	}
	
	public ThemeInfo getServerThemeInfo() {
		return serverThemeInfo;
	}

	public void setServerThemeInfo(ThemeInfo serverThemeInfo) {
		this.serverThemeInfo = serverThemeInfo;
	}

	public String getServerThemeResponse() {
		return serverThemeResponse;
	}

	public void setServerThemeResponse(String aResponse) {
		this.serverThemeResponse = aResponse;
	}

	public Intent getShoppingCartInitiatedIntent() {
		return mShoppingCartInitiatedIntent;
	}

	public void setShoppingCartInitiatedIntent(Intent shoppingCartInitiatedIntent) {
		this.mShoppingCartInitiatedIntent = shoppingCartInitiatedIntent;
	}
	
	public String getCurrentInterfaceType() {
		return mCurrentInterfaceType;
	}

	public void setCurrentInterfaceType(String currentInterfaceType) {
		this.mCurrentInterfaceType = currentInterfaceType;
	}
	
	/**
	 * Resets content state to its starting values, with the exceptions noted here. It leaves
	 * restaurantId, the selected branch, the more-tab list, header image name and URL, banner
	 * page, favorite tab position, comment counter, scanned item id, current location, shopping
	 * cart intent, interface type and loadingDetailImage unchanged. It also leaves every theme
	 * update flag and every static flag except IS_FROM_PASSCODE_SUCCESS.
	 */
	public void clearAllData()
	{
		IS_FROM_PASSCODE_SUCCESS = false;
		
		mThemeInfo = null;
		selectedEvent = null;
		selectedSubMenu = null;

		selectedTabItem = null;

		mAboutUs = null;
		mBranchInfo = null;
		currentPageIndex = 0;
		currentPromotionPageIndex = 0;
		currentPointsState = "";
		currentLocationState = "";
		mStampInfo = null;
		mGalleryDetail = null;

		eventItemState = 0;
		menuItemState = 0;
		locationItemState = 0;
		
		loadingThumbImage = null;
		headerBitmap = null;
		selectedArticle = null;
		articleImageList = null;
		wpAPIs = null;
		mTrackInfo = null;
		
		isMenuCategoryType = false;
		
		serverThemeInfo = null;
		serverThemeResponse = null;
	}
}
