package com.belvinor.ui;

/** The screen of the "Location" tab: the activity shell alone. */
public class LocationActivity extends BaseActivity {
}
