/*
 * Shows each entry of a caller-supplied list as centered text inside a MineNavItemView row,
 * recycling rows through a holder kept as the view's tag. The list reference is stored as given
 * and read directly on every call.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.widget.MineNavItemView;

import java.util.List;

public class MineNavAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List mList;
	
	public MineNavAdapter(Context context, List list) {
		this.mContext = context;
		
		this.mList = list;
	}
	
	@Override
	public int getCount() {
		// There is no null check here, so the list passed to the constructor must not be null.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		TextView contentTV = null;
		// The root of the inflated layout must be a MineNavItemView, or the cast fails. Because
		// the layout is inflated with a null parent, layout params declared on its root element
		// are not applied.
		if (convertView == null) {
			// 拿到LayoutInflater对象
			MineNavItemView mineNavItemView = (MineNavItemView)LayoutInflater.from(mContext).inflate(R.layout.mine_listview_nav_item, null);
	        
	        ImageView leftIndicator = (ImageView)mineNavItemView.findViewById(R.id.left_indicator);
	        contentTV = (TextView)mineNavItemView.findViewById(R.id.content_TV);
			
			MineNavAdapterViewHolder holder = new MineNavAdapterViewHolder();
			holder.leftIndicator = leftIndicator;
			holder.contentTV = contentTV;
			mineNavItemView.setTag(holder);
			convertView = mineNavItemView;
		} else {
			// A recycled view carries its holder in its tag, so the text view is reused instead of
			// looked up again.
			MineNavItemView mineNavItemView = (MineNavItemView)convertView;
			MineNavAdapterViewHolder holder = (MineNavAdapterViewHolder) mineNavItemView.getTag();
			ImageView leftIndicator = holder.leftIndicator;
			contentTV = holder.contentTV;
		}
		
		// Gravity is set on every bind, so a recycled row always shows centered text whatever
		// happened to it before.
		contentTV.setGravity(Gravity.CENTER);
		// Every list entry must be a CharSequence such as a String, or this cast throws.
		contentTV.setText((CharSequence) mList.get(position));
		
		return convertView;
	}
}
