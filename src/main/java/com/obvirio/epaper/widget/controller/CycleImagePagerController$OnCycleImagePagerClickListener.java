/*
 * Callback reporting a tap on a carousel image, passing its position and t.
 */
package com.obvirio.epaper.widget.controller;

/**
 * 点击轮播图片的回调，t 是该页 CycleImgPagerInfo 的 t。
 */
public interface CycleImagePagerController$OnCycleImagePagerClickListener<T> {
	void OnCycleImagePagerClick(int position, T t);
}
