/*
 * Fills a category grid with cells that show the title, subtitle and a free marker from each
 * catalog item, reusing cells through a tagged holder.
 */
package com.obvirio.epaper.magazine.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.entity.OnlineReaderResultInfo;

public class OnlineReadCategoryAdapter extends ArrayListAdapter {

	public OnlineReadCategoryAdapter(Activity context) {
		super(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OnlineReaderResultInfo.OnlineReaderCatalogItemResultInfo info = (OnlineReaderResultInfo.OnlineReaderCatalogItemResultInfo) mList
				.get(position);

		OnlineReadCategoryAdapter$ViewHolder holder = null;

		if (convertView == null) {
			// Inflating without a parent means the root layout parameters in the layout file are
			// not applied.
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.item_grid_onlinecategory, null);
			holder = new OnlineReadCategoryAdapter$ViewHolder(this);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_onlinecategory_item_title);
			holder.tv_subtitle = (TextView) convertView
					.findViewById(R.id.tv_onlinecategory_item_subtitle);
			holder.iv_free = (ImageView) convertView
					.findViewById(R.id.iv_onlinecategory_item_free);
			convertView.setTag(holder);
		} else {
			holder = (OnlineReadCategoryAdapter$ViewHolder) convertView.getTag();
		}
		// A null item leaves the cell as it was inflated or recycled. The free icon appears when
		// getRead is 0 and otherwise turns INVISIBLE, which keeps its space; a null or empty
		// subtitle shows 点击查看 instead.
		if (info != null) {
			// 免费图标显示
			holder.iv_free.setVisibility(info.getRead() == 0 ? View.VISIBLE
					: View.INVISIBLE);
			// 标题
			holder.tv_title.setText(info.getTitle());
			// 副标题
			holder.tv_subtitle
					.setText(TextUtils.isEmpty(info.getSubTitle()) ? "点击查看"
							: info.getSubTitle());
		}

		return convertView;
	}

}
