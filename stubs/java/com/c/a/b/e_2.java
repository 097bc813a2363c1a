// Stand-in for com.c.a.b.e_2, the obfuscated name of Universal Image Loader's
// DisplayImageOptions.Builder. Each call is handed on to UIL 1.9.5's builder.
// The no-arg flags follow the builder's order (reset view, memory cache, disc cache); the
// callers' own comments name a(boolean) the memory cache and c() the SD-card cache.
package com.c.a.b;

import android.graphics.Bitmap;

import com.c.a.b.a.e;
import com.c.a.b.c.b;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class e_2 {

	private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

	public e_2() {
	}

	/** showImageOnLoading(resId) */
	public e_2 a(int resId) {
		builder.showImageOnLoading(resId);
		return this;
	}

	/** showImageForEmptyUri(resId) */
	public e_2 b(int resId) {
		builder.showImageForEmptyUri(resId);
		return this;
	}

	/** showImageOnFail(resId) */
	public e_2 c(int resId) {
		builder.showImageOnFail(resId);
		return this;
	}

	/** resetViewBeforeLoading() */
	public e_2 a() {
		builder.resetViewBeforeLoading(true);
		return this;
	}

	/** cacheInMemory() */
	public e_2 b() {
		builder.cacheInMemory(true);
		return this;
	}

	/** cacheOnDisc(): keeps the downloaded image in the disc (SD card) cache */
	public e_2 c() {
		builder.cacheOnDisk(true);
		return this;
	}

	/** considerExifParams() */
	public e_2 d() {
		builder.considerExifParams(true);
		return this;
	}

	/** cacheInMemory(flag) */
	public e_2 a(boolean cacheInMemory) {
		builder.cacheInMemory(cacheInMemory);
		return this;
	}

	/** bitmapConfig(config) */
	public e_2 a(Bitmap.Config config) {
		builder.bitmapConfig(config);
		return this;
	}

	/** imageScaleType(type) */
	public e_2 a(e scaleType) {
		builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
		return this;
	}

	/** displayer(displayer) */
	public e_2 a(b displayer) {
		builder.displayer(displayer);
		return this;
	}

	/** build() */
	public d_2 e() {
		return new d_2(builder.build());
	}
}
