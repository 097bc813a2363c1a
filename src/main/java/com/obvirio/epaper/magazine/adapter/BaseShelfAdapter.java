package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.subItem.OnDataChangedListener;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.widget.CustomProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Shared base for shelf grids whose list mixes downloaded Magazine entries with MagazineXebTask
 * download entries. Subclasses build the cells and call the render helpers.
 */
public abstract class BaseShelfAdapter
  extends BaseAdapter
{
  private static final String TAG_BSA = "bsa";
  /**
   * When false, updateTaskList adds no tasks at all.
   */
  private boolean isAddDownloadTask = true;
  /**
   * When false, updateTaskList skips only the tasks that are downloading at that moment.
   */
  private boolean isAddDownloadingTask = true;
  protected Context mContext;
  private ImageLoader mImageLoader;
  protected List mMagBak;
  protected List mMagList;
  protected MagazineShelfManager mMagShelfManager;
  private OnDataChangedListener mOnDataChangedListener;
  private DisplayImageOptions mOptions;
  protected int mSortType = TaskSortComparator.SORT_BY_DEFAULT;
  
  /**
   * The given list is kept by reference and filled in place. Stored magazines are appended to it
   * before this constructor returns, unless external storage is unavailable.
   */
  public BaseShelfAdapter(Context paramContext, List paramList, ImageLoader paramImageLoader, DisplayImageOptions paramDisplayOptions)
  {
    this.mContext = paramContext;
    this.mMagShelfManager = new MagazineShelfManager(this.mContext);
    this.mMagList = paramList;
    this.isAddDownloadingTask = true;
    this.mImageLoader = paramImageLoader;
    this.mOptions = paramDisplayOptions;
    updateMagazineList();
  }
  
  public BaseShelfAdapter(Context paramContext, List paramList, ImageLoader paramImageLoader, DisplayImageOptions paramDisplayOptions, boolean paramAddDownloadingTask)
  {
    // updateMagazineList has already run in the delegated constructor, so the flag only affects
    // later updateTaskList calls.
    this(paramContext, paramList, paramImageLoader, paramDisplayOptions);
    this.isAddDownloadingTask = paramAddDownloadingTask;
  }
  
  public BaseShelfAdapter(Context paramContext, List paramList, ImageLoader paramImageLoader, DisplayImageOptions paramDisplayOptions, boolean paramAddDownloadingTask, boolean paramAddDownloadTask)
  {
    this(paramContext, paramList, paramImageLoader, paramDisplayOptions);
    this.isAddDownloadingTask = paramAddDownloadingTask;
    this.isAddDownloadTask = paramAddDownloadTask;
  }
  
  /**
   * The order used when sort() is asked for type 0.
   */
  private int getDefaultSortValue()
  {
    return TaskSortComparator.SORT_BY_RECEIVE_TIME;
  }
  
  public int getCount()
  {
    if (this.mMagList == null) {
      return 0;
    }
    return this.mMagList.size();
  }
  
  public Cache getItem(int paramPosition)
  {
    if ((this.mMagList == null) || (this.mMagList.size() <= paramPosition)) {
      return null;
    }
    return (Cache)this.mMagList.get(paramPosition);
  }
  
  public long getItemId(int paramPosition)
  {
    return paramPosition;
  }
  
  public int getSortType()
  {
    return this.mSortType;
  }
  
  /**
   * The list view is notified first. The listener then receives the live list, not a copy.
   */
  public void refresh()
  {
    notifyDataSetChanged();
    if (this.mOnDataChangedListener != null) {
      this.mOnDataChangedListener.onDataChanged(this.mMagList);
    }
  }
  
  protected void renderCheckIcon(Cache[] paramCaches, BaseShelfAdapter$ViewHolder paramViewHolder) {}
  
  protected void renderCover(Cache paramCache, BaseShelfAdapter$ViewHolder paramViewHolder)
  {
    if ((paramCache == null) || (paramViewHolder == null)) {
      return;
    }
    paramViewHolder.magCover.setVisibility(View.VISIBLE);
    if ((paramCache instanceof Magazine))
    {
      Magazine localMagazine = (Magazine)paramCache;
      String coverPath = localMagazine.getCoverPath();
      String coverUri = coverPath;
      if ((coverPath != null) && (!coverPath.startsWith("file://"))) {
        coverUri = "file://" + coverPath;
      }
      this.mImageLoader.displayImage(coverUri, paramViewHolder.magCover, this.mOptions);
      String productName = localMagazine.getProductName();
      String name = "";
      String count = "";
      // product name is "name|count", split at the last separator
      int separator = productName.lastIndexOf("|");
      // A missing separator, or one at index 0, leaves both texts empty. "Vogue|12" gives "Vogue"
      // and "12", while "|12" gives nothing.
      if (separator > 0)
      {
        name = productName.substring(0, separator);
        count = productName.substring(separator + 1);
      }
      paramViewHolder.magText.setText(name);
      paramViewHolder.magCount.setText(count);
      paramViewHolder.magTextBg.setBackgroundResource(R.drawable.mag_text_bg);
      paramViewHolder.magBg.setBackgroundResource(R.drawable.transparent_background);
      return;
    }
    // A task has no cover yet, so the image is cleared and a recycled cell does not show an
    // earlier cover.
    if ((paramCache instanceof MagazineXebTask))
    {
      String productName = ((MagazineXebTask)paramCache).getProductName();
      String name = "";
      String count = "";
      int separator = productName.lastIndexOf("|");
      if (separator > 0)
      {
        name = productName.substring(0, separator);
        count = productName.substring(separator + 1);
        new StringBuilder(String.valueOf(name)).append("\n").append(count).toString();
      }
      paramViewHolder.magText.setText(name);
      paramViewHolder.magCount.setText(count);
      paramViewHolder.magCover.setImageDrawable(null);
      paramViewHolder.magTextBg.setBackgroundResource(R.drawable.transparent_background);
      paramViewHolder.magBg.setBackgroundResource(R.drawable.mag_task_bg);
      return;
    }
    // Any other Cache type hides the cover and blanks the title.
    paramViewHolder.magCover.setVisibility(View.GONE);
    paramViewHolder.magText.setText("");
  }
  
  protected void renderProgress(Cache paramCache, CustomProgressBar paramCustomProgressBar)
  {
    if ((paramCache == null) || (paramCustomProgressBar == null)) {
      return;
    }
    if ((paramCache instanceof MagazineXebTask))
    {
      MagazineXebTask localMagazineXebTask = (MagazineXebTask)paramCache;
      // Style 2 means stopped without error, style 3 means failed and not downloading, and style 1
      // covers everything else.
      if ((localMagazineXebTask.isStop()) && (!localMagazineXebTask.isError())) {
        paramCustomProgressBar.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_PAUSED);
      } else if ((!localMagazineXebTask.isDownloading()) && (localMagazineXebTask.isError())) {
        paramCustomProgressBar.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_FAILED);
      } else {
        paramCustomProgressBar.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_DOWNLOADING);
      }
      if (localMagazineXebTask.getFileSize() > 0L)
      {
        // The multiplication is done in long before dividing, so large files do not overflow. For
        // example, 1536 of 2048 bytes gives 75.
        paramCustomProgressBar.setProgress((int)(100L * localMagazineXebTask.getRange() / localMagazineXebTask.getFileSize()));
        paramCustomProgressBar.setVisibility(View.VISIBLE);
        return;
      }
      // With no positive file size the bar is hidden either way.
      if (localMagazineXebTask.getFileSize() != localMagazineXebTask.getRange())
      {
        paramCustomProgressBar.setVisibility(View.GONE);
        return;
      }
    }
    paramCustomProgressBar.setVisibility(View.GONE);
  }
  
  /**
   * For a task, the first matching state picks the icon, checked in this order: lock, downloading,
   * waiting, error, stop.
   */
  protected void renderStatusIcon(Cache paramCache, BaseShelfAdapter$ViewHolder paramViewHolder)
  {
    if ((paramCache == null) || (paramViewHolder == null)) {
      return;
    }
    if ((paramCache instanceof Magazine))
    {
      Magazine localMagazine = (Magazine)paramCache;
      if (localMagazine.isLock()) {
        paramViewHolder.magStatus.setImageResource(R.drawable.lock);
      } else {
        paramViewHolder.magStatus.setImageDrawable(null);
      }
      if (localMagazine.isRead()) {
        paramViewHolder.magFlag.setVisibility(View.GONE);
      } else {
        paramViewHolder.magFlag.setVisibility(View.VISIBLE);
      }
      return;
    }
    if ((paramCache instanceof MagazineXebTask))
    {
      MagazineXebTask localMagazineXebTask = (MagazineXebTask)paramCache;
      // Tasks never show the unread flag.
      paramViewHolder.magFlag.setVisibility(View.GONE);
      if (localMagazineXebTask.isLock()) {
        paramViewHolder.magStatus.setImageResource(R.drawable.lock);
      } else if (localMagazineXebTask.isDownloading()) {
        paramViewHolder.magStatus.setImageResource(R.drawable.download);
      } else if (localMagazineXebTask.isWaiting()) {
        paramViewHolder.magStatus.setImageResource(R.drawable.pause);
      } else if (localMagazineXebTask.isError()) {
        paramViewHolder.magStatus.setImageResource(R.drawable.error);
      } else if (localMagazineXebTask.isStop()) {
        paramViewHolder.magStatus.setImageResource(R.drawable.pause);
      }
      return;
    }
    paramViewHolder.magStatus.setImageDrawable(null);
  }
  
  public void setOnDataChangedListener(OnDataChangedListener paramOnDataChangedListener)
  {
    this.mOnDataChangedListener = paramOnDataChangedListener;
  }
  
  /**
   * Type 0 resolves to the default order, but mSortType keeps 0, so getSortType returns what was
   * requested.
   */
  public void sort(int paramSortType)
  {
    if (this.mMagList == null) {
      return;
    }
    TaskSortComparator localTaskSortComparator = new TaskSortComparator();
    if (paramSortType == TaskSortComparator.SORT_BY_DEFAULT) {
      localTaskSortComparator.setSort(getDefaultSortValue());
    } else {
      localTaskSortComparator.setSort(paramSortType);
    }
    Collections.sort(this.mMagList, localTaskSortComparator);
    this.mSortType = paramSortType;
  }
  
  /**
   * Swaps every Magazine entry for a fresh load from the shelf manager and keeps the task entries,
   * then re-sorts and notifies. Nothing changes when external storage is unavailable.
   */
  public synchronized void updateMagazineList()
  {
    Log.d("bsa", "------------------start updateMagazineList()----------------------");
    if (!Common.isExternalStorageAvailable())
    {
      Log.e("bsa", "updateMagazineList() ExternalStorageIsNotAvailable");
      return;
    }
    List localList = this.mMagShelfManager.loadMagazineList();
    if ((this.mMagList != null) && (!this.mMagList.isEmpty()))
    {
      Iterator localIterator = this.mMagList.iterator();
      while (localIterator.hasNext())
      {
        Cache localCache = (Cache)localIterator.next();
        if ((localCache instanceof Magazine))
        {
          localIterator.remove();
          this.mMagList.remove(localCache);
        }
      }
    }
    if (this.mMagList == null) {
      this.mMagList = new ArrayList();
    }
    this.mMagList.addAll(localList);
    Log.d("bsa", "updateMagazineList() mMagList.size() " + this.mMagList.size());
    // Re-sort because the new entries were appended at the end.
    sort(this.mSortType);
    refresh();
  }
  
  /**
   * Drops all MagazineXebTask entries, then adds the DownloadTask items that pass the two flags.
   * With paramRemoveOnly true, it only removes. A null list or unavailable storage leaves the list
   * untouched.
   */
  public synchronized void updateTaskList(List paramList, boolean paramRemoveOnly)
  {
    Log.d("bsa", "------------------start updateTaskList()----------------------");
    if ((paramList == null) || (!Common.isExternalStorageAvailable()))
    {
      Log.e("bsa", "updateTaskList() task is null or ExternalStorageIsNotAvailable");
      return;
    }
    if ((this.mMagList != null) && (!this.mMagList.isEmpty()))
    {
      Iterator localIterator = this.mMagList.iterator();
      while (localIterator.hasNext())
      {
        Cache localCache = (Cache)localIterator.next();
        if ((localCache instanceof MagazineXebTask))
        {
          localIterator.remove();
          this.mMagList.remove(localCache);
        }
      }
    }
    if (this.mMagList == null) {
      this.mMagList = new ArrayList();
    }
    if (!paramRemoveOnly)
    {
      Iterator localTaskIterator = paramList.iterator();
      while (localTaskIterator.hasNext())
      {
        DownloadTask localDownloadTask = (DownloadTask)localTaskIterator.next();
        // The first check turns off every task. The second drops only active downloads.
        if (!this.isAddDownloadTask)
        {
          Log.i("It does not need add download task");
        }
        else if ((localDownloadTask.isDownloading()) && (!this.isAddDownloadingTask))
        {
          Log.i("It does not need add downloading task");
        }
        else
        {
          this.mMagList.add(localDownloadTask);
        }
      }
    }
    sort(this.mSortType);
    refresh();
  }
}
