/*
 * Shared base that holds a record's kind and bytes. The array is stored and returned by reference,
 * and getData gives null until setData runs.
 */
package com.norronex.xeb.model;

/**
 * This is the base class of the decoded content of a record.
 */
public abstract class RecordDecoder {

    private int kind;
    private byte[] data;

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

}
