/*
 * Keeps the list of block ids it is given without copying it, so later changes to that list show
 * through getBlockIds and toString.
 */
package com.norronex.xeb.model;

import java.util.List;

/**
 * This is the class that list the blocks of a xeb book, in book order.
 */
public class XebBookInfo {

    private List blockIds;

    public XebBookInfo(List blockIds) {
        this.blockIds = blockIds;
    }

    /**
     * The ids (Integer) of every record, in table order.
     */
    public final List getBlockIds() {
        return blockIds;
    }

    public String toString() {
        return "XebBookInfo[blockIds=" + blockIds + "]";
    }

}
