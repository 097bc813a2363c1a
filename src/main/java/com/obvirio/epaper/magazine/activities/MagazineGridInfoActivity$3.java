/*
 * Finishes the grid info activity when the attached view is clicked, closing this screen.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;

class MagazineGridInfoActivity$3 implements View.OnClickListener {
	final MagazineGridInfoActivity activity;

	MagazineGridInfoActivity$3(MagazineGridInfoActivity i) {
		this.activity = i;

	}

	@Override
	public void onClick(View v) {
		this.activity.finish();

	}

}
