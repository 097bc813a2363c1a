/*
 * Drives a full-screen music player screen that does not play audio itself: it starts
 * MiGuMusicService with intents whose "MSG" extra picks the command, and it redraws its views from
 * the broadcasts caught by PlayerReceiver. The values sent are 1 from playMusic, 2 when leaving
 * the playing state, 4 when resuming, 5 for previous, 6 for next and 7 for a seek. Button handlers
 * and broadcasts read and write the same fields (listPosition, url, mMusicFile, isPlaying, isStop,
 * repeatState), so a later broadcast can overwrite what a click set. onCreate must find the fixed
 * bar's views before initPage, because initPage attaches listeners to them. Lyrics come from a
 * .lrc file under App.lrcPath or from LyricDownloadAsyncTask, and reach the lyric page through
 * mLyricListener.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.e.a.g;
import com.ldw.music.lrc.a_2;
import com.ldw.music.lrc.c;
import com.ldw.music.lrc.d;
import com.ldw.music.lrc.f;
import com.ldw.music.lrc.i;
import com.ldw.music.model.MusicInfo;
import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.MusicPlayPageAdapter;
import com.obvirio.epaper.magazine.adapter.subItem.OnItemSubViewClickListener;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.GuidePageItem;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlContent;
import com.obvirio.epaper.magazine.xmlparser.data.XmlSong;
import com.obvirio.epaper.widget.CirclePageIndicator;
import com.obvirio.epaper.widget.CustomListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class NewMusicFullscreenActivity extends BaseActivityGroup implements OnPageChangeListener, OnClickListener,
        OnItemSubViewClickListener {

    /**
     * Log tag used by onActivityResult.
     */
    private static final String TAG_MFA = "mfa";

    // ----------------------Music File Task extra---------------------------
    private int mOrderType;
    private String mOrderPrice;
    private String mOrderUrl;
    private String mSongPageUrl;
    private String mPreviewUrl;
    private String mPlayingUrl;
    private int mSongLimit;
    private String mOrderSongName;
    private int mAsRingTone;
    private String artist;
    private String title;
    private LocalActivityManager mActivityManager;

    /**
     * Request code that onActivityResult acts on; with RESULT_OK it calls
     * AccountManager.isOpentone.
     */
    private static final int CODE_REQ_AUTH = 100;
    private static final int CODE_REQ_OPENTONE = 200; // 开通彩铃
    private static final int CODE_LOGIN = 300;

    private static final int PROGRESS_MAX = 100;
    private static final int MSG_WHAT_UPDATE_PROGRESS = 1;
    private Handler mHandler;
    private AccountManager mAccountManager;

    /** for download start */
    private TextView mSongLoadingInfoTv;
    TextView mSongStateTv;
    private ImageView mMusicLoveIv;
    private Drawable mDPageDotOn;
    private Drawable mDPageDotOff;

    private ProgressDialog mProgressDialog;

    private XmlSong mXmlSong;
    private CirclePageIndicator mPageIndicator;
    private ImageView mPageIndicator1;
    private ImageView mPageIndicator2;
    private ImageView mPageIndicator3;
    /** for download end */

    /** for lyric start */

    ListView mLrcListView;
    a_2 mLyricAdapter;
    c mLyricDownloadManager;
    boolean mIsLyricDownloading;
    d mLyricLoadHelper;

    /** for lyric end */

    ImageView mMusicPlayerIv;
    TextView mSongNameTv;
    TextView mSongSingerTv;
    TextView mMusicCurrentPosTv;
    TextView mMusicDurationTv;
    SeekBar music_progressBar;

    /**
     * Public so other classes can read or set the page index; this class does not change it.
     */
    public int mPageIndex = 0;

    /**
     * Set true in onStop and false in onResume, so it tells whether the screen is currently
     * hidden.
     */
    private boolean mInBackground = false;
    Activity mActivity;
    /**
     * Index of the current song in App's current music list. It can go to -1 after previous_music,
     * or to the list size after next_music, so readers must range-check it before they use it as
     * an index.
     */
    int listPosition = 0;

    // 当前歌曲文件路径
    String url;
    /**
     * Kept so onCreate can read the music stream's current and maximum volume.
     */
    private AudioManager am;

    // 声音控制控件RelativeLayout
    RelativeLayout ll_player_voice;
    // 声音控制控件SeekBar
    SeekBar sb_player_voice;

    // 声音控制控件ImageButton
    ImageButton ibtn_player_voice;

    // 声音面板显示、隐藏动画
    private Animation showVoicePanelAnimation;
    private Animation hiddenVoicePanelAnimation;

    // 上一首、下一首、播放队列按钮
    private ImageView previousBtn, nextBtn, queueBtn;
    // 当前音量、最大音量
    int currentVolume, maxVolume;
    // 循环模式图片控件
    ImageView shuffleBtn;
    private ViewPager mViewPager;
    MusicPlayPageAdapter mGuidePageAdapter;

    // 点击播放暂停按钮
    private boolean isPause;
    /**
     * Default 4 selects the random-play icon in initMusicView. Values 1 to 3 match
     * isCurrentRepeat, isAllRepeat and isNoneRepeat below.
     */
    int repeatState = 4;

    // 判断是否歌曲停止播放
    boolean isStop = true;
    // 记录歌曲当前播放进度
    int currentTime;
    // 记录播放总进度
    int duration;
    // 记录是否正在播放
    boolean isPlaying;

    // 随机播放标识符
    private boolean isShuffle;

    // 无循环播放标识符
    private boolean isNoneShuffle;

    // 当前播放MusicFile
    public MusicFile mMusicFile;

    /**
     * Created once by registerReceiver. A non-null value is what stops a second registration when
     * onResume runs after onCreate.
     */
    private PlayerReceiver Mreceiver;

    private i mSp;

    private int flag;

    private String mDownloadMusicPrice;
    private LinearLayout mDownloadMusicLayout;
    private TextView mDownloadMusicTv, mDownloadMusicPriceTv;
    private XmlContent mDownloadMusicXmlContent;

    private String mOrderColorRingPrice;
    private LinearLayout mOrderColorRingLayout;
    private TextView mOrderColorRingTv, mOrderColorRingPriceTv;
    private XmlContent mOrderColorRingXmlContent;

    private String mSetAsIncomingRingPrice;
    private LinearLayout mSetAsIncomingRingLayout;
    private TextView mSetAsIncomingRingTv, mSetAsIncomingRingPriceTv;
    private XmlContent mSetAsIncomingRingXmlContent;

    private XmlContent mOrderXmlContent;

    /**
     * Intent action strings shared with the playback side. registerReceiver subscribes to the
     * listed ones, and the repeat button sends CTL_ACTION.
     */
    public static final String SHOW_LRC = "com.wwj.action.SHOW_LRC";

    public static final String UPDATE_ACTION = "com.wwj.action.UPDATE_ACTION";

    public static final String SHUFFLE_ACTION = "com.wwj.action.SHUFFLE_ACTION";
    public static final String REPEAT_ACTION = "com.wwj.action.REPEAT_ACTION";
    public static final String MUSIC_CURRENT = "com.wwj.action.MUSIC_CURRENT";
    public static final String MUSIC_DURATION = "com.wwj.action.MUSIC_DURATION";
    public static final String MUSIC_PLAYING = "com.wwj.action.MUSIC_PLAYING";
    public static final String CTL_ACTION = "com.wwj.action.CTL_ACTION";
    public static final String MUSIC_LIST = "com.wwj.action.LISTUPDATE";

    /**
     * Named values for repeatState 1 to 3. Value 4, the random mode, has no constant here and is
     * only ever used as a literal.
     */
    private final int isCurrentRepeat = 1;
    private final int isAllRepeat = 2;
    private final int isNoneRepeat = 3;

    /*
     * 0x01:播放完毕循环播放； 0x02:播放完毕顺序播放； 0x03:播放完毕停止播放；
     */
    /**
     * create time string.(00:00)
     * 
     * @param time
     * @return
     */
    private String createTextTime(final int time) {
        // Builds "mm:ss" from milliseconds. Example: 125000 gives second 125, then minute 2 and
        // second 5, which createTextNumbers pads to "02:05". Minutes are not capped at 59, so
        // 3,600,000 ms gives "60:00".
        int second = time / 1000;
        int minute = second / 60;
        second = second % 60;

        return new StringBuilder().append(createTextNumbers(minute)).append(":").append(createTextNumbers(second))
                .toString();
    }

    /**
     * create time string.(00)
     * 
     * @param time
     * @return
     */
    private String createTextNumbers(final int time) {
        // Pads values under 10 with one leading zero: 7 becomes "07", 12 stays "12". A negative
        // value such as -3 is under 10 and becomes "0-3".
        return time >= 10 ? String.valueOf(time) : new StringBuilder().append("0").append(time).toString();
    }

    /**
     * Builds the target path of a downloaded song as <key_musicfile
     * dir>/<song>-<singer>-<type>.mp3 from the task's fields. Example: song "A", singer "B", type
     * "HQ" gives ".../A-B-HQ.mp3". Nothing is escaped, so separator characters in a name end up in
     * the path.
     */
    private String getSaveFilePath(MusicFileTask task) {

        StringBuilder sb = new StringBuilder();
        LocalFileManager lfm = new LocalFileManager(mActivity);
        sb.append(lfm.getPath("key_musicfile")).append(File.separatorChar).append(task.getSong_name())
                .append("-").append(task.getSinger()).append("-").append(task.getTypeName()).append(".mp3");

        return sb.toString();
    }

    /**
     * Finds the views of the fixed player bar. This must run before initPage, because
     * setViewOnclickListener attaches listeners to mMusicPlayerIv, music_progressBar and
     * mMusicLoveIv, which are set here.
     */
    private void initFixedMusicBar() {
        mMusicPlayerIv = (ImageView) findViewById(R.id.img_music_switch);
        mSongNameTv = (TextView) findViewById(R.id.tv_music_name);
        mSongSingerTv = (TextView) findViewById(R.id.tv_music_singer);

        mSongLoadingInfoTv = (TextView) findViewById(R.id.tv_music_tip_info);
        mSongStateTv = (TextView) findViewById(R.id.tv_music_state);
        music_progressBar = (SeekBar) findViewById(R.id.sb_play_seek);

        mMusicCurrentPosTv = (TextView) findViewById(R.id.tv_music_now_time);
        mMusicDurationTv = (TextView) findViewById(R.id.tv_music_all_time);

        mMusicLoveIv = (ImageView) findViewById(R.id.img_music_love);

        ImageView mLightBlue = (ImageView) findViewById(R.id.img_music_ld);
        mLightBlue.setBackgroundDrawable(App.mMusicBlack);
        ImageView mReturniv = (ImageView) findViewById(R.id.music_mini_player_back_btn);
        mReturniv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The back arrow goes through finish(), so the broadcast, receiver cleanup and App
                // deregistration in finish() run here too.
                finish();
            }
        });
    }

    /**
     * Asks the running service, if App holds one, to show its current song. The receiver was
     * registered earlier in onCreate, so it is already listening when this call is made.
     */
    private void initMusicState() {
        MiGuMusicService mplayerService = App.getApp().getMiGuMusicService();
        if (mplayerService != null) {
            mplayerService.ShowCurMusicToView();
        }
    }

    private void initMusicView() {

        previousBtn = (ImageView) findViewById(R.id.iv_music_prev);
        shuffleBtn = (ImageView) findViewById(R.id.iv_music_circle_play);
        nextBtn = (ImageView) findViewById(R.id.iv_music_next);

        queueBtn = (ImageView) findViewById(R.id.iv_music_play_list_big);

        setViewOnclickListener();
        // Reads the current list entry only when listPosition is inside the list; the value read
        // is not stored.
        if (App.getApp().getCurMusicList() != null && listPosition < App.getApp().getCurMusicList().size()) {
            App.getApp().getCurMusicList().get(listPosition);
        }
        // Shows the icon for the starting repeatState, which is 4 (random) unless it has changed.
        // PlayerReceiver repeats this same mapping when a MUSIC_PLAYING broadcast brings a new
        // state.
        switch (repeatState) {
        case 1:
            shuffleBtn.setBackgroundResource(R.drawable.music_cycle_one_ld_btn);
            break;
        case 2:
            shuffleBtn.setBackgroundResource(R.drawable.music_cycle_all_ld_btn);
            break;
        case 3:
            shuffleBtn.setBackgroundResource(R.drawable.music_cycle_normal_ld_1);
            break;
        case 4:
            shuffleBtn.setBackgroundResource(R.drawable.music_cycle_random_ld_btn);
            break;

        default:
            break;
        }
    }

    /**
     * Order matters here: prepareForSongOrderPage creates the pager and its adapter before
     * anything else uses mViewPager, and the floating music bar is closed while this full-screen
     * player is shown.
     */
    private void initPage() {
        prepareForSongOrderPage();
        initMusicState();
        initMusicView();
        App.getApp().getFloatingMusicBar().CloseWin();
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so without a "state" extra the pager
            // stays on page 1, where initPageData put it. Only values above 1 switch it to page 0.
            int type = bundle.getInt("state");
            if (type > 1) {
                mViewPager.setCurrentItem(0);
            }
        }

    }

    private void initUI() {

    }

    /**
     * The pattern allows zero digits, so the empty string counts as numeric; "12a" and "-1" do
     * not. A null argument makes Pattern.matcher throw.
     */
    public static boolean isNumeric(String s) {
        return Pattern.compile("[0-9]*").matcher(s).matches();
    }

    /**
     * Wraps a title and artist in a MusicInfo and uses the same file-or-download path as
     * loadLyric(MusicInfo).
     */
    final void loadLyric(final String title, final String artist) {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.e = title;
        musicInfo.f = artist;
        loadLyric(musicInfo);
    }

    private void loadLyricByHand(final String title, final String artist) {
        // Same lookup as loadLyric(MusicInfo): the title alone names the file, so two songs with
        // the same title share one .lrc file.
        String filename = App.lrcPath + "/" + title + ".lrc";

        File file = new File(filename);
        if (file.exists()) {
            mLyricLoadHelper.a(filename);
        } else {
            mIsLyricDownloading = true;
            LyricDownloadAsyncTask task = new LyricDownloadAsyncTask(
                    NewMusicFullscreenActivity.this);
            if (Utils.isHoneycombOrHigher()) {
                task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, title, artist);
            } else {
                task.execute(title, artist);
            }
        }
    }

    /**
     * 歌曲点播页
     */
    private void prepareForSongOrderPage() {

        // Sets up the three-page pager and its indicator dots. initPageData fills the adapter and
        // selects the middle page.
        mViewPager = (ViewPager) findViewById(R.id.vp_music_play);
        mViewPager.setOnPageChangeListener(this);

        mGuidePageAdapter = new MusicPlayPageAdapter(this, true);
        mViewPager.setAdapter(mGuidePageAdapter);
        // The page adapter reports sub-view clicks to this activity's onItemSubViewClick.
        mGuidePageAdapter.setOnItemSubViewClickListener(this);

        mPageIndicator1 = (ImageView) findViewById(R.id.iv_music_page_indicator_1);
        mPageIndicator2 = (ImageView) findViewById(R.id.iv_music_page_indicator_2);
        mPageIndicator3 = (ImageView) findViewById(R.id.iv_music_page_indicator_3);

        // Loaded once here so setPagerIndicator can switch the dots without fetching the drawables
        // again.
        mDPageDotOn = getResources().getDrawable(R.drawable.order_dot_on);
        mDPageDotOff = getResources().getDrawable(R.drawable.order_dot_off);

        initPageData();
        initData();
    }

    /**
     * Registers Mreceiver only when it is still null, so the call in onCreate and the later one in
     * onResume do not register it twice. Broadcasts are delivered on the main thread, so none
     * arrives before onCreate has found the views they update.
     */
    private void registerReceiver() {
        if (Mreceiver == null) {
            Mreceiver = new PlayerReceiver(NewMusicFullscreenActivity.this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(UPDATE_ACTION);
            filter.addAction(MUSIC_CURRENT);
            filter.addAction(MUSIC_DURATION);
            filter.addAction(MUSIC_PLAYING);
            filter.addAction(MUSIC_LIST);
            filter.addAction("com.wwj.action.MUSIC_START");
            filter.addAction("com.wwj.action.MUSIC_STOP");
            registerReceiver(Mreceiver, filter);
        }
    }

    private void sendUpdateProgressMessage() {
        Message message = new Message();
        message.what = MSG_WHAT_UPDATE_PROGRESS;
        mHandler.sendMessage(message);
    }

    /**
     * Highlights one dot for pages 0 to 2 and clears all three for 3. Any other index leaves the
     * dots as they are.
     */
    private void setPagerIndicator(int index) {
        switch (index) {
        case 0:
            mPageIndicator1.setImageDrawable(mDPageDotOn);
            mPageIndicator2.setImageDrawable(mDPageDotOff);
            mPageIndicator3.setImageDrawable(mDPageDotOff);
            break;
        case 1:
            mPageIndicator2.setImageDrawable(mDPageDotOn);
            mPageIndicator1.setImageDrawable(mDPageDotOff);
            mPageIndicator3.setImageDrawable(mDPageDotOff);
            break;
        case 2:
            mPageIndicator1.setImageDrawable(mDPageDotOff);
            mPageIndicator2.setImageDrawable(mDPageDotOff);
            mPageIndicator3.setImageDrawable(mDPageDotOn);
            break;
        case 3:
            mPageIndicator1.setImageDrawable(mDPageDotOff);
            mPageIndicator2.setImageDrawable(mDPageDotOff);
            mPageIndicator3.setImageDrawable(mDPageDotOff);
            break;
        default:
            break;
        }
    }

    /**
     * 点击事件监听
     */
    private void setViewOnclickListener() {
        // One ViewOnclickListener serves every button and dispatches by view id. Seek-bar changes
        // go to a separate SeekBarChangeListener.
        ViewOnclickListener listener = new ViewOnclickListener(this);
        previousBtn.setOnClickListener(listener);
        shuffleBtn.setOnClickListener(listener);
        nextBtn.setOnClickListener(listener);
        queueBtn.setOnClickListener(listener);
        mMusicPlayerIv.setOnClickListener(listener);
        music_progressBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        mMusicLoveIv.setOnClickListener(listener);
    }

    private void showArtwork(MusicFile musicFile) {

    }

    /**
     * 收藏到歌单
     */

    final void showMusicView() {
        // The dialog is shown before its window content is replaced, so the custom
        // cell_music_menulist layout replaces the AlertDialog's own layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window win = dialog.getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        win.setContentView(R.layout.cell_music_menulist);
        //歌单名称列表
        List<String> map_name = App.getApp().getMusicMapNameList();
        // The click handler reads this list by row position, and MyAdapter shows the same list
        // object, so row N always maps to entry N.
        final List<MusicMenuInfo> mMusicMenuInfos = new ArrayList<NewMusicFullscreenActivity.MusicMenuInfo>();
        mMusicMenuInfos.clear();
        //自定义的listview控件
        CustomListView listView = (CustomListView) win.findViewById(R.id.menu);
        //添加listview监听事件
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                dialog.dismiss();
                MusicMenuInfo menuinfo = mMusicMenuInfos.get(pos);
                if (menuinfo != null) {
                    App.getApp().addMapMusicByNameList(menuinfo.getTitle(), mMusicFile);
                    Toast.makeText(NewMusicFullscreenActivity.this, "成功收藏至" + menuinfo.getTitle() + "歌单!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Lists every playlist name from App except those containing "本地音乐", "最近播放" or "我的收藏". The
        // song count is read before the skip test, so skipped names are also counted.
        for (String key : map_name) {
            MusicMenuInfo mMusicMenuInfo = new MusicMenuInfo(this);
            mMusicMenuInfo.setTitle(key);
            mMusicMenuInfo.setNum(App.getApp().getMapMusicList(key).size());
            if (key.contains("本地音乐") || key.contains("最近播放") || key.contains("我的收藏") ) {
                continue;
            }
            // The second setResid overwrites the first, so every entry ends with
            // listmenu_item_next. MyAdapter never reads resid.
            mMusicMenuInfo.setResid(R.drawable.listmenu_item_music);
            mMusicMenuInfo.setResid(R.drawable.listmenu_item_next);
            mMusicMenuInfos.add(mMusicMenuInfo);
        }
        MyAdapter myAdapter = new MyAdapter(this, this, mMusicMenuInfos);
        listView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
    }

    /**
     * 下载完成后询问是否设为铃声
     * 
     * @param path
     *            铃声文件路径
     */
    private void showSetSingtonDialog(final String path) {
        // Captures mActivity and the path in final locals for the anonymous button handlers. The
        // song name comes from mMusicFile, so it must be non-null when this is called.
        final Activity activity = mActivity;
        String name = mMusicFile.getSong_name();
        final String xmlpath = path;
        String msg = "《" + name + "》下载完成，是否立即设置为铃声";
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_title).setMessage(msg)
                .setNegativeButton(R.string.dialog_no_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).setPositiveButton(R.string.dialog_yes_btn, new DialogInterface.OnClickListener() {
                    // Only the positive button acts: it hands the downloaded file path to
                    // Utils.setTelRingtone and shows a success toast. The negative button just
                    // closes the dialog.
                    public void onClick(DialogInterface arg0, int arg1) {
                        Utils.setTelRingtone(activity.getApplicationContext(), xmlpath);
                        ToastUtil.ToastShort(activity.getApplicationContext(), R.string.dialog_write_success);
                    }
                }).show();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Catching it lets finish() run without checking the registration state first.
     */
    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e("actity", "......adadfasdffffffff");
        }
    }

    /**
     * 点击放入歌单
     * 
     * @param i_c
     *            当前列表中的歌曲位置
     */
    public void ChangeMusicView(final int i_c) {
        // Works like showMusicView, with two differences. The song added is the one at index i_c
        // of App's current named list, not mMusicFile. The excluded names are "本地音乐", "最近播放" and
        // "下载管理", so "我的收藏" can be picked here.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window win = dialog.getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        win.setContentView(R.layout.cell_music_menulist);

        List<String> list_Map = App.getApp().getMusicMapNameList();
        final List<MusicMenuInfo> mMusicMenuInfos = new ArrayList<NewMusicFullscreenActivity.MusicMenuInfo>();
        mMusicMenuInfos.clear();
        CustomListView listView = (CustomListView) win.findViewById(R.id.menu);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                dialog.dismiss();
                MusicMenuInfo menuinfo = mMusicMenuInfos.get(pos);
                if (menuinfo != null) {
                    // Looks up the song when the row is clicked, not when the dialog opens, so a
                    // change to the current list in between changes which song is added.
                    MusicFile mf = App.getApp().getMusicFileToList(App.getApp().getCurMusicListName(), i_c);
                    App.getApp().addMapMusicByNameList(menuinfo.getTitle(), mf);
                    Toast.makeText(NewMusicFullscreenActivity.this, "成功收藏至" + menuinfo.getTitle() + "歌单!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        for (String key : list_Map) {
            MusicMenuInfo mMusicMenuInfo = new MusicMenuInfo(this);
            mMusicMenuInfo.setTitle(key);
            mMusicMenuInfo.setNum(App.getApp().getMapMusicList(key).size());
            if (key.contains("本地音乐") || key.contains("最近播放") || key.contains("下载管理") ) {
                continue;
            }
            mMusicMenuInfo.setResid(R.drawable.listmenu_item_music);
            mMusicMenuInfo.setResid(R.drawable.listmenu_item_next);
            mMusicMenuInfos.add(mMusicMenuInfo);
        }
        MyAdapter myAdapter = new MyAdapter(this, this, mMusicMenuInfos);
        listView.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();

    }

    /**
     * 播放队列页面
     */
    public void ShowPlayQueue() {
        // Opens the play-queue screen as a normal activity, not inside this activity group.
        startActivity(new Intent(this, MusicQueueActivity.class));
    }

    /**
     * 通知播放服务跳转到指定进度
     * 
     * @param progress
     *            进度
     */

    public void audioTrackChange(int progress) {
        // Sends MSG 7 with the new position. progress is in the seek bar's units, which
        // PlayerReceiver sets from the "duration" and "currentTime" extras, so it uses the same
        // scale the service reports. url and listPosition are the last values this screen saw.
        Intent intent = new Intent(this, MiGuMusicService.class);
        intent.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE");
        intent.putExtra("url", url);
        intent.putExtra("listPosition", listPosition);
        intent.putExtra("MSG", 7);
        intent.putExtra("progress", progress);
        startService(intent);
    }

    /**
     * Starts clazz inside the LocalActivityManager under its simple class name and returns the
     * decor view so a caller can embed it. A second call with the same class reuses that id.
     */
    public View createView(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        Window window = mActivityManager.startActivity(clazz.getSimpleName(), intent);
        View view = window.getDecorView();
        return view;
    }

    /**
     * After super.finish() it broadcasts the inner-state action, unregisters Mreceiver and clears
     * App's reference that onCreate set with setMusicActivity.
     */
    @Override
    public void finish() {
        super.finish();
        this.sendBroadcast(new Intent("com.obvirio.magazine.mag.migu.ACTION_STATE_INNER"));
        unregisterReceiverSafe(Mreceiver);
        App.getApp().DelMusicActivity();
    }

    @Override
    protected void initData() {
    }

    /**
     * Takes the lyric list and adapter from the page adapter. Until this runs, mLyricAdapter is
     * null and mLyricListener drops its updates. Lyrics load right away only if a song is active
     * (isStop false) and known.
     */
    public void initLrcView() {
        mLrcListView = mGuidePageAdapter.getLrcListView();
        mLyricAdapter = mGuidePageAdapter.getLyricAdapter();
        if (!isStop && mMusicFile != null) {
            loadLyric(mMusicFile.getSong_name(), mMusicFile.getSinger());
        }
    }

    /**
     * Three pages; only the third gets a true flag from GuidePageItem. Selecting index 1 makes the
     * middle page the start page.
     */
    void initPageData() {
        List<GuidePageItem> guidePageItems = new ArrayList<GuidePageItem>();

        guidePageItems.add(new GuidePageItem(R.drawable.music_bg_2_ld, false));
        guidePageItems.add(new GuidePageItem(R.drawable.music_bg_6_ld, false));
        guidePageItems.add(new GuidePageItem(R.drawable.order_ringtune_music_wave_black_bg, true));

        mGuidePageAdapter.setList(guidePageItems);

        mViewPager.setCurrentItem(1);
    }

    /**
     * Uses the cached file App.lrcPath/<title>.lrc if it exists and passes its path to
     * mLyricLoadHelper. Otherwise it starts LyricDownloadAsyncTask with title and artist. On
     * Honeycomb and later, AsyncTask.execute runs tasks one at a time, so THREAD_POOL_EXECUTOR is
     * chosen to let a lyric download run beside other tasks. A null MusicInfo is ignored.
     */
    public void loadLyric(MusicInfo mMusicInfo) {
        if (mMusicInfo != null) {
            String filename = App.lrcPath + "/" + mMusicInfo.e + ".lrc";

            File file = new File(filename);
            if (file.exists()) {
                mLyricLoadHelper.a(filename);
            } else {
                mIsLyricDownloading = true;
                LyricDownloadAsyncTask task = new LyricDownloadAsyncTask(
                        NewMusicFullscreenActivity.this);
                if (Utils.isHoneycombOrHigher()) {
                    task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, mMusicInfo.e, mMusicInfo.f);
                } else {
                    task.execute(mMusicInfo.e, mMusicInfo.f);
                }
            }
        }
    }

    /**
     * Moves one step forward, then checks the range. Example with 3 songs: from 2 it goes to 3,
     * only the "no next song" toast shows, and listPosition stays 3. From -1, left by
     * previous_music, it goes to 0 and song 0 is sent with MSG 6. A null list resets the position
     * to 0.
     */
    public void next_music() {
        listPosition = listPosition + 1;
        if (App.getApp().getCurMusicList() != null) {
            if (listPosition >= App.getApp().getCurMusicList().size()) {
                Toast.makeText(this, "没有下一首了", Toast.LENGTH_SHORT).show();
            } else if (listPosition <= App.getApp().getCurMusicList().size() - 1 && listPosition >= 0) {
                MusicFile mf = (MusicFile) App.getApp().getCurMusicList().get(listPosition);
                // 获取歌曲文件的存在的路径
                url = mf.getFilePath();
                mSongNameTv.setText(mf.getSong_name());
                mSongSingerTv.setText(mf.getSinger());
                Intent intent = new Intent(this, MiGuMusicService.class);
                intent.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE");
                intent.putExtra("url", mf.getFilePath());
                intent.putExtra("listPosition", listPosition);
                intent.putExtra("MSG", 6);
                // startService returns null when the service cannot be found, and that case is
                // reported to the user as a damaged song file.
                ComponentName componentName = startService(intent);
                if (componentName == null) {
                    Toast.makeText(this, "歌曲文件已破坏", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Reached only when the increment still leaves a negative index; the position is
                // then clamped to the last song.
                listPosition = App.getApp().getCurMusicList().size() - 1;
                Toast.makeText(this, "没有下一首了", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(this, "当前列表为空", Toast.LENGTH_SHORT).show();
            listPosition = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG_MFA, "onActivityResult() requestCode = " + requestCode);

        // Only successful results with CODE_REQ_AUTH do anything; all other request codes and
        // results are ignored.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
            case CODE_REQ_AUTH:
                AccountManager.isOpentone(mActivity);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_music_fullscreen);

        // Registers this screen with App; finish() removes it again with DelMusicActivity.
        App.getApp().setMusicActivity(this);
        mActivity = this;
        mAccountManager = new AccountManager(this);

        mActivityManager = getLocalActivityManager();

        // Registered before initPage, so the receiver is already in place when initMusicState asks
        // the service about its current song.
        registerReceiver();

        // 实例化音频管理器
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 获取当前音量
        currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 获取最大音量
        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 这里这样写可以起到一个初始化的效果
        am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        // Lyric objects are created and mLyricListener is passed to mLyricLoadHelper before
        // initPage, because loadLyric and PlayerReceiver use mLyricLoadHelper.
        isStop = true;
        mLyricDownloadManager = new c();
        mLyricLoadHelper = new d();
        mLyricLoadHelper.a(mLyricListener);

        mSp = new i(this);

        // initFixedMusicBar must come first: initPage attaches listeners to views that it finds.
        initFixedMusicBar();
        initPage();

    }

    @Override
    public void onItemSubViewClick(View parentView, int position, View v, ViewGroup parent, Object item) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the three indicator dots in step with the page the user swipes to.
        setPagerIndicator(arg0);
    }

    /**
     * Receives lyric callbacks and forwards them to mLyricAdapter, which initLrcView supplies.
     * Both callbacks skip the update while that adapter is still null.
     */
    private f mLyricListener = new f() {

        @Override
        public void onLyricLoaded(List list, int status) {
            // A null list means there is nothing to show, and the adapter keeps its old lines.
            if (list != null) {
                if (mLyricAdapter != null) {
                    mLyricAdapter.a(list);
                    mLyricAdapter.a(status);
                    mLyricAdapter.notifyDataSetChanged();
                }

            }
        }

        @Override
        public void onLyricSentenceChanged(int status) {
            // Like onLyricLoaded: before initLrcView has fetched the adapter there is no lyric page.
            if (mLyricAdapter == null) {
                return;
            }
            mLyricAdapter.a(status);
            mLyricAdapter.notifyDataSetChanged();

            // 将当前歌词行滚动到列表中部
            mLrcListView.smoothScrollToPositionFromTop(status, mLrcListView.getHeight() / 2, 500);
        }
    };

    /**
     * Downloads a lyric off the main thread. Parameters are title and artist, and the result
     * string is passed on to the activity's mLyricLoadHelper.
     */
    class LyricDownloadAsyncTask extends AsyncTask<String, Void, String> {
        final NewMusicFullscreenActivity activity;

        LyricDownloadAsyncTask(NewMusicFullscreenActivity musicfullscreenactivity) {
            super();
            this.activity = musicfullscreenactivity;
        }

        @Override
        protected String doInBackground(String... as) {
            // The third argument is read from activity.mMusicFile when the task runs, not when it
            // was started, so a song change in between mixes the old title with the new song name.
            // mMusicFile must be non-null at that moment.
            String s = activity.mLyricDownloadManager.a(as[0], as[1], activity.mMusicFile.getSong_name());
            // Cleared on the worker thread whether or not a lyric was found, before onPostExecute
            // runs.
            activity.mIsLyricDownloading = false;
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so mLyricLoadHelper is called from the same thread as the
            // file-exists branch of loadLyric.
            activity.mLyricLoadHelper.a(s);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        g.a(this);
    }

    /**
     * Closes the floating bar again in case it was shown while this screen was hidden. The
     * registerReceiver call here does nothing once Mreceiver is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        g.b(this);

        if (App.getApp().getFloatingMusicBar() != null) {
            App.getApp().getFloatingMusicBar().CloseWin();
        }
        registerReceiver();
        mInBackground = false;

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Marks the screen as hidden until the next onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mInBackground = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * @param index
     * @function 播放音乐
     * */
    public void playMusic(int index) {
        // 首先判断当前播放列表存在与否，播放列表位置是否对
        if (App.getApp().getCurMusicList() != null && App.getApp().getCurMusicList().size() > index) {

            // The guard above also lets a negative index through, so callers pass a value of at
            // least 0, as ViewOnclickListener does with Math.max. This method does not change
            // listPosition; PlayerReceiver sets it when the next UPDATE_ACTION or MUSIC_PLAYING
            // broadcast arrives.
            mMusicFile = (MusicFile) App.getApp().getCurMusicList().get(index);
            // 获取歌曲文件MusicFile的存在路径
            url = mMusicFile.getFilePath();
            Intent intents = new Intent(this, MiGuMusicService.class);
            intents.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE");
            intents.putExtra("listPosition", index);
            intents.putExtra("url", url);
            intents.putExtra("MSG", 1);
            startService(intents);
            showArtwork(mMusicFile);
            // Switches back to the middle page when a song starts.
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Mirror of next_music with MSG 5. Example with 3 songs: from 0 it goes to -1, the "no
     * previous song" toast shows and the position stays -1, so the next next_music lands on 0.
     * From 3, left by next_music, it goes to 2, which is valid.
     */
    public void previous_music() {
        listPosition = listPosition - 1;
        // 如果列表不为空
        if (App.getApp().getCurMusicList() != null) {
            // 当listPosition不小于列表的长度时
            if (listPosition >= App.getApp().getCurMusicList().size()) {

                Toast.makeText(this, "没有上一首了", Toast.LENGTH_SHORT).show();
            } else if (listPosition >= 0) {
                MusicFile mf = (MusicFile) App.getApp().getCurMusicList().get(listPosition);
                mSongNameTv.setText(mf.getSong_name());
                mSongSingerTv.setText(mf.getSinger());
                url = mf.getFilePath();
                Intent intent = new Intent(this, MiGuMusicService.class);
                intent.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE");
                intent.putExtra("url", mf.getFilePath());
                intent.putExtra("listPosition", listPosition);
                intent.putExtra("MSG", 5);
                ComponentName componentName = startService(intent);
                if (componentName == null) {
                    Toast.makeText(this, "歌曲文件已破坏", Toast.LENGTH_SHORT).show();
                }
            } else {
                listPosition = -1;
                Toast.makeText(this, "没有上一首了", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "当前列表为空", Toast.LENGTH_SHORT).show();
            listPosition = 0;
        }

    }

    /**
     * Turns off the play switch and shows a notice that this song has no preview.
     */
    public void updatePlayStateForNotSupportPreview() {
        mMusicPlayerIv.setEnabled(false);
        mSongLoadingInfoTv.setVisibility(View.VISIBLE);
        mSongLoadingInfoTv.setText("该歌曲暂时未提供试听服务！");
    }

    /**
     * @category 接收音乐状态改变的
     * */
    public class PlayerReceiver extends BroadcastReceiver {
        /**
         * Reference to the owning activity; onReceive itself uses the outer instance's fields
         * directly.
         */
        final NewMusicFullscreenActivity activity;

        public PlayerReceiver(NewMusicFullscreenActivity musicfullscreenactivity) {
            super();
            this.activity = musicfullscreenactivity;
        }

        /**
         * Dispatches on the action string. A broadcast with no action would make action.equals
         * throw.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 更新时间
            if (action.equals(MUSIC_CURRENT)) {
                // A missing extra gives -1, which is still written to the seek bar and to
                // mLyricLoadHelper.
                currentTime = intent.getIntExtra("currentTime", -1); // 播放歌曲的当前时间
                mMusicCurrentPosTv.setText(com.wwj.sb.c.a_2.a(currentTime));
                music_progressBar.setProgress(currentTime); // 进度条的控制
                mLyricLoadHelper.a(currentTime); //歌词
            } else    if (action.equals(MUSIC_DURATION)) {
                duration = intent.getIntExtra("duration", -1); // 歌曲总时间
                music_progressBar.setMax(duration);
                mMusicDurationTv.setText(com.wwj.sb.c.a_2.a(duration));
            } else if (action.equals(UPDATE_ACTION)) {
                // A current index below 0 leaves the views as they are, but isStop is already
                // false and listPosition already holds that negative value.
                isStop = false; // 歌曲未停止
                // 获取当前播放的歌曲位置
                listPosition = intent.getIntExtra("current", -1);
                if (listPosition >= 0) {
                    // The index is trusted to lie inside App's current list; the list is read
                    // twice, once for url and once for mMusicFile.
                    url = ((MusicFile) App.getApp().getCurMusicList().get(listPosition)).getFilePath();
                    // 获取当前播放musicFile
                    mMusicFile = (MusicFile) App.getApp().getCurMusicList().get(listPosition);
                    loadLyric(mMusicFile.getSong_name(), mMusicFile.getSinger());
                    isPlaying = true; // 正在播放
                    mSongNameTv.setText(mMusicFile.getSong_name());
                    mSongSingerTv.setText(mMusicFile.getSinger());
                    // Shows the song's getLimit value as its length; a later MUSIC_DURATION
                    // broadcast replaces this text.
                    mMusicDurationTv.setText(com.wwj.sb.c.a_2.a(mMusicFile.getLimit()));
                    mMusicPlayerIv.setBackgroundResource(R.drawable.music_pause_ld_btn);
                    mSongStateTv.setVisibility(View.VISIBLE);
                }
            } else if (action.equals(MUSIC_PLAYING)) {
                isStop = false;
                listPosition = intent.getIntExtra("current", -1);
                if (listPosition >= 0)
                // 判断当前播放位置是否有效
                {
                    url = ((MusicFile) App.getApp().getCurMusicList().get(listPosition)).getFilePath();
                    repeatState = intent.getIntExtra("state", -1); // 循环状态
                    // Playing is the opposite of the "isPause" extra, which defaults to false, so
                    // a broadcast without that extra counts as playing.
                    isPlaying = !intent.getBooleanExtra("isPause", false);
                    duration = intent.getIntExtra("duration", -1);
                    music_progressBar.setMax(duration);
                    mMusicDurationTv.setText(com.wwj.sb.c.a_2.a(duration));
                    currentTime = intent.getIntExtra("currentTime", -1);
                    mMusicCurrentPosTv.setText(com.wwj.sb.c.a_2.a(currentTime));
                    music_progressBar.setProgress(currentTime); 
                    //歌词
                    mLyricLoadHelper.a(currentTime);

                    // 获取当前播放musicFile
                    mMusicFile = (MusicFile) App.getApp().getCurMusicList().get(listPosition);
                    loadLyric(mMusicFile.getSong_name(), mMusicFile.getSinger());
                    mSongNameTv.setText(mMusicFile.getSong_name());
                    mSongSingerTv.setText(mMusicFile.getSinger());
                    // Overwrites the duration text set a few lines above, so the label shows
                    // getLimit while the seek bar's maximum keeps the broadcast duration.
                    mMusicDurationTv.setText(com.wwj.sb.c.a_2.a(mMusicFile.getLimit()));
                    if (isPlaying) {
                        mMusicPlayerIv.setBackgroundResource(R.drawable.music_pause_ld_btn);
                    } else {
                        mMusicPlayerIv.setBackgroundResource(R.drawable.music_play_ld_btn);
                    }
                    // Same value-to-icon mapping as initMusicView. This is the only place where
                    // repeatState can become 3, because the repeat button never selects it.
                    switch (repeatState) {
                    case 1:
                        shuffleBtn.setBackgroundResource(R.drawable.music_cycle_one_ld_btn);
                        break;
                    case 2:
                        shuffleBtn.setBackgroundResource(R.drawable.music_cycle_all_ld_btn);
                        break;
                    case 3:
                        shuffleBtn.setBackgroundResource(R.drawable.music_cycle_normal_ld_1);
                        break;
                    case 4:
                        shuffleBtn.setBackgroundResource(R.drawable.music_cycle_random_ld_btn);
                        break;
                    default:
                        break;
                    }
                    mSongStateTv.setVisibility(View.VISIBLE);
                }

            } else if (action.equals(MUSIC_LIST)) {
                // The page adapter redraws its pages when the song list changes.
                mGuidePageAdapter.notifyDataSetChanged();
            } else if ("com.wwj.action.MUSIC_START".equals(action)) {
                mMusicPlayerIv.setBackgroundResource(R.drawable.music_pause_ld_btn);
            } else if ("com.wwj.action.MUSIC_STOP".equals(action)) {
                mMusicPlayerIv.setBackgroundResource(R.drawable.music_play_ld_btn);
            }
        }
    }

    /**
     * @class ViewOnclickListener：点击事件监听类
     * */
    class ViewOnclickListener implements OnClickListener {
        /**
         * Activity reference kept by the listener; the handlers use the outer instance's fields
         * and methods.
         */
        final NewMusicFullscreenActivity activity;
        // Intent
        Intent intent;

        ViewOnclickListener(NewMusicFullscreenActivity musicfullscreenactivity) {
            super();
            this.activity = musicfullscreenactivity;
            // One service intent is reused for every click, so extras from earlier clicks stay on
            // it unless they are overwritten.
            intent = new Intent(musicfullscreenactivity, MiGuMusicService.class); // 意图
        }

        // 分别对应各种点击事件
        public void onClick(View v) {
            // Routes clicks by view id. Ids not listed here do nothing.
            switch (v.getId()) {
            /** 歌曲切换按钮 */
            case R.id.img_music_switch:
                /** 如果正在播放 */
                if (isPlaying) {
                    intent.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE"); // 对应的Action
                    intent.putExtra("MSG", 2); // 状态指示
                    intent.putExtra("listPosition", listPosition); // 歌曲当前位置
                    startService(intent); 
                    isPlaying = false;
                    /** 如果停止播放 */
                } else if (isStop) {
                    playMusic(Math.max(listPosition, 0)); 
                } else {
                    intent.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE");
                    intent.putExtra("MSG", 4);
                    intent.putExtra("listPosition", listPosition);
                    startService(intent);
                    isPlaying = true;
                }
                break;
            // 上一首
            case R.id.iv_music_prev:
                previous_music();
                break;
            // 下一首
            case R.id.iv_music_next:
                next_music();
                break;
            // 播放队列
            case R.id.iv_music_play_list_big:
                ShowPlayQueue();
                break;
            // 循环按钮
            case R.id.iv_music_circle_play:
                // Cycles the mode 4 -> 1 -> 2 -> 4, and state 3 goes to 4. Each step updates the
                // icon and shows a toast. Any other value, such as -1 from a broadcast without
                // "state", is left as it is but still broadcast.
                switch (repeatState) {
                case 1:
                    repeatState = 2;
                    shuffleBtn.setBackgroundResource(R.drawable.music_cycle_all_ld_btn);
                    Toast.makeText(activity, R.string.repeat_all_play, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    repeatState = 4;
                    shuffleBtn.setBackgroundResource(R.drawable.music_cycle_random_ld_btn);
                    Toast.makeText(activity, R.string.repeat_random_play, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    repeatState = 4;
                    shuffleBtn.setBackgroundResource(R.drawable.music_cycle_random_ld_btn);
                    Toast.makeText(activity, R.string.repeat_random_play, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    repeatState = 1;
                    shuffleBtn.setBackgroundResource(R.drawable.music_cycle_one_ld_btn);
                    Toast.makeText(activity, R.string.repeat_current_play, Toast.LENGTH_SHORT).show();
                    break;
                }

                // A fresh broadcast intent, separate from the service intent above, tells
                // listeners of CTL_ACTION the new mode in "control".
                Intent intent = new Intent(CTL_ACTION);
                intent.putExtra("control", repeatState);
                sendBroadcast(intent);
                break;

            case R.id.img_music_love:
                // The playlist dialog needs a current song, so the tap is ignored until one is
                // known.
                if (mMusicFile != null) {
                    showMusicView();
                }
                break;

            default:
                break;
            }
        };
    }

    /**
     * Row data for the playlist dialogs: a name, the number of songs in it, and an icon id that
     * the adapter does not read.
     */
    public class MusicMenuInfo implements Serializable {

        private static final long serialVersionUID = -7021467493035818552L;

        final NewMusicFullscreenActivity activity;
        // 标题
        String title;
        // 数目
        int num;

        int resid;

        public MusicMenuInfo(NewMusicFullscreenActivity newmusicfullscreenactivity) {
            super();
            this.activity = newmusicfullscreenactivity;
        }

        public int getNum() {
            return num;
        }

        public int getResid() {
            return resid;
        }

        public String getTitle() {
            return title;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setResid(int resid) {
            this.resid = resid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * Adapter for the playlist dialogs. It keeps a reference to the caller's list, so rows change
     * when that list changes.
     */
    public class MyAdapter extends BaseAdapter {
        final NewMusicFullscreenActivity activity;
        private Context mContext;
        private List mList;
        LayoutInflater mInflater;

        public MyAdapter(NewMusicFullscreenActivity newmusicfullscreenactivity, Context context, List list) {
            super();
            this.activity = newmusicfullscreenactivity;
            mContext = context;
            mList = list;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its ViewHolder when the list passes one back, so findViewById
         * runs only for newly inflated rows. Each row shows the name and the count in brackets,
         * e.g. "(12)".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_subitem, parent, false);

                holder = new ViewHolder(this);
                holder.contentTV = (TextView) convertView.findViewById(R.id.item_content);

                holder.number = (TextView) convertView.findViewById(R.id.number);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.contentTV.setText(((MusicMenuInfo) mList.get(position)).getTitle());
            holder.number.setText("(" + ((MusicMenuInfo) mList.get(position)).getNum() + ")");
            return convertView;
        }

        /**
         * listViewItem类
         **/
        class ViewHolder {
            //歌单名称
            public TextView contentTV;
            //歌曲数目
            public TextView number;
            /**
             * Owning adapter reference; the holder's two text views are what getView fills.
             */
            final MyAdapter adapter;

            ViewHolder(MyAdapter adapter) {
                super();
                this.adapter = adapter;
            }
        }
    }

    /**
     * Maps phone call states to player commands: MSG 2 during a ringing or active call, MSG 4 when
     * the line goes idle.
     */
    private class MobliePhoneStateListener extends PhoneStateListener {
        final NewMusicFullscreenActivity activity;

        private MobliePhoneStateListener(NewMusicFullscreenActivity musicfullscreenactivity) {
            super();
            this.activity = musicfullscreenactivity;
        }

        /**
         * OFFHOOK falls through to RINGING on purpose, so both send MSG 2. Both branches set
         * isStop false, so a later tap on the play switch resumes instead of starting over. No
         * listPosition extra is added here.
         */
        public void onCallStateChanged(int state, String incomingNumber) {
            Intent intent;
            switch (state) {
            // 空闲状态（无电话、电话挂断）
            case TelephonyManager.CALL_STATE_IDLE:
                intent = new Intent(activity, MiGuMusicService.class);
                mMusicPlayerIv.setBackgroundResource(R.drawable.music_pause_ld_btn);
                intent.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE");
                intent.putExtra("MSG", 4);
                startService(intent);
                isPlaying = true;
                isStop = false;
                break;
            // 摘机(拨打、通话中)
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 响铃
            case TelephonyManager.CALL_STATE_RINGING:
                intent = new Intent(activity, MiGuMusicService.class);
                mMusicPlayerIv.setBackgroundResource(R.drawable.music_play_ld_btn);
                intent.setAction("com.obvirio.epaper.magazine.MUSIC_SERVICE");
                intent.putExtra("MSG", 2);
                startService(intent);
                isPlaying = false;
                isStop = false;
                break;
            }
        }
    }

    /**
     * @category 进度条改变时触发
     * */
    class SeekBarChangeListener implements OnSeekBarChangeListener {

        /**
         * Reference to the owning activity; the callback calls the outer audioTrackChange
         * directly.
         */
        final NewMusicFullscreenActivity activity;

        SeekBarChangeListener(NewMusicFullscreenActivity musicfullscreenactivity) {
            super();
            this.activity = musicfullscreenactivity;
        }

        /**
         * Only changes made by the user are sent to the service. The setProgress calls in
         * PlayerReceiver report fromUser false, so the broadcast updates do not send seeks back.
         * Every step of a drag sends its own MSG 7 intent.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)// 当进度条进行拖动的时候
        {
            switch (seekBar.getId()) {
            case R.id.sb_play_seek:
                if (fromUser) {
                    audioTrackChange(progress);
                }
                break;
            default:
                break;
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) // 进度条开始拖动的时候 开始拖动
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) // 停止拖动
        {
        }
    }

}
