package com.belvinor.ui;

/** The screen of the "Notification" tab: the activity shell alone. */
public class NotificationHistoryActivity extends BaseActivity {
}
