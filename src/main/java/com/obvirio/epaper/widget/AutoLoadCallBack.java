/*
 * Callback a scrolling view invokes when scrolled to its bottom.
 */
package com.obvirio.epaper.widget;

/**
 * 该接口用于实现ListView、ScrollView等滚动时的加载回调
 * 
 */
public interface AutoLoadCallBack {
	public void onScrollBottom();
}
