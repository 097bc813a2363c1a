/*
 * Captures one magazine's id, title, price and object when a grid cell is bound, and on a click
 * passes them to the hosting activity's AddMagazineByPosition. The cast in onClick requires the
 * adapter's context to be a MagazineCategoryShowActivity, or a ClassCastException is thrown.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;

import com.obvirio.epaper.magazine.activities.MagazineCategoryShowActivity;
import com.obvirio.epaper.magazine.entity.Magazine;

class MagazineInfoViewAdapter$MagCategoryItemOnClickListener
  implements View.OnClickListener
{
  final MagazineInfoViewAdapter adapter;
  int position;
  float price;
  String magid;
  String mTitle;
  Magazine mMag;

  public MagazineInfoViewAdapter$MagCategoryItemOnClickListener(MagazineInfoViewAdapter adapter, int pos, float price, String mid, String title, Magazine mag)
  {
    this.adapter = adapter;
    this.position = pos;
    this.price = price;
    this.magid = mid;
    this.mTitle = title;
    this.mMag = mag;
  }

  public void onClick(View v)
  {
    ((MagazineCategoryShowActivity)this.adapter.mContext).AddMagazineByPosition(this.magid, this.mTitle, this.price, this.mMag);
  }
}
