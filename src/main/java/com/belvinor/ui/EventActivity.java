package com.belvinor.ui;

/** The screen of the "Event" tab: the activity shell alone. */
public class EventActivity extends BaseActivity {
}
