/*
 * Static helpers that reach resources, preferences and system services through
 * BelviNorApplication's application context, so they need no caller context but do need that one
 * to be available. Resources are found by type and name at run time, and styleables by reflection
 * on the package's generated R$styleable class. Preferences live in one private file and are
 * written synchronously with commit. The rest parse theme colours, format amounts, check tabs
 * against the current theme and log only in debug builds.
 */
package com.belvinor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;

import com.a13939751111096022036.BuildConfig;
import com.belvinor.BelviNorApplication;
import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Static helpers shared by every screen: resources by name, preferences, connectivity, colours
 * and logging.
 */
public final class ALCUtils {
	/**
	 * Every preference helper reads and writes this one file.
	 */
	private static final String PREFERENCES_NAME = "belvinor_preferences";

	/** The states of the "show more" footer of a paged list. */
	public enum FooterStatus {
		LOADING_POSTS, LOAD_MORE_POSTS, NO_MORE_POSTS
	}

	private ALCUtils() { }

	private static Context getContext() {
		return BelviNorApplication.getAppContext();
	}

	/**
	 * The id of the resource of the given type and name in the app package. For "styleable" it is
	 * the attribute index R.styleable.name, which only the generated class holds.
	 */
	public static int getResourceId(String type, String name) {
		Context ctx = getContext();
		if ("styleable".equals(type)) {
			Object value = getStyleableField(ctx, name);
			// An int[] styleable or a missing field gives 0 here; getResourceIds returns the
			// arrays.
			return value instanceof Integer ? (Integer) value : 0;
		}
		// Gives 0 when no resource of that type and name exists.
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/** The int[] of a styleable, such as R.styleable.NBIconButton. */
	public static int[] getResourceIds(String type, String name) {
		Object value = getStyleableField(getContext(), name);
		return value instanceof int[] ? (int[]) value : null;
	}

	private static Object getStyleableField(Context ctx, String name) {
		try {
			// Looked up by name on every call; a missing class or field lands in the catch and
			// gives null.
			Field field = Class.forName(ctx.getPackageName() + ".R$styleable").getField(name);
			return field.get(null);
		} catch (Exception e) {
			debugLog("ALCUtils", "No styleable " + name);
			return null;
		}
	}

	public static void debugLog(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debugLogInfo(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static SharedPreferences getSharedPreference() {
		return getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void setBooleanPreference(String key, boolean value) {
		// commit writes synchronously on the calling thread, and its success result is ignored.
		getSharedPreference().edit().putBoolean(key, value).commit();
	}

	public static void setIntPreference(String key, int value) {
		getSharedPreference().edit().putInt(key, value).commit();
	}

	public static void setStringPreference(String key, String value) {
		getSharedPreference().edit().putString(key, value).commit();
	}

	/** Pixels for the given density-independent value. */
	public static int dpToPx(int dp) {
		// For example, 48 dp is 96 px at density 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	public static boolean isEmpty(String value) {
		// Whitespace-only text counts as empty.
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static String getApplicationName() {
		return getContext().getString(getResourceId("string", "app_name"));
	}

	public static String getCurrentApplicationVersion() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Gives an empty string rather than null when the package can't be found.
			return "";
		}
	}

	public static String getDeviceID() {
		return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** True when the section names a tab of the current theme. */
	public static boolean validateTabType(String section) {
		ThemeInfo themeInfo = GlobalVariables.getInstance().getThemeInfo();
		// No theme, no tab list or a null section all give false.
		ArrayList<Tab> tabs = themeInfo == null ? null : themeInfo.getTabsList();
		if (tabs == null || section == null) {
			return false;
		}
		for (Tab tab : tabs) {
			// Tabs are matched by type, ignoring case.
			if (section.equalsIgnoreCase(tab.getType())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isLargeScreen() {
		// Masks out the size bits; large and extra-large screens both pass.
		int size = getContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isNetworkConnectivityAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkConnection(Context ctx) {
		return isNetworkConnectivityAvailable(ctx);
	}

	/** A colour from the theme's "#RRGGBB" or "RRGGBB" text; black when it can't be read. */
	public static int getColorInt(String color) {
		if (isEmpty(color)) {
			return Color.BLACK;
		}
		try {
			// A missing # is added, so "FF8800" and "#FF8800" give the same colour.
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (IllegalArgumentException e) {
			return Color.BLACK;
		}
	}

	/** The header's background: the theme's header colour as a gradient. */
	public static GradientDrawable getHeaderGradient() {
		int color = ALCSettings.HEADER_BG_COLOR;
		// Both stops have the same colour, so the result is a flat fill, read from ALCSettings
		// when this is called.
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color });
	}

	/** The amount with the given number of decimals, such as 12.50 for (2, 12.5). */
	public static String decimalFormattedString(int decimals, double value) {
		// Rounds half up on the double's exact binary value; for example (2, 0.125) gives 0.13 and
		// (0, 2.5) gives 3.
		return new BigDecimal(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
