/*
 * List adapter that shows one cover image per recommended item. The caller must call init with the
 * item list, image loader and display options before the list asks for rows. getView reuses
 * recycled rows through a holder tag and has the shared loader draw each item's cover image.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;

import java.util.List;

public class OrderRecommendAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private List mContentList;

	// image load ops
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public OrderRecommendAdapter(Context context)
	{
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * getCount and getItem read the list directly, so init must already have supplied it.
	 */
	@Override
	public int getCount()
	{
		return mContentList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// With no list, an empty list or a position past its end, no row is built and null is
		// returned.
		if (mContentList == null || mContentList.isEmpty() || mContentList.size() <= position)
		{
			view = null;
		}
		else
		{
			HolderView holder;
			// A new row is inflated and its image view cached in a holder tag. A recycled row
			// reuses the holder, so findViewById runs once per row view.
			if (view == null)
			{
				view = mInflater.inflate(R.layout.layout_order_recommend_item, parent, false);
				holder = new HolderView();
				holder.image = (ImageView) view.findViewById(R.id.order_recommend_item_image);
				view.setTag(holder);
			}
			else
			{
				holder = (HolderView) view.getTag();
			}

			XmlItem info = (XmlItem) mContentList.get(position);
			// Each item is cast to XmlItem, so the list given to init must hold only that type.
			mImageLoader.displayImage(info.getCover_img(), holder.image, mOptions);
		}
		return view;
	}

	/**
	 * Stores the list itself rather than a copy, so changes made by the caller show on the next
	 * redraw.
	 */
	public void init(List list, ImageLoader imageLoader, DisplayImageOptions options)
	{
		mContentList = list;
		mImageLoader = imageLoader;
		mOptions = options;
	}

	class HolderView
	{
		ImageView image = null;
	}
}
