/*
 * Maps the state broadcasts registered by FloatingMusicBar to calls on that bar: the home, music
 * fullscreen and other states hide it, the inner state shows it, and the music start and stop
 * actions start or stop the ball's spin.
 */
package com.obvirio.epaper.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvirio.epaper.magazine.log.Log;

class HomeReceiver extends BroadcastReceiver {
    final FloatingMusicBar floatingMusicBar;

    HomeReceiver(FloatingMusicBar floatingMusicBar) {
        this.floatingMusicBar = floatingMusicBar;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("fmb", "HomeReceiver onReceive()  action = " + action);
        if ("com.obvirio.magazine.mag.migu.ACTION_STATE_HOME".equals(action)) {
            floatingMusicBar.hide();
        }
        else if ("com.obvirio.magazine.mag.migu.ACTION_STATE_MUSIC_FULLSCREEN".equals(action)) {
            floatingMusicBar.hide();
        }
        else if ("com.obvirio.magazine.mag.migu.ACTION_STATE_INNER".equals(action)) {
            // Checking mIsClosed keeps a bar the user closed hidden until something calls show()
            // directly.
            if (!floatingMusicBar.mIsClosed) {
                floatingMusicBar.show();
            }
        }
        else if ("com.obvirio.magazine.mag.migu.ACTION_STATE_OTHER".equals(action)) {
            floatingMusicBar.hide();
        }
        else if ("com.wwj.action.MUSIC_START".equals(action)) {
            floatingMusicBar.startPlayerAnimation();
        }
        else if ("com.wwj.action.MUSIC_STOP".equals(action)) {
            floatingMusicBar.stopPlayerAnimation();
        }
    }

}
