/*
 * Loads reduced-size bitmaps from local files and keeps them in one BitmapCache keyed by the file
 * path. On a miss, get decodes the file and stores the result. recycleAll recycles every cached
 * bitmap and drops the cache, and the next get recreates it empty.
 */
package com.obvirio.epaper.magazine.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.log.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThumbnailCacheManagerImpl implements IThumbnailCacheManager {
	
	/**
	 * Size passed to the BitmapCache, both here and when get rebuilds it.
	 */
	private int maxSize = 6291456;
	private BitmapCache caches =  null;
	private Context mContext = null;
	/**
	 * Holds the latest decode result while get runs.
	 */
	private Bitmap bitmap = null;
	private BitmapFactory.Options options = null;
	
	public ThumbnailCacheManagerImpl(Context context)
	{
		mContext = context;
		
		caches = new BitmapCache(maxSize);
		
		options = new BitmapFactory.Options(); 

		// Asks the decoder to subsample each side by 6, which it may round down to a power of two,
		// so a thumbnail uses only a small part of the full image's memory.
		options.inSampleSize = 6;
	};
	
	@Override
	public Bitmap get(String key) {
		if (TextUtils.isEmpty(key)){
		  return null;
		}
		
	    Bitmap bitmap = null;		
	    
	    // Rebuilds the cache after recycleAll has set it to null.
	    if(caches == null){
			caches = new BitmapCache(maxSize);
		}		
		
		if(caches.containsKey(key)){
		   bitmap = (Bitmap)caches.get(key);
		}else{
			// Cleared first so that a failed decode is not mistaken for the previous call's
			// bitmap.
			this.bitmap = null;
			try {
				this.bitmap = BitmapFactory.decodeFile(key,options);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			catch (OutOfMemoryError error) {
			   System.gc();
			   
			   error.printStackTrace();
			   Log.e("-----" + error);
			}
			
			// Files that are missing or fail to decode are not cached, so each later get tries the
			// decode again.
			if(this.bitmap == null) {
				Log.w("Invalid key");
				return null;
			}
			caches.put(key, this.bitmap);
			bitmap = this.bitmap;
		}
	
		return bitmap;		
	}

	@Override
	public void recycleAll() {
		if (caches == null) {
			return;
		}
		Set<Map.Entry<String, Bitmap>> set = caches.entrySet(); 
		for(Iterator<Map.Entry<String, Bitmap>> it = set.iterator(); it.hasNext();){
			Map.Entry<String, Bitmap> entry = it.next();
			Bitmap bitmap = entry.getValue();
			if(bitmap!= null && !bitmap.isRecycled())
			{
				bitmap.recycle();
				
				Log.v("recyle bitmap done.");
			}
			
			Log.i("thumbnail recycle all entry getkey = " + entry.getKey());
			Log.i(" entry object = " + entry);
			caches.remove(entry);
		}
		
		// Callers must not draw bitmaps they got before this call, since those bitmaps are now
		// recycled.
		caches = null;
	}

}
