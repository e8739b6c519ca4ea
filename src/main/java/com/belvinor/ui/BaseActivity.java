/*
 * Base screen that every other screen extends: it inflates a shared shell with a themed header, a
 * tab bar and a content container, attaches left and right sliding menus, and picks the navigation
 * style from the theme's layout string ("left_sliding", "freestyle" or "tabs"). onCreate restores
 * the global theme first when the process was recreated, then binds views, sets badge counts on
 * Tab objects, builds tabs or enables the menus, and applies per-screen menu rules from the
 * TAB_TYPE extra. Navigation goes through the startRequiredActivity overloads, which build intents
 * from Tab data and often finish the current screen. State is shared through the GlobalVariables
 * singleton, ALCSettings statics and shared preferences; location is read through a LocationClient
 * that is connected and disconnected with the activity lifecycle.
 */
package com.belvinor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.GalleryImageLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.EasyTracker;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.Rss;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.slidemenu.SlidingFragmentActivity;
import com.belvinor.ui.widget.slidemenu.SlidingMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.parse.PushService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements the Play services callbacks because initLocationClient passes this activity as both
 * the connection and the failure listener of its LocationClient.
 */
public class BaseActivity extends SlidingFragmentActivity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	static final String LOGID = BaseActivity.class.getSimpleName();

	protected static final String PORTRAIT = "portrait";
	protected static final String LANDSCAPE = "landscape";
	protected static final String OS = "Android";

	/**
	 * Intent extra keys used by every navigation path: TAB_TYPE selects the highlighted tab and
	 * stops a tab from relaunching its own screen, TAB_NAME carries the title, and IS_FROM_MORE
	 * marks screens opened from the More list.
	 */
	public static final String TAB_TYPE = "tab_type";
	public static final String TAB_NAME = "tab_name";
	public static final String IS_FROM_MORE = "is_from_more";

	/**
	 * Subclasses set this; it is read only by onBackPressed, to choose between the exit prompt and
	 * a normal back step.
	 */
	protected boolean isRootActivity = true;
	/**
	 * In the freestyle layout, true makes back show the exit prompt; in every layout it also keeps
	 * startRequiredActivity from finishing this screen after launching another.
	 */
	protected boolean isFreestyleActivity = false;

	private RelativeLayout mainLayout;
	private LinearLayout headerTitleLayout;

	private LinearLayout mTabBar;

	// Header
	private RelativeLayout headerLayout;
	private View headerBG;
	private FrameLayout headerTitleImageLayout;
	private TextView headerTitle;
	private TextView headerSubTitle;
	private ImageView headerImage;
	private TextView headerCartBadge;

	private ImageButton headerLeftBtn1;
	private ImageButton headerLeftBtn2;
	private ImageButton headerLeftBtn3;
	private ImageButton headerRightBtn1;
	private ImageButton headerRightBtn2;
	private ImageButton headerRightBtn3;
	private ImageButton headerRightBtn4;

	/**
	 * Static, so each activity's setupViews overwrites it; it always holds the button of the most
	 * recently created screen.
	 */
	public static ImageButton headerLeftSlideBtn;
	private ImageButton headerMoreBtn;

	/**
	 * Snapshot of the global theme taken in onCreate; its getLayout() string drives menu mode, tab
	 * building, the slide button and back handling.
	 */
	private ThemeInfo mThemeInfo;

	/**
	 * Stored as both image URLs of the synthetic More tab built by getMoreTabObj.
	 */
	private static final String MORE_TAB_IMAGE_URL = "more.tab.image.url";

	/**
	 * Both helpers are created lazily by their getters, once per activity instance.
	 */
	private HttpConnection mHttpConnection;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	private LocationClient mLocationClient;

	private LocationManager mLocationManager;
	private AlertDialog mLocationAlertDialog;

	/**
	 * Request code handed to the Play services error dialog shown by servicesConnected.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Public container into which addActivityLayout inflates each subclass's own layout.
	 */
	public FrameLayout mViewContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, ids, drawables and strings are all resolved by name through
		// ALCUtils.getResourceId, so a renamed resource is not caught when the code is compiled.
		setContentView(ALCUtils.getResourceId("layout", "activity_base"));
		// The restore order matters: restaurant id, demo flag and theme are put back into the
		// globals, and the theme is reapplied to settings, before the theme is read below, so a
		// screen rebuilt after process death finds a theme.
		if (savedInstanceState != null) {// If app's process is killed by the
											// system, then restore the data from
											// saved instance.
			ALCUtils.debugLog(LOGID, "Restoring from savedState");
			GlobalVariables.getInstance().setRestaurantId(
					savedInstanceState.getString("RestaurantID"));
			ALCSettings.IS_DEMO_APP = savedInstanceState
					.getBoolean("is_DemoApp");
			GlobalVariables.getInstance().setThemeInfo(
					(ThemeInfo) savedInstanceState
							.getParcelable("themeInfo"));
			getJSONResponseParseHandler().updateThemeInfo();
			// Runs only on this restore path, refilling ALCSettings and the version badge flag
			// that a killed process lost.
			updateAppConstants(GlobalVariables.getInstance().getThemeInfo());
		}
		// Must be non-null from here on, because getLayout() is dereferenced without a check in
		// this method and in onStart.
		mThemeInfo = GlobalVariables.getInstance().getThemeInfo();
		initSlidingMenu();
		setupViews();
		initLocationClient();
		// Badge counts are written into the Tab objects before createTabs runs below, so the
		// notification and version badges appear on the first drawing of the tab bar.
		setAndUpdateNotificationBadges();
		setAndUpdateVersionBadges();
		GlobalVariables.getInstance().setCurrentInterfaceType(
				mThemeInfo.getLayout());
		// Both sliding layouts get both menus and the header slide button; the tabs layout builds
		// the tab bar and leaves swiping off, so its menus open only from code.
		if (mThemeInfo.getLayout().equalsIgnoreCase("left_sliding")
				|| mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
			getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
			enableLeftSlideMenuHeaderButton(true);
		} else if (mThemeInfo.getLayout().equalsIgnoreCase("tabs")) {
			createTabs();
			getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
			disableSlidingMenuTouch();
		}
		// Runs after the views exist because it may show the push prompt dialog.
		checkIsFirstRunAndShowAlert();
		// Screens opened without a tab type keep the defaults set above; otherwise
		// configureSlidingMenu refines swiping and menu mode for that screen type.
		if (getIntent().getStringExtra(TAB_TYPE) != null) {
			configureSlidingMenu(getIntent().getStringExtra(TAB_TYPE));
		}
	}

	/**
	 * Binds every header, tab bar and container view of the shared shell by resource name, then
	 * themes them; it must run after setContentView.
	 */
	private void setupViews() {
		mainLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId("id",
				"main_layout"));
		mViewContainer = (FrameLayout) findViewById(ALCUtils.getResourceId(
				"id", "view_containter"));
		headerLayout = (RelativeLayout) findViewById(ALCUtils.getResourceId(
				"id", "header_layout"));
		headerBG = findViewById(ALCUtils.getResourceId("id", "header_bg"));
		headerTitleLayout = (LinearLayout) findViewById(ALCUtils.getResourceId(
				"id", "header_title_layout"));
		headerTitleImageLayout = (FrameLayout) findViewById(ALCUtils
				.getResourceId("id", "title_image_layout"));
		headerTitle = (TextView) findViewById(ALCUtils.getResourceId("id",
				"header_text"));
		headerSubTitle = (TextView) findViewById(ALCUtils.getResourceId("id",
				"header_sub_title"));
		headerImage = (ImageView) findViewById(ALCUtils.getResourceId("id",
				"header_img"));
		headerCartBadge = (TextView) findViewById(ALCUtils.getResourceId("id",
				"cart_badge"));
		headerRightBtn1 = (ImageButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_right1"));
		headerRightBtn2 = (ImageButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_right2"));
		headerRightBtn3 = (ImageButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_right3"));
		headerRightBtn4 = (ImageButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_right4"));
		headerLeftBtn1 = (ImageButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_left1"));
		headerLeftBtn2 = (ImageButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_left2"));
		headerLeftBtn3 = (ImageButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_left3"));
		headerLeftSlideBtn = (ImageButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_left_slider"));
		headerMoreBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id",
				"btn_more"));

		mTabBar = (LinearLayout) findViewById(ALCUtils.getResourceId("id",
				"tab_bar"));
		// Needs mainLayout, headerBG and headerImage already bound, which is why it comes last.
		applyThemeToViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		outState.putString("RestaurantID", GlobalVariables.getInstance()
				.getRestaurantId());
		outState.putBoolean("is_DemoApp", ALCSettings.IS_DEMO_APP);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance()
				.getThemeInfo());
		super.onSaveInstanceState(outState);
	}

	protected View getTabBarView() {
		return mTabBar;
	}

	/**
	 * Styles both menus and hides the soft keyboard whenever either opens or closes. The left and
	 * right fragments are registered under the tags "left_menu" and "right_menu", and every later
	 * lookup in this class (menu info, RSS and Wordpress info, favourites refresh, the freestyle
	 * home button) finds them by those tags.
	 */
	private void initSlidingMenu() {
		SlidingMenu slidingMenu = getSlidingMenu();

		slidingMenu.setShadowWidthRes(ALCUtils.getResourceId("dimen",
				"shadow_width"));
		slidingMenu.setShadowDrawable(ALCUtils.getResourceId("drawable",
				"shadow"));
		slidingMenu.setSecondaryShadowDrawable(ALCUtils.getResourceId(
				"drawable", "shadowright"));
		slidingMenu.setBehindOffsetRes(ALCUtils.getResourceId("dimen",
				"slidingmenu_offset"));
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				hideSoftKeyboard();
			}
		});
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				hideSoftKeyboard();
			}
		});
		this.setBehindContentView(ALCUtils.getResourceId("layout",
				"menu_frame_left"));
		getSupportFragmentManager()
				.beginTransaction()
				.replace(ALCUtils.getResourceId("id", "menu_frame_left"),
						new LeftMenuListFragment(), "left_menu")
				.commit();

		slidingMenu.setSecondaryMenu(ALCUtils.getResourceId("layout",
				"menu_frame_right"));
		getSupportFragmentManager()
				.beginTransaction()
				.replace(ALCUtils.getResourceId("id", "menu_frame_right"),
						new RightSlideMenuListFragment(), "right_menu")
				.commit();

	}

	/**
	 * TOUCHMODE_NONE only stops swipe gestures; the menus can still be opened with toggle() or
	 * showSecondaryMenu.
	 */
	public void disableSlidingMenuTouch() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public void enableSlidingMenu() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * LEFT mode turns off the secondary (right) menu, while LEFT_RIGHT makes both menus available.
	 */
	public void enableLeftSlidingMenu() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
	}

	public void enableLeftAndRightSlidingMenu() {
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
	}

	public void slideMenuToggle() {
		toggle();
	}

	public void showRightSlideMenu() {
		hideSoftKeyboard();
		getSlidingMenu().showSecondaryMenu();
	}

	/**
	 * Does nothing when no view has focus; otherwise it clears focus first and then hides the
	 * keyboard using that view's window token.
	 */
	public void hideSoftKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			view.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Forwards the RSS selection and list to the right menu fragment; it relies on the fragment
	 * tagged "right_menu" having been attached by initSlidingMenu.
	 */
	public void setRightSlideRSSInfo(String selectionID, List<Rss> rssList) {
		ALCUtils.debugLog(LOGID, "setRightSlideRSSInfo()");
		RightSlideMenuListFragment rightSlideMenuListFragment = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		rightSlideMenuListFragment.setAndUpdateRSSInfoToRightSlideMenu(
				selectionID, rssList);
	}

	/**
	 * Same as the RSS variant, but passes Wordpress category maps to the right menu fragment.
	 */
	public void setRightSlideWPInfo(String selectionID,
			List<HashMap<String, String>> categoryList) {
		ALCUtils.debugLog(LOGID, "setRightSlideWPInfo()");
		RightSlideMenuListFragment rightSlideMenuListFragment = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		rightSlideMenuListFragment.setAndUpdateWPInfoToRightSlideMenu(
				selectionID, categoryList);
	}

	/**
	 * Colours come from ALCSettings statics; the header background must be a GradientDrawable for
	 * the cast to succeed.
	 */
	private void applyThemeToViews() {

		mainLayout.setBackgroundColor(ALCSettings.BG_COLOR);
		((GradientDrawable) headerBG.getBackground())
				.setColor(ALCSettings.HEADER_BG_COLOR);

		String headerImageName = GlobalVariables.getInstance()
				.getHeaderImageName();
		// The view is tagged with the image name, the same name that DisplayImage receives, before
		// loading starts.
		headerImage.setTag(headerImageName);

		// Load Header Image from cache or http
		ImageLoader.getInstance().DisplayImage(
				GlobalVariables.getInstance().getHeaderImageURL(), this,
				headerImage, headerImageName, new SimpleImageLoadingListener() {

					// Keeps the loaded header bitmap in GlobalVariables so other code can reuse it
					// without loading it again.
					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						GlobalVariables.getInstance().setHeaderBitmap(
								loadedImage);
					}
				});

	}

	/**
	 * The LocationClient reports back to this activity; the LocationManager is used only to check
	 * whether a location provider is switched on.
	 */
	private void initLocationClient() {
		mLocationClient = new LocationClient(this, this, this);
		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Connects on every start, paired with the disconnect in onStop. The left menu is refreshed
	 * with the current tab type, and favourites are recounted because another screen may have
	 * changed them.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mLocationClient.connect();
		if (mThemeInfo.getLayout().equalsIgnoreCase("left_sliding")
				|| mThemeInfo.getLayout().equalsIgnoreCase("freestyle"))
			setLeftSlideMenuInfo(getIntent().getStringExtra(TAB_TYPE));
		setAndUpdateFavoriteBadges();
	}

	private void setLeftSlideMenuInfo(String tabType) {
		LeftMenuListFragment leftMenuFragment = (LeftMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("left_menu");
		leftMenuFragment.setAndUpdateLeftSlideMenuInfo(tabType);
	}

	/**
	 * Fills the existing child views of the tab bar, up to the smaller of the view count and the
	 * tab count. With 7 tabs and 5 views, positions 0–3 show tabs 0–3, position 4 becomes More,
	 * and tabs 4–6 are reached through MoreActivity; with exactly 5 tabs, position 4 shows the
	 * fifth tab as usual.
	 */
	private void createTabs() {

		mTabBar.setVisibility(View.VISIBLE);
		// Starts true and is cleared when a regular tab matches the TAB_TYPE extra; because More
		// sits at index 4, after indices 0–3, More is highlighted only when none of the first four
		// tabs match.
		boolean isMoreTabNeedSelection = true;
		final int totalTabCount = mThemeInfo.getTabsList().size();
		final int totalTabViewCount = mTabBar.getChildCount();

		for (int i = 0; i < totalTabViewCount && i < totalTabCount; i++) {
			View tabView = mTabBar.getChildAt(i);
			// The position stored here is read back in the click listener to pick the tab.
			tabView.setTag(i);
			tabView.setVisibility(View.VISIBLE);

			ImageView tabIcon = (ImageView) tabView.findViewById(ALCUtils
					.getResourceId("id", "icon"));
			TextView tabName = (TextView) tabView.findViewById(ALCUtils
					.getResourceId("id", "title"));
			TextView tabBadge = (TextView) tabView.findViewById(ALCUtils
					.getResourceId("id", "tab_badge"));

			Tab tab = mThemeInfo.getTabsList().get(i);
			if (totalTabCount > 5 && i == 4) {// if tabs count grater than 5 add
												// more tab to display the rest
												// of tabs

				tabIcon.setImageResource(ALCUtils.getResourceId("drawable",
						"ic_tab_moreoverflow"));
				tabName.setText(getMoreTabObj().getTitle());

				if (isMoreTabNeedSelection) {// set more tab as selected if we
												// are on one of remaining tabs
					tabView.setSelected(true);
				}

			} else {

				tabIcon.setImageBitmap(tab.getTabBitmap());
				tabName.setText(tab.getTitle());

				// select tab based on passed tab type
				if (tab.getType().equalsIgnoreCase(
						getIntent().getStringExtra(TAB_TYPE))) {
					tabView.setSelected(true);
					isMoreTabNeedSelection = false;
				}
				// A positive count is shown as its number (3 shows "3") and 2439 is shown as "N";
				// zero or a negative count hides the badge.
				if (tab.getTabBadgeCount() > 0) {
						String badgeValue = String.valueOf(tab
								.getTabBadgeCount());
						if (tab.getTabBadgeCount() == 2439) {
							badgeValue = "N";
						}
						tabBadge.setText(badgeValue);
						tabBadge.setVisibility(View.VISIBLE);
					} else {// make sure we keep it hidden because we are
							// re-using this tab's view
						tabBadge.setVisibility(View.GONE);
					}
			}
			tabView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Index 4 opens the More screen only when there are more than 5 tabs; every
					// other position launches its own tab screen.
					if (totalTabCount > 5 && (Integer) v.getTag() == 4) {
						startMoreTabActivity();
					} else {
						startRequiredActivity((Integer) v.getTag(), false);
					}
				}
			});
		}

		// Screens opened from the More list get a header "More" button that finishes them.
		if (getIntent().getBooleanExtra(IS_FROM_MORE, false)) {
			enableMoreHeaderButton(true);
		}
	}

	public void showHeaderView(boolean value) {
		int visibility = value ? View.VISIBLE : View.GONE;
		headerLayout.setVisibility(visibility);
	}

	public void showHeaderTitleImage(boolean value) {
		int visibility = value ? View.VISIBLE : View.GONE;
		headerTitleImageLayout.setVisibility(visibility);
	}

	/**
	 * The header image and the title layout are mutually exclusive: showing one hides the other.
	 */
	public void showHeaderImage(boolean value) {

		if (value) {
			headerImage.setVisibility(View.VISIBLE);
			headerTitleLayout.setVisibility(View.GONE);
		} else {
			headerImage.setVisibility(View.GONE);
			headerTitleLayout.setVisibility(View.VISIBLE);
		}
	}

	public ImageView getHeaderImage() {
		return headerImage;
	}

	public void setHeaderTitle(String text) {
		headerTitle.setText(text);
	}

	public TextView getHeaderTitle() {
		return headerTitle;
	}

	/**
	 * The subtitle becomes visible on the first call and is never hidden again in this class.
	 */
	public void setHeaderSubTitle(String text) {
		headerSubTitle.setVisibility(View.VISIBLE);
		headerSubTitle.setText(text);
	}

	/**
	 * Each header button getter resizes the button, with the sizes given in dp, before returning
	 * it; the caller then supplies the image and the click listener.
	 */
	public ImageButton getHeaderLeftBtn1(int width, int height) {
		setRequiredLayoutParams(width, height, headerLeftBtn1);
		return headerLeftBtn1;
	}

	public ImageButton getHeaderLeftBtn2(int width, int height) {
		setRequiredLayoutParams(width, height, headerLeftBtn2);
		return headerLeftBtn2;
	}

	public ImageButton getHeaderLeftBtn3(int width, int height) {
		setRequiredLayoutParams(width, height, headerLeftBtn3);
		return headerLeftBtn3;
	}

	public ImageButton getHeaderRightSmallButton() {
		return null;

	}

	public ImageButton getHeaderRightBtn1(int width, int height) {

		// Uses FrameLayout params, unlike the other buttons, whose params setRequiredLayoutParams
		// casts to LinearLayout; each cast must match the button's parent or it throws
		// ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerRightBtn1
				.getLayoutParams();
		params.width = ALCUtils.dpToPx(width);
		params.height = ALCUtils.dpToPx(height);
		headerRightBtn1.setLayoutParams(params);
		return headerRightBtn1;
	}

	public ImageButton getHeaderRightBtn2(int width, int height) {
		setRequiredLayoutParams(width, height, headerRightBtn2);
		return headerRightBtn2;
	}

	public ImageButton getHeaderRightBtn3(int width, int height) {
		setRequiredLayoutParams(width, height, headerRightBtn3);
		return headerRightBtn3;
	}

	public ImageButton getHeaderRightBtn4(int width, int height) {
		setRequiredLayoutParams(width, height, headerRightBtn4);
		return headerRightBtn4;
	}

	public TextView getHeaderCartBadge() {
		return headerCartBadge;
	}

	/**
	 * Converts both sizes with ALCUtils.dpToPx and reapplies the params so the view is laid out
	 * again.
	 */
	private void setRequiredLayoutParams(int width, int height, View view) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		params.width = ALCUtils.dpToPx(width);
		params.height = ALCUtils.dpToPx(height);
		view.setLayoutParams(params);
	}

	public View getHeaderLayout() {
		return headerLayout;
	}

	/**
	 * Inflates with a null parent, so the layout_* attributes on the inflated root are not
	 * applied; the view is then appended to mViewContainer.
	 */
	protected void addActivityLayout(String resourceLayoutName) {
		final View activityLayout = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", resourceLayoutName), null);
		mViewContainer.addView(activityLayout);
	}

	/**
	 * Returns an empty string before a theme is set, so layout comparisons fall through to their
	 * final branches.
	 */
	protected String getCurrentLayoutType() {
		return mThemeInfo != null ? mThemeInfo.getLayout() : "";
	}

	protected ThemeInfo getThemeInfo() {
		return mThemeInfo;
	}

	protected void showToastMessage(int id) {
		AlertUtils.showToast(this, id);
	}

	protected void showToastMessage(String message) {
		AlertUtils.showToast(this, message);
	}

	/**
	 * In freestyle the button is a 32×32 home icon: tapping it sets the left menu selection to
	 * "-1" and finishes this screen. In the other layouts it is a 40×32 slider icon that toggles
	 * the menu. Passing false only hides it; the listener is set again on every call.
	 */
	public void enableLeftSlideMenuHeaderButton(boolean value) {

		int visibility = value ? View.VISIBLE : View.GONE;
		if (getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
			setRequiredLayoutParams(32, 32, headerLeftSlideBtn);
			headerLeftSlideBtn.setVisibility(visibility);
			headerLeftSlideBtn.setImageResource(ALCUtils.getResourceId(
					"drawable", "btn_freestyle_home"));
		} else {
			setRequiredLayoutParams(40, 32, headerLeftSlideBtn);
			headerLeftSlideBtn.setVisibility(visibility);
			headerLeftSlideBtn.setImageResource(ALCUtils.getResourceId(
					"drawable", "btn_left_slider"));
		}
		headerLeftSlideBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GAUtils.trackEvent("Home", "Slider Pressed");
				if (getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
					LeftMenuListFragment leftMenuFragment = (LeftMenuListFragment) getSupportFragmentManager()
							.findFragmentByTag("left_menu");
					leftMenuFragment.setSelection("-1");
					finish();
				} else {
					toggle();
				}
			}
		});
	}

	/**
	 * Shown 60×31; tapping it simply finishes this screen.
	 */
	private void enableMoreHeaderButton(boolean value) {

		int visibility = value ? View.VISIBLE : View.GONE;
		setRequiredLayoutParams(60, 31, headerMoreBtn);
		headerMoreBtn.setImageResource(ALCUtils.getResourceId("drawable",
				"btn_more"));
		headerMoreBtn.setVisibility(visibility);

		headerMoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * In the sliding layouts the menu is toggled first. Choosing the tab of the current screen
	 * does nothing more. For example, in the tabs layout, tapping "Coupon" on the "RSS" screen
	 * starts the Coupon screen and finishes this one, so tab screens replace each other rather
	 * than stacking, unless this screen is a freestyle one or the call comes from the More list.
	 */
	public void startRequiredActivity(int position, boolean isFromMoreActivity) {
		Tab tab = mThemeInfo.getTabsList().get(position);

		if (mThemeInfo.getLayout().equalsIgnoreCase("left_sliding")
				|| mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
			toggle();
		}
		if (!tab.getType()
				.equalsIgnoreCase(getIntent().getStringExtra(TAB_TYPE))) {
			Intent intent = new Intent(this,
					NavigationUtils.getRequiredActivity(tab));
			intent.putExtra(TAB_NAME, tab.getTitle());
			intent.putExtra(TAB_TYPE, tab.getType());
			intent.putExtra(IS_FROM_MORE, isFromMoreActivity);

			String moduleType = tab.getModule();
			if (ALCUtils.isNotEmpty(moduleType)) {
				intent.putExtra("module_type", moduleType);
			}
			// A screen opened from More that switches tabs starts a fresh task, dropping the stack
			// left behind by the More screen.
			if (mThemeInfo.getLayout().equalsIgnoreCase("tabs")
					&& getIntent().getBooleanExtra(IS_FROM_MORE, false))
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);

			startActivity(intent);
			if (!isFreestyleActivity && !isFromMoreActivity)
				finish();
		}
	}

	/**
	 * Compares against the synthetic More tab's type, so the More screen does not relaunch itself;
	 * otherwise it clears the task and finishes this screen.
	 */
	private void startMoreTabActivity() {
		Tab moreTab = getMoreTabObj();
		if (!moreTab.getType()
				.equalsIgnoreCase(getIntent().getStringExtra(TAB_TYPE))) {
			Intent intent = new Intent(this, MoreActivity.class);
			intent.putExtra(TAB_NAME, moreTab.getTitle());
			intent.putExtra(TAB_TYPE, moreTab.getType());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Looks up the tab by type and does nothing when none exists; unlike the positional overload,
	 * it adds no flags and does not finish this screen, so the new screen stacks on top.
	 */
	public void startRequiredActivity(String tabType) {
		Tab tab = NavigationUtils.getRequiredTab(tabType);
		if (tab != null) {
			Intent intent = new Intent(this,
					NavigationUtils.getRequiredActivity(tab));
			intent.putExtra(TAB_NAME, tab.getTitle());
			intent.putExtra(TAB_TYPE, tab.getType());
			String moduleType = tab.getModule();
			if (ALCUtils.isNotEmpty(moduleType)) {
				intent.putExtra("module_type", moduleType);
			}
			startActivity(intent);
		}
	}

	/**
	 * A new More tab is built on each call; it is not part of the theme's tab list.
	 */
	private Tab getMoreTabObj() {
		Tab moreTab = new Tab();
		moreTab.setTitle("More");
		moreTab.setType("More");
		moreTab.setImgUrl(MORE_TAB_IMAGE_URL);
		moreTab.setImgUrl2x(MORE_TAB_IMAGE_URL);
		return moreTab;
	}

	/**
	 * In the tabs layout the slide button is hidden and swiping stays off, and RSS, Wordpress and
	 * e_commerce screens get both menus. In the sliding layouts, RSS, Wordpress and e_commerce
	 * swipe with both menus; Coupon, Stamp, Banners, mobile website screens, and Location or Guest
	 * Book while in "map.state" cannot swipe; every other screen swipes the left menu only.
	 */
	private void configureSlidingMenu(String tabType) {

		ALCUtils.debugLog(LOGID, "configureSlidingMenu(): " + tabType);
		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			enableLeftSlideMenuHeaderButton(false);
			if (tabType.equalsIgnoreCase("RSS")
					|| tabType.equalsIgnoreCase("Wordpress")
					|| tabType.equalsIgnoreCase("e_commerce")) {
				disableSlidingMenuTouch();
				enableLeftAndRightSlidingMenu();
			} else {
				disableSlidingMenuTouch();
			}
		} else if (getCurrentLayoutType().equalsIgnoreCase("left_sliding")
				|| getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
			enableLeftSlideMenuHeaderButton(true);
			if (tabType.equalsIgnoreCase("RSS")
					|| tabType.equalsIgnoreCase("Wordpress")
					|| tabType.equalsIgnoreCase("e_commerce")) {
				enableSlidingMenu();
				enableLeftAndRightSlidingMenu();
			} else if (tabType.equalsIgnoreCase("Coupon")
					|| tabType.equalsIgnoreCase("Stamp")
					|| tabType.equalsIgnoreCase("Banners")) {
				disableSlidingMenuTouch();
			} else if (tabType.toLowerCase(Locale.US).contains("mobile website")) {
				disableSlidingMenuTouch();
			} else if (tabType.equalsIgnoreCase("Location")
					&& GlobalVariables.getInstance().getCurrentLocationState()
							.equalsIgnoreCase("map.state")) {
				disableSlidingMenuTouch();
			} else if (tabType.equalsIgnoreCase("Guest Book")
					&& GlobalVariables.getInstance()
							.getCurrentGuestbookState().equalsIgnoreCase(
									"map.state")) {
				disableSlidingMenuTouch();
			} else if (tabType.equalsIgnoreCase("e_commerce")) {
				disableSlidingMenuTouch();
			} else {
				enableSlidingMenu();
				enableLeftSlidingMenu();
			}
		}
	}

	/**
	 * The favourites count sets the preference flag and the Favorite tab's badge; in the sliding
	 * layouts the left menu is redrawn so it shows the new badge.
	 */
	public void setAndUpdateFavoriteBadges() {
		ALCUtils.debugLog(LOGID, "setAndUpdateFavoriteBadges()");
		int favoriteCount = FileLoader.getFavoritesCount();
		ALCUtils.debugLog(LOGID, "favoriteCount : " + favoriteCount);
		if (favoriteCount > 0) {
			ALCUtils.setBooleanPreference("favorite_badge_required", true);
		} else {
			ALCUtils.setBooleanPreference("favorite_badge_required", false);
		}
		updateBadge(favoriteCount, "Favorite");

		// Update left side menu
		if (!getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			if (getCurrentLayoutType().equalsIgnoreCase("left_sliding")
					|| mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
				LeftMenuListFragment leftMenuFragment = (LeftMenuListFragment) getSupportFragmentManager()
						.findFragmentByTag("left_menu");
				leftMenuFragment.refreshMenu();
			}
		}
	}

	/**
	 * When the preference is set, the Notification tab gets count 2439, which createTabs draws as
	 * "N"; otherwise it gets 0 and the badge stays hidden.
	 */
	private void setAndUpdateNotificationBadges() {
		ALCUtils.debugLog(LOGID, "setAndUpdateNotificationBadges()");

		if (ALCUtils.getSharedPreference().getBoolean(
				"notification_badge_required", false)) {
			updateBadge(2439, "Notification");
		} else {
			updateBadge(0, "Notification");
		}
	}

	/**
	 * Same as the notification badge, but driven by the flag that updateAppConstants writes after
	 * comparing versions.
	 */
	private void setAndUpdateVersionBadges() {
		ALCUtils.debugLog(LOGID, "setAndUpdateVersionBadges()");

		if (ALCUtils.getSharedPreference().getBoolean(
				"version_badge_required", false)) {
			updateBadge(2439, "Version");
		} else {
			updateBadge(0, "Version");
		}
	}

	/**
	 * Any exception, including one from a missing tab when the lookup returns null, is printed and
	 * ignored, so a badge for a tab type that is not present has no effect.
	 */
	public void updateBadge(int count, String tabType) {
		ALCUtils.debugLog(LOGID, "updateBadge() - Count: " + count + " | Type: "
				+ tabType);
		try {
			Tab tab = NavigationUtils.getRequiredTab(tabType);
			tab.setTabBadgeCount(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the caches and analytics, then opens the login screen as a new task so no earlier
	 * screen remains reachable with back.
	 */
	public void onLogOutClick() {
		clearCacheAndStopAll();
		Intent loginIntent = new Intent(this, LoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(loginIntent);
		finish();
	}

	/**
	 * Shared by logout and the exit dialog: it replaces the cached login response, ends the
	 * analytics session, and empties the gallery cache and the RSS, article and guestbook image
	 * folders.
	 */
	private void clearCacheAndStopAll() {
		FileLoader.cacheJSONResponseAsFile("", FileCache.LOGIN_RESTID());
		EasyTracker.getTracker().stopSession();
		GalleryImageLoader galleryImageLoader = new GalleryImageLoader(this);
		galleryImageLoader.clearCache();
		ImageLoader.getInstance().clearCacheFromSpecifiedDirectory(
				ImageLoader.DIR_RSS);
		ImageLoader.getInstance().clearCacheFromSpecifiedDirectory(
				ImageLoader.DIR_ARTICLES);
		ImageLoader.getInstance().clearCacheFromSpecifiedDirectory(
				ImageLoader.DIR_GUESTBOOK);
	}

	/**
	 * Yes subscribes and No unsubscribes; each choice shows a toast confirming the new state.
	 */
	private void displayPushNotificationAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(ALCUtils.getResourceId("string",
				"push_title")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Do you want to enable Push messages?");
		builder.setPositiveButton(
				getResources().getString(
						ALCUtils.getResourceId("string", "yes")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						subscribePushNotification();
					}
				});

		builder.setNegativeButton(
				getResources().getString(ALCUtils.getResourceId("string", "no")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						unSubscribePushNotification();
					}
				});
		builder.show();
	}

	public void subscribePushNotification() {
		ALCUtils.debugLog(LOGID, "subscribePushNotification()");
		// LoginActivity is registered as the activity to open for incoming pushes, both for this
		// subscription and as the default callback.
		PushService.subscribe(this, "", LoginActivity.class);
		PushService.setDefaultPushCallback(this, LoginActivity.class);
		AlertUtils.showToast(this, "Push messages are enabled.");
	}

	public void unSubscribePushNotification() {
		ALCUtils.debugLog(LOGID, "unSubscribePushNotification()");
		PushService.setDefaultPushCallback(this, null);
		PushService.unsubscribe(this, "");
		AlertUtils.showToast(this, "Push messages are disabled.");
	}

	/**
	 * Counts as subscribed when at least one channel subscription exists.
	 */
	public boolean isAppSubscribedToPushNotification() {
		Set<String> subs = PushService.getSubscriptions(this);
		ALCUtils.debugLog(LOGID, "Push Subscriptions: " + subs.size());
		return subs.size() > 0;
	}

	/***
	 * This method check if application is started very first time or not, if it
	 * is started very first time then below codes are implemented
	 * 
	 */
	public void checkIsFirstRunAndShowAlert() {
		// The preference defaults to true and is set false at the end, so this runs once until the
		// app's preferences are cleared. Stale callbacks are removed first; a demo build is
		// unsubscribed without asking, while other builds show the prompt.
		boolean isFirstRun = ALCUtils.getSharedPreference().getBoolean(
				"first_run", true);
		if (isFirstRun) {
			FileLoader.deleteParseLegacyDiskObject(getApplicationContext(),
					"persistentCallbacks");
			PushService.setDefaultPushCallback(this, null);// Clear any
															// previously set
															// push callback
			if (ALCSettings.IS_DEMO_APP) {
				PushService.unsubscribe(this, "");
			} else {
				displayPushNotificationAlert();
			}
			ALCUtils.setBooleanPreference("first_run", false);
		}
	}

	/*---------- Location methods ----------*/
	private boolean servicesConnected() {
		// Check that Google Play services is available.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		// Only SUCCESS counts as available; a recoverable error also shows the Play services
		// dialog, and an unsupported device is only logged.
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				ALCUtils.debugLog(LOGID, "This device is not supported.");

			}
			return false;
		}
	}

	/**
	 * May show the GPS prompt, but still reads the last known location. It returns null when Play
	 * services are missing, when no fix exists, or when any exception is thrown; a non-null fix is
	 * also stored in GlobalVariables.
	 */
	public Location getLocation() {
		ALCUtils.debugLog(LOGID, "--getLocation()--");
		Location currentLocation = null;
		try {
			if (servicesConnected()) {
				ALCUtils.debugLog(LOGID, "--Google play service available--");
				checkIsLocationProviderEnabled();
				currentLocation = mLocationClient.getLastLocation();
				if (currentLocation != null) {
					GlobalVariables.getInstance().setCurrentLocation(
							currentLocation);
				}
			} else {
				ALCUtils.debugLog(LOGID,
						"--Google play service not available--");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentLocation;
	}

	public void checkIsLocationProviderEnabled() {
		// The prompt appears only when both the network and GPS providers are off; it cannot be
		// dismissed with back, and "GPS Settings" opens the system location settings.
		if (!isLocationProvidersEnabled()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Your GPS providers is disabled, Go to the GPS settings in order to activate it.")
					.setCancelable(false)
					.setPositiveButton("GPS Settings",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									startActivity(new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									dialog.cancel();
								}
							});
			mLocationAlertDialog = builder.create();
			mLocationAlertDialog.show();
		}
	}

	private boolean isLocationProvidersEnabled() {
		// True when either the network or the GPS provider is enabled.
		return (mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Stores the last fix as soon as the client connects, so GlobalVariables can hold a
		// location even if getLocation is never called.
		Location currentLocation = mLocationClient.getLastLocation();
		if (currentLocation != null) {
			GlobalVariables.getInstance().setCurrentLocation(currentLocation);
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	protected void onStop() {
		// Paired with the connect in onStart and onResume.
		mLocationClient.disconnect();
		// A rotation stops this activity too; onResume must not take it for a return from the background.
		if (isChangingConfigurations())
			GlobalVariables.deviceDidRotate = true;
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		mLocationClient.connect();
		// After a return from the background the theme screen is launched again, but not after a
		// rotation; the rotation flag set in onStop is reset here so the next real return is
		// handled.
		if (BelviNorApplication.isAppWasInBackground) {

			if (GlobalVariables.deviceDidRotate == false) {
				ALCUtils.debugLog(LOGID, "call theme");
				Intent themeIntent = new Intent(this, ThemeActivity.class);
				themeIntent.putExtra("tablet", false);
				startActivity(themeIntent);
			} else {
				GlobalVariables.deviceDidRotate = false;
			}
		}
	}

	/**
	 * This method is used to take back button pressed action if device's API
	 * level is less than 5, For devices running above API level 5 this method
	 * is ignored
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ALCUtils.debugLog(LOGID, "onKeyDown()");
		if (Build.VERSION.SDK_INT < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * If user presses on device's back button or touch screen back button then
	 * this method is overridden to do some other stuffs below.
	 */
	@Override
	public void onBackPressed() {
		ALCUtils.debugLog(LOGID, "onBackPressed()");
		// left_sliding: a root screen asks before exiting and any other screen goes back.
		// freestyle: a screen flagged isFreestyleActivity asks before exiting and any other goes
		// back. tabs, or no theme: only a root screen opened from More goes back; every other
		// screen asks before exiting, since tab switches finish the previous screen.
		if (getCurrentLayoutType().equalsIgnoreCase("left_sliding")) {
			if (isRootActivity) {
				displayApplicationExitAlert();
			} else {
				super.onBackPressed();
			}
		} else if (getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
			if (isFreestyleActivity) {
				displayApplicationExitAlert();
			} else
				super.onBackPressed();
		} else {
			if (getIntent().getBooleanExtra(IS_FROM_MORE, false)
					&& isRootActivity) {
				super.onBackPressed();
			} else {
				displayApplicationExitAlert();
			}
		}

	}

	/**
	 * OK clears the caches and finishes this screen; Cancel just closes the dialog.
	 */
	private void displayApplicationExitAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(ALCUtils.getResourceId("string", "app_name")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Are you sure, You want to exit from "
				+ ALCUtils.getApplicationName() + " Application?");
		builder.setPositiveButton(
				ALCUtils.getResourceId("string", "button_ok"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						clearCacheAndStopAll();
						finish();
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Created on first use and reused for the life of this activity.
	 */
	public HttpConnection getHttpConnection() {
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(this);
		}
		return mHttpConnection;
	}

	public JSONResponseParseHandler getJSONResponseParseHandler() {

		if (mJsonResponseParseHandler == null)
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);

		return mJsonResponseParseHandler;
	}

	/**
	 * Copies the theme's service ids and URLs into the ALCSettings statics and starts a new
	 * analytics session with this context. Version "0" turns the badge flag off; any other value
	 * turns it on only when it differs from the installed version, so "2.1" against "2.0" sets it
	 * and "2.0" against "2.0" clears it.
	 */
	private void updateAppConstants(ThemeInfo themeInfo) {

		ALCSettings.GOOGLE_ANALYTICS_ID = themeInfo.getGoogleAnalyticsID();
		EasyTracker.getTracker().setContext(this);
		EasyTracker.getTracker().startNewSession();

		ALCSettings.ALC_ANDROID_PLAY_URL = themeInfo.getGooglePlayUrl();
		ALCSettings.NEW_APP_VERSION = themeInfo.getAndroidAppVersion();
		ALCSettings.FB_APP_ID = themeInfo.getFbAppId();
		ALCSettings.SHARE_SERVER_URL = themeInfo.getShareServerUrl();
		ALCSettings.MENU_ORDER_SERVER_URL = themeInfo.getMenuOrderServerUrl();
		ALCSettings.TWITTER_APP_ID = themeInfo.getTwitterAppId();
		ALCSettings.ADMOB_ID = themeInfo.getAdmobID();
		ALCSettings.ADMOB_TO_SHOW = themeInfo.getAdmobToShow();
		if (!ALCSettings.NEW_APP_VERSION.equalsIgnoreCase("0")) {
			if (!ALCSettings.NEW_APP_VERSION
					.equalsIgnoreCase(ALCUtils.getCurrentApplicationVersion())) {
				ALCUtils.debugLog(LOGID, "---ALC App new version available--");
				ALCUtils.setBooleanPreference("version_badge_required", true);
			} else {
				ALCUtils.setBooleanPreference("version_badge_required", false);
			}
		} else {
			ALCUtils.setBooleanPreference("version_badge_required", false);
		}
	}

}
