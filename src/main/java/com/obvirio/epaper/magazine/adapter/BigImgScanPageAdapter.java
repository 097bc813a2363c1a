package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;

import java.util.List;

/**
 * Pager over image URLs. The list is kept by reference, so changes made by the caller show after
 * notifyDataSetChanged.
 */
public class BigImgScanPageAdapter
  extends PagerAdapter
  implements View.OnClickListener
{
  /**
   * Implemented by the hosting Context to learn that a page image was tapped.
   */
  public static abstract interface OnSwitchConciseModeListener
  {
    public abstract void onSwitchConciseMoode();
  }

  private static final String TAG_GPA = "gpa";
  private Context mContext;
  private ImageLoader mImageLoader;
  private List mImgUrls;
  private DisplayImageOptions mOptions;
  
  public BigImgScanPageAdapter(Context paramContext, List paramList)
  {
    this.mImgUrls = paramList;
    this.mContext = paramContext;
    this.mImageLoader = ImageLoader.getInstance();
    this.mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_bg).showImageForEmptyUri(R.drawable.img_default_bg).showImageOnFail(R.drawable.img_default_bg).resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
  }
  
  public void destroyItem(ViewGroup paramViewGroup, int paramPosition, Object paramObject)
  {
    // With no URLs the page view is left in the container.
    if ((this.mImgUrls == null) || (this.mImgUrls.isEmpty())) {
      return;
    }
    ((ViewPager)paramViewGroup).removeView((View)paramObject);
  }
  
  public int getCount()
  {
    if (this.mImgUrls == null) {
      return 0;
    }
    return this.mImgUrls.size();
  }
  
  public Object getItem(int paramPosition)
  {
    if (this.mImgUrls == null) {
      return null;
    }
    return this.mImgUrls.get(paramPosition);
  }
  
  /**
   * POSITION_NONE makes the pager rebuild every page on each data change.
   */
  public int getItemPosition(Object paramObject)
  {
    return -2;
  }
  
  public Object instantiateItem(ViewGroup paramViewGroup, int paramPosition)
  {
    Log.d("gpa", "instantiateItem position = " + paramPosition);
    View localView = LayoutInflater.from(this.mContext).inflate(R.layout.adpter_big_img_image, null);
    BigImgScanPageAdapter$ViewHolder localViewHolder = new BigImgScanPageAdapter$ViewHolder(this);
    localViewHolder.img = ((ImageView)localView.findViewById(R.id.big_img));
    localViewHolder.img.setOnClickListener(this);
    // The position is stored as the tag, but onClick does not read it.
    localViewHolder.img.setTag(Integer.valueOf(paramPosition));
    this.mImageLoader.displayImage((String)this.mImgUrls.get(paramPosition), localViewHolder.img, this.mOptions);
    // Index 0 is fine because pages are matched by identity in isViewFromObject, not by child
    // order.
    paramViewGroup.addView(localView, 0);
    return localView;
  }
  
  public boolean isViewFromObject(View paramView, Object paramObject)
  {
    return paramView == paramObject;
  }
  
  /**
   * Taps only have an effect when the hosting Context implements the listener.
   */
  public void onClick(View paramView)
  {
    if ((this.mContext instanceof OnSwitchConciseModeListener)) {
      ((OnSwitchConciseModeListener)this.mContext).onSwitchConciseMoode();
    }
  }
}
