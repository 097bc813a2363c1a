/*
 * Shows a magazine shelf for batch deletion. After the base adapter loads the shelf, it removes
 * every non-Magazine entry and every locked magazine, leaving unlocked magazines that can be
 * checked. Cells reuse the base ViewHolder, draw cover and status through the base methods, add a
 * check mark from each magazine's isCheck flag and always hide the progress bar.
 */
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

public class BatDeleteShelfAdapter
  extends BaseShelfAdapter
{
  public BatDeleteShelfAdapter(Context context, List magazineList, ImageLoader imageLoader, DisplayImageOptions displayOptions)
  {
    // With both task flags false, any later updateTaskList call adds no task; the base constructor
    // has already loaded the magazines that the next line narrows.
    super(context, magazineList, imageLoader, displayOptions, false, false);
    updateMagazineBatDeleteList();
    List magList = this.mMagList;
  }
  
  /**
   * INVISIBLE rather than GONE keeps the mark's space, so the cell layout stays the same whether
   * or not the mark shows.
   */
  private void renderCheckIcon(Cache cache, BaseShelfAdapter$ViewHolder holder)
  {
    if ((cache == null) || (holder == null)) {
      return;
    }
    if ((cache instanceof Magazine))
    {
      if (((Magazine)cache).isCheck())
      {
        holder.magCheck.setVisibility(View.VISIBLE);
        return;
      }
      holder.magCheck.setVisibility(View.INVISIBLE);
      return;
    }
    holder.magCheck.setVisibility(View.INVISIBLE);
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Returns null for an empty list or a position past its end.
    if ((this.mMagList == null) || (this.mMagList.isEmpty()) || (this.mMagList.size() <= position)) {
      return null;
    }
    BaseShelfAdapter$ViewHolder holder;
    // Views are looked up once per inflated cell and kept in its tag, so recycled cells skip
    // findViewById.
    if (convertView == null)
    {
      convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_magazine_grid, parent, false);
      holder = new BaseShelfAdapter$ViewHolder(this);
      holder.magCheck = ((ImageView)convertView.findViewById(R.id.mag_check));
      holder.magCover = ((ImageView)convertView.findViewById(R.id.mag_cover));
      holder.magStatus = ((ImageView)convertView.findViewById(R.id.mag_status));
      holder.magFlag = ((ImageView)convertView.findViewById(R.id.mag_flag));
      holder.magText = ((TextView)convertView.findViewById(R.id.mag_text));
      holder.magCount = ((TextView)convertView.findViewById(R.id.mag_count));
      holder.magTextBg = convertView.findViewById(R.id.mag_text_bg);
      holder.magBg = convertView.findViewById(R.id.mag_bg);
      holder.progress = ((CustomProgressBar)convertView.findViewById(R.id.progress));
      convertView.setTag(holder);
    }
    else
    {
      holder = (BaseShelfAdapter$ViewHolder)convertView.getTag();
    }
    Cache cache = (Cache)this.mMagList.get(position);
    renderCover(cache, holder);
    renderStatusIcon(cache, holder);
    renderCheckIcon(cache, holder);
    // Progress is not shown in delete mode.
    holder.progress.setVisibility(View.GONE);
    return convertView;
  }
  
  /**
   * Removes entries that are not a Magazine and magazines whose isLock is true; with no external
   * storage or a null or empty list it returns without a refresh.
   */
  public synchronized void updateMagazineBatDeleteList()
  {
    if ((!Common.isExternalStorageAvailable()) || (this.mMagList == null) || (this.mMagList.size() == 0)) {
      return;
    }
    Cache cache;
    Iterator it = this.mMagList.iterator();
    while (it.hasNext())
    {
      cache = (Cache)it.next();
      if (!(cache instanceof Magazine))
      {
        it.remove();
        this.mMagList.remove(cache);
      }
      else if (((Magazine)cache).isLock())
      {
        it.remove();
        this.mMagList.remove(cache);
      }
    }
    refresh();
  }
}
