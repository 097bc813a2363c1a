/*
 * Launch screen that sends account registration and auto-login. A worker thread removes online
 * news cached more than seven days ago and runs preloading, then posts a message to mHandler with
 * a three-second delay. When that message arrives on the main thread, the next screen opens unless
 * the splash is already finishing, and the statistics request is sent either way. The overridden
 * finish shows the floating music bar when this screen closes.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.obvirio.epaper.floating.FloatingMusicBar;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.core.StatisticsRequest;
import com.obvirio.epaper.magazine.mag.OnlineNewsManager;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.PreloadManager;

public class SplashLoadingActivity extends Activity {

    private static final String TAG_SPLASH = "splash";

    private AccountManager mAccountManager;
    private MagPrefs mMagPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        App.isExit = false;
        SplashLoadingEmptyTask splashLoadingTask = new SplashLoadingEmptyTask(SplashLoadingActivity.this);
        splashLoadingTask.execute();

        init();
    }

    private void init() {
        mAccountManager = new AccountManager(this);
        mAccountManager.sendRegisterMsg();

        mMagPrefs = new MagPrefs(this);
        // Auto-login runs only when a stored UID is non-empty.
        if (!TextUtils.isEmpty(mMagPrefs.getUID())) {
            // 用户登录
            mAccountManager.autoLogin(0, false);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                OnlineNewsManager mOnlineNewsManager = new OnlineNewsManager(SplashLoadingActivity.this);
                // The cut-off is seven days back: 7*24*60*60*1000 = 604,800,000 ms, which still
                // fits in an int before it is subtracted from the current time.
                long timeDeadline = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
                mOnlineNewsManager.deleteOnlineNewsCacheFiles(timeDeadline);
                mOnlineNewsManager.deleteExpiredOnlineNewsItems(timeDeadline);

                PreloadManager preload = new PreloadManager(SplashLoadingActivity.this);
                preload.startPreload();
                Message msg = new Message();
                // The delay starts only after cleanup and preloading end, so the splash lasts
                // their run time plus TIME.
                mHandler.sendMessageDelayed(msg, TIME);
            }
        }).start();

    }

    /**
     * 调用统计接口
     */
    final void statistics() {
        final StatisticsRequest statisticsRequest = new StatisticsRequest(getApplicationContext());
        statisticsRequest.start();
    }

    /**
     * Created along with the activity on the main thread, so handleMessage runs there and can
     * start activities.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the user has left the splash, no screen is opened after it.
            if (!isFinishing()) {
                LaunchMainAct();
            }
            statistics();
        }
    };

    /**
     * The first launch goes to GuidePageActivity and later launches go to NewMainActivity; the
     * splash then closes through the overridden finish.
     */
    public void LaunchMainAct() {
        MagPrefs mPrefs = new MagPrefs(this);
        boolean isFirstLaunch = mPrefs.isAppFirstLaunch();
        if (isFirstLaunch) {
            Intent intent = new Intent(getBaseContext(), GuidePageActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getBaseContext(), NewMainActivity.class);
            startActivity(intent);
        }

        App.getApp().CreateMusicBack();
        finish();
    }

    @Override
    public void finish() {
        // The music bar is shown only if App has created one and it is hidden at this moment.
        super.finish();
        FloatingMusicBar musicBar = App.getApp().getFloatingMusicBar();
        if (null == musicBar) {
            return;
        }

        if (!musicBar.isShowing()) {
            musicBar.show();
        }
    }

    /**
     * 启动时间
     */
    private static final long TIME = 3 * 1000;

}
