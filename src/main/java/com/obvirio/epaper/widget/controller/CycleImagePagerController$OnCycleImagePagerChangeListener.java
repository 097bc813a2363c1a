/*
 * Callback reporting which carousel page became current, passing its position and t.
 */
package com.obvirio.epaper.widget.controller;

/**
 * 轮播切换到某页的回调，t 是该页 CycleImgPagerInfo 的 t。
 */
public interface CycleImagePagerController$OnCycleImagePagerChangeListener<T> {
	void OnCycleImagePagerChange(int position, T t);
}
