/*
 * Runs the payment step of a menu order. It shows the bag total, adding any shipping fee, and
 * lists the order settings' payment methods as radio buttons that exclude one another. It also
 * collects billing details from a separate screen. Pay Now turns the bag into JSON and posts it to
 * the pay-now endpoint, and PayNowHandler uses the reply's order number and gateway credentials to
 * complete a cash order at once or to open the PayPal, Judo or DPS screen. onActivityResult sends
 * the gateway's raw result to the order-complete endpoint, or asks the server to cancel the order
 * when the gateway screen is backed out of. Each request first puts its own handler on the shared
 * HTTP connection, and payNowResponse must hold a pay-now reply before any completion or cancel
 * call reads its order number.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.http.HttpConnection;
import com.belvinor.judo.AddCardActivity2;
import com.belvinor.parse.BillingInfo;
import com.belvinor.parse.MenuOrderSettings;
import com.belvinor.parse.OrderComplete;
import com.belvinor.parse.PayNowResponse;
import com.belvinor.parse.PaymentMethod;
import com.belvinor.parse.ShoppingBag;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;
import com.belvinor.util.MenuOrderCache;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.judopay.android.api.action.JudoPayments;
import com.moacreative.dps.DPSPayment;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The inner Handler subclasses hold a reference to this activity; the annotation silences the lint
 * warning about that.
 */
@SuppressLint("HandlerLeak")
public class OrderPaymentActivity extends BaseMenuOrderActivity{
	
	/**
	 * Tag for every debug log line written here.
	 */
	private static final String LOGID = OrderPaymentActivity.class.getSimpleName();
	
	/**
	 * Key under which each radio button's tag Bundle stores its index into the payment method
	 * list; processRadioButtonClick reads it back to find the chosen method.
	 */
	public static final String KEY_OPTION_POSITION = "key.option.position";
	
/*-------------------- Paypal Constant -----------------------------*/	
	private static String PAYPAL_ENVIRONMENT  = "live";
	
/*-------------------- Judo Constant -----------------------------*/	
	private static int SERVER = 3;
	/**
	 * Extra key under which the Judo card screen returns its payment response string, read in
	 * onActivityResult.
	 */
	public static final String KEY_PAYMENT_RESPONSE = "payment.response";
	
/*-------------------- Request Code -----------------------------*/
	public static final int REQUEST_PAYPAL = 292;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; DPS results
	 * are matched by the literal 295 instead of a constant.
	 */
	public static final int REQUEST_JUDO 	= 293;
	public static final int REQUEST_BILLING_ADDRESS 	= 294;
	
/*-------------------- Payment Option Type-----------------------------*/
	public static final String PAYMENT_TYPE_PAYPAL 	= "paypal";
	/**
	 * Compared case-insensitively with the selected method's type in PayNowHandler; a type
	 * matching none of these four gets no branch there, and the progress dialog stays up.
	 */
	public static final String PAYMENT_TYPE_JUDO 	= "judo";
	public static final String PAYMENT_TYPE_DPS 	= "dps";
	public static final String PAYMENT_TYPE_CASH 	= "cash";
	
	/**
	 * Set by startPaypalService so that onDestroy stops the PayPal service only when this screen
	 * started it.
	 */
	private boolean isPaypalServiceStarted = false;
	
/*-------------------- Widgets -----------------------------*/	
	private ProgressDialog progressDialog;
	/**
	 * Shows the chosen billing details, or "Choose" before any are set; tapping it opens the
	 * detail screen.
	 */
	private TextView billingAddress;
	private View billingToView;
	/**
	 * A single Toast is reused for every message, so a new message replaces the text of the one on
	 * screen.
	 */
	private Toast mToastMessage;
	
	/**
	 * The order being paid. It comes from the launching intent, is replaced by the billing
	 * screen's result and is saved to cache in onPause.
	 */
	private ShoppingBag mShoppingBag;
	/**
	 * Reply to the pay-now request, holding the order number that completion and cancel requests
	 * send; it is filled only when a pay-now reply arrives.
	 */
	private PayNowResponse payNowResponse;
	private MenuOrderSettings mMenuOrderSettings;
	/**
	 * Display name of the checked method, used as the analytics event label when Pay Now is
	 * tapped.
	 */
	private String selectedPaymentName = "";
	
	/**
	 * Builds the screen: a reusable empty toast, the gateway settings, the header, the Pay Now
	 * footer, then the total section and payment options. Both builders read the two intent
	 * extras, so those are loaded first.
	 */
	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALCUtils.debugLog(LOGID, "onCreate()");
		mToastMessage = Toast.makeText(this,"",Toast.LENGTH_SHORT);
		// The gateway settings are static, so each creation sets them again.
		SERVER = 3;
		PAYPAL_ENVIRONMENT = "live";
		System.out.println("Live Mode");
		setHeaderText("Payment");
		setHeaderIconImage("ic_header_payment");
		setFooterLeftButton(197, 31, "btn_paynow");
		mBtnFooterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPayNowClick();
			}
		});
		// Both parcelables must be present in the intent; the section builders call methods on
		// them directly.
		mMenuOrderSettings = getIntent().getParcelableExtra("menuOrderSettings");
		mShoppingBag = getIntent().getParcelableExtra("shoppingBag");
		createAndAddTopSectionView();
		createAndAddPaymentMethods();
	}
	
	/**
	 * Adds the section that shows the total. For a shipping order that has a fee it also shows
	 * subtotal and delivery rows and adds the fee: a bag of 20.00 with a fee of 3.50 shows
	 * subtotal 20.00, delivery 3.50 and total 23.50. The new total is written back to the bag, so
	 * clearPaymentShippingFeeInfoFromShoppingBag subtracts the fee when the user leaves.
	 */
	private void createAndAddTopSectionView(){
		View topSectionView = createNewSectionView();
		mMainContainer.addView(topSectionView);
		double totalPrice = mShoppingBag.getTotalPrice();
		// Delivery type must be non-null, and a shipping order must carry shipping info for this
		// check.
		if(mShoppingBag.getDeliveryType().equalsIgnoreCase("shipping") 
				&& mShoppingBag.getShippingInfo().getShippingFee()!=null){
			topSectionView.findViewById(ALCUtils.getResourceId("id","subtotal_container")).setVisibility(View.VISIBLE);
			TextView subTotalText = (TextView)topSectionView.findViewById(ALCUtils.getResourceId("id","subtotal_text"));
			subTotalText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE, Typeface.NORMAL);
			subTotalText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
			
			TextView subTotalValue = (TextView)topSectionView.findViewById(ALCUtils.getResourceId("id","subtotal_value"));
			subTotalValue.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
			subTotalValue.setText(String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(),ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), totalPrice)));
			
			topSectionView.findViewById(ALCUtils.getResourceId("id","delivery_container")).setVisibility(View.VISIBLE);
			TextView deliveryText = (TextView)topSectionView.findViewById(ALCUtils.getResourceId("id","delivery_text"));
			deliveryText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE, Typeface.NORMAL);
			deliveryText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
			
			TextView deliveryValue = (TextView)topSectionView.findViewById(ALCUtils.getResourceId("id","delivery_value"));
			deliveryValue.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
			double shippingFee = mShoppingBag.getShippingInfo().getShippingFee().getFee();
			totalPrice += shippingFee;
			deliveryValue.setText(String.format("%s%s", mMenuOrderSettings.getCurrencySymbol(),ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), shippingFee)));
		}
		TextView totalText = (TextView)topSectionView.findViewById(ALCUtils.getResourceId("id","left_text"));
		totalText.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		totalText.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		totalText.setText("Total");
		TextView totalValue = (TextView)topSectionView.findViewById(ALCUtils.getResourceId("id","right_text"));
		totalValue.setVisibility(View.VISIBLE);
		totalValue.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		// The total carries both currency code and symbol, with digits formatted to the settings'
		// decimal count.
		totalValue.setText(String.format("%s %s%s",mMenuOrderSettings.getCurrencyCode(),
				mMenuOrderSettings.getCurrencySymbol(),
				ALCUtils.decimalFormattedString(mMenuOrderSettings.getCurrencyDecimal(), totalPrice)));
		// Stored so that the pay-now JSON and the gateway amounts include the shipping fee.
		mShoppingBag.setTotalPrice(totalPrice);
	}
	
	/**
	 * Adds one radio button per payment method in list order, then the billing section. Each
	 * button's id and tag both hold its list index, so the click handler can look the method up.
	 * Only one button stays checked because processRadioButtonClick walks the shared
	 * radioButtonList.
	 */
	private void createAndAddPaymentMethods(){
		final ArrayList<RadioButton> radioButtonList = new ArrayList<RadioButton>();
		int size = mMenuOrderSettings.getPaymentMethodList().size();
		for(int i=0;i<size;i++){
			// add the payment option to the mainlayout
			Bundle bundleTag = new Bundle();
			bundleTag.putInt(KEY_OPTION_POSITION, i);
			View paymentOptionView = createNewOptionView();
			RadioButton radioButton = (RadioButton)paymentOptionView.findViewById(ALCUtils.getResourceId("id","radio_option"));
			radioButton.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			radioButton.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			// The id equals the list index, so the ids run from 0 to size-1.
			radioButton.setId(bundleTag.getInt(KEY_OPTION_POSITION));
			radioButton.setText(mMenuOrderSettings.getPaymentMethodList().get(i).getName());
			radioButton.setTag(bundleTag);
			radioButtonList.add(radioButton);
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only a newly checked button is handled. Unchecking the others there fires
					// this listener with false, which does nothing, so the calls don't recurse.
					if(isChecked) processRadioButtonClick(buttonView,radioButtonList);
				}
			});
			mMainContainer.addView(paymentOptionView);
		}
		// Reuses the shipping layout for the billing section and relabels its header "Billing".
		billingToView = this.getLayoutInflater().inflate(ALCUtils.getResourceId("layout","shipping_to_view"),null);
		mMainContainer.addView(billingToView);
		TextView headerShipping = (TextView)billingToView.findViewById(ALCUtils.getResourceId("id","header_shipping"));
		headerShipping.setText("Billing");
		headerShipping.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		headerShipping.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		headerShipping.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		View shippingSeparator = billingToView.findViewById(ALCUtils.getResourceId("id","shipping_separator"));
		shippingSeparator.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		shippingSeparator.setVisibility(View.VISIBLE);
		billingAddress = (TextView)billingToView.findViewById(ALCUtils.getResourceId("id","shipping_address_text"));
		billingAddress.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
		billingAddress.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		billingAddress.setText("Choose");
		billingAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays disabled until onResume, so a double tap cannot open the detail screen
				// twice.
				billingAddress.setEnabled(false);
				pushPersonalDetailActivity();
			}
		});
		// A bag that already holds billing info shows it at once, which also lets Pay Now pass its
		// billing check without a visit to the detail screen.
		if (mShoppingBag.getBillingInfo() != null) {
			updateBillingAddress(mShoppingBag.getBillingInfo());
		}
	}
	
	/**
	 * Unchecks every other button, copies the chosen method's type into the bag and keeps its name
	 * for analytics. PayNowHandler later picks the gateway branch from that type.
	 */
	private void processRadioButtonClick(CompoundButton buttonView,final ArrayList<RadioButton> radioButtonList) {
		for(RadioButton rButton : radioButtonList){
			if(rButton != buttonView) rButton.setChecked(false);
		}
		Bundle bundle = (Bundle)buttonView.getTag();
		String paymentType 	= mMenuOrderSettings.getPaymentMethodList().get(bundle.getInt(KEY_OPTION_POSITION)).getType();
		selectedPaymentName = mMenuOrderSettings.getPaymentMethodList().get(bundle.getInt(KEY_OPTION_POSITION)).getName();
		mShoppingBag.setSelectedPaymentMethod(paymentType);
	}
	
	/**
	 * Opens the detail screen with the current bag; its result comes back under
	 * REQUEST_BILLING_ADDRESS and carries the updated bag.
	 */
	private void pushPersonalDetailActivity() {
		Intent personalDetailIntent = new Intent(OrderPaymentActivity.this,PersonalDetailActivity.class);
		personalDetailIntent.putExtra("entry.type", 32);
		personalDetailIntent.putExtra("shoppingBag", mShoppingBag);
		startActivityForResult(personalDetailIntent,REQUEST_BILLING_ADDRESS);
	}
	
	/**
	 * First and last name share the first line, and phone, email and address each take a line of
	 * their own.
	 */
	private void updateBillingAddress(BillingInfo billingInfo) {
		billingAddress.setText(String.format("%s %s\n%s\n%s\n%s",
				billingInfo.getFirstName(),
				billingInfo.getLastName(),
				billingInfo.getPhone(),
				billingInfo.getEmail(),
				billingInfo.getAddress()));
	}

/*-----------------------------------------------Judo Payment----------------------------------------------------*/	
	
	public void makeOneClickJudoPayment(final Context ctx,final String amount, final String judoID,final String apiToken, final String apiSecret,final String paymentRef,final String customerRef, final String customerEmail, final String customerPhone, final boolean offerPinAccess,final Class<AddCardActivity2> addCardActivityClass,final int serverID) {
    	ALCUtils.debugLog(LOGID, "makeOneClickJudoPayment()");
    	// Initialises Judo with the credentials from the pay-now reply, then opens the card screen
    	// with the amount, the Judo id and the order number as the payment reference. The result
    	// returns under REQUEST_JUDO.
    	JudoPayments.init(ctx, apiToken, apiSecret, judoID, serverID);
        Intent i = new Intent(ctx, addCardActivityClass);
        i.putExtra("JudoPay-amount", amount);
        i.putExtra("JudoPay-judoId", judoID);
        // With PIN access off, as PayNowHandler passes it, the card screen runs in basic mode.
        if (!offerPinAccess) {
            i.putExtra("JudoPay-Mode", "basic");
        }
        i.putExtra("JudoPay-yourPaymentReference", paymentRef);
        // Optional references are added only when non-null; PayNowHandler passes null email and
        // phone, so those extras are omitted.
        if (customerRef != null) {
            i.putExtra("JudoPay-yourConsumerReference",customerRef);
        }
        if (customerEmail != null) {
            i.putExtra("JudoPay-emailAddress",customerEmail);
        }
        if (customerPhone != null) {
            i.putExtra("JudoPay-mobileNumber",customerPhone);
        }
        startActivityForResult(i, REQUEST_JUDO);
    }

/*---------------------------------------------------Paypal Payment----------------------------------------------------*/	
	
	public void makePaypalPayment(BigDecimal paymentAmount,String paymentCurrency,String orderNumber, String paypalClientId, String paypalAccount){
		ALCUtils.debugLog(LOGID, "makePaypalPayment()");
		// The order number becomes the payment's short description, tying the PayPal sale to the
		// server order.
		PayPalPayment payment = new PayPalPayment(paymentAmount, paymentCurrency, orderNumber,PayPalPayment.PAYMENT_INTENT_SALE);
		Intent intent = new Intent(OrderPaymentActivity.this, PaymentActivity.class);
		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		startActivityForResult(intent, REQUEST_PAYPAL);
	}
	
	/**
	 * Serialises the whole bag as indented Jackson JSON and posts it to pay_now.php with
	 * restaurant id, language and device id; PayNowHandler gets the reply. The progress dialog
	 * opens before serialisation so each catch can dismiss it.
	 */
	private void requestToPostPayNowDetails(){
		ALCUtils.debugLog(LOGID, "requestToPostPayNowDetails()");
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
		StringWriter shoppingBagJsonStr = new StringWriter();
		try{
			showProgressDialog("Processing...");
			objectMapper.writeValue(shoppingBagJsonStr, mShoppingBag);
			ALCUtils.debugLog(LOGID, shoppingBagJsonStr.toString());
			// Sets the shared connection's handler before posting; completion and cancel requests
			// set their own handler in the same way.
			getHttpConnection().setHandler(new PayNowHandler());
			// The initial capacity of 2 is only a hint; the list grows to four entries.
			List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
			mPostData.add(new BasicNameValuePair("rid",GlobalVariables.getInstance().getRestaurantId()));
			mPostData.add(new BasicNameValuePair("lang","en"));
			mPostData.add(new BasicNameValuePair("udid",ALCUtils.getDeviceID()));
			mPostData.add(new BasicNameValuePair("JSON",shoppingBagJsonStr.toString()));
			getHttpConnection().post(String.format("%sv2/menu_order/pay_now.php",ALCSettings.getApiURL()), mPostData, null);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			} catch (IOException e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
	}
	
/**
 * Routes screen results. On success the billing result replaces the bag, while Judo, PayPal and
 * DPS each show a wait dialog and post their raw result for order completion. A cancelled result
 * other than billing cancels the server order by number. The one exception is a DPS cancel whose
 * data has "is.newcard" set to true, which cancels nothing.
 */
@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode == REQUEST_BILLING_ADDRESS){
				// The detail screen returns the bag under "mShoppingBag", not the "shoppingBag"
				// key it was sent with.
				mShoppingBag = data.getParcelableExtra("mShoppingBag");
				if (mShoppingBag.getBillingInfo() != null) {
					updateBillingAddress(mShoppingBag.getBillingInfo());
				}
			}else if (requestCode == REQUEST_JUDO) {
				showProgressDialog("Please wait...");
		        // The Judo response string is sent to the server unchanged as rawData.
		        String paymentResponse = data.getExtras().getString(KEY_PAYMENT_RESPONSE);  
		        if(paymentResponse != null){
		        	requestForOrderComplete(paymentResponse,false);
		        }
		    } else if(requestCode == REQUEST_PAYPAL){
		    	showProgressDialog("Please wait...");
		    	PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
		        if (confirm != null) {
		           // The PayPal confirmation is turned into its JSON text for the server.
		           requestForOrderComplete(confirm.toJSONObject().toString(),false);
		        }
		    }else if(requestCode == 295){
		    	// DPS payment result
		    	showProgressDialog("Please wait...");
		    	// For request code 295 the raw XML string is the payload sent for completion.
		    	String dpsResponse = (String)data.getStringExtra("raw_xml");
		        if (dpsResponse != null) {
		           requestForOrderComplete(dpsResponse,false);
		        }
		    }
		} else if (resultCode == RESULT_CANCELED && requestCode != REQUEST_BILLING_ADDRESS) {
			if (requestCode == 295){
				if(data!=null){
					if(!data.getBooleanExtra("is.newcard", false)){
						requestForPaymentCancel(payNowResponse.getOrderNumber());
					}
				}else{
					requestForPaymentCancel(payNowResponse.getOrderNumber());
				}
			}else{
				requestForPaymentCancel(payNowResponse.getOrderNumber());
			}
	    }
	}
	
/**
 * Posts the payment result to the server to complete the order
 * @param paymentResponse
 * @param isCashPayment
 */
	private void requestForOrderComplete(String paymentResponse,boolean isCashPayment){
		// Posts restaurant id, language and the order number from payNowResponse to
		// order_complete.php. A gateway payment adds its raw result as rawData, and a cash payment
		// sends none. OrderCompleteHandler handles the reply.
		ALCUtils.debugLog(LOGID, "requestForOrderComplete()");
		getHttpConnection().setHandler(new OrderCompleteHandler());
		List<NameValuePair> mPostData = new ArrayList<NameValuePair>(2);
		mPostData.add(new BasicNameValuePair("rid",GlobalVariables.getInstance().getRestaurantId()));
		mPostData.add(new BasicNameValuePair("lang","en"));
		mPostData.add(new BasicNameValuePair("on",payNowResponse.getOrderNumber()));
		if(!isCashPayment){
			mPostData.add(new BasicNameValuePair("rawData",paymentResponse));
		}
		getHttpConnection().post(String.format("%sv2/menu_order/order_complete.php",ALCSettings.getApiURL()), mPostData, null);
	}
	
	/**
	 * Sends a GET to order_cancel.php with the order number and restaurant id in the query string;
	 * OrderCancelHandler only logs a successful reply, so the user sees nothing.
	 */
	private void requestForPaymentCancel(String orderNumber){
		ALCUtils.debugLog(LOGID, "requestForPaymentCancel()");
		getHttpConnection().setHandler(new OrderCancelHandler());
		getHttpConnection().get(String.format("%sv2/menu_order/order_cancel.php?on=%s&rid=%s",ALCSettings.getApiURL(),orderNumber,GlobalVariables.getInstance().getRestaurantId()));
	}
	
	/**
	 * Parses the completion reply and ignores unknown fields. A maintenance status wins: it
	 * dismisses the dialog and shows the maintenance message as a toast. Otherwise success opens
	 * the completion dialog and failure shows the server's message, and both dismiss the progress
	 * dialog. A parse failure only dismisses it.
	 */
	private void processToConfirmationScreen(String serverResponse) {
		ALCUtils.debugLog(LOGID, "processToConfirmationScreen()");
		ObjectMapper objectMapper = new ObjectMapper();
		OrderComplete orderComplete = new OrderComplete();
		try {
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			 orderComplete = objectMapper.readValue(serverResponse, OrderComplete.class);
			  if(!orderComplete.getServer_maintenance().isStatus()){
				  if (orderComplete.isSuccess()) {
					  showOrderCompleteAlertMessage("",orderComplete);
				  	}else{
				  		showAlertMessage("",orderComplete.getMessage());
				  	}
			  }else{
				  progressDialog.dismiss();
				  showToastMessage(orderComplete.getServer_maintenance().getMessage());
			  }
		} catch (JsonParseException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		} catch (JsonMappingException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		} catch (IOException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Checks for a payment method first, then for billing info, so only the first missing item is
	 * reported.
	 */
	private void onPayNowClick(){
		boolean isValid = true;
		if(TextUtils.isEmpty(mShoppingBag.getSelectedPaymentMethod())){
			isValid = false;
			showToastMessage("Please choose a payment method");
		}else if(mShoppingBag.getBillingInfo() == null){
			isValid = false;
			showToastMessage("Please add the billing address");
		}
		if(isValid){
			// The button stays disabled until onResume, showNoServerInfoErrorMessage or a failed
			// request enables it again. This prevents a second pay-now request while one is running.
			mBtnFooterLeft.setEnabled(false);
			// Records the chosen method's display name as the analytics label before the request.
			GAUtils.trackEvent("Payment", selectedPaymentName);
			requestToPostPayNowDetails();
		}
	}
	
	/**
	 * Starts the PayPal service with the environment and client id. PayNowHandler calls it just
	 * before opening the payment screen, and the flag lets onDestroy stop it.
	 */
	private void startPaypalService(String clientId) {
	    isPaypalServiceStarted = true;
		PayPalConfiguration payPalConfig = new PayPalConfiguration().environment(PAYPAL_ENVIRONMENT).clientId(clientId);
		Intent intent = new Intent(this, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
		startService(intent);
	}
	
	/**
	 * Non-cancelable dialog with the server message. Its OK opens OrderPaymentConfirmationActivity
	 * with the completion data and the bag, and this activity stays beneath it.
	 */
	private void showOrderCompleteAlertMessage(String title, final OrderComplete orderComplete) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle(title);
		  builder.setCancelable(false);
		  builder.setMessage(orderComplete.getMessage());
		  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
			   dialog.dismiss();
			   Intent paymentConfirmationIntent = new Intent(OrderPaymentActivity.this,OrderPaymentConfirmationActivity.class);
			   paymentConfirmationIntent.putExtra("orderComplete", orderComplete);
			   paymentConfirmationIntent.putExtra("shoppingBag", mShoppingBag);
			   startActivity(paymentConfirmationIntent);
		   }
		  });
		  progressDialog.dismiss();
		  showDialog(builder);
		}
	
/**
 * show alert message with an OK button and dismiss the progress dialog
 * @param title
 * @param message
 */
private void showAlertMessage(String title,String message){
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setTitle(title);
	  builder.setMessage(message);
	  builder.setCancelable(false);
	  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   public void onClick(DialogInterface dialog, int id) {
	    dialog.dismiss();
	   }
	  });
	  progressDialog.dismiss();
	  showDialog(builder);
}

/**
 * Shown when the pay-now reply lacks gateway credentials; Pay Now is re-enabled so the user can
 * try another method.
 */
private void showNoServerInfoErrorMessage(){
	showAlertMessage("", "No information from server.");
	mBtnFooterLeft.setEnabled(true);
}

/**
 * The OK button acts on the server's goto value. "delivery" clears payment and fee data and
 * finishes this screen. "bag" also clears delivery info and reopens ShoppingBagActivity, clearing
 * the activities above it. Any other value only closes the dialog. gotoScreen must be non-null,
 * and the caller has already dismissed the progress dialog.
 */
private void showPayNowErrorAlertMessage(String title,String message,final String gotoScreen){
	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  if(!TextUtils.isEmpty(title)) builder.setTitle(title);
	  builder.setMessage(message);
	  builder.setCancelable(false);
	  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   public void onClick(DialogInterface dialog, int id) {
		   if(gotoScreen.equalsIgnoreCase("delivery")){
			   clearPaymentShippingFeeInfoFromShoppingBag();
			   OrderPaymentActivity.this.finish();
		   }else if(gotoScreen.equalsIgnoreCase("bag")){
			   clearPaymentShippingFeeInfoFromShoppingBag();
			   clearDeliveryInfoFromShoppingBag();
			   Intent shoppingBagIntent = new Intent(OrderPaymentActivity.this,ShoppingBagActivity.class);
			   shoppingBagIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   startActivity(shoppingBagIntent);
		   }
		   dialog.dismiss();
	   }
	  });
	 showDialog(builder);
	}

	@Override
	public void showToastMessage(String message) {
		mToastMessage.setText(message);
		mToastMessage.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		mToastMessage.show();
	}

	@Override
	protected void onCloseClick() {
		clearPaymentShippingFeeInfoFromShoppingBag();
		super.onCloseClick();
	}
	
	/**
	 * Reverses what this screen added. It clears the payment method, subtracts the shipping fee
	 * from the total (23.50 back to 20.00 in the earlier example), and drops billing info unless
	 * the RememberBillingDetail preference, true by default, is set. Each call subtracts the fee
	 * once more, so one call per visit matches the one addition in createAndAddTopSectionView.
	 */
	private void clearPaymentShippingFeeInfoFromShoppingBag(){
		ALCUtils.debugLog(LOGID, "clearPaymentShippingFeeInfoFromShoppingBag()");
		mShoppingBag.setSelectedPaymentMethod("");
		if(mShoppingBag.getShippingInfo()!=null && mShoppingBag.getShippingInfo().getShippingFee()!=null){
			mShoppingBag.setTotalPrice(mShoppingBag.getTotalPrice()-mShoppingBag.getShippingInfo().getShippingFee().getFee());
		}
		boolean rememberLastBillingInfo = ALCUtils.getSharedPreference().getBoolean("RememberBillingDetail", true);
		if(!rememberLastBillingInfo){
			mShoppingBag.setBillingInfo(null);
		}
	}
	
	/**
	 * Clears the fee, pickup info, delivery type and branch so that the bag screen starts the
	 * delivery choice again.
	 */
	private void clearDeliveryInfoFromShoppingBag(){
		ALCUtils.debugLog(LOGID, "clearDeliveryInfoFromShoppingBag()");
		if(mShoppingBag.getShippingInfo()!=null){
			mShoppingBag.getShippingInfo().setShippingFee(null);
		}
		mShoppingBag.setPickupInfo(null);
		mShoppingBag.setDeliveryType("");
		mShoppingBag.setSelectedBranch("");
	}

	@Override
	public void onDeviceBackPressed() {
		ALCUtils.debugLog(LOGID, "onDeviceBackPressed()");
		clearPaymentShippingFeeInfoFromShoppingBag();
	}
	
	@Override
	public void onDestroy() {
		if(isPaypalServiceStarted) stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ALCUtils.debugLog(LOGID, "onResume()");
		mBtnFooterLeft.setEnabled(true);
		billingAddress.setEnabled(true);
	}
	
	@Override
	public void onPause() {
		new MenuOrderCache().saveShoppingBagToCache(mShoppingBag);
		super.onPause();
		GlobalVariables.IS_COMING_FROM_DETAIL_VIEW_FRAGMENT = true;
	}
	
	
/*-------------------------------------  Showing ProgressDialog ---------------------------------------*/
	
	private void showProgressDialog(String message){
		// Each call creates a new dialog and overwrites the field, so later dismiss calls reach
		// only the newest one; onActivityResult, for example, opens a fresh "Please wait..."
		// dialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
/*---------------------------------------------------Handlers--------------------------------------------------*/
	
	private class PayNowHandler extends Handler{
		/**
		 * Both failure cases dismiss the dialog and re-enable Pay Now. On success the reply is
		 * parsed with unknown fields ignored and kept in payNowResponse before any branching.
		 */
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case HttpConnection.DID_ERROR: 
					showToastMessage(AlertUtils.REQUEST_FAILED);
					progressDialog.dismiss();
					mBtnFooterLeft.setEnabled(true);
					break;
				case HttpConnection.NO_CONNECTION:
					showToastMessage(AlertUtils.NO_CONNECTION);
					progressDialog.dismiss();
					mBtnFooterLeft.setEnabled(true);
					break;
				case HttpConnection.DID_SUCCEED:
					// server response received
					String serverResponse = (String)msg.obj;
					ALCUtils.debugLog(LOGID, "---PayNow---\n"+serverResponse+"\n---End---");
					ObjectMapper objectMapper = new ObjectMapper();
	    			payNowResponse = new PayNowResponse();
	    			try {
	    				objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	    				payNowResponse = objectMapper.readValue(serverResponse, PayNowResponse.class);
	    				// Checks run in this order: maintenance, then success, then payment type.
	    				// Cash goes straight to completion with the dialog still showing. Each
	    				// gateway dismisses the dialog, requires at least one credential and then
	    				// opens its screen.
	    				if(!payNowResponse.getServer_maintenance().isStatus()){
	    					if(payNowResponse.isSuccess()){
	    		    			String paymentType 	= mShoppingBag.getSelectedPaymentMethod();
	    		    			if(paymentType.equalsIgnoreCase(PAYMENT_TYPE_CASH)){
	    		    				requestForOrderComplete(serverResponse,true);
	    		    			}else if(paymentType.equalsIgnoreCase(PAYMENT_TYPE_PAYPAL)){
	    		    				progressDialog.dismiss();
	    		    				// The error appears only when client id and account are both
	    		    				// empty; either one is enough to continue.
	    		    				if(TextUtils.isEmpty(payNowResponse.getPaymentInfo().getClientId()) && TextUtils.isEmpty(payNowResponse.getPaymentInfo().getAccount())){
	    		    					showNoServerInfoErrorMessage();
	    		    					return;
	    		    				}
	    		    				startPaypalService(payNowResponse.getPaymentInfo().getClientId());
	    		    				BigDecimal amount = new BigDecimal(0);
	    		    				try{
	    		    					// BigDecimal(double) throws NumberFormatException only for
	    		    					// NaN or infinity. In that case the amount stays 0. PayPal
	    		    					// takes the total rounded to two decimals, as DPS does.
	    		    					amount = new BigDecimal(ALCUtils.decimalFormattedString(2, mShoppingBag.getTotalPrice()));
	    		    				}catch(NumberFormatException e){
	    		    					e.printStackTrace();
	    		    				}
	    		    				// Set before each gateway screen is opened.
	    		    				GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
	    		    				makePaypalPayment(amount,mShoppingBag.getCurrencyCode(), payNowResponse.getOrderNumber(), payNowResponse.getPaymentInfo().getClientId(), payNowResponse.getPaymentInfo().getAccount());
	    		    			}else if(paymentType.equalsIgnoreCase(PAYMENT_TYPE_JUDO)){
	    		    				progressDialog.dismiss();
	    		    				if(TextUtils.isEmpty(payNowResponse.getPaymentInfo().getId()) && TextUtils.isEmpty(payNowResponse.getPaymentInfo().getSecret()) && TextUtils.isEmpty(payNowResponse.getPaymentInfo().getToken())){
	    		    					showNoServerInfoErrorMessage();
	    		    					return;
	    		    				}
	    		    				GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
	    		    				// Judo gets the total through String.valueOf rather than the
	    		    				// two-decimal format, so 23.5 is sent as "23.5". The device id
	    		    				// is the consumer reference, and PIN access is off.
	    		    				makeOneClickJudoPayment(OrderPaymentActivity.this, String.valueOf(mShoppingBag.getTotalPrice()),
	    		    						payNowResponse.getPaymentInfo().getId(), payNowResponse.getPaymentInfo().getToken(), payNowResponse.getPaymentInfo().getSecret(),
	    		    						payNowResponse.getOrderNumber(),ALCUtils.getDeviceID(), null,null,false,AddCardActivity2.class,SERVER);
	    		    			}else if(paymentType.equalsIgnoreCase(PAYMENT_TYPE_DPS)){
	    		    				progressDialog.dismiss();
	    		    				// Card types are copied into an array for DPS, so getCardtypes
	    		    				// must be non-null.
	    		    				String[] cardTypes = payNowResponse.getPaymentInfo().getCardtypes().toArray(new String[payNowResponse.getPaymentInfo().getCardtypes().size()]);
	    		    				// The error appears only when username, password and card
	    		    				// types are all empty.
	    		    				if(TextUtils.isEmpty(payNowResponse.getPaymentInfo().getUsername()) 
	    		    						&& TextUtils.isEmpty(payNowResponse.getPaymentInfo().getPassword()) && cardTypes.length ==0){
	    		    					showNoServerInfoErrorMessage();
	    		    					return;
	    		    				}
	    		    				GlobalVariables.IS_COMING_FROM_DETAIL_VIEW = true;
	    		    				// DPS gets the two-decimal total, the bag's currency code and
	    		    				// the order number along with the card types.
	    		    				DPSPayment.makePayment(OrderPaymentActivity.this,
	    		    						payNowResponse.getPaymentInfo().getUsername(),
	    		    						payNowResponse.getPaymentInfo().getPassword(),
	    		    						ALCUtils.decimalFormattedString(2, mShoppingBag.getTotalPrice()),
	    		    						mShoppingBag.getCurrencyCode(),
	    		    						payNowResponse.getOrderNumber(),
	    		    						cardTypes);
	    		    			}
	    					}else{
	    						progressDialog.dismiss();
	    						// The reply's goto value decides where the dialog's OK leads.
	    						showPayNowErrorAlertMessage("", payNowResponse.getMessage(),payNowResponse.getGoto());
	    					}
	    				}else{
	    					progressDialog.dismiss();
	    					showToastMessage(payNowResponse.getServer_maintenance().getMessage());
	    				}
	    			} catch (JsonGenerationException e) {
	    				e.printStackTrace();
	    				progressDialog.dismiss();
	    			} catch (JsonMappingException e) {
	    				e.printStackTrace();
	    				progressDialog.dismiss();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    				progressDialog.dismiss();
	    			}
				break;
			}
		}
	}
	
	private class OrderCompleteHandler extends Handler{
		/**
		 * Failures dismiss the dialog and show a toast but leave Pay Now as it is; a success reply
		 * goes to processToConfirmationScreen.
		 */
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
				case HttpConnection.DID_ERROR: 
					OrderPaymentActivity.this.progressDialog.dismiss();
					showToastMessage(AlertUtils.REQUEST_FAILED);
					break;
				case HttpConnection.NO_CONNECTION:
					OrderPaymentActivity.this.progressDialog.dismiss();
					showToastMessage(AlertUtils.NO_CONNECTION);
					break;
				case HttpConnection.DID_SUCCEED:
					// server response received
					String serverResponse = (String)msg.obj;
					ALCUtils.debugLog(LOGID, "---Order Complete---\n"+serverResponse+"\n---End---");
					processToConfirmationScreen(serverResponse);
					break;
			}
		}
	}
	
	public class OrderCancelHandler extends Handler{
		/**
		 * Only a successful reply is logged; any other message type is ignored.
		 */
		@Override
		public void handleMessage(Message message) {
			switch(message.what){
				case HttpConnection.DID_SUCCEED:
					// server response received
					String serverResponse = (String)message.obj;
					ALCUtils.debugLog(LOGID, "--- PaymentCancelHandler : Response Start---\n"+serverResponse+"\n---Response End---");
					break;
			}
		}
	}

}
