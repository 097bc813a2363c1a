/*
 * Shows a list of strings, one per row, in rows inflated from a navigation layout. A recycled row
 * reuses the child views cached in its tag instead of finding them again.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;

import java.util.List;

@Deprecated
public class BaseNavAdapter extends BaseAdapter {

	private List mList;

	private Context mContext;

	
	public BaseNavAdapter(Context context, List list) {
		this.mContext = context;
		this.mList = list;
		
		
	}

	@Override
	public int getCount() {
		// The list must be non-null, as nothing checks it before size() is called.
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView leftIndicator;
		TextView contentTV;
		LinearLayout rowView;
		// A new row is inflated only when the list view has none to recycle; either way, the
		// holder in the row's tag supplies the child views.
		if(convertView == null){
			rowView = (LinearLayout)LayoutInflater.from(this.mContext).inflate(R.layout.baseactivity_board_nav_first_level_item, null);
			
			leftIndicator = (ImageView) rowView
					.findViewById(R.id.left_indicator);
			
			contentTV = (TextView) rowView.findViewById(R.id.content_TV);

			
			ViewHolder holder = new ViewHolder();
			holder.leftIndicator = leftIndicator;
			holder.contentTV = contentTV;
	
			rowView.setTag(holder);
		}else{
			rowView = (LinearLayout) convertView;
			ViewHolder holder = (ViewHolder) rowView.getTag();
			leftIndicator = holder.leftIndicator;
			contentTV = holder.contentTV;
		}

		contentTV.setGravity(Gravity.CENTER);
		// Each item must be a CharSequence, or this cast throws.
		contentTV.setText((CharSequence)this.mList.get(position));
		
		return rowView;
	}

	class ViewHolder {

		public ImageView leftIndicator;

		public TextView contentTV;

	}

}
