/*
 * Dialog button listener that only dismisses its dialog, with no further effect on the activity.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineGridInfoActivity$7 implements
		DialogInterface.OnClickListener {
	final MagazineGridInfoActivity activity;

	MagazineGridInfoActivity$7(MagazineGridInfoActivity i) {
		this.activity = i;

	}

	public void onClick(DialogInterface d, int which) {
		d.dismiss();

	}

}
