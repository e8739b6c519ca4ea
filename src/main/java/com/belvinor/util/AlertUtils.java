/*
 * Shows short toasts, either with given text or with one of two string resources picked by a
 * numeric kind.
 */
package com.belvinor.util;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user. */
public class AlertUtils {
	public static final int NO_CONNECTION = 2;
	public static final int REQUEST_FAILED = 3;

	/** The message of a known kind: 2 = no connection, 3 = the request failed. */
	public static void showToast(Context ctx, int id) {
		// Any id other than NO_CONNECTION, not just REQUEST_FAILED, shows the request-failed
		// message.
		String name = id == NO_CONNECTION ? "no_network_connection" : "request_failed";
		showToast(ctx, ctx.getString(ALCUtils.getResourceId("string", name)));
	}

	public static void showToast(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}
}
