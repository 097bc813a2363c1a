package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.utils.Utils;

class MagazineGridInfoActivity$12 implements
		DialogInterface.OnClickListener {
	final MagazineGridInfoActivity activity;

	MagazineGridInfoActivity$12(MagazineGridInfoActivity i) {
		this.activity = i;

	}

	/**
	 * Starts the subscribe task in mode 0 for the current magazine item.
	 */
	public void onClick(DialogInterface dia, int which) {
		dia.dismiss();
		// From Honeycomb on, execute() is serial, so the pool executor keeps this task parallel to
		// other tasks.
		if (Utils.isHoneycombOrHigher()) {
			new MagazineGridInfoActivity$SubscribeTask(
					this.activity, this.activity.magInfoItem, 0)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] {});
		} else {
			new MagazineGridInfoActivity$SubscribeTask(
					this.activity, this.activity.magInfoItem, 0)
					.execute(new String[] {});
		}

	}

}
