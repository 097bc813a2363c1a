/*
 * Full-screen song detail screen. It reads a MusicFile from the launching intent, shows the singer
 * image and a preview player bar, and loads the song's order page to offer colour ring ordering,
 * setting as ringtone and downloading. LoadMusicOrderTask fetches and parses that page and
 * attaches a BtnOrderListener to each offered item. Those listeners call checkOpenTone,
 * doSetAsRing or doDownloadSong, which record the chosen item in mOrderXmlContent and start
 * MyOrderTask. While the screen is in the foreground, DelayThread posts to mHandler once a second
 * to refresh playback progress. Results from the open-tone and login screens return through
 * onActivityResult and resume the interrupted flow.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MusicFileShelfManager;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.service.DownloadMusicFileTaskQueue;
import com.obvirio.epaper.magazine.service.IBinderMusicFileService;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlContent;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlSong;
import com.obvirio.epaper.widget.controller.HeaderController;
import com.obvirio.epaper.widget.controller.HeaderController.OnHeaderClickListener;

import java.io.File;
import java.io.InputStream;
import java.util.List;

@SuppressLint("NewApi")
public class MusicFullscreenActivity extends AbstractPlayMusicActivity implements OnPageChangeListener, View.OnClickListener, OnHeaderClickListener {

    private static final String TAG_MFA = "mfa";
    /**
     * Request code for OpenToneActivity; a successful result re-runs checkOpenTone with the saved
     * mOrderType, mOrderSongName and mOrderPrice.
     */
    private static final int CODE_REQ_AUTH = 100;
    /**
     * Request code for the phone/login prompt started by initData; a successful result reloads the
     * order page.
     */
    private static final int CODE_LOGIN = 300;
    /**
     * Tag for messages from sendUpdateProgressMessage; the handler refreshes progress for any
     * message and does not check it.
     */
    private static final int MSG_WHAT_UPDATE_PROGRESS = 1;
    /**
     * Song shown on this screen, from the intent extra key_read_mag; its file path is what
     * playback callbacks and the progress check are matched against.
     */
    public MusicFile mMusicFile;
    /**
     * Page index from the intent; updateTitleByPosition ignores it and titles by song name.
     */
    public int mPageIndex = 0;
    //顶部
    private HeaderController mHeaderController;//顶部栏控制器
    //中部
    private View mSongOrderPage;
    LinearLayout mLayoutInfo;

    private TextView mMusicCurrentPosTv, mMusicDurationTv;
    private TextView mSongLoadingInfoTv;
    Activity mActivity;
    AccountManager mAccountManager;
    MusicFileShelfManager mMusicFileShelfManager;
    /**
     * Song parsed from the order page; MyOrderTask reads its name, singer and song id when
     * building a download task.
     */
    XmlSong mXmlSong;
    //下载音乐
    LinearLayout mDownloadMusicLayout;
    /**
     * Order item with typeid 2, set by LoadMusicOrderTask; doDownloadSong makes it the current
     * order.
     */
    XmlContent mDownloadMusicXmlContent;
    String mDownloadMusicPrice;
    TextView mDownloadMusicPriceTv;
    TextView mDownloadMusicTv;
    //设为铃声
    LinearLayout mSetAsIncomingRingLayout;
    /**
     * Order item with typeid 1, set by LoadMusicOrderTask; doSetAsRing makes it the current order.
     */
    XmlContent mSetAsIncomingRingXmlContent;
    String mSetAsIncomingRingPrice;
    TextView mSetAsIncomingRingPriceTv;
    TextView mSetAsIncomingRingTv;
    //定制彩铃
    LinearLayout mOrderColorRingLayout;
    /**
     * Order item with typeid 0; checkOpenTone's confirm action makes it the current order.
     */
    XmlContent mOrderColorRingXmlContent;
    String mOrderColorRingPrice;
    TextView mOrderColorRingPriceTv;
    TextView mOrderColorRingTv;
    //当前订购的内容
    XmlContent mOrderXmlContent;
    //底部
    private ImageView mMusicPlayerIv;
    private ProgressBar mProgressBar;
    private TextView mSongSingerTv;
    /**
     * 定购页面
     */
    TextView mErrorInfoTV;
    /**
     * 订购中的过渡画面
     */
    ProgressDialog mProgressDialog;
    /**
     * 是否设置为铃声 值为1 或者0
     */
    int mAsRingTone;
    /**
     * 设置彩铃开通相关信息
     */
    int mOrderType;
    /**
     * Saved together with mOrderType and mOrderPrice before OpenToneActivity opens, so the colour
     * ring order can resume in onActivityResult.
     */
    String mOrderSongName;
    String mOrderPrice;
    /**
     * 设置彩铃情况
     */
    String mOrderUrl;
    /**
     * 歌曲详情页面 页面地址
     */
    String mSongPageUrl;
    /**
     * Preview limit from the MusicFile; a value of zero makes the loaded page mark the song as
     * having no preview.
     */
    int mSongLimit;
    /**
     * When this is null or empty, the play button is disabled and updatePlayMusicState ignores
     * every callback.
     */
    String mPreviewUrl;
    /**
     * 当前播放音轨的地址
     */
    private String mPlayingUrl;

    /**
     * Created in initHandler; every message it receives refreshes the progress bar on the UI
     * thread.
     */
    private Handler mHandler;

    /**
     * Set by onStop and cleared by onResume; DelayThread exits once it becomes true.
     */
    boolean mInBackground = false;

    /**
     * The first branch does nothing. It only skips the shelf lookup when the button already shows
     * the literal finished text; otherwise a downloaded online song switches the button to the
     * finished text.
     */
    private void checkOnlineSongDownloaded() {
        if (mDownloadMusicTv != null && mDownloadMusicTv.getText().equals("下载完成")) {
        } else if (mMusicFileShelfManager.hasOnlineSongDownloaded(mMusicFile)) {
            mDownloadMusicTv.setText(R.string.text_download_finish);
        }
    }

    /**
     * With check true, this confirms and orders a colour ring. With check false, it offers to open
     * the ring service first. On confirm, mOrderColorRingXmlContent becomes the current order and
     * MyOrderTask runs with mOrderUrl and the type as a string. For example, type 0 gives the
     * params (mOrderUrl, "0"), which MyOrderTask answers with a success toast and no download.
     */
    final void checkOpenTone(boolean check, final int type, final String song_name, final String price) {
        if (check) {
            new AlertDialog.Builder(mActivity).setTitle(R.string.pl_prompt).setMessage(Utils.Type2MusicName(type) + "《" +
                            song_name + "》价格:" + price + "元，确认订购？"
            ).setPositiveButton(R.string.label_button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNegativeButton(R.string.label_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mOrderXmlContent = mOrderColorRingXmlContent;
                    MyOrderTask task = new MyOrderTask(MusicFullscreenActivity.this, mActivity);
                    // On Honeycomb or newer, executeOnExecutor with the thread pool lets the task
                    // run alongside other AsyncTasks instead of queuing behind them on the default
                    // serial executor.
                    if (Utils.isHoneycombOrHigher()) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                                        mOrderUrl,
                                        type + ""}
                        );
                    } else
                        task.execute(mOrderUrl, type + "");
                }
            }).show();
        } else {
            new AlertDialog.Builder(mActivity).setTitle(R.string.pl_prompt).setMessage("您还未开通彩铃业务，无法使用本服务，是否现在开通彩铃？").setPositiveButton(R.string.label_button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setNegativeButton(R.string.label_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // mActivity is this activity, so the result returns here with CODE_REQ_AUTH.
                    // The order details are saved after the call, which is safe because the result
                    // only arrives later.
                    Intent i = new Intent(mActivity, OpenToneActivity.class);
                    mActivity.startActivityForResult(i, CODE_REQ_AUTH);
                    mOrderType = type;
                    mOrderSongName = song_name;
                    mOrderPrice = price;
                }
            }).show();
        }
    }

    /**
     * Maps a price to display text. Null gives free; an empty string gives free within the monthly
     * package; "0.00" gives free; any other value gets the yuan suffix, e.g. "2.00" becomes
     * "2.00元".
     */
    final String createPriceText(String price) {
        if (price != null) {
            if (price.length() == 0) {
                return "包月内免费";
            } else if (price.equals("0.00")) {
                return "免费";
            } else {
                return price + "元";
            }
        }
        return "免费";
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12"; values of 100 or more keep all their
     * digits.
     */
    private String createTextNumbers(int t) {
        final StringBuilder numbersTextBuilder;
        if (t >= 10) {
            numbersTextBuilder = new StringBuilder(String.valueOf(t));
        } else {
            numbersTextBuilder = new StringBuilder("0").append(t);
        }
        return numbersTextBuilder.toString();
    }

    /**
     * 将毫秒数格式化为 mm:ss
     */
    private String createTextTime(int milliseconds) {
        // Integer division drops the leftover milliseconds. For example, 125400 ms becomes 125 s,
        // then 2 min and 5 s, giving "02:05".
        milliseconds /= 1000;
        int min = milliseconds / 60;
        int sec = milliseconds % 60;
        return new StringBuilder(createTextNumbers(min)).append(":").append(createTextNumbers(sec)).toString();
    }

    /**
     * MyOrderTask builds its download task from mOrderXmlContent, which here is
     * mDownloadMusicXmlContent, while the request itself uses the passed content's order URL.
     */
    final void doDownloadSong(String type, XmlContent xmlContent) {
        mOrderXmlContent = mDownloadMusicXmlContent;
        MyOrderTask task = new MyOrderTask(MusicFullscreenActivity.this, mActivity);
        if (Utils.isHoneycombOrHigher()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                            xmlContent.getOrder_url(),
                            type}
            );
        } else
            task.execute(xmlContent.getOrder_url(),
                    type);
    }


    /**
     * Same flow as doDownloadSong, but for the set-as-ringtone item; BtnOrderListener passes type
     * "1".
     */
    final void doSetAsRing(String type, XmlContent xmlContent) {
        mOrderXmlContent = mSetAsIncomingRingXmlContent;
        MyOrderTask task = new MyOrderTask(MusicFullscreenActivity.this, mActivity);
        if (Utils.isHoneycombOrHigher()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
                            xmlContent.getOrder_url(),
                            type}
            );
        } else
            task.execute(xmlContent.getOrder_url(),
                    type);
    }

    /**
     * Builds the path as the key_musicfile folder from LocalFileManager plus
     * "name-singer-typeName.mp3", e.g. song A by B with type name C gives ".../A-B-C.mp3".
     * MyOrderTask checks this path to avoid downloading a ringtone file that already exists.
     */
    final String getSaveFilePath(MusicFileTask task) {
        LocalFileManager localFileManager = new LocalFileManager(mActivity);
        String filename = new StringBuilder(String.valueOf(task.getSong_name()))
                .append("-").append(task.getSinger())
                .append("-").append(task.getTypeName()).append(".mp3").toString();
        return new StringBuilder(
                localFileManager.getPath("key_musicfile")).append(File.separatorChar)
                .append(filename).toString();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        updateTitleByPosition(arg0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * The position is unused; the title is the song name, or a fixed song-details title when the
     * name is empty.
     */
    private void updateTitleByPosition(int postion) {
        if (mMusicFile != null && !TextUtils.isEmpty(mMusicFile.getSong_name())) {
            mHeaderController.setTitle(mMusicFile.getSong_name());
        } else {
            mHeaderController.setTitle("歌曲详情");
        }
    }

    @Override
    public void onTitleClicked(View v) {

    }

    @Override
    public void onLeft1Clicked(View v) {
        finish();
    }

    @Override
    public void onRight1Clicked(View v) {

    }

    @Override
    public void onRight2Clicked(View v) {

    }

    /**
     * Offers the set-ringtone dialog for the most recent order's content id; nothing happens
     * before any order has been made or when that id is empty.
     */
    @Override
    public void downloadMusicSuc() {
        if (mOrderXmlContent != null && !TextUtils.isEmpty(mOrderXmlContent.getContentid())) {
            Log.e(">>>>>>>>>>>>>>>>>>>addMusicSucess");
            showSetRingDialog(mActivity, mOrderXmlContent.getContentid());
        }
    }

    /**
     * Must run after initMusicFile, because it reads mPreviewUrl and mMusicFile. With no preview
     * URL, the play button is disabled and a no-preview note is shown.
     */
    private void initFixedMusicBar() {
        initHeader();
        initProgressBar();
        mMusicPlayerIv = (ImageView) findViewById(R.id.id_play_pause);
        mSongSingerTv = (TextView) findViewById(R.id.id_song_singer);
        mSongLoadingInfoTv = (TextView) findViewById(R.id.id_song_loading);
        mMusicPlayerIv.setOnClickListener(this);
        updateTitleByPosition(mPageIndex);
        if (mPreviewUrl == null || mPreviewUrl.length() == 0) {
            mMusicPlayerIv.setImageResource(R.drawable.ic_music_player_play);
            mMusicPlayerIv.setEnabled(false);
            mSongLoadingInfoTv.setVisibility(View.VISIBLE);
            mSongLoadingInfoTv.setText(getResources().getString(R.string.text_song_no_preview));
        }
        mSongSingerTv.setText(mMusicFile.getSinger());
    }

    private void initHandler() {
        // Created on the UI thread in onCreate, so messages posted from DelayThread are handled on
        // that thread, where views may be changed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updatePlayingProgress();
            }
        };
    }

    private void initHeader() {
        mHeaderController = new HeaderController(this, R.id.id_header, -1);
        mHeaderController.setBackgroundResource(R.drawable.album_bg);
        mHeaderController.setLeft1BackgroundResource(R.drawable.ic_header_back);
        mHeaderController.setOnHeaderClickListener(this);
    }

    /**
     * Reads the page index and MusicFile from the intent extras. Without a MusicFile the screen
     * finishes, and onCreate then skips all view setup.
     */
    private void initMusicFile() {
        Intent i = getIntent();
        if (i != null) {
            Bundle bundle = i.getExtras();
            mPageIndex = bundle.getInt("key_music_bar_page_index", 0);
            mMusicFile = (MusicFile) bundle.getSerializable("key_read_mag");
        }
        if (mMusicFile == null) {
            finish();
        } else {
            mSongPageUrl = mMusicFile.getSong_page_url();
            mSongLimit = mMusicFile.getLimit();
            mPreviewUrl = mMusicFile.getSong_preview_url();
            mPlayingUrl = mMusicFile.getFilePath();
        }
    }

    /**
     * Order matters here: the order page must exist before initData runs from
     * prepareForSongOrderPage. The floating music bar is hidden because this screen has its own
     * player bar.
     */
    private void initPage() {
        prepareForSongInfoPage();
        prepareForSongOrderPage();
        getFloatingMusicBar().hide();
    }

    private void initProgressBar() {
        mProgressBar = (ProgressBar) findViewById(R.id.id_progress_horizontal);
        mMusicCurrentPosTv = (TextView) findViewById(R.id.id_time_passed);
        mMusicDurationTv = (TextView) findViewById(R.id.id_time_total);
    }

    /**
     * Looks up the order rows inside mSongOrderPage; tapping the loading/error text retries
     * initData.
     */
    private void initUI() {
        //错误提示框
        mErrorInfoTV = (TextView) mSongOrderPage.findViewById(R.id.frameLayout_loading);
        mErrorInfoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        mLayoutInfo = (LinearLayout) mSongOrderPage.findViewById(R.id.layout_info);
        mOrderColorRingLayout = (LinearLayout) mSongOrderPage.findViewById(R.id.layout_order_color);
        mSetAsIncomingRingLayout = (LinearLayout) mSongOrderPage.findViewById(R.id.layout_set_As_In_Com);
        mDownloadMusicLayout = (LinearLayout) mSongOrderPage.findViewById(R.id.layout_download);
        mOrderColorRingPriceTv = (TextView) mSongOrderPage.findViewById(R.id.id_order_color_price);
        mSetAsIncomingRingPriceTv = (TextView) mSongOrderPage.findViewById(R.id.id_set_As_In_Com_price);
        mDownloadMusicPriceTv = (TextView) mSongOrderPage.findViewById(R.id.id_download_price);
        mOrderColorRingTv = (TextView) mSongOrderPage.findViewById(R.id.id_order_color);
        mSetAsIncomingRingTv = (TextView) mSongOrderPage.findViewById(R.id.id_set_As_In_Com);
        mDownloadMusicTv = (TextView) mSongOrderPage.findViewById(R.id.id_download);
    }

    /**
     * Null or empty counts as free, as does the exact string "0.00"; "0" or "0.0" do not.
     */
    final boolean isMusicFree(String price) {
        return TextUtils.isEmpty(price) ? true : price.equals("0.00");
    }

    private void prepareForSongInfoPage() {
        ImageView imgSingerIv = (ImageView) findViewById(R.id.id_song_singer_img);
        //加载歌手图片
        final String url = mMusicFile.getImg();
        // The singer image is only requested when a URL exists; RGB_565 stores two bytes per pixel
        // instead of four.
        if (!TextUtils.isEmpty(url)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance().displayImage(url, imgSingerIv, options);
        }
    }

    private void prepareForSongOrderPage() {
        // The null check makes this run once, so the views are looked up and the first order-page
        // load starts only on the first call.
        if (mSongOrderPage == null) {
            mSongOrderPage = findViewById(R.id.id_song_order_page);
            initUI();
            //读取数据
            initData();
        }
    }

    /**
     * Called from DelayThread; it hands the work to mHandler instead of touching views from that
     * thread.
     */
    final void sendUpdateProgressMessage() {
        Message msg = new Message();
        msg.what = MSG_WHAT_UPDATE_PROGRESS;
        mHandler.sendMessage(msg);
    }

    /**
     * Asks whether to set the file at path as the phone ringtone. It is used for local songs and
     * for a ringtone order whose file already exists.
     */
    final void showSetSingtonDialog(final String path) {
        String messageText = "《" + mMusicFile.getSong_name() + "》下载完成，是否立即设置为铃声";
        new AlertDialog.Builder(mActivity).setTitle(R.string.pl_prompt).setMessage(messageText
        ).setNegativeButton(R.string.label_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton(R.string.label_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.setTelRingtone(mActivity.getApplicationContext(), path);
                ToastUtil.ToastShort(mActivity.getApplicationContext(), R.string.text_ringtone_tip);
            }
        }).show();
    }

    private void startUpdateProgress() {
        // Starts a new one-second loop on every call.
        new DelayThread(MusicFullscreenActivity.this, 1000).start();
    }

    /**
     * The bar is only updated when the player's current MusicFile has the same file path as this
     * screen's song; otherwise the bar and both time labels are cleared. While playing, the last
     * second snaps the bar to full. For example, duration 30000 and position 29500 give 100 and
     * "00:30", while position 15000 gives 0.5, so 50 and "00:15". A matching song that is paused
     * leaves the bar unchanged.
     */
    final void updatePlayingProgress() {
        final MusicFile currentLocalPlayMusicFile = getMusicManagerMusicFile();
        if (currentLocalPlayMusicFile != null && mMusicFile != null &&
                currentLocalPlayMusicFile.getFilePath() != null && mMusicFile.getFilePath() != null &&
                currentLocalPlayMusicFile.getFilePath().equals(mMusicFile.getFilePath())) {

            MediaPlayer mMediaPlayer = getMediaPlayer();
            Log.d("music_progress", "updatePlayingProgress() mediaPlayer = " + mMediaPlayer);
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                final int duration = mMediaPlayer.getDuration();
                final int currentPosition = mMediaPlayer.getCurrentPosition();
                Log.d("music_progress", "updatePlayingProgress() duration = " + duration);
                Log.d("music_progress", "updatePlayingProgress() currentPosition = " + currentPosition);
                final String t;
                final float f;

                if (duration - currentPosition <= 1000) {
                    f = 1.000f;
                    t = createTextTime(duration);
                } else {
                    f = ((float) currentPosition) / duration;
                    t = createTextTime(currentPosition);
                }
                Log.d("music_progress", "updatePlayingProgress() ratio = " + f);
                mProgressBar.setProgress((int) (f * 100));
                mMusicCurrentPosTv.setText(t);
                mMusicDurationTv.setText(createTextTime(duration));
            }
        } else {
            mProgressBar.setProgress(0);
            mMusicCurrentPosTv.setText("");
            mMusicDurationTv.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG_MFA, "onActivityResult() requestCode = " + requestCode);
        // -1 is Activity.RESULT_OK; cancelled results are ignored.
        if (-1 == resultCode) {
            switch (requestCode) {
                case CODE_REQ_AUTH:
                    // Re-reads the open-tone state. If the service is now open, the order
                    // confirmation appears for the saved item; otherwise the open prompt shows
                    // again.
                    checkOpenTone(AccountManager.isOpentone(mActivity), mOrderType, mOrderSongName, mOrderPrice);
                    break;
                case CODE_LOGIN:
                    LoadMusicOrderTask task = new LoadMusicOrderTask(MusicFullscreenActivity.this, mActivity);
                    if (Utils.isHoneycombOrHigher()) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSongPageUrl);
                    } else task.execute(mSongPageUrl);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When online, loads the order page for mSongPageUrl. When offline, asks for the user's phone
     * with CODE_LOGIN, and onActivityResult reloads the page on success. It also serves as the
     * retry action of the error text.
     */
    @Override
    protected void initData() {
        //用户若在线
        if (AccountManager.isOnline(mActivity)) {
            //读取数据
            LoadMusicOrderTask task = new LoadMusicOrderTask(MusicFullscreenActivity.this, mActivity);
            Log.d(TAG_MFA, "initData() url_page = " + mSongPageUrl);
            if (Utils.isHoneycombOrHigher()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSongPageUrl);
            } else {
                task.execute(mSongPageUrl);
            }
        } else {//用户不在线
            //提示用户登录
            AccountManager.getUserPhoneForResult(mActivity, CODE_LOGIN);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mMusicPlayerIv) {
            // isCanPlaying decides the toggle: when it is true the song starts and the floating
            // bar is told so; otherwise playback pauses and the bar is told it paused.
            if (isCanPlaying(mPlayingUrl)) {
                playMusic(mMusicFile, -1);
                getFloatingMusicBar().onSongStart();
                mMusicPlayerIv.setImageResource(R.drawable.ic_music_player_pause);
            } else {
                pauseMusic(mMusicFile);
                getFloatingMusicBar().onSongPause();
                mMusicPlayerIv.setImageResource(R.drawable.ic_music_player_play);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData needs the views, so it runs from prepareForSongOrderPage, not from super.onCreate.
        mIsInitData = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_full_screen);
        mActivity = this;
        mAccountManager = new AccountManager(this);
        mMusicFileShelfManager = new MusicFileShelfManager(getApplicationContext());
        //处理收到的歌曲信息
        initHandler();
        initMusicFile();
        // When initMusicFile found no song, the screen is already finishing, so no views are set
        // up.
        if (mMusicFile != null) {
            //初始化底部播放器
            initFixedMusicBar();
            //初始化页面内容
            initPage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets a DelayThread started from now on keep running.
        mInBackground = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends any running DelayThread after its current sleep.
        mInBackground = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change, gained or lost, refreshes progress once and starts another update
        // loop.
        updatePlayingProgress();
        startUpdateProgress();
    }

    /**
     * Shows the state of this song's task in the download queue; with no queued task it falls back
     * to the shelf check. The text change is posted with runOnUiThread, so the button is updated
     * on the UI thread whichever thread calls this.
     */
    @Override
    public void updateDownloadMusicStatus(DownloadMusicFileTaskQueue queue) {
        Log.d("music_download", "updateDownloadMusicStatus() musicfile " + mMusicFile);
        Log.d("music_download", "updateDownloadMusicStatus() musicfile contentID = " + mMusicFile.getContentid());
        final MusicFileTask task = (MusicFileTask) queue.getTaskByContentId(mMusicFile.getContentid());
        if (task == null) {
            Log.d("music_download", "updateDownloadMusicStatus() task --------not--------- in queue");
            checkOnlineSongDownloaded();
        } else {
            Log.d("music_download", "updateDownloadMusicStatus() task ---------is--------in the queue");
            final int status = task.getStatus();
            Log.d("music_download", "updateDownloadMusicStatus() task = " + task);
            Log.d("music_download", "updateDownloadMusicStatus() status = " + status);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 1-3 下载中  4 失败  5 暂停  6 完成
                    switch (status) {
                        case 1:
                        case 2:
                        case 3:
                            mDownloadMusicTv.setText(R.string.text_download);
                            break;
                        case 4:
                            mDownloadMusicTv.setText(R.string.text_download_failure);
                            break;
                        case 5:
                            mDownloadMusicTv.setText(R.string.text_download_pause);
                            break;
                        case 6:
                            Log.d("music_download", "onStatusChanged() complete");
                            mDownloadMusicTv.setText(R.string.text_download_finish);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Callbacks are ignored before the bar exists or when the song has no preview. A callback for
     * another track resets the button to play and blanks the info text.
     */
    @Override
    public void updatePlayMusicState(String playedUrl, int state, int remainSeconds) {
        if (mMusicPlayerIv == null) {
            return;
        }
        if (mPreviewUrl == null || mPreviewUrl.length() == 0) {
            return;
        }
        if ((mMusicFile == null) || (playedUrl == null) ||
                (mMusicFile.getFilePath() == null) || !playedUrl.equals(mMusicFile.getFilePath())) {
            mMusicPlayerIv.setImageResource(R.drawable.ic_music_player_play);
            mSongLoadingInfoTv.setVisibility(View.VISIBLE);
            mSongLoadingInfoTv.setText("");
            return;
        }
        // 1001 加载中；1002、1006 播放中；其余为暂停或停止
        switch (state) {
            case IBinderMusicFileService.MESSAGE_PLAYMUSIC_LOADING:
                mMusicPlayerIv.setImageResource(R.drawable.ic_music_player_play);
                mMusicPlayerIv.setEnabled(false);
                mSongLoadingInfoTv.setVisibility(View.VISIBLE);
                mSongLoadingInfoTv.setText("正在加载歌曲...");
                break;
            case IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING:
            case IBinderMusicFileService.MESSAGE_PLAYMUSIC_RESUME:
                mMusicPlayerIv.setImageResource(R.drawable.ic_music_player_pause);
                mMusicPlayerIv.setEnabled(true);
                mSongLoadingInfoTv.setVisibility(View.VISIBLE);
                // A negative remaining time hides the countdown; otherwise the preview seconds
                // left are shown, e.g. 12 gives the remaining-12-seconds text.
                if (remainSeconds < 0) {
                    mSongLoadingInfoTv.setVisibility(View.GONE);
                    mSongLoadingInfoTv.setText("");
                } else {
                    mSongLoadingInfoTv.setVisibility(View.VISIBLE);
                    mSongLoadingInfoTv.setText("试听剩余" + remainSeconds + "秒");
                }
                break;
            default:
                mMusicPlayerIv.setImageResource(R.drawable.ic_music_player_play);
                mMusicPlayerIv.setEnabled(true);
                mSongLoadingInfoTv.setVisibility(View.GONE);
                mSongLoadingInfoTv.setText("");
                break;
        }
    }

    /**
     * Called by LoadMusicOrderTask when mSongLimit is 0; disables play and shows the no-preview
     * text.
     */
    public void updatePlayStateForNotSupportPreview() {
        mMusicPlayerIv.setEnabled(false);
        mSongLoadingInfoTv.setVisibility(View.VISIBLE);
        mSongLoadingInfoTv.setText("该歌曲暂时未提供试听服务！");
    }

    /**
     * Fetches and parses the song order page, then shows only the rows the page offers. The
     * constructor hides the info layout behind the loading text on the calling thread, so the task
     * must be created on the UI thread.
     */
    static class LoadMusicOrderTask extends AsyncTask<String, Integer, XmlPage> {

        final MusicFullscreenActivity activity;
        String url;

        public LoadMusicOrderTask(MusicFullscreenActivity activity, Context context) {
            super();
            this.activity = activity;
            activity.mLayoutInfo.setVisibility(View.GONE);
            activity.mErrorInfoTV.setText(R.string.text_loading);
            activity.mErrorInfoTV.setVisibility(View.VISIBLE);
        }

        @Override
        protected XmlPage doInBackground(String... params) {
            XmlPage songPage = null;
            // Adds the phone as the mbe parameter after ? or &, depending on whether the URL
            // already has a query; e.g. a URL ending in ?id=5 gains &mbe=. The phone goes through
            // DESPlus.encode only when it is non-empty.
            url = params[0];
            Log.d("mfa", "LoadMusicOrderTask doInBackground url = " + url);
            String userPhone = AccountManager.getUserPhone(activity.mActivity);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(url);
            if (stringBuilder.indexOf("?") == -1) {
                stringBuilder.append("?");
            } else {
                stringBuilder.append("&");
            }
            stringBuilder.append("mbe=");
            if (!TextUtils.isEmpty(userPhone))
                stringBuilder.append(DESPlus.encode(userPhone));
            else
                stringBuilder.append(userPhone);
            NetConnection connection = new NetConnection(activity.mActivity);
            // Any failure, network or parsing, yields null, which onPostExecute only logs.
            try {
                InputStream is = Common.printInputStream(connection.requestGetInputStream(stringBuilder.toString()));
                IXmlParser parser = new PageTypeXmlParser();
                Log.d("mfa", "LoadMusicOrderTask doInBackground is = " + is);
                if (is != null)
                    songPage = (XmlPage) parser.parse(is);
            } catch (ConnectionException e) {
                Log.d("mfa", "LoadMusicOrderTask doInBackground ConnectionException e = " + e.getMessage());
                e.printStackTrace();
                songPage = null;
            } catch (Exception e) {
                Log.d("mfa", "LoadMusicOrderTask doInBackground Exception e = " + e.getMessage());
                e.printStackTrace();
                songPage = null;
            }
            return songPage;
        }

        @Override
        protected void onPostExecute(XmlPage result) {
            // Set first, so the failure text remains the visible message unless a later branch
            // hides or replaces it.
            activity.mErrorInfoTV.setText(R.string.text_loading_failure);
            if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing())
                activity.mProgressDialog.dismiss();
            // Stops before touching the views once the activity is finishing.
            if (activity.mActivity.isFinishing()) {
                Log.w(new StringBuilder(getClass().getName()).append(" is finishing.").toString());
                return;
            }
            Log.d("mfa", "LoadMusicOrderTask onPostExecute url = " + url);
            Log.d("mfa", "LoadMusicOrderTask onPostExecute result = " + result);
            if (result != null) {
                List<XmlObject> list = result.getElements();
                // Exactly one block is accepted; any other count shows the no-order text.
                if (list == null || list.isEmpty() || list.size() != 1) {
                    Log.w("mfa", "list invalid list = " + list);
                    activity.mErrorInfoTV.setText(R.string.text_loading_failure_noorder);
                } else {
                    XmlBlock xmlBlock = (XmlBlock) list.get(0);
                    // A block of any other type leaves the loading-failure text visible.
                    if (xmlBlock.getBlockType() == XmlBlock.BLOCK_TYPE_SONG_ORDER) {
                        //提取歌曲列表 现在应该只有一首歌
                        List<XmlObject> songs = xmlBlock.getElements();
                        // An invalid song list returns without changing the text, so the failure
                        // text stays and the preview check below is skipped.
                        if (songs == null || songs.isEmpty() || songs.size() != 1) {
                            Log.w("mfa", "songs invalid songs = " + songs);
                            return;
                        } else {
                            activity.mXmlSong = (XmlSong) songs.get(0);
                            if (activity.mXmlSong != null) {
                                List<XmlObject> contents = activity.mXmlSong.getElements();
                                if (contents == null || contents.isEmpty()) {
                                    Log.w("mfa", "xmlsong invalid xmlsong = " + activity.mXmlSong);
                                    activity.mErrorInfoTV.setText(R.string.text_loading_failure_noorder);
                                    return;
                                } else {
                                    Log.d("mfa", "LoadMusicOrderTask onPostExecute contents.size() = " + contents.size());
                                    // 0 彩铃 	1 设铃声  2 下载
                                    XmlContent xmlContent;
                                    // Each content is routed by typeid: 0 colour ring, 1 ringtone,
                                    // 2 download. Each sets the matching field, shows its row,
                                    // fills in the price and attaches a BtnOrderListener. A later
                                    // item with the same typeid replaces an earlier one.
                                    for (int i = 0; i < contents.size(); i++) {
                                        xmlContent = (XmlContent) contents.get(i);
                                        if (xmlContent != null) {
                                            if (xmlContent.getTypeid() == 0) {
                                                activity.mOrderColorRingXmlContent = xmlContent;
                                                activity.mOrderColorRingLayout.setVisibility(View.VISIBLE);
                                                activity.mOrderColorRingPrice = xmlContent.getPrice();
                                                activity.mOrderColorRingPriceTv.setText(activity.createPriceText(xmlContent.getPrice()));
                                                activity.mOrderColorRingTv.setOnClickListener(new BtnOrderListener(activity, activity.mXmlSong.getSong_name(), xmlContent));
                                            } else if (xmlContent.getTypeid() == 1) {
                                                activity.mSetAsIncomingRingXmlContent = xmlContent;
                                                activity.mSetAsIncomingRingLayout.setVisibility(View.VISIBLE);
                                                activity.mSetAsIncomingRingPrice = xmlContent.getPrice();
                                                activity.mSetAsIncomingRingPriceTv.setText(activity.createPriceText(xmlContent.getPrice()));
                                                activity.mSetAsIncomingRingTv.setOnClickListener(new BtnOrderListener(activity, activity.mXmlSong.getSong_name(), xmlContent));
                                            } else if (xmlContent.getTypeid() == 2) {
                                                activity.mDownloadMusicXmlContent = xmlContent;
                                                activity.mDownloadMusicLayout.setVisibility(View.VISIBLE);
                                                // A local song hides the download row, while an
                                                // online song that is already downloaded keeps the
                                                // row but shows the finished text.
                                                if (activity.mMusicFile.isLocalFile()) {
                                                    //更新为LayoutGone
                                                    activity.mDownloadMusicLayout.setVisibility(View.GONE);
                                                } else if (activity.mMusicFileShelfManager.hasOnlineSongDownloaded(activity.mMusicFile)) {
                                                    activity.mDownloadMusicPrice = xmlContent.getPrice();
                                                    activity.mDownloadMusicPriceTv.setText(activity.createPriceText(xmlContent.getPrice()));
                                                    activity.mDownloadMusicTv.setText(R.string.text_download_finish);
                                                    activity.mDownloadMusicTv.setOnClickListener(new BtnOrderListener(activity, activity.mXmlSong.getSong_name(), xmlContent));
                                                } else {
                                                    activity.mDownloadMusicPrice = xmlContent.getPrice();
                                                    activity.mDownloadMusicPriceTv.setText(activity.createPriceText(xmlContent.getPrice()));
                                                    activity.mDownloadMusicTv.setOnClickListener(new BtnOrderListener(activity, activity.mXmlSong.getSong_name(), xmlContent));
                                                }
                                            }
                                        }
                                    }
                                    // One to three contents reveal the info layout. More than
                                    // three leave the failure text showing, even though the rows
                                    // were filled.
                                    if (contents.size() == 1) {
                                        activity.mErrorInfoTV.setVisibility(View.GONE);
                                        activity.mLayoutInfo.setVisibility(View.VISIBLE);
                                    } else if (contents.size() == 2) {
                                        activity.mErrorInfoTV.setVisibility(View.GONE);
                                        activity.mLayoutInfo.setVisibility(View.VISIBLE);
                                        XmlObject ot1 = contents.get(0);
                                        XmlObject ot2 = contents.get(1);
                                        ot1.getType();
                                        ot2.getType();
                                    } else if (contents.size() == 3) {
                                        activity.mErrorInfoTV.setVisibility(View.GONE);
                                        activity.mLayoutInfo.setVisibility(View.VISIBLE);
                                    } else if (contents.size() == 0) {
                                        activity.mErrorInfoTV.setText(R.string.text_loading_failure_noorder);
                                    }
                                }
                            }
                        }
                    }
                    // Reached unless an earlier branch returned, including when the block was not
                    // a song order; a zero limit marks the song as having no preview.
                    if (activity.mSongLimit == 0) {
                        activity.updatePlayStateForNotSupportPreview();
                    }
                }
            } else {
                Log.d("mfa", "LoadMusicOrderTask onPostExecute song page = null ");
            }
        }

    }
}
