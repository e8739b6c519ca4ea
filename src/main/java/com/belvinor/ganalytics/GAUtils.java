/*
 * Static wrappers that shape screen and action names and pass them to the tracker from
 * EasyTracker.getTracker(), so callers hold no tracker reference.
 */
package com.belvinor.ganalytics;

/** Analytics calls of the screens, sent through the EasyTracker. */
public class GAUtils {
	/** A tab's screen was shown. */
	public static void trackPageView(String page) {
		EasyTracker.getTracker().trackPageView(page);
	}

	/** A detail page of a section, such as ("WebBrowser", url). */
	public static void trackDetailPageView(String section, String detail) {
		EasyTracker.getTracker().trackPageView(section + "/" + detail);
	}

	/** An action on a screen, such as ("Home", "Slider Pressed"). */
	public static void trackEvent(String category, String action) {
		EasyTracker.getTracker().trackEvent(category, action, null, 0);
	}

	/** An action on one item of a screen, such as (tab, item title, "Share"). */
	public static void trackDetailEvent(String category, String label, String action) {
		// label comes second here but third in the tracker call; the value is always 0.
		EasyTracker.getTracker().trackEvent(category, action, label, 0);
	}
}
