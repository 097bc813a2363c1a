/*
 * Converts a parsed XML page into a MagCategoryItemListResultInfo for the order-recommendation
 * list. parseSucObj copies the page flags, then maps each child XmlItem of the first top-level
 * XmlBlock to an entry using only the item's attributes, with no scan of its children. Every item
 * becomes an entry.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.api.entity.MagCategoryItemListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.util.ArrayList;

/**
 * 订购分类推荐列表结果处理类
 */
class RecommendCategoryHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;
	private final Context context;

	RecommendCategoryHandler(MagazineApi magazineApi,
			RequestListener mRequestListener, Context mContext) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
		this.context = mContext;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		MagCategoryItemListResultInfo msg = new MagCategoryItemListResultInfo();

		if (asyncResult != null) {
			XmlPage xml = (XmlPage) asyncResult.getObj();
			if (xml == null || xml.getElements().size() <= 0
					|| !(xml.getElements().get(0) instanceof XmlBlock)) {
				parseObj.setObj(msg);
				return parseObj;
			}
			msg.setSuccess(xml.isResponse());
			msg.setShow_info(xml.getShow_info());
			msg.setLastmodify(xml.getLastModify());

			XmlBlock block01 = (XmlBlock) xml.getElements().get(0);

			if (block01 == null || block01.getElements().size() <= 0) {
				parseObj.setObj(msg);
				return parseObj;
			}
			NetConnection nt = new NetConnection(context);
			for (int i = 0; i < block01.getElements().size(); i++) {
				XmlItem item = (XmlItem) block01.getElements().get(i);

				MagCategoryItemListResultInfo.MagCategoryItemResultInfo msgCategory = new MagCategoryItemListResultInfo.MagCategoryItemResultInfo();

				// The big image is stored as given; only the cover image passes through
				// buildHttpParams.
				msgCategory.setBigimg(item.getBigImg());
				msgCategory.setCover_img(nt.buildHttpParams(item.getCover_img()));
				msgCategory.setDesc(item.getDesc());
				msgCategory.setFrequency(item.getFrequency());
				// The id here comes from the item's id, whereas the category-item and search
				// handlers use its pid.
				msgCategory.setId(item.getId());
				msgCategory.setName(item.getName());
				msgCategory.setTitle(item.getTitle());
				msgCategory.setUrl(item.getHref());

				// The list is created with the first item and then reused for the rest.
				if (msg.mList == null) {
					msg.mList = new ArrayList<MagCategoryItemListResultInfo.MagCategoryItemResultInfo>();
				}
				msg.mList.add(msgCategory);
			}
			parseObj.setObj(msg);
		} else {
			// A null input gives a failed result with no entity.
			parseObj.setSuccess(false);
		}
		return parseObj;
	}

}
