/*
 * Shows one e-commerce product as a list of label/value rows, with a share button and a buy-now
 * button in the footer. The screen runs in one of two modes, chosen by the "DetailList" extra.
 * With no list, setupViews builds a header holding an image pager and the product name, and
 * requestToGetEBayDetails posts rid and pid to the detail endpoint. EBayDetailRequestHandler then
 * parses the reply and fills the name, the pager images, the rows, mDetailUrl and the header cart
 * button. With a list, the rows are shown as given, no header or footer wiring is done, and
 * pull-to-refresh only ends its indicator.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.facebook.FacebookShare;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.EcommerceProductDetail;
import com.belvinor.parse.EcommerceProductInfo;
import com.belvinor.parse.Gallery;
import com.belvinor.parse.ShareData;
import com.belvinor.ui.DetailsWebViewActivity.WebViewType;
import com.belvinor.ui.widget.CirclePageIndicator;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.ShareContactUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EcommerceDetailActivity extends BaseListActivity {

	/**
	 * Log tag shared by this activity and the nested fragment's debug logging.
	 */
	static final String LOGID = EcommerceDetailActivity.class
			.getSimpleName();
	/**
	 * Intent extra key used to hand the whole gallery list to ImagePagedActivity.
	 */
	public static final String IMAGE_LIST = "image.list";
	private ViewPager mImagePager;
	private CirclePageIndicator mPageIndicator;
	private ImagePagerAdapter mImagePagerAdapter;
	private TextView mProductNameTxt;

	private ImageButton mShareFooterBtn;
	private ImageButton mBuyNowBtn;
	private RelativeLayout mFooterBtnBar;
	/**
	 * Filled in only by a successful reply; the share and buy-now taps do nothing while it is
	 * null.
	 */
	private String mDetailUrl = null;
	/**
	 * Cleared in list mode, so a pull ends the refresh indicator instead of sending a request.
	 */
	private boolean enablePullToRefresh = true;
	/**
	 * While set, dispatchTouchEvent sends every event straight to this view, and drops back to
	 * normal dispatch as soon as the view declines one.
	 */
	private View mTouchTarget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isRootActivity = false;
		// Unchecked cast of a serializable extra; onItemClick puts an "extension" row's sub-items
		// here when it opens this screen again.
		ArrayList<EcommerceProductDetail> detailList = (ArrayList<EcommerceProductDetail>) getIntent()
				.getSerializableExtra("DetailList");
		if (detailList != null) {
			// The rows arrive with the intent, so there is nothing to fetch or refresh.
			enablePullToRefresh = false;
			getEProductDetailAdapter().addAll(detailList);
		} else {
			// Must run before the request, because the reply handler writes into the views and
			// adapter fields that setupViews assigns.
			setupViews();
			requestToGetEBayDetails();
		}
		getListView()
				.setDivider(new ColorDrawable(ALCSettings.MENU_CATEGORY_BG_COLOR));
		getListView().setDividerHeight(1);
		getListView().setSelector(android.R.color.transparent);

		// Hides the left slide button and blocks the sliding menu, since isRootActivity is false
		// for this screen.
		headerLeftSlideBtn.setVisibility(View.GONE);
		disableSlidingMenuTouch();
	}

	/**
	 * Inflates the pager header, adds it to the list, and wires the footer share and buy-now
	 * buttons; both buttons read mDetailUrl when tapped, not when they are wired here.
	 */
	private void setupViews() {

		View mTopPagerContainer = getLayoutInflater().inflate(
				ALCUtils.getResourceId("layout", "viewpager"), null);
		mImagePager = (ViewPager) mTopPagerContainer.findViewById(ALCUtils
				.getResourceId("id", "pager"));
		mImagePager.setPageMargin(ALCUtils.dpToPx(10));
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int mDisplayHeight = mDisplayMetrics.heightPixels;
		// The pager gets a third of the display height; for example, a 1920 px tall display gives
		// a 640 px pager.
		int newHeight = mDisplayHeight / 3;
		android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, newHeight);
		mImagePager.setLayoutParams(lp);
		mImagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		mImagePager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Keep the list from stealing horizontal swipes of the pager
				mImagePager.getParent().requestDisallowInterceptTouchEvent(true);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mImagePager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false still lets the pager handle the touch itself; the parent is only
				// told not to take the gesture over.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		mImagePager.setAdapter(mImagePagerAdapter);
		mPageIndicator = (CirclePageIndicator) mTopPagerContainer
				.findViewById(ALCUtils
						.getResourceId("id", "circlePageIndicator"));
		mPageIndicator.setViewPager(mImagePager);
		mPageIndicator.setFillColor(Color.BLACK);
		mPageIndicator.setStrokeColor(Color.LTGRAY);
		// Stays hidden until a reply shows that there are two or more images.
		mPageIndicator.setVisibility(View.GONE);
		mProductNameTxt = (TextView) mTopPagerContainer.findViewById(ALCUtils
				.getResourceId("id", "productNameText"));
		mProductNameTxt.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		mProductNameTxt.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		// As a list header the pager scrolls with the rows, and it shifts list positions by one
		// relative to the adapter.
		getListView().addHeaderView(mTopPagerContainer);
		mFooterBtnBar = (RelativeLayout) findViewById(ALCUtils.getResourceId(
				"id", "footer_button_bar"));
		mShareFooterBtn = (ImageButton) findViewById(ALCUtils.getResourceId(
				"id", "btn_footer_share"));
		mShareFooterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareData mShareData = new ShareData();
				String mShareTitle = getProductTitle();
				GAUtils.trackDetailEvent(getIntent().getStringExtra("tab_name"),
						mShareTitle, "Share");
				if (mDetailUrl != null) {
					String mShareLink = mDetailUrl;
					ALCUtils.debugLog(LOGID, " link" + mShareLink);
					String mEmailBody = "";
					// With link L this gives "<br><font
					// font-size='12px'></font><br><br>L<br><br><br><br>", because both the font
					// slot and the last slot are filled with empty strings.
					mEmailBody = "<br>"
							+ String.format(
									"<font font-size='12px'>%s</font><br><br>"
											+ "%s" + "<br><br>" + "%s"
											+ "<br><br>", "", mShareLink, "") + "";
					mShareData.setTitle(mShareTitle);
					mShareData.setLink(mShareLink);
					mShareData.setMailBody(mEmailBody);
					mShareData.setMailSubject(mShareTitle);
					mShareData.setMailTo("");
					mShareData.setFbImageURL("");
					mShareData.setFbShareType(FacebookShare.SHARE_LINK);
					// The SMS body is just the link.
					mShareData.setSmsBody(mShareLink + "");
					ShareContactUtils shareUtils = new ShareContactUtils(
							EcommerceDetailActivity.this, mShareData);
					shareUtils.showShareOptionView(
							EcommerceDetailActivity.this, 1);
				}

			}
		});
		mBuyNowBtn = (ImageButton) findViewById(ALCUtils.getResourceId("id",
				"btn_buy_now"));
		mBuyNowBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the product's detail URL in an EXTERNAL web view and records an "Add to
				// Cart" analytics event first.
				if (mDetailUrl != null) {
					String mOrderTitle = getProductTitle();
					GAUtils.trackDetailEvent(getIntent().getStringExtra(
							"tab_name"), mOrderTitle, "Add to Cart");
					Intent detailWebViewIntent = new Intent(
							EcommerceDetailActivity.this,
							DetailsWebViewActivity.class);
					detailWebViewIntent.putExtra("launch_url", mDetailUrl);
					detailWebViewIntent.putExtra("webview_type",
							WebViewType.EXTERNAL);
					detailWebViewIntent.putExtra("launch_type", 2);
					startActivity(detailWebViewIntent);
				}

			}
		});
	}

	/**
	 * Called after each successful reply, so the listener is set again on every refresh. The
	 * button stays hidden when there is no "shopping_cart_type" extra. A tap navigates only when
	 * the type is "web" (any case) and the cart URL is not empty; any other type only records the
	 * event.
	 */
	private void setHeaderButtons() {

		final String shopping_cart_type = getIntent().getStringExtra(
				"shopping_cart_type");
		final String shopping_cart_url = getIntent().getStringExtra(
				"shopping_cart_url");
		ImageButton headerRightBtn1 = getHeaderRightBtn1(40, 31);
		headerRightBtn1.setVisibility(View.GONE);
		if (shopping_cart_type != null) {
			headerRightBtn1.setImageResource(ALCUtils.getResourceId("drawable",
					"btn_cart"));
			headerRightBtn1.setVisibility(View.VISIBLE);
			headerRightBtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String mDetailTitle = getProductTitle();
					// The analytics event is skipped while the name text is empty.
					if (mDetailTitle.length() > 0) {
						GAUtils.trackDetailEvent(getIntent().getStringExtra(
								"tab_name"), mDetailTitle, "Cart");
					}
					if (shopping_cart_type.equalsIgnoreCase("web")) {
						// web url
						if (ALCUtils.isNotEmpty(shopping_cart_url)) {
							Intent detailWebViewIntent = new Intent(
									EcommerceDetailActivity.this,
									DetailsWebViewActivity.class);
							detailWebViewIntent.putExtra("launch_url",
									shopping_cart_url);
							detailWebViewIntent.putExtra("webview_type",
									WebViewType.EXTERNAL);
							detailWebViewIntent.putExtra("launch_type", 2);
							startActivity(detailWebViewIntent);
						}
					}
				}
			});
		}

	}

	/**
	 * Reads the name back from the header TextView, so its value is whatever the last reply set.
	 * It serves as the share title, the analytics label and the image description.
	 */
	private String getProductTitle() {
		return mProductNameTxt.getText().toString();
	}

	/**
	 * When no touch target is set, dispatch goes through the normal path. Otherwise each event is
	 * sent straight to mTouchTarget, and the target is released the first time it returns false,
	 * with that event reported as unhandled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		if (this.mTouchTarget != null) {
			handled = this.mTouchTarget.onTouchEvent(ev);
			if (!handled) {
				this.mTouchTarget = null;
			}
		} else {
			handled = super.dispatchTouchEvent(ev);
		}
		return handled;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The base refresh handling runs first in both modes.
		super.onRefresh(refreshView);
		if (enablePullToRefresh) {
			requestToGetEBayDetails();
		} else {
			// In list mode no request will come back to end the refresh, so it is ended here right
			// away.
			onPullToRefreshComplete();
		}
	}

	/**
	 * Builds one Gallery per URL, in order, each described with the current product name; an empty
	 * array gives an empty list. The handler sets the name before calling this, so each
	 * description matches the product.
	 */
	private ArrayList<Gallery> createImageGallery(String[] imageUrls) {

		ArrayList<Gallery> galleryList = new ArrayList<Gallery>();

		// ==================== Creating Image List ====================
		for (int imageIndex = 0; imageIndex < imageUrls.length; imageIndex++) {
			Gallery gallery = new Gallery();
			gallery.setDetailImageUrl(imageUrls[imageIndex]);
			String productTitle = getProductTitle();
			if (productTitle != null) {
				gallery.setDescription(productTitle);
			}
			galleryList.add(gallery);
		}
		// ==================== End Creating Image List ==================

		return galleryList;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// getItemAtPosition returns null for the header row, which the check below turns into a
		// no-op.
		super.onItemClick(adapterView, view, position, id);
		// getItemAtPosition is used because the list has a header view that shifts positions
		// relative to the adapter. The pager header holds no row.
		EcommerceProductDetail eBayProductDetail = (EcommerceProductDetail) adapterView
				.getItemAtPosition(position);
		if (eBayProductDetail == null) {
			return;
		}
		// Only "html" and "extension" rows react to a tap; "text", "longtext" and "header" rows do
		// nothing.
		if (eBayProductDetail.getType().equalsIgnoreCase("html")) {
			Intent detailWebIntent = new Intent(this,
					DetailsWebViewActivity.class);
			detailWebIntent.putExtra("launch_html", eBayProductDetail.getValue());
			// The row's HTML is passed as content rather than as a URL, opened with the CART web
			// view type.
			detailWebIntent.putExtra("webview_type", WebViewType.CART);
			detailWebIntent.putExtra("launch_type", 2);
			startActivity(detailWebIntent);
		} else if (eBayProductDetail.getType().equalsIgnoreCase("extension")) {
			Intent productDetailIntent = new Intent(this,
					EcommerceDetailActivity.class);
			// The sub-items become the next screen's "DetailList", which starts that screen in
			// list mode.
			productDetailIntent.putExtra("DetailList",
					eBayProductDetail.getSubItems());
			startActivity(productDetailIntent);
		}
	}

	private void requestToGetEBayDetails() {
		// Called from onCreate and on every pull in fetch mode; each call installs a new handler
		// on the shared connection.
		String productID = getIntent().getStringExtra("productID");
		String module_type = getIntent().getStringExtra("module_type");
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
		postData.add(new BasicNameValuePair("pid", productID));

		// The handler is set before posting so the reply reaches EBayDetailRequestHandler. The
		// request sends rid and pid to "<api>v2/e_commerce/<module_type>/detail.php".
		getHttpConnection().setHandler(new EBayDetailRequestHandler());
		String detailUrl = String.format("%sv2/e_commerce/%s/detail.php",
				ALCSettings.getApiURL(), module_type);
		ALCUtils.debugLog(LOGID, String.format("detail url is:%s", detailUrl));
		getHttpConnection().post(detailUrl, postData, null);
	}

	@SuppressLint("HandlerLeak")
	private class EBayDetailRequestHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				showLoadingView(true);
				break;

			case HttpConnection.DID_SUCCEED:
				String jsonResponse = (String) msg.obj;
				ALCUtils.debugLog(
						LOGID,
						new StringBuilder()
								.append("---Order History:---\n")
								.append(jsonResponse)
								.append("\n---End---").toString());
				EcommerceProductInfo eBayProductInfo = new EcommerceProductInfo();
				getJSONResponseParseHandler().parseEBayProductInfo(jsonResponse,
						eBayProductInfo);
				// On a maintenance flag only the server's message is shown as a toast, and the
				// current content is left as it was.
				if (eBayProductInfo.getServer_maintenance().isStatus() == false) {
					// The name first: the images are described with the name shown
					mProductNameTxt.setText(eBayProductInfo.getProductName());
					ArrayList<Gallery> imageList = createImageGallery(eBayProductInfo
							.getImages());
					// Dots appear only for two or more images; with one image or none they are
					// hidden.
					if (imageList.size() > 1) {
						mPageIndicator.setVisibility(View.VISIBLE);
					} else {
						mPageIndicator.setVisibility(View.GONE);
					}
					mImagePagerAdapter.setImageInfo(imageList);
					mImagePagerAdapter.notifyDataSetChanged();
					// Enables the share and buy-now buttons from now on.
					mDetailUrl = eBayProductInfo.getDetailURL();
					// Cleared first so that a refresh replaces the rows instead of appending them.
					getEProductDetailAdapter().clear();
					for (EcommerceProductDetail ep : eBayProductInfo.getDetails()) {
						getEProductDetailAdapter().add(ep);
					}

					mFooterBtnBar.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
					mFooterBtnBar.setVisibility(View.VISIBLE);
					// Shrinks the list by the footer bar height, worked out once in
					// getListViewHeight, so the bar sits below the rows rather than covering the
					// last ones.
					getListView().setLayoutParams(
							new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT,
									getListViewHeight()));
					setHeaderButtons();
				} else {
					AlertUtils.showToast(EcommerceDetailActivity.this, eBayProductInfo
							.getServer_maintenance().getMessage());
				}
				showLoadingView(false);
				onPullToRefreshComplete();
				break;

			case HttpConnection.DID_ERROR:
				AlertUtils.showToast(EcommerceDetailActivity.this, AlertUtils.REQUEST_FAILED);
				showLoadingView(false);
				onPullToRefreshComplete();
				break;

			case HttpConnection.NO_CONNECTION:
				AlertUtils.showToast(EcommerceDetailActivity.this, AlertUtils.NO_CONNECTION);
				showLoadingView(false);
				onPullToRefreshComplete();
				break;
			}
		}
	}

	/**
	 * Serves one ImageGalleryFragment per gallery entry, with a count of 0 until setImageInfo is
	 * called. setImageInfo also publishes the list to the fragment's static field, which any page
	 * reads when it is tapped.
	 */
	private class ImagePagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Gallery> mImageGalleryList = null;

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Gallery imageData = mImageGalleryList.get(position);
			String imageUrl = imageData.getDetailImageUrl();
			return ImageGalleryFragment.newInstance(imageUrl, position);
		}

		public void setImageInfo(ArrayList<Gallery> imageGalleryList) {
			mImageGalleryList = imageGalleryList;
			ImageGalleryFragment.mImageGalleryList = imageGalleryList;
		}

		@Override
		public int getCount() {
			return mImageGalleryList != null ? mImageGalleryList.size() : 0;
		}
	}

	/**
	 * Shows one page image. A tap opens ImagePagedActivity at this page's index, with the full
	 * gallery read from the static list that all instances share.
	 */
	public static final class ImageGalleryFragment extends Fragment {

		public static ArrayList<Gallery> mImageGalleryList;

		/**
		 * The URL and index are stored as arguments rather than fields, so a fragment the
		 * framework recreates can still read them in onCreateView.
		 */
		public static ImageGalleryFragment newInstance(String imageUrl,
				int pageIndex) {
			ImageGalleryFragment mFragment = new ImageGalleryFragment();
			Bundle mBundle = new Bundle();
			mBundle.putString("imageUrl", imageUrl);
			mBundle.putInt("pageIndex", pageIndex);
			mFragment.setArguments(mBundle);
			return mFragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			Bundle args = getArguments();
			String imageUrl = args.getString("imageUrl");
			final int pageIndex = args.getInt("pageIndex");

			ImageView imageView = new ImageView(getActivity());
			// CENTER_INSIDE shrinks large images to fit the page but never enlarges small ones.
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setAdjustViewBounds(true);

			FrameLayout layout = new FrameLayout(getActivity());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			layout.setLayoutParams(lp);
			layout.addView(imageView);

			// The click listener is on the full-size frame, so a tap on the empty space around a
			// small image also opens the gallery.
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ALCUtils.debugLog(LOGID, "--onClick--");
					Intent mImageViewIntent = new Intent(getActivity(),
							ImagePagedActivity.class);
					mImageViewIntent.putExtra("SELECTED_IMAGE", pageIndex);
					mImageViewIntent.putExtra("gallery_extra", ImagePagedActivity.ECOMMERCE_GALLERY);
					// Passes the hosting activity's simple class name as the tab name.
					mImageViewIntent.putExtra("tab_name", getActivity()
							.getClass().getSimpleName());
					mImageViewIntent.putExtra(IMAGE_LIST, mImageGalleryList);
					startActivity(mImageViewIntent);
				}
			});

			// Loading uses the loader's default options, and every listener callback is empty.
			ImageLoader.getInstance().displayImage(imageUrl, imageView, null,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

			return layout;
		}
	}

	/**
	 * Creates the adapter on first use and sets it on the list; later calls return that same
	 * instance through a cast of the list adapter.
	 */
	private EProductDetailAdapter getEProductDetailAdapter() {
		if (getListAdapter() == null) {
			setListAdapter(new EProductDetailAdapter(this));
		}
		return (EProductDetailAdapter) getListAdapter();
	}

	/**
	 * Maps each row type to one of three layouts. "header" gets 1, a section title in upper case.
	 * "text", "longtext", "extension" and "html" get 2, a label/value row. Any other type gets 0,
	 * a blank spacer in the category color.
	 */
	private class EProductDetailAdapter extends
			ArrayAdapter<EcommerceProductDetail> {
		private LayoutInflater mInflator = getLayoutInflater();

		public EProductDetailAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public int getItemViewType(int position) {
			EcommerceProductDetail eBayProductDetail = getItem(position);
			if (eBayProductDetail.getType().equalsIgnoreCase("header")) {
				return 1;
			} else if (eBayProductDetail.getType().equalsIgnoreCase("text")
					|| eBayProductDetail.getType().equalsIgnoreCase("longtext")
					|| eBayProductDetail.getType().equalsIgnoreCase("extension")
					|| eBayProductDetail.getType().equalsIgnoreCase("html")) {
				return 2;
			} else {
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must match the three values getItemViewType returns (0, 1, 2), or recycling could
			// hand a row a layout of the wrong kind.
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// Holding the list item view
			ViewHolder holder;
			// The list recycles only views of the same type, so a reused holder has the fields
			// this type needs.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case 0:
					convertView = mInflator.inflate(
							ALCUtils.getResourceId("layout", "blank_header"),
							null);
					holder.backgroundView = convertView
							.findViewById(ALCUtils.getResourceId("id",
									"blank_view"));
					break;
				case 1:
					convertView = mInflator.inflate(
							ALCUtils.getResourceId("layout",
									"ecommerce_detail_section_header"), null);
					holder.backgroundView = convertView
							.findViewById(ALCUtils.getResourceId("id",
									"blank_view"));
					holder.sectionTxView = (TextView) convertView
							.findViewById(ALCUtils.getResourceId("id",
									"header_text"));
					break;

				case 2:
					convertView = mInflator.inflate(
							ALCUtils.getResourceId("layout",
									"eproduct_detail_list_item"), null);
					holder.productLabel = (TextView) convertView
							.findViewById(ALCUtils.getResourceId("id",
									"item_label"));
					holder.productValue = (TextView) convertView
							.findViewById(ALCUtils.getResourceId("id",
									"item_value"));
					holder.indicator = (ImageView) convertView
							.findViewById(ALCUtils.getResourceId("id",
									"right_arrow"));
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Setting list item views
			EcommerceProductDetail eBayProductDetail = getItem(position);

			switch (type) {
			case 0:
				holder.backgroundView
						.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
				break;
			case 1:
				holder.backgroundView
						.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
				holder.sectionTxView
						.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
				holder.sectionTxView
						.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
				holder.sectionTxView.setText(eBayProductDetail.getLabel()
						.toUpperCase());
				break;

			case 2:
				holder.productLabel
						.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
				holder.productLabel
						.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
				holder.productValue.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
				holder.productValue.setTextColor(ALCSettings.TITLE_FONT_COLOR);
				holder.productLabel.setText(eBayProductDetail.getLabel());
				// "extension" and "html" rows show an arrow and hide the value; "longtext" puts
				// the value in the label view and hides the value view; any other type shows the
				// label and the value side by side.
				if (eBayProductDetail.getType().equalsIgnoreCase("extension")
						|| eBayProductDetail.getType().equalsIgnoreCase("html")) {
					holder.indicator.setVisibility(View.VISIBLE);
					holder.productValue.setVisibility(View.GONE);
				} else {
					holder.indicator.setVisibility(View.GONE);
					if (eBayProductDetail.getType().equalsIgnoreCase("longtext")) {
						holder.productValue.setVisibility(View.GONE);
						holder.productLabel.setText(eBayProductDetail.getValue());
					} else {
						holder.productValue.setVisibility(View.VISIBLE);
						holder.productValue.setText(eBayProductDetail.getValue());
					}
				}
				break;
			}
			return convertView;
		}

	}

	/**
	 * Only the fields for the row's own type are filled in; the others stay null.
	 */
	public static class ViewHolder {

		public TextView sectionTxView;
		public View backgroundView;
		public TextView productLabel;
		public TextView productValue;
		public ImageView indicator;
	}

	/**
	 * 0 means the height has not been worked out yet.
	 */
	private int listViewHeight;

	// List height without the footer button bar, computed once and cached
	private int getListViewHeight() {
		// Uses the footer's height from its layout params, not its measured height. For example, a
		// 1000 px list and a 56 px footer give 944, which is kept for later calls.
		int heightToReturn;
		if (listViewHeight == 0) {
			android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) mFooterBtnBar
					.getLayoutParams();
			int footerHeight = layoutParams.height;
			listViewHeight = getListView().getHeight() - footerHeight;
			heightToReturn = listViewHeight;
		} else {
			heightToReturn = listViewHeight;
		}
		return heightToReturn;
	}
}
