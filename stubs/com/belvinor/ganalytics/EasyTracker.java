/*
 * Stand-in for the Google Analytics EasyTracker (an analytics service, not rebuilt here): it keeps
 * the session state and the hits sent in memory and logs them; nothing goes over the network.
 */
package com.belvinor.ganalytics;

import android.content.Context;
import android.util.Log;

import com.belvinor.util.ALCSettings;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker INSTANCE = new EasyTracker();

	private Context context;
	private String accountId;
	private boolean sessionActive;
	private final List<String> hits = new ArrayList<String>();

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
		hits.add(hit);
		Log.d(TAG, accountId + " " + hit);
	}

	public List<String> getHits() {
		return hits;
	}
}
