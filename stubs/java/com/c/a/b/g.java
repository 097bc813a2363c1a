// Stand-in for com.c.a.b.g, the obfuscated name of Universal Image Loader's
// ImageLoaderConfiguration. It holds the UIL 1.9.5 configuration that h builds.
package com.c.a.b;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class g {

	final ImageLoaderConfiguration a;

	g(ImageLoaderConfiguration configuration) {
		a = configuration;
	}
}
