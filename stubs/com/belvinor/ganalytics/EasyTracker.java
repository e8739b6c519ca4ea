/*
 * Stand-in for the Google Analytics EasyTracker (an analytics service, not rebuilt here): it keeps
 * the session state and logs the hits sent; nothing goes over the network.
 */
package com.belvinor.ganalytics;

import android.content.Context;
import android.util.Log;

import com.belvinor.util.ALCSettings;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();

	private Context context;
	private String accountId;
	private boolean sessionActive;

	public static EasyTracker getTracker() {
		return INSTANCE;
	}

	public void setContext(Context ctx) {
		context = ctx == null ? null : ctx.getApplicationContext();
	}

	/** Starts a session for the account id that the theme set in ALCSettings. */
	public void startNewSession() {
		accountId = ALCSettings.GOOGLE_ANALYTICS_ID;
		sessionActive = true;
	}

	public void stopSession() {
		sessionActive = false;
	}

	public boolean isSessionActive() {
		return sessionActive;
	}

	public void trackPageView(String page) {
		record("page " + page);
	}

	public void trackEvent(String category, String action, String label, long value) {
		record("event " + category + "/" + action + "/" + label + "/" + value);
	}

	private void record(String hit) {
		Log.d(TAG, accountId + " " + hit);
	}

}
