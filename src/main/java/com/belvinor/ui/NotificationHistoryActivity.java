/*
 * Opens the Notification tab's shell after clearing the saved notification_badge_required flag, so
 * the shell built in super.onCreate shows that tab with no badge.
 */
package com.belvinor.ui;

import android.os.Bundle;

import com.belvinor.util.ALCUtils;

/** The screen of the "Notification" tab: the activity shell; opening it clears the tab's badge. */
public class NotificationHistoryActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Before the shell sets its badges, which then gives the tab updateBadge(0, "Notification")
		ALCUtils.setBooleanPreference("notification_badge_required", false);
		super.onCreate(savedInstanceState);
	}
}
