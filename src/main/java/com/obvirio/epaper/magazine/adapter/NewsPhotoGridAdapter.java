/*
 * Grid adapter that pairs each XebNaviNode caption in the content list with the image bytes at the
 * same index in the data list, decoding them through ImageUtil.FetchBitmp with the base URL. Rows
 * are recycled, and both child views are looked up again on every bind.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.html.XebNaviNode;
import com.obvirio.epaper.magazine.utils.ImageUtil;

import java.util.List;

public class NewsPhotoGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final String mBaseUrl;
	private final List mContentList;
	private final List mDataList;
	private final LayoutInflater mInflater;

	public NewsPhotoGridAdapter(Context context, List contentList,
			List dataList, String url) {
		mContext = context;
		mContentList = contentList;
		mDataList = dataList;
		mBaseUrl = url;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mContentList.size();
	}

	public Object getItem(int position) {
		return mContentList.get(position);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount follows the content list, so the data list needs at least as many entries; any
		// position beyond either list returns null instead of a row.
		if (mContentList == null || mContentList.isEmpty()
				|| mContentList.size() <= position) {
			return null;
		}

		if (mDataList == null || mDataList.isEmpty()
				|| mDataList.size() <= position) {
			return null;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photopallet_news_row,
					parent, false);
		}

		TextView textView = (TextView) convertView
				.findViewById(R.id.photopallet_news_text);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.photopallet_news_img);

		textView.setText(((XebNaviNode) mContentList.get(position)).getText());
		// The byte array at this index is handed to ImageUtil.FetchBitmp together with the base
		// URL, and the resulting bitmap is shown.
		imageView.setImageBitmap(ImageUtil.FetchBitmp(mContext,
				(byte[]) mDataList.get(position), null, mBaseUrl));

		return convertView;
	}

}
