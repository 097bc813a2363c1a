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

/**
 * Music list for batch deletion. After an update, only playable MusicFile entries remain, each
 * with a check icon.
 */
public class BatDeleteMusicFileShelfAdapter
  extends BaseMusicFileShelfAdapter
{
  public BatDeleteMusicFileShelfAdapter(Context paramContext, List paramList)
  {
    super(paramContext, paramList, false, false);
  }
  
  /**
   * The first call saves the full list in mMusicFileBak. Each filter is rebuilt from that full
   * list, not from the previous result. The match is a case-insensitive substring test on the song
   * name, and a null or empty filter restores the full list. The adapter is not notified here.
   */
  public void addFilter(String paramFilter)
  {
    if (this.mMusicFileBak == null) {
      this.mMusicFileBak = this.mMusicFileList;
    }
    if ((paramFilter == null) || (paramFilter.equals("")))
    {
      this.mMusicFileList = this.mMusicFileBak;
      return;
    }
    this.mMusicFileList = new ArrayList();
    Iterator localIterator = this.mMusicFileBak.iterator();
    while (localIterator.hasNext())
    {
      Cache localCache = (Cache)localIterator.next();
      if ((localCache instanceof MusicFileTask))
      {
        MusicFileTask localMusicFileTask = (MusicFileTask)localCache;
        if (localMusicFileTask.getSong_name().toLowerCase().contains(paramFilter.toLowerCase())) {
          this.mMusicFileList.add(localMusicFileTask);
        }
      }
      else if ((localCache instanceof MusicFile))
      {
        MusicFile localMusicFile = (MusicFile)localCache;
        if (localMusicFile.getSong_name().toLowerCase().contains(paramFilter.toLowerCase())) {
          this.mMusicFileList.add(localMusicFile);
        }
      }
      else
      {
        // Entries of any other type are logged and left out of the filtered list.
        Log.w("Unexpect object");
      }
    }
  }
  
  /**
   * Has effect only after addFilter has saved the full list.
   */
  public void clearFilter()
  {
    if (this.mMusicFileBak != null) {
      this.mMusicFileList = this.mMusicFileBak;
    }
  }
  
  public View getView(int paramPosition, View paramView, ViewGroup paramViewGroup)
  {
    // Out-of-range positions return null instead of a view.
    if ((this.mMusicFileList == null) || (this.mMusicFileList.isEmpty()) || (this.mMusicFileList.size() <= paramPosition)) {
      return null;
    }
    BaseMusicFileShelfAdapter.ViewHolder localViewHolder;
    if (paramView == null)
    {
      paramView = LayoutInflater.from(this.mContext).inflate(R.layout.z_mag_musicfile_list_view, paramViewGroup, false);
      localViewHolder = new BaseMusicFileShelfAdapter.ViewHolder();
      localViewHolder.musicFileDownloadInfo = ((TextView)paramView.findViewById(R.id.music_file_download_info));
      localViewHolder.musicPlay = ((Button)paramView.findViewById(R.id.music_play));
      localViewHolder.musicSetAsRing = ((ImageView)paramView.findViewById(R.id.music_set_as_ring));
      localViewHolder.song_name = ((TextView)paramView.findViewById(R.id.music_song_name));
      localViewHolder.singer = ((TextView)paramView.findViewById(R.id.music_singer));
      localViewHolder.type = ((TextView)paramView.findViewById(R.id.music_type));
      localViewHolder.progress = ((ProgressBar)paramView.findViewById(R.id.music_download_progress));
      localViewHolder.musicCheckIcon = ((ImageView)paramView.findViewById(R.id.music_check_icon));
      localViewHolder.musicDownloadOptions = ((ImageView)paramView.findViewById(com.obvirio.epaper.magazine.R.id.music_option_download));
      localViewHolder.musicDelete = ((ImageView)paramView.findViewById(com.obvirio.epaper.magazine.R.id.music_option_delete));
      paramView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (BaseMusicFileShelfAdapter.ViewHolder)paramView.getTag();
    }
    Cache localCache = (Cache)this.mMusicFileList.get(paramPosition);
    renderText(localCache, localViewHolder);
    renderStatus(localCache, localViewHolder);
    // Only tasks show progress. The bar is hidden otherwise because the row may be recycled.
    if ((localCache instanceof MusicFileTask)) {
      renderProgress(localCache, localViewHolder.progress);
    } else {
      localViewHolder.progress.setVisibility(View.GONE);
    }
    // Only MusicFile rows get their check icon set, showing checked or unchecked.
    if ((localCache instanceof MusicFile))
    {
      MusicFile localMusicFile = (MusicFile)localCache;
      localViewHolder.musicCheckIcon.setVisibility(View.VISIBLE);
      if (localMusicFile.isCheck()) {
        localViewHolder.musicCheckIcon.setImageResource(R.drawable.music_check_on);
      } else {
        localViewHolder.musicCheckIcon.setImageResource(R.drawable.music_check_off);
      }
    }
    return paramView;
  }
  
  /**
   * Keeps only MusicFile entries that can play, and drops tasks and other types. It returns early,
   * without refresh, when storage is unavailable or the list is empty.
   */
  public synchronized void updateMusicFileBatDeleteList()
  {
    if ((!Common.isExternalStorageAvailable()) || (this.mMusicFileList == null) || (this.mMusicFileList.size() == 0)) {
      return;
    }
    Cache localCache;
    Iterator localIterator = this.mMusicFileList.iterator();
    while (localIterator.hasNext())
    {
      localCache = (Cache)localIterator.next();
      if (!(localCache instanceof MusicFile))
      {
        localIterator.remove();
        this.mMusicFileList.remove(localCache);
      }
      else if (!((MusicFile)localCache).isCanPlaying())
      {
        localIterator.remove();
        this.mMusicFileList.remove(localCache);
      }
    }
    refresh();
  }
  
  /**
   * After the base records the new play state, the list is filtered again so entries that can no
   * longer play drop out.
   */
  public synchronized void updatePlayMusicState(String paramString, int paramInt)
  {
    super.updatePlayMusicState(paramString, paramInt);
    updateMusicFileBatDeleteList();
  }
}
