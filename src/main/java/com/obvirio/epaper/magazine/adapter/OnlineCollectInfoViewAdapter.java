/*
 * Shows a list of saved online news items, each with its title, subtitle, an attribute label, a
 * category tag, a thumbnail and a delete button. getView inflates or recycles a row and fills it
 * from the item at that position. It also gives the row's delete button a listener that holds the
 * position. A click calls removeItem, which turns the item into an OnlineNewsInfo, deletes it
 * through App, tells the owning CollectViewActivity, and redraws. The viewHolder field is shared
 * by getView and the click listener.
 */
package com.obvirio.epaper.magazine.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.activities.CollectViewActivity;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OnlineCollectInfoViewAdapter extends ArrayListAdapter {
	static final int VTYPE_LIST = 0;
	private final int ATTR_IMPORTANT_NEWS = 1;
	private final int ATTR_SUBJECTS = 2;
	private final int ATTR_INTERVIEW = 3;
	private final int ATTR_DEPTH = 4;

	/**
	 * Index of the row whose divider line is shown; -1 means none. removeItem resets it after a
	 * deletion.
	 */
	public int currentPosition = -1;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private ImageLoader mImageLoader;
	CollectViewActivity mContext;
	/**
	 * Set on every getView call, so it always points at the holder of the last bound row.
	 * lvButtonListener reads the delete button id from it.
	 */
	OnlineCollectInfoViewAdapter$ViewHolder viewHolder = null;
	private DisplayImageOptions mOptions;

	public OnlineCollectInfoViewAdapter(Activity context) {
		super(context);
		this.mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_bg).showImageForEmptyUri(R.drawable.img_default_bg).showImageOnFail(R.drawable.img_default_bg).resetViewBeforeLoading(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		// The constructor needs the activity to be a CollectViewActivity, because removeItem calls
		// back into it; any other Activity fails this cast.
		mContext = (CollectViewActivity) context;
	}

	long currentTimeMills;

	public long getCurrentTimeMills() {
		return currentTimeMills;
	}

	public void setCurrentTimeMills(long currentTimeMills) {
		this.currentTimeMills = currentTimeMills;
	}

	/**
	 * format pub time
	 */
	private String fomatterDate(String time) {
		// Null or empty input gives an empty string before any substring is taken.
		if (TextUtils.isEmpty(time)) {
			return "";
		}

		// The reference time is cached. It is filled in with the current time on the first call
		// and reused after that, unless setCurrentTimeMills changes it.
		if (currentTimeMills == 0) {
			currentTimeMills = System.currentTimeMillis();
		}

		// Expects the time to start with a yyyy-MM-dd date; a string shorter than 10 characters
		// throws StringIndexOutOfBoundsException.
		String date = time.substring(0, 10);
		String today = sdf.format(new Date(currentTimeMills));
		// Yesterday is the reference time minus 86,400,000 ms, formatted the same way. A match
		// returns the yesterday label; anything else returns the input unchanged.
		String yestoday = sdf.format(new Date(currentTimeMills - 24 * 3600 * 1000));

		if (date.equals(today)) {
			return "今天";
		} else if (date.equals(yestoday)) {
			return "昨天";
		}
		return time;
	}

	private int getNewsAttrResId(final int attr) {

		// Attribute codes 1 to 4 map to string resources; any other code leaves 0, which getView
		// treats as "hide the attribute label".
		int resId = 0;
		switch (attr) {
		case ATTR_IMPORTANT_NEWS:
			resId = R.string.news_attr_important_news;
			break;
		case ATTR_SUBJECTS:
			resId = R.string.news_attr_subjects;
			break;
		case ATTR_INTERVIEW:
			resId = R.string.news_attr_interview;
			break;
		case ATTR_DEPTH:
			resId = R.string.news_attr_depth;
			break;
		}
		return resId;
	}

	@Override
	public int getItemViewType(final int position) {
		// There is a single row layout, so this must stay below getViewTypeCount, which is 1.
		return VTYPE_LIST;
	}

	public OnlineNewsInfo OnlineNewsResultToInfo(OnlineNewsListResultInfo.OnlineNewsResultInfo mInfo) {
		OnlineNewsInfo info = new OnlineNewsInfo();
		info.setId(mInfo.getId());
		// The creation time is the moment of conversion, not a value copied from the source item.
		info.setCeateTaskTime(System.currentTimeMillis());
		info.setTitle(mInfo.getTitle());
		info.setSubTitle(mInfo.getSubTitle());
		info.setUrl(mInfo.getUrl());
		info.setImg(mInfo.getImg());
		info.setBigImg(mInfo.getBigImg());
		info.setPubTime(mInfo.getPubTime());
		info.setProductName(mInfo.getProductName());
		info.setTopImg(mInfo.getTopImg());
		info.setTop(mInfo.isTop());
		info.setAttr(mInfo.getAttr());
		info.setTopicUrl(mInfo.getTopicUrl());
		info.setCommentUrl(mInfo.getCommentUrl());
		info.setCnum(mInfo.getCnum());
		info.setSubjectHref(mInfo.getSubjectHref());
		info.setCategory(mInfo.getCategory());
		info.setCommendNewsUrl(mInfo.getCommendNewsUrl());
		info.setCommendCmmentUrl(mInfo.getCommendCmmentUrl());
		return info;
	}

	@Override
	public View getView(final int position, final View vi, final ViewGroup parent) {
		View view = vi;
		// An empty list or an out-of-range position returns null instead of a row.
		if (mList == null || mList.isEmpty() || mList.size() <= position) {
			return null;
		}

		// A new row is inflated and its views are cached in a tag; a recycled row gets its holder
		// back from that tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_collect_news_list, parent, false);
			viewHolder = new OnlineCollectInfoViewAdapter$ViewHolder(this);
			viewHolder.image = (ImageView) view.findViewById(R.id.list_item_img);
			viewHolder.title = (TextView) view.findViewById(R.id.list_item_title);
			viewHolder.subTitle = (TextView) view.findViewById(R.id.list_item_desc);
			viewHolder.attr = (TextView) view.findViewById(R.id.list_item_attr);
			viewHolder.category = (TextView) view.findViewById(R.id.list_item_category);
			viewHolder.comment = (TextView) view.findViewById(R.id.list_item_comment);
			viewHolder.attr_img = (ImageView) view.findViewById(R.id.list_attr_img);
			viewHolder.line = view.findViewById(R.id.view_line);
			viewHolder.ImageDelete = (Button) view.findViewById(R.id.btnImageDelete);
			view.setTag(viewHolder);
		} else {
			viewHolder = (OnlineCollectInfoViewAdapter$ViewHolder) view.getTag();
		}

		OnlineNewsListResultInfo.OnlineNewsResultInfo info = (OnlineNewsListResultInfo.OnlineNewsResultInfo) mList.get(position);

		viewHolder.title.setText(info.getTitle());

		viewHolder.subTitle.setText(info.getSubTitle());
		// The comment count view is hidden in every row.
		viewHolder.comment.setVisibility(View.GONE);
		final int attrResId = getNewsAttrResId(info.getAttr());
		if (attrResId == 0) {
			viewHolder.attr.setVisibility(View.GONE);
		} else {
			viewHolder.attr.setVisibility(View.VISIBLE);
			viewHolder.attr.setText(attrResId);
		}
		// The category is checked after the attribute label, so a subject item hides the label
		// that was just shown. Video items show only the attr_img badge.
		if (OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_SUBJECT) {
			viewHolder.category.setVisibility(View.VISIBLE);
			viewHolder.category.setText("专题");
			viewHolder.attr.setVisibility(View.GONE);
			viewHolder.attr_img.setVisibility(View.GONE);
		} else if (OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_MV) {
			viewHolder.category.setVisibility(View.GONE);
			viewHolder.attr_img.setVisibility(View.VISIBLE);
		} else {
			viewHolder.category.setVisibility(View.GONE);
			viewHolder.attr_img.setVisibility(View.GONE);
		}
		// 异步显示图片
		mImageLoader.displayImage(info.getImg(), viewHolder.image, mOptions);
		// A new listener is made on every bind, so a recycled row deletes its current position,
		// not the one it was first bound to.
		viewHolder.ImageDelete.setOnClickListener(new OnlineCollectInfoViewAdapter$lvButtonListener(this, position));

		// Only the row at currentPosition shows its divider; every other row hides it, so recycled
		// rows don't keep a stale line.
		if (position == currentPosition) {
			viewHolder.line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public void removeItem(int position) {
		// The item is rebuilt as an OnlineNewsInfo so App can find the saved entry to delete.
		OnlineNewsInfo info = OnlineNewsResultToInfo((OnlineNewsListResultInfo.OnlineNewsResultInfo) mList.get(position));
		App.getApp().DelOnlineNewsInfoList(info);
		mContext.removeItem();
		// Clearing the highlight before notifyDataSetChanged stops the divider from landing on
		// whichever item moves into the deleted slot.
		currentPosition = -1;
		notifyDataSetChanged();
	}
}
