// Stand-in for com.c.a.b.a.k, the obfuscated name of Universal Image Loader's
// SimpleImageLoadingListener: it is UIL 1.9.5's listener, so callers override its callbacks.
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class k extends SimpleImageLoadingListener {
}
