/*
 * Turns the text of a scanned code into navigation. A link to the store QR page is parsed into a
 * restaurant id, a section and an item id, which set global scan state and open that section. Any
 * other text starting with "http" opens in the in-app web view, and anything else shows an
 * "Invalid format" alert. The host activity comes from the constructor and is cast to BaseActivity
 * to start sections and read the layout type.
 */
package com.belvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.ganalytics.GAUtils;
import com.belvinor.util.ALCUtils;

/**
 * The activity is kept in a field instead of being read from getActivity(), so the methods below
 * can use it even when this fragment is not attached.
 */
@SuppressLint("ValidFragment")
public class LaunchScreen extends Fragment {

    private static final String LOGID = LaunchScreen.class.getSimpleName();
    private Activity mActivity;
    
    @SuppressLint("ValidFragment")
    public LaunchScreen(Activity activity) {
        mActivity = activity;
    }
    
    /**
     * Anything thrown while parsing or navigating is printed and swallowed, so this method never
     * throws to its caller, and no alert is shown in that case.
     */
    @SuppressLint("NewApi")
    public void processScannedResults(String result, int launchType) {
        ALCUtils.debugLog(LOGID, "processScannedResults()");
        ALCUtils.debugLog(LOGID, result);
        try {
            if (result.length() > 0 && result.contains("QRcodes/gotoStore.php?")) {
                // split takes a regex in which "php?" means "ph" and an optional "p", so the
                // literal "?" stays in the second part. For example,
                // "…QRcodes/gotoStore.php?rid=12&section=Menu&itemId=5" gives
                // "?rid=12&section=Menu&itemId=5". Only values are read, so the leftover "?" does
                // no harm.
                String[] urlSplit = result.split("QRcodes/gotoStore.php?");
                ALCUtils.debugLog(LOGID, "urlSplit - size: " + urlSplit.length + "\nValues: " + TextUtils.join("\n", urlSplit));
                if (urlSplit.length > 1) {
                    String rid = null, section = null , itemId = null;
                    // Exactly three "&"-separated pairs are needed, and they are read by position,
                    // not by key: the first value is the restaurant id, the second the section and
                    // the third the item id. For example, "?rid=12&section=Menu&itemId=5" gives
                    // 12, Menu and 5.
                    String[] params = urlSplit[1].split("&");
                    ALCUtils.debugLog(LOGID, "params-size: " + params.length + "\nValues: " + TextUtils.join("\n", params));
                    if (params.length == 3) {
                        for (int i = 0; i < params.length; i++) {
                            String[] paramsValue = params[i].split("=");
                            ALCUtils.debugLog(LOGID, "paramsValue-size: " + paramsValue.length + "\nValues: " + TextUtils.join("\n", paramsValue));
                            // Each pair must split into exactly two parts. "section=" splits into
                            // one part and "a=b=c" into three; both show the alert, and the loop
                            // goes on to the next pair.
                            if (paramsValue.length == 2) {
                                switch (i) {
                                    case 0:
                                        rid = paramsValue[1];
                                        break;
                                    case 1:
                                        section = paramsValue[1];
                                        break;
                                    case 2:
                                        itemId = paramsValue[1];
                                        break;
                    
                                    default:
                                        break;
                                }
                            } else {
                                showAlertMessage("Invalid format");
                            }
                        }
                        
                        ALCUtils.debugLog(LOGID, "rid: " + rid + "\nsection: " + section + "\nitemId: " + itemId);
                        // The code is accepted only for the restaurant that is currently loaded,
                        // compared without regard to case.
                        if (rid.equalsIgnoreCase(GlobalVariables.getInstance().getRestaurantId())) {
                            // The category flag is cleared on every accepted scan and set again
                            // only for MenuCat or DirectoryCat.
                            GlobalVariables.getInstance().setIsMenuCategoryType(false);
                            if (section.equalsIgnoreCase("Event")
                                    || section.equalsIgnoreCase("Menu")
                                    || section.equalsIgnoreCase("Coupon")
                                    || section.equalsIgnoreCase("MenuCat")
                                    || section.equalsIgnoreCase("Directory")
                                    || section.equalsIgnoreCase("DirectoryCat")
                                    || section.equalsIgnoreCase("Mobile Website")
                                    || section.equalsIgnoreCase("e_commerce")
                                ) {
                    
                                // The item id is stored only for the listed sections and only when
                                // it is not "-1". For example, itemId=5 stores "5", while
                                // itemId=-1 leaves the previous value untouched.
                                if ((itemId != null) && (!itemId.equalsIgnoreCase("-1"))) {
                                    GlobalVariables.getInstance().setScannedItemId(itemId);
                                }
                            }
                            // Category sections open their parent tab with the category flag set,
                            // so MenuCat becomes Menu and DirectoryCat becomes Directory.
                            if (section.equalsIgnoreCase("MenuCat")) {
                                GlobalVariables.getInstance().setIsMenuCategoryType(true);
                                section = "Menu";
                            }
                            if (section.equalsIgnoreCase("DirectoryCat")) {
                                GlobalVariables.getInstance().setIsMenuCategoryType(true);
                                section = "Directory";
                            }
                            // A section that validateTabType rejects, even after the renaming
                            // above, shows the alert.
                            if (ALCUtils.validateTabType(section)) {
                                ((BaseActivity) mActivity).startRequiredActivity(section);
                                // disable the sliding menu button when a specific item is opened
                                if ((itemId != null) && (!itemId.equals("-1")) && (!section.equalsIgnoreCase("Coupon"))) {
                                    BaseActivity.headerLeftSlideBtn.setEnabled(false);
                                }
                            } else {
                                showAlertMessage("Invalid format");
                            }
                        } else {
                            showAlertMessage("Invalid format");
                        }
                    } else {
                        showAlertMessage("Invalid format");
                    }
                } else {
                    showAlertMessage("Invalid format");
                }
            } else if (result.startsWith("http") || result.startsWith("https")) {
                GlobalVariables.getInstance().setFreestyleExternalWebsite(true);
                GAUtils.trackDetailPageView("WebBrowser", result);
                Intent externalWebsiteIntent = new Intent(mActivity, DetailsWebViewActivity.class);
                externalWebsiteIntent.putExtra("launch_url", result);
                externalWebsiteIntent.putExtra("webview_type", DetailsWebViewActivity.WebViewType.EXTERNAL);
                externalWebsiteIntent.putExtra("launch_type", launchType);
                mActivity.startActivity(externalWebsiteIntent);
            } else {
                showAlertMessage("Invalid format");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAlertMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);

        // The only button is OK, and it just cancels the dialog.
        builder.setPositiveButton(ALCUtils.getResourceId("string", "button_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.show();
        // The message view is looked up after show(), because the dialog's views exist only once
        // it has been shown.
        TextView messageView = (TextView) alert.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
    }

    /**
     * The outer check against "tabs" is already covered by the inner one, so a section starts only
     * for the "left_sliding" or "freestyle" layout types, compared without regard to case.
     */
    public void launchRequiredTab(String tabType) {
        // call this method for left side-nav bar for freestyle and left sliding layout only
        if (!((BaseActivity) mActivity).getCurrentLayoutType().equalsIgnoreCase("tabs")) {
            if (((BaseActivity) mActivity).getCurrentLayoutType().equalsIgnoreCase("left_sliding") || 
                    ((BaseActivity) mActivity).getCurrentLayoutType().equalsIgnoreCase("freestyle")) {
                ((BaseActivity) mActivity).startRequiredActivity(tabType);
            }
        }
    }
}
