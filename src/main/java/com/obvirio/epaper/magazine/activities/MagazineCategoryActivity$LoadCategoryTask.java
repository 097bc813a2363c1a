/*
 * Background task whose doInBackground only records the URL and returns null, so the real work
 * happens on the UI thread in onPostExecute. There it replaces the activity's CacheXmlAsynTask
 * with a new one for category.xml and starts it with the recorded URL. The result of that download
 * reaches the activity through handleResult, because the activity is passed in as the handler.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

@SuppressLint("NewApi")
class MagazineCategoryActivity$LoadCategoryTask extends
        AsyncTask<String, Void, XmlPage> {
    final MagazineCategoryActivity activity;
    String url;
    Context mContext;
    boolean isShow;
    
    public MagazineCategoryActivity$LoadCategoryTask(MagazineCategoryActivity activity, Context context, boolean show) {
        this.activity = activity;
        mContext = context;
        isShow = show;
    }

    @Override
    protected XmlPage doInBackground(String... urls) {
        // The URL is kept in a field so that onPostExecute, which receives only the null result,
        // can pass it to the cache task.
        url = urls[0];
        return null;
    }

    @Override
    protected void onPostExecute(XmlPage result) {
        super.onPostExecute(result);
        // Skipping a finishing activity avoids starting a download whose result nobody would show.
        if (activity.isFinishing()) {
            Log.w(getClass().getName() + " is finishing.");
            return;
        }
        Log.d("---------refresh = " + "category.xml");
        // Any earlier cache task is cancelled before the field is overwritten, so the activity
        // tracks at most one of them.
        activity.stopCacheXmlAsynTask();
        activity.mCacheXmlAsynTask = new CacheXmlAsynTask(
                activity, activity,
                "category.xml", true);
        // From Honeycomb on, plain execute runs tasks one after another on a shared serial
        // executor, so the thread pool is chosen to let this download run alongside other tasks.
        if (Utils.isHoneycombOrHigher()) {
            activity.mCacheXmlAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    url);
        } else {
            activity.mCacheXmlAsynTask.execute(url);
        }
        
    }
}
