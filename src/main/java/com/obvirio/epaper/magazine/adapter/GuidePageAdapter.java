/*
 * Pages a ViewPager through guide pages, each inflated from the same layout and showing its item's
 * image resource. Only pages whose item enables the button also show a grid of magazines, an
 * auto-login checkbox and a button. The grid reads the list given to
 * setDefaultOrderedMagazineData. Tapping an editable magazine toggles its selected status and
 * calls notifyDataSetChanged, and because getItemPosition reports every page as gone, the pager
 * rebuilds the pages and the grid redraws with new colours. The checkbox writes straight to
 * preferences, and the button forwards to the listener set with setOnItemSubViewClickListener.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.subItem.ItemSubViewOnClick;
import com.obvirio.epaper.magazine.adapter.subItem.OnItemSubViewClickListener;
import com.obvirio.epaper.magazine.entity.GuidePageItem;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.util.List;

public class GuidePageAdapter extends PagerAdapter {	
	
	private static final String TAG_GPA = "gpa";

    private List mGuidePageList;//向导页面集合

    Context mContext;
	/**
	 * Receives button clicks from enabled pages; clicks are dropped while it is null.
	 */
	public OnItemSubViewClickListener mOnItemSubViewClickListener;
	
	/**
	 * Holds the auto-login flag that enabled pages read when built and write when the checkbox
	 * changes.
	 */
	MagPrefs mMagPrefs;

	//编辑刊物列表
	List mMagazineList;

	public GuidePageAdapter(Context context, List guidePageItemList) {
        super();
        mGuidePageList = guidePageItemList;
        this.mContext = context;	
        mMagPrefs = new MagPrefs(mContext);        
    }
 
	
	/**
	 * Hides the grid when no magazine list has been set or it is empty. Otherwise it attaches a
	 * fresh adapter over the shared list and a click handler that toggles the tapped entry.
	 */
	private void initGridView(ViewHolder viewHodler) {
		if (null ==  mMagazineList ||  mMagazineList.isEmpty()) {
			 viewHodler.gridview.setVisibility(View.GONE);
		} else {
			viewHodler.gridview.setVisibility(View.VISIBLE);
			
			viewHodler.gridview.setAdapter(new defaultOrderedAdapter());
			
			viewHodler.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(android.widget.AdapterView<?> adapterView, View view, final int position, long id) {
					Log.d(TAG_GPA, "instantiateItem onItemClick  position = " + position);
					updateMagazineList(position);
				}
			});			
			
		}		
	}

	
	//更新刊物列表
	final void updateMagazineList(final int position) {
		// Magazines that cannot be edited ignore taps. For editable ones, status 0 becomes 1 and 1
		// becomes 0. Any other status is left as it is, but the entry is still re-stored and the
		// pages refreshed.
		Magazine _magazine = (Magazine) mMagazineList.get(position);
		if (_magazine.canEdit()) {
			int status = _magazine.getSelectedStatus();
			switch (status) {
			case 0:
				_magazine.setSelectedStatus(1);
				break;
			case 1:
				_magazine.setSelectedStatus(0);
				break;
			}
			// Removing and re-adding at the same index keeps the list order. notifyDataSetChanged
			// then makes the pager rebuild every page, since getItemPosition reports each one as
			// gone.
			mMagazineList.remove(position);
			mMagazineList.add(position, _magazine);
			notifyDataSetChanged();			
		}		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page view is removed only while the guide list is non-null and non-empty.
		if (mGuidePageList != null && !mGuidePageList.isEmpty()) {
			((ViewPager) container).removeView((View)object);
		}
	}

	@Override
	public int getCount() {
		return mGuidePageList == null ? 0 : mGuidePageList.size();
	}
	
	public Object getItem(int position) {
		return mGuidePageList == null ? null : (GuidePageItem)mGuidePageList.get(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are recreated on every data change
		return -2;
	}
	
	public List getList() {
		return mGuidePageList;
	}
	
	public final OnItemSubViewClickListener getOnItemSubViewClickListener() {
		return mOnItemSubViewClickListener;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d(TAG_GPA, "instantiateItem position = " + position);
		// A new page is inflated on each call and added to the container at index 0 below. The
		// returned view is the key object that isViewFromObject compares by identity.
		View view = LayoutInflater.from(mContext).inflate(R.layout.page_show, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.gridview = (GridView) view.findViewById(R.id.gridview_edit_mag);
		viewHolder.imgtip = (ImageView) view.findViewById(R.id.imgtip);
		viewHolder.autoTokenLogin = (CheckBox) view.findViewById(R.id.auto_token_login);
		viewHolder.imgbtn = (Button) view.findViewById(R.id.img_btn);
		
		// Assumes the guide list is non-null and holds a GuidePageItem at this position.
		GuidePageItem item = (GuidePageItem) mGuidePageList.get(position);
		
		// The button click is passed on only when a sub-view listener is set; otherwise nothing
		// happens.
		viewHolder.imgbtn.setOnClickListener(new ItemSubViewOnClick(view, position, container){
			public void onClick(View v) {
				if (null != mOnItemSubViewClickListener) {
					mOnItemSubViewClickListener.onItemSubViewClick(convertView, position, convertView, parent, null);
				}
			}
		});
		// The listener is attached before setChecked below, so restoring a saved true value fires
		// it and writes that same value back to preferences.
		viewHolder.autoTokenLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG_GPA, "onCheckedChanged() isChecked = " + isChecked);
				mMagPrefs.setAutoTokenLogin(isChecked);
			}
		});
		// -1 means the item has no image, and the layout's own image stays.
		if (item.imgRid != -1) {
			viewHolder.imgtip.setImageResource(item.imgRid);
		}
		
		// Only pages with the button enabled show the grid, checkbox and button; all other pages
		// hide all three.
		if (item.isEnableButton) {
			Log.d(TAG_GPA, "instantiateItem() mMagPrefs.getAutoTokenLogin() = " + mMagPrefs.getAutoTokenLogin());
			initGridView(viewHolder);
			viewHolder.autoTokenLogin.setVisibility(View.VISIBLE);
			viewHolder.autoTokenLogin.setChecked(mMagPrefs.getAutoTokenLogin());
			viewHolder.imgbtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.gridview.setVisibility(View.GONE);
			viewHolder.autoTokenLogin.setVisibility(View.GONE);
			viewHolder.imgbtn.setVisibility(View.GONE);
		}
		
		container.addView(view, 0);
		return view;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

    /**
     * Stores the list by reference, so taps in the grid change entries of this same list in place.
     */
    public void setDefaultOrderedMagazineData(List mList) {
    	mMagazineList = mList;
    	notifyDataSetChanged();
    }

	/**
	 * Clears the old list in place before replacing it, so any other code still holding that list
	 * sees it emptied.
	 */
	public void setList(List list) {
		if (mGuidePageList != null) {
			mGuidePageList.clear();
		}
        mGuidePageList = list;
        notifyDataSetChanged();
    }

	public void setOnItemSubViewClickListener(OnItemSubViewClickListener l) {
	     mOnItemSubViewClickListener = l;
    }
	
	/**
	 * Holds a page's sub-views only while instantiateItem runs; it is never stored as a view tag.
	 */
	class ViewHolder {
		public GridView gridview;
		public ImageView imgtip;
		public CheckBox autoTokenLogin;
		public Button imgbtn;
	}

	/**
	 * Draws each magazine as a text button. It is gray when the magazine cannot be edited, blue
	 * when selected (status 1) and orange when unselected (status 0). Any other status keeps the
	 * layout's own background.
	 */
	class defaultOrderedAdapter extends BaseAdapter {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {										
			Magazine _item = (Magazine) mMagazineList.get(position);
	        // A new layout is inflated for every cell and convertView is not reused.
	        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.custom_btn_layout, null);
	        TextView btn = (TextView) layout.findViewById(R.id.btn_custom);
	        btn.setText(_item.getProductName());
	        if (!_item.canEdit()) {
	        	btn.setBackgroundResource(R.drawable.btn_custom_gray_bg);
	        } 
	        else {
	        	if (_item.getSelectedStatus() == 1) {
	        		btn.setBackgroundResource(R.drawable.btn_custom_blue_bg);
	        	} else if (_item.getSelectedStatus() == 0) {
	        		btn.setBackgroundResource(R.drawable.btn_custom_orange_bg);
	        	}
	        }		     
	        
			return layout;
		}
		
		@Override
		public long getItemId(int arg0) {
			return mMagazineList.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			return mMagazineList.size();
		}
		
		@Override
		public int getCount() {
			return mMagazineList.size();
		}
	}
}
