/*
 * Caches the views of one magazine grid cell, so a recycled cell found through its tag is rebound
 * without repeating findViewById lookups.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MagazineInfoViewAdapter$MagezineInfoOrderedAdapter$ViewHolder2
{
  public ImageView image;
  public ImageView imageFlag;
  public TextView text;
  public TextView addbt;
  final MagazineInfoViewAdapter$MagezineInfoOrderedAdapter adapter;

  MagazineInfoViewAdapter$MagezineInfoOrderedAdapter$ViewHolder2(
		  MagazineInfoViewAdapter$MagezineInfoOrderedAdapter adapter)
  {
    this.adapter = adapter;
  }
}
