/*
 * Contract for a url-keyed bitmap cache scoped by Context, with separate memory and disk
 * operations that callers can also use directly.
 */
package com.obvirio.epaper.magazine.core.cache;

import android.content.Context;
import android.graphics.Bitmap;

public interface IBitmapCacheManager {
	public Bitmap getBitmapFromMemory(BitmapCache bitmapCache, String url);	
	public void clear(Context context);
	public void clearAll();
    public Bitmap get(Context context,String url);					
    public void remove(Context context,String url);	
    public void put(Context context,String url, Bitmap bitmap);
    public Bitmap getBitmapFromDisk(String url);
    public void cacheBitmapToDisk(final String url, final Bitmap bitmap);
    public void cacheBitmapToMemory(BitmapCache cache,String url, Bitmap bitmap);
}
