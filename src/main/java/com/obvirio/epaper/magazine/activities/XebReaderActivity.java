package com.obvirio.epaper.magazine.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.widget.FlipPageWidget;

/**
 * xeb 书报阅读的基类：内容区 mViewContainer 里由子类轮流放入封面、目录，或页头 mFlipPageHead
 * 与翻页控件 mFlipPageWidget（三页网页视图）。
 */
public abstract class XebReaderActivity extends ReaderActivity {

	protected ViewGroup mViewContainer;
	protected View mFlipPageHead;
	protected FlipPageWidget mFlipPageWidget;
	protected ConfigManager mConfigureManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfigureManager = mConfigManager;
		setContentView(R.layout.sub_xeb_reader);
		mViewContainer = (ViewGroup) findViewById(R.id.xeb_reader_container);
		mFlipPageWidget = (FlipPageWidget) LayoutInflater.from(this).inflate(
				R.layout.widget_flip_page, mViewContainer, false);
	}

	/** 给当前页加书签 */
	protected abstract void addBookmark();

	/** 回到目录 */
	protected abstract void backToContable();

	/** 记下阅读位置后退出 */
	protected abstract void exitReader();

	/** 当前页的书签文字，cutString 大于 0 时最多保留的字数 */
	protected abstract String fetchCurrentBookmarkText(int cutString);

	/** 字号改变 */
	protected abstract void onFontChanged(String font_setting_text);

	/** 前进按钮 */
	protected abstract void onForwardClicked();

	/** 书签管理 */
	protected abstract void showManageBookmark();
}
