/*
 * Process-wide cache of decoded bitmaps keyed by file path. The bitmaps are held through soft
 * references, so the garbage collector may reclaim them. getBitmap is synchronized, so concurrent
 * callers decode one at a time.
 */
package com.obvirio.epaper.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Images read from local files, kept by path while memory allows.
 */
public class ImageCache {

	private static HashMap<String, SoftReference<Bitmap>> sCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * The cached image of the file, read from the file the first time; null if it can't be read.
	 */
	public static synchronized Bitmap getBitmap(String path) {
		SoftReference<Bitmap> ref = sCache.get(path);
		Bitmap bmp = ref != null ? ref.get() : null;
		// Covers both a missing entry and one whose bitmap was reclaimed. A failed decode is not
		// cached, so the file is read again on the next call.
		if (bmp == null) {
			bmp = BitmapFactory.decodeFile(path);
			if (bmp != null) {
				sCache.put(path, new SoftReference<Bitmap>(bmp));
			}
		}
		return bmp;
	}
}
