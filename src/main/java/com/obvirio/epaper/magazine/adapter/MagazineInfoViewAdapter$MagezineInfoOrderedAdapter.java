/*
 * Fills the grid of one category row with that category's magazines, reading the expand flag,
 * inflater, image loader, display options and context from the outer adapter. Each cell shows a
 * title and cover, and its add button is wired to a MagCategoryItemOnClickListener for its
 * magazine. The outer adapter builds a new instance on every row bind, so the count follows the
 * flag after each refresh.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.Magazine;

import java.util.List;

class MagazineInfoViewAdapter$MagezineInfoOrderedAdapter extends BaseAdapter
{
  final MagazineInfoViewAdapter adapter;
  List mMagazineList;
  String mFlag;

  public MagazineInfoViewAdapter$MagezineInfoOrderedAdapter(MagazineInfoViewAdapter adapter, List list, String flag)
  {
    this.adapter = adapter;
    this.mMagazineList = list;
    this.mFlag = flag;
  }

  /**
   * Counts cells from the expand flag: flag false with 5 magazines gives 3, flag true gives 5, and
   * flag false with 2 gives 2. With no flag map, or no entry for this category, the count is fixed
   * at 2.
   */
  public int getCount()
  {
    if (this.adapter.mMagazineMoreList == null)
      return 2;
    if (this.adapter.mMagazineMoreList.containsKey(this.mFlag))
    {
      // 收起时最多显示 3 本
      boolean value = (Boolean)this.adapter.mMagazineMoreList.get(this.mFlag);
      return value == false ? this.mMagazineList.size() > 3 ? 3 : this.mMagazineList.size() : this.mMagazineList.size();
    }
    return 2;
  }

  public Object getItem(int position)
  {
    return this.mMagazineList.get(position);
  }

  public long getItemId(int position)
  {
    return this.mMagazineList.size();
  }

  public View getView(int position, View convertView, ViewGroup arg2)
  {
    MagazineInfoViewAdapter$MagezineInfoOrderedAdapter$ViewHolder2 holder;
    View localView = null;

    Magazine mag = (Magazine)this.mMagazineList.get(position);
    if (convertView == null)
    {
      localView = this.adapter.mInflater.inflate(R.layout.item_magazine_recommend_grid_2, arg2, false);
      holder = new MagazineInfoViewAdapter$MagezineInfoOrderedAdapter$ViewHolder2(this);
      holder.text = ((TextView)localView.findViewById(R.id.text));
      holder.image = ((ImageView)localView.findViewById(R.id.image));
      holder.imageFlag = ((ImageView)localView.findViewById(R.id.image_flag));
      holder.addbt = ((TextView)localView.findViewById(R.id.add_button));

      localView.setTag(holder);
    } else {
      localView = convertView;
      holder = (MagazineInfoViewAdapter$MagezineInfoOrderedAdapter$ViewHolder2)convertView.getTag();
    }
    holder.text.setText(mag.getProductName());

    // The listener is set on every bind, so a recycled cell always carries the magazine now at
    // this position.
    holder.addbt.setOnClickListener(new MagazineInfoViewAdapter$MagCategoryItemOnClickListener(
    		this.adapter, position, mag.getPrice(), mag.getId(), mag.getProductName(), mag));

    this.adapter.mImageLoader.displayImage(mag.getCoverPath(), holder.image, this.adapter.mOptions);

    // The setClickable calls come after setOnClickListener, which turns clickable back on. A
    // subscription value of 0 shows the flag image and leaves the button unclickable.
    if (mag.getSubcribed() == 0)
    {
      holder.imageFlag.setVisibility(View.VISIBLE);

      holder.addbt.setText(this.adapter.mContext.getString(2131296390));

      holder.addbt.setBackgroundResource(2130837931);

      holder.addbt.setClickable(false);
    } else {
      holder.addbt.setText(this.adapter.mContext.getString(2131296534));

      holder.imageFlag.setVisibility(View.INVISIBLE);

      holder.addbt.setBackgroundResource(2130837930);

      holder.addbt.setClickable(true);
    }

    return localView;
  }
}
