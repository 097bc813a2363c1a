/*
 * Grid item click listener that passes the tapped position straight to the activity's
 * downloadMagazineByPosition; the row id and clicked view are ignored.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;
import android.widget.AdapterView;

class MagazineListInfoActivity$MagGridItemOnClickListener
  implements AdapterView.OnItemClickListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$MagGridItemOnClickListener(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    this.activity.downloadMagazineByPosition(position);
  }
}
