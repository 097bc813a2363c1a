/*
 * Navigation item for the "mine" tabs that switches its left icon between focused and normal book
 * or music images, depending on whether it is the selected item.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.log.Log;

public class MineNavItemView extends NavItemView {

    private static final String TAG_MNIV = "mniv";
    /**
     * Only these two positions have icons. An item at any other position keeps whatever left icon
     * it already had.
     */
    private static final int POSITION_MAGAZINE = 0;
    private static final int POSITION_MUSIC = 1;

    public MineNavItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from NavItemView.updateState after the text color is set, and totalNum is only
     * logged. For position 1, currentPos 1 shows the focused music icon and currentPos 0 shows the
     * normal one.
     */
    @Override
    public void updateIndicator(int totalNum, int position, int currentPos) {
        Log.d(TAG_MNIV, "MineNavItemView updateIndicator() totalNum = " + totalNum
                + " position = " + position + "   currentPos = " + currentPos);
        switch (position) {
            case POSITION_MAGAZINE:
                if (position == currentPos) {
                    setLeftIndicator(R.drawable.mine_index_book_focus);
                } else {
                    setLeftIndicator(R.drawable.mine_index_book_normal);
                }
                break;
            case POSITION_MUSIC:
                if (position == currentPos) {
                    setLeftIndicator(R.drawable.mine_index_music_focus);
                } else {
                    setLeftIndicator(R.drawable.mine_index_music_normal);
                }
                break;
        }
    }
}
