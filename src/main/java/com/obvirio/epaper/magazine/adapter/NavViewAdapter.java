/*
 * Deprecated list adapter that shows one centred line of text per XmlItem. getView reuses rows
 * through a ViewHolder stored as the row's tag, and fetchTextValue chooses the text: the item's
 * title if it is non-empty, otherwise the text of its first element when that element is an
 * XmlText, otherwise an empty string with a warning logged.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.util.List;

@Deprecated
public class NavViewAdapter extends BaseAdapter {

	/**
	 * Must be non-null: getCount, getItem and getView read it without a check.
	 */
	private List mList;
	private Context mContext;
	private ConfigManager mConfigManager;

	public NavViewAdapter(Context context, List list) {
		this.mContext = context;
		this.mList = list;
		mConfigManager = new ConfigManager(this.mContext);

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout itemLayout = null;
		// A new row caches its child views in a ViewHolder tag; recycled rows read them back from
		// the tag instead of searching the layout again.
		if (convertView == null) {
			itemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.layout_navview_item_noad, null);
			ImageView indicatorIV = (ImageView) itemLayout
					.findViewById(R.id.left_indicator);
			TextView textTV = (TextView) itemLayout
					.findViewById(R.id.content_TV);

			ViewHolder vh = new ViewHolder();

			vh.leftIndicator = indicatorIV;
			vh.contentTV = textTV;

			itemLayout.setTag(vh);
		} else {
			itemLayout = (LinearLayout) convertView;
		}
		ImageView indicatorIV = ((ViewHolder) itemLayout.getTag()).leftIndicator;
		TextView textTV = ((ViewHolder) itemLayout.getTag()).contentTV;
        textTV.setGravity(Gravity.CENTER);
		XmlItem item = (XmlItem) mList.get(position);
		textTV.setText(fetchTextValue(item));

		return itemLayout;
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike. For example, title "Sports" gives "Sports"; an
	 * empty title with a first element XmlText "News" gives "News"; an empty title whose first
	 * element is any other XmlObject, or whose element list is null or empty, gives "".
	 */
	private String fetchTextValue(XmlItem item) {
		if (item == null) {
			Log.w("Fetch the text value error");
			return "";
		}
		if (!TextUtils.isEmpty(item.getTitle())) {
			return item.getTitle();
		}
		List cl = item.getElements();
		if (cl == null || cl.size() < 1) {
			Log.w("Fetch the text value error");
			return "";
		}
		XmlObject xo = (XmlObject) cl.get(0);
		if (xo instanceof XmlText) {
			XmlText xt = (XmlText) xo;
			String txt = xt.getText();
			if (txt == null) {
				Log.w("Fetch the text value error");
				return "";
			} else
				return txt;
		} else {
			Log.w("Fetch the text value error");
			return "";
		}
	}

	class ViewHolder {
		public TextView contentTV;
		public ImageView leftIndicator;
	}

}
