/*
 * Maps a parsed Tab to what the navigation layer needs to show and open it: an icon file name, an
 * image URL chosen by screen size, the Activity class for its type, and a Bundle carrying its
 * title and type under the public key constants. getRequiredTab works the other way and looks up a
 * tab by type in the theme held by GlobalVariables. For e_commerce tabs it also consumes the
 * scanned item id stored there, so that lookup succeeds once per scan.
 */
package com.belvinor.ui;

import android.os.Bundle;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCUtils;

import java.util.Locale;

public class NavigationUtils {

    /**
     * Keys under which getCommonBundle stores the tab's title and type.
     */
    public static final String TAB_NAME = "tab_name";
    public static final String TAB_TYPE = "tab_type";
    public static final String MODULE_TYPE = "module_type";

    /**
     * Joins the type and image date into a file name. For example, type "RSS" and date "42" give
     * "RSS_tab_42.png", so a new image date yields a new name.
     */
    public static String getTabIconName(Tab mTab) {
        return String.format("%s_tab_%s.png", mTab.getType(), mTab.getImageDate());

    }

    /**
     * Returns "" rather than null when no usable URL exists. Large screens prefer the 2x URL and
     * fall back to the normal one when the 2x value is null or empty. Other screens use only the
     * normal URL and never the 2x one.
     */
    public static String getTabImageURL(Tab tabObj) {
        String tabImageURL = "";
        if (ALCUtils.isLargeScreen()) {
            if (tabObj.getImgUrl2x() != null && tabObj.getImgUrl2x().length() != 0) {
                tabImageURL = tabObj.getImgUrl2x();
            } else if (tabObj.getImgUrl() != null && tabObj.getImgUrl().length() != 0) {
                tabImageURL = tabObj.getImgUrl();
            }
        } else {
            if (tabObj.getImgUrl() != null && tabObj.getImgUrl().length() != 0) {
                tabImageURL = tabObj.getImgUrl();
            }
        }
        return tabImageURL;
    }


    /**
     * Compares the tab type case-insensitively against each known name in order, and the first
     * match wins. "Menu" and "Directory" share MenuActivity, and any unknown type falls back to
     * EventActivity, the initial value.
     */
    public static Class<?> getRequiredActivity(Tab mTab) {
        Class<?> reqActivity = EventActivity.class;
        if (mTab.getType().equalsIgnoreCase("Event")) {
            reqActivity = EventActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Notification")) {
            reqActivity = NotificationHistoryActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Version")) {
            reqActivity = VersionActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Links")) {
            reqActivity = LinksActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("About us")) {
            reqActivity = AboutUsActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("QR Scanner")) {
            reqActivity = QRScannerActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Order History")) {
            reqActivity = OrderHistoryActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Location")) {
            reqActivity = LocationActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Gallery")) {
            reqActivity = ImageGalleryActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Guest Book")) {
            reqActivity = GuestbookActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Coupon")) {
            reqActivity = CouponsActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Banners")) {
            reqActivity = BannersActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Menu") || mTab.getType().equalsIgnoreCase("Directory")) {
            reqActivity = MenuActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("RSS")) {
            reqActivity = RSSActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Wordpress")) {
            reqActivity = WPArticlesActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Favorite")) {
            reqActivity = FavoriteActivity.class;
        } else if (mTab.getType().toLowerCase(Locale.US).contains("mobile website")) {
            reqActivity = MobileWebpageActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("Stamp")) {
            reqActivity = StampsActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("More")) {
            reqActivity = MoreActivity.class;
        } else if (mTab.getType().equalsIgnoreCase("e_commerce")) {
            reqActivity = EcommerceMenuActivity.class;
        }

        return reqActivity;
    }

    /**
     * Creates a fresh Bundle on each call, so callers can add their own extras to it.
     */
    public static Bundle getCommonBundle(Tab tab) {

        Bundle b = new Bundle();
        b.putString(TAB_NAME, tab.getTitle());
        b.putString(TAB_TYPE, tab.getType());

        return b;
    }

    /**
     * @param aTabType Tab type
     * @return Tab object
     * Null is returned for an unsupported or missing tab type.
     */
    public static Tab getRequiredTab(String aTabType) {

        // Reads the tab list through the shared ThemeInfo; with no tab list the method returns
        // null.
        ThemeInfo mThemeInfo = GlobalVariables.getInstance().getThemeInfo();

        if (mThemeInfo.getTabsList() != null) {
            int count = mThemeInfo.getTabsList().size();
            Tab sTab = null;
            String tabType = null;
            for (int index = 0; index < count; index++) {
                sTab = mThemeInfo.getTabsList().get(index);
                tabType = sTab.getType();
                // Matching is case-insensitive and returns the first matching tab in list order.
                // For e_commerce, several tabs may share the type, so the loop continues past
                // those whose module does not equal the scanned item id.
                if (tabType.equalsIgnoreCase(aTabType)) {
                    if (!tabType.equalsIgnoreCase("e_commerce")) {
                        return sTab;	//	Case for tab type other than type e_commerce
                    } else {
                        // Return e_commerce tab if its module matches the scanned item id.
                        String scannedItemID = GlobalVariables.getInstance().getScannedItemId();
                        if (scannedItemID != null && sTab.getModule().equalsIgnoreCase(scannedItemID)) {
                            // Clear scanned item id global variable
                            GlobalVariables.getInstance().setScannedItemId(null);
                            return sTab;
                        }
                    }
                }
            }
        }

        return null; // Returning null when tab type is unsupported or not found.
    }
}
