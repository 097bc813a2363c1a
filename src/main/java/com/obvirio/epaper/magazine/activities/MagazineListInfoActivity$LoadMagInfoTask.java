package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Loads magazine info for a URL and cache file name. onPostExecute then always starts a
 * CacheXmlAsynTask refresh for the same pair, unless the activity is finishing.
 */
class MagazineListInfoActivity$LoadMagInfoTask extends AsyncTask<String, Void, XmlPage>
{
  String cacheFileName;
  String url;
  final MagazineListInfoActivity activity;

  public MagazineListInfoActivity$LoadMagInfoTask(MagazineListInfoActivity activity, Context context, boolean showProgress)
  {
    this.activity = activity;
    // The dialog is skipped while a load-more is running or when showProgress is false.
    if ((showProgress) && (!activity.isInLoadMore()) && (activity.mProgressDialog != null))
    {
      activity.mProgressDialog.setMessage(activity.getResources().getString(2131296414));
      activity.mProgressDialog.show();
    }
  }

  /**
   * Expects params[0] as the URL and params[1] as the cache file name; fewer than two elements
   * throws.
   */
  protected XmlPage doInBackground(String... params)
  {
    this.url = params[0];
    this.cacheFileName = params[1];
    XmlPage page = null;
    if (TextUtils.isEmpty(this.cacheFileName))
    {
      Log.w("Unexpected cacheName is empty.");
    }
    else
    {
      // the cached page is not read here; the refresh in onPostExecute loads it
      String cachePath = this.activity.getCacheDir().getAbsolutePath() + File.separator + this.cacheFileName;
    }
    return page;
  }

  protected void onPostExecute(XmlPage page)
  {
    // A finishing activity skips both rendering and the refresh.
    if (this.activity.isFinishing())
    {
      Log.w(getClass().getName() + " is finishing.");
      return;
    }
    // The progress dialog is dismissed only after a page is rendered; otherwise it is left showing
    // here.
    if (page != null)
    {
      this.activity.renderView(page);
      if ((this.activity.mProgressDialog != null) && (this.activity.mProgressDialog.isShowing()))
        this.activity.mProgressDialog.dismiss();
    }
    Log.d("---------refresh = " + this.cacheFileName);
    // Runs even when page is null, reusing the URL and cache name saved in doInBackground.
    CacheXmlAsynTask cacheXmlAsynTask = new CacheXmlAsynTask(this.activity, this.activity, this.cacheFileName, true);
    if (Utils.isHoneycombOrHigher())
    {
      Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
      String[] params = new String[1];
      params[0] = this.url;
      cacheXmlAsynTask.executeOnExecutor(executor, params);
      return;
    }
    cacheXmlAsynTask.execute(new String[] { this.url });
  }
}
