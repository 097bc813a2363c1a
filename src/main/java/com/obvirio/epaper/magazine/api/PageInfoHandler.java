/*
 * Converts a parsed XML page into a MagPageListResultInfo for a detail list. parseSucObj copies
 * the page flags, then maps each child XmlItem of the first top-level XmlBlock to a
 * MagPageResulItemtInfo with id, href, block type and name, and stores the list with setmList. The
 * item's own children are not read.
 */
package com.obvirio.epaper.magazine.api;

import com.obvirio.epaper.magazine.api.entity.MagPageListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagPageResulItemtInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.util.ArrayList;

/**
 * 杂志页面列表结果处理类
 */
class PageInfoHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;

	PageInfoHandler(MagazineApi magazineApi,RequestListener mRequestListener) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		MagPageListResultInfo msg = new MagPageListResultInfo();

		if (asyncResult != null) {
			XmlPage xml = (XmlPage) asyncResult.getObj();
			if (xml == null || xml.getElements().size() <= 0 || !(xml.getElements().get(0) instanceof XmlBlock)) {
				parseObj.setObj(msg);
				return parseObj;
			}
			msg.setSuccess(xml.isResponse());
			msg.setShow_info(xml.getShow_info());
			msg.setLastmodify(xml.getLastModify());

			XmlBlock block01 = (XmlBlock) xml.getElements().get(0);
			
			// An empty block returns the entity before setmList runs, so its list stays at the
			// entity's initial value.
			if (block01 == null || block01.getElements().size() <= 0) {
				parseObj.setObj(msg);
				return parseObj;
			}
			
			// The list is filled and then set in one step, so a stored list always holds at least
			// one entry.
			ArrayList<MagPageResulItemtInfo> list = new ArrayList<MagPageResulItemtInfo>();
			for (int i = 0; i < block01.getElements().size(); i++) {
				XmlItem item = (XmlItem) block01.getElements().get(i);

				MagPageResulItemtInfo result = new MagPageResulItemtInfo();

				result.setId(item.getId());
				result.setHref(item.getHref());
				result.setBlocktype(item.getBlocktype());
				result.setName(item.getName());
				
				list.add(result);
			}
			msg.setmList(list);
			
			parseObj.setObj(msg);
		} else {
			// A null input gives a failed result with no entity.
			parseObj.setSuccess(false);
		}
		return parseObj;
	}

}
