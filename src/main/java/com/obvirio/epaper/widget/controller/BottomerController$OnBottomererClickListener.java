/*
 * Callback with one method per bottom tab; BottomerController calls the method that matches the
 * tapped tab.
 */
package com.obvirio.epaper.widget.controller;

import android.view.View;

/**
 * 底部Tabbar按钮点击回调
 */
public interface BottomerController$OnBottomererClickListener {

	void onBottomer1Clicked(View v);

	void onBottomer2Clicked(View v);

	void onBottomer3Clicked(View v);

	void onBottomer4Clicked(View v);

}
