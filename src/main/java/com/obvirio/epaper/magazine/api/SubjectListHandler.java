/*
 * Converts a parsed subject list page into a MagSubjectListInfo. parseSucObj copies the page
 * flags, then maps each child XmlItem of the first top-level XmlBlock to a MagSubjectInfo. The id,
 * href, topic and comment URLs, comment count and block type come from the item, and the title,
 * subtitle and image come from its children. Every item is added, whatever its children hold.
 */
package com.obvirio.epaper.magazine.api;

import com.obvirio.epaper.magazine.api.entity.MagSubjectInfo;
import com.obvirio.epaper.magazine.api.entity.MagSubjectListInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表结果处理类
 */
class SubjectListHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;

	SubjectListHandler(MagazineApi magazineApi,RequestListener mRequestListener) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		MagSubjectListInfo msg = new MagSubjectListInfo();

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
			
			if (block01 == null || block01.getElements().size() <= 0) {
				parseObj.setObj(msg);
				return parseObj;
			}
			
			ArrayList<MagSubjectInfo> list = new ArrayList<MagSubjectInfo>();
			for (int i = 0; i < block01.getElements().size(); i++) {
				XmlItem item = (XmlItem) block01.getElements().get(i);

				MagSubjectInfo result = new MagSubjectInfo();
				
				result.setId(item.getId());
				// comp_id is always an empty string.
				result.setComp_id("");
				result.setHref(item.getHref());
				result.setTopicUrl(item.getTopicUrl());
				result.setCommentUrl(item.getCommentUrl());
				result.setCnum(item.getCnum());
				result.setBlocktype(item.getBlocktype());
				
				List<XmlObject> listELe = item.getElements();
				// Fewer than three children is only logged; the item is kept with whatever fields
				// its children supply.
				if(listELe == null||
						listELe.isEmpty() || listELe.size()<3){
					Log.w("The XmlItem has no element.");
				}
				int listSize = listELe == null ? 0 : listELe.size();
				XmlObject xmlObject;
				for(int j=0;j<listSize;j++){
					xmlObject = listELe.get(j);
					//seperate these values
					if(xmlObject instanceof XmlText){
						XmlText textObj = (XmlText)xmlObject;
						// Text names match title and subTitle ignoring case, so "TITLE" also sets
						// the title; other names are logged and skipped. The name must be
						// non-null.
						if(textObj.getName().equalsIgnoreCase("title")){
							result.setTitle(textObj.getText());
						}else if(textObj.getName().equalsIgnoreCase("subTitle")){
							result.setSubTitle(textObj.getText());
						}else{
							Log.i("Unknow Object, XmlText");
						}
					}else if(xmlObject instanceof XmlImage){
						XmlImage imageObj = (XmlImage)xmlObject;
						// The image src is stored as given, without buildHttpParams, unlike
						// SubjectItemListHandler.
						result.setImageUrl(imageObj.getSrc());
					}else{
						Log.w("Nothing to do.");
					}
				}
				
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
