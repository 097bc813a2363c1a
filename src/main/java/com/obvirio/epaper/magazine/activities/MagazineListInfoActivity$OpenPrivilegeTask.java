/*
 * Background request that opens a privilege from a button href: it shows the activity's progress
 * dialog before starting, sends a GET to the href extended by Utils.addPhoneNumber, parses the
 * reply with ResponseTypeXmlParser and returns its response code. Afterwards it hides the progress
 * dialog and shows one long toast for code 0 and another for every other code, including -1 for
 * failures.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

class MagazineListInfoActivity$OpenPrivilegeTask extends AsyncTask<String, Void, Integer>
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$OpenPrivilegeTask(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  protected Integer doInBackground(String... params)
  {
    Integer result;
    NetConnection connection = new NetConnection(this.activity);
    String href = params[0];
    // An empty or null href returns -1 without any network call, which onPostExecute treats like
    // any other non-zero result.
    if (TextUtils.isEmpty(href))
      return Integer.valueOf(-1);
    String url = Utils.addPhoneNumber(this.activity, href);
    try
    {
      InputStream inputStream = Common.printInputStream(connection.requestGetInputStream(url));
      IXmlParser parser = new ResponseTypeXmlParser();
      if (inputStream == null)
        return Integer.valueOf(-1);
      // A null parse result throws here and is caught below, so it also ends as -1.
      int responseCode = ((XmlResponse)parser.parse(inputStream)).getResponse_code();
      result = Integer.valueOf(responseCode);
    }
    catch (ConnectionException e)
    {
      e.printStackTrace();
      result = Integer.valueOf(-1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      result = Integer.valueOf(-1);
    }
    return result;
  }

  protected void onPostExecute(Integer result)
  {
    // Skips the dialog and toast if the activity is finishing; the progress dialog is then left as
    // it is.
    if (this.activity.isFinishing())
    {
      Log.w(getClass().getName() + " is finishing.");
      return;
    }
    if ((this.activity.mProgressDialog != null) && (this.activity.mProgressDialog.isShowing()))
      this.activity.mProgressDialog.dismiss();
    if (result.intValue() == 0)
    {
      ToastUtil.ToastLong(this.activity.getBaseContext(), this.activity.getResources().getString(2131296568));
      return;
    }
    ToastUtil.ToastLong(this.activity.getBaseContext(), this.activity.getResources().getString(2131296567));
  }

  protected void onPreExecute()
  {
    if (this.activity.mProgressDialog != null)
    {
      this.activity.mProgressDialog.setMessage(this.activity.getResources().getString(2131296414));
      this.activity.mProgressDialog.show();
    }
  }
}
