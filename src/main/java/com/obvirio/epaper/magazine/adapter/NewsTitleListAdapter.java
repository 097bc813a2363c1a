/*
 * List adapter for news titles: row 0 inflates a head layout whose logo is loaded from mBaseUrl,
 * and the other rows a body layout, each showing a XebNaviNode's text and description. init must
 * supply the ImageLoader and options before the first row is bound. When the logo has loaded, the
 * listener fetches the bitmap again through ImageUtil and sizes the view to the screen width,
 * keeping the aspect ratio.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.html.XebNaviNode;
import com.obvirio.epaper.magazine.utils.ImageUtil;

import java.util.List;

public class NewsTitleListAdapter extends BaseAdapter {

	private final List mContentList;
	final Context mContext;
	final String mBaseUrl;
	ConfigManager cfgMgr;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public NewsTitleListAdapter(Context context, List contentList, String url) {
		mContext = context;
		mContentList = contentList;
		mBaseUrl = url;
		cfgMgr = new ConfigManager(mContext);
	}

	@Override
	public int getCount() {
		return mContentList.size();
	}

	@Override
	public Object getItem(int location) {
		return mContentList.get(location);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mContentList == null || mContentList.isEmpty()
				|| mContentList.size() <= position) {
			return null;
		}

		// convertView is never reused: row 0 and the other rows use different layouts, so every
		// bind inflates a fresh row.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (position == 0) {
			convertView = inflater.inflate(R.layout.news_title_head, parent,
					false);
			ImageView logoView = (ImageView) convertView
					.findViewById(R.id.news_title_head_logo);
			// Depends on init having run, since mImageLoader and mOptions are only set there.
			mImageLoader.displayImage(mBaseUrl, logoView, mOptions,
					new AnimateFirstDisplayListener());

		} else {
			convertView = inflater.inflate(R.layout.news_title_body, parent,
					false);
		}

		TextView titleView = (TextView) convertView
				.findViewById(R.id.news_title_title);
		TextView descView = (TextView) convertView
				.findViewById(R.id.news_title_description);

		String titleStr = ((XebNaviNode) mContentList.get(position))
				.getText() == null ? "" : ((XebNaviNode) mContentList
				.get(position)).getText();
		// The trimmed copy is only tested for emptiness; the untrimmed text is what gets shown,
		// and a blank title leaves the layout's own text in place.
		titleStr = titleStr.trim();
		if (!TextUtils.isEmpty(titleStr)) {
			titleView.setText(((XebNaviNode) mContentList.get(position))
					.getText());
		}
		String descStr = ((XebNaviNode) mContentList.get(position))
				.getDescription() == null ? "" : ((XebNaviNode) mContentList
				.get(position)).getDescription();
		descStr = descStr.trim();
		if (!TextUtils.isEmpty(descStr)) {
			descView.setText(((XebNaviNode) mContentList.get(position))
					.getDescription());
		} else {
			// INVISIBLE keeps the description's space in the row; because rows are never reused,
			// nothing needs to make it visible again.
			descView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (cfgMgr == null) {
					cfgMgr = new ConfigManager(mContext);
				}
				// loadedImage only serves as the success check; the bitmap shown is fetched again
				// from mBaseUrl.
				Bitmap ad = ImageUtil.GetBitmapFromUrl(mContext, mBaseUrl);
				if (ad != null) {
					// 按屏幕宽度等比缩放
					int w = ad.getWidth();
					int h = ad.getHeight();
					int sw = cfgMgr.getWidthPixels();
					// Height keeps the aspect ratio at full screen width: a 640x320 bitmap on a
					// 1080-pixel-wide screen becomes 1080x540.
					int sh = h * sw / w;
					imageView.setLayoutParams(new LinearLayout.LayoutParams(sw, sh));
					imageView.setImageBitmap(ad);
				}
			}
		}
	}

	public void init(ImageLoader imageLoader, DisplayImageOptions options) {
		mImageLoader = imageLoader;
		mOptions = options;
	}

}
