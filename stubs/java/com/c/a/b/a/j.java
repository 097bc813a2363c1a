// Stand-in for com.c.a.b.a.j, the obfuscated name of Universal Image Loader's
// QueueProcessingType. h hands each constant on to the UIL 1.9.5 constant of the same name.
package com.c.a.b.a;

public enum j {
	FIFO
}
