/*
 * Watches the decor view's layout passes and tells a listener when the soft keyboard appears or
 * disappears.
 */
package com.obvirio.epaper.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的显示与隐藏
 */
public class SoftKeyboardUtil {

	public interface OnSoftKeyBoardVisibleListener {
		void onSoftKeyBoardVisible(boolean visible);
	}

	/**
	 * 窗口可见区域比根视图矮四分之一以上时视为软键盘显示，状态变化时回调
	 */
	public static void addOnSoftKeyBoardVisibleListener(Activity activity, final OnSoftKeyBoardVisibleListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Each registration keeps its own state, starting hidden. So the first callback comes
			// only when the keyboard first shows.
			private boolean mVisible = false;

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int height = decorView.getHeight();
				// The part of the decor view below the visible frame must exceed a quarter of its
				// height. At height 1920 more than 480px must be covered. A zero height always
				// counts as hidden.
				boolean visible = height > 0 && (height - rect.bottom) > height / 4;
				if (visible != mVisible) {
					mVisible = visible;
					listener.onSoftKeyBoardVisible(visible);
				}
			}
		});
	}
}
