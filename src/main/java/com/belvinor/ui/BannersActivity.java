package com.belvinor.ui;

/** The screen of the "Banners" tab: the activity shell alone. */
public class BannersActivity extends BaseActivity {
}
