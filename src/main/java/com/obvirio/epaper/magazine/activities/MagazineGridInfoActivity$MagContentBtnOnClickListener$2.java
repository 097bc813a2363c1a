/*
 * Dialog button listener that dismisses the dialog and sends an order request. A RequestOrder is
 * built from the outer activity, reached through the listener's this$0, and the given XmlClass,
 * then run with the stored URL.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;

class MagazineGridInfoActivity$MagContentBtnOnClickListener$2
  implements DialogInterface.OnClickListener
{
  final MagazineGridInfoActivity$MagContentBtnOnClickListener listener;
  private final XmlClass xmlCls;
  private final String url;

  MagazineGridInfoActivity$MagContentBtnOnClickListener$2(MagazineGridInfoActivity$MagContentBtnOnClickListener listener, XmlClass xmlCls, String url)
  {
    this.listener = listener;
    this.xmlCls = xmlCls;
    this.url = url;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    MagazineGridInfoActivity$RequestOrder localRequestOrder = new MagazineGridInfoActivity$RequestOrder(this.listener.this$0, this.xmlCls);
    // Before Honeycomb, plain execute is used and the method returns early; otherwise the task
    // runs on the thread pool executor.
    if (!Utils.isHoneycombOrHigher())
    {
      localRequestOrder.execute(new String[] { this.url });
      return;
    }
    localRequestOrder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { this.url });
  }
}
