/*
 * Converts a parsed XML page into a MagChannelListResultInfo holding the home-page channel tabs.
 * parseSucObj copies the page flags, then builds one channel entry per child XmlItem of the first
 * top-level XmlBlock. Href, selected state and block type come from the item, and the title comes
 * from the item's first child, which must be an XmlText. Items without such a child are logged and
 * left out.
 */
package com.obvirio.epaper.magazine.api;

import com.obvirio.epaper.magazine.api.entity.MagChannelListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表结果处理类
 */
class ChannelHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;

	ChannelHandler(MagazineApi magazineApi, RequestListener mRequestListener) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		MagChannelListResultInfo msg = new MagChannelListResultInfo();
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
			for (int i = 0; i < block01.getElements().size(); i++) {
				XmlItem item = (XmlItem) block01.getElements().get(i);
				MagChannelListResultInfo.MagChannelResultInfo result = new MagChannelListResultInfo.MagChannelResultInfo();

				// These fields are set before the child checks, but an entry that fails those
				// checks is discarded rather than added.
				result.setHref(item.getHref());
				result.setSelected(item.isSelected());
				result.setBlocktype(item.getBlocktype());
				List<XmlObject> list = item.getElements();
				
				// continue skips only this item, so later channels are still read; an item with no
				// children is dropped from the list.
				if (list == null || list.size() <= 0) {
					Log.w("Fetch the text value error");
					continue;
				}
				// 读取第一个对象
				XmlObject object = list.get(0);

				// Only the first child is examined; an XmlText further down the list is not used.
				if (!(object instanceof XmlText)) {
					Log.w("Fetch the text value error");
					continue;
				}
				
				String title=((XmlText)object).getText();
				// A null text becomes an empty title, so every stored entry has a non-null title.
				if(title==null){
					title="";
				}
				
				result.setTitle(title);

				if (msg.mList == null) {
					msg.mList = new ArrayList<MagChannelListResultInfo.MagChannelResultInfo>();
				}
				msg.mList.add(result);
			}
			parseObj.setObj(msg);
		} else {
			// A null input gives a failed result with no entity.
			parseObj.setSuccess(false);
		}
		return parseObj;
	}

}
