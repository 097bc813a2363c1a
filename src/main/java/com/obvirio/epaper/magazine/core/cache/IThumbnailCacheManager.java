/*
 * Contract for fetching thumbnail bitmaps by key and recycling them all at once.
 */
package com.obvirio.epaper.magazine.core.cache;

import android.graphics.Bitmap;

public interface IThumbnailCacheManager {
	public void recycleAll();
	
    public Bitmap get(String key);	
}
