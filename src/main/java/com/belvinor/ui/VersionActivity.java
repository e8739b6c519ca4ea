package com.belvinor.ui;

/** The screen of the "Version" tab: the activity shell alone. */
public class VersionActivity extends BaseActivity {
}
