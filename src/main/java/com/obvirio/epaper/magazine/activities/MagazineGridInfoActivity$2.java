/*
 * Cancel listener that dismisses the dialog whenever it is cancelled, for example by the back key.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineGridInfoActivity$2 implements
		DialogInterface.OnCancelListener {
	final MagazineGridInfoActivity activity;

	MagazineGridInfoActivity$2(MagazineGridInfoActivity i) {
		this.activity = i;

	}

	public void onCancel(DialogInterface d) {
		d.dismiss();

	}

}
