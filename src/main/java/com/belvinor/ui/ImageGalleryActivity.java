package com.belvinor.ui;

/** The screen of the "Gallery" tab: the activity shell alone. */
public class ImageGalleryActivity extends BaseActivity {
}
