/*
 * Adds nothing to RecordDecoder; its bytes are exactly those given to setData.
 */
package com.norronex.xeb.model;

/**
 * This is the class that represent a record kept as stored, neither decrypted nor decompressed.
 */
public class RawRecord extends RecordDecoder {

    public RawRecord() {
    }

}
