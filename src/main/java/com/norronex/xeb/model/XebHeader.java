/*
 * Plain holder that the parser fills one field at a time through setters. Only the file size,
 * table offset and record count can be read back, and every field stays zero or null until it is
 * set.
 */
package com.norronex.xeb.model;

import com.norronex.xeb.util.ValueTriple;

/**
 * This is the class that represent the header of a xeb book.
 */
public class XebHeader {

    private int fileSize;
    private int format;
    private String name;
    private ValueTriple headerTriple;
    private ValueTriple footerTriple;
    /**
     * Kept as a signed byte, so a stored 0xFF reads as -1 when widened to int.
     */
    private byte flags;
    private int version;
    private int tableOffset;
    private int reserved;
    private int recordCount;

    public XebHeader() {
    }

    public final void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * The length the whole file must have.
     */
    public final int getFileSize() {
        return fileSize;
    }

    public final void setFormat(int format) {
        this.format = format;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setHeaderTriple(ValueTriple headerTriple) {
        this.headerTriple = headerTriple;
    }

    public final void setFooterTriple(ValueTriple footerTriple) {
        this.footerTriple = footerTriple;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final void setTableOffset(int tableOffset) {
        this.tableOffset = tableOffset;
    }

    /**
     * File offset of the record table; the session key and IV lie in the 18 bytes before it.
     */
    public final int getTableOffset() {
        return tableOffset;
    }

    public final void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public final void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * Number of entries in the record table.
     */
    public final int getBlockCount() {
        // Named for blocks but backed by recordCount: after setRecordCount(12) this returns 12.
        return recordCount;
    }

}
