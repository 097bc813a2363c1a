/*
 * Converts a parsed XML page into an AppWallListResultInfo for the recommended-download list.
 * parseSucObj copies the page flags, takes the first top-level element as an XmlBlock and turns
 * each of its child items into an AppWallInfo holding a title, an image URL and a download URL.
 * The entity is placed into a new AsyncResult built from the incoming one and returned.
 */
package com.obvirio.epaper.magazine.api;

import com.obvirio.epaper.magazine.api.entity.AppWallListResultInfo;
import com.obvirio.epaper.magazine.api.entity.AppWallListResultInfo.AppWallInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.util.ArrayList;

/**
 * 推荐下载列表结果处理类
 */
class AppWallHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;

	AppWallHandler(MagazineApi magazineApi, RequestListener mRequestListener) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		// parseObj is built from the incoming result; below, only its obj changes, or its success
		// flag when the input is null.
		AsyncResult parseObj = new AsyncResult(asyncResult);

		AppWallListResultInfo msg = new AppWallListResultInfo();
		if (asyncResult != null) {
			XmlPage xml = (XmlPage) asyncResult.getObj();
			// A missing page, an empty page or a first element that is not an XmlBlock returns the
			// bare entity before any page flags are copied.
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

			for (int i = 0; i < block01.getElements().size(); i++) {
				// Every child of the block is cast to XmlItem, so the block must hold only items.
				XmlItem item = (XmlItem) block01.getElements().get(i);
				AppWallInfo result = new AppWallInfo();

				result.setTitle(item.getTitle());
				result.setImgUrl(item.getImg());
				result.setDownloadUrl(item.getHref());
				// The list is created with the first item, so it is only filled when the block has
				// at least one child.
				if (msg.mList == null) {
					msg.mList = new ArrayList<AppWallInfo>();
				}
				msg.mList.add(result);
			}
			parseObj.setObj(msg);
		} else {
			// A null input gives a failed result with no entity set.
			parseObj.setSuccess(false);
		}
		return parseObj;
	}

}
