/*
 * Sends a download query through the activity up to three times, rescheduling itself 3 seconds
 * after each send until activity.queryCount reaches 3.
 */
package com.obvirio.epaper.magazine.activities;

import com.obvirio.epaper.magazine.log.Log;

import java.util.TimerTask;

class MagazineGridInfoActivity$QueryDownloadTimerTask extends TimerTask {
    final MagazineGridInfoActivity activity;

    MagazineGridInfoActivity$QueryDownloadTimerTask(MagazineGridInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With RequestOrder resetting queryCount to 0 and scheduling the first run after 2000 ms,
        // queries go out at about 2, 5 and 8 seconds; the fourth run sees 3 and stops the chain.
        if (activity.queryCount >= 3) {
            activity.timer.purge();
            Log.e("---------------timer purge---------------");
            return;
        }
        Log.e("-------------- send query cmd --------------");
        activity.sendQueryDownloadCmd();
        activity.queryCount++;
        // A new instance is scheduled each time because a java.util.TimerTask can be scheduled
        // only once.
        activity.timer.schedule(new MagazineGridInfoActivity$QueryDownloadTimerTask(activity), 3000L);
    }
};
