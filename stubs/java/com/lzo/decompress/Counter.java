// Stand-in for the outside LZO port's output-length holder (com.lzo.decompress.Counter), which no
// registry serves: a mutable int, like org.anarres.lzo.lzo_uintp.
package com.lzo.decompress;

public class Counter {

    public int value;

    public Counter(int value) {
        this.value = value;
    }

}
