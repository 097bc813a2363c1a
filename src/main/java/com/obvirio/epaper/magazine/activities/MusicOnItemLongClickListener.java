/*
 * Opens the row menu on a long press in either music list. The tag given at construction picks
 * which of the activity's two shelf adapters receives the pressed position and is redrawn.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;
import android.widget.AdapterView;

import com.obvirio.epaper.magazine.log.Log;

class MusicOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

    /**
     * Selects the adapter: "musicFile" targets the downloaded list and "musicHistory" targets the
     * history list. Any other value, or null, makes a long press do nothing.
     */
    public String tag;

    public MusicOnItemLongClickListener(MyMusicActivity mma, String tag) {
        this.activity = mma;
        this.tag = tag;
    }

    final MyMusicActivity activity;

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Log.d("mma", "--------mMusicOnItemLongClickListener-------");

        if (activity.mMusicFileShelfAdapter != null) {
            if (tag != null && tag.equals("musicFile")) {
                activity.mMusicFileShelfAdapter.updateShowMenuPosition(position);
                activity.mMusicFileShelfAdapter.refresh();
            }
        }
        if (activity.mPlayMusicHistoryShelfAdapter != null) {
            if (tag != null && tag.equals("musicHistory")) {
                activity.mPlayMusicHistoryShelfAdapter.updateShowMenuPosition(position);
                activity.mPlayMusicHistoryShelfAdapter.refresh();
            }
        }
        // Returning false leaves the long press unconsumed as far as AdapterView is concerned.
        return false;
    }
}
