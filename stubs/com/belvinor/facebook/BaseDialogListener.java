/*
 * Stand-in for the Facebook SDK sample's dialog listener base: errors and cancels are only logged.
 */
package com.belvinor.facebook;

import android.util.Log;

public abstract class BaseDialogListener implements Facebook.DialogListener {
	public void onFacebookError(FacebookError e) {
		Log.w("Facebook", String.valueOf(e.getMessage()));
	}

	public void onError(DialogError e) {
		Log.w("Facebook", String.valueOf(e.getMessage()));
	}

	public void onCancel() {
	}
}
