/*
 * Dialog button handler that starts an OpenPrivilegeTask with the href of the activity's last
 * clicked XML button, m_clickXmlBtn, as its only parameter.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.utils.Utils;

import java.util.concurrent.Executor;

class MagazineListInfoActivity$9
  implements DialogInterface.OnClickListener
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$9(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // On Honeycomb or newer the task runs on the thread pool, otherwise through plain execute.
    if (Utils.isHoneycombOrHigher())
    {
      MagazineListInfoActivity$OpenPrivilegeTask openPrivilegeTask = new MagazineListInfoActivity$OpenPrivilegeTask(this.activity);
      Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
      String[] params = new String[1];
      // m_clickXmlBtn is set by BtnOnClickLinstener.onClick, so it holds the button from the
      // latest click and must be non-null when this runs.
      params[0] = this.activity.m_clickXmlBtn.getHref();
      openPrivilegeTask.executeOnExecutor(executor, params);
      return;
    }
    new MagazineListInfoActivity$OpenPrivilegeTask(this.activity).execute(new String[] { this.activity.m_clickXmlBtn.getHref() });
  }
}
