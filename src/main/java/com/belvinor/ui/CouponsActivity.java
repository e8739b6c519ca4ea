package com.belvinor.ui;

/** The screen of the "Coupon" tab: the activity shell alone. */
public class CouponsActivity extends BaseActivity {
}
