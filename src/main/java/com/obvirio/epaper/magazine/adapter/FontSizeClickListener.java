/*
 * Turns a tap on one of the three font size labels into a stored font code (small gives "2",
 * medium "1", big "0") and passes it to the adapter's updateFont; taps on any other view id do
 * nothing.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;

import com.obvirio.epaper.magazine.R;

final class FontSizeClickListener implements View.OnClickListener {
	final SettingListItemAdapter adapter;
    FontSizeClickListener(SettingListItemAdapter settingListItemAdapter) {
        adapter = settingListItemAdapter;
    }

    /** 处理字体设置事件 */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_font_small_text:
                adapter.updateFont("2");
                break;

            case R.id.setting_font_medium_text:
                adapter.updateFont("1");
                break;

            case R.id.setting_font_big_text:
                adapter.updateFont("0");
                break;
        }
    }
}
