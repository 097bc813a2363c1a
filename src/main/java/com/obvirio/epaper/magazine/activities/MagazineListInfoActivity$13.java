/*
 * Dialog button handler whose sole effect is dismissing its dialog; no task is started and the
 * activity stays open.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineListInfoActivity$13
  implements DialogInterface.OnClickListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$13(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
