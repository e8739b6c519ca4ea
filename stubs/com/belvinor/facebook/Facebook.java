/*
 * Stand-in for the Facebook sign-in and feed dialog (the legacy Facebook Android SDK's Facebook class).
 * No network: authorize signs in the local stand-in user named by LOCAL_USER_NAME (null: the sign-in is
 * cancelled), request("me") answers with that user (its picture is files/facebook/user.png of the stand-in
 * back end), and the feed dialog keeps its post in WALL.
 */
package com.belvinor.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.belvinor.util.ALCSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class Facebook {
	/** The stand-in setting: the name of the user that a sign-in signs in. */
	public static String LOCAL_USER_NAME = "Local Guest";
	/** The posts that the feed dialog made, oldest first. */
	public static final List<Bundle> WALL = new ArrayList<Bundle>();

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * The SDK opens a sign-in dialog and answers later, while here activity and permissions are
	 * ignored and the listener is called before the method returns.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (LOCAL_USER_NAME == null) {
			listener.onCancel();
			return;
		}
		mAccessToken = mAppId + "|" + userId();
		mAccessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "3600");
		listener.onComplete(values);
	}

	/** Only the "feed" dialog: the post is made as the signed-in user and its id handed back. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		// The SDK opens a web dialog for any action, but this stub handles only feed and reports
		// an error for every other action.
		if (!"feed".equals(action) || !isSessionValid()) {
			listener.onError(new DialogError("Can't open the " + action + " dialog"));
			return;
		}
		Bundle post = new Bundle(parameters);
		post.putString("from", LOCAL_USER_NAME);
		WALL.add(post);
		Bundle values = new Bundle();
		values.putString("post_id", userId() + "_" + WALL.size());
		listener.onComplete(values);
	}

	/** The graph path "me": the signed-in user as JSON. */
	String request(String graphPath) throws FileNotFoundException {
		if (!isSessionValid()) {
			throw new FacebookError("An active access token must be used to query information about the current user.");
		}
		if (!"me".equals(graphPath)) {
			throw new FileNotFoundException(graphPath);
		}
		try {
			JSONObject picture = new JSONObject().put("url", ALCSettings.getApiURL() + "files/facebook/user.png");
			return new JSONObject().put("id", userId()).put("name", LOCAL_USER_NAME)
					.put("picture", new JSONObject().put("data", picture)).toString();
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
	}

	private String userId() {
		return String.valueOf(Math.abs(String.valueOf(LOCAL_USER_NAME).hashCode()));
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
