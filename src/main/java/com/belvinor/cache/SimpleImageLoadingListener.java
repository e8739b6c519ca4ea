/*
 * Loaders call the bitmap form, which by default forwards to the no-argument form, so a subclass
 * can override either one.
 */
package com.belvinor.cache;

import android.graphics.Bitmap;

/**
 * Told when an image loader has the image; override the form that is needed.
 */
public class SimpleImageLoadingListener {

	public void onLoadingComplete(Bitmap loadedImage) {
		onLoadingComplete();
	}

	public void onLoadingComplete() {
	}
}
