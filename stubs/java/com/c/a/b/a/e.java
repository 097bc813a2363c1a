// Stand-in for com.c.a.b.a.e, the obfuscated name of Universal Image Loader's ImageScaleType.
// e_2 hands each constant on to the UIL 1.9.5 constant of the same name.
package com.c.a.b.a;

public enum e {
	IN_SAMPLE_INT, EXACTLY
}
