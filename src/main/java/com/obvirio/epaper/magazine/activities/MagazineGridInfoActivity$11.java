/*
 * Dialog button listener that cancels the dialog, which also fires any cancel listener set on that
 * dialog.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineGridInfoActivity$11 implements
		DialogInterface.OnClickListener {
	final MagazineGridInfoActivity activity;

	MagazineGridInfoActivity$11(MagazineGridInfoActivity i) {
		this.activity = i;

	}

	public void onClick(DialogInterface d, int which) {
		d.cancel();

	}

}
