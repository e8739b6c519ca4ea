/*
 * Looks up images in three tiers: a map of soft references in memory, then a file under
 * files/images/<folder>/, then an HTTP download written to that file. DisplayImage is the entry
 * point for the UI thread. getBitmap and getBitmapLocation block and belong on a worker thread.
 * The clear methods remove files and memory entries together, so the two tiers stay in step. One
 * instance per process is reached through getInstance.
 */
package com.belvinor.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.ImageView;

import com.belvinor.BelviNorApplication;
import com.belvinor.util.ALCUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's lazy image loader: an image is kept by its cache name in memory and as a file, and
 * downloaded from its URL off the main thread when neither has it. A file whose name starts with
 * a DIR_ name is kept in that folder, so that the folder can be cleared on its own.
 */
public class ImageLoader {
	private static final String LOGID = "ImageLoader";

	public static final String DIR_RSS = "rss";
	public static final String DIR_ARTICLES = "article";
	public static final String DIR_GUESTBOOK = "guestbook";
	/** The freestyle layout's images, named "freestyleM…" (swiping layout) or "freestyleG…". */
	public static final String DIR_FREESTYLE_M = "freestyleM";
	public static final String DIR_FREESTYLE_G = "freestyleG";
	/**
	 * None of these names is a prefix of another, so at most one matches in getCacheFile; adding
	 * one that is, such as "rss2", would make the later entry in the array win.
	 */
	private static final String[] DIRS = { DIR_RSS, DIR_ARTICLES, DIR_GUESTBOOK, DIR_FREESTYLE_M, DIR_FREESTYLE_G };
	/**
	 * Cache names that match none of DIRS are filed here.
	 */
	private static final String DIR_OTHERS = "others";

	/** The start of the names of the guest book images. */
	public static final String GUESTBOOK_PREFIX = "guestbook";

	private static ImageLoader instance;

	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure; a reclaimed entry stays in
	 * the map with a null referent and is simply read again from its file. The concurrent map lets
	 * executor threads write while the UI thread reads and the clear methods iterate.
	 */
	private final Map<String, SoftReference<Bitmap>> mSoftCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	/**
	 * synchronized so two threads calling it first at the same moment cannot create two instances
	 * with separate memory caches.
	 */
	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Shows the image at once when it is in memory; else loads it off the main thread and sets it
	 * if the view's tag is still the cache name (the view may have been reused meanwhile).
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView,
			final String cacheName, final SimpleImageLoadingListener listener) {
		// A memory hit is handled on the calling thread with no tag check, so the listener is
		// called synchronously here but later on the UI thread otherwise.
		Bitmap bitmap = getFromSoftCache(cacheName);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			listener.onLoadingComplete(bitmap);
			return;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(cacheName, url);
				if (loaded == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Unlike GalleryImageLoader, a null tag rejects the image, so callers must
						// tag the view with the cache name before calling.
						if (cacheName != null && cacheName.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
						listener.onLoadingComplete(loaded);
					}
				});
			}
		});
	}

	/**
	 * The image of the cache name from memory or its file, else downloaded from the URL (an empty
	 * URL only looks in the cache); null when there is none. Blocks: not on the main thread.
	 */
	public Bitmap getBitmap(String cacheName, String url) {
		Bitmap bitmap = getFromSoftCache(cacheName);
		if (bitmap == null) {
			bitmap = loadBitmap(getCacheFile(cacheName), url);
			if (bitmap != null) {
				// Only successful decodes are remembered; a failed load is tried again on the next
				// call.
				mSoftCache.put(cacheName, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * The absolute path of the image file of the cache name, downloaded from the URL when it is not
	 * there yet; null when there is none. Blocks: not on the main thread.
	 */
	public String getBitmapLocation(String url, String cacheName) {
		File file = getCacheFile(cacheName);
		// A file already on disk is returned without using the URL, so a new image under the same
		// cache name is only fetched after the file is cleared.
		if (!file.exists() && ALCUtils.isNotEmpty(url)) {
			download(url, file);
		}
		return file.exists() ? file.getAbsolutePath() : null;
	}

	private Bitmap getFromSoftCache(String cacheName) {
		// A null name counts as a miss here, because ConcurrentHashMap rejects null keys.
		SoftReference<Bitmap> ref = cacheName == null ? null : mSoftCache.get(cacheName);
		return ref == null ? null : ref.get();
	}

	/** Decodes the file, downloading it first from the URL when it is not there. */
	static Bitmap loadBitmap(File file, String url) {
		if (!file.exists() && ALCUtils.isNotEmpty(url)) {
			download(url, file);
		}
		// decodeFile gives null when the file is not a decodable image.
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	private static void download(String url, File file) {
		// The body goes to a ".part" sibling and is renamed once complete, so the real name only
		// appears for a finished download and exists() never sees half an image.
		File part = new File(file.getPath() + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			try {
				// Any status other than 200 writes nothing, so the caller finds no file and
				// returns null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// Creates images/ and its DIR_ sub-folder on first use.
					file.getParentFile().mkdirs();
					copy(conn.getInputStream(), new FileOutputStream(part));
					part.renameTo(file);
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Can't load " + url + ": " + e);
			// Removes a partial download so the next attempt starts afresh; nothing else reaches
			// the caller.
			part.delete();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed whether or not the copy succeeded, so copy takes ownership
			// of the streams passed to it.
			in.close();
			out.close();
		}
	}

	private static File getRootDirectory() {
		return new File(FileCache.getCacheDirectory(), "images");
	}

	private static File getCacheFile(String cacheName) {
		String dir = DIR_OTHERS;
		for (String d : DIRS) {
			if (cacheName.startsWith(d)) {
				dir = d;
			}
		}
		return new File(new File(getRootDirectory(), dir), FileCache.createFileName(cacheName));
	}

	/** Deletes the image files of one DIR_ folder and drops them from memory. */
	public void clearCacheFromSpecifiedDirectory(String dir) {
		// dir serves both as the folder name and as the memory prefix, so it should be a DIR_
		// name; the folder itself stays, only its contents go.
		deleteFiles(new File(getRootDirectory(), dir));
		clearSpecificFilesFromSoftCache(dir);
	}

	/** Deletes every image file the loader keeps and empties its memory. */
	public void clearCompleteCacheDirectory() {
		// The images folder itself remains; only its contents are deleted.
		deleteFiles(getRootDirectory());
		mSoftCache.clear();
	}

	/** Drops from memory the images whose cache name starts with the prefix. */
	public void clearSpecificFilesFromSoftCache(String prefix) {
		// Removing through the key-set iterator is supported by ConcurrentHashMap and does not
		// throw ConcurrentModificationException while loads add entries.
		Iterator<String> names = mSoftCache.keySet().iterator();
		while (names.hasNext()) {
			if (names.next().startsWith(prefix)) {
				names.remove();
			}
		}
	}

	static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children go first because File.delete fails on a folder that is not empty.
				if (file.isDirectory()) {
					deleteFiles(file);
				}
				file.delete();
			}
		}
	}

	/**
	 * Copies the image file into the device's pictures under the photo name and has the media
	 * scanner add it to the gallery; false when there is no file or it can't be copied.
	 */
	public boolean savePhotoToDeviceGallery(File sourceFile, String photoName) {
		if (sourceFile == null || !sourceFile.exists()) {
			return false;
		}
		Context ctx = BelviNorApplication.getAppContext();
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Characters outside the set become "_", so "My photo: 1/2" becomes "My photo_ 1_2".
		String name = photoName.replaceAll("[^A-Za-z0-9 ._-]", "_");
		File target = new File(dir, (name.length() > 0 ? name : "photo") + ".jpg");
		// Counts upward until a name is free: when "Sunset.jpg" is taken, the copy becomes
		// "Sunset_1.jpg", then "Sunset_2.jpg".
		for (int i = 1; target.exists(); i++) {
			target = new File(dir, name + "_" + i + ".jpg");
		}
		try {
			// The folder must exist before FileOutputStream opens the target; the mkdirs result is
			// ignored because an existing folder also gives false.
			dir.mkdirs();
			copy(new FileInputStream(sourceFile), new FileOutputStream(target));
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Can't save " + sourceFile + ": " + e);
			return false;
		}
		// The scan is what makes the copy show in gallery apps; it runs asynchronously and is not
		// awaited, so true means only that the copy was written.
		MediaScannerConnection.scanFile(ctx, new String[] { target.getAbsolutePath() }, null, null);
		return true;
	}
}
