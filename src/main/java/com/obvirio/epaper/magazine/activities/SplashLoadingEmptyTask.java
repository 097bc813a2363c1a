/*
 * AsyncTask that does no work: doInBackground returns null and onPostExecute only calls the
 * superclass, so running it leaves the SplashLoadingActivity it holds unchanged.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

public class SplashLoadingEmptyTask extends AsyncTask<String, Void, String> {
    final SplashLoadingActivity activity;

    public SplashLoadingEmptyTask(SplashLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
