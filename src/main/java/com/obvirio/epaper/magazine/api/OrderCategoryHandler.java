/*
 * Converts a parsed order page into a MagOrderListResultInfo listing ordered magazines.
 * parseSucObj copies the page flags, then walks every top-level element as an XmlBlock. Blocks of
 * type 22 contribute one entry per child XmlItem, taking title, href and price from the item, and
 * description, image and unsubscribe or renew buttons from the item's children. Other block types
 * are only logged.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.api.entity.MagButtonResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagOrderListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.util.ArrayList;
import java.util.List;

/**
 * 订购杂志分类列表结果处理类
 */
class OrderCategoryHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;
	private final Context context;

	OrderCategoryHandler(MagazineApi magazineApi,
			RequestListener mRequestListener, Context mContext) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
		this.context = mContext;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		MagOrderListResultInfo msg = new MagOrderListResultInfo();
		if (asyncResult != null) {
			XmlPage xml = (XmlPage) asyncResult.getObj();
			// Only the first element is checked here, but the loop below casts every top-level
			// element to XmlBlock, so the page must hold blocks only.
			if (xml == null || xml.getElements().size() <= 0
					|| !(xml.getElements().get(0) instanceof XmlBlock)) {
				parseObj.setObj(msg);
				return parseObj;
			}
			msg.setSuccess(xml.isResponse());
			msg.setShow_info(xml.getShow_info());
			msg.setLastmodify(xml.getLastModify());
			NetConnection nt = new NetConnection(context);

			for (int i = 0; i < xml.getElements().size(); i++) {
				XmlBlock block = (XmlBlock) xml.getElements().get(i);

				if (block == null) {
					continue;
				}
				// Each block in turn overwrites the member level, and type 22 then replaces it
				// with the block title, so the last block decides the value. Example: blocks [type
				// 22 titled "Gold", then another type] leave the second block's memberlevel.
				msg.setMemLevel(block.getMemberlevel());
				// 判断当前block的类型
				switch (block.getBlockType()) {

				case 22:
					// 订购杂志分类
					msg.setMemLevel(block.getTitle());
					if (block.getElements() == null
							|| block.getElements().size() == 0) {
						break;
					}
					for (int j = 0; j < block.getElements().size(); j++) {
						XmlItem item = (XmlItem) block.getElements().get(j);
						MagOrderListResultInfo.MagOrderResultInfo msgCategory = new MagOrderListResultInfo.MagOrderResultInfo();

						// The child list is used without a null check, so each item must have one.
						List<XmlObject> list = item.getElements();

						msgCategory.setTitle(item.getTitle());
						msgCategory.setHref(item.getHref());
						msgCategory.setPrice(item.getPrice());

						for (int k = 0; k < list.size(); k++) {
							XmlObject object = list.get(k);
							if (object instanceof XmlText) {
								String textName = ((XmlText) object).getName();
								// Only a text named 简介 is used, as the description; other texts
								// are skipped.
								if ((textName != null)
										&& (textName
												.equals("简介"))) {
									String pic = ((XmlText) object).getText();
									msgCategory.setInfo(pic);
								}
							} else if (object instanceof XmlImage) {
								String pic = ((XmlImage) object).getSrc();
								// A later image child replaces an earlier one.
								msgCategory.setImg(nt.buildHttpParams(pic));
							} else if (object instanceof XmlButton) {
								String buttonName = ((XmlButton) object)
										.getName();
								if (buttonName != null) {
									// Buttons are matched by exact name: 退订 fills the unsubscribe
									// button and 续订 fills the renew button; other names are
									// ignored.
									if (buttonName
											.equals("退订")) {
										msgCategory.unsubScribeBtn = new MagButtonResultInfo();
										msgCategory.unsubScribeBtn
												.setName(buttonName);
										msgCategory.unsubScribeBtn
												.setHref(((XmlButton) object)
														.getHref());
										// This continue moves on to the next child.
										// Children after a 退订 or 续订 button are still read.
										continue;
									}
									if (buttonName
											.equals("续订")) {
										msgCategory.continueSubscribeBtn = new MagButtonResultInfo();
										msgCategory.continueSubscribeBtn
												.setName(buttonName);
										msgCategory.continueSubscribeBtn
												.setHref(((XmlButton) object)
														.getHref());
										// Only the renew button carries a price.
										msgCategory.continueSubscribeBtn
												.setPrice(((XmlButton) object)
														.getPrice());
										continue;
									}
								}
							}
						}
						// Entries from all type-22 blocks accumulate in the same list.
						if (msg.mList == null) {
							msg.mList = new ArrayList<MagOrderListResultInfo.MagOrderResultInfo>();
						}
						msg.mList.add(msgCategory);

					}
					break;

				default:
					// Unknown types are logged and skipped, but the member level set above still
					// stands.
					Log.w("The paper list xml template is not supported,no type fits.");
					break;
				}
			}
			parseObj.setObj(msg);
		} else {
			parseObj.setSuccess(false);
		}
		return parseObj;
	}

}
