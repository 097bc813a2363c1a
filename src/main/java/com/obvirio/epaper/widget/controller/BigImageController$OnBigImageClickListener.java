/*
 * Callback that receives the View tapped in BigImageController's image or title.
 */
package com.obvirio.epaper.widget.controller;

import android.view.View;

/**
 * 顶部图片回调接口
 */
public interface BigImageController$OnBigImageClickListener {
	void onBigImageClicked(View v);
}
