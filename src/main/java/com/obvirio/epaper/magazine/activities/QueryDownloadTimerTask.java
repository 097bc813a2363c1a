/*
 * Sends a download query through the activity and reschedules a fresh copy of itself 3000 ms
 * later, until the activity's queryCount reaches 3.
 */
package com.obvirio.epaper.magazine.activities;

import com.obvirio.epaper.magazine.log.Log;

import java.util.TimerTask;

class QueryDownloadTimerTask extends TimerTask {

	final MagazineListInfoActivity activity;
	QueryDownloadTimerTask(MagazineListInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.queryCount >= 3) {
			activity.timer.purge();
			Log.e("---------------timer purge---------------");
		} else {
			Log.e("-------------- send query cmd --------------");
			activity.sendQueryDownloadCmd();
			++activity.queryCount;
			// A new instance is needed because java.util.Timer refuses to schedule a task that was
			// already scheduled.
			activity.timer.schedule(
					new QueryDownloadTimerTask(activity), 3000);
		}
	}

}
