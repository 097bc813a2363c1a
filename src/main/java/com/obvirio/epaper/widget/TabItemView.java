/*
 * Abstract base for tab items with a dropdown list. Subclasses supply both list callbacks, and the
 * constructors only pass through to BaseLinearLayoutItemView.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带下拉列表的 Tab 项：列表弹出时 onListShow，列表收起时 onListDismiss（传入选中的数据）。
 */
public abstract class TabItemView extends BaseLinearLayoutItemView {

	public TabItemView(Context context) {
		super(context);
	}

	public TabItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void onListShow();

	public abstract void onListDismiss(Object data);
}
