/*
 * Dialog button handler that just dismisses its dialog; nothing else in the activity changes when
 * this button is pressed.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineListInfoActivity$4
  implements DialogInterface.OnClickListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$4(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
