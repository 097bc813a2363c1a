/*
 * A LinkedHashMap in access order, so reads move entries to the end and the eldest entry is the
 * least recently used; every put sums all sizes and trims from the front.
 */
package com.obvirio.epaper.magazine.core.cache;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按字节数限制大小的位图内存缓存，超出上限时先移除最久未访问的位图（不回收）
 */
public class BitmapCache extends LinkedHashMap<String, Bitmap> {
	private static final long serialVersionUID = 1L;

	private final int mMaxBytes;

	public BitmapCache(int maxBytes) {
		super(16, 0.75f, true);
		mMaxBytes = maxBytes;
	}

	/**
	 * Bytes held are row bytes times height, e.g. 400 bytes a row by 300 rows is 120000; null or
	 * recycled bitmaps count 0.
	 */
	private static int sizeOf(Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled() ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public synchronized Bitmap put(String key, Bitmap value) {
		Bitmap old = super.put(key, value);
		long total = 0;
		for (Bitmap bitmap : values()) {
			total += sizeOf(bitmap);
		}
		// 最后放入的一张总是保留
		Iterator<Map.Entry<String, Bitmap>> it = entrySet().iterator();
		while (total > mMaxBytes && size() > 1) {
			Map.Entry<String, Bitmap> eldest = it.next();
			total -= sizeOf(eldest.getValue());
			it.remove();
		}
		return old;
	}

	/**
	 * Synchronized because a get on an access-ordered map reorders its entries.
	 */
	@Override
	public synchronized Bitmap get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized Bitmap remove(Object key) {
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}
}
