// Stand-in for the outside LZO1X decompressor (com.lzo.decompress.Lzo1xDecompressor), which no
// registry serves: hands on to org.anarres.lzo (lzo-core).
package com.lzo.decompress;

import org.anarres.lzo.LzoDecompressor1x_safe;
import org.anarres.lzo.lzo_uintp;

public class Lzo1xDecompressor {

    public Lzo1xDecompressor() {
    }

    /**
     * Decompresses srcLen bytes of src into dst. outLen gives the room in dst and receives the
     * decompressed length. Returns lzo-core's result code (0 = ok).
     */
    public static int decompress(byte[] src, int srcLen, byte[] dst, Counter outLen) {
        lzo_uintp len = new lzo_uintp(outLen.value);
        int result = new LzoDecompressor1x_safe().decompress(src, 0, srcLen, dst, 0, len);
        outLen.value = len.value;
        return result;
    }

}
