/*
 * Base row view holding a left icon, a text label and a right icon, which subclasses fill through
 * the protected setters. Both constructors resolve the selected and unselected text colors up
 * front. onFinishInflate binds the three child views from the inflated layout, so the setters only
 * work after inflation has finished.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.R;

public class BaseLinearLayoutItemView extends LinearLayout {
    
    private static final String TAG_NIV = "blliv";
    
    protected Context mContext;

    protected ImageView mLeftIndicator;
    protected TextView mContentTV;
    protected ImageView mRightIndicator;
    
    /**
     * Colors are read from resources in init, but this class never applies them itself, so
     * subclasses decide when to use them.
     */
    protected int mSelectedColor;
    protected int mUnselectedColor;
    
    public BaseLinearLayoutItemView(Context context) {
        super(context);
        init(context);
    }
    
    public BaseLinearLayoutItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Both constructors call this. An override that skips super leaves both color fields at zero.
     */
    protected void init(Context context) {
        this.mContext = context;
        
        mSelectedColor = mContext.getResources().getColor(R.color.navigation_selected_text_color);
        mUnselectedColor = mContext.getResources().getColor(R.color.navigation_unselected_text_color);
        
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain all three ids, because a missing one leaves its field
        // null and the matching setter then throws.
        mContentTV = (TextView)findViewById(R.id.item_content);
        mLeftIndicator = (ImageView)findViewById(R.id.item_left_indicator);
        mRightIndicator = (ImageView)findViewById(R.id.item_right_indicator);
    }
    
    
    protected void setLeftIndicator(int resource_id) {
        mLeftIndicator.setImageResource(resource_id);
    }
    
    protected void setRightIndicator(int resource_id) {
        mRightIndicator.setImageResource(resource_id);
    }
    
    protected void setText(int resource_id) {
        mContentTV.setText(resource_id);
    }
    
    protected void setText(String text) {
        mContentTV.setText(text);
    }
    
    protected void setTextColor(int color) {
        mContentTV.setTextColor(color);
    }
    
    protected void setTextSize(float size) {
        mContentTV.setTextSize(size);
    }

}
