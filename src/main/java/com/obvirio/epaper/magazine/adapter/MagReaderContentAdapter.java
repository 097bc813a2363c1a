/*
 * Lists contents rows, each showing a title and an image. The image URL is the base URL followed
 * by the image id at the same position. The content and image-id lists are read in parallel by
 * position, and every list is kept by reference. getCategoryStartIdx returns the Integer stored at
 * the given index of the category-start list. Images load through the shared image loader with
 * fixed options.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;

import java.util.List;

public class MagReaderContentAdapter extends BaseAdapter{
	
	private final Context mContext;
	private final List mContentList;
	
	private List mListIndexImgId;//当前刊物的封面图片url id
	private List categoryStartIdx; 
	
    private final String mBaseUrl;
	
	private final LayoutInflater mInflater;
	DisplayImageOptions mDisplayOptions;
	
	/**
	 * Unboxes the stored Integer, so a null entry or an out-of-range index throws.
	 */
	public int getCategoryStartIdx(int idx) {
		return (Integer)categoryStartIdx.get(idx);
	}

	public MagReaderContentAdapter(Context context, List contentList, List listIndexImgId, List categoryStartIdx, String baseUrl) {
		this.mContext = context;
		this.mContentList = contentList;
		this.mListIndexImgId = listIndexImgId;
		this.categoryStartIdx = categoryStartIdx;
		this.mBaseUrl = baseUrl;
		
		this.mInflater = LayoutInflater.from(this.mContext);
		// No placeholder is set, so a reset view stays blank until its image arrives. Images are
		// scaled to the exact target size in RGB_565 to keep memory down.
		mDisplayOptions = new DisplayImageOptions.Builder()
		   .resetViewBeforeLoading(true).cacheInMemory(true)
		   .imageScaleType(ImageScaleType.EXACTLY)
		   .bitmapConfig(Bitmap.Config.RGB_565)
		   .build();
	}

	@Override
	public int getCount() {
		return mContentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mView = null;
		// mView stays null when the position is outside the list, and getView then returns null.
		if (mContentList != null && !mContentList.isEmpty() && mContentList.size() > position) {
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.mag_reader_content_item, parent, false);
				if (null != convertView) {
					mView = convertView;
				} 
			} else {
				mView = convertView;
			}
		} 
		if (null != mView) {
			TextView tx = (TextView)mView.findViewById(R.id.mag_reader_content_item_title);
			ImageView im = (ImageView)mView.findViewById(R.id.mag_reader_content_item_image);
			
			// Each content entry must be a CharSequence for this cast to succeed.
			tx.setText((CharSequence)mContentList.get(position));
			
			// Images load only when both the id list and the base URL are set. The id list must be
			// at least as long as the content list.
			if (null != mListIndexImgId  && null != mBaseUrl) {
				String url = mBaseUrl + (String)mListIndexImgId.get(position);
				Log.d("++++++++ url = " + url);
				if (!TextUtils.isEmpty(url)) {
					ImageLoader.getInstance().displayImage(url, im, mDisplayOptions);
				}
			}
		}
		
		return mView;
	}

}
