/*
 * Reads and writes the files named by FileCache as UTF-8 text, and prunes them by name or ending.
 * Every path comes from FileCache.getFilePath, so all of these methods work in the same private
 * folder. The read and write methods catch IOException and report failure through their return
 * value (false or null) instead of throwing. clearJSONFileCache and getFavoritesCount treat
 * favorites.json and the login file as lasting user state, while other .json and .html files can
 * be thrown away.
 */
package com.belvinor.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.belvinor.util.ALCUtils;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads and writes the cached server responses and files of the app. */
public class FileLoader {
	private static final String LOGID = "FileLoader";
	/** The favourites that the user keeps, a JSON array. */
	public static final String FAVORITES_JSON = "favorites.json";

	/** Writes the content to the named cache file; false when it can't be written. */
	public static boolean cacheJSONResponseAsFile(String content, String fileName) {
		try {
			// Opening the stream truncates any earlier content; close sits in finally so the
			// descriptor is released even when the write throws.
			FileOutputStream out = getFileOutputStream(fileName);
			try {
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Can't cache " + fileName + ": " + e);
			return false;
		}
	}

	/** The content of the named cache file, or null when there is none. */
	public static String getCacheJSONResponseFileAsString(String fileName) {
		try {
			InputStream in = getFileInputStream(fileName);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				// Decoding only after all bytes are gathered keeps multi-byte UTF-8 characters
				// whole when they straddle two 8 KB chunks.
				return bytes.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing file (FileNotFoundException is an IOException) also lands here, so callers
			// get the same null for "absent" and for "unreadable".
			return null;
		}
	}

	public static FileInputStream getFileInputStream(String fileName) throws FileNotFoundException {
		return new FileInputStream(FileCache.getFilePath(fileName));
	}

	/**
	 * The caller owns the returned stream and must close it; an existing file is overwritten, not
	 * appended to.
	 */
	public static FileOutputStream getFileOutputStream(String fileName) throws FileNotFoundException {
		return new FileOutputStream(FileCache.getFilePath(fileName));
	}

	/** The file:// address of a cached file, for a WebView. */
	public static String getFilePath(String fileName) {
		return "file://" + FileCache.getFilePath(fileName);
	}

	public static boolean deleteCacheJSONFile(String fileName) {
		// False both when the file is absent and when the delete fails.
		return new File(FileCache.getFilePath(fileName)).delete();
	}

	/** Deletes every cached file whose name holds the given text. */
	public static void deleteCacheJSONHasFileNameStr(String nameStr) {
		File[] files = FileCache.getCacheDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				// A plain substring test: "menu" removes "menu.json" and also "submenu_x.json";
				// folders such as ImageLoader's "images" are skipped.
				if (file.isFile() && file.getName().contains(nameStr)) {
					file.delete();
				}
			}
		}
	}

	/** Deletes the cached server responses, keeping the saved login and the favourites. */
	public static void clearJSONFileCache() {
		File[] files = FileCache.getCacheDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				// Files with other endings, such as EBAY_REFINE_SER's .ser file, and folders
				// survive.
				if (file.isFile() && (name.endsWith(".json") || name.endsWith(".html"))
						&& !name.equals(FileCache.LOGIN_RESTID()) && !name.equals(FAVORITES_JSON)) {
					file.delete();
				}
			}
		}
	}

	/** The number of favourites kept. */
	public static int getFavoritesCount() {
		String favorites = getCacheJSONResponseFileAsString(FAVORITES_JSON);
		try {
			// Content that is not a JSON array throws JSONException, which is caught below, so an
			// unreadable favourites file counts as zero.
			return favorites == null ? 0 : new JSONArray(favorites).length();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Saves the bitmap as a PNG file. */
	public static boolean storeImage(Bitmap image, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality 100 has no effect; compress's own false result
				// is returned as it is, and the file it opened stays on disk.
				return image.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ALCUtils.debugLog(LOGID, "Can't store " + file + ": " + e);
			return false;
		}
	}

	/** Deletes an object that an older push library kept on disk in its private folder. */
	public static boolean deleteParseLegacyDiskObject(Context ctx, String name) {
		// getDir creates the "Parse" folder when it is missing, so this call can leave an empty
		// folder behind; false when the object was not there.
		return new File(ctx.getDir("Parse", Context.MODE_PRIVATE), name).delete();
	}
}
