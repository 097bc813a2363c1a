/*
 * Shows two switchable lists on one screen: downloaded music (finished files and download tasks)
 * and play history, each backed by its own shelf adapter. onCreate builds the tabs and both lists,
 * selects the download tab, then loads data. mTabIdx records the visible tab and decides what
 * loadData, updateData and onDataChanged act on. Row buttons report a string action through
 * OnItemSubViewClickListener, and the handlers route it to playback, menu toggling, ringtone
 * setting, download start or stop, or deletion, which asks for confirmation in a dialog. The
 * adapters call back onDataChanged so that a shared empty layout replaces an empty list.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.BaseMusicFileShelfAdapter;
import com.obvirio.epaper.magazine.adapter.BasePlayMusicHistoryShelfAdapter;
import com.obvirio.epaper.magazine.adapter.MusicFileShelfAdapter;
import com.obvirio.epaper.magazine.adapter.PlayMusicHistoryShelfAdapter;
import com.obvirio.epaper.magazine.adapter.subItem.OnDataChangedListener;
import com.obvirio.epaper.magazine.adapter.subItem.OnItemSubViewClickListener;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.entity.PlayMusicHistory;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;

import java.util.List;

public class MyMusicActivity extends AbstractMusicFileActivity implements View.OnClickListener, OnDataChangedListener {

    private TextView mDownloadedTab;

    private TextView mListenedTab;

    /**
     * Shared by both tabs: onDataChanged shows it in place of whichever list is current when that
     * list's adapter is empty.
     */
    private View mEmptyLayout;

    // The index of tab
    static final int TAB_DOWNLOAD = 0;

    static final int TAB_PLAYMUSICHISTORY = 1;

    private static final String TAG_MMA = "mma";

    /**
     * Set only by onDownloadedTabClicked and onListenedTabClicked. loadData, updateData and
     * onDataChanged read it so that they act on the visible list alone.
     */
    int mTabIdx = TAB_DOWNLOAD;

    @Override
    public void initData() {
    }

    MusicFileShelfAdapter mMusicFileShelfAdapter;

    PlayMusicHistoryShelfAdapter mPlayMusicHistoryShelfAdapter;

    /**
     * Plain row taps are only logged. Actions come from the row sub-view callbacks wired in
     * initMusicDownloadedList and initMusicListenedList.
     */
    private AdapterView.OnItemClickListener mMusicOnItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView parent, View view,
                                int position, long id) {
            Log.e(">>>>>>mMusicOnItemClickListener");

        }

    };

    /**
     * Order matters: onDownloadedTabClicked touches the tab views and both ListViews, so initTabs
     * and both list initializers must run before it.
     */
    public void initUI() {

        initTabs();

        initMusicDownloadedList();
        initMusicListenedList();

        onDownloadedTabClicked();

    }

    @Override
    public void loadData() {
        // Only the visible tab's list is reloaded. The other list is reloaded when its tab is
        // chosen, because onClick calls loadData right after switching.
        if (mTabIdx == TAB_DOWNLOAD) {
            loadDownloadedList();
        } else {
            loadPlayMusicHistoryList();
        }
    }

    /**
     * Switching tabs reloads the newly shown list. On the history tab loadPlayMusicHistoryList
     * already refreshes the play state, so only the download branch calls updatePlayMusicState
     * here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_downloaded_tab:
                onDownloadedTabClicked();
                loadData();
                updatePlayMusicState();
                break;

            case R.id.music_listened_tab:
                onListenedTabClicked();
                loadData();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before the superclass onCreate runs, so the inherited flag reads false
        // throughout that setup.
        mIsInitData = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymusic);
        initData();
        initUI();
        loadData();
    }

    /**
     * Refreshes status on the visible tab only: download status for the download tab, play state
     * for the history tab.
     */
    public void updateData() {

        switch (mTabIdx) {
            case TAB_DOWNLOAD:
                updateDownloadMusicStatus();
                break;
            case TAB_PLAYMUSICHISTORY:
                updatePlayMusicState();
                break;
        }
    }

    private void initMusicDownloadedList() {

        mMusicFileListView = (ListView) findViewById(R.id.musicfile_shelflist);

        mMusicFileShelfAdapter = new MusicFileShelfAdapter(this, null);

        mMusicFileShelfAdapter.setOnDataChangedListener(this);

        mMusicFileListView.setOnItemClickListener(mMusicOnItemClickListener);

        mMusicFileListView.setOnItemLongClickListener(new MusicOnItemLongClickListener(this, "musicFile"));

        mMusicFileListView.setAdapter(mMusicFileShelfAdapter);

        // Sub-view clicks arrive with a string action in data, and each branch below maps one
        // action to an activity method. Unknown actions and a null data value are ignored.
        mMusicFileShelfAdapter.setOnItemSubViewClickListener(new OnItemSubViewClickListener() {

            public void onItemSubViewClick(View parentv, int position, View view, ViewGroup parent, Object data) {

                // A row holds either a finished MusicFile or an in-progress MusicFileTask, and
                // each branch checks for the type it needs. As a result, play and ring do nothing
                // on a task row, and download_options does nothing on a finished file.
                final Cache task = mMusicFileShelfAdapter.getItem(position);

                if (data != null && data.equals("play")) {// 播放音乐或暂停

                    Log.d(TAG_MMA, "click  music play");

                    if (task instanceof MusicFile) {
                        MusicFile musicfile = (MusicFile) task;
                        mMusicFileShelfAdapter.refresh();
                        // isCanPlaying decides between play and pause. When true, the music bar is
                        // shown and playback starts; when false, this file is paused.
                        if (musicfile.isCanPlaying()) {
                            playMusicBar(musicfile, null);
                            playMusic(musicfile);
                        } else { // 暂停播放
                            pauseMusic(musicfile);
                        }
                    }

                } else if (data != null && data.equals("menu_toggle")) {// 显示菜单

                    Log.d(TAG_MMA, "click  menu toogle");

                    // The clicked view's tag must be this adapter's ViewHolder, or the cast
                    // throws.
                    BaseMusicFileShelfAdapter.ViewHolder viewholder = (BaseMusicFileShelfAdapter.ViewHolder) view.getTag();

                    View menu = viewholder.menu;

                    ImageView musicMenuToggle = viewholder.musicMenuToggle;

                    Log.d(TAG_MMA, "menu = " + menu);

                    // Toggle rule: an open menu closes through resetMenu, and a gone menu opens at
                    // this position. A null or INVISIBLE menu changes nothing, though refresh
                    // still runs.
                    if (menu != null && menu.getVisibility() == View.VISIBLE) {
                        mMusicFileShelfAdapter.resetMenu();
                    } else if (menu != null && menu.getVisibility() == View.GONE) {
                        mMusicFileShelfAdapter.updateShowMenuPosition(position);
                    }

                    mMusicFileShelfAdapter.refresh();

                } else if (data != null && data.equals("ring")) { // 设置为铃声
                    Log.d(TAG_MMA, "click  set as ring");
                    if (task instanceof MusicFile) {
                        MusicFile musicfile = (MusicFile) task;
                        showSetRingDialog(musicfile);
                    }
                } else if (data != null && data.equals("delete")) {// 删除音乐

                    Log.d(TAG_MMA, "click  music delete");

                    if (task instanceof MusicFile) {
                        MusicFile musicfile = (MusicFile) task;
                        deleteMusicFile(musicfile);
                    } else if (task instanceof MusicFileTask) {
                        MusicFileTask musicfiletask = (MusicFileTask) task;
                        deleteMusicTask(musicfiletask);
                    }

                } else if (data != null && data.equals("download_options")) {
                    if (task instanceof MusicFileTask) {
                        MusicFileTask musicfiletask = (MusicFileTask) task;
                        // Stopped or waiting tasks are started. Any other state, such as
                        // downloading, is stopped.
                        if (musicfiletask.isStop() || musicfiletask.isWaiting()) {
                            startMusicTask(musicfiletask);
                        } else {
                            stopMusicTask(musicfiletask);
                        }
                    }
                }
            }
        });
    }

    private void initMusicListenedList() {

        mPlayMusicHistoryListView = (ListView) findViewById(R.id.playmusichistory_shelflist);

        mPlayMusicHistoryShelfAdapter = new PlayMusicHistoryShelfAdapter(this);

        mPlayMusicHistoryShelfAdapter.setOnDataChangedListener(this);

        mPlayMusicHistoryListView.setOnItemClickListener(mMusicOnItemClickListener);

        mPlayMusicHistoryListView.setOnItemLongClickListener(new MusicOnItemLongClickListener(this, "musicHistory"));

        mPlayMusicHistoryListView.setAdapter(mPlayMusicHistoryShelfAdapter);

        mPlayMusicHistoryShelfAdapter.setOnItemSubViewClickListener(new OnItemSubViewClickListener() {

            public void onItemSubViewClick(View parentv, int position, View view, ViewGroup parent, Object data) {

                // Every history row is cast to PlayMusicHistory and resolved to its MusicFile
                // before the action is read, so each branch below works on that looked-up file.
                final Cache task = mPlayMusicHistoryShelfAdapter.getItem(position);

                PlayMusicHistory playMusicHistory = (PlayMusicHistory) task;

                MusicFile musicFile = mMusicFileShelfManager.getMusicFileFormPlayMusicHistory(playMusicHistory);

                if (data != null && data.equals("play")) {// 播放音乐或暂停

                    Log.d(TAG_MMA, "click  music play");

                    mPlayMusicHistoryShelfAdapter.refresh();
                    if (musicFile.isCanPlaying()) {
                        playMusicBar(musicFile, null);
                        playMusic(musicFile);
                    } else { // 暂停播放
                        pauseMusic(musicFile);
                    }

                } else if (data != null && data.equals("menu_toggle")) {// 显示菜单

                    Log.d(TAG_MMA, "click  menu toogle");

                    BasePlayMusicHistoryShelfAdapter.ViewHolder viewholder = (BasePlayMusicHistoryShelfAdapter.ViewHolder) view.getTag();

                    View menu = viewholder.menu;

                    ImageView musicMenuToggle = viewholder.musicMenuToggle;

                    Log.d(TAG_MMA, "menu = " + menu);

                    if (menu != null && menu.getVisibility() == View.VISIBLE) {
                        mPlayMusicHistoryShelfAdapter.resetMenu();
                    } else if (menu != null && menu.getVisibility() == View.GONE) {
                        mPlayMusicHistoryShelfAdapter.updateShowMenuPosition(position);
                    }

                    mPlayMusicHistoryShelfAdapter.refresh();

                } else if (data != null && data.equals("ring")) {
                    // history entries cannot be set as ringtone here
                } else if (data != null && data.equals("delete")) {// 删除音乐

                    Log.d(TAG_MMA, "click  playmusichistory delete");

                    // Removes only the history entry through deletePlayMusicHistoryTask; the music
                    // file itself is not deleted.
                    deletePlayMusicHistoryTask((PlayMusicHistory) task);

                } else if (data != null && data.equals("download_options")) {
                    // On the history list this action opens the full-screen player for the entry's
                    // file instead of controlling a download.
                    openFullscreenActivity(musicFile);
                }
            }
        });
    }

    /**
     * Also caches the shared empty layout so that onDataChanged can toggle it.
     */
    private void initTabs() {
        mDownloadedTab = (TextView) findViewById(R.id.music_downloaded_tab);
        mListenedTab = (TextView) findViewById(R.id.music_listened_tab);

        mDownloadedTab.setOnClickListener(this);
        mListenedTab.setOnClickListener(this);

        mEmptyLayout = findViewById(R.id.mymusic_empty_layout);
    }

    /**
     * Reloads the downloaded entries, then refreshes their download status.
     */
    private void loadDownloadedList() {
        mMusicFileShelfAdapter.updateMusicFileList();
        updateDownloadMusicStatus();
    }

    private void loadPlayMusicHistoryList() {
        mPlayMusicHistoryShelfAdapter.updatePlayMusicHistoryList();
        updatePlayMusicState();
    }

    /**
     * Styles the download tab as selected and the history tab as unselected, shows only the
     * download list, and records the tab index. onListenedTabClicked mirrors each step for the
     * other tab.
     */
    private void onDownloadedTabClicked() {
        mDownloadedTab.setBackgroundResource(R.drawable.mymagazine_title_left_on);
        mDownloadedTab.setTextColor(getResources().getColor(R.color.white));
        mMusicFileListView.setVisibility(View.VISIBLE);

        mListenedTab.setBackgroundResource(R.drawable.mymagazine_title_right);
        mListenedTab.setTextColor(getResources().getColor(R.color.green));
        mPlayMusicHistoryListView.setVisibility(View.GONE);
        mTabIdx = TAB_DOWNLOAD;
    }

    private void onListenedTabClicked() {
        mDownloadedTab.setBackgroundResource(R.drawable.mymagazine_title_right);
        mDownloadedTab.setTextColor(getResources().getColor(R.color.green));
        mMusicFileListView.setVisibility(View.GONE);

        mListenedTab.setBackgroundResource(R.drawable.mymagazine_title_left_on);
        mListenedTab.setTextColor(getResources().getColor(R.color.white));
        mPlayMusicHistoryListView.setVisibility(View.VISIBLE);
        mTabIdx = TAB_PLAYMUSICHISTORY;
    }

    /**
     * onResume follows onCreate, so on first launch loadData runs twice. After that, it refreshes
     * the current tab whenever the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    public void showSetRingDialog(final MusicFile musicfile) {
        // The dialog is built on getParent(), so it depends on this activity being embedded in a
        // parent activity. The confirming action sits on the negative button, labeled
        // music_set_ok, while the positive button, labeled dialog_cancel, only closes the dialog.
        new AlertDialog.Builder(getParent()).setTitle(R.string.menu_set_ring)
                .setMessage("设置《" + musicfile.getSong_name() + "》为当前铃声")
                .setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(R.string.music_set_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Utils.setTelRingtone(MyMusicActivity.this, musicfile.getFilePath());
                        ToastUtil.ToastShort(getBaseContext(), R.string.music_set_ring_done);
                    }
                }).show();
    }

    /**
     * Checks run in order: a null task or one that is not a MusicFileTask is logged and ignored, a
     * downloading task gets a failure toast, and a missing download service returns silently. Only
     * after these checks is deletion confirmed and handed to the service.
     */
    final void deleteMusicTask(final DownloadTask task) {
        if (null == task || !(task instanceof MusicFileTask)) {
            Log.w("The unexcepted task type");
            return;
        }

        if (task.isDownloading()) {
            ToastUtil.ToastLong(getBaseContext(), R.string.music_delete_downloading_fail);
            return;
        }

        if (null == mDownloadService) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        builder.setTitle(R.string.app_notice);
        builder.setMessage(R.string.music_delete_verify).setCancelable(false)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mDownloadService.delMusicFileTask(task);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Refuses null and already-downloading tasks and does nothing without the download service;
     * otherwise the service starts the task.
     */
    final void startMusicTask(DownloadTask task) {

        if (task == null) {
            Log.w("The task is null");
            return;
        }
        if (task.isDownloading()) {
            ToastUtil.ToastLong(getBaseContext(), R.string.music_downloading);
            Log.w("The musicfile task is start downloading already!");
            return;
        }
        if (null == mDownloadService) {
            return;
        }

        mDownloadService.startMusicFileTask(task);
    }

    /**
     * Starts at most one queued task: the first MusicFileTask in adapter order that is waiting.
     * Example: for rows [file, stopped task, waiting task, waiting task], only the task at index 2
     * starts.
     */
    private void startOtherMusicTaskIfNeed() {
        if (mMusicFileShelfAdapter == null) {
            return;
        }
        int count = mMusicFileShelfAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            Cache cache = mMusicFileShelfAdapter.getItem(i);
            if (cache == null || !(cache instanceof MusicFileTask)) {
                continue;
            }
            MusicFileTask musicfiletask = (MusicFileTask) cache;
            if (musicfiletask.isWaiting()) {
                startMusicTask(musicfiletask);
                break;
            }
        }
    }

    /**
     * After the service stops this task, startOtherMusicTaskIfNeed starts the first waiting one.
     * An already stopped task only gets a toast, and nothing else starts.
     */
    final void stopMusicTask(DownloadTask task) {
        if (task == null) {
            Log.w("The musicfile task is null");
            return;
        }

        if (task.isStop()) {
            ToastUtil.ToastShort(this, R.string.music_downloadstopping);
            Log.w("the musicfile task is stop already!");
            return;
        }

        if (null == mDownloadService) {
            return;
        }

        mDownloadService.stopMusicFileTask(task);
        startOtherMusicTaskIfNeed();
    }

    /**
     * Deletion is refused at confirm time when isCanPlaying is false, the same state in which the
     * play button pauses instead of playing. On success the menu is closed and the list is
     * reloaded and redrawn.
     */
    final void deleteMusicFile(final MusicFile musicfile) {

        if (mMusicFileShelfManager == null) {
            Log.w("non init musicfile manager");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

        builder.setMessage(R.string.music_delete_verify).setCancelable(false);
        builder.setNegativeButton(R.string.app_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!musicfile.isCanPlaying()) {
                    ToastUtil.ToastLong(getBaseContext(), R.string.music_delete_playing_fail);
                    dialog.dismiss();
                    return;
                }
                boolean isdel = mMusicFileShelfManager.deleteMusicFile(musicfile);
                Log.d("++++++delete musicfile success = " + isdel);
                if (isdel) {
                    // Reads the adapter back from the ListView, which holds the
                    // mMusicFileShelfAdapter set in initMusicDownloadedList.
                    MusicFileShelfAdapter mSA = (MusicFileShelfAdapter) mMusicFileListView.getAdapter();
                    mSA.resetMenu();
                    mSA.updateMusicFileList();
                    mSA.refresh();
                }
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Resolves the entry's MusicFile once, before the dialog, and applies the same isCanPlaying
     * guard as deleteMusicFile. Only the history entry is deleted, through deleteMusicHistory,
     * after which the history list and the play state are refreshed.
     */
    final void deletePlayMusicHistoryTask(final PlayMusicHistory task) {

        if (mMusicFileShelfManager == null) {
            Log.w("non init musicfile manager");
            return;
        }
        final MusicFile musicFile = mMusicFileShelfManager.getMusicFileFormPlayMusicHistory(task);
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

        builder.setMessage(R.string.music_delete_verify).setCancelable(false);
        builder.setNegativeButton(R.string.app_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!musicFile.isCanPlaying()) {
                    ToastUtil.ToastLong(getBaseContext(), R.string.music_delete_playing_fail);
                    dialog.dismiss();
                    return;
                }
                boolean isdel = mMusicFileShelfManager.deleteMusicHistory(task);
                Log.d("++++++delete musichistory success = " + isdel);
                if (isdel) {
                    PlayMusicHistoryShelfAdapter mSA = (PlayMusicHistoryShelfAdapter) mPlayMusicHistoryListView.getAdapter();
                    mSA.resetMenu();
                    mSA.updatePlayMusicHistoryList();
                    updatePlayMusicState();
                }
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Does nothing while ConfigManager.sIsLoadMusicInfo is true. Otherwise it passes the file and
     * a bar page index of 0 to MusicFullscreenActivity.
     */
    final void openFullscreenActivity(MusicFile musicFile) {
        if (!ConfigManager.sIsLoadMusicInfo) {
            Intent intent = new Intent(this, MusicFullscreenActivity.class);
            intent.putExtra("key_read_mag", musicFile);
            intent.putExtra("key_music_bar_page_index", 0);
            startActivity(intent);
        }
    }

    /**
     * OnDataChangedListener method implement. Updates the ui when the data of
     * the current tab changed.
     */
    public void onDataChanged(List arg0) {
        // Example: deleting the last downloaded file leaves getCount at 0, so the empty layout
        // appears and the download list hides. The argument is ignored, and visibility is always
        // judged by the current tab's adapter, whichever adapter reported the change.
        switch (mTabIdx) {
            case TAB_DOWNLOAD:
                if (mMusicFileShelfAdapter.getCount() != 0) {
                    mEmptyLayout.setVisibility(View.GONE);
                    mMusicFileListView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mMusicFileListView.setVisibility(View.GONE);
                }
                break;
            case TAB_PLAYMUSICHISTORY:
                if (mPlayMusicHistoryShelfAdapter.getCount() != 0) {
                    mEmptyLayout.setVisibility(View.GONE);
                    mPlayMusicHistoryListView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mPlayMusicHistoryListView.setVisibility(View.GONE);
                }
                break;
        }
    }

}
