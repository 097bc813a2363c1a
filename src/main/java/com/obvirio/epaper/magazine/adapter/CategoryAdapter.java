/*
 * Fills a category list with the XmlItem entries given to init. Rows are inflated once and reused
 * through a ViewHolder tag, so each position only rebinds text and image. Images load through
 * Universal Image Loader with the options passed to init. Before init, getCount is 0; init itself
 * does not notify, so the caller must refresh the list after it.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;

import java.util.List;

/**
 * 杂志分类列表 adapter：每行显示分类的图片、名称和说明。
 */
public class CategoryAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List items;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;

	public CategoryAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void init(List items, DisplayImageOptions options) {
		this.items = items;
		mOptions = options;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row the list's layout
			// params.
			convertView = mInflater.inflate(R.layout.item_magazine_category, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.category_img);
			holder.title = (TextView) convertView.findViewById(R.id.category_title);
			holder.info = (TextView) convertView.findViewById(R.id.category_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Items must be XmlItem; any other type fails this cast.
		XmlItem item = (XmlItem) items.get(position);
		holder.title.setText(item.getTitle());
		holder.info.setText(item.getInfo());
		// The image is set by URL on every bind, which replaces whatever a reused row showed
		// before.
		mImageLoader.displayImage(item.getImg(), holder.image, mOptions);
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView title;
		TextView info;
	}
}
