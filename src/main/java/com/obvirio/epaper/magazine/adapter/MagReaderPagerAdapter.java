/*
 * Pages full-size images in a ViewPager from a list of URL strings. Each page is a new ImageView
 * added to the container and returned as its own key. isViewFromObject matches pages by identity,
 * and destroyItem removes that same view. Images load through the shared image loader, which shows
 * the loading drawable while waiting and on failure.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;

import java.util.List;

public class MagReaderPagerAdapter extends PagerAdapter{
	private List mList = null;
	private Context mContext = null;
	private Drawable mloadingDrawable = null;
	private Drawable mfallbackDrawable = null;
	private DisplayImageOptions mDisplayOptions = null;

	/**
	 * The list is kept by reference. getCount reads its size directly, so data must be non-null
	 * before the pager asks for a count.
	 */
	public MagReaderPagerAdapter(Context c, List data) {
		mList = data;
		mContext = c;
		mDisplayOptions = new DisplayImageOptions.Builder()
		   .showImageOnLoading(R.drawable.mag_reader_loading_default)
		   .showImageOnFail(R.drawable.mag_reader_loading_default)
		   .resetViewBeforeLoading(true).cacheInMemory(true)
		   .imageScaleType(ImageScaleType.EXACTLY)
		   .bitmapConfig(Bitmap.Config.RGB_565)
		   .build();
	}
	
	private Drawable getLoadingDrawable()
	{
		
		return null;
	}
	
	private Drawable getFallbackDrawable()
	{
		return null;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView iv = (ImageView)object;
		((ViewPager) container).removeView(iv);
		Log.d("pager adapter-----destroyItem ViewGroup");
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d("pager adapter-----instantiateItem ViewGroup");
		// Views are not recycled: every page gets a fresh ImageView, and the one removed in
		// destroyItem is dropped.
		ImageView iv = new ImageView(mContext);
		// FIT_XY stretches the image to fill the page without keeping its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		String url = (String)mList.get(position);
		ImageLoader.getInstance().displayImage(url, iv, mDisplayOptions);
		((ViewPager) container).addView(iv, 0);
		return iv;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
