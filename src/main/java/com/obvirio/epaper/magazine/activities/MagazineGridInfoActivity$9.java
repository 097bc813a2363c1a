/*
 * Dismisses the dialog first, then finishes the activity, so the screen closes along with the
 * dialog.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineGridInfoActivity$9 implements
		DialogInterface.OnClickListener {
	final MagazineGridInfoActivity activity;

	MagazineGridInfoActivity$9(MagazineGridInfoActivity i) {
		this.activity = i;

	}

	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		this.activity.finish();

	}

}
