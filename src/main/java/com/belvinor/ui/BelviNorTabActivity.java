/*
 * Runs the app's main screen. It fetches the theme JSON from the server, falls back to a cached
 * copy when needed, downloads the tab icons on a thread pool, and then builds one of two layouts:
 * a bottom tab bar driven by TabManager, or a left sliding menu driven by SlideMenuManager, which
 * can carry a freestyle WebView home page. Theme data is stored in the GlobalVariables singleton
 * and the ALCSettings statics, and fragments call back into this activity through public header,
 * badge, back-stack and listener methods. onResume starts each fetch, ThemeRequestHandler chooses
 * between cache, passcode screen, expired view or updateTheme, and setupThemeToView is the one
 * place that switches the visible state. Tab images and freestyle assets each keep a counter that
 * is only incremented on the UI thread, so views are built after the last download reports back.
 */
package com.belvinor.ui;

import static com.belvinor.util.ALCUtils.checkConnection;
import static com.belvinor.util.ALCUtils.debugLog;
import static com.belvinor.util.ALCUtils.getResourceId;
import static com.belvinor.util.ALCUtils.getSharedPreference;
import static com.belvinor.util.ALCUtils.isLargeScreen;
import static com.belvinor.util.ALCUtils.setBooleanPreference;
import static com.belvinor.util.AlertUtils.showToast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.GalleryImageLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.EasyTracker;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Freestyle;
import com.belvinor.parse.FreestyleInfo;
import com.belvinor.parse.JSONResponseParseHandler;
import com.belvinor.parse.ProductItem;
import com.belvinor.parse.Rss;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.parse.SubMenu;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.ui.widget.slidemenu.SlidingFragmentActivity;
import com.belvinor.ui.widget.slidemenu.SlidingMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.Blur;
import com.belvinor.util.Md5;
import com.belvinor.util.MenuOrderCache;
import com.belvinor.util.ShareContactUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.parse.PushService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own sliding-menu open and close listener, which it uses to snapshot the freestyle
 * WebView. It is also its own Play services connection and failure listener; those callbacks are
 * empty, and the location client is read only through getLocation.
 */
@SuppressLint("HandlerLeak")
public class BelviNorTabActivity extends SlidingFragmentActivity implements SlidingMenu.OnOpenListener,
		SlidingMenu.OnClosedListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	public static final String LOGID = BelviNorTabActivity.class.getSimpleName();
	/**
	 * Sent as the device query parameter in both the theme URL and the freestyle URLs.
	 */
	public static final String MOBILE = "mobile";
	public static final String TABLET = "tablet";
	private static final String OS = "Android";
	private static final String PORTRAIT = "portrait";
	private static final String LANDSCAPE = "landscape";
	/**
	 * Placeholder stored as both image URLs of the synthetic More tab. createAndGetTabView
	 * recognises it and uses a bundled drawable instead of starting a download.
	 */
	private static final String MORE_TAB_IMAGE_URL = "more.tab.image.url";
	/**
	 * Zero-based index 3. When there are more than five tabs, every tab with an index above this
	 * one is hidden behind the More tab, and its badge is shown on the More tab instead.
	 */
	private static final int FOURTH_TAB_POSITION = 3;
	/**
	 * View-state keys for setupThemeToView. Only THEME_UPDATE_VIEW hides the loading frame once
	 * views are built. THEME_UPDATE_VIEW_CACHE builds the same views but leaves the loading frame
	 * and spinner showing.
	 */
	private static final String THEME_ACCT_EXPIRE_VIEW = "theme_acct_expire";
	private static final String THEME_ERROR_VIEW = "theme.error.view";
	private static final String THEME_LOADING_VIEW = "theme_loading_in_background";
	private static final String THEME_UPDATE_VIEW = "theme_update_view";
	private static final String THEME_UPDATE_VIEW_CACHE = "theme_update_view_cache";
	/**
	 * Request code passed to the Play services error dialog in servicesConnected.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String TAB_NAME = "tab_name";
	public static final String TAB_TYPE = "tab_type";
	private static final String BLURRED_IMG_PATH = "blurred_background_image.png";
	private Activity mActivity;
	private ThemeInfo mThemeInfo;
	private FreestyleInfo mFreestyleInfo;
	/**
	 * Name of the cached theme file, read from the json_theme string resource in onCreate. The
	 * same name is used for reading the cache before a request and for rewriting it after a
	 * successful response.
	 */
	private String CACHE_THEME_JSON;
	private ArrayList<Tab> mTabsList;
	private JSONResponseParseHandler mJsonResponseParseHandler;

	/**
	 * Raw cached theme JSON, reloaded at the start of every theme request. It is null when no
	 * cache file exists, and in that case isCacheThemeJsonFileExists is set false.
	 */
	private String cacheResponse;
	private HttpConnection mHttpConnection;
	private View headerBG;
	private RelativeLayout headerLayout;
	private LinearLayout headerTitleLayout;
	private FrameLayout headerTitleImageLayout;
	private TextView headerTitle;
	private ImageView headerImage;
	private TextView headerSubTitle;
	private TextView headerCartBadge;
	private ImageButton headerRightBtn1;
	private ImageButton headerRightBtn2;
	private ImageButton headerRightBtn3;
	private ImageButton headerRightBtn4;
	private ImageButton headerLeftBtn1;
	private ImageButton headerLeftBtn2;
	private ImageButton headerLeftBtn3;
	private ImageButton headerMoreBtn;

	/**
	 * Static so that other classes can reach the slider button without holding this activity. It
	 * is reassigned on each setupViews.
	 */
	public static ImageButton headerLeftSlideBtn;

	private LocationClient mLocationClient;
	private LocationManager mLocationManager;

	private FrameLayout loadingFrame;
	private ProgressBar loadingSpinner;
	private ImageButton themeReloadButton;
	private ImageButton adminEmilButton;
	private ImageButton loginButton;
	private TextView errorMssgText;
	private RelativeLayout loadingErrorView;
	private RelativeLayout mainLayout;
	/**
	 * Text shown by the expired and error views. Handlers set it before calling setupThemeToView.
	 */
	private String mErrorMessage = "";
	/**
	 * The type of the last theme request: "Load", "Reload" or "BReload". The response handler
	 * reads it to decide whether an unparsable response may fall back to the cached theme.
	 */
	private String mRequestType;

	private boolean isCacheThemeJsonFileExists = false;
	private String admitEmailAcctId = "";
	/**
	 * Stays -1 until a theme response is parsed. After that it is 1 for a working account or 0 for
	 * an expired one. When it is 0, onBackPressed closes the whole task.
	 */
	private int accountState = -1;
	/**
	 * True only when onCreate received saved state. onResume then redraws from the restored theme
	 * before fetching again, and clears the flag.
	 */
	private boolean isRestoringPreviousState = false;

	private View mPasscodeView;
	private EditText mPasscodeField;
	private ImageView mPasscodeOverlayImageView;
	private ImageButton mBtnPasscodeEnter;

	private String currentLayoutType = "";
	private String currentTabType = "";
	private int currentTabPosition = 0;
	/**
	 * Recomputed while tabs are rebuilt. It records whether the previously current tab type still
	 * exists in the new theme, so the old selection can be restored instead of falling back to the
	 * first tab.
	 */
	private boolean isCurrentTabAvailable = false;
	/**
	 * Back-stack count recorded when a payment flow starts. The shopping-cart pop methods use it
	 * to unwind back to that point.
	 */
	private int initialBackStackPositionForPayment = 0;
	private ProgressDialog progressDialog;
	private TabHost mTabHost;
	private TabManager mTabManager;
	private ExecutorService mExecutorService;

	private SlideMenuManager mSlideMenuManager;

	/**
	 * Set by screens that need to know when a new theme has been applied; notifyThemeUpdate calls
	 * it at the end of every update view. setupThemeToView also skips its own freestyle version
	 * request while this listener is set.
	 */
	public ThemeUpdateListener themeUpdateListener = null;
	/**
	 * Each listener is called from onBackPressed before the fragment back stack is popped. The
	 * shopping-cart methods set the first one to null when they unwind.
	 */
	public BackButtonPressedListener backButtonPressedListener = null;
	public ShoppingBackButtonPressedListener shoppingBackButtonPressedListener = null;

	// WebView
	private View mFreestyleFrame;
	private View freestyleProgressView;
	private ProgressBar freestyleProgressBar;

	/**
	 * Counters for the tab-image download batch. Both are only changed on the UI thread, and the
	 * theme views are built when the downloaded count reaches the total.
	 */
	private int tabImageDownloadedSize = 0;
	private int tabImageSize = 0;
	private boolean isFreestyleCacheAvailable = false;
	private String freestyleCache = null;
	private AlertDialog mLocationAlertDialog;
	/**
	 * Remembers whether the freestyle check is a full UPDATE, which shows the loading view and
	 * downloads assets even when versions match, or a silent RELOAD, which only acts when the
	 * server version differs.
	 */
	private RequestFreestyle freestyleRequestType = RequestFreestyle.UPDATE;

	/**
	 * Shows the loading view while the page loads. At progress 100 it tells the page the
	 * orientation and screen size through JavaScript, then hides the loading view.
	 */
	private WebChromeClient freestyleChromeClient = new WebChromeClient() {

		public void onProgressChanged(android.webkit.WebView view, int progress) {
			if (progress < 100) {
				showFreestyleLoadingView(true);
			} else {
				checkOrientationAndUpdateTemplateOnInitialLoad();
				showFreestyleLoadingView(false);
			}
		}
	};

	/**
	 * Intercepts every link clicked in the freestyle page, so the WebView itself never navigates.
	 * The URL is URL-decoded first, so encoded query markers are matched too.
	 */
	private WebViewClient freestyleWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String mURL = url;
			try {
				mURL = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			debugLog(LOGID, mURL);
			// The page's slider link opens or closes the menu. It is ignored while a previous link
			// is still fading out, which is what the loading flag guards.
			if (mURL.contains("sec=leftSlider")) {
				if (!loading) {
					GAUtils.trackEvent("Home", "Slider Pressed");
					toggle();
				}
			} else {
				// A touch listener that returns true swallows all further touches on the WebView
				// until showFreestyleLayout installs one that returns false. This stops a second
				// link from firing during the fade-out.
				mFreestyleWebView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				loading = true;
				disableSlidingMenuTouch();
				isFreestyleShowing = false;
				// The fade-out starts LaunchScreen with the decoded URL, and when it ends it
				// restores the header and tab host.
				doFadeOutAnimation(mFreestyleFrame, mURL);
			}
			// Returning true means the WebView never loads the clicked URL itself; all navigation
			// goes through LaunchScreen.
			return true;
		}
	};
	WebView mFreestyleWebView;
	/**
	 * Static snapshot of the WebView's drawing cache, taken in onOpen and shown in mWebViewImage
	 * while the sliding menu is open.
	 */
	static Bitmap freestyleLayoutBitmap = null;
	ImageView mWebViewImage;
	/**
	 * Counters for the freestyle asset batch, updated on the UI thread. The template is filled in
	 * and loaded when the two are equal.
	 */
	private int freestyleAssetsSize = 0;
	private int freestyleDownloadedAssetsSize = 0;
	public enum RequestFreestyle {UPDATE, RELOAD;}
	/**
	 * True while the freestyle page is the visible content. onOpen snapshots the page only in that
	 * case.
	 */
	public boolean isFreestyleShowing = false;

	// called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the saved tab and theme first, then creates the location client, the sliding
		// menus and the views. No network request is made here; onResume starts the theme fetch.
		super.onCreate(savedInstanceState);
		debugLog(LOGID, "onCreate()");
		// Sets the clear-top flag on the intent that started this activity.
		getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Removes the window background.
		getWindow().setBackgroundDrawable(null);

		setContentView(getResourceId("layout", "activity_belvinor_tab"));

		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = false;

		// The cache file name has to be known before any theme request, because
		// requestToGetThemeInfoWithRestaurantID reads the cache with it.
		CACHE_THEME_JSON = getResources().getString(getResourceId("string", "json_theme"));

		mActivity = this;

		cacheResponse = "";
		EasyTracker.getTracker().setContext(this);

		// Restores exactly the keys written in onSaveInstanceState. Adding a key in one method
		// without the other loses or breaks state across recreation.
		if (savedInstanceState != null) {
			debugLog(LOGID, "Restoring from savedState");
			// Restoring Previous State
			isRestoringPreviousState = true;
			setCurrentTabType(savedInstanceState.getString("currentTabType"));
			setCurrentTabPosition(savedInstanceState.getInt("currentTabPosition"));
			GlobalVariables.getInstance().setRestaurantId(savedInstanceState.getString("RestaurantID"));
			ALCSettings.IS_DEMO_APP = savedInstanceState.getBoolean("is_DemoApp");
			// Restoring ThemeInfo Object
			GlobalVariables.getInstance().setThemeInfo((ThemeInfo) savedInstanceState.getParcelable("themeInfo"));
			// updateThemeInfo is called after the restored ThemeInfo has been put into
			// GlobalVariables, the same order loadCacheTheme and updateTheme use.
			getJSONResponseParseHandler().updateThemeInfo();

			// Restoring freestyle info
			mFreestyleInfo = (FreestyleInfo) savedInstanceState.getParcelable("mFreestyleInfo");

			// Re-applies the ALCSettings values taken from the restored theme and records the
			// screen size.
			updateAppConstants(GlobalVariables.getInstance().getThemeInfo());
			setScreenDimensions();
		} else {
			isRestoringPreviousState = false;
		}
		initLocationClient();
		debugLog(LOGID, "CurrentTabPositionState: " + currentTabPosition);
		// The sliding menus must exist before setupViews and the theme code, because
		// setupThemeToView looks up the left_menu and right_menu fragments by tag.
		initSlidingMenu();
		setupViews();
	}

	private void initLocationClient() {
		// This activity is both the connection-callback listener and the failure listener. connect
		// and disconnect are paired in onStart and onStop.
		mLocationClient = new LocationClient(this, this, this);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onStart() {
		super.onStart();
		mLocationClient.connect();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		debugLog(LOGID, "onSaveInstanceState()");
		// Writes the current tab, restaurant ID, demo flag, theme and freestyle info so onCreate
		// can rebuild them. The parcelables are the same objects held in GlobalVariables and
		// mFreestyleInfo.
		outState.putInt("currentTabPosition", getCurrentTabPosition());
		outState.putString("currentTabType", getCurrentTabType());
		outState.putString("RestaurantID", GlobalVariables.getInstance().getRestaurantId());
		outState.putBoolean("is_DemoApp", ALCSettings.IS_DEMO_APP);
		outState.putParcelable("themeInfo", GlobalVariables.getInstance().getThemeInfo());
		outState.putParcelable("mFreestyleInfo", mFreestyleInfo);
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupViews() {
		// Finds every view by resource name, wires the passcode field and configures the freestyle
		// WebView. The loading frame starts visible, so nothing underneath shows until the theme
		// code hides it.
		loadingFrame = (FrameLayout) findViewById(getResourceId("id", "loading_frame"));
		loadingFrame.setVisibility(View.VISIBLE);
		freestyleProgressBar = (ProgressBar) findViewById(getResourceId("id", "fprogres_bar"));
		freestyleProgressView = (LinearLayout) findViewById(getResourceId("id", "fprogres_view"));
		loadingSpinner = (ProgressBar) findViewById(getResourceId("id", "loading_spinner"));

		themeReloadButton = (ImageButton) findViewById(getResourceId("id", "btn_theme_reload"));
		adminEmilButton = (ImageButton) findViewById(getResourceId("id", "btn_admin_email"));
		loginButton = (ImageButton) findViewById(getResourceId("id", "btn_login"));
		errorMssgText = (TextView) findViewById(getResourceId("id", "error_mssg"));
		loadingErrorView = (RelativeLayout) findViewById(getResourceId("id", "error_view"));
		mPasscodeView = (ScrollView) findViewById(getResourceId("id", "passcode_view"));
		mPasscodeField = (EditText) findViewById(getResourceId("id", "passcode_field"));
		mPasscodeOverlayImageView = (ImageView) findViewById(getResourceId("id", "pass_overlay_image"));
		mBtnPasscodeEnter = (ImageButton) findViewById(getResourceId("id", "btn_passcode_enter"));
		// Enter stays disabled until the passcode field holds at least one character. The watcher
		// enables it again on each change, so clearing the field disables it.
		mBtnPasscodeEnter.setEnabled(false);
		mPasscodeField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					mBtnPasscodeEnter.setEnabled(true);
				} else {
					mBtnPasscodeEnter.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Caches the TabHost before the header and freestyle views are looked up.
		getTabHost();
		mainLayout = (RelativeLayout) findViewById(getResourceId("id", "main_layout"));
		headerLayout = (RelativeLayout) findViewById(getResourceId("id", "header_layout"));
		headerBG = findViewById(getResourceId("id", "header_bg"));
		// headerLayout is assigned just above, so showHeaderView can be called here.
		showHeaderView(true);
		headerTitleLayout = (LinearLayout) findViewById(getResourceId("id", "header_title_layout"));
		headerTitleImageLayout = (FrameLayout) findViewById(getResourceId("id", "title_image_layout"));
		headerTitle = (TextView) findViewById(getResourceId("id", "header_text"));
		headerSubTitle = (TextView) findViewById(getResourceId("id", "header_sub_title"));
		headerImage = (ImageView) findViewById(getResourceId("id", "header_img"));
		headerCartBadge = (TextView) findViewById(getResourceId("id", "cart_badge"));
		headerRightBtn1 = (ImageButton) findViewById(getResourceId("id", "btn_right1"));
		headerRightBtn2 = (ImageButton) findViewById(getResourceId("id", "btn_right2"));
		headerRightBtn3 = (ImageButton) findViewById(getResourceId("id", "btn_right3"));
		headerRightBtn4 = (ImageButton) findViewById(getResourceId("id", "btn_right4"));
		headerLeftBtn1 = (ImageButton) findViewById(getResourceId("id", "btn_left1"));
		headerLeftBtn2 = (ImageButton) findViewById(getResourceId("id", "btn_left2"));
		headerLeftBtn3 = (ImageButton) findViewById(getResourceId("id", "btn_left3"));
		headerLeftSlideBtn = (ImageButton) findViewById(getResourceId("id", "btn_left_slider"));
		headerMoreBtn = (ImageButton) findViewById(getResourceId("id", "btn_more"));
		// Webview
		mFreestyleFrame = (FrameLayout) findViewById(getResourceId("id", "freestyle_frame"));
		mFreestyleWebView = (WebView) findViewById(getResourceId("id", "webview"));
		mFreestyleWebView.setWebChromeClient(freestyleChromeClient);
		mFreestyleWebView.setWebViewClient(freestyleWebViewClient);
		mFreestyleWebView.getSettings().setJavaScriptEnabled(true);
		mFreestyleWebView.getSettings().setBuiltInZoomControls(false);
		mFreestyleWebView.getSettings().setAllowFileAccess(true);
		mFreestyleWebView.getSettings().setDomStorageEnabled(true);
		mFreestyleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The page is always loaded without the WebView cache. Asset images come from local files
		// instead, and the template is rewritten on every update.
		mFreestyleWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mFreestyleWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// Long presses are consumed and long-clicking is disabled, so a long press on the
		// freestyle page does nothing.
		mFreestyleWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mFreestyleWebView.setLongClickable(false);

		mWebViewImage = (ImageView) findViewById(getResourceId("id", "webview_image"));
	}

	// Expose Method to set the Header Info
	public void showHeaderView(boolean value) {
		int visibility = (value == true) ? View.VISIBLE : View.GONE;
		headerLayout.setVisibility(visibility);
	}

	public void showHeaderTitleImage(boolean value) {
		int visibility = (value == true) ? View.VISIBLE : View.GONE;
		headerTitleImageLayout.setVisibility(visibility);
	}

	/**
	 * The header shows either the image or the title block, never both. resetHeaderButtons
	 * switches to the image on every tab or detail change.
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
		return this.headerImage;
	}

	public void setHeaderTitle(String text){
		headerTitle.setText(text);
	}
	
	public TextView getHeaderTitle() {
		return headerTitle;
	}

	/**
	 * The subtitle only becomes visible once text is set; resetHeaderButtons hides it again.
	 */
	public void setHeaderSubTitle(String text) {
		headerSubTitle.setVisibility(View.VISIBLE);
		headerSubTitle.setText(text);
	}

	/**
	 * Each header button getter first resizes the button to w by h dp, converted to pixels, and
	 * then returns it so the caller can set the icon and click listener. Example: w 40 on a
	 * density of 2 gives 80 pixels.
	 */
	public ImageButton getHeaderLeftBtn1(int w,int h) {
		setRequiredLayoutParams(w,h,headerLeftBtn1);
		return headerLeftBtn1;
	}

	public ImageButton getHeaderLeftBtn2(int w,int h) {
		setRequiredLayoutParams(w,h,headerLeftBtn2);
		return headerLeftBtn2;
	}

	public ImageButton getHeaderLeftBtn3(int w,int h) {
		setRequiredLayoutParams(w,h,headerLeftBtn3);
		return headerLeftBtn3;
	}

	public ImageButton getHeaderRightBtn1(int w,int h) {
        // Right button 1 sits in a FrameLayout, so its parameters are cast to
        // FrameLayout.LayoutParams. Casting to the wrong parameter class would throw
        // ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headerRightBtn1.getLayoutParams();
        params.width = ALCUtils.dpToPx(w); 
        params.height = ALCUtils.dpToPx(h);
        headerRightBtn1.setLayoutParams(params);
		return headerRightBtn1;
	}

	public ImageButton getHeaderRightBtn2(int w,int h) {
		setRequiredLayoutParams(w,h,headerRightBtn2);
		return headerRightBtn2;
	}

	public ImageButton getHeaderRightBtn3(int w,int h) {
		setRequiredLayoutParams(w,h,headerRightBtn3);
		return headerRightBtn3;
	}

	public ImageButton getHeaderRightBtn4(int w,int h) {
		setRequiredLayoutParams(w,h,headerRightBtn4);
		return headerRightBtn4;
	}
	
	/**
	 * Requires that the view's parent is a LinearLayout. It changes width and height only and
	 * keeps the other layout parameters.
	 */
	private void setRequiredLayoutParams(int w,int h,View v) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.width = ALCUtils.dpToPx(w); 
        params.height = ALCUtils.dpToPx(h);
        v.setLayoutParams(params);        
	}

	public ImageButton getHeaderRightSmallButton() {
		return null;
	}

	public TextView getHeaderCartBadge() {
		return headerCartBadge;
	}

	public View getHeaderLayout() {
		return headerLayout;
	}
	// Exposed Method End

	public void enableLeftSlideMenuHeaderButton(boolean value) {
		int visibility = (value == true) ? View.VISIBLE : View.GONE;
		// Freestyle uses a 32 by 32 dp home icon, and the other layouts use a 40 by 32 dp slider
		// icon.
		if(getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
			setRequiredLayoutParams(32,32,headerLeftSlideBtn);
			headerLeftSlideBtn.setVisibility(visibility);
	        headerLeftSlideBtn.setImageResource(getResourceId("drawable","btn_freestyle_home"));
		} else {
			setRequiredLayoutParams(40,32,headerLeftSlideBtn);
			headerLeftSlideBtn.setVisibility(visibility);
	        headerLeftSlideBtn.setImageResource(getResourceId("drawable","btn_left_slider"));						
		}
		headerLeftSlideBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GAUtils.trackEvent("Home", "Slider Pressed");
				if(getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
					// Selection "-1" clears the highlighted row in the left menu, and mode 0 fades
					// the freestyle frame back in over the current tab.
					LeftMenuListFragment menuFrag = (LeftMenuListFragment) getSupportFragmentManager().findFragmentByTag("left_menu");
					menuFrag.setSelection("-1");
					showFreestyleLayout(true,0);
				} else {
					showFreestyleLayout(false,0);
					toggle();
				}
			}
		});
	}

	/**
	 * Sized 60 by 31 dp. Clicking it opens the More tab through onMoreClick, which also hides the
	 * button again.
	 */
	public void enableMoreHeaderButton(boolean value) {
		int visibility = (value == true) ? View.VISIBLE : View.GONE;
		setRequiredLayoutParams(60,31,headerMoreBtn);
        headerMoreBtn.setImageResource(getResourceId("drawable", "btn_more"));
		headerMoreBtn.setVisibility(visibility);		
		headerMoreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onMoreClick();
			}
		});

	}

	/**
	 * Puts the header back to a blank state: 14sp title, image shown, subtitle and badge hidden,
	 * every side button hidden with no image. Tab switches and detail pushes call this before a
	 * fragment fills the header again.
	 */
	public void resetHeaderButtons() {
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		headerSubTitle.setVisibility(View.GONE);
		showHeaderTitleImage(true);
		showHeaderImage(true);
		resetImageView(headerLeftBtn1);
		resetImageView(headerLeftBtn2);
		resetImageView(headerLeftBtn3);
		resetImageView(headerRightBtn1);
		resetImageView(headerRightBtn2);
		resetImageView(headerRightBtn3);
		resetImageView(headerRightBtn4);
		headerCartBadge.setVisibility(View.GONE);
		// Right button 2 gets a 4dp left margin back, so a fragment that changed it doesn't affect
		// the next screen.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerRightBtn2.getLayoutParams();
		params.leftMargin = ALCUtils.dpToPx(4);
		headerRightBtn2.setLayoutParams(params);
	}

	/**
	 * Clears the image with resource ID 0 and re-enables the view, so a button disabled by one
	 * screen starts enabled on the next.
	 */
	private void resetImageView(ImageView v) {
		v.setVisibility(View.GONE);
		v.setEnabled(true);
		v.setImageResource(0);
	}

	//#Sliding menu
	/**
	 * Initialize the left side menu, need to replace the default container
	 */
	private void initSlidingMenu() {
		// Sets up both menus with touch-to-open disabled. The fragments are committed under the
		// tags left_menu and right_menu, which the rest of the class uses to find them.
		SlidingMenu menu = getSlidingMenu();
		menu.setShadowWidthRes(getResourceId("dimen", "shadow_width"));
		menu.setShadowDrawable(getResourceId("drawable", "shadow"));
		menu.setSecondaryShadowDrawable(getResourceId("drawable", "shadowright"));
		menu.setBehindOffsetRes(getResourceId("dimen", "slidingmenu_offset"));
		// Shadow, offset and fade values come from resources. The theme code later chooses the
		// mode and whether dragging opens the menu.
		menu.setFadeDegree(0.35f);
		menu.setOnOpenListener(this);
		menu.setOnClosedListener(this);
		disableSlidingMenuTouch();
		setBehindContentView(getResourceId("layout", "menu_frame_left"));
		getSupportFragmentManager().beginTransaction()
				.replace(getResourceId("id", "menu_frame_left"), new LeftMenuListFragment(), "left_menu").commit();
		// Set right side content
		getSlidingMenu().setSecondaryMenu(getResourceId("layout", "menu_frame_right"));
		getSupportFragmentManager().beginTransaction()
				.replace(getResourceId("id", "menu_frame_right"), new RightSlideMenuListFragment(), "right_menu")
				.commit();
	}

	/**
	 * With touch mode NONE the menu can't be dragged open, but toggle and showSecondaryMenu still
	 * open it from code.
	 */
	public void disableSlidingMenuTouch() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public void enableSlidingMenu() {
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public void enableLeftSlidingMenu() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
	}

	private void enableLeftAndRightSlidingMenu() {
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
	}

	public void slideMenuToggle() {
		toggle();
	}

	public void showRightSideMenu() {
		getSlidingMenu().showSecondaryMenu();
	}

	/**
	 * Sets the RSS info on the right slide menu.
	 */
	public void setRightSlideRSSInfo(String selectionID, List<Rss> rssList) {
		debugLog(LOGID, "setRightSlideRSSInfo()");
		RightSlideMenuListFragment menuFrag = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		menuFrag.setAndUpdateRSSInfoToRightSlideMenu(selectionID, rssList);
	}

	/**
	 * Sets the Wordpress category info on the right slide menu.
	 * 
	 * @param categoryList
	 */
	public void setRightSlideWPInfo(String selectionID, List<HashMap<String, String>> categoryList) {
		debugLog(LOGID, "setRightSlideWPInfo()");
		RightSlideMenuListFragment menuFrag = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		menuFrag.setAndUpdateWPInfoToRightSlideMenu(selectionID, categoryList);
	}

	/**
	 * Toggles the sliding menu and does nothing else with the given feed or category.
	 */
	public void updateListOnRightSlideMenuItemClick(Rss rss, HashMap<String, String> wpCat) {
		toggle();
	}

	public void setRightSlideMenuRssInfo() {
		RightSlideMenuListFragment menuFrag = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		menuFrag.setRssInfo();
	}

	public void setRightSlideMenuWPInfo() {
		RightSlideMenuListFragment menuFrag = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		menuFrag.setWPInfo();
	}

	public void setRightSlideMenuNotifyDataSetChanged() {
		RightSlideMenuListFragment menuFrag = (RightSlideMenuListFragment) getSupportFragmentManager()
				.findFragmentByTag("right_menu");
		menuFrag.notifyDataSetChanged();
	}

	/**
	 * Sends the selected tab type to the left menu so it can highlight that row. "-1" is used to
	 * clear the highlight.
	 */
	private void setLeftSlideMenuInfo(String selectedTab) {
		LeftMenuListFragment menuFrag = (LeftMenuListFragment) getSupportFragmentManager().findFragmentByTag(
				"left_menu");
		menuFrag.setAndUpdateLeftSlideMenuInfo(selectedTab);
	}

	/**
	 * Only valid after setupThemeToView has built the left-sliding or freestyle layout; that is
	 * the only place mSlideMenuManager is created.
	 */
	public void switchSlideMenuContent(Tab tab, boolean showFreestyleLayout, int flag) {
		debugLog(LOGID, "switchSlideMenuContent");
		mSlideMenuManager.onSlideMenuSwitchContent(tab, showFreestyleLayout, flag);
	}

	/**
	 * Swaps fragments in the realtabcontent container for the sliding-menu layouts, the way
	 * TabManager does for the tab bar but with no TabHost. The same tab is attached or detached
	 * rather than recreated.
	 */
	static public class SlideMenuManager {

		/**
		 * Keyed by tab type, and addFragment uses the same string as the fragment tag, so two tabs
		 * with the same type would overwrite each other.
		 */
		final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		TabInfo mLastTab = null;
		final FragmentActivity mActivity;

		public SlideMenuManager(FragmentActivity activity) {
			mActivity = activity;
		}

		/**
		 * A fragment found under the tag after recreation is detached first, so no tab content is
		 * showing until onSlideMenuSwitchContent attaches one.
		 */
		public void addFragment(TabInfo info) {
			info.mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(info.mTag);
			if (info.mFragment != null && !info.mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				ft.detach(info.mFragment);
				ft.commitAllowingStateLoss();
			}
			mTabs.put(info.mTag, info);
		}

		public void onSlideMenuSwitchContent(Tab tab, boolean showFreestyleLayout, int flag) {
			// showFreestyleLayout(false, flag) only hides the freestyle frame when flag is 1. With
			// flag 0 the frame is left as it is.
			if (showFreestyleLayout) {
				((BelviNorTabActivity) mActivity).showFreestyleLayout(false,flag);
			}
			((BelviNorTabActivity) mActivity).mWebViewImage.setImageBitmap(null);
			((BelviNorTabActivity) mActivity).setCurrentTabType(tab.getType());
			((BelviNorTabActivity) mActivity).setCurrentTabPosition(((BelviNorTabActivity) mActivity)
					.getTabPosition(tab.getType()));

			// Opening the Notification tab clears its badge flag and redraws the badge.
			if (tab.getType().equalsIgnoreCase("Notification")) {
				setBooleanPreference("notification_badge_required", false);
				((BelviNorTabActivity) mActivity).setAndUpdateNotificationBadges();
			}

			LeftMenuListFragment menuFrag = (LeftMenuListFragment) mActivity.getSupportFragmentManager()
					.findFragmentByTag("left_menu");
			menuFrag.setSelection(((BelviNorTabActivity) mActivity).getCurrentTabType());
			// RSS and WordPress tabs fill the right menu before configureSlidingMenu enables the
			// left-and-right mode for them.
			if (tab.getType().equalsIgnoreCase("RSS")) {
				((BelviNorTabActivity) mActivity).setRightSlideMenuRssInfo();
			} else if (tab.getType().equalsIgnoreCase("Wordpress")) {
				((BelviNorTabActivity) mActivity).setRightSlideMenuWPInfo();

			}
			((BelviNorTabActivity) mActivity).configureSlidingMenu(tab.getType());

			// Null when the tab type has no entry. The old fragment is then still detached, and
			// nothing is attached in its place.
			TabInfo newTab = mTabs.get(tab.getType());
			// Coming From Freestyle to same tab
			if (newTab == mLastTab && !showFreestyleLayout) {
				debugLog(LOGID, "Coming from Freestyle interface, forcing to load same tab again");
				mLastTab = null;
				newTab.mFragment = null;
			}
			if (newTab != null && newTab.mArgs != null) {
				GAUtils.trackPageView(newTab.mArgs.getString(BelviNorTabActivity.TAB_NAME));
			}
			// Selecting the tab that is already current does nothing here. Otherwise the header is
			// reset, the old fragment detached, and the new one attached or created on first use.
			if (mLastTab != newTab) {
				((BelviNorTabActivity) mActivity).resetHeaderButtons();
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				if (mLastTab != null && mLastTab.mFragment != null) {
					ft.detach(mLastTab.mFragment);
				}
				if (newTab != null) {
					if (newTab.mFragment == null) {
						newTab.mFragment = Fragment
								.instantiate(mActivity, newTab.mClass.getName(), newTab.mArgs);
						ft.add(getResourceId("id", "realtabcontent"), newTab.mFragment, newTab.mTag);
					} else {
						ft.attach(newTab.mFragment);
					}
				}
				mLastTab = newTab;
				// commitAllowingStateLoss lets the switch happen after state has been saved, and
				// executePendingTransactions makes the new fragment present before this method
				// returns.
				ft.commitAllowingStateLoss();
				mActivity.getSupportFragmentManager().executePendingTransactions();
			}

			new Handler().postDelayed(new Runnable() {
				public void run() {
				}
			}, 5);

		}
	}

	/**
	 * Holds a tab's fragment tag (its type), the class to create, the bundle with the tab name and
	 * type, and the fragment once it has been created or found.
	 */
	static final class TabInfo {
		private String mTag;
		private Class<?> mClass;
		private Bundle mArgs;
		private Fragment mFragment;

		TabInfo(String tag, Class<?> clazz, Bundle args) {
			mTag = tag;
			mClass = clazz;
			mArgs = args;
		}
	}
	
	/**
	 * The four animations are enter, exit, pop-enter and pop-exit. This one slides left when
	 * pushing and right when popping.
	 */
	private FragmentTransaction newTransaction() {
		debugLog(LOGID, "newTransaction()");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(getResourceId("anim", "slide_left_in"), getResourceId("anim",
				"slide_left_out"), getResourceId("anim", "slide_right_in"), getResourceId("anim",
				"slide_right_out"));
		return ft;
	}

	/**
	 * Slides up on push and down on pop, using the same pair in both directions.
	 */
	private FragmentTransaction newSlideUpDownTransaction() {
		debugLog(LOGID, "newSlideUpDownTransaction()");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(getResourceId("anim", "slide_up"), getResourceId("anim", "slide_down"),
				getResourceId("anim", "slide_up"), getResourceId("anim", "slide_down"));
		return ft;
	}

	/**
	 * Slides left on push but uses the up and down animations when popped.
	 */
	private FragmentTransaction newSlideLeftRightUpDownTransaction() {
		debugLog(LOGID, "newSlideLeftRightUpDownTransaction()");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(getResourceId("anim", "slide_left_in"), getResourceId("anim", "slide_left_out"),
				getResourceId("anim", "slide_up"), getResourceId("anim", "slide_down"));
		return ft;
	}

	/**
	 * This method is used to push the required detail fragment
	 */
	public void pushDetailFragment(Class<?> fragmentClass, Bundle bundle, int transactionAnimType,
			boolean isMenuOrderingScreens) {
		debugLog(LOGID, "pushDetailFragment(): " + fragmentClass.getSimpleName());
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = false;
		debugLog(LOGID, this + "");
		debugLog(LOGID, fragmentClass.getName() + "");
		Fragment newFragment = Fragment.instantiate(this, fragmentClass.getName(), bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		int containerId = getResourceId("id", "detail_content");

		
		// Menu-ordering screens use a separate container, detail_content_new.
		if(isMenuOrderingScreens) {
			containerId = getResourceId("id", "detail_content_new");	
		}
		
		// Replace whatever is in the fragment_container view with this
		// fragment,
		// and add the transaction to the back stack so the user can navigate
		// back
		switch (transactionAnimType) {
		case 291:
			ft = newSlideUpDownTransaction();
			break;
		case 292:
			ft = newSlideLeftRightUpDownTransaction();
			break;
		case 293:
			ft = newTransaction();
			break;
		default:
			break;
		}
		// The detail fragment is tagged with the current tab type. After a pop, onBackPressed
		// looks up a fragment by that tag and calls onResume on it.
		ft.replace(containerId,newFragment, getCurrentTabType());
		ft.addToBackStack(null);
		ft.commit();
		((BelviNorTabActivity) mActivity).resetHeaderButtons();
		disableSlidingMenuTouch();
		enableLeftSlideMenuHeaderButton(false);
		enableMoreHeaderButton(false);

		debugLog(LOGID, "BackStackCount: " + getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * Pushes with the left and right slide animations, but unlike the other overload it doesn't
	 * reset the header or disable the menu and header buttons.
	 */
	public void pushDetailFragment(Fragment newFragment) {
		// Create new transaction
		FragmentTransaction ft = newTransaction();

		// Replace whatever is in the fragment_container view with this
		// fragment,
		// and add the transaction to the back stack so the user can navigate
		// back
		ft.replace(getResourceId("id", "detail_content"), newFragment, getCurrentTabType());
		ft.addToBackStack(null);
		ft.commit();
	}

	
	// Left Slide Menu Implementation
	private void setCurrentLayoutType(String layoutType) {
		currentLayoutType = layoutType;
	}

	public String getCurrentLayoutType() {
		return currentLayoutType;
	}

	public void setCurrentTabType(String tabType) {
		currentTabType = tabType;
	}

	public String getCurrentTabType() {
		return currentTabType;
	}

	public void setCurrentTabPosition(int tabPosition) {
		currentTabPosition = tabPosition;
	}

	public int getCurrentTabPosition() {
		return currentTabPosition;
	}

	/**
	 * Index equal to the list size means the appended More tab; any larger index returns an empty
	 * string. Example: with 6 theme tabs, position 6 gives "More" and 7 gives "".
	 */
	private String getTabType(int position) {
		int tabSize = mTabsList.size();

		if (position <= (tabSize - 1)) {
			return mTabsList.get(position).getType();
		} else if (position == tabSize) {
			return "More";
		}
		return "";
	}

	/**
	 * Returns the first tab whose type matches, ignoring case. It returns null when the list
	 * hasn't been built or the type is absent.
	 */
	public Tab getRequiredTab(String tabType) {
		Tab tab = null;
		if (mTabsList != null) {
			for (int i = 0; i < mTabsList.size(); i++) {
				if (mTabsList.get(i).getType().equalsIgnoreCase(tabType)) {
					tab = mTabsList.get(i);
					break;
				}
			}
		}
		return tab;
	}

	/**
	 * True only with more than five tabs and a current tab index from 4 up to one below the More
	 * tab. Example: 7 tabs puts More at 7, so indices 4 to 6 return true.
	 */
	public boolean isShowMoreHeaderButton() {
		if(mTabsList.size() > 5 && getTabHost().getCurrentTab() < (getMoreTabPosition()) && getTabHost().getCurrentTab() > FOURTH_TAB_POSITION ) {
			return true;
		}
		return false;
	}
		
	/**
	 * The More tab is appended after all theme tabs, so its index equals the theme's tab count.
	 */
	public int getMoreTabPosition() {
		return GlobalVariables.getInstance().getThemeInfo().getTabsList().size();
	}

	// Ending Left Slide Menu Implementation

	private void setMoreTabSelected() {
		if(mTabHost != null) {
			getTabHost().getTabWidget().getChildAt(getMoreTabPosition()).setSelected(true);	
		}
	}

	/**
	 * Pops every back-stack entry, including the first, and runs pending transactions at once.
	 * Exceptions are printed so that a theme update still continues.
	 */
	private void removeDetailFragmentsIfAnyPresent() {
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		if (backStackCount >= 1) {
			try {
				getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				getSupportFragmentManager().executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Switches the screen between building the themed views, loading, account expired and error.
	 * For the update states it reads the theme from GlobalVariables, applies the header, and
	 * builds either the tab bar or the sliding-menu layout.
	 */
	private void setupThemeToView(String viewState) {
		debugLog(LOGID, "setupThemeToView()-" + viewState);
		if (viewState.equals(THEME_UPDATE_VIEW) || viewState.equals(THEME_UPDATE_VIEW_CACHE)) {
			mThemeInfo = GlobalVariables.getInstance().getThemeInfo();
			mTabsList = mThemeInfo.getTabsList();
			((GradientDrawable)headerBG.getBackground()).setColor(ALCSettings.HEADER_BG_COLOR);
			final String headerImageName = GlobalVariables.getInstance().getHeaderImageName();
			headerImage.setTag(headerImageName);
			String headerImgUrl = GlobalVariables.getInstance().getHeaderImageURL();
			// The image view is tagged with the file name before loading starts. The finished
			// bitmap is also kept in GlobalVariables for other screens.
			ImageLoader.getInstance().DisplayImage(headerImgUrl, this, headerImage,headerImageName, new SimpleImageLoadingListener() {
				public void onLoadingComplete(Bitmap loadedImage) {
					GlobalVariables.getInstance().setHeaderBitmap(loadedImage);
				};
			});
			setCurrentLayoutType(mThemeInfo.getLayout());
			
			// Only a fresh update closes an open menu; restoring from saved state leaves the menu
			// as it was.
			if(viewState.equals(THEME_UPDATE_VIEW) && !isRestoringPreviousState) {
				if(getSlidingMenu().isMenuShowing()) {
					toggle();
				}	
			}
			// The tab layout shows the TabHost and header, allows left and right menus that can't
			// be dragged open, and hides the freestyle frame.
			if (mThemeInfo.getLayout().equalsIgnoreCase("tabs")) {
                initTabViews();
                getTabHost().setVisibility(View.VISIBLE);
                getTabHost().getTabWidget().setVisibility(View.VISIBLE);
				showHeaderView(true);
				getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
				disableSlidingMenuTouch();
				mFreestyleFrame.setVisibility(View.GONE);
			} else if (mThemeInfo.getLayout().equalsIgnoreCase("left_sliding") || mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
				debugLog(LOGID, "LAYOUT_TYPE_LEFT_SLIDING");
				
				// In left_sliding the menu's home row shows the centred app name with no icon.
				// cacheAndLoadTemplateInWebview restyles the same row for freestyle.
				if(mThemeInfo.getLayout().equalsIgnoreCase("left_sliding")) {
					TextView homeTextView = ((LeftMenuListFragment) getSupportFragmentManager().findFragmentByTag("left_menu")).getHomeTextView();
					homeTextView.setText(ALCUtils.getApplicationName());
					homeTextView.setGravity(Gravity.CENTER);
					ImageView homeImageView = ((LeftMenuListFragment) getSupportFragmentManager().findFragmentByTag("left_menu")).getHomeImageView();
					homeImageView.setVisibility(View.GONE);
				}	
				
				isCurrentTabAvailable = false;
				getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
				// The tab type and position are saved first because setupTabHost selects tab 0,
				// which can call the tab-change listener and overwrite both. They are written back
				// after the rebuild.
				String preTabType = getCurrentTabType();
				int preTabPosition = getCurrentTabPosition();
				debugLog(LOGID, "--preTabType: " + preTabType);
				debugLog(LOGID, "--preTabPosition: " + preTabPosition);
				setupTabHost();
				getTabHost().getTabWidget().setVisibility(View.GONE);
				removeAllTabs();
				// A new manager is made on every update, so mappings from the previous theme are
				// dropped. Each tab's existing fragment is detached by addFragment.
				mSlideMenuManager = new SlideMenuManager(this);
				for (Tab nTab : mTabsList) {
					mSlideMenuManager.addFragment(getTabInfo(nTab));
					if (nTab.getType().equalsIgnoreCase(getCurrentTabType())) {
						isCurrentTabAvailable = true;
					}
				}
				showTabBar(false);
				setAndUpdateFavoriteBadges();
				setAndUpdateNotificationBadges();
				setAndUpdateVersionBadges();
				setCurrentTabPosition(preTabPosition);
				setCurrentTabType(preTabType);

				debugLog(LOGID, "--CurrentTabPosition: " + getCurrentTabPosition());
				debugLog(LOGID, "--CurrentTypeType: " + getCurrentTabType());
				setLeftSlideMenuInfo(getCurrentTabType());

				// The previous tab is re-opened by its saved position only if its type is still in
				// the new theme; otherwise the first tab opens. Example: saved "RSS" at position 2
				// still present opens mTabsList.get(2).
				if (getCurrentTabType().length() > 0 && getCurrentTabType() != null
						&& getCurrentTabPosition() != -1 && isCurrentTabAvailable) {
					switchSlideMenuContent(mTabsList.get(getCurrentTabPosition()), true, 1);
				} else {
					switchSlideMenuContent(mTabsList.get(0), true, 1);
				}
				
				// After loading the tab content underneath, freestyle fades its frame in on top
				// and clears the menu selection.
				if(mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
					showFreestyleLayout(true, 1);
					setLeftSlideMenuInfo("-1");
					// A listener (ThemeActivity) hands over to FreestyleActivity, which loads the layout itself
					if (themeUpdateListener == null) {
						requestToGetFreestyleVersion(RequestFreestyle.UPDATE);
					}
				}
			}
			notifyThemeUpdate();
			RightSlideMenuListFragment menuFrag = (RightSlideMenuListFragment) getSupportFragmentManager()
					.findFragmentByTag("right_menu");
			// The right menu's onResume is called directly so it reloads its content for the new
			// theme.
			menuFrag.onResume();
			// Only a fresh update outside freestyle hides the loading frame here. Freestyle keeps
			// it up until showFreestyleLoadingView(false) runs after its assets and page load.
			if (viewState.equals(THEME_UPDATE_VIEW) && !mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
				loadingFrame.setVisibility(View.GONE);
			} else {
				loadingErrorView.setVisibility(View.GONE);
				disableSlidingMenuTouch();
				loadingFrame.setVisibility(View.VISIBLE);
				loadingSpinner.setVisibility(View.VISIBLE);
			}
		} else if (viewState.equals(THEME_LOADING_VIEW)) {
			loadingFrame.setVisibility(View.VISIBLE);
			loadingSpinner.setVisibility(View.VISIBLE);
			disableSlidingMenuTouch();
			loadingErrorView.setVisibility(View.GONE);

		} else if (viewState.equals(THEME_ACCT_EXPIRE_VIEW)) {
			loadingFrame.setVisibility(View.VISIBLE);
			loadingErrorView.setVisibility(View.VISIBLE);
			adminEmilButton.setVisibility(View.VISIBLE);
			errorMssgText.setText(mErrorMessage);
			loadingSpinner.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			themeReloadButton.setVisibility(View.GONE);
			headerLayout.setVisibility(View.GONE);
			getTabHost().setVisibility(View.GONE);
		} else if (viewState.equals(THEME_ERROR_VIEW)) {
			if (ALCSettings.IS_DEMO_APP) {
				loadingFrame.setVisibility(View.VISIBLE);
				loadingErrorView.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
				themeReloadButton.setVisibility(View.VISIBLE);
				errorMssgText.setText(mErrorMessage);
				adminEmilButton.setVisibility(View.GONE);
				loadingSpinner.setVisibility(View.GONE);
			} else {
				loadingFrame.setVisibility(View.VISIBLE);
				loadingErrorView.setVisibility(View.VISIBLE);
				themeReloadButton.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
				adminEmilButton.setVisibility(View.GONE);
				loadingSpinner.setVisibility(View.GONE);
				errorMssgText.setText(mErrorMessage);
			}
		}

	}

	/**
	 * Hides tab indicators from index 4 to the last theme tab. Example: 7 tabs hides 4, 5 and 6,
	 * while the More tab at index 7 stays visible.
	 */
	private void hideMoreTabs() {
		int tabListSize = mTabsList.size();
		
		for (int j = 4; j < tabListSize; j++) {
			getTabHost().getTabWidget().getChildTabViewAt(j).setVisibility(View.GONE);
		}
	}

	/**
	 * Copies tabs from index 4 onward into GlobalVariables for the More list. It also records
	 * whether any of them is a Notification, Version or Favorite tab, because only those can raise
	 * the More tab's badge.
	 */
	private void setMoreTabContentList() {
		debugLog(LOGID, "setMoreTabContentList()");
		ArrayList<Tab> moreTabList = new ArrayList<Tab>();
		int tabListSize = mTabsList.size();
		GlobalVariables.isMoreTabHasBadgeTabs = false;
		for (int k = 4; k < tabListSize; k++) {
			Tab tab = mTabsList.get(k);
			moreTabList.add(tab);
			if (tab.getType().equalsIgnoreCase("Notification")
					|| tab.getType().equalsIgnoreCase("Version")
					|| tab.getType().equalsIgnoreCase("Favorite")) {
				GlobalVariables.isMoreTabHasBadgeTabs = true;
			}
		}
		GlobalVariables.getInstance().setMoreTabList(moreTabList);
	}

	/**
	 * The badge count is the number of stored favorites. The preference records whether it is
	 * above zero so that the More tab's badge can be decided without recounting.
	 */
	public void setAndUpdateFavoriteBadges() {
		debugLog(LOGID, "setAndUpdateFavoriteBadges()");
		int favoriteCount = FileLoader.getFavoritesCount();

		debugLog(LOGID, "favoriteCount : " + favoriteCount);
		if (favoriteCount > 0) {
			setBooleanPreference("favorite_badge_required", true);
		} else {
			setBooleanPreference("favorite_badge_required", false);
		}

		updateBadge(favoriteCount, "Favorite");
	}

	// A count of 2439 marks a badge that is shown as "N"
	private void setAndUpdateNotificationBadges() {
		// The preference is set when the server reports a new notification date, and cleared when
		// the Notification tab is opened.
		debugLog(LOGID, "setAndUpdateNotificationBadges()");
		if (getSharedPreference().getBoolean("notification_badge_required", false)) {
			updateBadge(2439, "Notification");
		} else {
			updateBadge(0, "Notification");
		}
	}

	/**
	 * updateAppConstants sets this preference when the server's app version differs from the
	 * installed one.
	 */
	private void setAndUpdateVersionBadges() {
		debugLog(LOGID, "setAndUpdateVersionBadges()");
		if (getSharedPreference().getBoolean("version_badge_required", false)) {
			updateBadge(2439, "Version");
		} else {
			updateBadge(0, "Version");
		}
	}


	/**
	 * Changes the matching Tab objects in the shared More list in place, then stores the list
	 * back. The More screen can then show per-tab badges.
	 */
	private void setBadgeInMoreTabList(int count, String moreTabType) {
		ArrayList<Tab> moreTabList = GlobalVariables.getInstance().getMoreTabList();
		if(moreTabList != null) {
			for(Tab tab: moreTabList) {
				if(tab.getType().equalsIgnoreCase(moreTabType)) {
					tab.setTabBadgeCount(count);
				}
			}
			GlobalVariables.getInstance().setMoreTabList(moreTabList);	
		}
	}
	
	/**
	 * The sliding layouts keep badges on the theme's Tab objects and refresh the left menu. Any
	 * exception, for example before the menu fragment exists, is printed and badge updating stops.
	 */
	private void updateTabListWithBadgeCount(int count,String tabType) {
		try {
			ArrayList<Tab> tabList = GlobalVariables.getInstance().getThemeInfo().getTabsList();
			int tabSize = tabList.size();
			for (int p = 0; p < tabSize; p++) {
				Tab tab = tabList.get(p);
				if (tab.getType().equalsIgnoreCase(tabType)) {
					tab.setTabBadgeCount(count);
				}
			}
			GlobalVariables.getInstance().getThemeInfo().setTabsList(tabList);
			((LeftMenuListFragment) getSupportFragmentManager().findFragmentByTag("left_menu")).refreshMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tab layouts update the indicator and the More list, and do nothing while there are no tabs.
	 * The sliding layouts update the theme's tab list and refresh the left menu.
	 */
	public void updateBadge(int count, String tabType) {
		debugLog(LOGID, "updateBadge() - Count: " + count + " | Type: " + tabType);
		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			if (mTabsList.size() > 0) {
				setBadgeToTab(count, tabType);
				setBadgeInMoreTabList(count, tabType);
			}
		} else if (getCurrentLayoutType().equalsIgnoreCase("left_sliding") || mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
			updateTabListWithBadgeCount(count,tabType);
		}
	}

	/**
	 * Draws the count on a tab's indicator. Tabs hidden behind More show an "N" on the More tab
	 * instead, driven by the three badge preferences.
	 */
	private void setBadgeToTab(int count, String tabType) {
		debugLog(LOGID, "setBadgeToTab() : " + count + "/" + tabType);
		debugLog(LOGID, "" + GlobalVariables.isMoreTabHasBadgeTabs);
		SharedPreferences sharedPref = getSharedPreference();
		// The More tab, when present, is the last widget child.
		int moreTabPosition = getTabHost().getTabWidget().getChildCount() - 1;
		int index = getTabPosition(tabType);
		View tabIndicator;

		// With more than 5 tabs, those from the fifth on are hidden under More
		if (mTabsList.size() > 5 && index > FOURTH_TAB_POSITION) {
			tabIndicator = getTabHost().getTabWidget().getChildTabViewAt(moreTabPosition);
			// The More tab's badge shows only when the count is positive, the More list contains a
			// badge-type tab, and at least one favorite, notification or version flag is still
			// set.
			if (count > 0 && GlobalVariables.isMoreTabHasBadgeTabs) {
				if (sharedPref.getBoolean("favorite_badge_required", false)
						|| sharedPref.getBoolean("notification_badge_required", false)
						|| sharedPref.getBoolean("version_badge_required", false)) {
					((TextView) tabIndicator.findViewById(getResourceId("id", "tab_badge")))
							.setText("N");
					((TextView) tabIndicator.findViewById(getResourceId("id", "tab_badge")))
							.setVisibility(View.VISIBLE);
				} else {
					((TextView) tabIndicator.findViewById(getResourceId("id", "tab_badge")))
							.setVisibility(View.GONE);
				}
			} else {
				((TextView) tabIndicator.findViewById(getResourceId("id", "tab_badge")))
						.setVisibility(View.GONE);
			}
		} else if (index >= 0) {
			tabIndicator = getTabHost().getTabWidget().getChildTabViewAt(index);
			String countStr = String.valueOf(count);
			if (count == 2439) {
				countStr = "N";
			}
			if (count > 0) {
				((TextView) tabIndicator.findViewById(getResourceId("id", "tab_badge")))
						.setVisibility(View.VISIBLE);
				((TextView) tabIndicator.findViewById(getResourceId("id", "tab_badge"))).setText(countStr);
			} else {
				((TextView) tabIndicator.findViewById(getResourceId("id", "tab_badge")))
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rebuilds the tab bar from mTabsList, appends and manages the More tab when there are more
	 * than five, restores the previous tab, and then redraws all three badge types.
	 */
	private void initTabViews() {
		debugLog(LOGID, "initTabViews()");
		String preTabType = getCurrentTabType();
		int preTabPosition = getCurrentTabPosition();
		debugLog(LOGID, "--preTabType: " + preTabType);
		debugLog(LOGID, "--preTabPosition: " + preTabPosition);

		setupTabHost();
		removeAllTabs();
		mTabManager = new TabManager(this, getTabHost());
		isCurrentTabAvailable = false;

		// Stored in GlobalVariables for other screens; it is -1 when the theme has no Favorite
		// tab.
		GlobalVariables.getInstance().setFavoriteTabPosition(getTabPosition("Favorite"));

		int numOfTabs = mTabsList.size();
		// More than five tabs: every theme tab is added, then the More tab, then indices 4 and up
		// are hidden. Example: 7 tabs produce widget children 0 to 7, with 0 to 3 and 7 visible.
		if (numOfTabs > 5 && numOfTabs != 0) {
			for (int i = 0; i < numOfTabs; i++) {
				Tab mTab = mTabsList.get(i);
				if (getCurrentTabType() != null && getCurrentTabType().equalsIgnoreCase(mTab.getType())) {
					isCurrentTabAvailable = true;
				}
				setupTab(mTab);
			}
			setupTab(getMoreTabObj());
			hideMoreTabs();
			setMoreTabContentList();
		} else if (numOfTabs != 0) {
			for (int i = 0; i < numOfTabs; i++) {
				Tab mTab = mTabsList.get(i);
				if (getCurrentTabType() != null && getCurrentTabType().equalsIgnoreCase(mTab.getType())) {
					isCurrentTabAvailable = true;
				}
				setupTab(mTab);
			}
		}

		// The listener is attached only after all tabs are added, so adding the first tab, which
		// makes it current, doesn't run onTabChanged during the rebuild.
		getTabHost().setOnTabChangedListener(mTabManager);
		setCurrentTabPosition(preTabPosition);
		setCurrentTabType(preTabType);

		debugLog(LOGID, "--CurrentTabPosition: " + getCurrentTabPosition());
		debugLog(LOGID, "--CurrentTypeType: " + getCurrentTabType());

		if (getCurrentTabType().length() > 0 && isCurrentTabAvailable) {
			setCurrentTab(getCurrentTabType());
		} else {
			// onTabChanged is called directly because selecting tab 0 when it is already current
			// doesn't notify the listener, and the first fragment would never be attached.
			mTabManager.onTabChanged(getTabType(0));
			getTabHost().setCurrentTab(0);
		}

		// A restored position above 4 belongs to a tab under More, so the More indicator is marked
		// selected.
		if (getCurrentTabPosition() > 4) {
			setMoreTabSelected();
		}
		setAndUpdateFavoriteBadges();
		setAndUpdateNotificationBadges();
		setAndUpdateVersionBadges();
	}

	/**
	 * Attaches the fragment directly, then selects the tab by tag. The listener call that may
	 * follow finds the same tab and skips the fragment swap.
	 */
	public void setCurrentTab(String tabType) {
		mTabManager.onTabChanged(tabType);
		getTabHost().setCurrentTabByTag(tabType);
	}

	/**
	 * Hides one indicator, shows another, and relabels the shown one as More with the overflow
	 * icon before selecting it. onMoreClick passes the More tab as the one to show and the current
	 * tab as the one to hide.
	 */
	public void toggleMoreTab(int visibleTab, int hideTab) {
		debugLog(LOGID, "toggleMoreTab() " + visibleTab + " " + hideTab);
		getTabHost().getTabWidget().getChildTabViewAt(hideTab).setVisibility(View.GONE);
		getTabHost().getTabWidget().getChildTabViewAt(visibleTab).setVisibility(View.VISIBLE);

		if (getTabType(visibleTab).equalsIgnoreCase("Notification")) {
			setBooleanPreference("notification_badge_required", false);
			((BelviNorTabActivity) mActivity).setAndUpdateNotificationBadges();
		}
		View tabIndicator = getTabHost().getTabWidget().getChildTabViewAt(visibleTab);
		((TextView) tabIndicator.findViewById(getResourceId("id", "title"))).setText("More");
		((ImageView) tabIndicator.findViewById(getResourceId("id", "icon"))).setImageDrawable(getResources()
				.getDrawable(getResourceId("drawable", "ic_tab_moreoverflow")));

		getTabHost().setCurrentTab(visibleTab);
	}

	/**
	 * Each tab's tag is its type. TabManager keys its map by that tag, so tab types must be
	 * unique.
	 */
	private void setupTab(Tab tabObj) {
		debugLog(LOGID, "setupTabContent() - Type: " + tabObj.getType() + " | Name: " + tabObj.getTitle());
		TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tabObj.getType());
		tabSpec.setIndicator(createAndGetTabView(tabObj.getTitle(), getTabIconName(tabObj), BelviNorTabActivity.getTabImageURL(tabObj), tabObj));
		mTabManager.addTab(tabSpec, getTabInfo(tabObj));
	}

	/**
	 * Uses a bitmap already downloaded with the theme if there is one. The More placeholder gets
	 * the bundled icon, and other URLs load through ImageLoader under the cache name. An empty URL
	 * leaves the icon blank.
	 */
	private View createAndGetTabView(String tabName, String tabImageName, String tabImageURL, Tab tabObj) {
		View tabView = LayoutInflater.from(this).inflate(getResourceId("layout", "tab_indicator"), null);
		TextView tabTitle = (TextView) tabView.findViewById(getResourceId("id", "title"));
		ImageView tabImage = (ImageView) tabView.findViewById(getResourceId("id", "icon"));
		tabTitle.setText(tabName);
		if(tabObj.getTabBitmap() != null) {
			tabImage.setImageBitmap(tabObj.getTabBitmap());
		} else if (tabImageURL.length() > 0) {
			if(tabImageURL.equalsIgnoreCase(MORE_TAB_IMAGE_URL)){
				//More tab image 
				tabImage.setImageResource(getResourceId("drawable", "ic_tab_moreoverflow"));
			}else {
				tabImage.setTag(tabImageName);
				Bitmap bitmap = tabObj.getTabBitmap();
				if(bitmap != null) {
					tabImage.setImageBitmap(tabObj.getTabBitmap());
				}else {
					ImageLoader.getInstance().DisplayImage(tabImageURL, this, tabImage, tabImageName, new SimpleImageLoadingListener());
				}
			}
			
		}
		return tabView;
	}

	/**
	 * Clears the TabHost and drops the old manager with its tab map, so a rebuild never mixes
	 * entries from two themes.
	 */
	private void removeAllTabs() {
		getTabHost().clearAllTabs();
		if (mTabManager != null) {
			mTabManager.mTabs.clear();
			mTabManager = null;
		}

	}

	/**
	 * setup() has to run before tabs are added to a TabHost found with findViewById. Selecting tab
	 * 0 first resets the old selection.
	 */
	private void setupTabHost() {
		debugLog(LOGID, "setupTabHost()");
		getTabHost().setCurrentTab(0);
		getTabHost().invalidate();
		getTabHost().setup();
	}
	/**
	 * Finds the TabHost on first use and keeps it, so callers can use it before or after
	 * setupViews.
	 */
	private TabHost getTabHost() {
		if (mTabHost == null) {
			mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		}
		return mTabHost;
	}

	/**
	 * Every tab's fragment class is Fragment.class, and the bundle carries the tab's title and
	 * type for the created fragment.
	 */
	private TabInfo getTabInfo(Tab mTab) {
		return new TabInfo(mTab.getType(), Fragment.class, getCommonBundle(mTab));
	}

	public Bundle getCommonBundle(Tab tab) {
		Bundle bundle = new Bundle();
		bundle.putString(TAB_NAME, tab.getTitle());
		bundle.putString(TAB_TYPE, tab.getType());
		return bundle;
	}

	/**
	 * The cache file name includes the image date, so a new image date produces a new name and a
	 * fresh download. Example: type "RSS" with date "17" gives "RSS_tab_17.png".
	 */
	public String getTabIconName(Tab mTab) {
		return String.format("%s_tab_%s.png", mTab.getType(), mTab.getImageDate());
	}

	/**
	 * Large screens prefer the 2x URL and fall back to the 1x URL. Other screens use only the 1x
	 * URL. The result is an empty string when neither is set.
	 */
	public static String getTabImageURL(Tab tabObj) {
		String tabImageURL = "";
		if (isLargeScreen()) {
			if (tabObj.getImgUrl2x() == null || tabObj.getImgUrl2x().length() == 0) {
				if (tabObj.getImgUrl() != null && tabObj.getImgUrl().length() != 0) {
					tabImageURL = tabObj.getImgUrl();
				}
			} else {
				tabImageURL = tabObj.getImgUrl2x();
			}
		} else {
			if (tabObj.getImgUrl() != null && tabObj.getImgUrl().length() != 0) {
				tabImageURL = tabObj.getImgUrl();
			}
		}
		return tabImageURL;
	}

	public void startImagePagedActivity(int selectedImagePosition, int galleryType, String tabName) {
		Intent mImageViewIntent = new Intent(this, ImagePagedActivity.class);
		mImageViewIntent.putExtra("SELECTED_IMAGE", selectedImagePosition);
		mImageViewIntent.putExtra("gallery_extra", galleryType);
		mImageViewIntent.putExtra(TAB_NAME, tabName);
		startActivity(mImageViewIntent);
	}

	/**
	 * Created once and reused only for theme requests; the passcode and freestyle requests make
	 * their own connections.
	 */
	private HttpConnection getHttpConnection() {
		if (mHttpConnection == null) {
			mHttpConnection = new HttpConnection(this);
		}
		return mHttpConnection;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request code 1 brings the freestyle page back with the fade-in.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			showFreestyleLayout(true,0);
		}
	}

	/**
	 * Returns the index of the first tab whose type matches, ignoring case, or -1. mTabsList must
	 * already be set, or this throws.
	 */
	public int getTabPosition(String tabType) {
		for (int i = 0; i < mTabsList.size(); i++) {
			if (mTabsList.get(i).getType().equalsIgnoreCase(tabType)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isWPTabFirst() {
		return mTabsList.size() > 0 && mTabsList.get(0).getType().equalsIgnoreCase("Wordpress");
	}

	public boolean isRSSTabFirst() {
		return mTabsList.size() > 0 && mTabsList.get(0).getType().equalsIgnoreCase("RSS");
	}

	public void hideHeaderBar() {
		headerLayout.setVisibility(View.GONE);
	}

	/**
	 * Writing an empty string over the login cache file forgets the saved restaurant ID before the
	 * login screen opens.
	 */
	public void onLogOutClick() {
		FileLoader.cacheJSONResponseAsFile("", FileCache.LOGIN_RESTID());
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = false;
		finish();
		startActivity(new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * "BReload" turns off the cache fallback, so a failed reload shows the error view again rather
	 * than the cached theme.
	 */
	public void onThemeReloadClick(View v) {
		setupThemeToView(THEME_LOADING_VIEW);
		requestToGetThemeInfoWithRestaurantID("BReload");
	}

	public void onAdminEmailClick(View v) {
		ShareContactUtils shareUtils = new ShareContactUtils(mActivity);
		shareUtils.openEmailView(admitEmailAcctId, "", "", "", "");
	}

	/**
	 * Clears the restaurant ID, all cached images and JSON, and the saved login before opening the
	 * login screen, so the next account starts with no cached data.
	 */
	public void onSmallLoginClick(View v) {
		GlobalVariables.getInstance().clearsRestaurantId();
		ImageLoader.getInstance().clearCompleteCacheDirectory();
		FileLoader.clearJSONFileCache();
		FileLoader.cacheJSONResponseAsFile("", FileCache.LOGIN_RESTID());
		GlobalVariables.getInstance().clearAllData();
		startActivity(new Intent(getApplicationContext(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Hides the More button and shows the More tab in place of the current hidden tab.
	 */
	public void onMoreClick() {
		enableMoreHeaderButton(false);
		toggleMoreTab(getMoreTabPosition(), getTabHost().getCurrentTab());
	}

	/**
	 * Maps TabHost tags to TabInfo and swaps fragments in realtabcontent whenever the selected tab
	 * changes. Only one tab fragment is attached at a time, and the others stay detached for
	 * reuse.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
		private final FragmentActivity mActivity;
		private final TabHost mTabHost;
		final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		TabInfo mLastTab = null;

		public TabManager(FragmentActivity activity, TabHost tabHost) {
			mActivity = activity;
			mTabHost = tabHost;
		}

		/**
		 * TabHost requires content for each tab, so a factory of empty views is used. The real
		 * fragment lives in realtabcontent.
		 */
		public void addTab(TabHost.TabSpec tabSpec, TabInfo info) {
			// we also need to set the content of the tab.
			tabSpec.setContent(new TabFactory(mActivity));
			String tag = tabSpec.getTag();

			info.mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			if (info.mFragment != null && !info.mFragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				ft.detach(info.mFragment);
				ft.commitAllowingStateLoss();
			}

			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec);
		}

		/**
		 * Configures the menu and More button, clears the notification badge, fills the right menu
		 * for RSS or WordPress, and then attaches the selected tab's fragment.
		 */
		public void onTabChanged(String tabId) {
			debugLog(LOGID, "onTabChanged(): " + tabId);
			((BelviNorTabActivity) mActivity).configureSlidingMenu(tabId);
			((BelviNorTabActivity) mActivity).updateMoreHeaderButtonOnTabChange(tabId);
			if (tabId.equalsIgnoreCase("Notification")) {
				setBooleanPreference("notification_badge_required", false);
				((BelviNorTabActivity) mActivity).setAndUpdateNotificationBadges();
			}

			if (tabId.equalsIgnoreCase("RSS")) {
				((BelviNorTabActivity) mActivity).setRightSlideMenuRssInfo();
			} else if (tabId.equalsIgnoreCase("Wordpress")) {
				((BelviNorTabActivity) mActivity).setRightSlideMenuWPInfo();

			}

			TabInfo newTab = mTabs.get(tabId);
			if (newTab != null && newTab.mArgs != null) {
				GAUtils.trackPageView(newTab.mArgs.getString(BelviNorTabActivity.TAB_NAME));
			}

			if (mLastTab != newTab) {
				((BelviNorTabActivity) mActivity).resetHeaderButtons();
				FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
				if (mLastTab != null && mLastTab.mFragment != null) {
					ft.detach(mLastTab.mFragment);
				}
				if (newTab != null) {
					if (newTab.mFragment == null) {
						newTab.mFragment = Fragment
								.instantiate(mActivity, newTab.mClass.getName(), newTab.mArgs);
						ft.add(getResourceId("id", "realtabcontent"), newTab.mFragment, newTab.mTag);
					} else {
						ft.attach(newTab.mFragment);
					}
				}

				mLastTab = newTab;
				ft.commitAllowingStateLoss();
				mActivity.getSupportFragmentManager().executePendingTransactions();
			}
		}

		/**
		 * Creates zero-sized placeholder views for TabHost. All visible content comes from the
		 * fragments.
		 */
		static class TabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public TabFactory(Context context) {
				mContext = context;
			}

			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}
	}

	/**
	 * Records the tab as current and sets the menu rules for it. Tab layout: RSS, WordPress and
	 * e_commerce get left and right menus, and no tab can be dragged. Sliding layouts: those three
	 * can be dragged with both menus; Coupon, Stamp, Banners, mobile website, and Location or
	 * Guest Book in map state block dragging; every other tab drags the left menu only.
	 */
	private void configureSlidingMenu(String tabType) {
		debugLog(LOGID, "configureSlidingMenu(): " + tabType);
		setCurrentTabType(tabType);
		setCurrentTabPosition(getTabPosition(tabType));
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
		} else if (getCurrentLayoutType().equalsIgnoreCase("left_sliding") || getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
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
					&& GlobalVariables.getInstance().getCurrentGuestbookState()
							.equalsIgnoreCase("map.state")) {
				disableSlidingMenuTouch();
			} else {
				enableSlidingMenu();
				enableLeftSlidingMenu();
			}
		}
	}

	@Override
	public void onBackPressed() {
		debugLog(LOGID, "onBackPressed()");
		debugLog(LOGID, "Before BackstackCount: " + getSupportFragmentManager().getBackStackEntryCount());
		// The account-expired and passcode views keep the screens below locked: Back leaves the app
		if (accountState == 0 || mPasscodeView.getVisibility() == View.VISIBLE) {
			finishAffinity();
			return;
		}
		/*
		 * ########### Handled back press functionality for all Fragments ###############
		 */
		notifyBackPressed();
		notifyShoppingBackPressed();
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
		
		// Returning from an external site opened from the freestyle page shows the freestyle frame
		// again immediately.
		if(GlobalVariables.getInstance().isFreestyleExternalWebsite()) {
			GlobalVariables.getInstance().setFreestyleExternalWebsite(false);
			showFreestyleLayout(true,1);
		} 
		
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		// After the pop, the fragment tagged with the current tab type gets onResume so it can
		// refresh. A missing fragment would throw here.
		if (backStackCount > 0) {
			super.onBackPressed();
			Fragment mFragment = getSupportFragmentManager().findFragmentByTag(getCurrentTabType());
			mFragment.onResume();
			// A count of 1 before the pop means the stack is now empty and the tab's own screen is
			// visible again.
			if (backStackCount == 1) {
				configureSlidingMenu(getCurrentTabType());
				GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = false;
				if (getCurrentLayoutType().equalsIgnoreCase("left_sliding") || mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
					enableLeftSlideMenuHeaderButton(true);
				}
				updateMoreHeaderButtonOnBack(false, true);
			}
		} else {
			// With nothing to pop, the default behaviour finishes the activity.
			super.onBackPressed();
		}
		debugLog(LOGID, "After BackstackCount: " + getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * Copies the theme's service IDs and URLs into ALCSettings and starts a new analytics session.
	 * It then decides the version badge: a server version of "0" turns it off; otherwise it is on
	 * only when the server's version differs from the installed one, for example "2.1" against
	 * "2.0".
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
			if (!ALCSettings.NEW_APP_VERSION.equalsIgnoreCase(ALCUtils.getCurrentApplicationVersion())) {
				debugLog(LOGID, "---ALC App new version available--");
				ALCUtils.setBooleanPreference("version_badge_required", true);
			} else {
				ALCUtils.setBooleanPreference("version_badge_required", false);
			}
		} else {
			ALCUtils.setBooleanPreference("version_badge_required", false);
		}
	}

	/**
	 * The date is in seconds since the epoch. It returns true when it is at most 86400 seconds in
	 * the past, and also when it is in the future, because the difference is negative. Example:
	 * 3600 seconds ago is true, 90000 is false, and an empty string is false. A non-numeric value
	 * throws NumberFormatException.
	 */
	private boolean isReceivedNotificationWithIn24Hrs(String notificationDate) {
		boolean result = false;
		if (notificationDate.length() > 0) {
			Date cDate = new Date();
			Date nDate = new Date(Long.valueOf(notificationDate) * 1000);

			long currentTimeSeconds = cDate.getTime() / 1000;// milliseconds/1000
			// =seconds
			long notificationTimeSeconds = nDate.getTime() / 1000;

			debugLog(LOGID, "Notification Date: " + nDate.toString());
			debugLog(LOGID, "Current Date: " + cDate.toString());

			debugLog(LOGID, "notificationTime: " + notificationTimeSeconds);
			debugLog(LOGID, "currentTime: " + currentTimeSeconds);

			long differenceTime = currentTimeSeconds - notificationTimeSeconds;
			debugLog(LOGID, "diff: " + differenceTime);

			if (differenceTime <= 24 * 60 * 60) {
				result = true;
			}

		}
		return result;
	}

	private void notifyThemeUpdate() {
		if (themeUpdateListener != null) {
			themeUpdateListener.onThemeUpdateListener();
		}
	}

	/**
	 * Null is ignored, so a listener set once stays set through this method.
	 */
	public void setThemeUpdateListener(ThemeUpdateListener listener) {
		if (listener != null) {
			themeUpdateListener = listener;
		}
	}

	public interface ThemeUpdateListener {
		public void onThemeUpdateListener();
	}

	private void notifyBackPressed() {
		debugLog(LOGID, "notifyBackPressed()");
		if (backButtonPressedListener != null) {
			backButtonPressedListener.onBackButtonPressed();
		} else {
			debugLog(LOGID, "backButtonPressedListener == NULL");
		}
	}

	public void setBackButtonPressedListener(BackButtonPressedListener listener) {
		debugLog(LOGID, "setBackButtonPressedListener()");
		backButtonPressedListener = listener;
	}

	public interface BackButtonPressedListener {
		public void onBackButtonPressed();
	}

	private void notifyShoppingBackPressed() {
		debugLog(LOGID, "notifyShoppingBackPressed()");
		if (shoppingBackButtonPressedListener != null) {
			shoppingBackButtonPressedListener.onBackButtonPressed();
		} else {
			debugLog(LOGID, "backButtonPressedListener == NULL");
		}
	}

	public void setShoppingBackButtonPressedListener(ShoppingBackButtonPressedListener listener) {
		debugLog(LOGID, "setShoppingBackButtonPressedListener()");
		shoppingBackButtonPressedListener = listener;
	}

	public interface ShoppingBackButtonPressedListener {
		public void onBackButtonPressed();
	}

	/**
	 * Created on first use and shared by the theme, passcode and freestyle parsing.
	 */
	private JSONResponseParseHandler getJSONResponseParseHandler() {
		if (mJsonResponseParseHandler == null) {
			mJsonResponseParseHandler = new JSONResponseParseHandler(this);
		}
		return mJsonResponseParseHandler;
	}

	// HTTP Connection Handler
	private void requestToGetThemeInfoWithRestaurantID(String requestType) {
		debugLog(LOGID, "requestToGetThemeDetailsWithRestaurantID()" + requestType);

		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(CACHE_THEME_JSON);
		if (cacheResponse != null) {
			isCacheThemeJsonFileExists = true;
		} else {
			isCacheThemeJsonFileExists = false;
		}
		mRequestType = requestType;
		// The condition is true only for "BReload", which turns off the cache fallback. "Load" and
		// "Reload" keep whatever the file check found.
		if (!requestType.equalsIgnoreCase("Load") && !requestType.equalsIgnoreCase("Reload")
				&& requestType.equalsIgnoreCase("BReload")) {
			isCacheThemeJsonFileExists = false;
		}

		// A new handler replaces the old one on the shared connection for every request.
		getHttpConnection().setHandler(new ThemeRequestHandler());
		String themeUrl = String.format("%sv2/theme.php?rid=%s&device=%s&api_ver=4",
				ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), MOBILE);
		getHttpConnection().get(themeUrl);
		debugLog(LOGID, "---themeUrl:---\n" + themeUrl);
	}

	/**
	 * Handles the theme request's results. Errors and lost connections use the cache when it
	 * exists. A parsed response goes on to the account and private-mode checks.
	 */
	@SuppressLint("HandlerLeak")
	private class ThemeRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_ERROR: {
				if (isCacheThemeJsonFileExists) {
					loadCacheTheme("CACHE_NO_NETWRK");
				} else {
					AlertUtils.showToast(BelviNorTabActivity.this, AlertUtils.REQUEST_FAILED);
					mErrorMessage = getResources().getString(
							getResourceId("string", "server_connect_error"));
					setupThemeToView(THEME_ERROR_VIEW);
				}
				break;
			}
			case HttpConnection.DID_SUCCEED: {
				String serverResponse = (String) msg.obj;
				debugLog(LOGID, "---Theme:---\n" + serverResponse + "\n---End---");
				ThemeInfo serverThemeInfoObj = getJSONResponseParseHandler().parseThemeInfoResponse(
						serverResponse);
				// A parsed theme stores the admin email and account state before anything is
				// drawn, so the expired view can offer to email that address.
				if (serverThemeInfoObj != null) {
					debugLog(LOGID, "--- ThemeInfo Obj is not NULL---");
					admitEmailAcctId = serverThemeInfoObj.getAccountEmail();
					accountState = serverThemeInfoObj.getAccoutState();
					// Demo apps treat an expired account as working.
					if (ALCSettings.IS_DEMO_APP && accountState == 0) {
						accountState = 1;
						debugLog(LOGID, "--- Bypassing the Acct Expiry for DEMO APP ---");
					}
					if (accountState == 1) {
						debugLog(LOGID, "--- Paid Subscription ---");
						
						// Private mode "1" keeps the theme and raw response in GlobalVariables and
						// shows the passcode screen. PrivateModeHandler carries on with
						// processThemeToCreateViews after a valid passcode.
						if(serverThemeInfoObj.getPrivateModeToShow() != null && serverThemeInfoObj.getPrivateModeToShow().equalsIgnoreCase("1")) {
							GlobalVariables.getInstance().setServerThemeInfo(serverThemeInfoObj);
							GlobalVariables.getInstance().setServerThemeResponse(serverResponse);
							showPasscodeView();
						} else {
							processThemeToCreateViews(serverThemeInfoObj,serverResponse);	
						}						
					} else {
						// Only state 0 shows the expired view. Any other state leaves the loading
						// spinner up.
						if (serverThemeInfoObj.getAccoutState() == 0) {
							debugLog(LOGID, "--- Account Expired ---");
							mErrorMessage = serverThemeInfoObj.getErrorMssg();
							setupThemeToView(THEME_ACCT_EXPIRE_VIEW);
						}
					}
				} else {
					debugLog(LOGID, "--- ThemeInfo Obj is NULL---");
					debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					// A response that can't be parsed falls back to the cache for "Load" and
					// "Reload" when a cache file exists. "BReload", or no cache, shows the server
					// error view.
					if (mRequestType.equalsIgnoreCase("Load")
							&& isCacheThemeJsonFileExists) {
						loadCacheTheme("ERROR_CACHE");
					} else if (mRequestType.equalsIgnoreCase("Reload")
							&& isCacheThemeJsonFileExists) {
						loadCacheTheme("ERROR_CACHE");
					} else {
						mErrorMessage = getResources().getString(
								getResourceId("string", "server_connect_error"));
						setupThemeToView(THEME_ERROR_VIEW);
					}
				}
				break;
			}

			case HttpConnection.NO_CONNECTION: {
				if (isCacheThemeJsonFileExists) {
					loadCacheTheme("CACHE_NO_NETWRK");
				} else {
					AlertUtils.showToast(BelviNorTabActivity.this, AlertUtils.NO_CONNECTION);
					mErrorMessage = getResources().getString(
							getResourceId("string", "server_connect_error"));
					setupThemeToView(THEME_ERROR_VIEW);
				}
				break;
			}
			}
		}
	}

	/**
	 * Compares the server theme with the cached one to pick a path. A different API version clears
	 * every JSON cache and rebuilds. A different theme version rebuilds and may raise the
	 * notification badge. The same version rewrites the cache and either draws from cache on
	 * "Load" or only rechecks freestyle on reload.
	 */
	private void processThemeToCreateViews(ThemeInfo serverThemeInfoObj, String sResponse) {
		// Update Custom Constants ALCSettings relates to ThemeInfo
		updateAppConstants(serverThemeInfoObj);
		if (isCacheThemeJsonFileExists) {
			debugLog(LOGID, "--- Cache JSON file exits---");
			ThemeInfo cacheThemeInfoObj = getJSONResponseParseHandler().parseThemeInfoResponse(
					cacheResponse);
			// Need to check APIVersion
			if (cacheThemeInfoObj.getAPIVersion().equalsIgnoreCase(serverThemeInfoObj.getAPIVersion())) {
				debugLog(LOGID, "---APIVersions are same---");
				debugLog(LOGID,
						cacheThemeInfoObj.getVersion() + "\n" + serverThemeInfoObj.getVersion());
				// The notification badge is raised only when the last-notification dates in the
				// two themes differ.
				if (!cacheThemeInfoObj.getVersion().equalsIgnoreCase(serverThemeInfoObj.getVersion())) {
					debugLog(LOGID, "--- Both version's are not same ---");
					if (!cacheThemeInfoObj.getLastNotificationMssgRecievedDate().equalsIgnoreCase(
							serverThemeInfoObj.getLastNotificationMssgRecievedDate())) {
						debugLog(LOGID, "---New Notification is available---");
						setBooleanPreference("notification_badge_required", true);
					}
					updateTheme(sResponse);
				} else {
					debugLog(LOGID, "--- Both version's are same ---");
					// The response is still written to the cache when versions match, so the
					// cached copy always holds the latest server text.
					FileLoader.cacheJSONResponseAsFile(sResponse, CACHE_THEME_JSON);
					if (mRequestType.equalsIgnoreCase("Load")) {
						loadCacheTheme("CACHE");
					} else {
						// On a reload with an unchanged theme, the freestyle page is rechecked
						// silently, and the tabs are left as they are.
						if(mThemeInfo.getLayout().equalsIgnoreCase("freestyle")) {
							requestToGetFreestyleVersion(RequestFreestyle.RELOAD);
						}
					}
					setAndUpdateVersionBadges();
				}
			} else {
				// A new API version may change the format of every cached file, so all of them are
				// deleted before rebuilding.
				debugLog(LOGID, "---APIVersions are different---");
				debugLog(LOGID, "---Clearing all JSON files---");
				FileLoader.clearJSONFileCache();
				isCacheThemeJsonFileExists = false;
				updateTheme(sResponse);
			}
		} else {
			debugLog(LOGID, "--- Cache JSON file doesn't exits---");
			// Cancel for Recent Notification after installing the ALC App
			if (isReceivedNotificationWithIn24Hrs(serverThemeInfoObj.getLastNotificationMssgRecievedDate())) {
				setBooleanPreference("notification_badge_required", false);
			}
			updateTheme(sResponse);
		}
	}

	/**
	 * Parses the cached theme into mThemeInfo and GlobalVariables, then loads tab images. Type 2,
	 * for no network, always draws when done. Type 0 draws only if accountState is 1.
	 */
	private void loadCacheTheme(String type) {
		debugLog(LOGID, "---loadCacheTheme()---");
		mThemeInfo = getJSONResponseParseHandler().parseThemeInfoResponse(
				cacheResponse);
		GlobalVariables.getInstance().setThemeInfo(mThemeInfo);
		getJSONResponseParseHandler().updateThemeInfo();
		// Read the images from drive/cache
		if (type.equalsIgnoreCase("CACHE_NO_NETWRK")) {
			downloadTabImages(mThemeInfo, 2);
		} else {
			downloadTabImages(mThemeInfo, 0);
		}
	}

	/**
	 * Shows the loading view and removes detail screens before replacing the theme, so no fragment
	 * keeps using the old data. The response is cached before parsing, and the views are built
	 * once the tab images are in.
	 */
	private void updateTheme(String mServerResponse) {
		debugLog(LOGID, "Update Theme()");
		setupThemeToView(THEME_LOADING_VIEW);
		removeDetailFragmentsIfAnyPresent();
		FileLoader.cacheJSONResponseAsFile(mServerResponse, CACHE_THEME_JSON);
		mThemeInfo = getJSONResponseParseHandler().parseThemeInfoResponse(mServerResponse);
		GlobalVariables.getInstance().setThemeInfo(mThemeInfo);
		getJSONResponseParseHandler().updateThemeInfo();
		// Download Tab Image and Update views
		downloadTabImages(mThemeInfo, 1);
	}

	/**
	 * Each call creates a new pool. Each tab records its index so its task can write the bitmap
	 * back into the same slot. With zero tabs no task runs, so the update view is drawn
	 * immediately.
	 */
	private void downloadTabImages(ThemeInfo mThemeInfo, int downloadType) {
		debugLog(LOGID, "---downloadTabImages---");
		mExecutorService = newDownloadPool();
		ArrayList<Tab> tabList = mThemeInfo.getTabsList();
		tabImageDownloadedSize = 0;
		tabImageSize = tabList.size();
		for (int i = 0; i < tabImageSize; i++) {
			Tab tab = tabList.get(i);
			tab.setPosition(i);
			mExecutorService.submit(new ThemeTabImageDownloadTask(tab, downloadType));
		}
		//If no Tab Images 
		if(tabImageSize == 0) {
			setupThemeToView(THEME_UPDATE_VIEW);
		}
	}

	// Five downloads at a time; idle threads end, so no pool outlives its work.
	static ExecutorService newDownloadPool() {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	/**
	 * Loads one tab icon on a pool thread, then counts the finished download on the UI thread. The
	 * last finished task decides whether and how the theme views are drawn.
	 */
	private class ThemeTabImageDownloadTask implements Runnable {
		private Tab mTab = null;
		private int mDownloadType;

		public ThemeTabImageDownloadTask(Tab tab, int downloadType) {
			mTab = tab;
			mDownloadType = downloadType;
			debugLog(LOGID, "ThemeTabImageDownloadTask() : " + mTab.getPosition());
		}

		/**
		 * getBitmap runs on the pool thread with the tab's cache name and URL. A null result
		 * leaves the tab without a bitmap, so createAndGetTabView loads the icon later.
		 */
		public void run() {
			Bitmap tabBitmap = ImageLoader.getInstance().getBitmap(getTabIconName(mTab),
					BelviNorTabActivity.getTabImageURL(mTab));
			if (tabBitmap != null) {
				mTab.setTabBitmap(tabBitmap);
				// The bitmap is written into the activity's mThemeInfo field at the tab's recorded
				// index.
				mThemeInfo.getTabsList().set(mTab.getPosition(), mTab);

			}
			// Counting on the UI thread keeps concurrent tasks from losing increments. The
			// comparison below is true for exactly one completion.
			runOnUiThread(new Runnable() {
				public void run() {
					tabImageDownloadedSize += 1;
					debugLog(LOGID, "Downloaded Tab Image: " + tabImageDownloadedSize + "/" + tabImageSize);
					if (tabImageSize == tabImageDownloadedSize) {
						// Type 1, a new theme, also runs the first-run push prompt after drawing.
						if (mDownloadType == 1) {
							setupThemeToView(THEME_UPDATE_VIEW);
							checkIsFirstRunAndShowAlert();
						} else if (mDownloadType == 0) {
							if (accountState == 1) {
								setupThemeToView(THEME_UPDATE_VIEW);
							}
						} else if(mDownloadType == 2) {
							setupThemeToView(THEME_UPDATE_VIEW);		
						}
					}
				}
			});
		}
	}

	/**
	 * Tabs at index 3 or lower are always on the bar and hide the More button. A higher index, or
	 * -1 for an unknown type, shows it.
	 */
	private void updateMoreHeaderButtonOnTabChange(String tabType) {
		if (getTabPosition(tabType) <= FOURTH_TAB_POSITION) {
			enableMoreHeaderButton(false);
		} else {
			enableMoreHeaderButton(true);
		}
	}

	/**
	 * Used after the last detail is popped, and only for tab layouts with more than five tabs.
	 * When the current index is above 3 and the indicator's title differs from the tab's type, it
	 * shows the More button or opens More. Other cases hide the button or, if requested, ask
	 * before exiting.
	 */
	private void updateMoreHeaderButtonOnBack(boolean showAlert, boolean showMoreBtn) {
		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			if (mTabsList != null && mTabsList.size() > 5) {
				int pos = getTabHost().getCurrentTab();
				if (pos > FOURTH_TAB_POSITION) {
					View tabIndicator = getTabHost().getCurrentTabView();
					String currentTabName = ((TextView) tabIndicator.findViewById(getResourceId(
							"id", "title"))).getText().toString();
					String currentTabType = getTabType(pos);
					debugLog(LOGID, "currentTabName: " + currentTabName);
					debugLog(LOGID, "pos: " + pos);
					debugLog(LOGID, "currentTabType: " + currentTabType);
					if (!currentTabName.equalsIgnoreCase(currentTabType)) {
						if (showMoreBtn) {
							enableMoreHeaderButton(true);
						} else {
							onMoreClick();
						}
					} else {
						if (showAlert) {
							displayApplicationExitAlert();
						}
					}
				} else {
					if (showAlert) {
						displayApplicationExitAlert();
					}
					enableMoreHeaderButton(false);
				}

			} else {
				if (showAlert) {
					displayApplicationExitAlert();
				}
			}
		} else {
			if (showAlert) {
				displayApplicationExitAlert();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		debugLog(LOGID, "onKeyDown()");
		// onBackPressed is called by hand only on platform levels below 5; newer platforms deliver
		// Back to onBackPressed themselves.
		if (Build.VERSION.SDK_INT < 5 && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Take care of calling this method on earlier versions of
			// the platform where it doesn't exist.

			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		debugLog(LOGID, "onResume()");
		// The shopping bag is checked on every resume, so a bag left for a day is cleared before
		// any screen uses it.
		new MenuOrderCache().clearShoppingBagIfOneDayOld();
		if (!isRestoringPreviousState) {
			if (!GlobalVariables.IS_COMING_FROM_DETAIL_VIEW) {
				if (mThemeInfo == null) {
					requestToGetThemeInfoWithRestaurantID("Load");
				} else {
					requestToGetThemeInfoWithRestaurantID("Reload");
				}
			} else {
				GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = false;
			}
		} else {
			// Loading is shown before the update view, so restored freestyle screens keep the
			// spinner until their page loads, while other layouts hide it at once.
			setupThemeToView(THEME_LOADING_VIEW);
			setupThemeToView(THEME_UPDATE_VIEW);
			requestToGetThemeInfoWithRestaurantID("Reload");
			isRestoringPreviousState = false;
		}
	}

	@Override
	protected void onPause() {
		// The GPS prompt is dismissed on pause, so the dialog isn't left attached to a stopped
		// window.
		super.onPause();
		debugLog(LOGID, "onPause()");
		if(mLocationAlertDialog != null) {
			mLocationAlertDialog.dismiss();	
		}
		
		debugLog(LOGID, "--+CurrentTabPosition: " + getCurrentTabPosition());
		debugLog(LOGID, "--+CurrentTabType: " + getCurrentTabType());
	}

	@Override
	protected void onStop() {
		// Disconnects the location client that onStart connected. In sliding layouts an open menu
		// is closed, so the activity comes back with its content showing.
		mLocationClient.disconnect();
		if (getCurrentLayoutType().equalsIgnoreCase("left_sliding") || getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
			if (getSlidingMenu().isMenuShowing()) {
				toggle();
			}
		}
		super.onStop();
		debugLog(LOGID, "onStop()");
	}

	@Override
	protected void onDestroy() {
		// Ends the analytics session and deletes the gallery, RSS, article and guestbook image
		// caches, so those images are downloaded again in the next session.
		super.onDestroy();
		debugLog(LOGID, "onDestroy()");
		EasyTracker.getTracker().stopSession();
		new GalleryImageLoader(this).clearCache();
		ImageLoader.getInstance().clearCacheFromSpecifiedDirectory(ImageLoader.DIR_RSS);
		ImageLoader.getInstance().clearCacheFromSpecifiedDirectory(ImageLoader.DIR_ARTICLES);
		ImageLoader.getInstance().clearCacheFromSpecifiedDirectory(ImageLoader.DIR_GUESTBOOK);
	}

	private void displayApplicationExitAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(getResourceId("string", "app_name")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Are you sure, You want to exit from " + ALCUtils.getApplicationName() + " Application?");
		// Confirming clears the saved restaurant ID before finishing, so the next launch starts at
		// login.
		builder.setPositiveButton(getResourceId("string", "button_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				FileLoader.cacheJSONResponseAsFile("", FileCache.LOGIN_RESTID());
				BelviNorTabActivity.this.finish();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * ################## PN Handling ###############
	 */

	private void displayPushNotificationAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(getResourceId("string", "push_title")));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Do you want to enable Push messages?");
		builder.setPositiveButton(getResources().getString(getResourceId("string", "yes")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						subscribePushNotification();
					}
				});

		builder.setNegativeButton(getResources().getString(getResourceId("string", "no")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						unSubscribePushNotification();
					}
				});
		builder.show();
	}

	public void subscribePushNotification() {
		debugLog(LOGID, "subscribePushNotification()");
		// LoginActivity is set as the activity opened when a push arrives, for this subscription
		// and for the default callback.
		PushService.subscribe(this, "", LoginActivity.class);
		PushService.setDefaultPushCallback(this, LoginActivity.class);
		showToast(mActivity, "Push messages are enabled.");
	}

	public void unSubscribePushNotification() {
		debugLog(LOGID, "unSubscribePushNotification()");
		PushService.setDefaultPushCallback(this, null);
		PushService.unsubscribe(this, "");
		showToast(mActivity, "Push messages are disabled.");
	}

	/**
	 * Any subscription at all counts as subscribed.
	 */
	public boolean isAppSubscribedToPushNotification() {
		Set<String> subs = PushService.getSubscriptions(this);
		debugLog(LOGID, "Push Subscriptions: " + subs.size());
		if (subs.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * On the first run only, it removes a legacy callback file and resets the default push
	 * callback. Demo apps are then unsubscribed, and live apps ask the user. The flag is cleared
	 * so this never repeats.
	 */
	public void checkIsFirstRunAndShowAlert() {
		boolean isFirstRun = getSharedPreference().getBoolean("first_run", true);
		if (isFirstRun) {
			// Code to run once
			FileLoader.deleteParseLegacyDiskObject(getApplicationContext(), "persistentCallbacks");
			PushService.setDefaultPushCallback(this, null);
			if (ALCSettings.IS_DEMO_APP) {
				PushService.unsubscribe(this, "");
			} else {
				// Enable alert for live app
				displayPushNotificationAlert();
			}
			setBooleanPreference("first_run", false);
		}
	}
	
	// Adding Default More Tab Object.
	private Tab getMoreTabObj() {
		Tab moreTab = new Tab();
		moreTab.setTitle("More");
		moreTab.setType("More");
		moreTab.setImgUrl(MORE_TAB_IMAGE_URL);
		moreTab.setImgUrl2x(MORE_TAB_IMAGE_URL);
		return moreTab;
	}

	// ########## Passcode Private Mode Feature Start ############## //
	
	private class PrivateModeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START: {
				showProgressDialog("Validating passcode...");
				break;
			}
			case HttpConnection.DID_ERROR: {
				progressDialog.dismiss();
				AlertUtils.showToast(mActivity, AlertUtils.REQUEST_FAILED);
				break;
			}
			case HttpConnection.DID_SUCCEED: {
				String pServerResponse = (String) msg.obj;
				debugLog(LOGID, pServerResponse);
				if (pServerResponse != null) {
					if (getJSONResponseParseHandler().parseAndValidatePrivateModePasscode(pServerResponse)) {
						processThemeToCreateViews(GlobalVariables.getInstance().getServerThemeInfo(),GlobalVariables.getInstance().getServerThemeResponse());
						// clear field
						mPasscodeField.setText("");		
						hidePasscodeView();
					} else {
						AlertUtils.showToast(mActivity, "Passcode Incorrect.");
					}
				}
				progressDialog.dismiss();
				break;
			}
			case HttpConnection.NO_CONNECTION: {
				progressDialog.dismiss();
				AlertUtils.showToast(mActivity, AlertUtils.NO_CONNECTION);
				break;
			}
			}
		}
	}

	/**
	 * Hides the keyboard and sends the trimmed passcode for checking.
	 */
	public void onPasscodeEnterClick(View v) {
		//Hide Keyboard
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPasscodeField.getWindowToken(), 0);
		String passcode = mPasscodeField.getText().toString().trim();
		requestToValidatePrivateModePasscode(passcode);
	}

	/**
	 * Posts the restaurant ID with an MD5 hash of the passcode. With no connection it only shows a
	 * toast.
	 */
	private void requestToValidatePrivateModePasscode(String passcode) {
		if (checkConnection(mActivity)) {
			HttpConnection httpConnection = new HttpConnection(this);
			httpConnection.setHandler(new PrivateModeHandler());
			List<NameValuePair> postParams = new ArrayList<NameValuePair>(2);

			postParams.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
			postParams.add(new BasicNameValuePair("passcode", Md5.md5(passcode)));
			
			String url = String.format("%sv2/privateMode.php", ALCSettings.getApiURL());
			httpConnection.post(url, postParams);
		} else {
			AlertUtils.showToast(mActivity, AlertUtils.NO_CONNECTION);
		}
	}

	/**
	 * Shows the private mode passcode view over a blurred background.
	 */
	@SuppressLint("NewApi")
	private void showPasscodeView() {
		createAndSetBlurBackground();
	}

	/**
	 * Builds the blurred splash image once on a new thread and stores it. Later calls reuse the
	 * stored file and go straight to updateBlurBackground.
	 */
	private void createAndSetBlurBackground() {
		File blurredImage = new File(getFilesDir() + BLURRED_IMG_PATH);

		if (!blurredImage.exists()) {
			new Thread(new Runnable() {
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 halves each dimension before blurring. Example: a 1080 by
					// 1920 splash decodes to 540 by 960.
					options.inSampleSize = 2;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap image = BitmapFactory.decodeResource(getResources(), getResourceId("drawable", "background_splash"), options);
					Bitmap newImg = Blur.fastblur(BelviNorTabActivity.this, image, 25, 180);
					FileLoader.storeImage(newImg, blurredImage);
					runOnUiThread(new Runnable() {
						public void run() {
							updateBlurBackground();
						}
					});
				}
			}).start();
		} else {
			updateBlurBackground();
		}	
	}

	/**
	 * Scales the stored blur to the screen width while keeping its aspect ratio, then shows the
	 * passcode view over it. Example: a 540 by 960 file on a 1080-pixel-wide screen becomes 1080
	 * by 1920.
	 */
	private void updateBlurBackground() {
		DisplayMetrics displayResolution = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayResolution);

		int screenWidth = displayResolution.widthPixels;
		Bitmap bmpBlurred = BitmapFactory.decodeFile(getFilesDir() + BLURRED_IMG_PATH);
		
		bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, screenWidth, (int) (bmpBlurred.getHeight()
				* (float) screenWidth / (float) bmpBlurred.getWidth()), false);
		
		mPasscodeOverlayImageView.setImageBitmap(bmpBlurred);
		loadingSpinner.setVisibility(View.GONE);
		mPasscodeView.setVisibility(View.VISIBLE);
		
	}


	/**
	 * Puts the spinner back, because the theme build that follows a correct passcode is still
	 * loading.
	 */
	private void hidePasscodeView() {
		loadingSpinner.setVisibility(View.VISIBLE);
		mPasscodeView.setVisibility(View.GONE);
	}

	// ############## Freestyle Mosaic Layout Feature ##########

	private void requestToGetFreestyleVersion(RequestFreestyle requestFreestyle) {
		debugLog(LOGID, "requestToGetFreestyleVersion()");
		// Download fs version, if new available call /freestyle_layout.php
		mExecutorService = newDownloadPool();
		freestyleRequestType = requestFreestyle;
		if (freestyleRequestType == RequestFreestyle.UPDATE) {
			showFreestyleLoadingView(true);
		}
		// Read freestyle file cache
		freestyleCache = FileLoader.getCacheJSONResponseFileAsString(FileCache.FREESTYLE_JSON());
		// A non-empty cache is parsed right away, so mFreestyleInfo is usable offline and for the
		// swiping checks below.
		if (!TextUtils.isEmpty(freestyleCache)) {
			isFreestyleCacheAvailable = true;
			mFreestyleInfo = getJSONResponseParseHandler().parseFreestyleResponse(freestyleCache);
		} else {
			isFreestyleCacheAvailable = false;
		}

		if (checkConnection(mActivity)) {
			HttpConnection httpConnection = new HttpConnection(this);
			httpConnection.setHandler(new FreestyleVersionRequestHandler());
			String url = String.format("%sv2/freestyle_layout.php?rid=%s&device=%s&ver=T", ALCSettings.getApiURL(),
					GlobalVariables.getInstance().getRestaurantId(), MOBILE);
			httpConnection.get(url);
		} else {
			// if mosaic cache available download images
			if (isFreestyleCacheAvailable) {
				downloadFreestyleImageResource();
			} else {
				isFreestyleCacheAvailable = false;
				showFreestyleLoadingView(false);
			}
			showToast(mActivity, AlertUtils.NO_CONNECTION);
		}
	}

	@SuppressLint("HandlerLeak")
	private class FreestyleVersionRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_ERROR: {
				showFreestyleLoadingView(false);
				showToast(mActivity, AlertUtils.REQUEST_FAILED);
				break;
			}
			case HttpConnection.DID_SUCCEED: {
				String serverResponse = (String) msg.obj;
				debugLog(LOGID, serverResponse);
				if (serverResponse != null) {
					if (isFreestyleCacheAvailable) {
						if (getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse,
								freestyleCache)) {
							debugLog(LOGID, "Both Mosaic version are same");
							if (freestyleRequestType == RequestFreestyle.UPDATE) {
								downloadFreestyleImageResource();
							}
						} else {
							debugLog(LOGID, "Both Mosaic version are NOT same");
							// Check whether the swiping mode changed
							String cacheMosaicValue = getJSONResponseParseHandler().parseFreestyleSwipingValue(
									freestyleCache);
							String serverMosaicValue = getJSONResponseParseHandler().parseFreestyleSwipingValue(
									serverResponse);
							if (!cacheMosaicValue.equalsIgnoreCase(serverMosaicValue)) {
								// Swiping mode changed, clear cached images and template
								debugLog(LOGID, "Change in layout");
								// The cleanup is posted to the WebView's thread. The image folder
								// is chosen by the cached layout's swiping flag, matching the M or
								// G letter used in the asset file names.
								mFreestyleWebView.post(new Runnable() {
										@Override
										public void run() {
											// clear image cache
											if (mFreestyleInfo.isSwiping()) {
												ImageLoader.getInstance().clearCacheFromSpecifiedDirectory(
														ImageLoader.DIR_FREESTYLE_M);
											} else {
												ImageLoader.getInstance().clearCacheFromSpecifiedDirectory(
														ImageLoader.DIR_FREESTYLE_G);
											}
											// Clear WebView content and cache
											try {
												mFreestyleWebView.clearView();
												mFreestyleWebView.clearCache(true);
											} catch (Exception e) {
												e.printStackTrace();
											}
											// clear template cache file
											FileLoader.deleteCacheJSONFile("freestyleh.html");
										}
									});
							}
							requestToGetFreestyleInfo();
						}
					} else {
						debugLog(LOGID, "No Cache available");
						requestToGetFreestyleInfo();
					}
				} else {
					showFreestyleLoadingView(false);
				}
				break;
			}
			case HttpConnection.NO_CONNECTION: {
				showFreestyleLoadingView(false);
				showToast(mActivity, AlertUtils.NO_CONNECTION);
				break;
			}
			}

		}
	}

	/**
	 * Fetches the full freestyle layout; this URL differs from the version check only by having no
	 * ver parameter. Offline, it falls back to the cached JSON.
	 */
	private void requestToGetFreestyleInfo() {
		debugLog(LOGID, "requestToGetFreestyleInfo()");
		if (checkConnection(mActivity)) {
			HttpConnection httpConnection = new HttpConnection(this);
			httpConnection.setHandler(new FreestyleInfoHandler());
			String url = String.format("%sv2/freestyle_layout.php?rid=%s&device=%s", ALCSettings.getApiURL(),
					GlobalVariables.getInstance().getRestaurantId(), MOBILE);
			httpConnection.get(url);
		} else {
			// Parse cache response
			if (!TextUtils.isEmpty(freestyleCache)) {
				mFreestyleInfo = getJSONResponseParseHandler().parseFreestyleResponse(freestyleCache);
				downloadFreestyleImageResource();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class FreestyleInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START: {
				showFreestyleLoadingView(true);
				break;
			}
			case HttpConnection.DID_ERROR: {
				showFreestyleLoadingView(false);
				showToast(mActivity, AlertUtils.REQUEST_FAILED);
				break;
			}
			case HttpConnection.DID_SUCCEED: {
				String serverResponse = (String) msg.obj;
				debugLog(LOGID, serverResponse);
				if (serverResponse != null) {
					mFreestyleInfo = getJSONResponseParseHandler().parseFreestyleResponse(serverResponse);
					// Only parsed responses are cached, so a bad response never replaces a working
					// cached layout.
					if (mFreestyleInfo != null) {
						// cache mosaic response
						FileLoader.cacheJSONResponseAsFile(serverResponse, FileCache.FREESTYLE_JSON());
						downloadFreestyleImageResource();
					} else {
						showFreestyleLoadingView(false);
					}
				} else {
					showFreestyleLoadingView(false);
				}
				break;
			}
			case HttpConnection.NO_CONNECTION: {
				showFreestyleLoadingView(false);
				showToast(mActivity, AlertUtils.NO_CONNECTION);
				break;
			}
			}

		}
	}

	/**
	 * Resets the asset counters, shows the progress bar, and submits one task per asset to the
	 * pool from requestToGetFreestyleVersion. With zero assets no task runs, so no template is
	 * loaded from here.
	 */
	private void downloadFreestyleImageResource() {
		debugLog(LOGID, "downloadImageResource()");
		// Start loading all images from the service url
		if (mFreestyleInfo != null && mFreestyleInfo.getAssetList() != null) {
			freestyleDownloadedAssetsSize = 0;
			freestyleAssetsSize = mFreestyleInfo.getAssetList().size();
			if (freestyleAssetsSize > 0) {
				freestyleProgressBar.setProgress(0);
				freestyleProgressBar.setMax(freestyleAssetsSize);
				showFreestyleImageDownloadProgress(true);
			}

			String type = "";
			// Swiping layouts use "M" and the others "G" in each cached file name, so the two
			// layouts never share image files.
			if (mFreestyleInfo.isSwiping()) {
				type = "M";
			} else {
				type = "G";
			}
			for (int i = 0; i < freestyleAssetsSize; i++) {
				Freestyle fp = mFreestyleInfo.getAssetList().get(i);
				fp.setPosition(i);
				mExecutorService.submit(new FreestyleImageLoaderTask(fp, type));
			}
		}
	}

	/**
	 * Resolves one asset's local file on a pool thread, then records it on the UI thread. The last
	 * finished asset fills in the template.
	 */
	private class FreestyleImageLoaderTask implements Runnable {
		private Freestyle iFreestyle;
		private String fType;

		public FreestyleImageLoaderTask(Freestyle frontPage, String type) {
			iFreestyle = frontPage;
			fType = type;
			debugLog(LOGID, "ImageLoaderTask() : " + iFreestyle.getPosition());
		}

		public void run() {

			final String imagePath = ImageLoader.getInstance().getBitmapLocation(iFreestyle.getUrl(),
					getFreestyleFileName(iFreestyle, fType));
			if (!TextUtils.isEmpty(imagePath)) {
				iFreestyle.setImagePath(String.format("file://%s", imagePath));
			}
			runOnUiThread(new Runnable() {
				public void run() {
					// The progress bar and counter are updated on the UI thread, so only one
					// completion reaches the equality check.
					freestyleDownloadedAssetsSize += 1;
					freestyleProgressBar.setProgress(freestyleDownloadedAssetsSize);
					debugLog(LOGID, "Downloaded : " + freestyleDownloadedAssetsSize + "/" + freestyleAssetsSize);
					debugLog(LOGID, "Image : " + imagePath);
					mFreestyleInfo.getAssetList().set(iFreestyle.getPosition(), iFreestyle);

					if (freestyleAssetsSize == freestyleDownloadedAssetsSize) {
						formatAndUpdateWebview();
					}
				}
			});
		}

	}

	/**
	 * Builds the cache file name from the layout letter, asset ID, image date and the URL's
	 * extension. Example: "M", "IMG3", "55" and ".../a.jpg" give "freestyleMIMG3_55.jpg".
	 */
	private String getFreestyleFileName(Freestyle fPage, String type) {
		if (fPage.getAssetId().contains("IMG")
				|| fPage.getAssetId().contains("SLD")) {
			return String.format("freestyle%s%s_%s%s", type, fPage.getAssetId(), fPage.getImageDate(),
					getFileExtension(fPage.getUrl()));
		} else {
			return String.format("freestyle%s%s_%s%s", type, fPage.getAssetId(), fPage.getImageDate(),
					getFileExtension(fPage.getUrl()));
		}
	}

	/**
	 * Returns the text from the last dot on, including the dot, for example ".png" from "a/b.png".
	 * A URL with no dot makes substring throw, which is caught, so the result is "".
	 */
	private String getFileExtension(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				return url.substring(url.lastIndexOf('.'));
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Each asset ID in the template text is replaced by its local file URL, or by "" when the
	 * download gave no path. The filled template is stored back and then loaded.
	 */
	private void formatAndUpdateWebview() {
		debugLog(LOGID, "formatAndUpdateWebview()");
		String template = mFreestyleInfo.getTemplate();
		for (Freestyle asset : mFreestyleInfo.getAssetList()) {
			template = template.replace(asset.getAssetId(), (asset.getImagePath() != null ? asset.getImagePath() : ""));
		}
		mFreestyleInfo.setTemplate(template);
		cacheAndLoadTemplateInWebview();
	}

	/**
	 * The template is written to the freestyleh.html file and loaded from that path. On the UI
	 * thread the page background colour is set and the left menu's home row is restyled with the
	 * freestyle home icon.
	 */
	private void cacheAndLoadTemplateInWebview() {
		debugLog(LOGID, "cacheAndLoadTemplateInWebview()");
		FileLoader.cacheJSONResponseAsFile(mFreestyleInfo.getTemplate(), "freestyleh.html");
		runOnUiThread(new Runnable() {
			public void run() {
				mFreestyleWebView.setBackgroundColor(ALCUtils.getColorInt(mFreestyleInfo.getBGColor()));
				mFreestyleWebView.loadUrl(FileLoader.getFilePath("freestyleh.html"));
				showFreestyleImageDownloadProgress(false);
				TextView homeTextView = ((LeftMenuListFragment) getSupportFragmentManager().findFragmentByTag(
						"left_menu")).getHomeTextView();
				homeTextView.setText("Home");
				homeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				ImageView homeIcon = ((LeftMenuListFragment) getSupportFragmentManager()
						.findFragmentByTag("left_menu")).getHomeImageView();
				homeIcon.setVisibility(View.VISIBLE);
				String homeIconName = String.format("freestyleHome_%s.png", mFreestyleInfo.getHomeImgDate());
				homeIcon.setTag(homeIconName);
				ImageLoader.getInstance().DisplayImage(mFreestyleInfo.getHomeImg(), mActivity, homeIcon, homeIconName,
						new SimpleImageLoadingListener());
			}
		});
	}

	/**
	 * Called from the chrome client at 100% progress, so the page receives the platform,
	 * orientation and pixel size once it has loaded. Orientations other than portrait and
	 * landscape send nothing.
	 */
	private void checkOrientationAndUpdateTemplateOnInitialLoad() {
		debugLog(LOGID, "checkOrientationAndUpdateTemplateOnInitialLoad()");
		String[] displayResolution = getDisplayResolution();
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			refreshTemplateValue(OS, PORTRAIT, displayResolution[0], displayResolution[1]);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			refreshTemplateValue(OS, LANDSCAPE, displayResolution[0], displayResolution[1]);
		}
	}

	private String[] getDisplayResolution() {
		String[] resolution = new String[2];
		DisplayMetrics displayResolution = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayResolution);
		resolution[0] = String.valueOf(displayResolution.widthPixels);
		resolution[1] = String.valueOf(displayResolution.heightPixels);
		return resolution;
	}

	/**
	 * Builds a JavaScript URL such as javascript:didChangeOrientation('Android', 'portrait',
	 * '1080', '1920') and runs it in the page.
	 */
	private void refreshTemplateValue(String os, String orientation, String screenWidthResolution,
			String screenHeightResolution) {
		debugLog(LOGID, "refreshTemplateValue()");
		mFreestyleWebView.loadUrl("javascript:didChangeOrientation('" + os + "', '" + orientation + "', '"
				+ screenWidthResolution + "', '" + screenHeightResolution + "')");
	}

	/**
	 * While loading, menu dragging is blocked. Afterwards dragging is allowed only for swiping
	 * layouts, with the left menu only. The flag also shows or hides both the loading frame and
	 * the spinner.
	 */
	private void showFreestyleLoadingView(boolean flag) {
		if (flag) {
			disableSlidingMenuTouch();
		} else {
			if (mFreestyleInfo != null) {
				if (mFreestyleInfo.isSwiping()) {
					enableSlidingMenu();
					enableLeftSlidingMenu();
				} else {
					disableSlidingMenuTouch();
				}
			} else {
				disableSlidingMenuTouch();
			}
		}
		int visibility = (flag == true) ? View.VISIBLE : View.GONE;
		loadingFrame.setVisibility(visibility);
		loadingSpinner.setVisibility(visibility);
	}

	/**
	 * The determinate asset progress view and the spinner are never shown together.
	 */
	private void showFreestyleImageDownloadProgress(boolean flag) {
		freestyleProgressView.setVisibility((flag == true) ? View.VISIBLE : View.GONE);
		loadingSpinner.setVisibility((flag == true) ? View.GONE : View.VISIBLE);
	}

	/**
	 * The snapshot shown while the menu was open is hidden and released, and the WebView's drawing
	 * cache is cleared.
	 */
	public void onClosed() {
		debugLog(LOGID, "onClosed()");
		mWebViewImage.setVisibility(View.GONE);
		mWebViewImage.setImageBitmap(null);
		mFreestyleWebView.destroyDrawingCache();
	}

	/**
	 * While the freestyle page is showing, a drawing-cache snapshot is shown over it as long as
	 * the menu is open. A recycled or null bitmap is skipped, and errors are printed.
	 */
	public void onOpen() {
		debugLog(LOGID, "onOpen()");
		if (isFreestyleShowing) {
			debugLog(LOGID, "capture");
			try {
				freestyleLayoutBitmap = null;
				mFreestyleWebView.setDrawingCacheEnabled(true);
				mFreestyleWebView.buildDrawingCache();
				freestyleLayoutBitmap = mFreestyleWebView.getDrawingCache();
				if (freestyleLayoutBitmap != null && !freestyleLayoutBitmap.isRecycled()) {
					mWebViewImage.setImageBitmap(freestyleLayoutBitmap);
					mWebViewImage.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set when a freestyle link starts its fade-out and reset by showFreestyleLayout. While it is
	 * true, the page's slider link does nothing.
	 */
	private boolean loading;

	/**
	 * Re-enables touches on the WebView and applies the swiping menu rules. true fades the
	 * freestyle frame in over the tabs and hides the header. false with mode 1 hides the frame at
	 * once. false with mode 0 changes only the touch and menu state.
	 */
	public void showFreestyleLayout(boolean flag,int mode) {
		debugLog(LOGID, "showFreestyleLayout() " + flag);
		loading = false;
		isFreestyleShowing = flag;
		mFreestyleWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		if (mFreestyleInfo != null) {
			if (mFreestyleInfo.isSwiping()) {
				enableSlidingMenu();
				enableLeftSlidingMenu();
			} else {
				disableSlidingMenuTouch();
			}
		} else {
			disableSlidingMenuTouch();
		}
		if (flag) {
			hideSoftKeyboard();
			final Animation fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			fadeInAnimation.setDuration(700);
			fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// Visibility changes when the fade starts, so the frame is visible for the
					// whole fade-in and the header and tab host disappear at the same time.
					mFreestyleFrame.setVisibility(flag ? View.VISIBLE : View.GONE);
					showHeaderView(!flag);
					mTabHost.setVisibility(flag ? View.GONE : View.VISIBLE);

				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
				}
			});
			mFreestyleFrame.startAnimation(fadeInAnimation);
		} else {
			if(mode == 1) {
				mTabHost.setVisibility(flag ? View.GONE : View.VISIBLE);
				showHeaderView(!flag);
				mFreestyleFrame.setVisibility(flag ? View.VISIBLE : View.GONE);
				
			}
		}
	}
	
	/**
	 * Starts LaunchScreen for the clicked URL as the fade begins, posted through the view. When
	 * the fade ends it shows the header and tab host and hides the faded view.
	 */
	private void doFadeOutAnimation(final View v,final String url) {
		Animation fadeoutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeoutAnimation.setDuration(800);
		fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				v.post(new Runnable() {
					public void run() {
						new LaunchScreen(mActivity).processScannedResults(url,1);
					}
				});
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				BelviNorTabActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						showHeaderView(true);
						mTabHost.setVisibility(View.VISIBLE);
						v.setVisibility(View.GONE);
					}
				});
			}
		});
		v.startAnimation(fadeoutAnimation);	
	}
	

	/**
	 * Uses the freestyle frame's window token, so any keyboard left open under the page is closed.
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mFreestyleFrame.getWindowToken(), 0);
	}
	
	/**
	 * The connection callbacks do nothing; getLocation reads the last location on demand.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Returns true only when Play services is available. A recoverable problem shows the Play
	 * services dialog, and an unsupported device is only logged; both return false.
	 */
	private boolean servicesConnected() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
			// Get the error dialog from Google Play services
			GooglePlayServicesUtil.getErrorDialog(resultCode, this,
					PLAY_SERVICES_RESOLUTION_REQUEST).show();
		} else {
			// If any other device is not supported
			debugLog(LOGID, "This device is not supported.");
		}
		return false;
	}

	/**
	 * @return null value if no location available
	 */
	public Location getLocation() {
		debugLog(LOGID, "--getLocation()--");
		try {
			if (servicesConnected()) {
				debugLog(LOGID, "--Google play service available--");
				checkIsLocationProviderEnabled();
				Location mLocation = mLocationClient.getLastLocation();
				if (mLocation != null) {
					GlobalVariables.getInstance().setCurrentLocation(mLocation);
				}
				return mLocation;
			} else {
				debugLog(LOGID, "--Google play service not available--");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The dialog is kept in a field so that onPause can dismiss it. It can't be cancelled by
	 * tapping outside.
	 */
	public void checkIsLocationProviderEnabled() {
		if (!isLocationProvidersEnabled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Your GPS providers is disabled, Go to the GPS settings in order to activate it.")
					.setCancelable(false)
					.setPositiveButton("GPS Settings", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							BelviNorTabActivity.this.startActivity(new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
			mLocationAlertDialog = builder.create();
			mLocationAlertDialog.show();
		}
	}
	/**
	 * Either the network or the GPS provider is enough.
	 */
	private boolean isLocationProvidersEnabled() {
		return (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}

	/**
	 * Stores the display's pixel size in ALCSettings for screens that lay themselves out from it.
	 */
	public void setScreenDimensions() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ALCSettings.SCREEN_HEIGHT = displaymetrics.heightPixels;
		ALCSettings.SCREEN_WIDTH = displaymetrics.widthPixels;
	}

	/**
	 * Only the tab layout has a visible tab strip, so other layouts ignore this call.
	 */
	public void showTabBar(boolean visibility) {
		if (getCurrentLayoutType().equalsIgnoreCase("tabs")) {
			if (visibility) {
				getTabHost().getTabWidget().setVisibility(View.VISIBLE);
			} else {
				getTabHost().getTabWidget().setVisibility(View.GONE);
			}
		}
	}

	// Shopping Cart Related Functionalities
	public void popBackToInitiatedShoppingCartScreen() {
		setBackButtonPressedListener(null);
		getSupportFragmentManager().popBackStackImmediate(getInitialBackStackPositionForPayment(), 0);
	}
	
	public void popBackToShoppingCartScreen(){
		  setBackButtonPressedListener(null); 
		  getSupportFragmentManager().popBackStackImmediate(getInitialBackStackPositionForPayment(),0);
	}
	
	public void popBackCurrentFragment() {
		getSupportFragmentManager().popBackStackImmediate();
	}

	public int getInitialBackStackPositionForPayment() {
		return initialBackStackPositionForPayment;
	}

	/**
	 * Records the current back-stack count when a payment flow starts, for the pop methods above
	 * to return to.
	 */
	public void setInitialBackStackPositionForPayment() {
		int stackCount = getSupportFragmentManager().getBackStackEntryCount();
		initialBackStackPositionForPayment = stackCount;
	}

	/**
	 * Opens the map screen with the entry's title, address and coordinates as extras, with type
	 * "Directory".
	 */
	public void onDirectoryLocationClick(SubMenu subMenu) {
		// push location detail screen
		Intent mLinksLocationIntent = new Intent(this, BasicMapActivity.class);
		mLinksLocationIntent.putExtra("type", "Directory");
		mLinksLocationIntent.putExtra("title", subMenu.getTitle());
		mLinksLocationIntent.putExtra("address", subMenu.getAddress());
		mLinksLocationIntent.putExtra("latitude", subMenu.getLatitude());
		mLinksLocationIntent.putExtra("longitude", subMenu.getLongitude());
		startActivity(mLinksLocationIntent);

	}

	public void onDirectoryCallClick(SubMenu subMenu) {
		ShareContactUtils shareUtils = new ShareContactUtils(this);
		shareUtils.openPhoneDialer(subMenu.getPhone());
	}

	// Product Order Implementation
	public void onMenuBuyNowClick(SubMenu subMenu,Fragment targetFragment) {
		
		ProductItem newProductItem = new ProductItem();
		newProductItem.setProductId(subMenu.getMenuID());
		newProductItem.setProductName(subMenu.getTitle());
		new MenuOrderCache().addToShoppingBag(newProductItem, subMenu);
	} 

	
	/**
	 * Empties the bag's items, totals, delivery, pickup, branch, payment choice and shipping fee,
	 * then saves it. The bag object itself is reused. When asked, it also unwinds to the screen
	 * where the payment flow began.
	 */
	public void clearAndUpdateShoppingBag(ShoppingBag mShoppingBag,boolean isMoveToInitiatedScreen) {
		mShoppingBag.setDeliveryType(null);
		mShoppingBag.getItems().clear();
		mShoppingBag.setCurrencyCode(null);
		mShoppingBag.setTotalPrice(0.0);
		if (mShoppingBag.getShippingInfo() != null) {
			mShoppingBag.getShippingInfo().setShippingFee(null);
		}
		mShoppingBag.setPickupInfo(null);
		mShoppingBag.setSelectedBranch(null);
		mShoppingBag.setSelectedPaymentMethod(null);
		new MenuOrderCache().saveShoppingBagToCache(mShoppingBag);
		if (isMoveToInitiatedScreen) {
			backButtonPressedListener = null;
			popBackToInitiatedShoppingCartScreen();
		}
	}

	// Menu Order Related Functionalities
	public void redirectToOrderHistoryScreen() {
		setBackButtonPressedListener(null);
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showHeaderView(true);
		new LaunchScreen(mActivity).launchRequiredTab("Order History");
	}
	
	/**
	 * Shrinks a screenshot to nothing while moving it toward right header button 1, then clears
	 * the image. Example: a 1080-pixel-wide screen with the button's right edge at 1000 moves 580
	 * pixels right and half the header height down.
	 */
	public void doAddToBagAnimation(Bitmap viewScreenshot) {

		if (viewScreenshot != null) {

			final ImageView animateImage = (ImageView) findViewById(getResourceId("id", "animation_image"));
			animateImage.setImageBitmap(viewScreenshot);

			DisplayMetrics displayResolution = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayResolution);

			int rightPosition = headerRightBtn1.getRight() / 2;

			float x1 = displayResolution.widthPixels - rightPosition;
			float x0 = 0;
			float y0 = 0;
			float y1 = headerLayout.getHeight() / 2;

			animateImage.bringToFront();
			animateImage.setVisibility(View.VISIBLE);

			AnimationSet animationSet = new AnimationSet(false);
			animationSet.setFillAfter(true);

			animationSet.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					// Clear the animated image
					animateImage.setImageBitmap(null);
				}
			});

			// Scales from full size to zero about the view's top-left corner, over the same 750 ms
			// as the move.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1.0f, 0.0f);
			scaleAnimation.setDuration(750);
			animationSet.addAnimation(scaleAnimation);

			TranslateAnimation translateAnimation = new TranslateAnimation(x0, x1, y0, y1);
			translateAnimation.setDuration(750);
			animationSet.addAnimation(translateAnimation);
			animateImage.startAnimation(animationSet);

		}

	}

	/**
	 * Replaces the shared dialog field each time. The dialog can't be cancelled, so it stays until
	 * a handler case dismisses it.
	 */
	private void showProgressDialog(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

}
