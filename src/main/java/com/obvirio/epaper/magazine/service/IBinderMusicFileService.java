/*
 * Contract for the music side of the bound service: it exposes the music download queue and a
 * MusicServiceManager, playback controls, and start, stop and delete calls for the music task
 * queue and single tasks. It also names two service actions and two ranges of message codes,
 * 101–108 for download and query results and 1001–1008 for playback states. Neither range overlaps
 * the 1–8 codes in IBinderService.
 */
package com.obvirio.epaper.magazine.service;

import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.entity.MusicFile;

import java.util.List;

public interface IBinderMusicFileService
{
  public static final String ACTION_BINDER_MUSICFILESERVICE = "com.obvirio.epaper.musicfile.service.IBinderService";
  public static final String ACTION_REMOTE_MUSICFILESERVICE = "com.obvirio.epaper.musicfile.service.IRemoteService";
  /**
   * Each download and query code is 100 plus the IBinderService code with the same suffix; for
   * example, DOWNLOAD_ERROR is 4 there and 104 here.
   */
  public static final int MESSAGE_MUSICFILE_ADD_TASD_ERROR = 108;
  public static final int MESSAGE_MUSICFILE_DOWNLOAD_ERROR = 104;
  public static final int MESSAGE_MUSICFILE_QUERY_ADD_TASK_SUCCESS = 106;
  public static final int MESSAGE_MUSICFILE_QUERY_ERROR = 105;
  public static final int MESSAGE_MUSICFILE_QUERY_NO_TASK = 107;
  public static final int MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK = 101;
  public static final int MESSAGE_MUSICFILE_UPDATE_LOCAL_PAPER = 102;
  public static final int MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER = 103;
  /**
   * Eight playback codes, the same number as the IPlayMusicListener callbacks.
   */
  public static final int MESSAGE_PLAYMUSIC_COMPLETE = 1007;
  public static final int MESSAGE_PLAYMUSIC_COUNT = 1008;
  public static final int MESSAGE_PLAYMUSIC_ERROR = 1005;
  public static final int MESSAGE_PLAYMUSIC_LOADING = 1001;
  public static final int MESSAGE_PLAYMUSIC_PAUSE = 1003;
  public static final int MESSAGE_PLAYMUSIC_PLAYING = 1002;
  public static final int MESSAGE_PLAYMUSIC_RESUME = 1006;
  public static final int MESSAGE_PLAYMUSIC_STOP = 1004;

  public abstract MusicServiceManager getMusicManager();

  public abstract DownloadMusicFileTaskQueue getMusicFileQueue();
  
  /**
   * The position overload takes an extra int; the one-argument form passes only the file.
   */
  public void playMusic(MusicFile musicFile,int position);

  public void playMusic(MusicFile musicFile);

  public void pauseMusic(MusicFile musicFile);

  public void stopMusic();

  public void startMusicFileTaskQueue();

  public void stopMusicFileTaskQueue();

  public void delMusicFileTaskList(List taskList);

  public void delMusicFileTask(DownloadTask downloadTask);

  /**
   * The flag is passed through to the implementation, which decides what a refresh means.
   */
  public void refreshQueryMusicFileTask(boolean refresh);

  public void startMusicFileTask(DownloadTask downloadTask);

  public void stopMusicFileTask(DownloadTask downloadTask);
}
