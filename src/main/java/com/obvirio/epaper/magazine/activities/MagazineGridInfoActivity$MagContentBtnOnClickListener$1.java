/*
 * Dialog button listener owned by a MagContentBtnOnClickListener; clicking it only dismisses the
 * dialog and sends no request.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;

class MagazineGridInfoActivity$MagContentBtnOnClickListener$1
  implements DialogInterface.OnClickListener
{
  final MagazineGridInfoActivity$MagContentBtnOnClickListener listener;

  MagazineGridInfoActivity$MagContentBtnOnClickListener$1(MagazineGridInfoActivity$MagContentBtnOnClickListener listener)
  {
    this.listener = listener;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
