/*
 * Holds the outer adapter and a row position for a click listener on an add button.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;

class MagazineInfoViewAdapter$AddButtonListener
  implements View.OnClickListener
{
  final MagazineInfoViewAdapter adapter;
  private int position;

  MagazineInfoViewAdapter$AddButtonListener(MagazineInfoViewAdapter adapter, int pos)
  {
    this.adapter = adapter;
    this.position = pos;
  }

  public void onClick(View v)
  {
  }
}
