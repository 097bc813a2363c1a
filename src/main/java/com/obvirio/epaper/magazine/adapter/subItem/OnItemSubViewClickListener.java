/*
 * Callback for a click on a view inside a list row. It gets the row, its parent and the item.
 */
package com.obvirio.epaper.magazine.adapter.subItem;

import android.view.View;
import android.view.ViewGroup;

/**
 * ListView ItemView 点击事件
 */
public interface OnItemSubViewClickListener {

    void onItemSubViewClick(View view, int subID, View convertView, ViewGroup parent, Object item);

}
