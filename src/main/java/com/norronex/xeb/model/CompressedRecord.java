/*
 * RecordDecoder subtype for compressed records. getContentBytes returns the very array last passed
 * to setData, not a copy, and null before that call.
 */
package com.norronex.xeb.model;

/**
 * This is the class that represent a record stored LZO-compressed: a page, the opf or the
 * content table. getData gives the decompressed bytes.
 */
public class CompressedRecord extends RecordDecoder {

    private int id;

    public CompressedRecord() {
    }

    public final void setId(int id) {
        this.id = id;
    }

    /**
     * The decompressed bytes, as getData.
     */
    public final byte[] getContentBytes() {
        return getData();
    }

}
