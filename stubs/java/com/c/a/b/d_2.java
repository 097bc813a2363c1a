// Stand-in for com.c.a.b.d_2, the obfuscated name of Universal Image Loader's
// DisplayImageOptions. It holds the UIL 1.9.5 options that e_2 builds.
package com.c.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class d_2 {

	final DisplayImageOptions a;

	d_2(DisplayImageOptions options) {
		a = options;
	}
}
