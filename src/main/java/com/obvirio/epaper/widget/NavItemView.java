/*
 * Base view for one navigation cell: a text label between left and right indicator images taken
 * from its inflated children. The selected and unselected text colors are read once at
 * construction, and the child views are bound in onFinishInflate. NavView drives each cell through
 * updateState, which recolors the label and then calls the updateIndicator hook that subclasses
 * override.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.log.Log;

public class NavItemView extends LinearLayout {

    private static final String TAG_NIV = "niv";
    protected TextView mContentTV;
    protected ImageView mRightIndicator;
    protected ImageView mLeftIndicator;

    protected int mSelectedColor;
    protected int mUnselectedColor;
    protected Context mContext;

    public NavItemView(Context context) {
        super(context);
        init(context);
    }

    public NavItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Only equality matters. Position 2 with currentPos 2 takes the selected color, and any other
     * currentPos gives the unselected one.
     */
    private void updateTextColor(int position, int currentPos) {
        if (position == currentPos) {
            setTextColor(mSelectedColor);
        } else {
            setTextColor(mUnselectedColor);
        }
    }

    protected void init(Context context) {
        mContext = context;
        mSelectedColor = mContext.getResources().getColor(R.color.navigation_selected_text_color);
        mUnselectedColor = mContext.getResources().getColor(R.color.navigation_unselected_text_color);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child lookups run only after inflation completes. The setters below act on these
        // fields, so they cannot be used before then.
        mContentTV = (TextView) findViewById(R.id.content_TV);
        mLeftIndicator = (ImageView) findViewById(R.id.left_indicator);
        mRightIndicator = (ImageView) findViewById(R.id.right_indicator);
    }

    protected void setLeftIndicator(int resId) {
        mLeftIndicator.setImageResource(resId);
    }

    protected void setRightIndicator(int resId) {
        mRightIndicator.setImageResource(resId);
    }

    protected void setText(int textId) {
        mContentTV.setText(textId);
    }

    protected void setText(String text) {
        mContentTV.setText(text);
    }

    /**
     * The argument goes straight to TextView, so it must be a resolved color value such as
     * mSelectedColor, not a resource id.
     */
    protected void setTextColor(int colorId) {
        mContentTV.setTextColor(colorId);
    }

    protected void setTextSize(float size) {
        mContentTV.setTextSize(size);
    }

    /**
     * Empty here; subclasses such as MineNavItemView change their icons in it.
     */
    protected void updateIndicator(int totalNum, int position, int currentPos) {

    }

    public void updateState(int totalNum, int position, int currentPos) {
        Log.d(TAG_NIV, "NavItemView updateIndicator() totalNum = " + totalNum
                + " position = " + position + "   currentPos = " + currentPos);
        // The text color is updated first, then the subclass hook receives the same three
        // arguments.
        updateTextColor(position, currentPos);
        updateIndicator(totalNum, position, currentPos);
    }

}
