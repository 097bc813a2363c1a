// Stand-in for com.c.a.b.f_2, the obfuscated name of Universal Image Loader's ImageLoader.
// A thin layer: each call is handed on to UIL 1.9.5's ImageLoader singleton.
package com.c.a.b;

import android.widget.ImageView;

import com.c.a.b.a.k;
import com.nostra13.universalimageloader.core.ImageLoader;

public class f_2 {

	private static f_2 instance;

	private final ImageLoader loader = ImageLoader.getInstance();

	private f_2() {
	}

	/** getInstance() */
	public static synchronized f_2 a() {
		if (instance == null) {
			instance = new f_2();
		}
		return instance;
	}

	/** init(configuration): as in the library, the first set-up stays and a later one is ignored */
	public void a(g config) {
		loader.init(config.a);
	}

	/** displayImage(uri, imageView, options); null options take UIL's defaults */
	public void a(String uri, ImageView imageView, d_2 options) {
		loader.displayImage(uri, imageView, options == null ? null : options.a);
	}

	/** displayImage(uri, imageView, options, listener) */
	public void a(String uri, ImageView imageView, d_2 options, k listener) {
		loader.displayImage(uri, imageView, options == null ? null : options.a, listener);
	}

	/** stop(): stops the running load tasks */
	public void b() {
		loader.stop();
	}
}
