/*
 * Background request for a trial-read paper: doInBackground fetches the given URL, buffers the
 * whole response, parses it with ResponseTypeXmlParser and returns its response code, or -1 when
 * the connection or parsing fails. onPostExecute runs on the UI thread and, for code 0, resets the
 * activity's queryCount, schedules a QueryDownloadTimerTask on the activity's timer after 2
 * seconds and records the item id in prefs; -1 and other codes show different short toasts.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class MagazineListInfoActivity$LoadTryReadPaperTask extends AsyncTask<String, Void, Integer>
{
  final MagazineListInfoActivity activity;

  MagazineListInfoActivity$LoadTryReadPaperTask(MagazineListInfoActivity activity)
  {
    this.activity = activity;
  }

  protected Integer doInBackground(String... params)
  {
    // Only the first parameter is used; BtnOnClickLinstener passes the URL already extended by
    // Utils.addPhoneNumber.
    String url = params[0];
    Log.d("-----------url + " + url);
    NetConnection connection = new NetConnection(this.activity);
    InputStream inputStream = null;
    try
    {
      inputStream = connection.requestGetInputStream(url);
      inputStream = Common.printInputStream(inputStream);
      // Copies the stream in 1024-byte chunks so the full body can be logged as UTF-8 text before
      // parsing.
      byte[] buffer = new byte[1024];
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      int count;
      while ((count = inputStream.read(buffer)) != -1)
        outputStream.write(buffer, 0, count);
      byte[] content = outputStream.toByteArray();
      Log.e(new String(content, "UTF-8"));
      // the stream is used up by the read above, so parse the buffered copy
      inputStream = new ByteArrayInputStream(content);
    }
    catch (ConnectionException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // If a step threw after the request, inputStream still holds the raw or partly read stream
    // rather than null, and parsing then decides the result.
    Integer result;
    if (inputStream == null)
    {
      Log.i("make the connection failure when load the mag info");
      result = Integer.valueOf(-1);
    }
    else
    {
      IXmlParser parser = new ResponseTypeXmlParser();
      XmlResponse response = null;
      try
      {
        response = (XmlResponse)parser.parse(inputStream);
      }
      catch (Exception e)
      {
        Log.w("Parser xml failure when load the paper info");
      }
      if (response == null)
      {
        Log.i("The response contains no data");
        result = Integer.valueOf(-1);
      }
      else
      {
        result = Integer.valueOf(response.getResponse_code());
      }
    }
    return result;
  }

  protected void onPostExecute(Integer result)
  {
    // Results arriving after the activity starts finishing are dropped, so no toast or timer is
    // touched on a closing screen.
    if (this.activity.isFinishing())
    {
      Log.w(getClass().getName() + " is finishing.");
      return;
    }
    Log.d("------result = " + result);
    Log.d("result == 0 = " + (result.intValue() == 0));
    if (result.intValue() == 0)
    {
      Log.d("------result = 0 ---sub magazine----");
      this.activity.queryCount = 0;
      this.activity.timer.schedule(new MagazineListInfoActivity$QueryDownloadTimerTask(this.activity), 2000L);
      // The id is stored as both key and value, and only when missing, so repeated successes do
      // not rewrite it.
      if (!this.activity.prefs.contains(this.activity.item.getId()))
        this.activity.prefs.saveStringValueToSharePreference(this.activity.item.getId(), this.activity.item.getId());
    }
    else if (result.intValue() == -1)
    {
      ToastUtil.ToastShort(this.activity, 2131296344);
    }
    else
    {
      ToastUtil.ToastShort(this.activity, 2131296416);
    }
  }
}
