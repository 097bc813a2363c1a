/*
 * Holds objects in a growable array that refuses nulls and repeated entries, with size exposed as
 * a public field for direct loops. add appends to the end after an identity scan and grows
 * capacity by half when full. getItem returns null instead of throwing for any index outside 0 to
 * size - 1, and clear keeps the allocated capacity.
 */
package com.norronex.xeb.util;

/**
 * The ObjectList class is similar to a implementation of expandable dynamic array. 
 * It provides some utility methods to handle a list of objects.
 */
public final class ObjectList {

    /**
     * Count of stored items; callers read it directly, so it must match the filled prefix of
     * items.
     */
    public int  size          = 0;
    private int growthPercent = 50;
    protected Object[] items;

    public ObjectList() {
         this.items = new Object[10];
    }

    public ObjectList(int initialCapacity) {
        // A capacity of zero or less becomes 1, so the growth step in add always has an array to
        // extend.
        this.items = new Object[(initialCapacity <= 0) ? 1 : initialCapacity];
    }

    public final Object getItem(int index) {
        return (this.size > 0 && index >= 0 && index < this.size) ? this.items[index] : null;
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        
        this.size = 0;
    }

    /**
     * Nulls are ignored, and duplicates are detected by reference rather than equals, so every
     * call runs a linear scan. Example: a full array of 10 grows to 15, and a full array of 1
     * grows by the minimum step of 1 to 2.
     */
    public final void add(Object anObject) {
    	int i;
        boolean exists;

        if (anObject != null) {
            exists = false;

            if (anObject != null && this.size > 0) {
                for (i = 0; i < this.size; i++) {
                    if (this.items[i] == anObject) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    i = -1;
                }
            } else {
                i = -1;
            }

            if (i >= 0) {
                exists = true;
            } else {
                exists = false;
            }

            // Append when not already present, growing the array if it is full
            if (!exists) {
                if (this.size == this.items.length) {
                	i = this.items.length * this.growthPercent / 100;
                    if (i <= 0) {
                        i = 1;
                    }
                    
                    Object[] newCopy = new Object[i + this.items.length];
                    System.arraycopy(this.items, 0, newCopy, 0, this.size);
                    this.items = newCopy;
                }

                this.items[this.size++] = anObject;
            }
        }
    }

    public final String toString() {
    	String result = "ArrayList:[ ";

        result = new StringBuffer().append(result).append(" ]").toString();

        return result;
    }
}
