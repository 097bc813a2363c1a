/*
 * Callback contract for a child click, carrying its position, price and magazine id.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;

public interface MagazineInfoViewAdapter$OnItemCategoryChildClickListener
{
  public abstract void onItemChildClick(View view, int position, float price, String mag_id);
}
