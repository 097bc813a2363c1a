/*
 * Holds the one image view of a pager page and the adapter that created it.
 */
package com.obvirio.epaper.magazine.adapter;

import android.widget.ImageView;

class BigImgScanPageAdapter$ViewHolder
{
  final BigImgScanPageAdapter owner;
  public ImageView img;
  
  BigImgScanPageAdapter$ViewHolder(BigImgScanPageAdapter adapter)
  {
    this.owner = adapter;
  }
}
