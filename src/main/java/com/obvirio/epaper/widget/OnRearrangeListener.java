/*
 * Callback reporting that an item moved from one index to another.
 */
package com.obvirio.epaper.widget;

public interface OnRearrangeListener {
    public abstract void onRearrange(int fromIndex, int toIndex);
}
