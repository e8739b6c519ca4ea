/*
 * Shows the current restaurant's guestbook posts as a paged list and as map markers, and lets a
 * user with a valid Facebook session add a post with an optional photo and location. Pages come
 * from guestbook_list.php through GuestBookPostRequestHandler, which passes each parsed PostInfo
 * to updatePostInfo. That method fills mPostList, writes page 1 to the cache file, sets the footer
 * and redraws the markers. On create, a cached page 1 is shown at once and a request is sent; the
 * server reply is applied only when its version differs from the cache. A new post goes out as a
 * multipart POST handled by AddNewPostHandler, which reloads from page 1 on success, while
 * mPostList is shared by the adapter, the marker index map and the comment count that onResume
 * writes back.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.cache.ImageLoader;
import com.belvinor.facebook.AsyncFacebookRunner;
import com.belvinor.facebook.DialogError;
import com.belvinor.facebook.Facebook;
import com.belvinor.facebook.FacebookError;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.Post;
import com.belvinor.parse.PostInfo;
import com.belvinor.ui.adapter.GuestbookPostAdapter;
import com.belvinor.ui.widget.VerticalScrollView;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareContactUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.entity.mime.HttpMultipartMode;
import com.parse.entity.mime.MultipartEntity;
import com.parse.entity.mime.content.ByteArrayBody;
import com.parse.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * HandlerLeak lint warns about non-static inner Handler classes, and GuestBookPostRequestHandler
 * and AddNewPostHandler are both inner classes that reach this activity's fields.
 */
@SuppressLint("HandlerLeak")
public class GuestbookActivity extends BaseListActivity {

	private static final String LOGID = GuestbookActivity.class.getSimpleName();
	
	/**
	 * Request codes for startActivityForResult: 1 for the gallery pick and 2 for the camera
	 * capture. onActivityResult tells the two replies apart by these values.
	 */
	private static int IMAGE_LOAD_OK = 1;
	private static int CAMERA_PIC_REQUEST = 2;
	
	/**
	 * Intent extra keys under which pushGuestbookDetailActivity hands a post's fields to
	 * GuestbookDetailActivity; the post index travels under the literal key "Position" instead.
	 */
	public static final String PID = "pid";
	public static final String POST_IMAGE_URL = "post_image_url";
	public static final String POST_DESCRIPTION = "post_description";
	public static final String POST_USER_IMAGE = "post_user_image";
	public static final String POST_USER_NAME = "user_name";
	public static final String POST_DURATION = "post_duration";
	
	/**
	 * Footer row views inflated in setupViews. setListFooterStatus switches them between show-more
	 * text, spinner with loading text, and hidden text.
	 */
	private View mFooterView;
	private View mFooterMainLayout;
	private ProgressBar mLoadingSpinner;
	private TextView mLoadingText;
	
	/**
	 * Header buttons for the map and list frames; updateMapListButtons keeps only the button for
	 * the frame not on screen enabled.
	 */
	private ImageButton mMapButton;
	private ImageButton mListButton;
	
	private ImageView mVline;
	private ImageView noPosts;
	
	/* Add Post Section */
	private View mAddPostView;
	/**
	 * Add-post form fields inside mAddPostView; only hidePostView(true), after a successful post,
	 * empties them.
	 */
	private EditText mPostDescription;
	private ImageView mPostImage;
	private ToggleButton mLocationToggle;
	private ImageButton mPostButton;
	private VerticalScrollView mAddPostScrollView;
	
	/**
	 * Created anew on each tap of the add-post header button, and used afterwards by the Facebook
	 * login flow started from that tap's alert.
	 */
	private ShareContactUtils shareContactUtils;
	/**
	 * Last parsed page, from the cache or the server. resetFooterAndCurrentPage rolls back to its
	 * page number after a failed request.
	 */
	private PostInfo mPostInfo;
	/**
	 * 1-based page that was last requested or shown. Show-more raises it before the request,
	 * refresh and a successful post set it to 1, and updatePostInfo sets it from each parsed page
	 * that has posts.
	 */
	public int currentPage = 1;
	/**
	 * Stays -1 until a parsed page with posts sets it from the server's page total.
	 */
	public int totalPageCount = -1;
	/**
	 * The one list that backs the adapter. updatePostInfo clears it for page 1 and appends later
	 * pages, and marker indices and detail-screen positions both index into it.
	 */
	private ArrayList<Post> mPostList;
	
	/* Map Based Code */
	private GoogleMap mMap;
	/**
	 * -200 lies outside both the latitude and longitude ranges, so it marks a post sent without a
	 * location; addMarkersToMap skips posts whose latitude equals it.
	 */
	public final double INVALID_COORDINATE = -200;
	public final String INVALID_COORDINATE_STR = "-200";
	
	/**
	 * Maps each marker now on the map to its post's index in mPostList, so a marker tap can open
	 * that post. It is rebuilt whenever markers are redrawn and emptied on pause.
	 */
	private HashMap<Marker, Integer> mMarkerPositionMap = new HashMap<Marker, Integer>();
	
	/**
	 * Photo chosen for the next post, already sampled down by rescaleImage; null means the post is
	 * sent without an image part.
	 */
	private Bitmap postImageBitmap = null;
	/**
	 * Raw JSON of the cached page 1, kept so a server reply can be compared with it by version.
	 */
	private String cacheResponse = null;
	/**
	 * True only while the posts on screen came from the cache file and no show-more, refresh or
	 * post reload has run since. It decides whether a server reply is version-checked against
	 * cacheResponse and whether failure toasts are suppressed.
	 */
	private boolean isCacheGuestbookJsonFileExists = false;
	/**
	 * True while a list request is in flight, so the show-more footer ignores taps until the
	 * handler receives an error, success or no-connection message.
	 */
	private boolean isPostLoading = false;
	
	/**
	 * File URI handed to the camera as EXTRA_OUTPUT; onActivityResult reads the captured photo
	 * back from its path.
	 */
	private Uri mCaptureImageUri = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set up listview		
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		
		// Views, footer and the empty adapter must exist before the cache load and the network
		// request below, because both write into mPostList and the footer.
		setupViews(savedInstanceState);
		// set header buttons
		setHeaderButtons();
		// check cache info
		initCacheInfoIfAny();
		// load posts
		requestToGetGuestbookPostForRestaurantID();
	}

	/**
	 * Looks up every view by name through ALCUtils.getResourceId, wires all listeners and installs
	 * the empty adapter before any post data arrives.
	 */
	private void setupViews(Bundle savedInstanceState) {
		
		mVline = (ImageView)findViewById(ALCUtils.getResourceId("id", "vline"));
		// add post view
		mAddPostView = findViewById(ALCUtils.getResourceId("id", "add_post_frame"));
		mAddPostScrollView = (VerticalScrollView)findViewById(ALCUtils.getResourceId("id", "post_scrollview"));
		mPostImage = (ImageView)findViewById(ALCUtils.getResourceId("id", "post_image"));
		noPosts = (ImageView)findViewById(ALCUtils.getResourceId("id", "no_posts"));
		mPostDescription = (EditText)findViewById(ALCUtils.getResourceId("id", "post_description"));
		mLocationToggle = (ToggleButton)findViewById(ALCUtils.getResourceId("id", "location_toggle"));
		mPostButton = (ImageButton)findViewById(ALCUtils.getResourceId("id", "btn_post"));
		
		/* Google Map - Google V2 */
		getMapView().onCreate(savedInstanceState);
		// The map view gets onCreate before setUpMapIfNeeded asks it for the GoogleMap. If that
		// returns null, mMap stays null, and methods that go through checkReady do nothing until
		// onResume tries again.
		setUpMapIfNeeded(); // For setting up the MapFragment

		try {
			// Initializes the Maps API so that BitmapDescriptorFactory and CameraUpdateFactory,
			// used for markers and camera moves, can be called; a missing Play Services exception
			// is only printed.
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			// TODO deal with Google Maps not being available
			e.printStackTrace();
		}
		
		// Inflated with a null parent because it is added to the list as a footer, not to a view
		// group.
		mFooterView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(ALCUtils.getResourceId("layout", "list_footer"), null, false);
		mLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		mLoadingSpinner.setVisibility(View.GONE);
		mLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		mFooterMainLayout = mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_layout"));
		// The footer is added before the adapter is first set in
		// setInitialAdapterToGuestbookPostList, because older ListView versions only accept footers
		// added before setListAdapter.
		getListView().addFooterView(mFooterView, null, true);
		setInitialAdapterToGuestbookPostList();
		
		// Any touch on the add-post scroll view closes the form without clearing it. Returning
		// false lets the scroll view still handle the same touch.
		mAddPostScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePostView(false);
				return false;
			}
		});
		
		// Switching the toggle on calls getLocation right away; the location actually sent is read
		// again when the post button is tapped.
		mLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					GAUtils.trackEvent(getIntent().getStringExtra(
							"tab_name"),
							"Enable Post Location");
					getLocation();
				} else {					
					GAUtils.trackEvent(getIntent().getStringExtra("tab_name"),
							"Disable Post Location");
				}
			}
		});

		mPostImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GAUtils.trackEvent(getIntent().getStringExtra(
						"tab_name"), "Add Post Photo");
				
				showPostImageSelectionAlert();
			}
		});
		
		// Latitude and longitude default to "-200" and stay so when the toggle is off or
		// getLocation returns null. An empty description gets a toast and no request.
		mPostButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				GAUtils.trackEvent(getIntent().getStringExtra(
						"tab_name"), "Send Post");
				
				String description = mPostDescription.getText().toString();
				
				String latitude = INVALID_COORDINATE_STR;
				String longitude = INVALID_COORDINATE_STR;
				
				if (!TextUtils.isEmpty(description)) {
					
					Location mLocation = null;
					if (mLocationToggle.isChecked()) {
						mLocation = getLocation();
					}
					
					if (mLocation != null) {
						latitude = String.valueOf(mLocation.getLatitude());
						longitude = String.valueOf(mLocation.getLongitude());
					}
					
					// Name, id and picture URL saved by FBLoginDialogListener after login; a
					// missing key yields an empty string.
					String userID = ALCUtils.getSharedPreference().getString("fb_username", "");
					String facebookUserID = ALCUtils.getSharedPreference().getString("fb_username_id", "");
					String userImageUrl = ALCUtils.getSharedPreference().getString("fb_profile_pic_url", "");
					
					requestToAddNewPost(description, latitude, longitude, userID, facebookUserID, userImageUrl);					
				} else {
					AlertUtils.showToast(GuestbookActivity.this, "Please enter post description");
				}
			}
		});
		
		// The next page is loaded only when the footer shows the show-more string and no list
		// request is running, so taps during loading or on the end-of-list footer do nothing.
		// Clearing the cache flag makes the reply be appended rather than compared with the cached
		// page 1.
		mFooterMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ALCUtils.debugLog(LOGID, "Footer Click()");
				String footerText = mLoadingText.getText().toString();
				if (footerText.equalsIgnoreCase(GuestbookActivity.this.getString(ALCUtils.getResourceId("string","show_more_text")))) {
					
					if (!isPostLoading) {
						setListFooterStatus(ALCUtils.FooterStatus.LOADING_POSTS);
						GAUtils.trackEvent(
								getIntent()
										.getStringExtra("tab_name"),
								"Load More Posts");
						// For example, from page 2 of 5 this requests page 3; a failed reply
						// brings it back to 2 through resetFooterAndCurrentPage.
						currentPage++;
						isCacheGuestbookJsonFileExists = false;
						requestToGetGuestbookPostForRestaurantID();
					}
				}
			}
		});
		
		setEmptyText(getString(ALCUtils.getResourceId("string", "no_posts_available")));
	}
	
	/**
	 * Restores the frame chosen last, stored in GlobalVariables as "branch.state" for the list and
	 * any other value for the map. If a cache file exists, its page 1 is shown at once. The
	 * loading view turned on here stays up until the list handler hides it.
	 */
	private void initCacheInfoIfAny() {
		
		showLoadingView(true);
		
		// check state and showFrames accordingly
		if (GlobalVariables.getInstance().getCurrentGuestbookState().equalsIgnoreCase("branch.state")) {
			showListFrame();
		} else {
			showMapFrame();
		}
		
		// get cache file response
		cacheResponse = FileLoader.getCacheJSONResponseFileAsString(FileCache.GUESTBOOK_POSTS_JSON());
		if (cacheResponse != null) {
			isCacheGuestbookJsonFileExists = true;
		} else {
			isCacheGuestbookJsonFileExists = false;
		}

		if (isCacheGuestbookJsonFileExists) {
			
			ALCUtils.debugLog(LOGID, "--- Cache Posts Load ---");
			// Passing true skips rewriting the cache, so the empty response string is never used.
			mPostInfo = getJSONResponseParseHandler().parseGuestBookPostsResponse(cacheResponse);
			// initialize posts list
			updatePostInfo("", mPostInfo, true);
		}
	}
	
	/**
	 * Runs from onCreate and again from every onResume, so the images and listeners of all three
	 * buttons are set anew each time.
	 */
	private void setHeaderButtons() {
		showHeaderTitleImage(false);
		
		// add post - write comment
		ImageButton mAddPostButton = getHeaderRightBtn4(49, 38);
        mAddPostButton.setImageResource(ALCUtils
								.getResourceId("drawable", "btn_write_comment"));
        mAddPostButton.setVisibility(View.VISIBLE);
        // The Facebook session is checked on every tap: with a valid session the form opens,
        // otherwise a login prompt is shown.
        mAddPostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GAUtils.trackEvent(
						getIntent().getStringExtra("tab_name"),
						"Add New Post");
				shareContactUtils = new ShareContactUtils(GuestbookActivity.this);
				shareContactUtils.initFB(false);
				if (shareContactUtils.sessionValid(6)) {					
					showPostView();
				} else { showAuthenticationAlert(); }
			}
		});
        
        // map
        mMapButton = getHeaderRightBtn2(40, 37);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMapButton.getLayoutParams();
        params.leftMargin = ALCUtils.dpToPx(0);
        mMapButton.setLayoutParams(params);
        mMapButton.setImageResource(ALCUtils
				.getResourceId("drawable", "btn_map_switch"));
        mMapButton.setVisibility(View.VISIBLE);
        mMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMapFrame();
			}
		});
        
        // list
		mListButton = getHeaderRightBtn3(40, 37);
		mListButton.setImageResource(ALCUtils
				.getResourceId("drawable", "btn_list_switch"));
		mListButton.setVisibility(View.VISIBLE);
		mListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showListFrame();
			}
		});
	}
	
	/**
	 * True, with the map on screen, disables the map button and enables the list button; false
	 * does the reverse.
	 */
	private void updateMapListButtons(boolean mapButtonStatus) {
		mMapButton.setEnabled(!mapButtonStatus);
		mListButton.setEnabled(mapButtonStatus);
	}
	
	/**
	 * The list is disabled until onResume re-enables it, so a second tap cannot open another
	 * detail screen. One is subtracted from the adapter position before it is sent, and onResume
	 * uses the value returned from the detail screen to index mPostList.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		getListView().setEnabled(false);
		pushGuestbookDetailActivity((Post)parent.getItemAtPosition(position), position - 1, "List");
	}
	
	/**
	 * Passes the post's fields as extras plus its index under "Position"; message only labels the
	 * analytics event as "List" or "Map".
	 */
	private void pushGuestbookDetailActivity(Post postObj, int position, String message) {
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), 
				String.format("Selected Post <%s> from %s", postObj.getPid(), message));
		Intent guestbookDetailIntent = new Intent(GuestbookActivity.this, GuestbookDetailActivity.class);
		guestbookDetailIntent.putExtra(PID, postObj.getPid());
		guestbookDetailIntent.putExtra("Position", position);
		guestbookDetailIntent.putExtra(POST_IMAGE_URL, postObj.getBigImageUrl());
		guestbookDetailIntent.putExtra(POST_DESCRIPTION, postObj.getDescription());
		guestbookDetailIntent.putExtra(POST_USER_IMAGE, postObj.getUserImageUrl());
		guestbookDetailIntent.putExtra(POST_USER_NAME, postObj.getUsername());
		guestbookDetailIntent.putExtra(POST_DURATION, postObj.getPostTime());
		ALCUtils.debugLog(PID, ""+postObj.getPid());
		startActivity(guestbookDetailIntent);
	}
	
	@Override
	public void showMapFrame() {
		super.showMapFrame();
		GAUtils.trackEvent(getIntent().getStringExtra(
				"tab_name"), "Map");
		GlobalVariables.getInstance().setCurrentGuestbookState("map.state");
		addMarkersToMap(mPostList);
		updateMapListButtons(true);
	}
	
	@Override
	public void showListFrame() {
		super.showListFrame();
		GAUtils.trackEvent(getIntent().getStringExtra(
				"tab_name"), "List");
		GlobalVariables.getInstance().setCurrentGuestbookState("branch.state");
		updateMapListButtons(false);
	}
	
	/**
	 * Always hides the form and the keyboard. Only after a successful post (true) are the text,
	 * photo and capture URI discarded, so closing the form by touch, camera move or sending keeps
	 * the draft.
	 */
	private void hidePostView(boolean isPostAdded) {
		mAddPostView.setVisibility(View.GONE);
		hideSoftKeyboard();
		if (isPostAdded) {
			mPostDescription.setText("");
			mPostImage.setImageBitmap(null);
			postImageBitmap = null;
			mCaptureImageUri = null;
		}
	}
	
	/**
	 * Focuses the description field before asking the input method to show the keyboard for it.
	 */
	private void showPostView() {
		ALCUtils.debugLog(LOGID, "showPostView()");
		mAddPostView.setVisibility(View.VISIBLE);
		mPostDescription.requestFocus();
		showSoftKeyboard();
	}
	
	@Override
	public void hideSoftKeyboard() {
		// Uses the description field's window token, which identifies the whole window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPostDescription.getWindowToken(), 0);
	}
	
	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mPostDescription, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Pull-to-refresh reloads from page 1 with the cache flag off, so the reply goes straight to
	 * updatePostInfo, which clears the list and rewrites the cache file.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		currentPage = 1;
		isCacheGuestbookJsonFileExists = false;
		requestToGetGuestbookPostForRestaurantID();
	}
	
	/**
	 * Gives the adapter a new empty mPostList and sets the footer to its end state. It also runs
	 * when the server version differs from the cache, so the cached posts are dropped before the
	 * fresh page is added.
	 */
	private void setInitialAdapterToGuestbookPostList() {
		showLoadingView(false);
		showEmptyView(false);
		mPostList = new ArrayList<Post>();
		getGuestbookPostAdapter().setListData(mPostList);
		setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
		getGuestbookPostAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Creates and installs the adapter on the first call; every later call returns the same
	 * instance.
	 */
	private GuestbookPostAdapter getGuestbookPostAdapter() {
		if (getListAdapter() == null) { setListAdapter(new GuestbookPostAdapter(GuestbookActivity.this)); }
		return (GuestbookPostAdapter)getListAdapter();
	}
	
	/**
	 * Installs a new GuestBookPostRequestHandler on the connection before each GET, so the reply
	 * reaches the list handler even after an add-post request set another handler. The URL carries
	 * the restaurant id and currentPage, for example page=3 after two show-more taps.
	 */
	private void requestToGetGuestbookPostForRestaurantID() {
		ALCUtils.debugLog(LOGID, "requestToGetGuestbookPostForRestaurantID()");
		getHttpConnection().setHandler(new GuestBookPostRequestHandler());
		getHttpConnection().get(String.format("%sv2/guestbook_list.php?rid=%s&page=%s", 
				ALCSettings.getApiURL(), GlobalVariables.getInstance().getRestaurantId(), currentPage));
	}
	
	/**
	 * GUESTBOOK POST FETCH REQUEST HANDLER <br>
	 * 
	 * CASE 0 - Fetch started <br>
	 * CASE 1 - Fetching posts was a Failure <br>
	 * CASE 2 - Fetching posts was a Success <br>
	 * CASE 3 - No connection
	 */
	@SuppressLint("HandlerLeak")
	private class GuestBookPostRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String responseStr = "";
			// msg.what carries the HttpConnection status code; any other value is ignored.
			switch (msg.what) {
			//OnStart
			case HttpConnection.DID_START:
				isPostLoading = true;
				break;
				
			//OnFailure
			case HttpConnection.DID_ERROR:
				// A failure rolls currentPage back and restores the footer. The toast is skipped
				// while cached posts are on screen, so the user keeps seeing them without an
				// error.
				resetFooterAndCurrentPage();
				onPullToRefreshComplete();
				showLoadingView(false);
				isPostLoading = false;
				if (!isCacheGuestbookJsonFileExists)
					AlertUtils.showToast(GuestbookActivity.this, AlertUtils.REQUEST_FAILED);
				break;

			//OnSuccess
			case HttpConnection.DID_SUCCEED:
				responseStr = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS Posts: Response Start---\n" + 
												responseStr + "\n"+"---Response End---");
				PostInfo updatedPostInfo = getJSONResponseParseHandler().parseGuestBookPostsResponse(responseStr);
				
				showLoadingView(false);
				
				if (updatedPostInfo != null) {
					// With the cached page 1 on screen, the reply is applied only if its version
					// differs, and the list is reset first so the cached posts don't appear twice.
					// With the same version nothing changes and the cache file is not rewritten.
					if (isCacheGuestbookJsonFileExists) {
						ALCUtils.debugLog(LOGID, "---File already exits in Cache---");
						
						boolean versionSame = getJSONResponseParseHandler().isServerAndCacheVersionSame(responseStr, cacheResponse);
						if (!versionSame) {
							ALCUtils.debugLog(LOGID, "---Both version's are not same---");
							setInitialAdapterToGuestbookPostList();
							updatePostInfo(responseStr, updatedPostInfo, false);
						} else {
							ALCUtils.debugLog(LOGID, "---Both version's are same---");
						}

					} else {
						ALCUtils.debugLog(LOGID, "---File not exits in cache---");
						updatePostInfo(responseStr, updatedPostInfo, false);
					}
					
				} else {
					ALCUtils.debugLog(LOGID, "Parsing Exception: Invalid JSON response");
					// An unparsable reply is treated like a failed request for the page counter
					// and footer, but shows no toast.
					resetFooterAndCurrentPage();
				}
				
				// Every success path ends the pull-to-refresh and lets the footer take taps again.
				onPullToRefreshComplete();
				isPostLoading = false;
				break;

			//No connection
			case HttpConnection.NO_CONNECTION:
				onPullToRefreshComplete();
				resetFooterAndCurrentPage();
				showLoadingView(false);
				isPostLoading = false;
				if (!isCacheGuestbookJsonFileExists)
					AlertUtils.showToast(GuestbookActivity.this, AlertUtils.NO_CONNECTION);
				break;
			}
		}
	}

	/**
	 * Closes the form without clearing it, so a failed post leaves the draft for another try, then
	 * sends a multipart POST to guestbook_add_post.php. Description and username are built as
	 * UTF-8; the other text parts get no charset argument. UserType is always "1".
	 */
	private void requestToAddNewPost(String description, String latitude,
									String longitude, String userID,
									String facebookUserID, String userImage) {
		
		ALCUtils.debugLog(LOGID, description + "\n" + latitude + "\n" + longitude +
				"\n" + userID + "\n" + facebookUserID + "\n" + userImage);
		hidePostView(false);
		showLoadingView(true);
		// The handler is installed before the POST, so the reply goes to AddNewPostHandler and not
		// to the list handler.
		getHttpConnection().setHandler(new AddNewPostHandler());
		
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entity.addPart("rid", new StringBody(GlobalVariables.getInstance().getRestaurantId()));
			entity.addPart("Description", new StringBody(description, Charset.forName("utf-8")));
			entity.addPart("Username", new StringBody(userID, Charset.forName("utf-8")));
			entity.addPart("UserID", new StringBody(facebookUserID));
			entity.addPart("UserType", new StringBody("1"));
			entity.addPart("UserImageUrl", new StringBody(userImage));
			entity.addPart("Latitude", new StringBody(latitude));
			entity.addPart("Longitude", new StringBody(longitude));
			
			// Image	
			byte[] byteArray = getPostImageBytes();
			if (byteArray != null) {
				entity.addPart("image", new ByteArrayBody(byteArray, "image/jpeg", "post_image.jpg"));
			} else { ALCUtils.debugLog(LOGID, "Image is NULL"); }

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		getHttpConnection().post(String.format("%sv2/guestbook_add_post.php", 
				ALCSettings.getApiURL()), null, entity);
    }
	
	/**
	 * Ignores DID_START. The loading view shown by requestToAddNewPost is hidden on every outcome
	 * except acceptance, where it stays up for the reload.
	 */
	private class AddNewPostHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, String> responseMap = null;
			switch (msg.what) {
			// failure
			case HttpConnection.DID_ERROR:
				showLoadingView(false);
				AlertUtils.showToast(GuestbookActivity.this, AlertUtils.REQUEST_FAILED);
				break;
			// no connection
			case HttpConnection.NO_CONNECTION:
				showLoadingView(false);
				AlertUtils.showToast(GuestbookActivity.this, AlertUtils.NO_CONNECTION);
				break;
			// success
			case HttpConnection.DID_SUCCEED:
				String responseStr = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS Posts: Response Start---\n" + 
												responseStr + "\n"+"---Response End---");
				responseMap = getJSONResponseParseHandler().parseAddPostCommentResponse(responseStr);
				if (responseMap != null) {
					// error_code "1" means the post was accepted. The server's msg is shown if
					// non-empty, otherwise a default text. The form is then cleared and the list
					// reloaded from page 1 with the cache flag off, so the new reply replaces the
					// cache.
					if (responseMap.get("error_code").equalsIgnoreCase("1")) {
						
						if (responseMap.get("msg").length() > 0) {
							AlertUtils.showToast(GuestbookActivity.this, responseMap.get("msg"));
						} else {
							AlertUtils.showToast(GuestbookActivity.this, "Post added successfully");
						}
						showLoadingView(true);
						hidePostView(true);
						currentPage = 1;
						isCacheGuestbookJsonFileExists = false;
						requestToGetGuestbookPostForRestaurantID();
						
					} else {
						// Any other error_code shows the server's error_message; the hidden form
						// keeps its text and photo.
						showLoadingView(false);
						AlertUtils.showToast(GuestbookActivity.this, responseMap.get("error_message"));
					}
				} else {
					showLoadingView(false);
					AlertUtils.showToast(GuestbookActivity.this, "Unable to add post, Please try again later.");
				}
				break;
			}
		}
	}
	
	private void resetFooterAndCurrentPage() {
		
		// Goes back to the last page shown after a failed page request: one page back after
		// "show more", or from page 1 to the last page listed after a refresh. Never below 1. The
		// footer is rebuilt from the last PostInfo that parsed. If its current page is past its
		// total, the footer is left as it is.
		if (mPostInfo != null) {
			// For example, page 2 was shown and show-more raised currentPage to 3; a failed reply
			// sets it back to 2 from mPostInfo.
			currentPage = mPostInfo.getCurrentPage();
		} else if (currentPage > 1) {
			currentPage--;
		}

		if (mPostInfo != null) {
			// With a total of 4 and page 4, the footer text is hidden; with a total of 4 and page
			// 2, show-more returns.
			if (mPostInfo.getTotalPageCount() == mPostInfo.getCurrentPage()) {
				setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
			} else if (mPostInfo.getTotalPageCount() > mPostInfo.getCurrentPage()) {
				setListFooterStatus(ALCUtils.FooterStatus.LOAD_MORE_POSTS);
			}
		}
	}
	
	/**
	 * Every parsed page reaches the UI here. isCacheExecution false means a server reply, and only
	 * a server page 1 is written to the cache file; a NullPointerException during that write is
	 * only printed.
	 */
	private void updatePostInfo(String responseStr, PostInfo updatedPostInfo, boolean isCacheExecution) {
		ALCUtils.debugLog(LOGID, "updatePostInfo()");
		mPostInfo = updatedPostInfo;
		if (!isCacheExecution) {			
			try {
				if (mPostInfo.getCurrentPage() == 1) {
					FileLoader.cacheJSONResponseAsFile(responseStr, FileCache.GUESTBOOK_POSTS_JSON());
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		// Page 1 replaces the list, and any later page appends to it.
		if (mPostInfo.getCurrentPage() == 1) {
			mPostList.clear();
			getGuestbookPostAdapter().notifyDataSetChanged();
		}
		
		if (mPostInfo.getPostList().size() > 0) {
			showEmptyView(false);
			for (Post postObj : mPostInfo.getPostList()) {
				mPostList.add(postObj);
			}
			getGuestbookPostAdapter().notifyDataSetChanged();
			
			// For a later page, the list scrolls to the adapter's count, which is the end after
			// appending; page 1 is not scrolled.
			int selectedPosition = 0;
			if (mPostInfo.getCurrentPage() > 1) {
				selectedPosition = getGuestbookPostAdapter().getCount();
			}
			if (selectedPosition > 0) {
				getListView().smoothScrollToPosition(selectedPosition);
			}
			
			mVline.setVisibility(View.VISIBLE);
			isPostLoading = false;
			currentPage = mPostInfo.getCurrentPage();
			totalPageCount = mPostInfo.getTotalPageCount();
			
			// Page 2 of 5 shows show-more, while page 5 of 5 hides the footer text.
			if (currentPage < totalPageCount) {
				setListFooterStatus(ALCUtils.FooterStatus.LOAD_MORE_POSTS);
			} else { setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS); }
			
			// Markers are redrawn from the whole list, so each new page also appears on the map.
			addMarkersToMap(mPostList);
			
		} else {
			// A page with no posts leaves currentPage and totalPageCount as they were, and shows
			// the empty image only if the adapter holds nothing.
			if (getGuestbookPostAdapter().getCount() == 0) {
				showEmptyView(true);
				mVline.setVisibility(View.GONE);
				setListFooterStatus(ALCUtils.FooterStatus.NO_MORE_POSTS);
			}
		}
		
		ALCUtils.debugLog(LOGID, "TotalPageCount : " + totalPageCount +
							"\nCurrentPage : " + currentPage);
	}

	/**
	 * Toggles the no_posts image, which is separate from the list's empty text set in setupViews.
	 */
	protected void showEmptyView(boolean isEmpty) {
		int visibility ;
		if (isEmpty) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		noPosts.setVisibility(visibility);
	}

	/**
	 * MAPS <br>
	 */
	
	private void setUpMap() {
		// Marker taps go to MapMarkerClickListener, and the my-location layer is switched on.
		mMap.setOnMarkerClickListener(new MapMarkerClickListener());
		mMap.setMyLocationEnabled(true);
	}
	
	/**
	 * Fetches the map only while mMap is null, so the listener is attached once per fetch. onPause
	 * sets mMap to null so that onResume fetches it again.
	 */
	private void setUpMapIfNeeded() {
        if (mMap == null) {
        	mMap = getMapView().getMap();
            if (mMap != null) { setUpMap(); }
        }
    }
	
	/**
	 * Shared with the camera listener in addMarkersToMap: latLng holds the last plotted position
	 * and validLocations the marker count, both read when the camera next changes.
	 */
	LatLng latLng = null;
	int validLocations = 0;
	/**
	 * Clears the map and the marker index, then plots each post with a usable location. The icon
	 * is the user image cached under the post's pid, or a default drawable. An exception stops the
	 * loop, leaving the markers added so far, and is only printed.
	 */
	private void addMarkersToMap(ArrayList<Post> mPostList) {
		ALCUtils.debugLog(LOGID, "addMarkersToMap()");
		onClearMap();
		mMarkerPositionMap.clear();
		try {
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int size = mPostList.size();
			validLocations = 0;
			double initialLatitude = 0;
			Bitmap mPostUserImage = null;
			BitmapDescriptor mBitmapIcon = null;			
			boolean isAnimateCamera = false;
			if (size > 0) {
				for (int index = 0; index < size; index++) {
					Post post = mPostList.get(index);
					
					// A post is plotted only if both coordinates are numbers and its latitude is
					// neither exactly 0 nor the -200 "no location" value. Any other post gets no
					// marker and no entry in mMarkerPositionMap.
					if (!Double.isNaN(post.getLatitude()) && !Double.isNaN(post.getLongitude()) &&
							Double.compare(initialLatitude, post.getLatitude()) !=0 && 
							Double.compare(INVALID_COORDINATE, post.getLatitude()) != 0) {
						isAnimateCamera = true;
						latLng = new LatLng(post.getLatitude(), post.getLongitude());
						// For example, pid 42 looks up "guestbooku42_post.png".
						String imageCacheNameStr = String.format("guestbooku%s_post.png", post.getPid());
						mPostUserImage = ImageLoader.getInstance().getBitmap(imageCacheNameStr, "");
						if (mPostUserImage != null) {
							mBitmapIcon = BitmapDescriptorFactory.fromBitmap(mPostUserImage);
						} else {
							mBitmapIcon = BitmapDescriptorFactory.fromResource(ALCUtils.getResourceId("drawable", "ic_user_default"));
						}
						
						Marker marker = getMapView().getMap().addMarker(new MarkerOptions()
								.position(latLng)
								.icon(mBitmapIcon));
						// The marker is keyed to its index in mPostList, not to the Post, so the
						// index stays valid only until mPostList changes.
						mMarkerPositionMap.put(marker, index);
						validLocations++;
						builder.include(latLng);
					}
				}
				
				// Fitting the camera waits for the next camera change instead of running here. It
				// fits every plotted marker with 70 pixels of padding; with exactly one marker it
				// then zooms to level 12 on it, because bounds around a single point have no
				// extent.
				if (isAnimateCamera) {
					mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					    @Override
					    public void onCameraChange(CameraPosition cameraPosition) {
					        // Move camera.
							mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 70));
					        // Remove listener to prevent position reset on camera move.
					        mMap.setOnCameraChangeListener(null);
					        
					        if (validLocations == 1) {
					        	mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								latLng, 12));
					        }
					        
					    	// The form closes when the camera first moves, keeping its draft.
					    	hidePostView(false);
					    }
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkReady() {
        if (mMap == null) {
            return false;
        }
        return true;
    }

	public void onClearMap() {
        if (!checkReady()) { return; }
        mMap.clear();
    }
	
	/**
	 * Opens the detail screen for a tapped marker, passing its mPostList index as the position.
	 * Returning true consumes the tap, so the map's default info window and camera move don't
	 * happen; markers not in the index fall back to default handling.
	 */
	private class MapMarkerClickListener  implements GoogleMap.OnMarkerClickListener {
    	@Override
    	public boolean onMarkerClick(final Marker marker) {
    		ALCUtils.debugLog(LOGID, "MapMarkerClickListener - onMarkerClick()");
    		boolean retValue = false;
    		if (mMarkerPositionMap.containsKey(marker)) {
    			Post post = mPostList.get(mMarkerPositionMap.get(marker));
    			pushGuestbookDetailActivity(post, mMarkerPositionMap.get(marker), "Map");
    			retValue = true;
    		}
    		return retValue;
    	}
    }
	
	/**
	 * Offers camera or gallery, plus "Remove Photo" only while a photo is chosen, so item 2 can
	 * only be picked when postImageBitmap is set.
	 */
	private void showPostImageSelectionAlert() {

		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(GuestbookActivity.this);
		builder.setTitle("Select Image");
		final CharSequence[] itemsArray = { "Take photo", "Choose from Gallery" };
		final CharSequence[] itemsWithRemoveArray = { "Take photo","Choose from Gallery","Remove Photo" };

		builder.setItems(postImageBitmap == null ? itemsArray : itemsWithRemoveArray,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Do something with the selection
						switch (item) {
						case 0:
							Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							// If FileCache returns no URI, the camera starts without EXTRA_OUTPUT
							// and mCaptureImageUri keeps its earlier value.
							final Uri uri = FileCache.getGuestbookImageLocationPathUri();

							if (uri != null) {
								mCaptureImageUri = uri;
								ALCUtils.debugLog(LOGID, uri.toString());
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							}
							startActivityForResult(cameraIntent,
									CAMERA_PIC_REQUEST);
							break;
						case 1:
							Intent i = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, IMAGE_LOAD_OK);
							break;
						// Recycles the bitmap and clears the preview and capture URI, so the next
						// post is sent without a photo.
						case 2:
							mPostImage.setImageBitmap(null);
							postImageBitmap.recycle();
							postImageBitmap = null;
							mCaptureImageUri = null;
							break;
						}
						GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Offers Facebook login or cancel; login runs through onFacebookAuthenticationClick with the
	 * ShareContactUtils created by the header tap.
	 */
	private void showAuthenticationAlert() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(GuestbookActivity.this);
    	builder.setMessage("You need to be logged in to add a post.");
    	builder.setPositiveButton("Facebook login", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			onFacebookAuthenticationClick();
    			dialog.dismiss();
    		}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
    }
	
	private void onFacebookAuthenticationClick() {
		GAUtils.trackEvent(getIntent().getStringExtra("tab_name"), "Facebook Login");
        shareContactUtils.authorizeUserViaFB(new FBLoginDialogListener());
    }
	
	/**
	 * After login the session is saved and the Graph "me" request fetches the user's name, id and
	 * picture URL. They are stored under the keys the post button reads, and then the form opens.
	 */
	private class FBLoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			showLoadingView(true);
			shareContactUtils.saveSession();
			shareContactUtils.facebookShare.asyncRequestToPost("me", "GET",new AsyncFacebookRunner.RequestListener() {
						@Override
						public void onMalformedURLException(MalformedURLException e, Object state) { onUserInfoFailed(); }
						
						@Override
						public void onIOException(IOException e, Object state) { onUserInfoFailed(); }
						
						@Override
						public void onFileNotFoundException(FileNotFoundException e, Object state) { onUserInfoFailed(); }
						
						@Override
						public void onFacebookError(FacebookError e, Object state) { onUserInfoFailed(); }
						
						@Override
						public void onComplete(String response, Object state) { 
							HashMap<String, String> responseMap = getJSONResponseParseHandler().parseFBUserInfo(response);
							if (responseMap != null) {
								// Each value is committed on its own, and all three are stored
								// before showPostView, so the next post carries the user details.
								ALCUtils.getSharedPreference().edit().putString("fb_username", responseMap.get("fb_username")).commit();
								ALCUtils.getSharedPreference().edit().putString("fb_username_id", responseMap.get("fb_username_id")).commit();
								ALCUtils.getSharedPreference().edit().putString("fb_profile_pic_url", responseMap.get("fb_profile_pic_url")).commit();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showLoadingView(false);
										showPostView();
									}
								});
								
							} else { onUserInfoFailed(); }
						}
			}, values);
		}

		// The user info could not be had (an error, or a reply without it): the loading view goes
		// and the failure is shown. This runs off the UI thread, like onComplete.
		private void onUserInfoFailed() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoadingView(false);
					AlertUtils.showToast(GuestbookActivity.this, AlertUtils.REQUEST_FAILED);
				}
			});
		}
		/**
		 * Cancelling the login or a dialog error leaves everything unchanged and shows no message.
		 */
		@Override
		public void onCancel() { }
		@Override
		public void onError(DialogError e) { }
		@Override
		public void onFacebookError(FacebookError e) { }
	}
	
	/**
	 * NO_MORE_POSTS hides the text and spinner but leaves mFooterView's own visibility alone, so
	 * the footer row stays in the list; the other two states make it visible. The footer click
	 * compares against the show-more text set here.
	 */
	private void setListFooterStatus(ALCUtils.FooterStatus status) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : " + status);
		mLoadingText.setVisibility(View.VISIBLE);
		switch (status) {
		case LOAD_MORE_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string", "show_more_text"));
			mLoadingSpinner.setVisibility(View.GONE);
			break;
		case LOADING_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(ALCUtils.getResourceId("string", "loading_text"));
			mLoadingSpinner.setVisibility(View.VISIBLE);
			break;
		case NO_MORE_POSTS:
			mLoadingText.setVisibility(View.GONE);
			mLoadingSpinner.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Handles both picker replies. A cancelled or failed result keeps the previous photo, which is
	 * set on the preview again at the end.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ALCUtils.debugLog(LOGID, "onActivityResult()");
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
		if (requestCode == IMAGE_LOAD_OK && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// The picked image is resolved to a file path through the MediaStore DATA column, and
			// rescaleImage then reads it as a plain file. Without a row or a path the image stays
			// as it was.
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = null;
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			}
			if (cursor != null) { cursor.close(); }

			if (picturePath != null) { postImageBitmap = rescaleImage(picturePath); }

		} else if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) { 
			System.gc();
			
			if (mCaptureImageUri != null) {
				ALCUtils.debugLog(LOGID, "mCaptureImagePath : " + mCaptureImageUri.toString());
				// The camera photo is read from the file path of mCaptureImageUri, scaled, then
				// turned to match its EXIF orientation.
				postImageBitmap = rescaleImage(mCaptureImageUri.getPath());
				rotateCapturedImageIfRequired(mCaptureImageUri.getPath(),
						postImageBitmap);
			}
		}
		
		if (postImageBitmap != null) { mPostImage.setImageBitmap(postImageBitmap); }
	}
	
	/**
	 * Decodes the file twice: first only its bounds, then its pixels with a power-of-two
	 * inSampleSize chosen by comparing the longer side with 640. Returns null if the file cannot
	 * be read.
	 */
	private Bitmap rescaleImage(String imagePath) {
		ALCUtils.debugLog("IMAGE PATH", "" + imagePath);
		Bitmap scaledImageBitmap = null;
		try {
			File file = new File(imagePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inPurgeable = true;
			// The first pass fills only outWidth and outHeight and allocates no pixels. The stream
			// is reopened for the second pass because the first one consumed it.
			options.inJustDecodeBounds = true;
			FileInputStream fis = null;

			fis = new FileInputStream(file);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();
			System.gc();

			final int AVOID_OUT_OF_MEMORY_MIN_SIZE = 640;
			final int MAX_WIDTH = AVOID_OUT_OF_MEMORY_MIN_SIZE;
			final int MAX_HEIGHT = AVOID_OUT_OF_MEMORY_MIN_SIZE;

			int scale = 1;
			// Scale is 2 to the power of log base 0.5 of 640/longer side, rounded. For 2560x1920
			// this gives 0.25, exponent 2 and scale 4, so the result is 640x480; 1000 px gives
			// about 0.64, exponent 1, scale 2. 900 px rounds to exponent 0 and stays 900.
			if (options.outHeight > MAX_HEIGHT || options.outWidth > MAX_WIDTH) {
				scale = (int) Math.pow(2, (int) Math.round(Math.log(MAX_HEIGHT
						/ (double) Math.max(options.outHeight, options.outWidth))
						/ Math.log(0.5)));
			}

			// Fresh options, so the second pass uses the default config and only inSampleSize is
			// set.
			BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
			sampleOptions.inSampleSize = scale;
			fis = new FileInputStream(file);
			scaledImageBitmap = BitmapFactory.decodeStream(fis, null, sampleOptions);
			fis.close();
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return scaledImageBitmap;
	}
	
	/**
	 * Reads the captured file's EXIF orientation. For 90, 180 or 270 degrees, postImageBitmap is
	 * replaced by a rotated copy; normal or other orientations leave it unchanged. An unreadable
	 * EXIF block is only printed.
	 */
	private void rotateCapturedImageIfRequired(String imagePath, Bitmap orgBitmap)
	{ 
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			rotate = 0;
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				ALCUtils.debugLog("ROTATED", "270");
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				ALCUtils.debugLog("ROTATED", "180");
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				ALCUtils.debugLog("ROTATED", "90");
				rotate = 90;
				break;
			default:
				ALCUtils.debugLog("ROTATED", "undefined");
				break;
			}
			
			if (rotate > 0) {
				// Getting width & height of the given image.
				int w = postImageBitmap.getWidth();
				int h = postImageBitmap.getHeight();
	
				// Setting pre rotate
				Matrix mtx = new Matrix();
				// A 90 or 270 degree turn swaps the sides, so a 640x480 bitmap becomes 480x640.
				mtx.postRotate(rotate);
	
				// Rotating Bitmap
				postImageBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, w, h, mtx, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compresses the chosen photo as JPEG at quality 90. It returns null when no photo is chosen,
	 * and requestToAddNewPost then sends no image part.
	 */
	private byte[] getPostImageBytes() {
		byte[] byteArray = null;
		if (postImageBitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			postImageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			byteArray = stream.toByteArray();
		}
		return byteArray;
	}
	
	@Override
	public void onDestroy() {
		// The map view gets its destroy call before soft-cached images with the guestbook prefix
		// are dropped and the base class tears down.
		if (getMapView() != null) {
			getMapView().onDestroy();
		}
		ImageLoader.getInstance().clearSpecificFilesFromSoftCache(ImageLoader.GUESTBOOK_PREFIX);
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ALCUtils.debugLog(LOGID, "onStop()");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the list that onItemClick disabled before opening the detail screen.
		getListView().setEnabled(true);
		ALCUtils.debugLog(LOGID, "onResume()");
		// If the detail screen left a comment count in GlobalVariables, the post at the stored
		// position gets it. The shared value is then cleared so it is applied only once.
		if (GlobalVariables.getInstance().getCommentCounter() != null) {
		
			HashMap<String, Object> hash = GlobalVariables.getInstance().getCommentCounter();
			ALCUtils.debugLog("onResume", "not null "+hash.get("postID"));
			int position_detail = (Integer)hash.get("Position");
			ALCUtils.debugLog("onResume", "Position "+position_detail);
			mPostList.get(position_detail).setCommentsCount((String)hash.get("commentCount"));
			getGuestbookPostAdapter().notifyDataSetChanged();
			
			//clean
			GlobalVariables.getInstance().getCommentCounter().clear();
			GlobalVariables.getInstance().setCommentCounter(null);
			}
		
		// The map view's resume comes before setUpMapIfNeeded, which fetches the map that onPause
		// dropped.
		getMapView().onResume();
		setUpMapIfNeeded();
		// onPause cleared the markers, so a map on screen gets them again.
		if (GlobalVariables.getInstance().getCurrentGuestbookState().equalsIgnoreCase("map.state")) { addMarkersToMap(mPostList); }
		// Sets up the header buttons again on each resume.
		setHeaderButtons();
	}
	
	@Override
	public void onPause() {
		getMapView().onPause();
		// mMap is dropped on pause so that onResume's setUpMapIfNeeded fetches the map again and
		// reattaches the marker listener. The marker map is cleared because clearing the map
		// removes every marker; onResume adds them again when the map is showing.
		if (mMap != null) { mMap.clear(); }
		mMap = null;
		mMarkerPositionMap.clear();
		super.onPause();
	}
	
	@Override
	public void onLowMemory() {
		// Passes low-memory notices on to the map view, which needs its host to forward them.
		super.onLowMemory();
		getMapView().onLowMemory();
	}
}
