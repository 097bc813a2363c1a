/*
 * PagerAdapter that inflates one page per GuidePageItem showing its image, and that also holds the
 * Magazine list passed in by GuidePageActivity. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged rebuilds every page. updateMagazineList flips an editable magazine's
 * selected status between 0 and 1 and refreshes. defaultOrderedAdapter reads mMagazineList and
 * mContext directly from this adapter.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.subItem.OnItemSubViewClickListener;
import com.obvirio.epaper.magazine.entity.GuidePageItem;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.util.List;

public class NewGuidePageAdapter extends PagerAdapter{
    
    private List mGuidePageList;
    
    private static final String TAG_GPA = "gpa";

    
    private MagPrefs mMagPrefs;
    /**
     * Holds the same list object the activity passes in, so status changes made here show in the
     * activity's mMagazineList.
     */
    List mMagazineList;
    Context mContext;
	public OnItemSubViewClickListener mOnItemSubViewClickListener;

	final GuidePageActivity activity ;
	public NewGuidePageAdapter (GuidePageActivity aActivity,Context c,List guidePageList) {
		super ();
		activity = aActivity;
        mGuidePageList = guidePageList;
        mContext = c;
        mMagPrefs = new MagPrefs(c);
	}
	

	
   

    private void updateMagazineList( int index)
    {
    	final Magazine magazine = (Magazine)mMagazineList.get (index);
    	// Magazines that cannot be edited keep their status.
    	if (!magazine.canEdit ())
    		return;	
    	
		 // Statuses other than 0 or 1 are left unchanged.
		 switch (magazine.getSelectedStatus ())
		 {
	     case 0:
			magazine.setSelectedStatus (1);
		    break;
			        	 
		 case 1:
			magazine.setSelectedStatus (0);
		    break;
		}
		 
		// The magazine is removed and re-added at the same index, so list order is kept.
		mMagazineList.remove (index);	
		mMagazineList.add (index, magazine);
		NewGuidePageAdapter.this.notifyDataSetChanged ();
    	
    }
	public void setList(List mList) {
		// The previous list object is emptied in place before being replaced, so any other holder
		// of it now sees it empty.
		if (mGuidePageList != null) {
			mGuidePageList.clear();
		}
		mGuidePageList = mList;
		this.notifyDataSetChanged();
	}

	// ==================Operations==================================================
	
	public List getList() {
		return mGuidePageList;
	}

	// ==================ViewPage's Adapter Override Methods==================================
	// 删除pager里的内容
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With no guide items there is no page view to remove.
		if (null == mGuidePageList || mGuidePageList.isEmpty()) {
			return;
		}
		((ViewPager) container).removeView((View) object);
	}

	// 获取条目(总数)
	@Override
	public int getCount() {
		return null == mGuidePageList ? 0 : mGuidePageList.size();
	}

	public Object getItem(int position) {
		// A position outside the list throws, as List.get does.
		return null == mGuidePageList ? null : (GuidePageItem) mGuidePageList.get(position);
	}

	// 获取当前view itemposition
	@Override
	public int getItemPosition(Object objct) {
		// position none: pages are rebuilt on every data change
		return -2;
	}

	// 初始化pager的内容
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Log.d(TAG_GPA, "instantiateItem position = " + position);
		// Inflated without a parent; it is attached to the container below.
		View root = LayoutInflater.from(mContext).inflate(R.layout.view_pager_item, null);

		NewGuidePageAdapterViewHolder  mViewHolder = new NewGuidePageAdapterViewHolder(NewGuidePageAdapter.this);
		mViewHolder.imgtip = (ImageView)root.findViewById(R.id.imgtip);
		GuidePageItem tempGuidePageItem =  (GuidePageItem) mGuidePageList.get(position);
		// An imgRid of -1 leaves the layout's own image.
		if(tempGuidePageItem.imgRid!=-1){
			mViewHolder.imgtip.setImageResource(tempGuidePageItem.imgRid);
		}
		// The root view itself is returned as the page key, which is why isViewFromObject compares
		// by identity.
		container.addView(root, 0);
		return root;
	}

	public void setDefaultOrderedMagazineData ( List aMagazineList)
	{
		this.mMagazineList = aMagazineList;	
		this.notifyDataSetChanged ();
	}
	// 判断当前pager
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	public void setOnItemSubViewClickListener(OnItemSubViewClickListener listener) {
		mOnItemSubViewClickListener = listener;
	}
	
	public final OnItemSubViewClickListener getOnItemSubViewClickListener() {
		return mOnItemSubViewClickListener;
	}

}
