/*
 * Callback that receives the adapter's newest item list when its data changes.
 */
package com.obvirio.epaper.magazine.adapter.subItem;

import java.util.List;

/**
 * adapter数据改变时通知
 * @param items 最新数据
 */
public interface OnDataChangedListener {
    public void onDataChanged(List items);
}
