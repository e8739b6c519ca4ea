/* Temporary placeholder while the real class is left out of the build; deleted when it lands. */
package com.belvinor.ui;

public class DetailsWebViewActivity extends android.app.Activity {
	public enum WebViewType { TWITTER, CART, RSS, EXTERNAL }
}
