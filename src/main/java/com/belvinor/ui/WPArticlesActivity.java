package com.belvinor.ui;

/** The screen of the "Wordpress" tab: the activity shell alone. */
public class WPArticlesActivity extends BaseActivity {
}
