/*
 * Dismisses the dialog, then starts a SubscribeTask for the activity's magInfoItem with third
 * argument 0 and an empty parameter array.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.utils.Utils;

import java.util.concurrent.Executor;

class MagazineListInfoActivity$11
  implements DialogInterface.OnClickListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$11(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // From Honeycomb on, the task goes to the thread pool so it need not wait behind other
    // serially queued tasks; older versions use plain execute.
    if (Utils.isHoneycombOrHigher())
    {
      MagazineListInfoActivity$SubscribeTask subscribeTask = new MagazineListInfoActivity$SubscribeTask(this.activity, this.activity.magInfoItem, 0 );
      Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
      String[] params = new String[0];
      subscribeTask.executeOnExecutor(executor, params);
      return;
    }
    new MagazineListInfoActivity$SubscribeTask(this.activity, this.activity.magInfoItem, 0 ).execute(new String[0]);
  }
}
