/*
 * Dialog button handler that dismisses its dialog and then finishes the owning activity, so the
 * screen closes as well.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineListInfoActivity$7
  implements DialogInterface.OnClickListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$7(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.finish();
  }
}
