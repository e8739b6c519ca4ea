/*
 * Holds app-wide values in public static fields that start with the defaults shown here. Any code
 * may overwrite them, for example with a theme's colours and fonts, and readers see whatever was
 * written last. Only getApiURL is computed: it reads the app package's api_url string resource
 * through ALCUtils.getResourceId on every call.
 */
package com.belvinor.util;

import android.graphics.Color;
import android.graphics.Typeface;

import com.belvinor.BelviNorApplication;

/**
 * App-wide settings: the back end's address, the ids read from the theme, and the colours and
 * fonts that the theme sets for every screen.
 */
public class ALCSettings {
	public static boolean IS_DEMO_APP = false;

	public static String GOOGLE_ANALYTICS_ID = "";
	public static String ALC_ANDROID_PLAY_URL = "";
	public static String NEW_APP_VERSION = "0";
	public static String FB_APP_ID = "";
	public static String SHARE_SERVER_URL = "";
	public static String MENU_ORDER_SERVER_URL = "";
	public static String TWITTER_APP_ID = "";
	public static String ADMOB_ID = "";
	public static String ADMOB_TO_SHOW = "";

	public static int BG_COLOR = Color.WHITE;
	public static int HEADER_BG_COLOR = Color.DKGRAY;
	public static int TITLE_FONT_COLOR = Color.BLACK;
	public static int DESCRIPTION_FONT_COLOR = Color.DKGRAY;
	public static int MENU_CATEGORY_BG_COLOR = Color.LTGRAY;
	public static int MENU_CATEGORY_FONT_COLOR = Color.BLACK;
	public static int TITLE_FONT_SIZE = 16;

	public static Typeface TITLE_FONT_TYPEFACE = Typeface.DEFAULT_BOLD;
	public static Typeface TITLE_FONT_DEFAULT_TYPEFACE = Typeface.DEFAULT;
	public static Typeface DESCRIPTION_FONT_TYPEFACE = Typeface.DEFAULT;
	public static Typeface MENU_CATEGORY_FONT_TYPEFACE = Typeface.DEFAULT_BOLD;
	public static Typeface HELVETICA_BOLD_FONT_TYPEFACE = Typeface.DEFAULT_BOLD;

	/**
	 * 0 until some code writes them, so they don't give the screen size before then.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	/** The back end's base address, ending in "/"; the string resource api_url sets it. */
	public static String getApiURL() {
		// If there is no api_url resource, getIdentifier gives 0 and getString throws
		// Resources.NotFoundException.
		return BelviNorApplication.getAppContext().getString(ALCUtils.getResourceId("string", "api_url"));
	}
}
