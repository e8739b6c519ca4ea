package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.belvinor.GlobalVariables;
import com.belvinor.http.HttpConnection;
import com.belvinor.judo.AddCardActivity2;
import com.belvinor.parse.PaymentInfo;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.judopay.android.api.action.JudoPayments;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.net.URLDecoder;

import org.apache.http.util.EncodingUtils;

@SuppressLint({"NewApi", "SetJavaScriptEnabled", "HandlerLeak"})
public class DetailsWebViewActivity extends BaseHeaderActivity {
	
	private final String LOGID = DetailsWebViewActivity.class.getSimpleName();

	private WebView mWebView;
	private View loadingView;
	
	public static final String KEY_LAUNCH_TYPE 		= "launch_type";
	public static final String KEY_LAUNCH_URL 		= "launch_url";
	public static final String KEY_LAUNCH_HTML 		= "launch_html";
	// Holds a WebViewType read as a Serializable; when the extra is missing, type is null, matches
	// no case and gets the non-cart header and zoom controls.
	public static final String KEY_WEBVIEW_TYPE 	= "webview_type";
	// Result extra from the card payment screen holding the verification string that
	// onActivityResult posts to the confirm page.
	public static final String KEY_PAYMENT_RESPONSE = "payment.response";
	public static final int FREESTYLE = 1;
	public static final int OTHER = 2;
	public static final String PAYMENT_TYPE_JUDO = "judo";
	public static final String PAYMENT_TYPE_PAYPAL = "paypal";
	// Only honoured on CART pages; the query after '?' carries the five payment fields in the
	// order given by the index constants below.
	public static final String PAYMENT_PREFIX = "alc://pay?";
	// Only honoured on CART pages; the text after '?' is URL-decoded and shown in a dialog.
	public static final String LINK_ALERT = "alc://alert?";
	public static final String LINK_CONTINUE_SHOPPING = "alc://continue_shopping";
	// Links ending in these suffixes open in an external player, and this screen then finishes.
	public static final String LINK_FILE_TYPE_MP3 = ".mp3";
	public static final String LINK_FILE_TYPE_MP4 = ".mp4";
	public static final String LINK_FILE_TYPE_3GP = ".3gp";
	//0: method, 1: amount, 2: currency, 3: order number, 4: order name
	public static final int PAYMENT_METHOD = 0;
	// Fields are matched by position, not by key name, so the page must send its parameters in
	// this order.
	public static final int PAYMENT_AMOUNT = 1;
	public static final int PAYMENT_CURRENCY = 2;
	public static final int PAYMENT_ORDERNO = 3;
	public static final int PAYMENT_NAME = 4;
	// Passed as the server id to JudoPayments.init, and set again to 3 on every onCreate.
	public static int SERVER = 3;
	private static PayPalConfiguration payPalConfig;
	private static String PAYPAL_ENVIRONMENT = "live";
	// Request codes that let onActivityResult tell the card result apart from the PayPal result.
	public static final int REQUEST_JUDO = 0;
	public static final int REQUEST_PAYPAL = 1;
	
	//Web Page Type
	public enum WebViewType{
		TWITTER,
		CART,
		RSS,
		EXTERNAL;
	}
	
	// Replaced by the payment-start handlers from the server response; onActivityResult reads its
	// confirm URL, so it must be set before a payment result arrives.
	private PaymentInfo paymentInfo = null;
	// Lets onDestroy stop the PayPal service only when this instance started it.
	private boolean isPaypalServiceStarted = false;
	// The five fields of the last payment link; the handlers, the cancel request and
	// onSaveInstanceState read them, and the array is null until a payment link is clicked.
	private String[] values;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The static fields are reassigned on every creation, so each instance starts from these
		// values whatever an earlier one changed.
		SERVER = 3;
		PAYPAL_ENVIRONMENT = "live";
		
		// Must run before setupViews, which looks up loading_view and detail_webview in this
		// layout.
		addActivityLayout("fragment_external_website");
		setupViews(savedInstanceState);	
		// A payment screen may answer a re-created screen, which still needs the order and its confirm page.
		if (savedInstanceState != null) {
			// Only the confirm URL is carried into the new PaymentInfo, the one field
			// onActivityResult reads.
			values = savedInstanceState.getStringArray("payment.values");
			paymentInfo = new PaymentInfo();
			paymentInfo.setConfirmUrl(savedInstanceState.getString("payment.confirm"));
		}
	}

	// Sets up the header buttons, the WebView settings, the first page load and the WebView
	// clients; type is read once here and captured by the client callbacks.
	private void setupViews(Bundle savedInstanceState) {
		ImageButton mWebReloadButton;
		ImageButton mWebBackButton;
		ImageButton mWebForwardButton;
		ImageButton mWebReloadOrDoneButton;
		ALCUtils.debugLog(LOGID, "setupViews()");
		
		WebViewType type = (WebViewType) getIntent().getSerializableExtra(KEY_WEBVIEW_TYPE);
		ALCUtils.debugLog("WEBVIEW TYPE", ""+type);
		
    	//Images and buttons
    	mWebReloadButton = getHeaderLeftBtn3(40, 31);
    	mWebReloadButton.setImageResource(ALCUtils.getResourceId("drawable" , "btn_square_reload"));	
    	mWebReloadButton.setVisibility(View.VISIBLE);
    	mWebReloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reloadWebView();
			}
		});
    	
    	mWebForwardButton = getHeaderLeftBtn2(37, 37);
    	mWebForwardButton.setImageResource(ALCUtils.getResourceId("drawable" , "ic_forward"));	
    	mWebForwardButton.setVisibility(View.VISIBLE);
    	mWebForwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goForwardWebView();
			}
		});

    	// On cart pages the back button has a wider image and, through goBackWebView, closes the
    	// screen rather than moving back in history.
    	if (type == WebViewType.CART) {
			mWebBackButton = getHeaderLeftBtn1(65, 37);
			mWebBackButton.setImageResource(ALCUtils.getResourceId("drawable" , "btn_back"));	
			mWebBackButton.setVisibility(View.VISIBLE);
			mWebBackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goBackWebView();
				}
			});			
    	} else {
			mWebBackButton = getHeaderLeftBtn1(37, 37);
			mWebBackButton.setImageResource(ALCUtils.getResourceId("drawable" , "ic_back"));	
			mWebBackButton.setVisibility(View.VISIBLE);
			mWebBackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					goBackWebView();
				}
			});						
    	}
    	
    	// The right header button reloads on cart pages, where the left reload button is hidden,
    	// and closes the screen everywhere else.
    	mWebReloadOrDoneButton = getHeaderRightBtn1(40, 31);
		if (type == WebViewType.CART) {
			mWebReloadButton.setVisibility(View.GONE);
			mWebReloadOrDoneButton.setImageResource(ALCUtils.getResourceId("drawable" , "btn_square_reload"));
			mWebReloadOrDoneButton.setVisibility(View.VISIBLE);
			mWebReloadOrDoneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					reloadWebView();
				}
			});	
		} else {
			mWebReloadButton.setVisibility(View.VISIBLE);
			mWebReloadOrDoneButton.setImageResource(ALCUtils.getResourceId("drawable" , "btn_donex"));
			mWebReloadOrDoneButton.setVisibility(View.VISIBLE);
			mWebReloadOrDoneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					closeWebView();
				}
			});	
		}
		
    	if (type == WebViewType.TWITTER || type == WebViewType.EXTERNAL) {
    		mWebReloadOrDoneButton.setVisibility(View.VISIBLE);
    		getHeaderImage().setVisibility(View.GONE);
    	} else if (type == WebViewType.CART){
    		getHeaderImage().setVisibility(View.VISIBLE);
    		mWebReloadOrDoneButton.setVisibility(View.VISIBLE);
			mWebBackButton.setVisibility(View.VISIBLE);
			mWebForwardButton.setVisibility(View.GONE);
    	} else {
    		getHeaderImage().setVisibility(View.GONE);
    	}
    	
    	loadingView = findViewById(ALCUtils.getResourceId("id", "loading_view"));
    	mWebView = (WebView) findViewById(ALCUtils.getResourceId("id", "detail_webview"));
    	
    	mWebView.clearView();
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	mWebView.getSettings().setDomStorageEnabled(true);
    	mWebView.getSettings().setLoadWithOverviewMode(true);
    	mWebView.getSettings().setUseWideViewPort(true);
    	mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    	// A cached copy is used even when stale; the network is used only when nothing is cached.
    	mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    	mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    	
    	if (type == WebViewType.CART) {
    		// Cart pages open at the smallest initial scale and get no built-in zoom controls.
    		mWebView.setInitialScale(1); 
        	mWebView.setBackgroundColor(ALCSettings.BG_COLOR);
    	} else{
       		mWebView.getSettings().setBuiltInZoomControls(true);
    	}
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);    		
    	}
    	
		//Restoring WebView; with nothing to restore, e.g. no page loaded yet, the page is loaded.
    	if (savedInstanceState == null || mWebView.restoreState(savedInstanceState) == null) {
    		// Without a connection only a toast is shown and the WebView stays blank.
    		if (ALCUtils.checkConnection(this)) {
    			String html = getIntent().getStringExtra(KEY_LAUNCH_HTML);
    			if (html != null) {
    				// Inline HTML hides the right and back buttons, so only the left header
    				// buttons remain.
    				mWebReloadOrDoneButton.setVisibility(View.GONE);
        			mWebBackButton.setVisibility(View.GONE);
        			mWebView.loadData(html, "text/html", "UTF-8");		
    			} else {
	    			String url = getIntent().getStringExtra(KEY_LAUNCH_URL);
	    			ALCUtils.debugLogInfo(LOGID, "URL : " + url);
	    			mWebView.loadUrl(Uri.parse(url).toString());
    			}
    		} else {
    			showToastMessage(AlertUtils.NO_CONNECTION);
    		}
    	}
		
    	// Consuming the long click and turning long clicks off stops the WebView's own long-press
    	// handling.
    	mWebView.setOnLongClickListener(new View.OnLongClickListener() {    		
    		@Override
    		public boolean onLongClick(View v) {
    			return true;
    		}
    	});
    	mWebView.setLongClickable(false);

    	mWebView.setWebViewClient(new WebViewClient(){
    		@Override
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
    			ALCUtils.debugLogInfo(LOGID, "URL : " + url);
    			if(url.endsWith(LINK_FILE_TYPE_MP3)){
    				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    				Uri uri = Uri.parse(url);
    				intent.setDataAndType(uri, "audio/*");
    				view.getContext().startActivity(intent);
    				finish();
    			}else if(url.endsWith(LINK_FILE_TYPE_MP4) || url.endsWith(LINK_FILE_TYPE_3GP)){
    				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    				Uri uri = Uri.parse(url);
    				intent.setDataAndType(uri, "video/*");
    				view.getContext().startActivity(intent);
    				finish();
    			} else if(url.startsWith(LINK_CONTINUE_SHOPPING) && type == WebViewType.CART) {
    				finish();
    			} else if (url.startsWith(LINK_ALERT) && type == WebViewType.CART) {
    				showAlertDialog("Alert", extractAlertMessage(url), false);
    			} else if (url.startsWith(PAYMENT_PREFIX) && type == WebViewType.CART) {
    				// A fresh array per link, so fields from an earlier payment link never remain.
    				values = new String[5];
    				extractPaymentParametersFromString(url, values);
    				requestPaymentStart(values[PAYMENT_METHOD], values[PAYMENT_ORDERNO]);
    			} else{
    				view.loadUrl(url); 
    			}
    			return true;
    		}

    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    			super.onPageStarted(view, url, favicon);
    			ALCUtils.debugLog(LOGID , "onPageStarted: " + url);
    			loadingView.setVisibility(View.VISIBLE);
    		}
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    			ALCUtils.debugLog(LOGID , "onPageFinished: " + url);
    			loadingView.setVisibility(View.GONE);
				if (type == WebViewType.CART) {
					// The cart count is refreshed after every cart page finishes loading.
					parseCartCountFromCookies(url);	
				}
    		}
    		@Override
    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    			super.onReceivedError(view, errorCode, description, failingUrl);
    			ALCUtils.debugLog(LOGID, "onReceivedError: "  + failingUrl + "\n" + description + "\n" + errorCode);
    			loadingView.setVisibility(View.GONE);
    			showToastMessage("Unable to load web page");
    		}
    		@Override
    		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    			ALCUtils.debugLog(LOGID, "onReceivedSslError: " + error);
    			// Any certificate error cancels the load, so the page is not shown.
    			handler.cancel();
    		}
    	});

    	mWebView.setWebChromeClient(new WebChromeClient() {
    		public void onProgressChanged(WebView view, int progress) {
    			if(progress < 100) {
    				loadingView.setVisibility(View.VISIBLE);
    			} else {
    				loadingView.setVisibility(View.GONE);
    			}
    		}
    	});		
	}

	// Takes the ALC_cart_count value from the cookies for url and stores it as CART_COUNT. For
	// example, "a=1; ALC_cart_count=3; b=2" is cut to "ALC_cart_count=3; b=2", then to
	// "ALC_cart_count=3", and gives 3. An absent cookie, or a value of zero or less, stores -1.
	private void parseCartCountFromCookies(String url) {
		CookieManager cm = CookieManager.getInstance();
		String cookieStr = cm.getCookie(url);
		ALCUtils.debugLog(LOGID, "Cookie: " + cookieStr);

		String cartCount="";
		if (cookieStr != null && cookieStr.length()>0) {
			if (cookieStr.contains("ALC_cart_count")) {
				cartCount = cookieStr.substring(cookieStr.indexOf("ALC_cart_count="));
				// the last cookie in the string has no trailing ';'
				int end = cartCount.indexOf(";");
				if (end >= 0) {
					cartCount = cartCount.substring(0, end);
				}
				cartCount = cartCount.split("=")[1];
			}
		} 
		ALCUtils.debugLog(LOGID, "CartCount: " + cartCount);
		
		if (cartCount.length() > 0) {
			if (Integer.parseInt(cartCount) > 0 ) {
				ALCUtils.setIntPreference("CART_COUNT", Integer.parseInt(cartCount));	
			} else {
				ALCUtils.setIntPreference("CART_COUNT", -1);
			}
		}else {
			ALCUtils.setIntPreference("CART_COUNT", -1);
		}
	}
	
	// Cart pages close on back; other pages step back in history only while a network is
	// available.
	public void goBackWebView() {
		WebViewType type = (WebViewType) getIntent().getSerializableExtra(KEY_WEBVIEW_TYPE);
		if (type == WebViewType.CART) {
			finish();
		} else {
			if (ALCUtils.isNetworkConnectivityAvailable(this)) {
				mWebView.goBack();
			} else {
				showToastMessage(AlertUtils.NO_CONNECTION);
			}
		}

	}

	// Does nothing when there is no forward history entry.
	public void goForwardWebView() {
		if(mWebView.canGoForward()) {
			if (ALCUtils.isNetworkConnectivityAvailable(this))
				mWebView.goForward();
			else
				showToastMessage(AlertUtils.NO_CONNECTION);
		}
	}

	public void reloadWebView() {
		if (ALCUtils.isNetworkConnectivityAvailable(this))
			mWebView.reload();
		else
			showToastMessage(AlertUtils.NO_CONNECTION);
	}
	
	private void closeWebView() {
		finish();
	}
	
	private void extractPaymentParametersFromString(String url, String[] values) {
		boolean isEmpty = TextUtils.isEmpty(url);
		try { if (!isEmpty) {
			String params = url.substring(url.indexOf('?') + 1);
			String[] token = params.split("&");
			for (int i=0, lnt = token.length-1; i<lnt; ++i) {
				values[i] = token[i].split("=")[1];
				ALCUtils.debugLogInfo(LOGID, values[i]);
			}
		}} catch (IndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}

	private String extractAlertMessage(String url) {
		String message = "";
		if(!TextUtils.isEmpty(url)){try {
			String encoded = url.substring(url.indexOf('?') + 1);
			message = URLDecoder.decode(encoded, "UTF-8");
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}}
		return message;
	}
	
	// Both the method and the order number must be present. "judo", in any case, gets the card
	// handler; any other method gets the PayPal handler. The request reads the API URL plus
	// "v2/payment_start.php?method=judo&oid=77&rid=" followed by the restaurant id.
	private void requestPaymentStart(String method, String orderId) {
		if (!TextUtils.isEmpty(method) && !TextUtils.isEmpty(orderId)) {
			HttpConnection httpConn = new HttpConnection(this);
			if (method.equalsIgnoreCase(PAYMENT_TYPE_JUDO)) {
				httpConn.setHandler(new PaymentStartJudoHandler());
			} else {
				httpConn.setHandler(new PaymentStartPaypalHandler());
			}
			httpConn.get(String.format("%sv2/payment_start.php?method=%s&oid=%s&rid=%s",
					ALCSettings.getApiURL(), method, orderId, GlobalVariables.getInstance().getRestaurantId()));
		} else {
			showToastMessage("No information from the server");
		}
	}
	
	// Initializes the card library with the server-issued credentials and server id, then opens
	// the card screen for REQUEST_JUDO. Optional references are added only when non-null, and a
	// false enablePinRequest adds the basic mode extra.
	public void makeOneClickJudoPayment(Context ctx, String amount, String judoID, String apiToken, 
			String apiSecret, String paymentRef, String customerRef, String emailAddress, 
			String phoneNumber, boolean enablePinRequest, Class<AddCardActivity2> addCardActivity, int serverID) {

		JudoPayments.init(ctx, apiToken, apiSecret, judoID, serverID);
		Intent i = new Intent(ctx, addCardActivity);
		i.putExtra("JudoPay-amount", amount);
		i.putExtra("JudoPay-judoId", judoID);
		if(!enablePinRequest){
			i.putExtra("JudoPay-Mode", "basic");
		}
		i.putExtra("JudoPay-yourPaymentReference", paymentRef);
		if(customerRef != null){
			i.putExtra("JudoPay-yourConsumerReference", customerRef);
		}
		if(emailAddress != null){
			i.putExtra("JudoPay-emailAddress", emailAddress);
		}
		if(phoneNumber != null){
			i.putExtra("JudoPay-mobileNumber", phoneNumber);
		}
		startActivityForResult(i, REQUEST_JUDO);
	}
	
	// Opens the PayPal payment screen with a sale intent for REQUEST_PAYPAL; startPaypalService is
	// called first by PaymentStartPaypalHandler.
	public void makePaypalPayment(BigDecimal amount, String currencyCode, String shortDescription) {
		PayPalPayment payment = new PayPalPayment(amount, currencyCode, shortDescription, PayPalPayment.PAYMENT_INTENT_SALE);
		Intent intent = new Intent(this, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		startActivityForResult(intent, REQUEST_PAYPAL);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ALCUtils.debugLog(LOGID, "onActivityResult()");
		// check whether the payment is successfully done
		if (resultCode == RESULT_OK) {
			Log.i(LOGID, "Successfully payment has done.");
			
			String verification = "";
			if (requestCode == REQUEST_JUDO) {
				verification = data.getExtras().getString(KEY_PAYMENT_RESPONSE);
			} else if (requestCode == REQUEST_PAYPAL) {
				PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
				if (confirm != null) {
					verification = confirm.toJSONObject().toString();
				}
			}
			// The server base URL is joined with the confirm path that the payment-start response
			// or the restored state supplied.
			String redirectUrl = String.format("%s%s", ALCSettings.MENU_ORDER_SERVER_URL, paymentInfo.getConfirmUrl());
			Log.i(LOGID, "redirectUrl : " + redirectUrl);
			Log.i(LOGID, "verification : " + verification);
			// Uri.encode escapes characters such as '&' and '=' in the JSON, so the value stays a
			// single form field.
			String postData = String.format("verification=%s", Uri.encode(verification));

			mWebView.postUrl(redirectUrl, EncodingUtils.getBytes(postData, "UTF-8"));
			
		} else if (resultCode == RESULT_CANCELED) {
			Log.i(LOGID, "Error or User cancelled payment.");
			// The payment screens report both user cancels and errors this way, and both lead to a
			// cancel request for the order.
			requestForPaymentCancel();
		}
	}
	

	// Sends the stored order number to payment_cancel; the response is only logged.
	private void requestForPaymentCancel() {
		String payOrderNo = values[PAYMENT_ORDERNO];
		if (!TextUtils.isEmpty(payOrderNo)) {
			HttpConnection httpConn = new HttpConnection(this);
			httpConn.setHandler(new PaymentCancelHandler());
			httpConn.get(String.format("%sv2/payment_cancel.php?oid=%s&rid=%s", 
					ALCSettings.getApiURL(), payOrderNo, GlobalVariables.getInstance().getRestaurantId()));
		} else {
			showToastMessage("No information from the server");
		}
	}	
	
	//Handlers
	public class PaymentStartJudoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				loadingView.setVisibility(View.VISIBLE);
				break;
			case HttpConnection.DID_ERROR:
				showToastMessage(AlertUtils.REQUEST_FAILED);
				loadingView.setVisibility(View.GONE);
				break;
			case HttpConnection.DID_SUCCEED:
				String JSONResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS PaymentStartJudoHandler: Response Start---\n"+JSONResponse+"\n---Response End---");
				// A null result, or a missing values array, starts no payment.
				paymentInfo = getJSONResponseParseHandler().parsePaymentInfoResponse(JSONResponse);
				if (paymentInfo != null && values != null) {
					// The amount string goes through unchanged, the order number is the payment
					// reference, the device id is the consumer reference, there is no email or
					// phone, and false selects basic mode.
					makeOneClickJudoPayment(DetailsWebViewActivity.this, values[PAYMENT_AMOUNT], 
							paymentInfo.getJudoID(), paymentInfo.getJudoTOKEN(), paymentInfo.getJudoSECRET(),
							values[PAYMENT_ORDERNO], ALCUtils.getDeviceID(), null, null,
							false, AddCardActivity2.class, SERVER);
				} else {
					showToastMessage("No information from the server");
				}
				loadingView.setVisibility(View.GONE);
				break;
			case HttpConnection.NO_CONNECTION:
				showToastMessage(AlertUtils.NO_CONNECTION);
				loadingView.setVisibility(View.GONE);
				break;
			}
		}		
	}
	
	public class PaymentStartPaypalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_START:
				loadingView.setVisibility(View.VISIBLE);
				break;
			case HttpConnection.DID_ERROR:
				showToastMessage(AlertUtils.REQUEST_FAILED);
				loadingView.setVisibility(View.GONE);
				break;
			case HttpConnection.DID_SUCCEED:
				String JSONResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS PaymentStartPaypalHandler : Response Start---\n"+JSONResponse+"\n---Response End---");
				paymentInfo = getJSONResponseParseHandler().parsePaymentInfoResponse(JSONResponse);
				if (paymentInfo != null && values != null) {
					// The PayPal service is started with the server's client id before the payment
					// screen opens.
					startPaypalService(paymentInfo.getPaypalClientId());
					BigDecimal amount = new BigDecimal(0);
					try {
						// Rounds to two decimals, half up; for example "9.995" becomes 10.00 and
						// "12.5" becomes 12.50. An unparseable amount leaves 0.
						amount = new BigDecimal(values[PAYMENT_AMOUNT].trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// The order number serves as the payment's short description.
					makePaypalPayment(amount, values[PAYMENT_CURRENCY], values[PAYMENT_ORDERNO]);	
				} else {
					showToastMessage("No information from the server");
				}
				loadingView.setVisibility(View.GONE);
				break;
			case HttpConnection.NO_CONNECTION:
				showToastMessage(AlertUtils.NO_CONNECTION);
				loadingView.setVisibility(View.GONE);
				break;
			}
		}		
	}	
	
	// Reacts only to success, where it hides the loading view.
	public class PaymentCancelHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpConnection.DID_SUCCEED:
				String JSONResponse = (String) msg.obj;
				ALCUtils.debugLog(LOGID, "---SUCCESS PaymentCancelHandler : Response Start---\n"+JSONResponse+"\n---Response End---");
				loadingView.setVisibility(View.GONE);
				break;
			}
		}		
	}
	
	// Sets the flag that onDestroy checks, then starts the service with a configuration built from
	// PAYPAL_ENVIRONMENT and the client id.
	private void startPaypalService(String clientId) {
		isPaypalServiceStarted = true;
		payPalConfig = new PayPalConfiguration().environment(PAYPAL_ENVIRONMENT).clientId(clientId);
		Intent intent = new Intent(this, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
		startService(intent);
	}
	
    // The title is left out when empty; the dialog has a single OK button that dismisses it.
    private void showAlertDialog(String title, String message, boolean isCancellable) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
    	builder.setMessage(message);
    	builder.setCancelable(isCancellable);
    	builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
    	showDialog(builder);
	}
    
    
    // Posting to a Handler shows the dialog after the current callback, for example
    // shouldOverrideUrlLoading, has returned.
    private void showDialog(final AlertDialog.Builder builder) {
    	Handler handler = new Handler();
    	handler.post(new Runnable() {
    		@Override
			public void run() {
				AlertDialog d = builder.create();
				d.show();
			}
		});
    }
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	mWebView.saveState(outState);
    	outState.putStringArray("payment.values", values);
    	if (paymentInfo != null) {
    		outState.putString("payment.confirm", paymentInfo.getConfirmUrl());
    	}
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	ALCUtils.debugLog(LOGID, "onStop()");
    }

	@Override
	public void onDestroy() {
		// The PayPal service is stopped only if this instance started it.
		if (isPaypalServiceStarted) {
			stopService(new Intent(this, PayPalService.class));	
		}
		super.onDestroy();
		ALCUtils.debugLog(LOGID, "onDestroy()");
    	// Passing true also removes the cache's disk files.
    	mWebView.clearCache(true);
    	// destroy the WebView only after the zoom controls have timed out
    	long delay = ViewConfiguration.getZoomControlsTimeout();
    	mWebView.postDelayed(new Runnable() {			
			@Override
			public void run() {
				mWebView.destroy();
			}
		}, delay);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ALCUtils.debugLog(LOGID, "onPause()");
		// These global flags are set on every pause.
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}

}
