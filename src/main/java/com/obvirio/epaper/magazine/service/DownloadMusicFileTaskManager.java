/*
 * Prepares music download tasks before they are queued. addTask checks the local music table for
 * the task's id; if the song is already there, it shows a short toast and returns null. Otherwise
 * buildDownloadTask fills in a save path when none is set, marks the task waiting, and passes it
 * to the given feedback. The save path is the directory LocalFileManager returns for
 * "key_musicfile", joined with the song name, singer and type name.
 */
package com.obvirio.epaper.magazine.service;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.db.DatabaseHelper;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.LocalMusicFilePersistence;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.ITaskStatus;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.utils.ToastUtil;

import java.io.File;
import java.util.List;

public class DownloadMusicFileTaskManager {
    public static final String MUSIC_FILE_SUFFIX = "mp3";
    Context mContext;
    private LocalFileManager mLocalFileManager;

    public DownloadMusicFileTaskManager(Context context) {
        this.mContext = context;
        this.mLocalFileManager = new LocalFileManager(context);
    }

    /**
     * 构造保存路径
     */
    private String buildDownloadSaveFilePath(MusicFileTask musicFileTask) {
        // For example, song "A", singer "B" and type "C" give <dir>/A-B-C.mp3. Null parts print as
        // "null".
        return this.mLocalFileManager.getPath("key_musicfile") + File.separatorChar + new StringBuilder(String.valueOf(musicFileTask.getSong_name())).append("-")
                .append(musicFileTask.getSinger()).append("-").append(musicFileTask.getTypeName()).toString() + ".mp3";
    }

    /**
     * 添加任务
     */
    public DownloadTask addTask(IMusicFileFeedback feedback, MusicFileTask musicFileTask) {
        // Stays null both for a null task and for one already in the database, so the return value
        // alone cannot tell these cases apart.
        DownloadTask downloadTask = null;
        if (musicFileTask != null) {
            boolean flag = isExistMusicFileInDb(musicFileTask);
            downloadTask = null;
            if (flag) {
                ToastUtil.ToastShort(App.getApp().getApplicationContext(), "该歌曲已经下载到本地");
            } else {
                // A task with a null id makes buildDownloadTask return null, and that null is what
                // reaches the feedback and the caller.
                downloadTask = buildDownloadTask(musicFileTask);
                feedback.addMusicFileTask(downloadTask);
            }
        }
        return downloadTask;
    }

    /**
     * 构造下载任务数据
     */
    public DownloadTask buildDownloadTask(MusicFileTask musicFileTask) {
        // Works on the passed task in place and returns the same object; a path that is already
        // set is kept as it is.
        MusicFileTask builtTask = null;
        if (musicFileTask == null) // 没数据
            return null;
        if (musicFileTask.getId() == null) // 数据无用
            return null;
        if ((TextUtils.isEmpty(musicFileTask.getFilePath())))
            musicFileTask.setFilePath(buildDownloadSaveFilePath(musicFileTask));
        musicFileTask.setStatus(ITaskStatus.STATUS_WAITING);  // 设置等待下载的状态
        builtTask = musicFileTask;

        return builtTask;
    }

    /**
     * 验证本地数据库中是否已有该歌曲
     */
    public boolean isExistMusicFileInDb(MusicFileTask musicFileTask) {
        // Opens a fresh persistence for each call and closes it after the query. Any non-empty
        // result for an equal id counts as already downloaded.
        LocalMusicFilePersistence musicFilePersistence = new LocalMusicFilePersistence(this.mContext);
        Expression expression = new Expression();
        expression.eq(DatabaseHelper.MusicFileTaskColumns.id.toString(), musicFileTask.getId());
        List list = musicFilePersistence.query(expression);
        boolean flag;
        if ((list != null) && (!list.isEmpty())) {
            flag = true;
        } else {
            flag = false;
        }
        musicFilePersistence.close();
        return flag;
    }
}
