/*
 * Pages through a list of image URLs, inflating a fresh page in instantiateItem and filling it
 * through the shared ImageLoader instance. A default background shows while loading, for empty
 * URLs and on failure, images are cached in memory and decoded as RGB_565. Tapping an image asks
 * the hosting Context, when it implements OnSwitchConciseModeListener, to switch mode.
 */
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

public class BigImgScanPageAdapter
  extends PagerAdapter
  implements View.OnClickListener
{
  public static abstract interface OnSwitchConciseModeListener
  {
    public abstract void onSwitchConciseMoode();
  }

  private static final String TAG_GPA = "gpa";
  private Context mContext;
  private ImageLoader mImageLoader;
  private List mImgUrls;
  private DisplayImageOptions mOptions;
  
  public BigImgScanPageAdapter(Context context, List imgUrls)
  {
    this.mImgUrls = imgUrls;
    this.mContext = context;
    this.mImageLoader = ImageLoader.getInstance();
    this.mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_bg).showImageForEmptyUri(R.drawable.img_default_bg).showImageOnFail(R.drawable.img_default_bg).resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
  }
  
  /**
   * The container is cast to ViewPager, so this adapter has to be attached to one; with a null or
   * empty URL list the page view is not removed.
   */
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    if ((this.mImgUrls == null) || (this.mImgUrls.isEmpty())) {
      return;
    }
    ((ViewPager)container).removeView((View)object);
  }
  
  public int getCount()
  {
    if (this.mImgUrls == null) {
      return 0;
    }
    return this.mImgUrls.size();
  }
  
  public Object getItem(int position)
  {
    if (this.mImgUrls == null) {
      return null;
    }
    return this.mImgUrls.get(position);
  }
  
  public int getItemPosition(Object object)
  {
    // -2 is PagerAdapter.POSITION_NONE, so every page is treated as gone and rebuilt after
    // notifyDataSetChanged.
    return -2;
  }
  
  public Object instantiateItem(ViewGroup container, int position)
  {
    Log.d("gpa", "instantiateItem position = " + position);
    View view = LayoutInflater.from(this.mContext).inflate(R.layout.adpter_big_img_image, null);
    BigImgScanPageAdapter$ViewHolder holder = new BigImgScanPageAdapter$ViewHolder(this);
    holder.img = ((ImageView)view.findViewById(R.id.big_img));
    holder.img.setOnClickListener(this);
    holder.img.setTag(Integer.valueOf(position));
    this.mImageLoader.displayImage((String)this.mImgUrls.get(position), holder.img, this.mOptions);
    // The inflated page itself is returned as the key object for this position.
    container.addView(view, 0);
    return view;
  }
  
  public boolean isViewFromObject(View view, Object object)
  {
    // Pages match their keys by identity because instantiateItem returns the page view as its own
    // key.
    return view == object;
  }
  
  public void onClick(View v)
  {
    // Does nothing when the Context does not implement the listener.
    if ((this.mContext instanceof OnSwitchConciseModeListener)) {
      ((OnSwitchConciseModeListener)this.mContext).onSwitchConciseMoode();
    }
  }
}
