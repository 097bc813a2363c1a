/*
 * Keeps decoded bitmaps in memory, grouped by activity, and also saves bitmaps whose url is a
 * network url as PNG files on disk. One shared instance holds a static map from an activity's
 * local class name to one BitmapCache. put, get and remove find that cache by casting the passed
 * context to Activity. The memory key and the disk file name are both the string Common.md5
 * returns for the url. Disk writes run on one background thread, while disk reads in get run on
 * the caller's thread and refill the memory cache.
 */
package com.obvirio.epaper.magazine.core.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.utils.Common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCacheManagerImpl implements IBitmapCacheManager {	
	/**
	 * Created on the first getInstance call, so the context given then fixes the disk cache path
	 * for all later callers.
	 */
	private static BitmapCacheManagerImpl mInstance = null;
	/**
	 * Size passed to each new per-activity BitmapCache.
	 */
	private int maxSize = 8388608;
	// per-activity caches, keyed by the activity's local class name
	private static ConcurrentHashMap caches = null;
	/**
	 * Base path, then a separator, then subdir; set in initData.
	 */
	String diskCachePath;
	private final String subdir = "bitmapcaches";
	/**
	 * Single-thread executor, so disk writes run one at a time in the order they are submitted.
	 */
	private ExecutorService writeThread;
	/**
	 * True only if the cache directory existed or could be created; when false, disk reads return
	 * null and queued writes do nothing.
	 */
	boolean diskCacheEnabled = false;

	private BitmapCacheManagerImpl(){}
	
	private BitmapCacheManagerImpl(Context context){
		initData(context, null);
	}
	
	private BitmapCacheManagerImpl(Context context,String cachePathstr){
		initData(context, cachePathstr);
	}

	public static synchronized BitmapCacheManagerImpl getInstance(Context context) {		
		if(mInstance == null){
			mInstance = new BitmapCacheManagerImpl(context);
		}
		
		return mInstance;		
	}

	@Override
	public void put(Context context, String url, Bitmap bitmap) {
		if(!TextUtils.isEmpty(url) && context != null){
			// The context must be an Activity because of this cast, and all instances of one
			// activity class share this key.
			String key = ((Activity)context).getLocalClassName();
			BitmapCache cache = null;
	    	// The first put for an activity creates its cache; get and remove never create one.
	    	if(!caches.containsKey(key)){
	    		cache = new BitmapCache(maxSize);
	    		caches.put(key, cache);
	    	}else{
	    		cache = (BitmapCache)caches.get(key);
	    	}
	    	
	    	if(cache != null){
	    		// Only network urls also go to disk; file and other urls are kept in memory only.
	    		if(isNetworkUrl(url)){
					cacheBitmapToMemory(cache, url, bitmap);
					cacheBitmapToDisk(url, bitmap);
				}else{
					cacheBitmapToMemory(cache, url, bitmap);
				}
	    	}
		}
	}
	
	public boolean isFileUrl(String url) {
		return URLUtil.isFileUrl(url);
	}

	public boolean isNetworkUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	@Override
	public void cacheBitmapToDisk(final String url, final Bitmap bitmap){
		writeThread.execute(new Runnable() {
			public void run() {
				// Checked when the task runs, not when it is queued, because clear or remove may
				// recycle the bitmap in between.
				if(diskCacheEnabled && !bitmap.isRecycled()){
					BufferedOutputStream bos = null;

					try {
						bos = new BufferedOutputStream(new FileOutputStream(new File(diskCachePath, getCacheKey(url))), 2048);
						// PNG is lossless, so the quality argument of 100 does not change the
						// output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} finally {
						if (bos != null) {
							try {
								bos.flush();
								bos.close();
							} catch (IOException ie) {
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void cacheBitmapToMemory(BitmapCache cache, String url, Bitmap bitmap) {		
		cache.put(getCacheKey(url), bitmap);
	}

	@Override
	public void clear(Context context) {
		clear(((Activity)context).getLocalClassName());
	}
	
	public void clear(String key) {
		if(TextUtils.isEmpty(key)){
			return;
		}
		
		if(caches.containsKey(key)){
			BitmapCache bitmapCache = (BitmapCache)caches.get(key);
			
	        // Each bitmap is recycled before its entry is removed, so callers must not draw
	        // bitmaps they got from a cache that has since been cleared.
	        Iterator it=bitmapCache.entrySet().iterator();
	    
	        while(it.hasNext())  
	        {   
	        	Bitmap bitmap =  (Bitmap)((Map.Entry)it.next()).getValue();
	        	if(bitmap!= null && !bitmap.isRecycled()){
	        		bitmap.recycle();
	        	}
	        	
	        	it.remove();
	        }
	        
	        bitmapCache.clear();
	        
	        // Dropping the key means the next put for this activity starts with a fresh cache.
	        caches.remove(key);
	        
	        // This is only a hint to the runtime.
	        System.gc();
		}
	}

	@Override
	public void clearAll() {
		// The ConcurrentHashMap key enumeration tolerates clear removing keys during this loop.
		Enumeration enu = caches.keys();
		while(enu.hasMoreElements()){
			clear((String)enu.nextElement());
		}
		
		// Only plain files directly inside the cache directory are deleted; the directory itself
		// stays.
		File localdir=new File(diskCachePath);   
	    if(localdir.exists() && localdir.isDirectory()){  
	        File files[]=localdir.listFiles();  
	        for(File file : files){   
	            if(file.exists() && file.isFile()){   
	                file.delete();   
	            }   
	        }   
	    }
	}

	@Override
	public Bitmap get(Context context,String url) {
		 if (TextUtils.isEmpty(url) || context == null){
			 return null;
		 }
		
		 Bitmap bitmap = null;		 
		 
		 String key = ((Activity)context).getLocalClassName();
		 // If this activity has no cache yet, the result is null and the disk is not read, even
		 // for a url saved earlier.
		 if(caches.containsKey(key)){
			BitmapCache cache = (BitmapCache)caches.get(key);
			
			bitmap = getBitmapFromMemory(cache, url);

			// Example: a network url that is no longer in memory but is still on disk is decoded
			// here and put back, so the next get for it is a memory hit.
			if (bitmap == null && isNetworkUrl(url))
			{
				bitmap = getBitmapFromDisk(url);
				if (bitmap != null)
				{
					cacheBitmapToMemory(cache, url, bitmap);
				}
			}
		 }
		
		 return bitmap;     
	}

	@Override
	public Bitmap getBitmapFromDisk(String url) {		
		if(!diskCacheEnabled){
			return null;
		}
		String filePath = getFilePath(url);
		// The decode runs on the caller's thread.
		return new File(filePath).exists() ? BitmapFactory.decodeFile(filePath) : null;
	}

	@Override
	public Bitmap getBitmapFromMemory(BitmapCache cache, String url) {
		return (Bitmap)cache.get(getCacheKey(url));
	}

	public void initData(Context context, String cachePathstr) {
		// The map is static, so it is created only once and later instances share the caches made
		// by earlier ones.
		if(caches == null){
			caches = new ConcurrentHashMap();
		}
		
		StringBuilder pathsb = new StringBuilder();

		// Without a given path, the base is LocalFileManager's "key_image" path.
		if (TextUtils.isEmpty(cachePathstr)) {
			LocalFileManager localeManager = new LocalFileManager(context);
			pathsb.append(localeManager.getPath("key_image"));
		} else {
			pathsb.append(cachePathstr);
		}

		pathsb.append(File.separator).append(subdir);
		diskCachePath = pathsb.toString();

		File file = new File(diskCachePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		diskCacheEnabled = file.exists();
		
	    // Each initData call makes a new executor.
	    writeThread = Executors.newSingleThreadExecutor();
	}

	@Override
	public void remove(Context context, String url) {
		 if (TextUtils.isEmpty(url) || context == null){
			 return;
		 }
		 
		 String key = ((Activity)context).getLocalClassName();
		 // Like get, this does nothing when the activity has no cache, so disk files for its urls
		 // then remain.
		 if(caches.containsKey(key)){
			BitmapCache cache = (BitmapCache)caches.get(key);
			if(cache != null){
				Bitmap bitmap = (Bitmap)cache.remove(getCacheKey(url));
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();	
				}
				
				if(isNetworkUrl(url)){
					File file = new File(diskCachePath,getCacheKey(url));		 		
			 		if(file.exists() && file.isFile()){
			 			file.delete();
			 		}
				}
			}
		 }
	}
	
	/**
	 * The same key names the memory entry and the disk file, so both stores for one url line up; a
	 * null url throws instead of producing a key.
	 */
	final String getCacheKey(String url) {
		StringBuilder builder = new StringBuilder();
		if (url == null) {
			throw new RuntimeException("Null url passed in");
		} else {
			try {
				builder.append(Common.md5(url));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return builder.toString();
	}
	
	/**
	 * Builds the same path that cacheBitmapToDisk opens through new File(diskCachePath, key).
	 */
	private String getFilePath(String url) {
		return new StringBuilder(String.valueOf(diskCachePath)).append(File.separator).append(getCacheKey(url)).toString();
	}
}
