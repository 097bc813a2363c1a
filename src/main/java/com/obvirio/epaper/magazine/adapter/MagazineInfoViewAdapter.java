/*
 * Lists magazine categories as rows, each holding a grid of that category's magazines. Callers
 * supply names through updateMagazineCategaoryList and the magazine map through
 * updateMagazineList. getView binds a row's title, attaches an expand/collapse listener and builds
 * a fresh inner adapter via initGridView. Tapping a cell calls startMagazineInfo, which opens
 * MagazineListInfoActivity. The inner adapter and listeners read this class's package-private
 * fields directly.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.activities.MagazineListInfoActivity;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.widget.CustomGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页杂志分类信息 adapter
 */
public class MagazineInfoViewAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	Map mMagazineInfoList; // 以子类Categary 为key ，返回子类别对应的杂志列表。格式如下：
							// subCategory_分类名 -->list<Magazine> 
	List apks;
	/**
	 * Must be a MagazineCategoryShowActivity when add buttons are clicked, since the click
	 * listener casts it to that class.
	 */
	Context mContext;
	final LayoutInflater mInflater;
	/**
	 * Only stored and returned by the accessors below; nothing in this class invokes it.
	 */
	private MagazineInfoViewAdapter$OnItemCategoryChildClickListener mOnItemChildClickListener;
	
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	
	Map mMagazineMoreList; // 每个分类是否展开全部杂志
	DisplayImageOptions mOptions;
	
	public MagazineInfoViewAdapter(Context context) {
		super();
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		apks = new ArrayList();
		
		// Values are Boolean flags keyed by category name, seeded false in
		// updateMagazineCategaoryList and flipped by lvButtonListener.
		mMagazineMoreList = new HashMap();
		
		// The default cover shows while loading, for an empty URI and on failure; RGB_565 uses 2
		// bytes per pixel instead of 4.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mag_cover_default).showImageForEmptyUri(R.drawable.mag_cover_default).showImageOnFail(R.drawable.mag_cover_default)
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}


	/**
	 * For category Travel, the list comes from key subCategory_Travel. Visibility is set in both
	 * branches because a recycled row may have shown or hidden its grid for another category.
	 */
	private void initGridView(MagazineInfoViewAdapter$ViewHolder holder, String category) {
		List currentList = (List) mMagazineInfoList.get("subCategory_"
				+ category);
		if (currentList != null && !currentList.isEmpty()) {
			holder.gridview.setVisibility(View.VISIBLE);

			// A new inner adapter per bind picks up the current expand flag, which is how a toggle
			// takes effect.
			holder.gridview.setAdapter(new MagazineInfoViewAdapter$MagezineInfoOrderedAdapter(
					this, currentList, category));
			holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
		            Magazine magazine = (Magazine) parent.getAdapter().getItem(position);
		            
					// 跳转到显示mag列表信息的activity.
					MagazineInfoViewAdapter.this.startMagazineInfo(magazine, "subCategory_"
							+ category);
					
				}
			});
		} else {
			holder.gridview.setVisibility(View.GONE);
		}

	}

	/**
	 * The category argument already carries the subCategory_ prefix. For subCategory_Travel and id
	 * 17, the cover path is the cache directory plus mag_img_subCategory_Travel_17.
	 */
	final void startMagazineInfo(Magazine mag, String category) {
		
		String cachePath = mContext.getCacheDir().getAbsolutePath();
		String _sep = File.separator;
		String id = mag.getId();
		
        // 跳转到显示mag列表信息的activity.
        Bundle bundle = new Bundle();  
        
        bundle.putSerializable("mag", mag);
        
        // 封面文件绝对路径
        bundle.putString("img_path", cachePath +_sep + "mag_img_"+ category + "_" + id);
        bundle.putString("mode", "mode");
        
        Intent intent = new Intent();                    
        intent.setClass(mContext,
                MagazineListInfoActivity.class); //转向显示列表的activity          
        intent.putExtras(bundle);  
        mContext.startActivity(intent);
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

	public MagazineInfoViewAdapter$OnItemCategoryChildClickListener getOnItemChildClickListener() {
		return mOnItemChildClickListener;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MagazineInfoViewAdapter$ViewHolder holder = null;
		if (convertView ==null) {
			convertView = mInflater.inflate(R.layout.item_magazine_category_grid_2, parent, false);
			holder = new MagazineInfoViewAdapter$ViewHolder(this);

			holder.gridview = (CustomGridView) convertView.findViewById(R.id.gridview);
			
			holder.categorytxt = (TextView) convertView.findViewById(R.id.category_text);
			
			holder.moretext = (TextView) convertView.findViewById(R.id.more_text);
			
			convertView.setTag(holder);
		}else {
			holder = (MagazineInfoViewAdapter$ViewHolder) convertView.getTag();
		}
		
		// 添加button事件监听
		holder.moretext.setOnClickListener(new MagazineInfoViewAdapter$lvButtonListener(this, position));
		
		holder.categorytxt.setText((CharSequence)apks.get(position));
		
		if (mMagazineInfoList != null) {
			initGridView(holder, (String) apks.get(position));
		}
		
		
		return convertView;
	}


	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/**
	 * Keeps existing flags, so an expanded category stays expanded after a refresh while a new one
	 * starts collapsed.
	 */
	public void updateMagazineCategaoryList(List apks) {
		this.apks = apks;
		
		for (int i=0; i<this.apks.size(); i++){
			String category = (String)this.apks.get(i);
			if (!mMagazineMoreList.containsKey(category)) {
				mMagazineMoreList.put(category, false);
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Refreshing rebinds every visible row's grid from the new map through getView.
	 */
	public void updateMagazineList(Map magmap) {
		this.mMagazineInfoList = magmap;

		this.notifyDataSetChanged();
	}
	
	public void setOnItemChildClickListener(MagazineInfoViewAdapter$OnItemCategoryChildClickListener itemChildClickListener) {
		this.mOnItemChildClickListener = itemChildClickListener;
	}

}
