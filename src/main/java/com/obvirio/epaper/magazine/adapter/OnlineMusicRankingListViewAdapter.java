/*
 * Shows online music ranking entries as rows with a thumbnail, a title and a badge that appears
 * only for video-category items. getView checks the position, inflates or recycles a row, caches
 * its views in a holder tag, and fills them. The title size is worked out from the screen width
 * and density taken from ConfigManager.
 */
package com.obvirio.epaper.magazine.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：在线音乐排行榜adapter
 */
public class OnlineMusicRankingListViewAdapter extends ArrayListAdapter {
    /**
     * The only view type; it must stay below getViewTypeCount, which returns 1.
     */
    static final int VTYPE_LIST = 0;
    private final int ATTR_IMPORTANT_NEWS = 1;
    private final int ATTR_SUBJECTS = 2;
    private final int ATTR_INTERVIEW = 3;
    private final int ATTR_DEPTH = 4;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    private ConfigManager mConfigManager;

    public OnlineMusicRankingListViewAdapter(Activity context) {
        super(context);
        this.mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_bg).showImageForEmptyUri(R.drawable.img_default_bg).showImageOnFail(R.drawable.img_default_bg).resetViewBeforeLoading(true)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
        // Built from the mContext inherited from ArrayListAdapter, which super(context) has
        // already set by this point.
        mConfigManager = new ConfigManager(mContext);
    }

    /**
     * Current time in mills.
     */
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
        if (TextUtils.isEmpty(time)) {
            return "";
        }

        // The reference time is cached after the first call and then reused unless
        // setCurrentTimeMills replaces it.
        if (currentTimeMills == 0) {
            currentTimeMills = System.currentTimeMillis();
        }

        // Takes the yyyy-MM-dd prefix; input shorter than 10 characters throws
        // StringIndexOutOfBoundsException.
        String date = time.substring(0, 10);
        String today = sdf.format(new Date(currentTimeMills));
        // One day earlier is 86,400,000 ms; a date equal to today or yesterday is replaced by a
        // label, and any other date comes back unchanged.
        String yestoday = sdf.format(new Date(currentTimeMills - 24 * 3600 * 1000));
        if (date.equals(today)) {
            return "今天";
        } else if (date.equals(yestoday)) {
            return "昨天";
        }
        return time;
    }

    private int getNewsAttrResId(final int attr) {

        // Codes 1 to 4 map to string resources; any other code returns 0.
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
        return VTYPE_LIST;
    }

    @Override
    public View getView(final int position, final View vi, final ViewGroup parent) {
        View view = vi;
        // An empty list or an out-of-range position returns null instead of a row.
        if (mList == null || mList.isEmpty() || mList.size() <= position) {
            return null;
        }

        // The holder is local here, so no state is shared between binds.
        OnlineMusicRankingListViewAdapter$ViewHolder viewHolder = null;
        if (view == null) {
            // Only the image, the title and the badge are looked up; the holder's other fields
            // stay null.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_music_ranking_list, parent, false);
            viewHolder = new OnlineMusicRankingListViewAdapter$ViewHolder(this);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.title = (TextView) view.findViewById(R.id.text);
            viewHolder.attr_img = (ImageView) view.findViewById(R.id.image_flag);
            view.setTag(viewHolder);
        } else {
            viewHolder = (OnlineMusicRankingListViewAdapter$ViewHolder) view.getTag();
        }

        OnlineNewsListResultInfo.OnlineNewsResultInfo info = (OnlineNewsListResultInfo.OnlineNewsResultInfo) mList.get(position);

        double mTitleTextSizeScale = 0.043;
        // The title size scales with screen width in dp. For example, 1080 px at density 3 gives
        // 1080 × 0.043 / 3 ≈ 15.5 sp.
        float mTitleTextSize = (float) (mConfigManager.getWidthPixels() * mTitleTextSizeScale / mConfigManager.getDensity());

        viewHolder.title.setText(info.getTitle());

        viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);

        // Only video-category items show the badge; subject, news and every other category hide
        // it.
        if (OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_SUBJECT ||
                OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_NEWS) {
            viewHolder.attr_img.setVisibility(View.GONE);
        } else if (OnlineNewsReaderManager.getOnlineCategory(info) == OnlineNewsReaderManager.ONLINE_CATEGORY.CATEGORY_MV) {
            viewHolder.attr_img.setVisibility(View.VISIBLE);
        } else {
            viewHolder.attr_img.setVisibility(View.GONE);
        }
        // 异步显示图片
        viewHolder.image.setVisibility(View.VISIBLE);
        // The loader's options show the default background while the image loads and when the URL
        // is empty or loading fails, and the view is cleared first so a recycled row doesn't flash
        // its old image.
        mImageLoader.displayImage(info.getImg(), viewHolder.image, mOptions);

        return view;
    }

    /**
     * Must match the single type that getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
