/*
 * Fills a grid with magazine cells, each showing the name, a cover loaded by the image loader and
 * a flag for unsubscribed items. init supplies the image loader and display options, so it must
 * run before the first getView. addList appends to the current list, setList and init replace it
 * by reference, and clear empties it in place. None of these calls notifyDataSetChanged, so
 * callers must refresh the grid themselves.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.Magazine;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendAddapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List items;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private ConfigManager mConfigManager;

	public HomeRecommendAddapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mConfigManager = new ConfigManager(mContext);
	}

	/**
	 * The backing list is created on first use. Otherwise this appends to the current list, which
	 * may be the caller's own list from init or setList, so that list grows too.
	 */
	public void addList(List magazines){
		if(items == null){
			items = new ArrayList();
		}
		items.addAll(magazines);
	}
	
	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null or empty list, or a position past its end, gives null instead of a view.
		if (items != null && !items.isEmpty() && items.size() > position) {
			View mView = null;
			
			ViewHolder holder;
			// A fresh view is inflated and its sub-views are cached in a holder. Recycled views
			// reuse the holder stored in their tag.
			if (convertView == null) {
				mView = mInflater.inflate(R.layout.home_gridview_item, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) mView.findViewById(R.id.mag_title);
				holder.image = (ImageView) mView.findViewById(R.id.category_imageview);
				holder.imageFlag = (ImageView) mView.findViewById(R.id.category_image);
				mView.setTag(holder);
			} else {
				mView = convertView;
				holder = (ViewHolder) mView.getTag();
			}
			Magazine item = (Magazine)items.get(position);
			// Text size scales with screen width. On a 1080-pixel-wide screen at density 3, 0.043
			// × 1080 / 3 ≈ 15.5 sp.
			float textSize = (float) (0.043 * mConfigManager.getWidthPixels() / mConfigManager.getDensity());
			holder.text.setText(item.getProductName());
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			mImageLoader.displayImage(item.getCoverPath(), holder.image,
					mOptions);
			// A subscribed value of 0 shows the flag. Any other value hides it with INVISIBLE, so
			// the cell keeps the flag's layout space.
			if (item.getSubcribed() == 0) {
				holder.imageFlag.setVisibility(View.VISIBLE);
			} else {
				holder.imageFlag.setVisibility(View.INVISIBLE);
			}
			
			return mView;
		} 
		
		return null;
	}

	public void init(List picItems, ImageLoader imageLoader, DisplayImageOptions options) {
		items = picItems;
		mImageLoader = imageLoader;
		mOptions = options;
	}
	
	public void setList(List picItems) {
		items = picItems;
	}

	class ViewHolder {
		public TextView text;
		public ImageView image;
		public ImageView imageFlag;
	}
}
