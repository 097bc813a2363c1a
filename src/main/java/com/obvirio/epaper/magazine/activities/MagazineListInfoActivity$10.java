/*
 * Dialog button handler that cancels its dialog, which also runs any cancel listener set on that
 * dialog.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineListInfoActivity$10
  implements DialogInterface.OnClickListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$10(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
