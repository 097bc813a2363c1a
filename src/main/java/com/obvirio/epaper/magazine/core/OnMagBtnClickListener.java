/*
 * Callback for action buttons on a news entry, given the view and item position.
 */
package com.obvirio.epaper.magazine.core;

import android.view.View;

/**
 * 处理新闻资讯按钮(分享、购买、充值等)事件接口
 * 
 */
public interface OnMagBtnClickListener {
	public void OnClick(View view, int position);
}
