// Stand-in for com.c.a.a.b.a.a_2, the obfuscated name of a no-argument memory cache of
// Universal Image Loader: it is UIL 1.9.5's WeakMemoryCache.
package com.c.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class a_2 extends WeakMemoryCache {
}
