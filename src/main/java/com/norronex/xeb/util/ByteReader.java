/*
 * Decodes little-endian unsigned 16-bit and signed 32-bit integers from a byte array; the caller
 * must supply enough bytes after offset.
 */
package com.norronex.xeb.util;

/**
 * This is the class that is able to read a number of data from array of bytes.
 */
public final class ByteReader {

    /**
     * Example: bytes 0x34, 0x12 give 0x1234; the result always lies between 0 and 65535.
     */
    public static int readShort(byte[] b, int offset) {
        int result = 0;

        result |= b[offset] & 0xFF;
        result |= ((b[offset + 1]) << 8) & 0xFF00;

        return result;
    }

    /**
     * Masking each shifted byte keeps sign extension out of the other bytes; a top byte of 0x80 or
     * more yields a negative int.
     */
    public static int readInt(byte[] b, int offset) {
        int result = 0;

        result |= b[offset] & 0xFF;
        result |= ((b[offset + 1]) << 8) & 0xFF00;
        result |= ((b[offset + 2]) << 16) & 0xFF0000;
        result |= ((b[offset + 3]) << 24) & 0xFF000000;

        return result;
    }

}
