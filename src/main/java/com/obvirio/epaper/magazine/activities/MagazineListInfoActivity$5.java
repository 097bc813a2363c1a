/*
 * Dismisses the dialog, then starts a SubscribeTask for the activity's magInfoItem with third
 * argument 1 and an empty parameter array.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.utils.Utils;

import java.util.concurrent.Executor;

class MagazineListInfoActivity$5
  implements DialogInterface.OnClickListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$5(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // From Honeycomb on, the task runs on the thread pool rather than the serial queue; older
    // versions start it with plain execute.
    if (Utils.isHoneycombOrHigher())
    {
      MagazineListInfoActivity$SubscribeTask subscribeTask = new MagazineListInfoActivity$SubscribeTask(this.activity, this.activity.magInfoItem, 1 );
      Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
      String[] params = new String[0];
      subscribeTask.executeOnExecutor(executor, params);
      return;
    }
    new MagazineListInfoActivity$SubscribeTask(this.activity, this.activity.magInfoItem, 1 ).execute(new String[0]);
  }
}
