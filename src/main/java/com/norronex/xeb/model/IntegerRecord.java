/*
 * RecordDecoder subtype that also carries the mode, width, height and format set by the parser.
 * getImageBytes returns the same array stored by setData, so a change made through either accessor
 * shows in both.
 */
package com.norronex.xeb.model;

/**
 * This is the class that represent an image record. getData gives the image file bytes (or, for
 * format 2, the one-bit-per-pixel rows).
 */
public class IntegerRecord extends RecordDecoder {

    private int mode;
    private int width;
    private int height;
    private int format;

    public IntegerRecord() {
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setFormat(int format) {
        this.format = format;
    }

    /**
     * The image bytes, as getData.
     */
    public final byte[] getImageBytes() {
        return getData();
    }

}
