/*
 * Closes the grid info activity when the attached view is clicked, by calling finish on the stored
 * activity.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;

/**
 * 返回按钮的监听器
 */
class MagazineGridInfoActivity$1 implements View.OnClickListener {
	final MagazineGridInfoActivity activity;

	MagazineGridInfoActivity$1(MagazineGridInfoActivity i) {
		this.activity = i;

	}

	@Override
	public void onClick(View v) {
		this.activity.finish();

	}

}
