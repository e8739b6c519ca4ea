package com.belvinor.ui;

import android.content.Intent;
import android.os.Bundle;

import com.belvinor.GlobalVariables;
import com.belvinor.parse.Tab;
import com.belvinor.parse.ThemeInfo;
import com.belvinor.util.ALCUtils;

/**
 * The app's start after login, and its return from the background: loads the theme (with its
 * cache, error, account-expired and passcode views) and, once the theme is shown, opens the
 * home screen and finishes.
 */
public class ThemeActivity extends BelviNorTabActivity implements BelviNorTabActivity.ThemeUpdateListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setThemeUpdateListener(this);
	}

	public void onThemeUpdateListener() {
		if (isFinishing()) {
			return;
		}
		ThemeInfo themeInfo = GlobalVariables.getInstance().getThemeInfo();
		Intent intent;
		if (themeInfo.getLayout().equalsIgnoreCase("freestyle")) {
			intent = new Intent(this, FreestyleActivity.class);
		} else {
			// The first tab's screen, opened as BaseActivity.startRequiredActivity opens a tab
			Tab tab = themeInfo.getTabsList().get(0);
			intent = new Intent(this, NavigationUtils.getRequiredActivity(tab));
			intent.putExtra(BaseActivity.TAB_NAME, tab.getTitle());
			intent.putExtra(BaseActivity.TAB_TYPE, tab.getType());
			intent.putExtra(BaseActivity.IS_FROM_MORE, false);
			if (ALCUtils.isNotEmpty(tab.getModule())) {
				intent.putExtra("module_type", tab.getModule());
			}
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/** The home screen (BaseActivity) asks the first-run push question, so it is left for it. */
	@Override
	public void checkIsFirstRunAndShowAlert() {
	}
}
