/*
 * Callback for clicks on a child view inside a list item, with its position.
 */
package com.obvirio.epaper.magazine.core;

import android.view.View;

/**
 * item的子控件点击的事件接口
 * 
 * 
 */
public interface OnItemChildClickListener {
	void onItemChildClick(View view, int position);
}
