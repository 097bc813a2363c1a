/*
 * Supplies square thumbnail views for a Gallery, one for each news item in the inherited list, and
 * loads each image asynchronously through the shared image loader. The constructor reads the
 * screen width once and builds fixed display options. getView then sizes each cell to about a
 * third of that width. It uses the item's top image URL and falls back to its plain image URL.
 */
package com.obvirio.epaper.magazine.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;

@SuppressLint("NewApi")
public class GalleryImageAdapter extends ArrayListAdapter {
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	int widthPixels;

	int mGalleryItemBackground;

	public GalleryImageAdapter(Activity c) {
		super(c);
		mContext = c;
		mImageLoader = ImageLoader.getInstance();
		// Loading, empty-URL and failure states all show the same default drawable. RGB_565 keeps
		// bitmap memory down, and each view is reset before a load so it does not show the
		// previous picture while the new one arrives.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_top_default_img)
				.showImageForEmptyUri(R.drawable.home_top_default_img)
				.showImageOnFail(R.drawable.home_top_default_img).resetViewBeforeLoading(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		// The width is measured only here, so cell size follows the screen width at construction
		// time.
		DisplayMetrics dm = new DisplayMetrics();  
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i_v = null; 
		// A null or empty list, or a position past its end, returns null instead of a view.
		if (mList != null && !mList.isEmpty() && mList.size() > position) {
			// Cells are square. On a 1080-pixel-wide screen this gives 1080 / 3 - 10 = 350 pixels
			// per side.
			int width = widthPixels / 3 - 10;
			// A new ImageView is built on every call and convertView is never reused.
			i_v = new ImageView(mContext);
			i_v.setLayoutParams(new Gallery.LayoutParams(width, width));
			i_v.setScaleType(ImageView.ScaleType.FIT_XY);
			OnlineNewsResultInfo mOnlineNewsResultInfo = (OnlineNewsResultInfo)mList.get(position);
			// A null or empty top image URL falls back to the item's general image URL.
			if (mOnlineNewsResultInfo.getTopImg() != null && !mOnlineNewsResultInfo.getTopImg().isEmpty()) {

				mImageLoader.displayImage(mOnlineNewsResultInfo.getTopImg(), i_v,
						mOptions);
			} else {

				mImageLoader.displayImage(mOnlineNewsResultInfo.getImg(), i_v,
						mOptions);
			}
			
		}

		return i_v;
	}
}
