/*
 * Converts a parsed XML page into a MagCategoryListResultInfo holding the magazine categories.
 * parseSucObj copies the page flags, then reads the first top-level XmlBlock and builds one
 * category entry per child XmlItem from that item's own children. XmlText children give the name
 * and info, and XmlImage children give the image URL after it passes through
 * NetConnection.buildHttpParams. Every item yields an entry, even one with no children.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.api.entity.MagCategoryListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.util.ArrayList;
import java.util.List;

/**
 * 杂志分类列表结果处理类
 */
class CategoryHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;
	private final Context context;

	CategoryHandler(MagazineApi magazineApi,
			RequestListener mRequestListener, Context mContext) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
		this.context = mContext;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		MagCategoryListResultInfo msg = new MagCategoryListResultInfo();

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
			// One NetConnection is built per response from the stored context and reused for every
			// image URL.
			NetConnection nt = new NetConnection(context);
			for (int i = 0; i < block01.getElements().size(); i++) {
				XmlItem item = (XmlItem) block01.getElements().get(i);

				MagCategoryListResultInfo.MagCategoryResultInfo msgCategory = new MagCategoryListResultInfo.MagCategoryResultInfo();

				// A null child list leaves the entry with no fields set, but the entry is still
				// added to the result.
				List<XmlObject> list = item.getElements();

				String name;
				String img = "";

				if (list != null) {
					// Children are read in order and each match overwrites the earlier value, so
					// texts "A" then "B" leave the name as "B"; images behave the same way.
					for (int j = 0, len = list.size(); j < len; j++) {
						XmlObject object = (XmlObject) list.get(j);
						// Null children are skipped rather than treated as an error.
						if (object == null)
							continue;

						if (object instanceof XmlText) {
							XmlText text = (XmlText) object;
							name = text.getText();

							// A null text sets no name, because new StringBuilder(null) throws
							// NullPointerException.
							if (name != null)
								msgCategory.setName(new StringBuilder(name).toString());
							// The info is copied even when the text itself is null.
							msgCategory.setInfo(text.getInfo());
						} else if (object instanceof XmlImage) {
							// img is only used as the argument to buildHttpParams; its initial
							// empty value is never passed on.
							img = ((XmlImage) object).getSrc();
							msgCategory.setImg(nt.buildHttpParams(img));
						}
					}
				}

				if (msg.mList == null) {
					msg.mList = new ArrayList<MagCategoryListResultInfo.MagCategoryResultInfo>();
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
