/*
 * ListView measured at its full content height so that every row shows inside a ScrollView.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {
	/**
	 * 解决Scrollview中ListView只显示一行
	 */
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 设置大一些的高度进行测量
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// AT_MOST with MAX_VALUE >> 2, the largest MeasureSpec size, lets every row be measured.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
