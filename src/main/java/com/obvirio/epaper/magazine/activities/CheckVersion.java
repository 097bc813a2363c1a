/*
 * Waits ten seconds on a background thread, then, back on the UI thread, runs a VersionChecker for
 * the owning MainActivity with all three flags false, unless that activity is already finishing.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;

import com.obvirio.epaper.magazine.core.VersionChecker;
import com.obvirio.epaper.magazine.log.Log;

class CheckVersion extends AsyncTask<String, Void, String> {

    private final MainActivity mainActivity;

    CheckVersion(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The background step does nothing but this 10*1000 ms pause and always returns null,
            // so onPostExecute never reads its result.
            Thread.sleep(10*1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if(mainActivity.isFinishing()){

        }else{
            Log.d("vc", "main activity start version check");

            VersionChecker checker = new VersionChecker(mainActivity, false, false, false);
            checker.check();
        }
    }
}
