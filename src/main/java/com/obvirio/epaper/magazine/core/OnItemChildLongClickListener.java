/*
 * Callback for long clicks on a child view inside a list item, with its position.
 */
package com.obvirio.epaper.magazine.core;

import android.view.View;

/**
 * item中按钮的长按事件接口
 * 
 * 
 */
public interface OnItemChildLongClickListener {
	public void onItemChildLongClick(View view, int position);
}
