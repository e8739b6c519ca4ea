package com.belvinor.ui;

/** The screen of the "Order History" tab: the activity shell alone. */
public class OrderHistoryActivity extends BaseActivity {
}
