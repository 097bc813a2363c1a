/*
 * Fills a related-news list with a single recycled row layout, the same layout the main news list
 * uses. Each row shows title, subtitle, a day label from fomatterDate, a category label mapped
 * from the item's category, and an image loaded through the shared image loader. The date logic
 * matches the main list adapter: a reference time, set by the caller or fixed on first use,
 * decides the today and yesterday labels.
 */
package com.obvirio.epaper.magazine.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OnlineNewsReaderRelListViewAdapter extends ArrayListAdapter {

	/**
	 * Codes 1 to 4 are handled by getNewsAttrResId; other values yield 0.
	 */
	private final int ATTR_IMPORTANT_NEWS = 0x01;
	private final int ATTR_SUBJECTS = 0x02;
	private final int ATTR_INTERVIEW = 0x03;
	private final int ATTR_DEPTH = 0x04;

	private ImageLoader mImageLoader;

	private DisplayImageOptions mOptions;

	/**
	 * 0 means unset; the first formatted date replaces it with the clock time, and later rows
	 * reuse that value.
	 */
	long currentTimeMills;// 当前的时间

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public OnlineNewsReaderRelListViewAdapter(Activity context) {
		super(context);
		mImageLoader = ImageLoader.getInstance();

		// The default drawable covers loading, an empty URI and failure; the reset clears images
		// left in recycled rows, and RGB_565 halves bitmap memory compared with ARGB_8888.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_bg)
				.showImageForEmptyUri(R.drawable.img_default_bg)
				.showImageOnFail(R.drawable.img_default_bg).resetViewBeforeLoading(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer());
		mOptions = builder.build();
	}

	/**
	 * Example: when a row's first ten characters equal the reference day, it reads 今天; when they
	 * equal the day 86,400,000 ms earlier, it reads 昨天; otherwise the full string is shown.
	 */
	private String fomatterDate(String date) {
		if (TextUtils.isEmpty(date)) {

			return "";
		}

		if (currentTimeMills == 0l) {
			currentTimeMills = System.currentTimeMillis();
		}

		String targetTime = date.substring(0, 10);
		String currentTime = sdf.format(new Date(currentTimeMills));
		String yesterTime = sdf
				.format(new Date(currentTimeMills - (1000 * 60 * 60 * 24)));

		if (targetTime.equals(currentTime)) {
			return "今天";
		}

		if (targetTime.equals(yesterTime)) {
			return "昨天";
		}

		return date;
	}

	/**
	 * 获取新闻属性资源id
	 */
	private int getNewsAttrResId(int type) {
		int result = 0;

		switch (type) {
		case ATTR_IMPORTANT_NEWS:
			result = R.string.news_attr_important_news;
			break;
		case ATTR_SUBJECTS:
			result = R.string.news_attr_subjects;
			break;
		case ATTR_INTERVIEW:
			result = R.string.news_attr_interview;
			break;
		case ATTR_DEPTH:
			result = R.string.news_attr_depth;
			break;
		}

		return result;
	}

	public long getCurrentTimeMills() {
		return currentTimeMills;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OnlineNewsReaderRelListViewAdapter$ViewHolder holder;

		// Out-of-range positions return null without touching convertView.
		if (mList == null || mList.isEmpty() || mList.size() <= position) {
			return null;
		}
		
		// Only one row layout exists, so any convertView passed in carries this holder type.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_onlinenews, parent, false);

			holder = new OnlineNewsReaderRelListViewAdapter$ViewHolder(this);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_onlinenews_item); 
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_onlinenews_item_title);
			holder.subTitle = (TextView) convertView
					.findViewById(R.id.tv_onlinenews_item_subtitle); //副标题
			holder.category = (TextView) convertView
					.findViewById(R.id.tv_news_category); //新闻属性
			holder.time_title = (TextView) convertView
					.findViewById(R.id.tv_news_time_title);//标题上面的时间
			convertView.setTag(holder);
		} else {
			holder = (OnlineNewsReaderRelListViewAdapter$ViewHolder) convertView.getTag();
		}

		OnlineNewsListResultInfo.OnlineNewsResultInfo info = (OnlineNewsListResultInfo.OnlineNewsResultInfo) mList
				.get(position);

		holder.title.setText(info.getTitle());
		holder.subTitle.setText(info.getSubTitle());// 副标题
		holder.time_title.setText(fomatterDate(info.getPubTime())); // 时间

		// 新闻属性
		if (OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_SUBJECT) { // 专题
			holder.category.setText("专题");
		} else if (OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_NEWS) {// 新闻
			holder.category.setText("乐闻");
		} else if (OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_MV) { // 视频
			holder.category.setText("MV");
		} else {
			holder.category.setText("");
		}

		// An empty image string hides the image; otherwise the image is made visible again,
		// because a recycled row may have been hidden before.
		if (info.getImg().length() <= 0) {

			holder.image.setVisibility(View.GONE);

		} else {
			holder.image.setVisibility(View.VISIBLE);

			mImageLoader.displayImage(
					info.getImg(),
					holder.image, mOptions);

		}

		return convertView;
	}

	/**
	 * Setting this fixes the reference day for the labels that follow; 0 resets it to the clock on
	 * the next format.
	 */
	public void setCurrentTimeMills(long currentTimeMills) {
		this.currentTimeMills = currentTimeMills;
	}

}
