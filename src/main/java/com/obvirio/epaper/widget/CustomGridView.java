/*
 * GridView that measures the height of all its rows so it can sit inside a ScrollView. It also
 * consumes move gestures without passing them to its children.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class CustomGridView extends GridView {
	/**
	 * 解决Scrollview中GridView只显示一行
	 */
	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 设置大一些的高度进行测量
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because the top two
		// bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Non-move events trigger a relayout and clear focusability before normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		requestLayout();
		setFocusable(false);
		return super.dispatchTouchEvent(ev);
	}
}
