package com.belvinor.ui;

/** The screen of the "QR Scanner" tab: the activity shell alone. */
public class QRScannerActivity extends BaseActivity {
}
