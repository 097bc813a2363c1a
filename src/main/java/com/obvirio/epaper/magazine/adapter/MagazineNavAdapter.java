/*
 * Turns a list of channel results into navigation rows that each show the channel title centered
 * in a MagazineNavItemView. getView inflates mag_nav_item_view for new rows and keeps the
 * indicator and text views in a ViewHolder tag, reading them back when a row is recycled. The
 * constructor's list is held by reference and must be non-null, since getCount and getItem use it
 * directly.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.entity.MagChannelListResultInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;
import com.obvirio.epaper.widget.MagazineNavItemView;

import java.util.ArrayList;
import java.util.List;

public class MagazineNavAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList mList;

	
	
	public MagazineNavAdapter(Context context, ArrayList list) {
		super();
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * Returns the item's title when it is non-empty, otherwise the text of its first element when
	 * that element is an XmlText. A null item, no elements, a non-text first element or null text
	 * each log a warning and yield an empty string.
	 */
	private String fetchTextValue(XmlItem item) {
		if (item == null) {
			Log.w("Fetch the text value error");
			return "";
		}
		
		if (!TextUtils.isEmpty(item.getTitle())) {
			return item.getTitle();
		}
		
		List list = item.getElements();
		if (list == null || list.size() <= 0) {
			Log.w("Fetch the text value error");
			return "";
		}
		
		XmlObject obj = (XmlObject) list.get(0);
		if (!(obj instanceof XmlText)) {
			Log.w("Fetch the text value error");
			return "";
		}
		
		XmlText text = (XmlText) obj;
		String value = text.getText();
		if (value == null) {
			Log.w("Fetch the text value error");
			value = "";
		}
		
		return value;
	}
	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position,  View convertView,  ViewGroup parent) {
		// Every list element must be a MagChannelResultInfo, and a recycled view must be a
		// MagazineNavItemView tagged with this adapter's ViewHolder, as the casts assume.
		MagChannelListResultInfo.MagChannelResultInfo item = (MagChannelListResultInfo.MagChannelResultInfo) getItem(position);
		
		MagazineNavItemView itemView = null;
		TextView contentTV = null;
		ImageView indicatorView = null;
		if (convertView == null) {
			// Inflated with no parent, so the row is not attached here; the list adds it after
			// getView returns.
			itemView = (MagazineNavItemView) LayoutInflater.from(mContext).inflate(R.layout.mag_nav_item_view, null);
			indicatorView = (ImageView) itemView.findViewById(R.id.left_indicator);
			contentTV = (TextView) itemView.findViewById(R.id.content_TV);
			
			MagazineNavAdapter$ViewHolder vHolder = new MagazineNavAdapter$ViewHolder(this);
			vHolder.leftIndicator = indicatorView;
			vHolder.contentTV = contentTV;
			itemView.setTag(vHolder);
		} else {
			itemView = (MagazineNavItemView) convertView;
			MagazineNavAdapter$ViewHolder vHolder = (MagazineNavAdapter$ViewHolder) itemView.getTag();
			indicatorView = vHolder.leftIndicator;
			contentTV = vHolder.contentTV;
		}
		
		contentTV.setGravity(Gravity.CENTER);
		contentTV.setText(item.getTitle());
		
		return itemView;
	}
}
