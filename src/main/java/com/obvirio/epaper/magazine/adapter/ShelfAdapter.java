/*
 * Extends the shelf adapter with filtering by classification name. The first filter call copies
 * the full list into mMagBak; addFilter then replaces mMagList with the entries whose
 * classification contains the filter text, and clearFilter or an empty filter points mMagList back
 * at the backup. getClassficationCounts temporarily clears the filter to count entries per
 * classification, then puts it back. When the magazine or task lists are reloaded, the current
 * filter is applied again and the view is refreshed. Rows are drawn with a cached view holder.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.widget.CustomProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架适配器
 * 
 */
public class ShelfAdapter extends BaseShelfAdapter {

    // 当前分类
    private String mCurrentFilter = "";

    public ShelfAdapter(Context ctx, List magazineList, 
    		ImageLoader imageOptions, DisplayImageOptions listener) {
        super(ctx, magazineList, imageOptions, listener);
    }

    /**
     * 添加分类
     */
    public void addFilter(String type) {
        // Backs up the full list on the first call, so later calls filter from the complete set
        // and not from an earlier filtered result.
        if (null == mMagBak) {
            mMagBak = mMagList;
        }

        // A null or empty filter restores the full list without changing mCurrentFilter.
        if (null == type || type.equals("")) {
            mMagList = mMagBak;
            return;
        }

        // Filtering builds a new list instead of removing entries from the backup, which stays
        // intact for the next filter.
        mMagList = new ArrayList<Cache>();

        if (null == mMagBak) {
            return;
        }

        for (Cache obj : (List<Cache>) mMagBak) {
            mCurrentFilter = type;

            if (obj instanceof MagazineXebTask) {
                MagazineXebTask task = (MagazineXebTask) obj;
                // Matching ignores case and looks for a substring: the filter "news" keeps an
                // entry classified "World News". Entries with a null classification are always
                // dropped.
                if (task.getClassificationName() != null
                        && task.getClassificationName().toLowerCase()
                                .contains(type.toLowerCase())) {
                    mMagList.add(task);
                }

            } else if (obj instanceof Magazine) {
                Magazine mag = (Magazine) obj;
                if (mag.getClassificationName() != null
                        && mag.getClassificationName().toLowerCase()
                                .contains(type.toLowerCase())) {
                    mMagList.add(mag);
                }
            } else {
                // Entries that are neither tasks nor magazines are left out of the filtered list
                // and only logged.
                Log.w("Unexpect object");
            }
        }

    }

    public void clearFilter() {
        // With no backup yet there is no filter to undo, so both the list and mCurrentFilter stay
        // as they are.
        if (null != mMagBak) {
            mCurrentFilter = "";
            mMagList = mMagBak;
        }
    }

    public int[] getClassficationCounts(int[] totoalCounts,
            String[] classificationCode) {

        // Counts are added to whatever the array already holds, so the caller should pass zeros.
        // classificationCode must be at least as long as totoalCounts. An entry counts once for
        // every code its classification contains, so "Sports News" counts under both "sport" and
        // "news". After the loop, index 0 is overwritten with getCount() while the filter is
        // cleared, and the saved filter is then applied again.
        if (null == mMagList) {
            return totoalCounts;
        }

        // The current filter is saved before clearFilter resets it, so it can be applied again
        // once counting is finished.
        String currentFliter = mCurrentFilter;
        clearFilter();

        // 计算各个分类的期刊数量
        for (Cache obj : (List<Cache>) mMagList) {
            if (obj instanceof MagazineXebTask) {
                MagazineXebTask t = (MagazineXebTask) obj;
                Log.d("aaaaaaaaaaaaaaa MagazineXebTask = " + t);
                for (int i = 0; i < totoalCounts.length; i++) {
                    if (t.getClassificationName() != null
                            && t.getClassificationName().toLowerCase()
                                    .contains(classificationCode[i]
                                            .toLowerCase())) {
                        totoalCounts[i]++;
                    }
                }
            } else if (obj instanceof Magazine) {
                Magazine m = (Magazine) obj;
                Log.d("aaaaaaaaaaaaaaa Magazine = " + m);
                for (int i = 0; i < totoalCounts.length; i++) {
                    if (m.getClassificationName() != null
                            && m.getClassificationName().toLowerCase()
                                    .contains(classificationCode[i]
                                            .toLowerCase())) {
                        totoalCounts[i]++;
                    }
                }
            } else {
                Log.w("Unexpect object");
            }

        }

        // 计算全部期刊数量
        totoalCounts[0] = getCount();
        // 恢复当前分类
        addFilter(currentFliter);

        // 返回计算结果
        return totoalCounts;
    }

    public String getFilter() {
        return mCurrentFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // An empty list or an out-of-range position yields null instead of a row view.
        if (null == mMagList || mMagList.isEmpty()
                || mMagList.size() <= position) {
            return null;
        }

        View rowView = convertView;
        // 缓存实例
        BaseShelfAdapter$ViewHolder holder;

        // A new row inflates the tile layout and caches its child views in a holder stored as the
        // tag; a recycled row reuses that holder.
        if (rowView == null) {
            // 获取资源实例
            rowView = LayoutInflater.from(mContext).inflate(
                    R.layout.magazine_tile_1, parent, false);
            // 缓存处理对象
            holder = new BaseShelfAdapter$ViewHolder(this);
            // 获取期刊封面图片实例
            holder.magCover = (ImageView) rowView.findViewById(R.id.mag_cover);
            // 获取期刊状态图片实例
            holder.magStatus = (ImageView) rowView
                    .findViewById(R.id.mag_download_flag);
            holder.magFlag = (ImageView) rowView
                    .findViewById(R.id.mag_online_flag);
            // 获取期刊标题实例
            holder.magText = (TextView) rowView.findViewById(R.id.mag_year_text);
            holder.magCount = (TextView) rowView
                    .findViewById(R.id.mag_count_text);
            holder.magTextBg = rowView.findViewById(R.id.text_bg);
            holder.magBg = rowView.findViewById(R.id.mag_bg);
            holder.progress = (CustomProgressBar) rowView
                    .findViewById(R.id.downloading_progress);

            // 设值
            rowView.setTag(holder);

        } else {
            // 若已进行设置，则直接获取缓存
            holder = (BaseShelfAdapter$ViewHolder) rowView.getTag();
        }

        // Cover and status icon are drawn by the base class from the same entry.
        Cache mag = (Cache) mMagList.get(position);

        // 渲染图片
        renderCover(mag, holder);
        // 渲染图标状态
        renderStatusIcon(mag, holder);

        // 手动初始化期刊进度条
        int MAG_COVER_WIDTH = holder.magBg.getWidth();
        int MAG_COVER_HEIGHT = holder.magBg.getHeight();

        // The progress overlay is sized to the cover background's size from its last layout pass
        // so that it covers the cover.
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                MAG_COVER_WIDTH, MAG_COVER_HEIGHT);
        holder.progress.setLayoutParams(progressParams);

        // 更新进度条
        if (mag instanceof MagazineXebTask) {
            renderProgress(mag, holder.progress);
        } else {
            // Hidden for entries that are not tasks because a recycled row may still show a task's
            // progress bar.
            holder.progress.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * 更新期刊列表
     */
    public synchronized void updateMagazineList() {

        // The reloaded list becomes the new backup before filtering, so the filter is applied to
        // fresh data and not to the old backup.
        super.updateMagazineList();

        // 备份列表
        mMagBak = mMagList;
        // 过滤列表
        addFilter(mCurrentFilter);

        // 刷新界面
        refresh();
    }

    /**
     * 更新正在下载和等待下载的期刊列表
     */
    public synchronized void updateTaskList(List taskList, boolean clear) {
    	// The backup is not replaced here; the current filter is applied again and the view
    	// refreshed.
    	super.updateTaskList(taskList, clear);
        // 过滤当前分类
        addFilter(mCurrentFilter);

        // 刷新界面
        refresh();
    }
}
