package com.belvinor.ui;

/** The screen of the "Links" tab: the activity shell alone. */
public class LinksActivity extends BaseActivity {
}
