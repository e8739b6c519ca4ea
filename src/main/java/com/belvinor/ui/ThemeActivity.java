package com.belvinor.ui;

import android.app.Activity;

/** Placeholder until the theme screen lands. */
public class ThemeActivity extends Activity {
}
