/*
 * Shows a draggable music bar in its own system window on top of other apps, added through
 * WindowManager as soon as it is constructed. Construction measures the screen, fills the window
 * params, inflates the layout, adds the window in mini mode and registers HomeReceiver, whose
 * broadcasts then call hide(), show() and the spin animation methods. Touches are split between
 * onInterceptTouchEvent, which takes over a gesture once it moves past a threshold, and
 * onTouchEvent, which moves the window. The shared state is one WindowManager.LayoutParams object
 * that every mode switch, drag and show/hide edits before calling updateViewLayout; release()
 * removes the window and the receiver.
 */
package com.obvirio.epaper.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.activities.SettingFullscreenActivity;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.service.IBinderMusicFileService;

public class FloatingMusicBar extends LinearLayout implements IFloatingCallback {
    private Animation mRotateAnimation;
    private Context mApplicationContext;
    private int mStatusBarHeight;
    private int mScreenHeight;
    private int mScreenWidth;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowLayoutParams;

    private MusicFile mMusicFile;
    private LinearLayout mContentView = null;
    /**
     * Starts true because the constructor adds the window already visible; hide() and show() check
     * and toggle it, so repeated calls do nothing.
     */
    private boolean mIsShowing = true;
    private int int_limit1 = -1;
    /**
     * 按下点在View中的坐标，以及按下点和当前点在屏幕中的坐标
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private float mRawX;
    private float mRawY;
    /**
     * Raw position at ACTION_DOWN, compared with the current raw position to decide whether a
     * gesture is a drag.
     */
    private float mRawStartX = 0;
    private float mRawStartY = 0;

    /**
     * Pixel distance on either axis beyond which a gesture counts as a drag rather than a tap.
     */
    private static final int MOVE_DISTANCE_MIN = 10;

    /**
     * Window position to restore when standard mode is applied; -1 on both means none is saved.
     */
    private int mLastXBeforeFullscreen = -1;
    private int mLastYBeforeFullscreen = -1;
    /**
     * Height to give back to the window in show(), since CloseWin() shrinks it to 0.
     */
    private int mLastWindowHeight = 0;

    /**
     * Set when the user closes the bar via onClosed(); HomeReceiver reads it so a later
     * inner-state broadcast does not reopen the bar, and show() clears it.
     */
    boolean mIsClosed = false;

    // 音乐界面兼悬挂球
    private ImageView mMusicPlayerAnimationContainer;
    private ImageView mMusicPlayerIv;
    private ProgressBar mLoadingProgressBar;
    // 音乐悬浮条的UI界面资源
    private ImageView mCloseMusicbar;
    private View mMusicInfoContainer;
    private ImageView mOrderBtn;
    private ImageView mSwitchToMiniBtn;
    private ImageView mSwitchToStandardBtn;
    private TextView mSongNameTv;
    private TextView mSongSingerTv;
    private TextView mSongLoadInfoTv;

    private HomeReceiver mHomeReceiver;
    /**
     * 当前页面类型
     */
    public static final int PAGE_MUSIC_ALBUM_IMAGE = 0;
    public static final int PAGE_MUSIC_ORDER_PAGE = 1;

    private static final String TAG_FMB = "fmb";

    public FloatingMusicBar(Context context) {
        super(context);
        init(context);
    }

    public FloatingMusicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Loaded once and reused; infinite repeat with a linear interpolator gives a steady, endless
     * rotation of the ball.
     */
    private Animation getRotateAnimation() {
        if (mRotateAnimation == null) {
            mRotateAnimation = AnimationUtils.loadAnimation(mApplicationContext,
                    R.anim.animation_music_switch);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
        }
        return mRotateAnimation;
    }

    /**
     * Shrinks the window to its content and places it at the right edge: x is the screen width
     * minus the player icon width, e.g. 1080 − 120 = 960, and y is the screen height. The new
     * height is stored too, so show() restores this size.
     */
    private void applyMiniModeLayoutParams() {
        mWindowLayoutParams.width = LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = LayoutParams.WRAP_CONTENT;
        mLastWindowHeight = mWindowLayoutParams.height;
        mWindowLayoutParams.x = mScreenWidth - mMusicPlayerIv.getWidth();
        mWindowLayoutParams.y = mScreenHeight;
        mWindowManager.updateViewLayout(this, mWindowLayoutParams);
    }

    /**
     * Returns to a full-width bar; a saved position is restored only if either coordinate differs
     * from the -1 sentinel, and both are then reset so it is used once.
     */
    private void applyStardardModeLayoutParams() {
        Log.d(TAG_FMB, "mLastXBeforeFullscreen = " + mLastXBeforeFullscreen);
        Log.d(TAG_FMB, "mLastYBeforeFullscreen = " + mLastYBeforeFullscreen);
        if (mLastXBeforeFullscreen != -1 || mLastYBeforeFullscreen != -1) {
            mWindowLayoutParams.x = mLastXBeforeFullscreen;
            mWindowLayoutParams.y = mLastYBeforeFullscreen;
            mLastXBeforeFullscreen = -1;
            mLastYBeforeFullscreen = -1;
        }
        mWindowLayoutParams.width = LayoutParams.MATCH_PARENT;
        mWindowLayoutParams.height = LayoutParams.WRAP_CONTENT;
        mLastWindowHeight = mWindowLayoutParams.height;
        mWindowManager.updateViewLayout(this, mWindowLayoutParams);
    }

    private void dismissMusicLoadingBar() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the screen metrics and WindowManager must exist before the params read the
     * screen height, and both must exist before prepareForAddView adds the window.
     */
    private void init(Context context) {
        mApplicationContext = context.getApplicationContext();

        initScreenWidthHeihgt();
        initWindowLayoutParams();

        prepareForAddView();
        prepareForServiceReveiver();
    }

    private void initScreenWidthHeihgt() {
        DisplayMetrics outMetrics = new DisplayMetrics();

        mWindowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        mScreenWidth = outMetrics.widthPixels;

        // The constructor context must be an Activity, or this cast throws; the top of its visible
        // frame gives the status bar height used to correct raw touch y.
        Activity dummyActivity = (Activity) getContext();
        Rect rectgle = new Rect();
        Window window = dummyActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        mStatusBarHeight = rectgle.top;

        Log.d(TAG_FMB, "initScreenWidthHeihgt mScreenHeight = " + mScreenHeight);
        Log.d(TAG_FMB, "initScreenWidthHeihgt mStatusBarHeight = " + mStatusBarHeight);
    }

    /**
     * Takes the params object from the App and overwrites its fields: a phone-type overlay
     * anchored top-left that takes no key focus and is not touch modal, so touches outside the bar
     * reach the windows behind it.
     */
    private void initWindowLayoutParams() {
        Log.d(TAG_FMB, "initLayoutParams()");
        mWindowLayoutParams = ((App) getContext().getApplicationContext())
                .getWindowManagerLayoutParams();

        mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWindowLayoutParams.format = 1; // PixelFormat.RGBA_8888
        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowLayoutParams.x = 0;
        mWindowLayoutParams.y = mScreenHeight;
        mWindowLayoutParams.width = LayoutParams.MATCH_PARENT;
        mWindowLayoutParams.height = LayoutParams.WRAP_CONTENT;

        mLastWindowHeight = mWindowLayoutParams.height;
    }

    /**
     * True once the finger has moved more than MOVE_DISTANCE_MIN on either axis; e.g. from (100,
     * 300) to (105, 312) the y change of 12 exceeds 10, so it is a drag.
     */
    private boolean isNeedUpdateViewPosition() {
        return Math.abs(mRawX - mRawStartX) > MOVE_DISTANCE_MIN
                || Math.abs(mRawY - mRawStartY) > MOVE_DISTANCE_MIN;
    }

    /**
     * Views are looked up before the window is added, and onMiniMode() runs last because it needs
     * mMusicPlayerIv and an already added window for updateViewLayout.
     */
    private void prepareForAddView() {
        mContentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.floating_mulink_bar, null);

        mMusicPlayerAnimationContainer = (ImageView) mContentView
                .findViewById(R.id.floating_music_ball_iv);
        mMusicPlayerIv = (ImageView) mContentView
                .findViewById(R.id.floating_music_default_player_icon_iv);
        mLoadingProgressBar = (ProgressBar) mContentView
                .findViewById(R.id.floating_music_loading_pb);

        mCloseMusicbar = (ImageView) mContentView
                .findViewById(R.id.floating_music_bar_close_iv);
        mMusicInfoContainer = mContentView
                .findViewById(R.id.floating_music_song_name_artist_container);
        mOrderBtn = (ImageView) mContentView.findViewById(R.id.floating_music_bar_order_iv);
        mSwitchToMiniBtn = (ImageView) mContentView
                .findViewById(R.id.floating_music_bar_mini_iv);
        mSwitchToStandardBtn = (ImageView) mContentView
                .findViewById(R.id.floating_music_bar_stardard_iv);
        mSongNameTv = (TextView) mContentView
                .findViewById(R.id.floating_music_song_name_tv);
        mSongSingerTv = (TextView) mContentView
                .findViewById(R.id.floating_music_song_singer_tv);

        mSongLoadInfoTv = (TextView) mContentView
                .findViewById(R.id.floating_music_song_load_info_tv);
        addView(mContentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        mWindowManager.addView(this, mWindowLayoutParams);

        onMiniMode();
    }

    /**
     * Playing and resume states start the spin; every other state stops it.
     */
    private void prepareForPlayerAnimaitons(int playState) {
        if (playState == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING || playState == IBinderMusicFileService.MESSAGE_PLAYMUSIC_RESUME) {
            startPlayerAnimation();
        } else {
            stopPlayerAnimation();
        }
    }

    /**
     * Registers on the application context, matching the unregisterReceiver call in release(); the
     * six actions are the ones HomeReceiver handles.
     */
    private void prepareForServiceReveiver() {
        getContext().startService(new Intent(getContext(), RunningStateService.class));
        mHomeReceiver = new HomeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvirio.magazine.mag.migu.ACTION_STATE_HOME");
        filter.addAction("com.obvirio.magazine.mag.migu.ACTION_STATE_MUSIC_FULLSCREEN");
        filter.addAction("com.obvirio.magazine.mag.migu.ACTION_STATE_INNER");
        filter.addAction("com.obvirio.magazine.mag.migu.ACTION_STATE_OTHER");
        filter.addAction("com.wwj.action.MUSIC_START");
        filter.addAction("com.wwj.action.MUSIC_STOP");
        getContext().getApplicationContext().registerReceiver(mHomeReceiver, filter);
    }

    private void showMusicLoadingBar() {
        if (mLoadingProgressBar != null) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears any running animation first so the spin restarts from the beginning.
     */
    final void startPlayerAnimation() {
        if (mMusicPlayerAnimationContainer != null) {
            stopPlayerAnimation();
            mMusicPlayerAnimationContainer.startAnimation(getRotateAnimation());
        }
    }

    final void stopPlayerAnimation() {
        if (mMusicPlayerAnimationContainer != null) {
            mMusicPlayerAnimationContainer.clearAnimation();
        }
    }

    /**
     * Subtracting the grab point inside the view keeps the same spot under the finger: grabbed at
     * (40, 20), raw (500, 820) with a 60 px status bar gives y = 760 − 20 = 740 and x = 460.
     */
    private void updateViewPosition() {
        mWindowLayoutParams.x = (int) (mRawX - mTouchStartX);
        mWindowLayoutParams.y = (int) (mRawY - mTouchStartY);
        mWindowManager.updateViewLayout(this, mWindowLayoutParams);
    }

    /**
     * Hides by shrinking the window height to 0 and making the content GONE, saving the previous
     * height first for show(); does nothing if already hidden.
     */
    public void CloseWin() {
        if (mContentView != null && mIsShowing) {
            Log.d(TAG_FMB, "hide()");
            mLastWindowHeight = mWindowLayoutParams.height;
            mWindowLayoutParams.height = 0;
            mWindowManager.updateViewLayout(this, mWindowLayoutParams);
            mContentView.setVisibility(View.GONE);
            mIsShowing = false;
        }
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    public MusicFile getMusicInfo() {
        return mMusicFile;
    }

    public void hide() {
        CloseWin();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * A null file is ignored; a non-null file is always stored, but the labels switch to name and
     * singer only when both are non-null, otherwise they keep their text.
     */
    public void loadMusicFile(MusicFile musicFile) {
        Log.d(TAG_FMB, "loadMusicInfo()");
        if (musicFile != null) {
            mMusicFile = musicFile;
            String songName = mMusicFile.getSong_name();
            String songSinger = mMusicFile.getSinger();
            if (songName != null && songSinger != null) {
                mSongNameTv.setVisibility(View.VISIBLE);
                mSongSingerTv.setVisibility(View.VISIBLE);
                mSongLoadInfoTv.setVisibility(View.GONE);
                mSongNameTv.setText(songName);
                mSongSingerTv.setText(songSinger);
                mSongLoadInfoTv.setText("");
            }
        }
    }

    /**
     * Swaps the name and singer labels for a single label with a fixed load-failure message.
     */
    public void loadOtherInfo(String info) {
        Log.d(TAG_FMB, "loadOtherInfo()");
        mSongNameTv.setVisibility(View.GONE);
        mSongSingerTv.setVisibility(View.GONE);
        mSongLoadInfoTv.setVisibility(View.VISIBLE);
        mSongNameTv.setText("");
        mSongSingerTv.setText("");
        mSongLoadInfoTv.setText("歌曲加载失败，请稍后再试");
    }

    @Override
    public void onClosed() {
        // Marks the close as made by the user before hiding, which keeps HomeReceiver from
        // reopening the bar.
        mIsClosed = true;
        hide();
    }

    @Override
    public void onDisplayAlbumCover() {
        openPage(PAGE_MUSIC_ALBUM_IMAGE);
    }

    @Override
    public void onDisplayAllSetting() {
        Intent intent = new Intent(getContext(),SettingFullscreenActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void onDisplayOrderPage() {
        openPage(PAGE_MUSIC_ORDER_PAGE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw y is shifted up by the status bar height before it is used as a window y.
        mRawX = ev.getRawX();
        mRawY = ev.getRawY() - mStatusBarHeight;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                // View-relative grab point, kept for the whole drag so updateViewPosition can
                // offset by it.
                mTouchStartX = ev.getX();
                mTouchStartY = ev.getY();
                mRawStartX = mRawX;
                mRawStartY = mRawY;
                break;
            case MotionEvent.ACTION_MOVE: // 移动
                // Returning true takes the gesture away from the child buttons once it becomes a
                // drag; the child gets a cancel and later events go to onTouchEvent.
                if (isNeedUpdateViewPosition()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP: // 松开
                // A release after a long enough move is also intercepted, so ending a drag is not
                // taken as a click.
                if (isNeedUpdateViewPosition()) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMiniMode() {
        Log.d(TAG_FMB, "onMiniMode()");
        applyMiniModeLayoutParams();
        mMusicInfoContainer.setVisibility(View.GONE);
        mSwitchToMiniBtn.setVisibility(View.GONE);
        mOrderBtn.setVisibility(View.GONE);
        mSwitchToStandardBtn.setVisibility(View.GONE);
        mCloseMusicbar.setVisibility(View.GONE);
    }

    @Override
    public void onSongPause() {
    }

    @Override
    public void onSongStart() {
    }

    @Override
    public void onStardardMode() {
        Log.d(TAG_FMB, "onStardardMode()");
        applyStardardModeLayoutParams();
        mMusicInfoContainer.setVisibility(View.VISIBLE);
        mSwitchToStandardBtn.setVisibility(View.GONE);
        mOrderBtn.setVisibility(View.VISIBLE);
        mSwitchToMiniBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(TAG_FMB, "onTouchEvent() ");
        mRawX = ev.getRawX();
        mRawY = ev.getRawY() - mStatusBarHeight;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            updateViewPosition();
        }
        return true;
    }

    /**
     * 打开指定页面
     *
     * @param page 页面类型
     */
    protected void openPage(int page) {
        // Without a loaded MusicFile only a short toast with the load-failure text appears;
        // otherwise ConfigManager.sIsLoadMusicInfo is read.
        if (getMusicInfo() == null) {
            Toast.makeText(mApplicationContext, "歌曲加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            boolean isLoadMusicInfo = ConfigManager.sIsLoadMusicInfo;
        }
    }

    /**
     * Removes the window and unregisters the receiver; after this, show() and hide() would call
     * updateViewLayout on a view no longer attached to the WindowManager.
     */
    public void release() {
        if (mWindowManager != null && mContentView != null) {
            Log.d(TAG_FMB, "release()");
            mWindowManager.removeView(this);
            mIsShowing = false;
            getContext().getApplicationContext().unregisterReceiver(mHomeReceiver);
        }
    }

    /**
     * One listener serves every control, so it has to tell them apart by the clicked view; the
     * views exist only after construction.
     */
    public void setFloatingClickListener(OnClickListener listener) {
        mContentView.setOnClickListener(listener);
        mMusicPlayerIv.setOnClickListener(listener);
        mMusicPlayerAnimationContainer.setOnClickListener(listener);
        mMusicInfoContainer.setOnClickListener(listener);
        mCloseMusicbar.setOnClickListener(listener);
        mOrderBtn.setOnClickListener(listener);
        mSwitchToMiniBtn.setOnClickListener(listener);
        mSwitchToStandardBtn.setOnClickListener(listener);
    }

    /**
     * Restores the height saved by CloseWin() and makes the content visible; it also clears
     * mIsClosed, so a direct show() overrides a user close.
     */
    public void show() {
        if (mContentView != null && !mIsShowing) {
            Log.d(TAG_FMB, "show()");
            mWindowLayoutParams.height = mLastWindowHeight;
            mWindowManager.updateViewLayout(this, mWindowLayoutParams);
            mContentView.setVisibility(View.VISIBLE);
            mIsShowing = true;
            mIsClosed = false;
        }
    }

    @Override
    public void updatePlayMusicState(String musicId, int playState, int progress) {
    }
}
