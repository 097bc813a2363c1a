/*
 * Holds three integers read from a 4-byte block and returns them by position.
 */
package com.norronex.xeb.util;

/**
 * This is a class with three properties.
 */
public final class ValueTriple {

    private int firstValue;
    private int secondValue;
    private int thirdValue;

    /**
     * Positions are 1-based: 1, 2 and 3 return the stored values, and any other index returns 0.
     */
    public final int getValue(int index) {
        int result = 0;

        switch (index) {
            case 0x01:
                result = firstValue;
                break;
            case 0x02:
                result = secondValue;
                break;
            case 0x03:
                result = thirdValue;
                break;
        }

        return result;
    }

    /**
     * Reads four bytes: a little-endian short followed by two single bytes.
     */
    public final void read(byte[] buffer, int offset, int someLength) {
        // Nothing changes unless exactly 4 bytes are requested and they lie inside buffer, so
        // earlier values survive a rejected call. Example: bytes 0x10 0x00 0x05 0x07 give 16, 5
        // and 7.
        if (someLength == 4) {
            if ((offset + someLength) <= buffer.length) {
                firstValue = 0;

                firstValue |= buffer[offset++] & 0xFF;
                firstValue |= (buffer[offset++] << 8) & 0xFF00;

                secondValue = buffer[offset++] & 0xFF;
                thirdValue = buffer[offset++] & 0xFF;
            }
        }
    }

}
