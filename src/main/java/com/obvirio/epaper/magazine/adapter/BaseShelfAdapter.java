/*
 * Backs a shelf grid with one mixed list of Cache items: Magazine entries loaded through
 * MagazineShelfManager and download task entries passed to updateTaskList. Each update method
 * first removes its own kind of entry, then appends fresh ones, re-sorts by the remembered
 * mSortType and calls refresh, which notifies the view and the optional OnDataChangedListener. The
 * two update methods are synchronized on the adapter, so they never interleave their edits of the
 * shared list. Subclasses build the rows in getView and draw each item with renderCover,
 * renderStatusIcon and renderProgress, which pick their look from the item's runtime class.
 */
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

public abstract class BaseShelfAdapter
  extends BaseAdapter
{
  private static final String TAG_BSA = "bsa";
  /**
   * When false, updateTaskList adds no task at all and only logs for each one.
   */
  private boolean isAddDownloadTask = true;
  /**
   * When false, updateTaskList skips tasks whose isDownloading is true and still adds the others.
   */
  private boolean isAddDownloadingTask = true;
  protected Context mContext;
  private ImageLoader mImageLoader;
  protected List mMagBak;
  /**
   * The list passed to the constructor is kept as this reference, not copied, so every update
   * edits that same list object in place.
   */
  protected List mMagList;
  protected MagazineShelfManager mMagShelfManager;
  private OnDataChangedListener mOnDataChangedListener;
  private DisplayImageOptions mOptions;
  /**
   * Sort choice reapplied after each update; SORT_BY_DEFAULT is stored as is and resolved to
   * receive-time order inside sort().
   */
  protected int mSortType = TaskSortComparator.SORT_BY_DEFAULT;
  
  /**
   * Ends by loading the magazines, so the list is already filled and sorted when the constructor
   * returns; both task flags hold their field default of true at that moment, which only matters
   * to updateTaskList.
   */
  public BaseShelfAdapter(Context context, List magazineList, ImageLoader imageLoader, DisplayImageOptions displayOptions)
  {
    this.mContext = context;
    this.mMagShelfManager = new MagazineShelfManager(this.mContext);
    this.mMagList = magazineList;
    this.isAddDownloadingTask = true;
    this.mImageLoader = imageLoader;
    this.mOptions = displayOptions;
    updateMagazineList();
  }
  
  public BaseShelfAdapter(Context context, List magazineList, ImageLoader imageLoader, DisplayImageOptions displayOptions, boolean isAddDownloadingTask)
  {
    // The chained constructor has already run the first magazine load when this flag is assigned.
    this(context, magazineList, imageLoader, displayOptions);
    this.isAddDownloadingTask = isAddDownloadingTask;
  }
  
  public BaseShelfAdapter(Context context, List magazineList, ImageLoader imageLoader, DisplayImageOptions displayOptions, boolean isAddDownloadingTask, boolean isAddDownloadTask)
  {
    this(context, magazineList, imageLoader, displayOptions);
    this.isAddDownloadingTask = isAddDownloadingTask;
    this.isAddDownloadTask = isAddDownloadTask;
  }
  
  /**
   * The order SORT_BY_DEFAULT stands for when sort() builds its comparator.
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
  
  public Cache getItem(int position)
  {
    // Positions at or past the end give null instead of an index error.
    if ((this.mMagList == null) || (this.mMagList.size() <= position)) {
      return null;
    }
    return (Cache)this.mMagList.get(position);
  }
  
  public long getItemId(int position)
  {
    // Ids are positions, so an item's id changes whenever the list is re-sorted.
    return position;
  }
  
  public int getSortType()
  {
    return this.mSortType;
  }
  
  public void refresh()
  {
    notifyDataSetChanged();
    if (this.mOnDataChangedListener != null) {
      // The listener receives the live list object, not a copy.
      this.mOnDataChangedListener.onDataChanged(this.mMagList);
    }
  }
  
  protected void renderCheckIcon(Cache[] caches, BaseShelfAdapter$ViewHolder holder) {}
  
  /**
   * Chooses the look by item kind: a Magazine shows its stored cover image over a transparent cell
   * with the text strip background, a MagazineXebTask shows no image over the task background, and
   * any other item hides the cover and clears the title.
   */
  protected void renderCover(Cache cache, BaseShelfAdapter$ViewHolder holder)
  {
    if ((cache == null) || (holder == null)) {
      return;
    }
    holder.magCover.setVisibility(View.VISIBLE);
    if ((cache instanceof Magazine))
    {
      Magazine magazine = (Magazine)cache;
      String coverPath = magazine.getCoverPath();
      String coverUri = coverPath;
      if ((coverPath != null) && (!coverPath.startsWith("file://"))) {
        coverUri = "file://" + coverPath;
      }
      this.mImageLoader.displayImage(coverUri, holder.magCover, this.mOptions);
      String productName = magazine.getProductName();
      String name = "";
      String count = "";
      // product name is "name|count", split at the last separator
      int separator = productName.lastIndexOf("|");
      // A separator that is missing (-1) or at index 0 leaves both texts empty; for example
      // "Weekly|12" gives name "Weekly" and count "12", and "A|B|3" gives "A|B" and "3".
      if (separator > 0)
      {
        name = productName.substring(0, separator);
        count = productName.substring(separator + 1);
      }
      holder.magText.setText(name);
      holder.magCount.setText(count);
      holder.magTextBg.setBackgroundResource(R.drawable.mag_text_bg);
      holder.magBg.setBackgroundResource(R.drawable.transparent_background);
      return;
    }
    if ((cache instanceof MagazineXebTask))
    {
      String productName = ((MagazineXebTask)cache).getProductName();
      String name = "";
      String count = "";
      int separator = productName.lastIndexOf("|");
      if (separator > 0)
      {
        name = productName.substring(0, separator);
        count = productName.substring(separator + 1);
        new StringBuilder(String.valueOf(name)).append("\n").append(count).toString();
      }
      holder.magText.setText(name);
      holder.magCount.setText(count);
      // Clears any cover a recycled cell still shows from a magazine it displayed before.
      holder.magCover.setImageDrawable(null);
      holder.magTextBg.setBackgroundResource(R.drawable.transparent_background);
      holder.magBg.setBackgroundResource(R.drawable.mag_task_bg);
      return;
    }
    holder.magCover.setVisibility(View.GONE);
    holder.magText.setText("");
  }
  
  protected void renderProgress(Cache cache, CustomProgressBar progressBar)
  {
    if ((cache == null) || (progressBar == null)) {
      return;
    }
    // Only a MagazineXebTask can show the bar; every other item reaches the final hide.
    if ((cache instanceof MagazineXebTask))
    {
      MagazineXebTask task = (MagazineXebTask)cache;
      // Checks run in this order: stopped without error is paused, not downloading with error is
      // failed, and everything else, including an error while still downloading, gets the
      // downloading style.
      if ((task.isStop()) && (!task.isError())) {
        progressBar.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_PAUSED);
      } else if ((!task.isDownloading()) && (task.isError())) {
        progressBar.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_FAILED);
      } else {
        progressBar.setCustomProgressStyle(CustomProgressBar.PROGRESS_STYLE_DOWNLOADING);
      }
      if (task.getFileSize() > 0L)
      {
        // Percent done, multiplied in long before the int cast so large byte counts don't
        // overflow; for example range 3,000,000 of fileSize 12,000,000 gives 100 * 3,000,000 /
        // 12,000,000 = 25.
        progressBar.setProgress((int)(100L * task.getRange() / task.getFileSize()));
        progressBar.setVisibility(View.VISIBLE);
        return;
      }
      // With a size of zero or less the bar is hidden here or just below, so only a known size
      // shows progress.
      if (task.getFileSize() != task.getRange())
      {
        progressBar.setVisibility(View.GONE);
        return;
      }
    }
    progressBar.setVisibility(View.GONE);
  }
  
  /**
   * A magazine gets a lock icon or none, plus the flag for unread issues; a task never shows the
   * flag and takes the first matching icon in the order lock, downloading, waiting, error,
   * stopped.
   */
  protected void renderStatusIcon(Cache cache, BaseShelfAdapter$ViewHolder holder)
  {
    if ((cache == null) || (holder == null)) {
      return;
    }
    if ((cache instanceof Magazine))
    {
      Magazine magazine = (Magazine)cache;
      if (magazine.isLock()) {
        holder.magStatus.setImageResource(R.drawable.lock);
      } else {
        holder.magStatus.setImageDrawable(null);
      }
      if (magazine.isRead()) {
        holder.magFlag.setVisibility(View.GONE);
      } else {
        holder.magFlag.setVisibility(View.VISIBLE);
      }
      return;
    }
    if ((cache instanceof MagazineXebTask))
    {
      MagazineXebTask task = (MagazineXebTask)cache;
      holder.magFlag.setVisibility(View.GONE);
      if (task.isLock()) {
        holder.magStatus.setImageResource(R.drawable.lock);
      } else if (task.isDownloading()) {
        holder.magStatus.setImageResource(R.drawable.download);
      } else if (task.isWaiting()) {
        holder.magStatus.setImageResource(R.drawable.pause);
      } else if (task.isError()) {
        holder.magStatus.setImageResource(R.drawable.error);
      } else if (task.isStop()) {
        holder.magStatus.setImageResource(R.drawable.pause);
      }
      return;
    }
    holder.magStatus.setImageDrawable(null);
  }
  
  public void setOnDataChangedListener(OnDataChangedListener listener)
  {
    this.mOnDataChangedListener = listener;
  }
  
  /**
   * A null list returns before anything is stored, so mSortType keeps its old value; otherwise the
   * requested value, not the resolved one, is remembered.
   */
  public void sort(int sortType)
  {
    if (this.mMagList == null) {
      return;
    }
    TaskSortComparator comparator = new TaskSortComparator();
    if (sortType == TaskSortComparator.SORT_BY_DEFAULT) {
      comparator.setSort(getDefaultSortValue());
    } else {
      comparator.setSort(sortType);
    }
    Collections.sort(this.mMagList, comparator);
    this.mSortType = sortType;
  }
  
  /**
   * Returns with no change and no refresh when external storage is missing; otherwise replaces all
   * Magazine entries with a fresh load while task entries stay in the list.
   */
  public synchronized void updateMagazineList()
  {
    Log.d("bsa", "------------------start updateMagazineList()----------------------");
    if (!Common.isExternalStorageAvailable())
    {
      Log.e("bsa", "updateMagazineList() ExternalStorageIsNotAvailable");
      return;
    }
    List magazines = this.mMagShelfManager.loadMagazineList();
    if ((this.mMagList != null) && (!this.mMagList.isEmpty()))
    {
      Iterator it = this.mMagList.iterator();
      while (it.hasNext())
      {
        Cache cache = (Cache)it.next();
        if ((cache instanceof Magazine))
        {
          it.remove();
          this.mMagList.remove(cache);
        }
      }
    }
    // Covers a null list given to the constructor, so later updates always have a list to fill.
    if (this.mMagList == null) {
      this.mMagList = new ArrayList();
    }
    this.mMagList.addAll(magazines);
    Log.d("bsa", "updateMagazineList() mMagList.size() " + this.mMagList.size());
    // Re-sorting places the newly added magazines among the task entries that were kept.
    sort(this.mSortType);
    refresh();
  }
  
  /**
   * Drops all MagazineXebTask entries, then adds the DownloadTask items that pass the two flags.
   * With removeOnly true, it only removes. A null list or unavailable storage leaves the list
   * untouched.
   */
  public synchronized void updateTaskList(List tasks, boolean removeOnly)
  {
    Log.d("bsa", "------------------start updateTaskList()----------------------");
    if ((tasks == null) || (!Common.isExternalStorageAvailable()))
    {
      Log.e("bsa", "updateTaskList() task is null or ExternalStorageIsNotAvailable");
      return;
    }
    if ((this.mMagList != null) && (!this.mMagList.isEmpty()))
    {
      Iterator it = this.mMagList.iterator();
      while (it.hasNext())
      {
        Cache cache = (Cache)it.next();
        if ((cache instanceof MagazineXebTask))
        {
          it.remove();
          this.mMagList.remove(cache);
        }
      }
    }
    if (this.mMagList == null) {
      this.mMagList = new ArrayList();
    }
    if (!removeOnly)
    {
      Iterator taskIterator = tasks.iterator();
      while (taskIterator.hasNext())
      {
        // Each incoming item is cast to DownloadTask, so the list must hold only DownloadTask
        // objects.
        DownloadTask task = (DownloadTask)taskIterator.next();
        if (!this.isAddDownloadTask)
        {
          Log.i("It does not need add download task");
        }
        else if ((task.isDownloading()) && (!this.isAddDownloadingTask))
        {
          Log.i("It does not need add downloading task");
        }
        else
        {
          this.mMagList.add(task);
        }
      }
    }
    // Sorted and refreshed even when nothing was added, so a removeOnly call shows the removal at
    // once.
    sort(this.mSortType);
    refresh();
  }
}
