/*
 * Stand-in for the Parse SDK's entry point (a push service, not rebuilt here): it keeps the
 * application id, client key and log level that the app sets; nothing goes over the network.
 */
package com.parse;

import android.content.Context;

public class Parse {
	static Context applicationContext;
	static String applicationId;
	static String clientKey;
	private static int logLevel;

	public static void initialize(Context context, String appId, String key) {
		applicationContext = context.getApplicationContext();
		applicationId = appId;
		clientKey = key;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static String getApplicationId() {
		return applicationId;
	}
}
