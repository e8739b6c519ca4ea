package com.belvinor.ui;

/** The screen of the "About us" tab: the activity shell alone. */
public class AboutUsActivity extends BaseActivity {
}
