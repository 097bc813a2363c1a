/*
 * Polls the foreground task on the main thread. mCheckTask asks ActivityManager for the top
 * activity and sorts it into one of four states. It broadcasts the matching action only when the
 * state differs from the last one sent, then posts itself again after CHECK_INTERVAL.
 * onStartCommand restarts this loop and onDestroy stops it.
 */
package com.obvirio.epaper.floating;

import java.util.List;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;

import com.obvirio.epaper.magazine.activities.NewMusicFullscreenActivity;

/**
 * Watches which screen is in front once a second and tells the floating music bar when that
 * changes: the launcher (HOME), the full-screen player (MUSIC_FULLSCREEN), another screen of this
 * app (INNER) or another app (OTHER). The bar shows itself only on INNER.
 */
public class RunningStateService extends Service {

    private static final long CHECK_INTERVAL = 1000;

    /**
     * Created along with the service on the main thread, so every check runs there.
     */
    private final Handler mHandler = new Handler();

    /**
     * Starts as null, so the first state found is always broadcast.
     */
    private String mLastAction;

    private final Runnable mCheckTask = new Runnable() {
        @Override
        public void run() {
            String action = getStateAction();
            // A null action, when no task info is available, neither broadcasts nor changes
            // mLastAction.
            if (action != null && !action.equals(mLastAction)) {
                mLastAction = action;
                sendBroadcast(new Intent(action));
            }
            // Posts itself again whatever the result, so polling continues until removeCallbacks
            // is called.
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending task first keeps repeated start commands from running two loops at
        // once.
        mHandler.removeCallbacks(mCheckTask);
        mHandler.post(mCheckTask);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheckTask);
        super.onDestroy();
    }

    private String getStateAction() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        ComponentName top = tasks.get(0).topActivity;
        // This app is checked before the launcher list, so its own screens are never reported as
        // HOME.
        if (getPackageName().equals(top.getPackageName())) {
            if (NewMusicFullscreenActivity.class.getName().equals(top.getClassName())) {
                return "com.obvirio.magazine.mag.migu.ACTION_STATE_MUSIC_FULLSCREEN";
            }
            return "com.obvirio.magazine.mag.migu.ACTION_STATE_INNER";
        }
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Any package that has a MAIN/HOME activity counts, not only the default launcher.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(home,
                PackageManager.MATCH_DEFAULT_ONLY)) {
            if (top.getPackageName().equals(info.activityInfo.packageName)) {
                return "com.obvirio.magazine.mag.migu.ACTION_STATE_HOME";
            }
        }
        return "com.obvirio.magazine.mag.migu.ACTION_STATE_OTHER";
    }
}
