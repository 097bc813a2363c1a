// Stand-in for com.c.a.b.c.b, the obfuscated name of Universal Image Loader's
// SimpleBitmapDisplayer. It hands each display on to UIL 1.9.5's SimpleBitmapDisplayer.
package com.c.a.b.c;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class b implements BitmapDisplayer {

	private final BitmapDisplayer displayer = new SimpleBitmapDisplayer();

	public b() {
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		displayer.display(bitmap, imageAware, loadedFrom);
	}
}
