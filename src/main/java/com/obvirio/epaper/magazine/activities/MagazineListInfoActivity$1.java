/*
 * Click handler that closes the owning activity by calling its finish method whenever the attached
 * view is tapped.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;

class MagazineListInfoActivity$1
  implements View.OnClickListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$1(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.finish();
  }
}
