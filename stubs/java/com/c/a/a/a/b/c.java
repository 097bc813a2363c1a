// Stand-in for com.c.a.a.a.b.c, the obfuscated name of a no-argument disc-cache file name
// generator of Universal Image Loader: it is UIL 1.9.5's Md5FileNameGenerator.
package com.c.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c extends Md5FileNameGenerator {
}
