/*
 * One entry of the record table, filled by the parser through setters. Several getters read fields
 * back under other names: kind as getType, active as isValid, level as getSubtype, size as
 * getLength and count as getDecodedLength. getStatus turns the locked flag into 0 or 1.
 */
package com.norronex.xeb.model;

/**
 * This is the class that represent one entry of the record table of a xeb book.
 */
public class XebRecord {

    private int id;
    private int kind;
    private boolean active;
    private int level;
    private boolean locked;
    private int offset;
    private int size;
    private int count;
    private int checksum;

    public XebRecord() {
    }

    public final void setId(int id) {
        this.id = id;
    }

    /**
     * The record id, from 1. The cached file of a block is named by it.
     */
    public final int getId() {
        return id;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * The record kind: 0 page, 4 opf, 5 cover, 6 content table, 2/20/21 image.
     */
    public final int getType() {
        return kind;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True for records a reader may show and flip to.
     */
    public final boolean isValid() {
        return active;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getSubtype() {
        return level;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * 0 when the record is readable, 1 when it is locked.
     */
    public final int getStatus() {
        // setLocked(true) makes this return 1 and setLocked(false) makes it return 0.
        return locked ? 1 : 0;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    /**
     * Bytes stored in the file.
     */
    public final int getLength() {
        return size;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Bytes after decompression; for an image, the bytes of its frame.
     */
    public final int getDecodedLength() {
        return count;
    }

    public final void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    /**
     * Leaves out level and checksum. It prints kind and active under their getter names, type and
     * valid, and prints status as the derived number rather than the boolean.
     */
    public String toString() {
        return "XebRecord[id=" + id + ", type=" + kind + ", valid=" + active + ", status="
                + getStatus() + ", offset=" + offset + ", length=" + size + ", decoded=" + count
                + "]";
    }

}
