/*
 * Shows a server-defined HTML layout in a WebView. A cached JSON layout is read first, then the
 * server is asked for its version; when no cache exists or the versions differ, the full layout is
 * fetched, cached and parsed into a FreestyleInfo. Each asset image is fetched on a thread pool,
 * and when every task has reported back on the UI thread, asset ids in the template become local
 * file paths and the HTML is written to a file and loaded. mFreestyleInfo, freestyleCache and the
 * download counters are shared by these steps; page progress drives the loading overlay and menu
 * touch, and clicked links go to the sliding menu or to LaunchScreen.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Freestyle;
import com.belvinor.parse.FreestyleInfo;
import com.belvinor.ui.widget.slidemenu.SlidingMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens to the sliding menu so that a snapshot of the WebView can be shown while the menu is
 * open and dropped when it closes.
 */
public class FreestyleActivity extends BaseActivity implements SlidingMenu.OnOpenListener, SlidingMenu.OnClosedListener {
	
	private static final String LOGID = FreestyleActivity.class.getSimpleName();
	
	private WebView mFreestyleWebView;
	private View mFreestyleFrame;
	private ImageView mWebViewImage;
	
	private FrameLayout loadingFrame;
	private View freestyleProgressView;
	private ProgressBar loadingSpinner, freestyleProgressBar;
	
	private FreestyleInfo mFreestyleInfo;
	
	/**
	 * Static, so the last capture from onOpen is shared by every instance of this activity.
	 */
	private static Bitmap freestyleLayoutBitmap = null;
	/**
	 * While true, the touch listener set in shouldOverrideUrlLoading consumes WebView touches, and
	 * leftSlider links do not toggle the menu.
	 */
	private boolean isTileClickLoading;
	/**
	 * Always the inverse of isTileClickLoading, as set by lockMenuClickEvent; onOpen takes a
	 * snapshot only when it is true.
	 */
	public boolean isFreestyleShowing = false;
	/**
	 * A new pool is assigned on every call to requestToGetFreestyleVersion.
	 */
	private ExecutorService mExecutorService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isFreestyleActivity = true;
		// Must run before the request below, because showFreestyleLoadingView and the progress bar
		// use the views it looks up; called earlier they would throw NullPointerException.
		this.setupViews();
		this.getSlidingMenu().setOnOpenListener(this);
		this.getSlidingMenu().setOnClosedListener(this);
		
		if(savedInstanceState != null){
			ALCUtils.debugLog(LOGID, "Restoring from savedState");
			// Overwritten when a cached JSON exists; otherwise it still decides in
			// showFreestyleLoadingView whether the menu can be swiped.
			this.mFreestyleInfo = savedInstanceState.getParcelable("mFreestyleInfo");
		}
		// A re-created screen loads its page again too, its images found in the cache.
		this.requestToGetFreestyleVersion();
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void setupViews(){
		this.loadingFrame = (FrameLayout) this.findViewById(ALCUtils.getResourceId("id", "loading_frame"));
		this.loadingFrame.setVisibility(View.VISIBLE);
		this.freestyleProgressView = this.findViewById(ALCUtils.getResourceId("id", "fprogres_view"));
		this.loadingSpinner = (ProgressBar) this.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		this.freestyleProgressBar = (ProgressBar) this.findViewById(ALCUtils.getResourceId("id", "fprogres_bar"));
		
		this.mFreestyleFrame = this.findViewById(ALCUtils.getResourceId("id", "freestyle_frame"));
		this.mFreestyleWebView = (WebView) this.findViewById(ALCUtils.getResourceId("id", "webview"));
		this.mFreestyleWebView.setWebChromeClient(this.freestyleChromeClient);
		this.mFreestyleWebView.setWebViewClient(this.freestyleWebViewClient);
		this.mFreestyleWebView.getSettings().setJavaScriptEnabled(true);
		this.mFreestyleWebView.getSettings().setBuiltInZoomControls(false);
		this.mFreestyleWebView.getSettings().setAllowFileAccess(true);
		this.mFreestyleWebView.getSettings().setDomStorageEnabled(true);
		this.mFreestyleWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		// The page is always read from its source rather than the WebView's cache, so a rewritten
		// freestyleh.html shows at once.
		this.mFreestyleWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.mFreestyleWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// Returning true consumes every long press, so the WebView's own long-press handling never
		// starts.
		this.mFreestyleWebView.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) {
		      return true;
		    }
		});
		this.mFreestyleWebView.setLongClickable(false);

		this.mWebViewImage = (ImageView) this.findViewById(ALCUtils.getResourceId("id", "webview_image"));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ALCUtils.debugLog(LOGID, "onSaveInstanceState()");
		// Lets onCreate restore the parsed layout after the activity is re-created.
		outState.putParcelable("mFreestyleInfo", this.mFreestyleInfo);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * freestyleCache keeps the raw cached JSON so the version handler can compare it with the
	 * server and requestToGetFreestyleInfo can fall back to it offline.
	 */
	private boolean isFreestyleCacheAvailable = false;
	private String freestyleCache = null;
	private void requestToGetFreestyleVersion(){
		ALCUtils.debugLog(LOGID, "requestToGetFreestyleVersion()");
		
		// At most five images download at a time; idle threads end, so none outlive the screen.
		this.mExecutorService = BelviNorTabActivity.newDownloadPool();
		this.showFreestyleLoadingView(true);
		// Parsing the cache first means the page can still be built from it when there is no
		// connection.
		this.freestyleCache = FileLoader.getCacheJSONResponseFileAsString(FileCache.FREESTYLE_JSON());
		if(!TextUtils.isEmpty(this.freestyleCache)){
			this.isFreestyleCacheAvailable = true;
			this.mFreestyleInfo = this.getJSONResponseParseHandler().parseFreestyleResponse(this.freestyleCache);
		}else{
			this.isFreestyleCacheAvailable = false;
		}
		
		// Online, only the version is requested here; FreestyleVersionRequestHandler decides
		// whether the cached layout is reused or the full one is fetched.
		if(ALCUtils.checkConnection(this)){
			HttpConnection httpConnection = new HttpConnection(this);
			httpConnection.setHandler(new FreestyleVersionRequestHandler());
			httpConnection.get(String.format("%sv2/freestyle_layout.php?rid=%s&device=%s&ver=T", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), "mobile"));
		}else{
			// Offline with a cache, the page is built from cached data; without one, loading
			// simply stops and the toast explains why.
			if(this.isFreestyleCacheAvailable){
				this.downloadFreestyleImageResource();
			}else{
				this.isFreestyleCacheAvailable = false;
				this.showFreestyleLoadingView(false);
			}
			AlertUtils.showToast(this, AlertUtils.NO_CONNECTION);
		}
	}
	
	/**
	 * Requests the full layout (no ver parameter); FreestyleInfoHandler parses it, caches it and
	 * starts the image downloads.
	 */
	private void requestToGetFreestyleInfo(){
		ALCUtils.debugLog(LOGID, "requestToGetFreestyleInfo()");
		if(ALCUtils.checkConnection(this)){
			HttpConnection httpConnection = new HttpConnection(this);
			httpConnection.setHandler(new FreestyleInfoHandler());
			httpConnection.get(String.format("%sv2/freestyle_layout.php?rid=%s&device=%s", ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), "mobile"));
		}else if(!TextUtils.isEmpty(this.freestyleCache)){
			this.mFreestyleInfo = this.getJSONResponseParseHandler().parseFreestyleResponse(this.freestyleCache);
			this.downloadFreestyleImageResource();
		}
	}
	
	/**
	 * Download Freestyle Image Assets
	 */
	private int freestyleAssetsSize = 0;
	private int freestyleDownloadedAssetsSize = 0;
	private void downloadFreestyleImageResource(){
		ALCUtils.debugLog(LOGID, "downloadImageResource()");
		if(this.mFreestyleInfo != null && this.mFreestyleInfo.getAssetList() != null){
			// Reset so a repeated call counts from zero again.
			this.freestyleDownloadedAssetsSize = 0;
			this.freestyleAssetsSize = this.mFreestyleInfo.getAssetList().size();
			
			// With zero assets no task is submitted, so the template is built here at once.
			if(this.freestyleAssetsSize > 0){
				this.freestyleProgressBar.setProgress(0);
				this.freestyleProgressBar.setMax(this.freestyleAssetsSize);
				this.showFreestyleImageDownloadProgress(true);
			}else{
				this.formatAndUpdateWebview();
			}
			
			// The letter becomes part of each cached file name, keeping swiping and non-swiping
			// layouts in separate files.
			String type = this.mFreestyleInfo.isSwiping() ? "M" : "G";
			
			for(int i=0; i<this.freestyleAssetsSize; i++){
				Freestyle fp = this.mFreestyleInfo.getAssetList().get(i);
				// Records the index so the task can write the asset back into the same slot of the
				// list.
				fp.setPosition(i);
				this.mExecutorService.submit(new FreestyleImageLoaderTask(fp, type));
			}
		}
	}
	
	/**
	 * Resolves one asset's image to a local file on a pool thread, then reports completion on the
	 * UI thread.
	 */
	private class FreestyleImageLoaderTask implements Runnable {
		private Freestyle iFreestyle;
		private String fType;
		
		public FreestyleImageLoaderTask(Freestyle frontPage, String type) {
			this.iFreestyle = frontPage;
			this.fType = type;
			ALCUtils.debugLog(LOGID, "ImageLoaderTask() : " + this.iFreestyle.getPosition());
		}

		@Override
		public void run() {
			// If no local path comes back, the asset keeps its earlier image path, which
			// formatAndUpdateWebview treats as an empty string when it is null.
			final String imagePath = ImageLoader.getInstance().getBitmapLocation(this.iFreestyle.getUrl(), getFreestyleFileName(this.iFreestyle, this.fType));
			if(!TextUtils.isEmpty(imagePath)){
				this.iFreestyle.setImagePath(String.format("file://%s", imagePath));
			}
			
			// Counter and list updates run on the UI thread, so pool threads never increment the
			// counter at the same time.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					freestyleDownloadedAssetsSize++;
					freestyleProgressBar.setProgress(freestyleDownloadedAssetsSize);
					
					ALCUtils.debugLog(LOGID, "Downloaded : " + freestyleDownloadedAssetsSize + "/" + freestyleAssetsSize);
					ALCUtils.debugLog(LOGID, "Image : " + imagePath);
					mFreestyleInfo.getAssetList().set(iFreestyle.getPosition(), iFreestyle);
					
					// Only the task that finishes last builds the page, whatever order the tasks
					// complete in.
					if(freestyleAssetsSize == freestyleDownloadedAssetsSize){
						formatAndUpdateWebview();
					}
				} 
			});
		}
	}
	
	private String getFreestyleFileName(Freestyle fPage, String type){
		if(fPage.getAssetId().contains("IMG") || fPage.getAssetId().contains("SLD")){
			// For example, swiping layout, asset id "IMG1", image date "7" and url ".../a.png"
			// give "freestyleMIMG1_7.png".
			return String.format("freestyle%s%s_%s%s", type, fPage.getAssetId(), fPage.getImageDate(), this.getFileExtension(fPage.getUrl()));
		}else{
			return String.format("freestyle%s%s_%s%s", type, fPage.getAssetId(), fPage.getImageDate(), this.getFileExtension(fPage.getUrl()));
		}
 	}
	
	private String getFileExtension(String url){
		if(!TextUtils.isEmpty(url)){
			try{
				// Keeps the text from the last dot of the url's last path segment on, e.g.
				// ".../a.png?v=2" gives ".png". Without a dot (or a segment, "null"), lastIndexOf
				// returns -1, substring throws, and an empty string is returned.
				String name = String.valueOf(Uri.parse(url).getLastPathSegment());
				return name.substring(name.lastIndexOf('.'));
			}catch(IndexOutOfBoundsException ex){
				ex.printStackTrace();
			}
		}
		return "";
	}
	
	private void formatAndUpdateWebview(){
		ALCUtils.debugLog(LOGID, "formatAndUpdateWebview()");
		// The finished template is stored back into mFreestyleInfo, so the ids are replaced in the
		// stored copy as well.
		String template = this.mFreestyleInfo.getTemplate();
		for(Freestyle asset : this.mFreestyleInfo.getAssetList()){
			// Only the whole id is replaced, so "IMG1" is left alone inside "IMG10" or an inserted path.
			template = template.replaceAll("(?<!\\w)" + Pattern.quote(asset.getAssetId()) + "(?!\\w)", Matcher.quoteReplacement(asset.getImagePath() != null ? asset.getImagePath() : ""));
		}
		this.mFreestyleInfo.setTemplate(template);
		this.cacheAndLoadTemplateInWebview();
	}
	
	private void cacheAndLoadTemplateInWebview() {
		ALCUtils.debugLog(LOGID, "cacheAndLoadTemplateInWebview()");
		// The HTML is written under a fixed name before the load is posted, so loadUrl reads the
		// new file.
		FileLoader.cacheJSONResponseAsFile(this.mFreestyleInfo.getTemplate(), "freestyleh.html");
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The background comes from the layout so the area matches it before the page
				// paints.
				mFreestyleWebView.setBackgroundColor(ALCUtils.getColorInt(mFreestyleInfo.getBGColor()));
				mFreestyleWebView.loadUrl(FileLoader.getFilePath("freestyleh.html"));
				// Hides the download progress and shows the spinner again; the loading frame
				// itself is hidden once onProgressChanged reaches 100.
				showFreestyleImageDownloadProgress(false);
				((LeftMenuListFragment) getSupportFragmentManager().findFragmentByTag("left_menu")).getHomeTextView().setText("Home");
				((LeftMenuListFragment) getSupportFragmentManager().findFragmentByTag("left_menu")).getHomeTextView().setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				// findFragmentByTag returns null when no fragment is attached under "left_menu",
				// so that fragment must already be present here.
				ImageView homeIconView = ((LeftMenuListFragment) getSupportFragmentManager().findFragmentByTag("left_menu")).getHomeImageView();
				homeIconView.setVisibility(View.VISIBLE);
				String iconName = String.format("freestyleHome_%s.png", mFreestyleInfo.getHomeImgDate());
				homeIconView.setTag(iconName);
				ImageLoader.getInstance().DisplayImage(mFreestyleInfo.getHomeImg(), FreestyleActivity.this, homeIconView, iconName, new SimpleImageLoadingListener());
			}
		});
	}
	
	/**
	 * WebView Helper method after Response
	 */
	private void checkOrientationAndUpdateTemplateOnInitialLoad() {
		// Runs each time page progress reaches 100; orientations other than portrait and landscape
		// send nothing to the page.
		ALCUtils.debugLog(LOGID, "checkOrientationAndUpdateTemplateOnInitialLoad()");
		String[] wh = this.getDisplayResolution();
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.refreshTemplateValue("Android", "portrait", wh[0],wh[1]);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.refreshTemplateValue("Android","landscape", wh[0], wh[1]);
		}
	}
	
	/**
	 * Returns width then height in pixels as strings, e.g. a 1080 by 1920 display gives {"1080",
	 * "1920"}.
	 */
	private String [] getDisplayResolution(){
		String [] wh = new String[2];
		DisplayMetrics outMetric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetric);
		wh[0] = String.valueOf(outMetric.widthPixels);
		wh[1] = String.valueOf(outMetric.heightPixels);
		return wh;
	}
	
	private void refreshTemplateValue(final String os, final String orientation, final String screenWidthResolution, final String screenHeightResolution) {
		ALCUtils.debugLog(LOGID, "refreshTemplateValue()");
		// With those values this loads "javascript:didChangeOrientation('Android', 'portrait',
		// '1080', '1920')", which calls the function if the page defines it.
		mFreestyleWebView.loadUrl("javascript:didChangeOrientation('"+ os + "', '"+ orientation + "', '"+ screenWidthResolution + "', '"+ screenHeightResolution+ "')");
	}
	
	/**
	 * Helper method to show/hide loading view 
	 */
	private void showFreestyleLoadingView(boolean flag){
		// While loading, menu touch is off; afterwards the menu can be swiped open only for a
		// swiping layout, otherwise touch stays off.
		if(flag){
			this.disableSlidingMenuTouch();
		}else if(this.mFreestyleInfo != null && this.mFreestyleInfo.isSwiping()){
			this.enableSlidingMenu();
			this.enableLeftSlidingMenu();
		}else{
			this.disableSlidingMenuTouch();
		}
		// The loading frame and spinner replace the freestyle frame while loading, and the reverse
		// afterwards.
		this.loadingFrame.setVisibility(flag ? View.VISIBLE : View.GONE);
		this.loadingSpinner.setVisibility(flag ? View.VISIBLE : View.GONE);
		this.mFreestyleFrame.setVisibility(flag ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Helper method to show/hide progress view 
	 */
	private void showFreestyleImageDownloadProgress(boolean flag){
		// The progress bar view and the spinner are shown in turn, never together.
		this.freestyleProgressView.setVisibility(flag ? View.VISIBLE : View.GONE);
		this.loadingSpinner.setVisibility(flag ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Slide-Menu Event
	 */
	@Override
	public void onClosed() {
		ALCUtils.debugLog(LOGID, "onClosed()");
		// Drops the snapshot and the WebView's drawing cache once the menu has closed.
		this.mWebViewImage.setVisibility(View.GONE);
		this.mWebViewImage.setImageBitmap(null);
		this.mFreestyleWebView.destroyDrawingCache();
	}
	
	@Override
	public void onOpen() {
		ALCUtils.debugLog(LOGID, "onOpen()");
		// The WebView's drawing cache is shown in mWebViewImage while the menu is open; a missing
		// or recycled bitmap leaves the image hidden.
		if(this.isFreestyleShowing){
			ALCUtils.debugLog(LOGID, "capture");
			try{
				freestyleLayoutBitmap = null;
				this.mFreestyleWebView.setDrawingCacheEnabled(true);
				this.mFreestyleWebView.buildDrawingCache();
				freestyleLayoutBitmap = this.mFreestyleWebView.getDrawingCache();
				
				if(freestyleLayoutBitmap != null && !freestyleLayoutBitmap.isRecycled()){
					this.mWebViewImage.setImageBitmap(freestyleLayoutBitmap);
					this.mWebViewImage.setVisibility(View.VISIBLE);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Disable menu click during page load
	 */
	protected void lockMenuClickEvent(boolean lock){
		// Called with true before a tile link is handled and with false after it and on resume.
		this.isTileClickLoading = lock;
		this.isFreestyleShowing = !lock;
	}
	
	/**
	 * ChromeClient Event
	 */
	private WebChromeClient freestyleChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Below 100 the loading view stays up; at 100 the page is told the orientation and the
			// loading view is hidden.
			if (progress < 100) {
				showFreestyleLoadingView(true);
			} else {
				checkOrientationAndUpdateTemplateOnInitialLoad();
				showFreestyleLoadingView(false);
			}
		};
	};
	
	/**
	 * WebViewClient Event
	 */
	private WebViewClient freestyleWebViewClient = new WebViewClient() {
		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			try {
				// Decoding lets "sec%3DleftSlider" match below; if decoding fails, the URL stays
				// encoded.
				url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ALCUtils.debugLog(LOGID, url);
			// A leftSlider link toggles the menu unless a tile link is being handled.
			if (url.contains("sec=leftSlider")){
				if(!isTileClickLoading){
					GAUtils.trackEvent("Home", "Slider Pressed");
					toggle();
				}
			}else{
				// The listener returns isTileClickLoading, so touches are consumed while it is
				// true and passed to the WebView otherwise.
				mFreestyleWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return isTileClickLoading;
					}
				});
				lockMenuClickEvent(true);
				LaunchScreen launchScreen = new LaunchScreen(FreestyleActivity.this);
				launchScreen.processScannedResults(url, 1);
				lockMenuClickEvent(false);
			}
			// Returning true stops the WebView from navigating to any clicked URL itself.
			return true;
		}
	};
	
	/** *****************************************
	 * LifeCycle - Event
	 * ****************************************** */
	@Override
	protected void onResume() {
		super.onResume();
		// Unlocks touches and menu toggles when the user returns to this screen.
		this.lockMenuClickEvent(false);
	}
	
	/**
	 * Freestyle RequestHandler
	 */
	@SuppressLint("HandlerLeak")
	private class FreestyleVersionRequestHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				
				case HttpConnection.DID_START:
					showFreestyleLoadingView(true);
					break;
				
				case HttpConnection.DID_SUCCEED:
					final String serverResponse = (String)msg.obj;
					ALCUtils.debugLog(LOGID, serverResponse);
					if(serverResponse != null){
						if(isFreestyleCacheAvailable){
							// With the same version the cached layout parsed in
							// requestToGetFreestyleVersion is used without another request.
							boolean isMosaicVersionSame = getJSONResponseParseHandler().isServerAndCacheVersionSame(serverResponse, freestyleCache);
							if(isMosaicVersionSame){
								ALCUtils.debugLog(LOGID, "Both Mosaic version are same");
								downloadFreestyleImageResource();
							}else{
								ALCUtils.debugLog(LOGID, "Both Mosaic version are NOT same");
								// A changed swiping value means a different layout kind, so cached
								// images and the page file are removed before the new layout is
								// fetched.
								boolean isBothSwipingSame = getJSONResponseParseHandler().parseFreestyleSwipingValue(freestyleCache).equalsIgnoreCase(getJSONResponseParseHandler().parseFreestyleSwipingValue(serverResponse));
								if(!isBothSwipingSame){
									ALCUtils.debugLog(LOGID, "Change in layout");
									mFreestyleWebView.post(new Runnable() {
										@Override
										public void run() {
											// Clears the image directory matching mFreestyleInfo's
											// swiping flag at the moment the posted task runs.
											if(mFreestyleInfo.isSwiping()){
												ImageLoader.getInstance().clearCacheFromSpecifiedDirectory(ImageLoader.DIR_FREESTYLE_M);
											}else{
												ImageLoader.getInstance().clearCacheFromSpecifiedDirectory(ImageLoader.DIR_FREESTYLE_G);
											}
											try{
												mFreestyleWebView.loadUrl("about:blank");
												mFreestyleWebView.clearCache(true);
											}catch(Exception e){
												e.printStackTrace();
											}
											FileLoader.deleteCacheJSONFile("freestyleh.html");
										}
									});
								}
								// A changed version always leads to a full fetch, whether or not
								// the layout kind changed.
								requestToGetFreestyleInfo();	
							}
						} else {
							ALCUtils.debugLog(LOGID, "No Cache available");
							requestToGetFreestyleInfo();
						}
					}else{
						// A null response only stops loading; the cached page is not shown.
						showFreestyleLoadingView(false);
					}
					
					break;
				
				case HttpConnection.DID_ERROR:
					showFreestyleLoadingView(false);
					showToastMessage(AlertUtils.REQUEST_FAILED);
					break;
				
				case HttpConnection.NO_CONNECTION:
					showFreestyleLoadingView(false);
					showToastMessage(AlertUtils.NO_CONNECTION);
					break;
				
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class FreestyleInfoHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				
				case HttpConnection.DID_START:
					showFreestyleLoadingView(true);
					break;
				
				case HttpConnection.DID_SUCCEED:
					final String serverResponse = (String)msg.obj;
					ALCUtils.debugLog(LOGID, serverResponse);
					if(serverResponse != null){
						// A response that fails to parse leaves mFreestyleInfo null and stops
						// loading.
						mFreestyleInfo = getJSONResponseParseHandler().parseFreestyleResponse(serverResponse);
						if(mFreestyleInfo != null){
							showFreestyleLoadingView(true);
							// The raw JSON is cached only after it parsed, so the next start can
							// compare versions and work offline.
							FileLoader.cacheJSONResponseAsFile(serverResponse, FileCache.FREESTYLE_JSON());
							downloadFreestyleImageResource();
						}else{
							showFreestyleLoadingView(false);
						}
					}else{
						showFreestyleLoadingView(false);
					}
					
					break;
				
				case HttpConnection.DID_ERROR:
					showFreestyleLoadingView(false);
					showToastMessage(AlertUtils.REQUEST_FAILED);
					break;
				
				case HttpConnection.NO_CONNECTION:
					showFreestyleLoadingView(false);
					showToastMessage(AlertUtils.NO_CONNECTION);
					break;
				
			}
		}
	}
}
