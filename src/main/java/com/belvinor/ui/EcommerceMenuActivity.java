/*
 * Shows a paged product list for the module named by the intent's "module_type" extra. A search
 * bar sits in the list header, a "show more" row in the footer, and a refine menu in the right
 * sliding menu. Each load goes through requestToGetEBayProductList, which posts the restaurant id,
 * the page, any search text and the refine choices as JSON. EBayProductListHandler parses the
 * reply and merges it into the main list or the search list, picked by isSearching. It then
 * updates the adapter, footer, cart button and refine menu. The refine categories of each reply
 * are serialized to a cache file, so unchanged categories keep the user's choices. currentPage is
 * shared: refresh, search and refine set it to 1, the footer raises it, and updateFooterStatusView
 * resets it from the page the held list reports.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.parse.ECommerceRefineValue;
import com.belvinor.parse.EcommerceProductItem;
import com.belvinor.parse.EcommerceProductListInfo;
import com.belvinor.parse.EcommerceRefineCategory;
import com.belvinor.parse.ShoppingCart;
import com.belvinor.ui.adapter.EBayProductListAdapter;
import com.belvinor.ui.widget.NBIconButton;
import com.belvinor.ui.widget.pulltorefresh.PullToRefreshBase;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ALCUtils.FooterStatus;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.DeepEquals;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcommerceMenuActivity extends BaseListActivity  {
	private static final String LOGID = EcommerceMenuActivity.class.getSimpleName();
	
	/**
	 * Main list as merged from replies. Its refine settings are the ones sent with every request,
	 * searches included.
	 */
	private EcommerceProductListInfo mEBayProductListInfo = null;
	/**
	 * Search results, kept apart so that cancelling a search can redisplay the main list without a
	 * request.
	 */
	private EcommerceProductListInfo mEBaySearchProductListInfo = null;
	
	private View mFooterView;
	private ProgressBar mLoadingSpinner;
	private TextView mLoadingText;
	
	/**Product Search View*/
	private View mSearchView;
	
	/**Search bar UI*/
	private EditText searchField;
	private ImageButton clearButton;
	private NBIconButton cancelButton;
	private NBIconButton refineButton;
	
	/**selected positions of the refine menu levels*/
	public Stack<Integer> mRefineSelectionStack = new Stack<Integer>();
	
	/**to track loading of more items*/
	private boolean isLoading;
	
	/**
	 * One-based page last asked for. The handler reads it to choose between replacing and
	 * appending, and updateFooterStatusView overwrites it with the page string of the held list.
	 */
	private int currentPage = 1;
	/**
	 * Page total of the held list; the footer offers "show more" only while currentPage is below
	 * it.
	 */
	private int totalPageCount = -1;
	
	/**true while search results are shown*/
	private boolean isSearching;
	
	private View mFooterMainLayout;
	
	/**
	 * When not empty, sent ahead of the two price bounds in the refine JSON.
	 */
	private String currencyType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before the first request, because the handler writes to the footer and
		// the list adapter.
		setUpViews();
		
		getSlidingMenu().setSecondaryMenu(ALCUtils.getResourceId("layout", "menu_frame_right"));
		
		// show refine menu
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
			}
		});
		// The tag must match the one the handler uses to find this fragment and hand it the refine
		// settings of each reply.
		fragmentManager.beginTransaction().replace(ALCUtils.getResourceId("id","menu_frame_right"), 
				new EcommerceRefineMenuFragment(), "root_level_refine_menu").commit();
		enableLeftAndRightSlidingMenu();
		
		// First load: page 1, main list, and refine settings not yet sent, since
		// mEBayProductListInfo is still null.
		requestToGetEBayProductList(currentPage);
	}

	private void setUpViews() {
		// set search view
		mSearchView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "ecommerce_search_bar"), null, false);
		mSearchView.setBackgroundColor(ALCSettings.HEADER_BG_COLOR);
		
		// setting clear button
		clearButton = (ImageButton) mSearchView.findViewById(ALCUtils.getResourceId("id", "btn_clear"));
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				searchField.setText("");
			}
		});
		
		// setting cancel button
		cancelButton = (NBIconButton) mSearchView.findViewById(ALCUtils.getResourceId("id", "btn_cancel"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Cancelling drops the search results and redisplays the main list, with its own
				// paging, without a new request.
				isSearching = false;
				cancelButton.setVisibility(View.GONE);
				refineButton.setVisibility(View.VISIBLE);
				mEBaySearchProductListInfo = null;
				searchField.setText("");
				hideSoftKeyboard();
				
				if(mEBayProductListInfo != null) {
					setAdapterToEBayMenuList(mEBayProductListInfo);
				}
				updateFooterStatusView();
			}
		});
		
		// setting refine button
		refineButton = (NBIconButton) mSearchView.findViewById(ALCUtils.getResourceId("id", "btn_refine"));
		refineButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GAUtils.trackEvent(getIntent().getStringExtra("tab_name"),"Refine");
				showRightSlideMenu(); 
			}
		});
		
		
		// search field
		searchField = (EditText) mSearchView.findViewById(ALCUtils.getResourceId("id", "product_search"));		
		
		// adding text change listener
		searchField.addTextChangedListener(new SearchFieldWatcher());
		
		searchField.setOnEditorActionListener(new SoftKeyListener());
		
		// setting footer view items
		mFooterView = getLayoutInflater().inflate(ALCUtils.getResourceId("layout", "list_footer"), null, false);
		
		mLoadingSpinner = (ProgressBar) mFooterView.findViewById(ALCUtils.getResourceId("id", "loading_spinner"));
		// The spinner stays hidden until the footer is set to LOADING_POSTS.
		mLoadingSpinner.setVisibility(View.GONE);
		mLoadingText = (TextView) mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_text"));
		mLoadingText.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		
		mFooterMainLayout = mFooterView.findViewById(ALCUtils.getResourceId("id", "footer_layout"));
		// The footer asks for the next page only while its text is the "show more" string, that
		// is, after LOAD_MORE_POSTS. Switching to LOADING_POSTS changes that text at once, so
		// later touch events of the same gesture fail the check and send no second request.
		// Returning false lets the list handle the touch too.
		mFooterMainLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ALCUtils.debugLog(LOGID, "Footer Click()");
				String footerText = mLoadingText.getText().toString();
				if (footerText.equalsIgnoreCase(getString(ALCUtils.getResourceId("string", "show_more_text"))) && !isLoading) {
					// set loading footer
					setListFooterStatus(FooterStatus.LOADING_POSTS);
					// Example: with page 2 of 5 shown, this asks for page 3, and on success the
					// handler appends it to the held list.
					currentPage = currentPage + 1;
					requestToGetEBayProductList(currentPage);
				}
				return false;
			}
		});
		
		// add the search view and footer view as header and footer view of pulltorefresh listview
		getListView().addHeaderView(mSearchView, null, true);
		getListView().addFooterView(mFooterView, null, true);		
	}
	
	/**
	 * Shows the cart button for whichever list is on screen. The button is hidden first, so a list
	 * without a cart, or with cart type "none", leaves no button from an earlier list. Only type
	 * "web" does anything on click: it opens the cart URL in an external web view, and only when
	 * the URL is not empty.
	 */
	private void setHeaderButtons() {
		EcommerceProductListInfo productListInfo;
		if (isSearching) {
			// if search screen is open, return search results from mEBaySearchProductListInfo
			productListInfo = mEBaySearchProductListInfo;
		} else {
			// if search screen is not open, return list from mEBayProductListInfo
			productListInfo = mEBayProductListInfo;			
		}

		if(productListInfo != null){
			ImageButton cartButton = getHeaderRightBtn1(40, 31);	
			cartButton.setVisibility(View.GONE);
			
			ShoppingCart shopCartInfo = productListInfo.getShoppingCart();
			
			if(shopCartInfo != null) {
				final String shoppingCartType = shopCartInfo.getType();
				final String shoppingCartUrl = shopCartInfo.getUrl();

				if(!shoppingCartType.equalsIgnoreCase("none")) {
					cartButton.setImageResource(ALCUtils.getResourceId("drawable", "btn_cart"));
					cartButton.setVisibility(View.VISIBLE);
				} else {
					// there is no shopping cart provided by the host owner
					return;
				}
				
				cartButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GAUtils.trackEvent(getIntent().getStringExtra("tab_name"),"View Cart");
						
						if(shoppingCartType.equalsIgnoreCase("web")) {
							if (ALCUtils.isNotEmpty(shoppingCartUrl)) {
								Intent i = new Intent(EcommerceMenuActivity.this, DetailsWebViewActivity.class);
								i.putExtra("launch_url", shoppingCartUrl);
								i.putExtra("webview_type", DetailsWebViewActivity.WebViewType.EXTERNAL);
								i.putExtra("launch_type", 2);
								startActivity(i);
							}
						}
					}
				});
			} 
			
		}
	}
	
	/**
	 * Puts the products of the given list into the adapter and shows the empty text when there are
	 * none. The list's product list must not be null.
	 */
	private void setAdapterToEBayMenuList(EcommerceProductListInfo productListInfo) {
		showLoadingView(false);
		getEBayProductListAdapter().setListData(productListInfo.getProductList());
		getEBayProductListAdapter().notifyDataSetChanged();
		
		if (productListInfo.getProductList().size() > 0) {
			showEmptyTextView(false);
		} else {
			showEmptyTextView(true);
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onRefresh(refreshView);
		
		// Starting again at page 1 makes the handler replace the held list, main or search
		// according to isSearching, rather than append to it.
		currentPage = 1;
		requestToGetEBayProductList(currentPage);
	}
	
	/**
	 * Sends nothing when the intent has no "module_type". A new handler is set before each post so
	 * that the reply goes to EBayProductListHandler. The "JSON" field is added only once a main
	 * list is loaded and at least one refine category yields values.
	 */
	public void requestToGetEBayProductList(final int pageNum) {
		ALCUtils.debugLog(LOGID, "requestToGetEBayProductList()");
		try {
			String moduleName = getIntent().getExtras().getString("module_type");
			if (moduleName != null) {
				String productListUrl;
				List<NameValuePair> postData = new ArrayList<NameValuePair>();
				
				if (mEBayProductListInfo != null) {
					// Refine choices always come from the main list, even while searching, so a
					// search is filtered by the same choices.
					ArrayList<EcommerceRefineCategory> refineSettings = mEBayProductListInfo.getRefineSettings();
					
					JSONArray refineArray = new JSONArray(); 
					createRefineJson(refineArray, refineSettings);
					
					if (refineArray.length() > 0) {
						JSONObject refineObj = new JSONObject();
						refineObj.put("Refine", refineArray);
						String jsonStr = refineObj.toString();
						ALCUtils.debugLog("Refine jsonStr", jsonStr); 
						
						postData.add(new BasicNameValuePair("JSON", jsonStr));
					}				
					
				}
				ALCUtils.debugLog(LOGID, "restaurant id"+GlobalVariables.getInstance().getRestaurantId());
				postData.add(new BasicNameValuePair("rid", GlobalVariables.getInstance().getRestaurantId()));
				postData.add(new BasicNameValuePair("pg", String.valueOf(pageNum)));
		
				// "search" is what separates a search request from a main-list request; otherwise
				// the two differ only in page.
				if (isSearching) {
					// when user searches, send search key word to server
					postData.add(new BasicNameValuePair("search", searchField.getText().toString()));
				} 
					
				// Example: with module type "store", the URL is the API base followed by
				// v2/e_commerce/store/list.php?.
				productListUrl = String.format("%sv2/e_commerce/%s/list.php?", ALCSettings.getApiURL(), moduleName);
				ALCUtils.debugLog("productListUrl", productListUrl); 
				getHttpConnection().setHandler(new EBayProductListHandler());
				getHttpConnection().post(productListUrl, postData, null);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class EBayProductListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				// Only a first page blanks the screen with the loading view; later pages show the
				// footer spinner instead.
				if (currentPage == 1) {
					showLoadingView(true);
				}
				break;

			case HttpConnection.DID_ERROR:
				AlertUtils.showToast(EcommerceMenuActivity.this, AlertUtils.REQUEST_FAILED);
				showLoadingView(false);
				onPullToRefreshComplete();
				// The footer and page go back to those of the list still shown
				updateFooterStatusView();
				break;
				 
			case HttpConnection.DID_SUCCEED:
				String serverResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---Order History:---\n" + serverResponse
						+ "\n---End---");
				ObjectMapper mapper = new ObjectMapper();
				try {
					// Reply fields that EcommerceProductListInfo doesn't map are ignored rather
					// than failing the parse.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					EcommerceProductListInfo productListInfo = mapper.readValue(serverResponse, EcommerceProductListInfo.class);
					
					ArrayList<EcommerceProductItem> productList = productListInfo.getProductList();
					
					EcommerceProductListInfo currentProductListInfo;
					ArrayList<EcommerceRefineCategory> serverReturnedRefineCategoryList = productListInfo.getRefineSettings();

					// The cache holds the refine categories of the previous reply. If the server
					// sends the same categories again, the choices held in the main list are
					// carried into the new reply. Nothing is kept on the first load.
					if(mEBayProductListInfo != null){
						// The file closes with the try, also when reading it fails; a file that
						// can't be read counts as none.
						try (FileInputStream fis = FileLoader.getFileInputStream(FileCache.EBAY_REFINE_SER())) {
							if (!fis.equals(null)) {
								ObjectInputStream ois = new ObjectInputStream(fis);
								ArrayList<EcommerceRefineCategory> cachedRefineCategoryList = (ArrayList<EcommerceRefineCategory>) ois.readObject();

								if (DeepEquals.deepEquals(cachedRefineCategoryList, serverReturnedRefineCategoryList)) {
									// if objects are equal, keep the current refine selections
									productListInfo.setRefineSettings(mEBayProductListInfo.getRefineSettings());
								}
								ois.close();
							}
						} catch  (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e1) {
						} 
					} 
					
					// After each parsed reply, the cache is rewritten with the server's
					// categories, not the user's choices, so resetRefineSettings can read back the
					// server's defaults.
					FileOutputStream fos = FileLoader.getFileOutputStream(FileCache.EBAY_REFINE_SER());
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(serverReturnedRefineCategoryList);
					oos.close();
					
					if (isSearching) {
						currentProductListInfo = mEBaySearchProductListInfo;
					} else {
						currentProductListInfo = mEBayProductListInfo;
					}
					
					// An empty later page leaves the held list as it was; a later page is appended
					// to it. Page 1, even an empty one, replaces it outright, which is why refresh,
					// search and refine all reset currentPage to 1 first.
					if (productList.size() > 0 || currentPage <= 1) {
						// Example: 10 items of page 2 appended to the 20 items of page 1 give 30,
						// and the held page becomes the reply's "2".
						if (currentPage > 1){
							// if the page number is more than 1, it means, it has previous page. Append to previous page.
							currentProductListInfo.appendProductList(productList);
							currentProductListInfo.setCurrentPage(productListInfo.getCurrentPage());
						} else {
							// if it is first page, not append, and return.
							currentProductListInfo = productListInfo;
						}
					}
					
					if (isSearching) {
						mEBaySearchProductListInfo = currentProductListInfo;
					} else {
						mEBayProductListInfo = currentProductListInfo;
					}
					
					// update footer status
					updateFooterStatusView();
					
					if (currentProductListInfo != null) {
						setAdapterToEBayMenuList(currentProductListInfo);
						
						// set refine values to refine menu fragment
						ArrayList<EcommerceRefineCategory> refineSettings = currentProductListInfo.getRefineSettings();
						// For a search reply, these are the main list's choices when the
						// categories matched above, otherwise the server's.
						if (refineSettings != null) {
							EcommerceRefineMenuFragment eRefinefragment = (EcommerceRefineMenuFragment) getSupportFragmentManager().findFragmentByTag("root_level_refine_menu");
							if (eRefinefragment != null) {
								(eRefinefragment.getRefineMenuAdapter()).setRefineCategoryInfo(refineSettings);
							}
						}
					}
					// Runs after the held list is replaced, so the cart button follows the latest
					// reply.
					setHeaderButtons();
					isLoading = false;
					// hide progress bar
					showLoadingView(false);
					
					onPullToRefreshComplete();
					
				} catch (JsonGenerationException e) {
					e.printStackTrace();
					// Parse failures are posted back to this handler as DID_ERROR, so the toast,
					// loading view and footer recover along the error path.
					sendEmptyMessage(HttpConnection.DID_ERROR);
				} catch (JsonMappingException e) {
					e.printStackTrace();
					sendEmptyMessage(HttpConnection.DID_ERROR);
				} catch (IOException e) {
					// A reply that can't be read, or a cache that can't be written, fails as the
					// request does (DID_ERROR).
					e.printStackTrace();
					sendEmptyMessage(HttpConnection.DID_ERROR);
				}
				
				break;

			// Recovers as DID_ERROR does, with a different toast.
			case HttpConnection.NO_CONNECTION:
				AlertUtils.showToast(EcommerceMenuActivity.this, AlertUtils.NO_CONNECTION);
				showLoadingView(false);
				onPullToRefreshComplete();
				updateFooterStatusView();
				break;
				
			}
		}
	}
	
	/**
	 * Typing shows the clear and cancel buttons and hides refine. Emptying the field hides only
	 * the clear button, so cancel stays until it is pressed. Search mode itself begins only with
	 * the search key.
	 */
	private class SearchFieldWatcher implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			if (s.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				refineButton.setVisibility(View.GONE);
				
			} else {
				clearButton.setVisibility(View.GONE);
			}
		}

		public void afterTextChanged(Editable s) {

		}
	}
		
	/**
	 * The search key turns on search mode and asks for page 1, so the reply replaces the search
	 * list. It returns true so the keyboard takes no further action. Any other action returns
	 * false.
	 */
	private class SoftKeyListener implements TextView.OnEditorActionListener {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				isSearching = true;
				currentPage = 1;
				requestToGetEBayProductList(currentPage);
				// hide soft keyboard
				hideSoftKeyboard();
				
				handled = true;
			}
			return handled;
		}
	}
	
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);
		
		Intent intentEcommerceDetail = new Intent(EcommerceMenuActivity.this, EcommerceDetailActivity.class);
		intentEcommerceDetail.putExtra("tab_name", getIntent().getStringExtra("tab_name"));
		
		// The list has a header view, and getItemAtPosition accounts for it, so position is passed
		// to it unchanged. The search bar and footer rows hold no product.
		EcommerceProductItem productItem  = (EcommerceProductItem)l.getItemAtPosition(position);
		if (productItem == null) {
			return;
		}
		// The detail screen is sent the product id and module type, and receives cart data only as
		// below.
		intentEcommerceDetail.putExtra("productID", productItem.getProductId());
		String moduleType = getIntent().getExtras().getString("module_type");
		intentEcommerceDetail.putExtra("module_type", moduleType);
		
		EcommerceProductListInfo productListInfo;
		if (isSearching) {
			// if search screen is open, return search results from mEBaySearchProductListInfo
			productListInfo = mEBaySearchProductListInfo;
		} else {
			// if search screen is not open, return list from mEBayProductListInfo
			productListInfo = mEBayProductListInfo;			
		}

		if(productListInfo != null) {
			ShoppingCart shoppingCartInfo = productListInfo.getShoppingCart();
			
			if (shoppingCartInfo != null) {
				String shoppingCartType = shoppingCartInfo.getType();
				String shoppingCartUrl = shoppingCartInfo.getUrl();
				
				// Cart type and URL are passed only when the type isn't "none", as with the header
				// cart button.
				if(!shoppingCartType.equalsIgnoreCase("none")) {
					intentEcommerceDetail.putExtra("shopping_cart_type", shoppingCartType);
					intentEcommerceDetail.putExtra("shopping_cart_url", shoppingCartUrl);
				}
			}
		}
		
		startActivity(intentEcommerceDetail);
	}

	/**
	 * Before the first reply this returns a new empty list, so callers get a list rather than
	 * null.
	 */
	public ArrayList<EcommerceRefineCategory> getRefineSettings() {
		return mEBayProductListInfo !=null ? mEBayProductListInfo.getRefineSettings() : new ArrayList<EcommerceRefineCategory>();
	}
	
	// adding selection position of refine menu
	public void addRefineSelectedPosition(int pos) {
		// Records the position picked at each deeper refine level; removeRefineSelectedPosition
		// drops the last one when the user backs out.
		mRefineSelectionStack.push(pos);
	}
	
	// remove selection position of refine menu
	public void removeRefineSelectedPosition() {
		// Stack.pop throws EmptyStackException on an empty stack, so each removal must match an
		// earlier addition.
		mRefineSelectionStack.pop();
 	}
	
	/**reset refine settings*/
	public void resetRefineSettings() {			
		
		// The file closes with the try, also when reading it fails
		try (FileInputStream fis = FileLoader.getFileInputStream(FileCache.EBAY_REFINE_SER())) {
			if (!fis.equals(null)) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				try {
					ArrayList<EcommerceRefineCategory> cachedRefineCategoryList = (ArrayList<EcommerceRefineCategory>) ois.readObject();
					// With no list loaded yet there are no settings to reset; the list is asked for
					if (mEBayProductListInfo != null) {
						mEBayProductListInfo.setRefineSettings(cachedRefineCategoryList);
					}
					applyRefine();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				ois.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void applyRefine() {
		// Page 1 makes the handler replace the held list instead of appending the filtered results
		// to it.
		currentPage = 1;
		requestToGetEBayProductList(currentPage);
		
		// close sliding menu
		toggle();
	}
	
	private EBayProductListAdapter getEBayProductListAdapter(){
		// The adapter is created on first use and reused for both the main list and search
		// results.
		if(getListAdapter()==null){
			setListAdapter(new EBayProductListAdapter(EcommerceMenuActivity.this));
		}
		return (EBayProductListAdapter) getListAdapter();
	}
	
	/**
	 * Reads the list on screen. No list or no products gives NO_MORE_POSTS. Otherwise currentPage
	 * and totalPageCount are parsed from the list's strings. Example: "2" of "5" gives
	 * LOAD_MORE_POSTS, and "5" of "5" gives NO_MORE_POSTS. A null page string leaves the footer as
	 * it was.
	 */
	private void updateFooterStatusView() {
		EcommerceProductListInfo productListInfo;
		if (isSearching) {
			// if search screen is open, return search results from mEBaySearchProductListInfo
			productListInfo = mEBaySearchProductListInfo;
		} else {
			// if search screen is not open, return list from mEBayProductListInfo
			productListInfo = mEBayProductListInfo;			
		}
			
		if (productListInfo == null || productListInfo.getProductList().size() <= 0) {
			setListFooterStatus(FooterStatus.NO_MORE_POSTS);
		 } else {
			 String pageNum = productListInfo.getCurrentPage();
				
			 if (pageNum!=null) {
				 currentPage = Integer.parseInt(pageNum); 
				 totalPageCount = Integer.parseInt(productListInfo.getTotalPageCount());
				 
				 if (currentPage < totalPageCount) {
					 // if more pages exist, display "Show More" at footer view
				
					 setListFooterStatus(FooterStatus.LOAD_MORE_POSTS);
				 } else {
					 setListFooterStatus(FooterStatus.NO_MORE_POSTS);
				 }
			 } 
		 }
	}
	
	/**
	 * NO_MORE_POSTS hides the text and spinner but leaves the footer view itself visible. The text
	 * set by LOAD_MORE_POSTS is the one the footer touch handler compares against.
	 */
	private void setListFooterStatus(FooterStatus loadType) {
		ALCUtils.debugLog(LOGID, "setArticleListFooterStatus() : "+loadType);
		ALCUtils.debugLog(LOGID, ""+ mFooterView);
		
		mLoadingText.setVisibility(View.VISIBLE);
		switch (loadType) {
		case LOAD_MORE_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(getString(ALCUtils.getResourceId("string", "show_more_text")));
			mLoadingSpinner.setVisibility(View.GONE);
			break;
			
		case NO_MORE_POSTS:
			mLoadingText.setVisibility(View.GONE);
			mLoadingSpinner.setVisibility(View.GONE);
			break;

		case LOADING_POSTS:
			mFooterView.setVisibility(View.VISIBLE);
			mLoadingText.setText(getString(ALCUtils.getResourceId("string", "loading_text")));
			mLoadingSpinner.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Appends one object with "key" and "values" to refineArray for each category that yields
	 * values and has a non-empty key. "category", "single" and "multiple" categories send the ids
	 * of their values. "boolean" categories send only values equal to "true". An "extension"
	 * category is recursed into, so its sub-items land in the same flat array while it adds no
	 * entry of its own.
	 */
	public void createRefineJson(JSONArray refineArray, ArrayList<EcommerceRefineCategory> refineSettings) {
		try {
			for (int i = 0; i < refineSettings.size(); i++) {
				JSONObject subRefineObj = new JSONObject();
				JSONArray valueArray = new JSONArray();
				EcommerceRefineCategory refineCategory = refineSettings.get(i);
				String refineType = refineCategory.getType();
				
				if(!refineType.equals("extension")) {
					ArrayList<ECommerceRefineValue> refineValues = refineCategory.getRefineValues();
					int refineValuesListSize = refineValues.size();
					if (refineValuesListSize > 0) {
						if (refineType.equals("category") || refineType.equals("single") || refineType.equals("multiple")) {
							for (int j = 0; j < refineValuesListSize; j++) {
								ECommerceRefineValue refineValue = refineValues.get(j);
								String id = refineValue.getId();

								valueArray.put(id);
							}
						} else if (refineType.equals("price")) {
							String priceMin = null;
							String priceMax = null;
							
							for (int k = 0; k < refineValuesListSize; k++) {
								ECommerceRefineValue refineValue = refineValues.get(k);
								String value = refineValue.getValue();
								
								// Any value whose id isn't "MinPrice" counts as the maximum; when
								// there are several, the last one wins.
								if (refineValue.getId().equalsIgnoreCase("MinPrice")) {
									priceMin = value;
								} else {
									priceMax = value;
								}
							}
							
							boolean priceMinIsEmpty = ALCUtils.isEmpty(priceMin);
							boolean priceMaxIsEmpty = ALCUtils.isEmpty(priceMax);
							
							// Example: min "10" and max empty give values "10","0.0", preceded by
							// currencyType when it is set. With both bounds empty the category is
							// skipped.
							if (priceMinIsEmpty && priceMaxIsEmpty) {
								continue;
							} else {
								if (ALCUtils.isNotEmpty(currencyType)) {
									valueArray.put(currencyType);
								}
								
								if (priceMinIsEmpty) {
									priceMin = "0.0";
								} else if (priceMaxIsEmpty) {
									priceMax = "0.0";
								}
								
								valueArray.put(priceMin);
								valueArray.put(priceMax);
							}	
						} else if (refineType.equals("boolean")) {
							for (int j = 0; j < refineValuesListSize; j++) {
								ECommerceRefineValue refineValue = refineValues.get(j);
								String value = refineValue.getValue();
								if (value.equalsIgnoreCase("true")) {
									// no value:sending only when toggle status is ON
									valueArray.put(value);
								}
							}
						}
					}
				} else {
					ArrayList<EcommerceRefineCategory> refineCategories = refineCategory.getSubItems();
					createRefineJson(refineArray, refineCategories);
					
				}
				if (valueArray.length() > 0) {
					String refineKey = refineCategory.getKey();
					if (ALCUtils.isNotEmpty(refineKey)) {
						subRefineObj.put("key", refineKey);
					

						subRefineObj.put("values", valueArray);
						
						refineArray.put(subRefineObj);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
