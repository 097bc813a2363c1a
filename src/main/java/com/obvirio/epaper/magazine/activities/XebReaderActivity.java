/*
 * Shared reader shell for xeb content. It sets up the container, the flip widget, the options menu
 * and the font dialog, and leaves content work to subclasses through the abstract methods. The
 * back key never closes the reader itself: it always goes to backToContable, and the subclass
 * decides when to exit. Menu choices and the font dialog call addBookmark, showManageBookmark and
 * onFontChanged, so subclasses must handle them once onCreate has run.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
		// Holds the same object as the inherited mConfigManager; the font dialog saves through it.
		mConfigureManager = mConfigManager;
		setContentView(R.layout.sub_xeb_reader);
		mViewContainer = (ViewGroup) findViewById(R.id.xeb_reader_container);
		// Inflating with attachToRoot false gives the widget the container's layout params without
		// adding it, so subclasses place it when pages are shown.
		mFlipPageWidget = (FlipPageWidget) LayoutInflater.from(this).inflate(
				R.layout.widget_flip_page, mViewContainer, false);
	}

	/** 返回键先回到目录，在目录上再退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every back press, so the superclass never receives it; other
		// keys still go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToContable();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2 and 3 must match the branches in onOptionsItemSelected; any other id falls
		// through to super.
		menu.add(0, 1, 0, R.string.menu_add_bookmark);
		menu.add(0, 2, 0, R.string.menu_manage_bookmark);
		menu.add(0, 3, 0, R.string.setting_font_set);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			addBookmark();
		} else if (item.getItemId() == 2) {
			showManageBookmark();
		} else if (item.getItemId() == 3) {
			showFontDialog();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/** 字号：大、中、小，对应 text_font_size 的三个值 */
	private void showFontDialog() {
		// Labels run big, medium, small, and the tapped index 0 to 2 picks values[which]. The
		// text_font_size array must list its values in that order and hold at least three entries.
		final String[] values = getResources().getStringArray(R.array.text_font_size);
		String[] labels = { getString(R.string.setting_font_big), getString(R.string.setting_font_medium),
				getString(R.string.setting_font_small) };
		new AlertDialog.Builder(this).setTitle(R.string.setting_font_set)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The value is saved before onFontChanged, so a subclass that reads the
						// stored setting sees the new size.
						mConfigureManager.saveFontSettingValue(values[which]);
						onFontChanged(values[which]);
					}
				}).show();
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
