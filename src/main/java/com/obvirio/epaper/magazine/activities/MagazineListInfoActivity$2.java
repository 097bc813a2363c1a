/*
 * Cancel listener that dismisses the dialog once it is cancelled, so cancelling and dismissing end
 * in the same state.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineListInfoActivity$2
  implements DialogInterface.OnCancelListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$2(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onCancel(DialogInterface dialog)
  {
    dialog.dismiss();
  }
}
