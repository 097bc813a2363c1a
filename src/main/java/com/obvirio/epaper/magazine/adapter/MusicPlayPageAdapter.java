/*
 * Supplies the pages of the music player's ViewPager: page 0 shows the current play list with its
 * name and a tab icon, page 1 inflates a fixed layout, and page 2 holds the lyric list. The page
 * count follows the size of the list given to setList, but each page's content is picked by
 * position alone. A page is inflated anew each time the pager instantiates it, and the fields for
 * its views are overwritten then, so getLrcListView and getLyricAdapter return null until page 2
 * has been built. Row clicks and lyric setup call back into the owning NewMusicFullscreenActivity.
 */
package com.obvirio.epaper.magazine.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.activities.NewMusicFullscreenActivity;
import com.obvirio.epaper.magazine.adapter.subItem.OnItemSubViewClickListener;
import com.obvirio.epaper.magazine.entity.GuidePageItem;
import com.wwj.sb.a.a_2;

import java.util.List;

/**
 * 音乐播放页的ViewPager适配器
 */
public class MusicPlayPageAdapter extends PagerAdapter  {
    
	private static final String TAG_GPA="gpa";

	/**
	 * Only its size is read by getCount, and getItem casts its elements to GuidePageItem;
	 * instantiateItem never looks at the elements.
	 */
	private List mGuidePageList;

	/** 播放列表 */
	private ListView mMusiclist;
	/** 歌词列表 */
	private ListView mLrcListView;
	
	private com.ldw.music.lrc.a_2 mLyricAdapter;
	
	TextView mLrcEmptyView;
	
	/**
	 * 当前列表名称 如：本地音乐
	 */
	TextView mMenuView;
	NewMusicFullscreenActivity mContext;
	public OnItemSubViewClickListener mOnItemSubViewClickListener;
	
	/**
	 * Reassigned each time page 0 is built; the long-click handler reads and writes its c field.
	 */
	a_2 listAdapter;
	boolean isFullScreen =false;

    public MusicPlayPageAdapter(NewMusicFullscreenActivity context) {
        mContext = context;
    }

    public MusicPlayPageAdapter(NewMusicFullscreenActivity context,boolean isfull) {
        mContext = context;
        isFullScreen =isfull;
    }
    
    View createPage0(){
    	View layout = LayoutInflater.from(mContext).inflate(
                R.layout.layout_fullscreen_item, null, false);
		mMusiclist = (ListView) layout
				.findViewById(R.id.playlist_playlist);
		mMenuView = (TextView) layout
				.findViewById(R.id.item_tb_menu);
		// 获取当前播放的列表名
		String menu = App.getApp().getCurMusicListName();
		mMenuView.setText(menu);
		// 如果是本地列表
		int resid;
		// The name is tested against three fixed substrings in order, and the first match picks
		// the icon; a name matching none gets the same icon as the third case.
		if (menu.contains("\u672c\u5730\u97f3\u4e50"))
			resid = R.drawable.tab_localmusicselect2;
		else if (menu.contains("\u6700\u8fd1\u64ad\u653e"))
			resid = R.drawable.tab_recentlyplayselect;
		else if (menu.contains("\u4e0b\u8f7d\u7ba1\u7406"))
			resid = R.drawable.tab_downloadmanagerselect;
		else
			resid = R.drawable.tab_downloadmanagerselect;
		Drawable drawable = mContext.getResources().getDrawable(
				resid);
		// 必须加上否则显示不出来
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mMenuView.setCompoundDrawables(drawable, null, null, null);
		// Built from App's current music list at inflation time, so a page rebuilt later shows
		// whatever list is current then.
		listAdapter =new a_2(
				mContext, App.getApp().getCurMusicList(),isFullScreen);
		mMusiclist.setAdapter(listAdapter);
		// 列表点击监听器
		mMusiclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mContext.playMusic(position);
			}
		});
		// 长按切换选中项
		mMusiclist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Long-pressing the row whose position equals c resets c to -1, and any other row
				// sets c to its position; pressing row 3 twice gives 3, then -1.
				if (listAdapter.c == position)
					listAdapter.c = -1;
				else
					listAdapter.c = position;
				listAdapter.notifyDataSetChanged();
				// Returning true consumes the long press, so the item click listener does not fire
				// as well.
				return true;
			}
		});
    	return layout;
    }
    
    View createPage1(){
    	View layout = LayoutInflater.from(mContext).inflate(
                R.layout.module_music_viewpage, null, false);
    	
    	return layout;
    }
    
    View createPage2(){
    	View layout = LayoutInflater.from(mContext).inflate(
                R.layout.fullscreen_music_lrc, null, false);
    	mLrcListView = (ListView) layout.findViewById(R.id.lyric);
		mLrcEmptyView = (TextView) layout.findViewById(R.id.lyric_empty);
		// A new lyric adapter replaces the earlier one each time this page is inflated, so
		// getLyricAdapter returns the one behind the current page.
		mLyricAdapter = new com.ldw.music.lrc.a_2(mContext);
		mLrcListView.setAdapter(mLyricAdapter);
		mLrcListView.setEmptyView(mLrcEmptyView);

		// 加载动画
		mLrcListView.startAnimation(AnimationUtils.loadAnimation(mContext,
				android.R.anim.fade_in));
        mContext.initLrcView();
		return layout;
    }
    
    @Override
    public int getCount() {
        return mGuidePageList==null?0:mGuidePageList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // 始终重建页面
        return -2;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	View layout = null;
    	switch (position) {
		case 0:
			layout = createPage0();
			break;
		case 1:
			layout = createPage1();
			break;
		case 2:
			layout=createPage2();
			break;
		}
        container.addView(layout, 0);
        return layout;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	if(mGuidePageList!=null&&!mGuidePageList.isEmpty()){
    		((ViewPager) container).removeView((View)object);
    	}
    }
   
    public final OnItemSubViewClickListener getOnItemSubViewClickListener() {
        return mOnItemSubViewClickListener;
    }
 
    public void setOnItemSubViewClickListener(
            OnItemSubViewClickListener listener) {
        mOnItemSubViewClickListener = listener;
    }

    public Object getItem(int index) {
        return mGuidePageList==null?null:(GuidePageItem)mGuidePageList.get(index);
    }

    /**
     * The old list object is cleared before being replaced, so a caller must not keep using a list
     * it passed earlier; passing the same list again skips the clear.
     */
    public void setList(List listGuidePage) {
    	if(mGuidePageList!=null&&mGuidePageList!=listGuidePage){
    		mGuidePageList.clear();
    	}
    	mGuidePageList=listGuidePage;
        notifyDataSetChanged();
    }

    public List getList() {
        return mGuidePageList;
    }
    
	/**
	 * 歌词ListView
	 */
	public ListView getLrcListView() {
		return mLrcListView;
	}

	/**
	 * 歌词资源适配器
	 */
	public com.ldw.music.lrc.a_2 getLyricAdapter() {
		return mLyricAdapter;
	}

}
