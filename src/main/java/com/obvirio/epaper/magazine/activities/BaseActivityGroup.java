/*
 * Base for activity groups that fixes the start-up order. onCreate calls initView, initData and
 * then loadData, all empty here for subclasses to override, but only while mIsInitData is true.
 * Pause and resume report to the stats agent and hide or show the shared floating music bar, and
 * destroy clears this group's entries in the bitmap cache.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;

import com.fendavel.agent.StatsAgent;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.core.cache.BitmapCacheManagerImpl;

public class BaseActivityGroup extends ActivityGroup
{
    /**
     * A subclass that sets this to false before super.onCreate runs skips all three setup hooks.
     */
    protected boolean mIsInitData = true;

    public void OnFigureClick(View view)
    {
    }

    protected void initData()
    {
    }

    protected void initView()
    {
    }

    protected void loadData()
    {
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if (mIsInitData)
        {
            initView();
            initData();
            loadData();
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Clears only what the cache holds for this context, when the group is destroyed.
        BitmapCacheManagerImpl.getInstance(this).clear(this);
    }
    
    protected void onPause(){
    	super.onPause();
		// Paired with StatsAgent.onResume in onResume.
		StatsAgent.onPause(this);
    	if (App.getApp().getFloatingMusicBar() != null) {
			App.getApp().getFloatingMusicBar().CloseWin();
		}
    }
    
    protected void onResume(){
    	super.onResume();
		StatsAgent.onResume(this);
    	if (App.getApp().getFloatingMusicBar() != null) {
			App.getApp().getFloatingMusicBar().show();
		}
    }
}
