package com.obvirio.epaper.widget;

/**
 * FlipPageWidget 翻页事件的监听器
 */
public interface IFlipWidgetListener {
	/** 开始翻向另一页（FlipPageWidget.getNextScreen() 是目标页） */
	void onFlipStarted();

	/** 翻页完成，getCurrentView() 已是新的一页 */
	void onFlipCompleted();

	/** 向下一页翻动，但不允许翻到下一页 */
	void onNotFlipNext();

	/** 向上一页翻动，但不允许翻到上一页 */
	void onNotFlipPre();
}
