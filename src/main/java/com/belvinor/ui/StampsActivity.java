package com.belvinor.ui;

/** The screen of the "Stamp" tab: the activity shell alone. */
public class StampsActivity extends BaseActivity {
}
