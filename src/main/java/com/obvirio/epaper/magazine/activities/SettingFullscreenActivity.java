/*
 * Shows a full-screen menu of the main pages and switches NewMainActivity to the page tapped. The
 * main activity is fetched from App on each use. When it is null, the menu still opens and closes
 * but switches nothing. Every tap, on a page or on close, finishes the menu.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;

/**
 * 全屏设置菜单：各页面的设置按钮和悬浮音乐条打开它。点一项由主页面切换到该页
 * （NewMainActivity.OnChangeViewPage），当前页（SettingType_View_id）高亮；关闭按钮返回。
 */
public class SettingFullscreenActivity extends Activity implements View.OnClickListener {

	/**
	 * These view ids are also the page ids passed to OnChangeViewPage and compared with
	 * SettingType_View_id. Each one must exist in activity_setting_fullscreen, or the cast and
	 * listener setup fail.
	 */
	private static final int[] PAGE_IDS = { R.id.tab_online_news, R.id.tab_magazine,
			R.id.tab_collect, R.id.tab_music_ranking, R.id.tab_account, R.id.tab_setting };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_fullscreen);

		NewMainActivity main = App.getApp().getMainActivity();
		for (int id : PAGE_IDS) {
			TextView page = (TextView) findViewById(id);
			page.setOnClickListener(this);
			// Only the entry matching the main screen's current page gets the checked colour; the
			// others keep their layout colour.
			if (main != null && main.SettingType_View_id == id) {
				page.setTextColor(getResources().getColor(R.color.toolbar_label_checked));
			}
		}
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NewMainActivity main = App.getApp().getMainActivity();
		if (v.getId() != R.id.btn_close && main != null) {
			main.OnChangeViewPage(v.getId());
		}
		finish();
	}
}
