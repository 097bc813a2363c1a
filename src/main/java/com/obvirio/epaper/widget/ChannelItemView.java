/*
 * Row view for one ChannelItem. onFinishInflate binds the title TextView, and setChannelItem fills
 * it with the item's title and colors it by whether the item can be edited. setChannelItem must
 * run after inflation, and canEdit must run only after setChannelItem, because both dereference
 * state set by those steps.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.ChannelItem;
import com.obvirio.epaper.magazine.log.Log;

public class ChannelItemView extends LinearLayout {
	
	private static final String TAG_CHANNLE_ITEM_VIEW = "channel_item_view";

	private TextView mContentTV;
	
	private ChannelItem mChannelItem;
	
	public ChannelItemView(Context context) {
		super(context);
	}
	
	public ChannelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean canEdit() {
		
		// Each query is logged under the channel_item_view tag before the answer is returned.
		Log.d(TAG_CHANNLE_ITEM_VIEW, "canEdit = " + mChannelItem.canEdit());
		return mChannelItem.canEdit();
	}

	public ChannelItem getChannelItem() {
		return mChannelItem;
	}

	@Override
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    mContentTV = (TextView)findViewById(R.id.channel_name);
	}

	public void setChannelItem(ChannelItem item) {
		this.mChannelItem = item;
		
		mContentTV.setText(mChannelItem.getTitle());
		
		//can edit
		if (item.canEdit()) {
		    // Editable items use the channel_item_editable color and fixed ones use
		    // channel_item_fixed.
		    setTextColor(getResources().getColor(R.color.channel_item_editable));
		}else {
		    setTextColor(getResources().getColor(R.color.channel_item_fixed));
		}
	}
	
	public void setTextColor(int color) {
	    mContentTV.setTextColor(color);
	}
}
