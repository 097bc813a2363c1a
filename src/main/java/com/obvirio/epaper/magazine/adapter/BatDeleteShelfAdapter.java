package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.widget.CustomProgressBar;

import java.util.Iterator;
import java.util.List;

/**
 * Shelf for batch deletion. It holds only unlocked Magazine entries, shows a check mark on the
 * selected ones, and never shows download progress.
 */
public class BatDeleteShelfAdapter
  extends BaseShelfAdapter
{
  public BatDeleteShelfAdapter(Context paramContext, List paramList, ImageLoader paramImageLoader, DisplayImageOptions paramDisplayOptions)
  {
    // Both flags false keep download tasks out of later updateTaskList calls.
    super(paramContext, paramList, paramImageLoader, paramDisplayOptions, false, false);
    // The base constructor already loaded the magazines. This pass removes tasks and locked
    // magazines.
    updateMagazineBatDeleteList();
    List localMagList = this.mMagList;
  }
  
  /**
   * Hidden marks use INVISIBLE (4) rather than GONE, so checked and unchecked cells keep the same
   * layout.
   */
  private void renderCheckIcon(Cache paramCache, BaseShelfAdapter$ViewHolder paramViewHolder)
  {
    if ((paramCache == null) || (paramViewHolder == null)) {
      return;
    }
    if ((paramCache instanceof Magazine))
    {
      if (((Magazine)paramCache).isCheck())
      {
        paramViewHolder.magCheck.setVisibility(View.VISIBLE);
        return;
      }
      paramViewHolder.magCheck.setVisibility(View.INVISIBLE);
      return;
    }
    paramViewHolder.magCheck.setVisibility(View.INVISIBLE);
  }
  
  public View getView(int paramPosition, View paramView, ViewGroup paramViewGroup)
  {
    if ((this.mMagList == null) || (this.mMagList.isEmpty()) || (this.mMagList.size() <= paramPosition)) {
      return null;
    }
    BaseShelfAdapter$ViewHolder localViewHolder;
    if (paramView == null)
    {
      paramView = LayoutInflater.from(this.mContext).inflate(R.layout.item_magazine_grid, paramViewGroup, false);
      localViewHolder = new BaseShelfAdapter$ViewHolder(this);
      localViewHolder.magCheck = ((ImageView)paramView.findViewById(R.id.mag_check));
      localViewHolder.magCover = ((ImageView)paramView.findViewById(R.id.mag_cover));
      localViewHolder.magStatus = ((ImageView)paramView.findViewById(R.id.mag_status));
      localViewHolder.magFlag = ((ImageView)paramView.findViewById(R.id.mag_flag));
      localViewHolder.magText = ((TextView)paramView.findViewById(R.id.mag_text));
      localViewHolder.magCount = ((TextView)paramView.findViewById(R.id.mag_count));
      localViewHolder.magTextBg = paramView.findViewById(R.id.mag_text_bg);
      localViewHolder.magBg = paramView.findViewById(R.id.mag_bg);
      localViewHolder.progress = ((CustomProgressBar)paramView.findViewById(R.id.progress));
      paramView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (BaseShelfAdapter$ViewHolder)paramView.getTag();
    }
    Cache localCache = (Cache)this.mMagList.get(paramPosition);
    renderCover(localCache, localViewHolder);
    renderStatusIcon(localCache, localViewHolder);
    renderCheckIcon(localCache, localViewHolder);
    localViewHolder.progress.setVisibility(View.GONE);
    return paramView;
  }
  
  /**
   * Keeps only unlocked Magazine entries. It skips the pass and the refresh when storage is
   * unavailable or the list is empty.
   */
  public synchronized void updateMagazineBatDeleteList()
  {
    if ((!Common.isExternalStorageAvailable()) || (this.mMagList == null) || (this.mMagList.size() == 0)) {
      return;
    }
    Cache localCache;
    Iterator localIterator = this.mMagList.iterator();
    while (localIterator.hasNext())
    {
      localCache = (Cache)localIterator.next();
      if (!(localCache instanceof Magazine))
      {
        localIterator.remove();
        this.mMagList.remove(localCache);
      }
      else if (((Magazine)localCache).isLock())
      {
        localIterator.remove();
        this.mMagList.remove(localCache);
      }
    }
    refresh();
  }
}
