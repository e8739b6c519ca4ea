package com.belvinor.ui;

/** The screen of the "Mobile Website" tab: the activity shell alone. */
public class MobileWebpageActivity extends BaseActivity {
}
