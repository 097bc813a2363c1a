/*
 * Dialog button handler that dismisses its dialog and does nothing more, so the user stays on the
 * current screen.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineListInfoActivity$6
  implements DialogInterface.OnClickListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$6(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
