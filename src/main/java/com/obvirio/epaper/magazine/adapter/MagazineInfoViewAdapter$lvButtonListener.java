/*
 * Toggles the expand flag of the category at a row position when its more/less text is tapped. It
 * then refreshes the outer adapter, so the rebuilt inner grid shows at most 3 or all magazines.
 */
package com.obvirio.epaper.magazine.adapter;

import android.view.View;
import android.widget.TextView;

class MagazineInfoViewAdapter$lvButtonListener
  implements View.OnClickListener
{
  final MagazineInfoViewAdapter adapter;
  private int position;

  MagazineInfoViewAdapter$lvButtonListener(MagazineInfoViewAdapter adapter, int pos)
  {
    this.adapter = adapter;
    this.position = pos;
  }

  public void onClick(View v)
  {
    String category = (String)this.adapter.apks.get(this.position);
    if (this.adapter.mMagazineMoreList.containsKey(category)) {
      Object obj = this.adapter.mMagazineMoreList.remove(category);
      this.adapter.mMagazineMoreList.put(category, Boolean.valueOf(!((Boolean)obj).booleanValue()));
      // The old value decides the label: true, now collapsed, shows more, and false shows
      // collapse.
      if (((Boolean)obj).booleanValue())
        ((TextView)v).setText("更多...");
      else {
        ((TextView)v).setText("收起...");
      }
      this.adapter.notifyDataSetChanged();
    }
  }
}
