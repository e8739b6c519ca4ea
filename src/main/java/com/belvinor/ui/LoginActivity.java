/*
 * Picks the restaurant id at launch. onCreate reads it from the saved login file in the demo
 * build, or from a string resource otherwise, and skips the form when it is found. Without one,
 * onLoginClick takes it from the form instead. Both paths end in openTheme, which stores the id in
 * GlobalVariables before ThemeActivity starts, so the next screen can read it, and then closes
 * this screen so back does not return to it.
 */
package com.belvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belvinor.GlobalVariables;
import com.belvinor.cache.FileCache;
import com.belvinor.cache.FileLoader;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.AlertUtils;

/**
 * The launcher, and the screen that push messages open. A live app knows its restaurant and goes
 * straight on to the theme; the demo app asks for a restaurant id, unless one was saved at login.
 */
public class LoginActivity extends Activity {
	private EditText mRestaurantIdField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String restaurantId = ALCSettings.IS_DEMO_APP
				? FileLoader.getCacheJSONResponseFileAsString(FileCache.LOGIN_RESTID())
				: getString(ALCUtils.getResourceId("string", "restaurant_id"));
		if (ALCUtils.isNotEmpty(restaurantId)) {
			openTheme(restaurantId.trim());
			return;
		}
		// Only with no id does the form get its layout; on the other path mRestaurantIdField stays
		// null and no button is shown to use it.
		setContentView(ALCUtils.getResourceId("layout", "activity_login"));
		mRestaurantIdField = (EditText) findViewById(ALCUtils.getResourceId("id", "restaurant_id_field"));
	}

	public void onLoginClick(View v) {
		String restaurantId = mRestaurantIdField.getText().toString().trim();
		if (restaurantId.length() == 0) {
			AlertUtils.showToast(this, getString(ALCUtils.getResourceId("string", "enter_restaurant_id")));
			return;
		}
		// Another restaurant's cached replies must not show for this one
		FileLoader.clearJSONFileCache();
		// Written after the clearing; the demo app's onCreate reads it back on later launches,
		// which then skip the form.
		FileLoader.cacheJSONResponseAsFile(restaurantId, FileCache.LOGIN_RESTID());
		openTheme(restaurantId);
	}

	private void openTheme(String restaurantId) {
		GlobalVariables.getInstance().setRestaurantId(restaurantId);
		startActivity(new Intent(this, ThemeActivity.class));
		finish();
	}
}
