/*
 * Background loop that sleeps dalayedTime milliseconds and then asks the activity to post a
 * progress-update message. It stops once the activity's mInBackground flag, set in onStop, becomes
 * true.
 */
package com.obvirio.epaper.magazine.activities;

public class DelayThread extends Thread {
    final MusicFullscreenActivity activity;
    private final int dalayedTime;

    public DelayThread(MusicFullscreenActivity activity, int dalayedTime) {
        super();
        this.activity = activity;
        this.dalayedTime = dalayedTime;
    }

    @Override
    public void run() {
        super.run();
        // The flag is checked before each sleep, so after onStop at most one more update is
        // posted.
        while (!activity.mInBackground) {
            try {
                sleep(dalayedTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // This runs off the UI thread, so it only posts a message; the activity's Handler does
            // the view work.
            activity.sendUpdateProgressMessage();
        }
    }
}
