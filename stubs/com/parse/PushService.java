/*
 * Stand-in for the Parse SDK's PushService (a push service, not rebuilt here): it keeps the
 * subscribed channels and the default callback activity in SharedPreferences; no push arrives.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PushService {
	private static final String PREFS = "com.parse.push";
	private static final String CHANNELS = "channels";
	private static final String DEFAULT_CALLBACK = "defaultCallback";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> callback) {
		Set<String> channels = getSubscriptions(context);
		channels.add(channel);
		prefs(context).edit().putStringSet(CHANNELS, channels)
				.putString(CHANNELS + "." + channel, callback.getName()).commit();
	}

	public static void unsubscribe(Context context, String channel) {
		Set<String> channels = getSubscriptions(context);
		channels.remove(channel);
		prefs(context).edit().putStringSet(CHANNELS, channels).remove(CHANNELS + "." + channel).commit();
	}

	/** A copy of the channels subscribed to. */
	public static Set<String> getSubscriptions(Context context) {
		return new HashSet<String>(prefs(context).getStringSet(CHANNELS, new HashSet<String>()));
	}

	/** The activity that a push without a channel opens; null clears it. */
	public static void setDefaultPushCallback(Context context, Class<? extends Activity> callback) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (callback == null) {
			editor.remove(DEFAULT_CALLBACK);
		} else {
			editor.putString(DEFAULT_CALLBACK, callback.getName());
		}
		editor.commit();
	}

}
