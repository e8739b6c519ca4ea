package com.belvinor.ui;

/** The screen of the "Favorite" tab: the activity shell alone. */
public class FavoriteActivity extends BaseActivity {
}
