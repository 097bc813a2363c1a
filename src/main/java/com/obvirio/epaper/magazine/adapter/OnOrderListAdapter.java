/*
 * List adapter for OrderItem rows that shows each item's title, info text and image. Outside
 * recommendation mode, each row also shows a button labelled with the item's name and an info line
 * chosen by the item's type, and the button opens a dialog on the hosting order activity. init
 * supplies the list, the image loader and the options and must run before rows are bound; release
 * empties the list that init was given.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.cache.OrderItem;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.activities.MagazineOrderedActivity;
import com.obvirio.epaper.magazine.activities.NewMagazineOrderedActivity;
import com.obvirio.epaper.magazine.activities.SettingOrderedActivity;

import java.util.List;

public class OnOrderListAdapter extends BaseAdapter {

	/**
	 * Set by init to the caller's own list object, so release empties the caller's list too.
	 */
	private List mList = null;
	Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;		
	/**
	 * When true, rows hide the button and the info line; setisRecommend can change it after
	 * construction, and existing rows follow on their next bind.
	 */
	private boolean misRecommend;
	public OnOrderListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		misRecommend = false;
	}
	public OnOrderListAdapter(Context context,boolean isRecommend) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		misRecommend = isRecommend;
	}
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mList != null && mList.size() > 0) {
			Holder holder = null;

			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.onorder_list, parent, false);

				holder = new Holder();
				holder.title = (TextView) convertView
						.findViewById(R.id.otitle_text_id);
				holder.descrition = (TextView) convertView
						.findViewById(R.id.odescription_text_id);
				holder.image = (ImageView) convertView
						.findViewById(R.id.oimageView_id);
				holder.btnSub = (Button) convertView.findViewById(R.id.osub_id);
				holder.info=(TextView) convertView.findViewById(R.id.oinfo_id);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if(mList == null)
				return convertView;
			final OrderItem item = (OrderItem) mList.get(position);
			if (item != null) {
				holder.title.setText(item.getTitle());
				holder.descrition.setText(item.getInfo());
				if (!misRecommend) {
					// a row recycled from a recommendation list had them hidden
					holder.btnSub.setVisibility(View.VISIBLE);
					holder.info.setVisibility(View.VISIBLE);
					holder.btnSub.setText(item.getName());
					// Type 1 shows the hotline string; every other type shows wocstatus.
					if (item.getType() == 1) {
						
						holder.info.setText(R.string.hotline);
					} else {
						
						holder.info.setText(R.string.wocstatus);
					}
						// The listener is set on every bind and captures this row's item, so a
						// recycled button opens the dialog for the row it now shows, on whichever
						// of the three order screens the adapter serves.
						holder.btnSub.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// SettingOrderedActivity and NewMagazineOrderedActivity are tested
								// first; any other context is cast to MagazineOrderedActivity, so
								// the adapter must be created with one of these three.
								if (mContext instanceof SettingOrderedActivity) {
									((SettingOrderedActivity) mContext).showDialog(item);
								} else if (mContext instanceof NewMagazineOrderedActivity) {
									((NewMagazineOrderedActivity) mContext).showDialog(item);
								} else {
								((MagazineOrderedActivity) mContext)
										.showDialog(item);
								}
							}
						});
				}
				else
				{
					// GONE, unlike INVISIBLE, leaves no space for the button and the info line in
					// recommendation rows.
					holder.btnSub.setVisibility(View.GONE);
					holder.info.setVisibility(View.GONE);
				}

				// The image is loaded in both modes, using the loader and options from init.
				mImageLoader.displayImage(item.getImg(), holder.image, mOptions);
			}
		}

		return convertView;
	}

	/**
	 * Keeps the references as given; init does not call notifyDataSetChanged, so a list already on
	 * screen refreshes only when the caller does.
	 */
	public void init(List list, ImageLoader imageLoader,
			DisplayImageOptions options) {
		mList = list;
		mImageLoader = imageLoader;
		mOptions = options;
	}

	public void release() {
		if (mList != null) {
			mList.clear();
		}
	}

 
   class Holder {
		TextView title = null;
		TextView descrition = null;
		ImageView image = null;
		Button btnSub = null;
		TextView info=null;
	}
   public void setisRecommend(boolean isRecommend) {
	   misRecommend = isRecommend;
	}

}
