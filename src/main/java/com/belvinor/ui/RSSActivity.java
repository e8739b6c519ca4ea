package com.belvinor.ui;

/** The screen of the "RSS" tab: the activity shell alone. */
public class RSSActivity extends BaseActivity {
}
