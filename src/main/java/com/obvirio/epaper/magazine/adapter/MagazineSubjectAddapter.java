/*
 * Supplies list rows for subject entries, where each row shows a title, a subtitle, a background
 * image fetched through the image loader, and an icon that appears only for block type 5001. The
 * item list can be replaced by init or setList, grown by addList, or emptied by clear. init must
 * run before any row is drawn, because getView uses the loader and display options that only init
 * assigns. Rows are recycled through a view holder kept as the view's tag.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.entity.MagSubjectInfo;

import java.util.ArrayList;
import java.util.List;

public class MagazineSubjectAddapter extends BaseAdapter {

	private List items;
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private ImageLoader mImageLoader;
	
	private DisplayImageOptions mOptions;
	
	public MagazineSubjectAddapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@SuppressWarnings("unchecked")
	public void addList(List addList){
		// The list is created on first use, so addList works even when neither init nor setList
		// has run. Once either has run, entries are appended to the very list object that was
		// passed in, because only the reference is stored.
		if(items == null){
			items = new ArrayList();
		}
		items.addAll(addList);
	}
	
	public void clear(){
		if(items != null)
		items.clear();
	}
	 
	
	@Override
	public int getCount() {
		// Reports zero rows while no list has been assigned, so the list view can be attached
		// before any data arrives.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// When there is no list, the list is empty, or the position lies past its end, this
		// returns null rather than a row view.
		if(items == null || items.isEmpty() || items.size() <= position){
			return null;
		}
		
		MagazineSubjectAddapterViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.subject_list_item, parent, false);
			holder = new MagazineSubjectAddapterViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.subject_title);
			holder.subtitle = (TextView)convertView.findViewById(R.id.subject_subtitle);
			holder.icon = (ImageView)convertView.findViewById(R.id.subject_icon);
			holder.background = (ImageView)convertView.findViewById(R.id.subject_list_item_background);
			convertView.setTag(holder);
		}else{
			holder = (MagazineSubjectAddapterViewHolder)convertView.getTag();
		}
		
		// Every entry in the list must be a MagSubjectInfo, or this cast throws.
		MagSubjectInfo info = (MagSubjectInfo)getItem(position);
		if(info != null){ 
			holder.title.setText(info.getTitle()); 
			holder.subtitle.setText(info.getSubTitle());
			
			 
				// mImageLoader and mOptions are set only by init, so init must be called before
				// the first row is drawn.
				mImageLoader.displayImage(info.getImageUrl(), holder.background, mOptions);
			 
			
			
			// 只有 5001 类型显示图标
			switch (info.getBlocktype() ) {
				// Every branch sets visibility explicitly, so a recycled row never keeps the
				// previous row's icon. INVISIBLE still reserves the icon's space, which keeps text
				// alignment the same for every block type.
				case 21 :
					holder.icon.setVisibility(View.INVISIBLE);
					break;
				case 5001:
					holder.icon.setVisibility(View.VISIBLE);
					break;
				case 5002:
					holder.icon.setVisibility(View.INVISIBLE);
					break;
				default:
					holder.icon.setVisibility(View.INVISIBLE);	
					 break;
			} 
		}
		
		return convertView;
	}
	
	/**
	 * Replaces the list reference and supplies the image loader and display options that getView
	 * needs for background images.
	 */
	public void init(List items, ImageLoader imageLoader, DisplayImageOptions options){
		this.items = items;
		this.mImageLoader = imageLoader;
		this.mOptions = options;
	}
	
	/**
	 * Swaps only the data and keeps the loader and options that were set earlier.
	 */
	public void setList(List items){
		this.items = items;
	}
}
