/*
 * Converts a parsed XML page into a MagCategoryItemListResultInfo listing the magazines inside one
 * category. parseSucObj copies the page flags, then walks the child XmlItems of the first
 * top-level XmlBlock. The first two children of each item must be an XmlImage and then an XmlText,
 * which supply the cover image and the description. The id, name, title, URL and subscription
 * state come from the item itself, and the first item that breaks this shape ends the walk.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.api.entity.MagCategoryItemListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.log.Log;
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
 * 杂志分类子列表结果处理类
 */
class CategoryItemHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;
	private final Context context;

	CategoryItemHandler(MagazineApi magazineApi,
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

				MagCategoryItemListResultInfo.MagCategoryItemResultInfo msgCategory 
				= new MagCategoryItemListResultInfo.MagCategoryItemResultInfo();

				// 需要依次为 XmlImage + XmlText，否则停止解析
				List<XmlObject> listELe = item.getElements();
				// This is break, not continue: the first malformed item stops the loop and drops
				// every item after it, while entries already built are kept. Example: with three
				// items where the third has only one child, the result lists the first two and
				// parseObj still gets the entity.
				if(listELe == null||
						listELe.isEmpty() || listELe.size()<2){
					Log.w("The paper list xml template is not supported");
					break;
				}
				// Only the first two children are checked; any further children are ignored.
				XmlObject xmlObject = listELe.get(0);
				if(!(xmlObject instanceof XmlImage)){
					Log.w("The paper list xml template is not supported");
					break;
				}
				XmlImage imageObj = (XmlImage)xmlObject;
				xmlObject = listELe.get(1);
				if(!(xmlObject instanceof XmlText)){
					Log.w("Fetch the text value error 3");
					break;
				}
				XmlText textObj = (XmlText)xmlObject;
				
				// The image src goes through buildHttpParams, and that result goes through it a
				// second time before being stored as the cover.
				msgCategory.setCover_img(nt.buildHttpParams(nt.buildHttpParams(imageObj.getSrc())));
				
				msgCategory.setDesc(textObj.getText());
				// The entry's id is taken from the item's pid.
				msgCategory.setId(item.getPid());
				msgCategory.setName(item.getName());
				msgCategory.setTitle(item.getTitle());
				msgCategory.setUrl(item.getHref());
				msgCategory.setSubscribed(item.getSubcribed());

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
