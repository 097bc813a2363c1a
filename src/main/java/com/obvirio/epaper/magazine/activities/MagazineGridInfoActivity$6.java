/*
 * Dialog button listener that dismisses the dialog and starts a SubscribeTask for the activity's
 * magInfoItem. The task gets the int argument 1 and an empty parameter array.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.utils.Utils;

class MagazineGridInfoActivity$6 implements
		DialogInterface.OnClickListener {
	final MagazineGridInfoActivity activity;

	MagazineGridInfoActivity$6(MagazineGridInfoActivity i) {
		this.activity = i;

	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Honeycomb or higher uses the thread pool executor, so this task runs alongside other
		// AsyncTasks.
		if (Utils.isHoneycombOrHigher()) {
			new MagazineGridInfoActivity$SubscribeTask(
					this.activity, this.activity.magInfoItem, 1)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[] {});
		} else {
			new MagazineGridInfoActivity$SubscribeTask(
					this.activity, this.activity.magInfoItem, 1)
					.execute(new String[] {});
		}

	}

}
