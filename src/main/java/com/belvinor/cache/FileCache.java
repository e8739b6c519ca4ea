/*
 * Keeps the fixed names of the cached files and turns any name into a path inside the app's
 * private files folder. FileLoader, GalleryImageLoader and ImageLoader all build their paths
 * through getFilePath or getCacheDirectory, so changing the folder here moves every cached file.
 */
package com.belvinor.cache;

import android.net.Uri;

import com.belvinor.BelviNorApplication;

import java.io.File;

/** Names and places of the files that the app keeps in its own storage. */
public class FileCache {
	public static String LOGIN_RESTID() {
		return "login_restid.json";
	}

	public static String FREESTYLE_JSON() {
		return "freestyle.json";
	}

	public static String MENU_JSON() {
		return "menu.json";
	}

	public static String DIRECTORY_JSON() {
		return "directory.json";
	}

	public static String GUESTBOOK_POSTS_JSON() {
		return "guestbook_posts.json";
	}

	public static String EBAY_REFINE_SER() {
		return "ebay_refine.ser";
	}

	/** The folder of the cached files. */
	public static File getCacheDirectory() {
		return BelviNorApplication.getAppContext().getFilesDir();
	}

	/** The path of a cached file. */
	public static String getFilePath(String fileName) {
		return new File(getCacheDirectory(), fileName).getAbsolutePath();
	}

	/** A file name made from a URL: the characters that a name can't hold become "_". */
	public static String createFileName(String url) {
		return String.valueOf(url).replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** Where the camera writes a guest-book photo, or null when no folder can take it. */
	public static Uri getGuestbookImageLocationPathUri() {
		File dir = BelviNorApplication.getAppContext().getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is not available, so the private
		// files folder is used instead.
		if (dir == null) {
			dir = getCacheDirectory();
		}
		// mkdirs runs only when the folder is missing; null is returned only when the chosen
		// folder neither exists nor can be created.
		return dir.exists() || dir.mkdirs() ? Uri.fromFile(new File(dir, "guestbook_photo.jpg")) : null;
	}
}
