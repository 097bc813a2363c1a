/*
 * Confirmation handler for subscribing to the magazine: it dismisses the dialog, flags the shared
 * MyHost order list for update, builds the subscription URL and runs a SubscribeMagazineTask on
 * it, then shows the activity's progress dialog. The URL starts from a base address passed through
 * Utils.addPhoneNumber and appends the item id, the checkbox choice and a fixed canal id, plus a
 * service id when payment data is present.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.CheckBox;

import com.obvirio.epaper.magazine.utils.MyHost;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlCanal;

import java.util.Iterator;
import java.util.concurrent.Executor;

class MagazineListInfoActivity$3
  implements DialogInterface.OnClickListener
{
  final MagazineListInfoActivity activity;
  private final CheckBox sendCheckBox;

  MagazineListInfoActivity$3(MagazineListInfoActivity activity, CheckBox sendCheckBox)
  {
    this.activity = activity;
    this.sendCheckBox = sendCheckBox;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    MyHost.getInstance().setUpdateOrderList(true);
    MagazineListInfoActivity$SubscribeMagazineTask subscribeMagazineTask = new MagazineListInfoActivity$SubscribeMagazineTask(this.activity);
    String baseUrl = Utils.addPhoneNumber(this.activity, "http://subscribe.example:881/orderif/orderif/sub.do");
    // The checkbox maps to rec_mms: checked gives 1, unchecked 0; for item id 42 and checked, the
    // tail reads &vpid=42&rec_mms=1&canalid=141.
    int recMms = this.sendCheckBox.isChecked() ? 1 : 0;
    String url = baseUrl + "&vpid=" + this.activity.magInfoItem.getId() + "&rec_mms=" + recMms + "&canalid=141";
    if ((this.activity.cuttentPayXmlClass != null) && (this.activity.cuttentPayXmlClass.getElements() != null))
    {
      // the last canal element of the payment data supplies the service id
      Iterator iterator = this.activity.cuttentPayXmlClass.getElements().iterator();
      XmlCanal canal = null;
      while (iterator.hasNext())
      {
        Object element = iterator.next();
        if ((element instanceof XmlCanal))
          canal = (XmlCanal)element;
      }
      // If no element is an XmlCanal, no sid parameter is added.
      if (canal != null)
      {
        int serviceId = canal.getServiceId();
        url = url + "&sid=" + serviceId;
      }
    }
    if (Utils.isHoneycombOrHigher())
    {
      Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
      String[] params = new String[1];
      params[0] = url;
      subscribeMagazineTask.executeOnExecutor(executor, params);
    }
    else
    {
      subscribeMagazineTask.execute(new String[] { url });
    }
    // The progress message is set after the task starts; a null progress dialog simply skips this
    // step.
    if (this.activity.mProgressDialog != null)
    {
      this.activity.mProgressDialog.setMessage(this.activity.getResources().getText(2131296555));
      this.activity.mProgressDialog.show();
    }
  }
}
