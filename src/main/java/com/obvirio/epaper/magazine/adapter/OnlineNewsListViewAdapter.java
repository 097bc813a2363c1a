/*
 * Feeds a news list view with five row kinds chosen per position: caller-supplied head views for
 * the first two slots, big-image and multi-image rows chosen by the item's category, and recycled
 * plain rows. getItemViewType picks the kind and getView dispatches on it, so both must agree with
 * getViewTypeCount. Plain rows reuse their views through a tagged holder, while big-image and
 * multi-image rows are inflated afresh on every call. Publish times in plain rows pass through
 * fomatterDate, which compares them with a reference time that the caller sets or that is fixed on
 * first use.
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

public class OnlineNewsListViewAdapter extends ArrayListAdapter {

	/**
	 * Attribute codes 1 to 4 understood by getNewsAttrResId; any other code maps to resource id 0.
	 */
	private final int ATTR_IMPORTANT_NEWS = 0x01;
	private final int ATTR_SUBJECTS = 0x02;
	private final int ATTR_INTERVIEW = 0x03;
	private final int ATTR_DEPTH = 0x04;

	/**
	 * Reference time for the today and yesterday labels; 0 means unset, and the first formatted
	 * date then fixes it to the clock time, so labels stay relative to that moment until
	 * setCurrentTimeMills changes it.
	 */
	long currentTimeMills;// 当前的时间

	View mHeadView; // 首导航ChildPage
	View mHead1View;
	View mHead2View; // 大图子页
	View mHead3View; // 多图子页
	/**
	 * View type ids must stay within 0 to 4, matching the count of 5 returned by getViewTypeCount.
	 */
	static final int VTYPE_HEAD = 0; // 首导航ChildPage类型
	static final int VTYPE_HEAD1 = 1; // 首导航ChildPage类型
	static final int VTYPE_HEAD2 = 2; // 大图子页 ChildPage 类型
	static final int VTYPE_HEAD3 = 3; // 多图子页 ChildPage 类型
	static final int VTYPE_LIST = 4; // 新闻list类型

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	/**
	 * Day-only pattern whose output is compared with the first ten characters of a publish time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public OnlineNewsListViewAdapter(Activity context) {
		super(context);
		mImageLoader = ImageLoader.getInstance();

		// Every load shows img_default_bg while loading, for an empty URI and on failure;
		// resetting before load clears the bitmap left in a recycled row, and RGB_565 stores two
		// bytes per pixel instead of four.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_bg)
				.showImageForEmptyUri(R.drawable.img_default_bg)
				.showImageOnFail(R.drawable.img_default_bg).resetViewBeforeLoading(true).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer());
		mOptions = builder.build();
	}

	/**
	 * Turns a publish time into 今天 or 昨天 when its day prefix matches the reference day or the day
	 * one day earlier, and otherwise returns it unchanged; a null or empty input gives an empty
	 * string.
	 */
	private String fomatterDate(String date) {
		if (TextUtils.isEmpty(date)) {

			return "";
		}

		if (currentTimeMills == 0l) {
			currentTimeMills = System.currentTimeMillis();
		}

		// Only the yyyy-MM-dd prefix takes part in the comparison, so a value of the form
		// yyyy-MM-dd HH:mm is matched by its day alone.
		String targetTime = date.substring(0, 10);
		String currentTime = sdf.format(new Date(currentTimeMills));
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which fits in an int before being
		// subtracted from the long reference time.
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
		// Types outside 1 to 4 match no case and leave the result at 0.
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

	/**
	 * 获取列表项的视图类型
	 */
	@Override
	public int getItemViewType(int position) {
		OnlineNewsListResultInfo.OnlineNewsResultInfo info = (OnlineNewsListResultInfo.OnlineNewsResultInfo) mList
				.get(position);
		// A null title marks the placeholder entry that stands for a head view; position 0 becomes
		// the first head only while mHeadView is set, and position 1 the second only while
		// mHead1View is set.
		if (mHeadView != null && position == 0 && mList != null
				&& ((OnlineNewsListResultInfo.OnlineNewsResultInfo) mList
						.get(position)).getTitle() == null) {
			return VTYPE_HEAD;
		} else if (mHead1View != null && position == 1 && mList != null
				&& ((OnlineNewsListResultInfo.OnlineNewsResultInfo) mList
						.get(position)).getTitle() == null) {

			return VTYPE_HEAD1;
		} else {
			// Every other row, including slots 0 and 1 whose item has a title, is classed by its
			// category: big image gives VTYPE_HEAD2, multi-image gives VTYPE_HEAD3, and anything
			// else gives VTYPE_LIST.
			if (info != null) {
				if (OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_BIGIMG) {// 大图类型
					return VTYPE_HEAD2;
				} else if (OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_MULTIMG) { // 多图类型
					return VTYPE_HEAD3;
				}
			}
			return VTYPE_LIST;
		}
	}

	/**
	 * 获取listView类型数
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OnlineNewsListViewAdapter$ViewHolder holder;

		// Positions outside the list produce null instead of a row.
		if (mList == null || mList.isEmpty() || mList.size() <= position) {
			return null;
		}

		switch (getItemViewType(position)) {
		case VTYPE_HEAD:
			// Head views are returned as the same instance the caller set, whatever convertView
			// holds.
			return getmHeadView();
		case VTYPE_HEAD1:
			return getmHead1View();
		case VTYPE_HEAD2:
			return getmHead2View(position, convertView, parent); // 大图子页
		case VTYPE_HEAD3:
			return getmHead3View(position, convertView, parent);
		default:
			// Only plain rows reach this branch, and the list hands back a convertView of the same
			// view type, so the tag read below holds this holder type.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_list_onlinenews, parent, false);

				holder = new OnlineNewsListViewAdapter$ViewHolder(this);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_onlinenews_item);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_onlinenews_item_title);
				holder.subTitle = (TextView) convertView
						.findViewById(R.id.tv_onlinenews_item_subtitle);
				holder.category = (TextView) convertView
						.findViewById(R.id.tv_news_category);
				holder.time_title = (TextView) convertView
						.findViewById(R.id.tv_news_time_title);
				convertView.setTag(holder);
			} else {
				holder = (OnlineNewsListViewAdapter$ViewHolder) convertView.getTag();
			}

			OnlineNewsListResultInfo.OnlineNewsResultInfo info = (OnlineNewsListResultInfo.OnlineNewsResultInfo) mList
					.get(position);

			holder.title.setText(info.getTitle());
			holder.subTitle.setText(info.getSubTitle());// 副标题
			holder.time_title.setText(fomatterDate(info.getPubTime())); // 时间

			// The category label shows the channel text, not a mapped attribute string.
			holder.category.setText(info.getChannel());
			// Rows in the no-image category collapse the image with GONE; all other rows show it
			// again and load getImg, which the options replace with the default drawable while
			// loading or on failure.
			if (OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_NOIMG) {

				holder.image.setVisibility(View.GONE);
			} else {

				holder.image.setVisibility(View.VISIBLE);

				mImageLoader.displayImage(
						info.getImg(),
						holder.image, mOptions);

			}

		}

		return convertView;
	}

	public View getmHead1View() {
		return mHead1View;
	}

	/**
	 * Inflates a new big-image row on every call and overwrites convertView, so these rows are not
	 * reused; the image source is topImg when non-empty, else bigImg when non-null, else img, and
	 * the publish time is shown raw rather than through fomatterDate.
	 */
	public View getmHead2View(int postion, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.onlinereader_head2_big_item, parent, false);
		OnlineNewsListViewAdapter$ViewHolderBig bigHolder = new OnlineNewsListViewAdapter$ViewHolderBig(this);
		bigHolder.mBigImage = (ImageView) convertView
				.findViewById(R.id.iv_onlinereader_category_bigitem);
		bigHolder.mTitle = (TextView) convertView
				.findViewById(R.id.tv_onlinenews_item_title);
		bigHolder.mTime_title = (TextView) convertView
				.findViewById(R.id.tv_news_time_title);
		convertView.setTag(bigHolder);

		OnlineNewsListResultInfo.OnlineNewsResultInfo info = (OnlineNewsListResultInfo.OnlineNewsResultInfo) mList
				.get(postion);
		if (info != null) {
			if (info.getTopImg() != null && !info.getTopImg().isEmpty()) {
				ImageLoader.getInstance().displayImage(
						info.getTopImg(),
						bigHolder.mBigImage, mOptions);
			} else {
				if (info.getBigImg() != null) {
					ImageLoader.getInstance().displayImage(
							info.getBigImg(),
							bigHolder.mBigImage,
							mOptions);
				} else {

					ImageLoader.getInstance().displayImage(
							info.getImg(),
							bigHolder.mBigImage,
							mOptions);
				}

			}
			bigHolder.mTitle.setText(info.getTitle() != null ? info.getTitle()
					: "");
			bigHolder.mTime_title.setText(info.getPubTime());
		}
		return convertView;

	}

	/**
	 * Uses the same fresh inflation as getmHead2View; the three image slots take bigImg, img and
	 * topImg in that order, and a missing URI falls back to the loader's empty-URI drawable.
	 */
	public View getmHead3View(int postion, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.onlinereader_head3_mult_item, parent, false);

		OnlineNewsListViewAdapter$ViewHolderMult holder = new OnlineNewsListViewAdapter$ViewHolderMult(this);
		holder.mBigImage1 = (ImageView) convertView
				.findViewById(R.id.iv_onlinereader_category_multbigitem1);
		holder.mBigImage2 = (ImageView) convertView
				.findViewById(R.id.iv_onlinereader_category_multbigitem2);
		holder.mBigImage3 = (ImageView) convertView
				.findViewById(R.id.iv_onlinereader_category_multbigitem3);
		holder.mTitle = (TextView) convertView
				.findViewById(R.id.tv_onlinenews_item_title);
		holder.mTime_title = (TextView) convertView
				.findViewById(R.id.tv_news_time_title);
		convertView.setTag(holder);

		OnlineNewsListResultInfo.OnlineNewsResultInfo info = (OnlineNewsListResultInfo.OnlineNewsResultInfo) mList
				.get(postion);
		if (info != null) {
			ImageLoader.getInstance().displayImage(
					info.getBigImg(),
					holder.mBigImage1, mOptions);
			ImageLoader.getInstance().displayImage(
					info.getImg(),
					holder.mBigImage2, mOptions);
			ImageLoader.getInstance().displayImage(
					info.getTopImg(),
					holder.mBigImage3, mOptions);

			holder.mTitle.setText(info.getTitle() != null ? info.getTitle()
					: "");
			holder.mTime_title.setText(info.getPubTime());
		}

		return convertView;
	}

	public View getmHeadView() {
		return mHeadView;
	}

	/**
	 * Setting this before the list is drawn fixes the day that today and yesterday are measured
	 * from; passing 0 makes the next formatted date reset it to the clock.
	 */
	public void setCurrentTimeMills(long currentTimeMills) {
		this.currentTimeMills = currentTimeMills;
	}

	/**
	 * Setting or clearing a head view changes how slot 0 or 1 is classed on the next layout pass.
	 */
	public void setmHead1View(View headView) {
		this.mHead1View = headView;
	}

	public void setmHead2View(View head1View) {
		this.mHead2View = head1View;
	}

	public void setmHead3View(View head1View) {
		this.mHead3View = head1View;
	}

	public void setmHeadView(View headView) {
		this.mHeadView = headView;
	}

}
