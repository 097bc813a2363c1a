/*
 * Shows recommended apps as an image-and-title list and opens an app's download link in a browser
 * when its row is tapped. The ApkInfo list, ImageLoader and display options all come from init.
 * init must run before the list asks for a count, since getCount and getView use them without null
 * checks.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.ApkInfo;
import com.obvirio.epaper.magazine.utils.Common;

import java.util.List;

public class AppRecommendAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	private final LayoutInflater mInflater;
	private Context mContext;
	private List apks;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public AppRecommendAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return apks.size();
	}

	public Object getItem(int position) {
		return apks.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row gets a ViewHolder stored as its tag; a recycled row reuses that holder, so only
	 * the text and image are bound again.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder v = null;
		if (convertView == null) {

			view = mInflater.inflate(R.layout.app_recommend_item, parent, false);
			v = new ViewHolder();
			v.image = (ImageView) view.findViewById(R.id.image);
			v.text = (TextView) view.findViewById(R.id.text);
			view.setTag(v);
		} else {
			view = convertView;

			v = (ViewHolder) view.getTag();
		}

		ApkInfo apk = (ApkInfo) apks.get(position);
		String title = apk.getTitle();
		v.text.setText(title);
		// Image loading is handed to the ImageLoader with the options given to init.
		mImageLoader.displayImage(apk.getImgUrl(), v.image, mOptions);

		return view;
	}

	public void init(List apks, ImageLoader imageLoader, DisplayImageOptions options) {
		this.apks = apks;

		mImageLoader = imageLoader;
		mOptions = options;
	}

	class ViewHolder {
		public TextView text;
		public ImageView image;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ApkInfo apk = (ApkInfo) apks.get(position);
		String downLoadUrl = apk.getDownloadUrl();
		// Rows with a null or empty download URL ignore the tap.
		if (!TextUtils.isEmpty(downLoadUrl)) {
			Common.openUrlByBrowser(mContext, downLoadUrl);
		}
	}
}
