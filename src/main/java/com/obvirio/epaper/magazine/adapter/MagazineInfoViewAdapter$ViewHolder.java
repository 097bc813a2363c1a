/*
 * Caches the category title, more/less text and inner grid of one category row, kept as the row
 * view's tag for recycling.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.TextView;

import com.obvirio.epaper.widget.CustomGridView;

class MagazineInfoViewAdapter$ViewHolder
{
  public CustomGridView gridview;
  public TextView categorytxt;
  public TextView moretext;
  final MagazineInfoViewAdapter adapter;

  MagazineInfoViewAdapter$ViewHolder(MagazineInfoViewAdapter adapter)
  {
    this.adapter = adapter;
  }
}
