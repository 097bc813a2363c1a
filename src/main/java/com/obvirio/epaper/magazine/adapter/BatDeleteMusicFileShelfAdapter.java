/*
 * Shows music files in a batch-delete list in which each playable file carries a check mark. It
 * builds on BaseMusicFileShelfAdapter and narrows its mMusicFileList to MusicFile entries whose
 * isCanPlaying is true, and narrows again after every play-state update. addFilter swaps in a
 * filtered list by song name while keeping the full list in mMusicFileBak, and clearFilter puts
 * that full list back.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.download.task.MusicFileTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatDeleteMusicFileShelfAdapter
  extends BaseMusicFileShelfAdapter
{
  public BatDeleteMusicFileShelfAdapter(Context context, List musicFileList)
  {
    super(context, musicFileList, false, false);
  }
  
  /**
   * The first call keeps the current list as the backup, and every call filters from that backup
   * rather than the last result, so typing "ab" after "a" still searches all files. Matching is a
   * case-insensitive substring test on song name; for example "LOVE" matches "Endless love". A
   * null or empty filter restores the backup. The view is not notified here.
   */
  public void addFilter(String filter)
  {
    if (this.mMusicFileBak == null) {
      this.mMusicFileBak = this.mMusicFileList;
    }
    if ((filter == null) || (filter.equals("")))
    {
      this.mMusicFileList = this.mMusicFileBak;
      return;
    }
    // A new list is built so the backup keeps every entry.
    this.mMusicFileList = new ArrayList();
    Iterator it = this.mMusicFileBak.iterator();
    while (it.hasNext())
    {
      Cache cache = (Cache)it.next();
      if ((cache instanceof MusicFileTask))
      {
        MusicFileTask task = (MusicFileTask)cache;
        if (task.getSong_name().toLowerCase().contains(filter.toLowerCase())) {
          this.mMusicFileList.add(task);
        }
      }
      else if ((cache instanceof MusicFile))
      {
        MusicFile musicFile = (MusicFile)cache;
        if (musicFile.getSong_name().toLowerCase().contains(filter.toLowerCase())) {
          this.mMusicFileList.add(musicFile);
        }
      }
      else
      {
        // Entries of any other kind are left out of the filtered list.
        Log.w("Unexpect object");
      }
    }
  }
  
  /**
   * Without an earlier addFilter there is no backup and the current list stays as it is.
   */
  public void clearFilter()
  {
    if (this.mMusicFileBak != null) {
      this.mMusicFileList = this.mMusicFileBak;
    }
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Returns null for an empty list or a position past its end.
    if ((this.mMusicFileList == null) || (this.mMusicFileList.isEmpty()) || (this.mMusicFileList.size() <= position)) {
      return null;
    }
    BaseMusicFileShelfAdapter.ViewHolder holder;
    if (convertView == null)
    {
      convertView = LayoutInflater.from(this.mContext).inflate(R.layout.z_mag_musicfile_list_view, parent, false);
      holder = new BaseMusicFileShelfAdapter.ViewHolder();
      holder.musicFileDownloadInfo = ((TextView)convertView.findViewById(R.id.music_file_download_info));
      holder.musicPlay = ((Button)convertView.findViewById(R.id.music_play));
      holder.musicSetAsRing = ((ImageView)convertView.findViewById(R.id.music_set_as_ring));
      holder.song_name = ((TextView)convertView.findViewById(R.id.music_song_name));
      holder.singer = ((TextView)convertView.findViewById(R.id.music_singer));
      holder.type = ((TextView)convertView.findViewById(R.id.music_type));
      holder.progress = ((ProgressBar)convertView.findViewById(R.id.music_download_progress));
      holder.musicCheckIcon = ((ImageView)convertView.findViewById(R.id.music_check_icon));
      holder.musicDownloadOptions = ((ImageView)convertView.findViewById(com.obvirio.epaper.magazine.R.id.music_option_download));
      holder.musicDelete = ((ImageView)convertView.findViewById(com.obvirio.epaper.magazine.R.id.music_option_delete));
      convertView.setTag(holder);
    }
    else
    {
      holder = (BaseMusicFileShelfAdapter.ViewHolder)convertView.getTag();
    }
    Cache cache = (Cache)this.mMusicFileList.get(position);
    renderText(cache, holder);
    renderStatus(cache, holder);
    // Only download tasks show a progress bar; other entries hide it.
    if ((cache instanceof MusicFileTask)) {
      renderProgress(cache, holder.progress);
    } else {
      holder.progress.setVisibility(View.GONE);
    }
    // The check mark shows for every MusicFile, on or off by its isCheck flag.
    if ((cache instanceof MusicFile))
    {
      MusicFile musicFile = (MusicFile)cache;
      holder.musicCheckIcon.setVisibility(View.VISIBLE);
      if (musicFile.isCheck()) {
        holder.musicCheckIcon.setImageResource(R.drawable.music_check_on);
      } else {
        holder.musicCheckIcon.setImageResource(R.drawable.music_check_off);
      }
    }
    return convertView;
  }
  
  /**
   * Removes every entry that is not a MusicFile, and every MusicFile whose isCanPlaying is false,
   * from whichever list is current. Nothing happens, and no refresh, without external storage or
   * with a null or empty list.
   */
  public synchronized void updateMusicFileBatDeleteList()
  {
    if ((!Common.isExternalStorageAvailable()) || (this.mMusicFileList == null) || (this.mMusicFileList.size() == 0)) {
      return;
    }
    Cache cache;
    Iterator it = this.mMusicFileList.iterator();
    while (it.hasNext())
    {
      cache = (Cache)it.next();
      if (!(cache instanceof MusicFile))
      {
        it.remove();
        this.mMusicFileList.remove(cache);
      }
      else if (!((MusicFile)cache).isCanPlaying())
      {
        it.remove();
        this.mMusicFileList.remove(cache);
      }
    }
    refresh();
  }
  
  public synchronized void updatePlayMusicState(String musicFilePath, int playState)
  {
    // The base applies the new state first, so the narrowing that follows sees it and drops any
    // file that no longer reports isCanPlaying.
    super.updatePlayMusicState(musicFilePath, playState);
    updateMusicFileBatDeleteList();
  }
}
