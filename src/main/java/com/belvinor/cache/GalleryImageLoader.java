/*
 * Loads gallery images into ImageViews on a shared two-thread pool. A worker resolves the file by
 * name, lets ImageLoader.loadBitmap download it when it is absent, and posts the bitmap to the
 * main looper. No memory cache is kept, so every call decodes the file again. clearCache removes
 * the files by name prefix.
 */
package com.belvinor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the gallery's images: each is kept as a file of its name among the cached files
 * (FileCache.getFilePath), where saving a photo finds it, and downloaded off the main thread.
 */
public class GalleryImageLoader {

	private static final String[] PREFIXES = { "detail_", "thumb_" };
	/**
	 * Static, so all instances share these two threads and one queue of waiting loads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	private final Handler mHandler;

	public GalleryImageLoader(Context context) {
		// Bound to the main looper, so the posted runnables may touch the view.
		mHandler = new Handler(context.getMainLooper());
	}

	/** The image of the name from its file, else from the URL (empty: the file only). */
	public Bitmap getBitmap(String url, String fileName) {
		return ImageLoader.loadBitmap(new File(FileCache.getFilePath(fileName)), url);
	}

	/**
	 * Loads the image off the main thread and sets it unless the view's tag has become another
	 * name.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final String fileName,
			final SimpleImageLoadingListener listener) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url, fileName);
				// When nothing could be loaded, neither the view nor the listener is told.
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						public void run() {
							Object tag = imageView.getTag();
							// A view with no tag always takes the image, and the listener hears of
							// the load even when a reused view keeps its old image.
							if (tag == null || fileName.equals(tag)) {
								imageView.setImageBitmap(bitmap);
							}
							listener.onLoadingComplete(bitmap);
						}
					});
				}
			}
		});
	}

	/** Deletes the gallery's image files. */
	public void clearCache() {
		File[] files = FileCache.getCacheDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				for (String prefix : PREFIXES) {
					if (file.isFile() && file.getName().startsWith(prefix)) {
						file.delete();
					}
				}
			}
		}
	}
}
