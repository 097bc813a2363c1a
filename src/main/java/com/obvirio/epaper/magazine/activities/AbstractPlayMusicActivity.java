/*
 * Base activity for screens that drive music through a bound service: playback, pause and status
 * queries go to the service's music manager only while mIsBound is set and mDownloadService is
 * non-null, and otherwise return false or null. One floating music bar is kept on the App object
 * and shared by every activity. It is created lazily by getFloatingMusicBar and refreshed through
 * updatePlayMusicState. Playing a file also writes a history record on a worker thread, and
 * showSetRingDialog offers to set a stored type-1 file as the phone ringtone.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.obvirio.epaper.floating.FloatingMusicBar;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.db.DatabaseHelper.MusicFileColumns;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.db.LocalMusicFilePersistence;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.mag.MusicFileShelfManager;
import com.obvirio.epaper.magazine.service.DownloadMusicFileTaskManager;
import com.obvirio.epaper.magazine.service.IBinderMusicFileService;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;

import java.util.List;

public abstract class AbstractPlayMusicActivity extends AbstractBinderMusicActivity
{
    protected App mApp;

    MusicFileShelfManager mMusicFileShelfManager;

    /**
     * Opens the full settings of the shared bar. It is attached only when this activity is the one
     * that creates the bar.
     */
    View.OnClickListener mFloatingClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            getFloatingMusicBar().onDisplayAllSetting();
        };
    };

    /**
     * The task manager returns the queued task, or null when it was not queued. Only a non-null
     * task is started on the service, and only then is true returned.
     */
    public boolean addTask(MusicFileTask task)
    {
        boolean flag = false;
        DownloadTask addtask = new DownloadMusicFileTaskManager(this).addTask(mDownloadService, task);
        if (addtask != null)
        {
            flag = true;
            mDownloadService.startMusicFileTask(addtask);
        }
        return flag;
    }

    /**
     * The bar lives on App, so the first activity to call this creates it and later activities
     * reuse that same instance with the first creator's click listener.
     */
    protected FloatingMusicBar getFloatingMusicBar()
    {
        if (mApp.getFloatingMusicBar() == null)
        {
            mApp.setFloatingMusicBar(new FloatingMusicBar(this));
            mApp.getFloatingMusicBar().setFloatingClickListener(mFloatingClickListener);
        }
        return mApp.getFloatingMusicBar();
    }

    public MediaPlayer getMediaPlayer()
    {
        if (mIsBound && mDownloadService != null)
        {
        	return mDownloadService.getMusicManager().getMediaPlayer();
        }
        return null;
    }

    public MusicFile getMusicManagerMusicFile()
    {
        if (mIsBound && mDownloadService != null)
        {
        	return mDownloadService.getMusicManager().getCurMusic();
        }
        return null;
    }

    /**
     * True when nothing is loaded yet, when a different non-null path is asked for, or when the
     * same path is stopped, paused, in error or complete. Example: with "a.mp3" paused, a call for
     * "a.mp3" or "b.mp3" gives true, but while "a.mp3" plays, a call for "a.mp3" gives false. A
     * null filePath with a loaded file gives false.
     */
    public boolean isCanPlaying(String filePath)
    {
        boolean flag = false;
        if (mIsBound && mDownloadService != null)
        {
            int curPlayStatus = mDownloadService.getMusicManager().getCurPlayStatus();
            String playerFilePath = mDownloadService.getMusicManager().getPlayerfilePath();
            if (playerFilePath == null || (filePath != null && !filePath.equals(playerFilePath)) || (playerFilePath.equals(filePath) && (curPlayStatus == IBinderMusicFileService.MESSAGE_PLAYMUSIC_STOP || curPlayStatus == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PAUSE || curPlayStatus == IBinderMusicFileService.MESSAGE_PLAYMUSIC_ERROR || curPlayStatus == IBinderMusicFileService.MESSAGE_PLAYMUSIC_COMPLETE)))
            {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * True only for status codes 1002, 1003 and 1006. Any exception from the status query,
     * including one from a missing service, leaves the result false.
     */
    public boolean isInPlayState()
    {
        boolean flag = false;
        if (mIsBound)
            try
            {
                int mediaPlayStatus = mDownloadService.getMusicManager().getCurPlayStatus();
                if (mediaPlayStatus == 1002 || mediaPlayStatus == 1003 || mediaPlayStatus == 1006)
                {
                    flag = true;
                }
            }
            catch (Exception e)
            {

            }
        return flag;
    }

    /**
     * mApp must be assigned before getFloatingMusicBar runs, because that method reads the bar
     * from mApp.
     */
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        mApp = (App) getApplication();
        mMusicFileShelfManager = new MusicFileShelfManager(this);
        getFloatingMusicBar();
    }

    public boolean pauseMusic(MusicFile musicfile)
    {
        boolean flag = false;
        if (mIsBound && mDownloadService != null)
        {
            flag = true;
            mDownloadService.pauseMusic(musicfile);
        }
        return flag;
    }

    public boolean playMusic(MusicFile musicfile)
    {
        return playMusic(musicfile, -1);
    }

    /**
     * position is not used. True means the service was bound and asked to play; the history
     * record is written later on a worker thread.
     */
    public boolean playMusic(final MusicFile file, int position)
    {
        boolean flag = false;
        if (mIsBound && mDownloadService != null)
        {
            flag = true;
            mDownloadService.playMusic(file);
            // The history write runs off the calling thread, so playMusic returns as soon as the
            // service has been asked to play.
            new Thread(new Runnable()
            {

                public void run()
                {
                	// The worker thread gets its own Looper around the history call. loop() runs
                	// what the call posted and then ends at the quit posted after it.
                	Looper.prepare();
                    mMusicFileShelfManager.addMusicHistory(file);
                    new Handler().post(new Runnable()
                    {
                        public void run()
                        {
                            Looper.myLooper().quit();
                        }
                    });
                    Looper.loop();
                }

            }).start();
        }
        return flag;
    }

    /**
     * A non-null file is loaded into the bar, which is then shown as paused. With no file, a
     * non-empty text is shown instead. With neither, the bar is left unchanged.
     */
    protected void playMusicBar(MusicFile musicfile, String s)
    {
        if (musicfile != null)
        {
            getFloatingMusicBar().loadMusicFile(musicfile);
            getFloatingMusicBar().onSongPause();
        }
        else if (!TextUtils.isEmpty(s))
        {
            getFloatingMusicBar().loadOtherInfo(s);
        }
    }

    public void showSetRingDialog(final Context context, String contentid)
    {
        // Skipped while the activity is finishing, so that no dialog is attached to a window that
        // is going away.
        if (!isFinishing())
        {
        	final LocalMusicFilePersistence tmp = new LocalMusicFilePersistence(this);
        	tmp.open();
            Expression exp = new Expression();
            // Looks up stored music rows whose contentid matches. Only the first non-null match is
            // used.
            exp.eq(MusicFileColumns.contentid.toString(), contentid);
            List<MusicFile> lists = tmp.query(exp);
            if (lists != null && !lists.isEmpty() && lists.get(0) != null)
            {
                final MusicFile mRingFile = lists.get(0);
                // Only files of type 1 get the ringtone offer. Any other type, or no match, shows
                // nothing.
                if (mRingFile.getType() == 1)
                {
                    // The dialog message puts the song name between fixed text.
                    String s = (new StringBuilder()).append("\u300A").append(mRingFile.getSong_name()).append("\u300B").append("\u4E0B\u8F7D\u5B8C\u6210\uFF0C\u662F\u5426\u7ACB\u5373\u8BBE\u7F6E\u4E3A\u94C3\u58F0").toString();
                    (new android.app.AlertDialog.Builder(this)).setTitle(R.string.hint).setMessage(s).setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                        }

                    }).setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            // Confirming sets the file at the stored path as the phone ringtone
                            // and shows a short toast. Cancelling does nothing.
                            Utils.setTelRingtone(context, mRingFile.getFilePath());
                            ToastUtil.ToastShort(context, R.string.alertring);
                        }

                    }).show();
                }
            }
        }
    }

    /**
     * Does nothing until some activity has created the shared bar.
     */
    public void updatePlayMusicState(String musicfilepath, int state,int position)
    {
        if (mApp.getFloatingMusicBar() != null)
        {
            mApp.getFloatingMusicBar().updatePlayMusicState(musicfilepath, state,position);
        }
    }
}
