/*
 * Binds the activity's playlist rows to list item views, keeping each inflated view's child
 * lookups in a ViewHolder stored in its tag. Every bind sets the icon, title and count, and
 * attaches new ItemOnClickListeners carrying the current position to the download, delete and edit
 * buttons. It shows the row's line view only when its position equals the activity's
 * currentPosition.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;

import java.util.List;

public  class MyAdapter extends BaseAdapter{
	final MusicQueueActivity activity;
	private Context mContext;
	LayoutInflater mInflater;
	//存放的数据集合
	private List<MusicMenuInfo> mList;
	//构造方法，传入数据
	public MyAdapter(MusicQueueActivity activity,Context mContext, List<MusicMenuInfo> mList){
		this.activity = activity;
		this.mContext = mContext;
		// Keeps the caller's list reference rather than a copy, so the activity's edits show after
		// notifyDataSetChanged.
		this.mList = mList;
		this.mInflater = LayoutInflater.from(this.mContext);
		
	}


	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a row before them is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and findViewById happen only for a new view; a recycled view reuses its tagged
		// holder.
		if(null == convertView){
			convertView = mInflater.inflate(R.layout.music_queue_item, parent, false);
			holder = new ViewHolder(this);
			holder.contentTV = (TextView) convertView
					.findViewById(R.id.musiclistitem_content);
			holder.number= (TextView) convertView.findViewById(R.id.musiclistitem_num);
			holder.line = (View)convertView.findViewById(R.id.listline);
			
			holder.downBnt = (Button)convertView.findViewById(R.id.listmenu_downbt);
			holder.delBnt = (Button)convertView.findViewById(R.id.listmenu_delbt);
			holder.editBnt = (Button)convertView.findViewById(R.id.listmenu_editbt);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//动态为holder中texiView设置值
		
		Resources res = activity.getResources();
		Drawable drawable = res.getDrawable(mList.get(position)
				.getResid());
		// setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
		// minimum width and height.
		drawable.setBounds(0, 0,drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		holder.contentTV.setCompoundDrawables(drawable, null, null,
				null);
		holder.contentTV.setText(mList.get(position).getTitle());
		holder.number.setText("("+mList.get(position).getNum()+")");
		
		
		
		// Listeners are replaced on every bind because a recycled view may now show a different
		// position.
		holder.downBnt.setOnClickListener(new ItemOnClickListener(this,1,position));
		holder.delBnt.setOnClickListener(new ItemOnClickListener(this,2,position));
		holder.editBnt.setOnClickListener(new ItemOnClickListener(this,3,position));
		
		// The else branch is needed so a recycled view does not keep the line visible from an
		// earlier row.
		if(position==activity.currentPosition){
			holder.line.setVisibility(View.VISIBLE);
		}
		else{
			holder.line.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	
}
