/*
 * Converts a parsed magazine detail page into a MagItemListResultInfo. parseSucObj walks every
 * top-level element. XmlButton elements fill one of four button slots chosen by button type, and
 * XmlBlock elements of type 6 are scanned child by child. Inside such a block, an XmlItem fills
 * the magazine summary and subscription state, an XmlOrder fills price and billing-channel info,
 * an XmlRecommend fills the recommendation list, and an XmlCList fills the issue list and its
 * total count. Each of these replaces what an earlier element of the same kind set, so the last
 * one in the page wins.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.api.entity.MagButtonResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagCategoryItemListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagItemClassResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagItemListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagItemRecommendListResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;
import com.obvirio.epaper.magazine.xmlparser.data.XmlCList;
import com.obvirio.epaper.magazine.xmlparser.data.XmlCanal;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;
import com.obvirio.epaper.magazine.xmlparser.data.XmlImage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlOrder;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPopularize_Word;
import com.obvirio.epaper.magazine.xmlparser.data.XmlRecommend;
import com.obvirio.epaper.magazine.xmlparser.data.XmlText;

import java.util.ArrayList;
import java.util.List;

/**
 * 杂志信息结果处理类
 */
class MagazineInfoHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;
	private final Context context;

	MagazineInfoHandler(MagazineApi magazineApi,
			RequestListener mRequestListener, Context context) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
		this.context = context;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		MagItemListResultInfo msg = new MagItemListResultInfo();
		// Image URLs in the branches below pass through this one NetConnection before they are
		// stored.
		NetConnection nt=new NetConnection(context);
		if (asyncResult != null) {
			XmlPage xml = (XmlPage) asyncResult.getObj();
			// The first element need not be a block; any non-empty page is walked.
			if (xml == null || xml.getElements().size() <= 0) {
				parseObj.setObj(msg);
				return parseObj;
			}
			msg.setSuccess(xml.isResponse());
			msg.setShow_info(xml.getShow_info());
			msg.setLastmodify(xml.getLastModify());

			for (int i = 0; i < xml.getElements().size(); i++) {
				XmlObject object = (XmlObject) xml.getElements().get(i);
				if (object instanceof XmlButton) {// button
					XmlButton button = (XmlButton) object;

					// 试读按钮
					if (1002 == button.getButtonType()) {
						msg.tryReadBtn = new MagButtonResultInfo();
						msg.tryReadBtn.setName(button.getName());
						msg.tryReadBtn.setHref(button.getHref());
					} else if (1004 == button.getButtonType()) {
						msg.privilegeBtn = new MagButtonResultInfo();
						msg.privilegeBtn.setName(button.getName());
						msg.privilegeBtn.setHref(button.getHref());
					} else if (1003 == button.getButtonType()) { // 退订
						msg.unsubScribeBtn = new MagButtonResultInfo();
						msg.unsubScribeBtn.setName(button.getName());
						msg.unsubScribeBtn.setHref(button.getHref());
					}else if (1005 == button.getButtonType()) { // 续订
						msg.continueSubscribeBtn = new MagButtonResultInfo();
						msg.continueSubscribeBtn.setName(button.getName());
						msg.continueSubscribeBtn.setHref(button.getHref());
					}

				} else if (object instanceof XmlBlock) {// 读取Block

					XmlBlock block = (XmlBlock) object;

					// 只处理类型为6的block
					if (block.getBlockType() != 6) {
						continue;
					}
					if (block == null) {
						continue;
					}
					if (block.getElements() == null) {
						continue;
					}
					for (int j = 0; j < block.getElements().size(); j++) {

						XmlObject obj = (XmlObject) block.getElements().get(j);

						if (obj instanceof XmlItem) {

							XmlItem item = (XmlItem) obj;
							// A new summary object is made for each XmlItem, so a later item
							// replaces an earlier one; subscription, member level and type are
							// stored on msg itself.
							msg.mCategoryItem = new MagCategoryItemListResultInfo.MagCategoryItemResultInfo();
							msg.mCategoryItem.setTitle(item.getTitle());
							msg.mCategoryItem.setId(item.getId());
							msg.mCategoryItem.setName(item.getProductName());
							msg.setIsSubscribe(item.getSubcribed());
							msg.setMemlevel(item.getMemLevel());
							msg.setType(item.getcType());
							// The item's child list is read without a null check, so the item must
							// have one.
							List<XmlObject> list = item.getElements();
							
							for (int k = 0; k < list.size(); k++) {
								XmlObject obj1 = list.get(k);
								if(obj1 instanceof XmlImage){
									XmlImage image = (XmlImage) obj1;
									msg.mCategoryItem.setCover_img(nt.buildHttpParams(image.getSrc()));
								}
								else if(obj1 instanceof XmlText){
									XmlText text = (XmlText) obj1;
									// Texts are matched by exact name: 简介 sets the description and
									// 发送频率 sets the frequency, and other names are ignored. The
									// name must be non-null.
									String textName = text.getName();
									if(textName.equals("简介")){
										msg.mCategoryItem.setDesc(text.getText());
									}else if(textName.equals("发送频率")){
										msg.mCategoryItem.setFrequency(text.getText());
									}
								}
							}

						} else if (obj instanceof XmlOrder) {// 读取杂志计费类型
							XmlOrder orderClass = (XmlOrder) obj;
							if (orderClass == null
									|| orderClass.getElements() == null) {
								continue;
							}
							// Each XmlClass child is cast and replaces classInfo, so only the last
							// class remains.
							for (int k = 0; k < orderClass.getElements().size(); k++) {
								XmlClass classItem = (XmlClass) orderClass
										.getElements().get(k);
								msg.classInfo = new MagItemClassResultInfo();
								msg.classInfo.setBase_price(classItem
										.getBase_price());
								msg.classInfo.setTypeShow(classItem
										.getTypeShow());
								msg.classInfo.setBuy_factor(classItem
										.getBuy_factor());
								msg.classInfo.setFee_factor(classItem
										.getFee_factor());
								msg.classInfo
										.setFee_type(classItem.getFee_type());

								// Only the first child of a class is read, cast to XmlCanal, as
								// the billing channel; the other children are ignored.
								List<XmlObject> array = classItem.getElements();
								if (array != null && array.size() > 0) {
									XmlCanal canalItem = (XmlCanal) array
											.get(0);
									if (canalItem != null) {

										msg.classInfo.canalInfo = new MagItemClassResultInfo.MagCanalResultInfo();

										msg.classInfo.canalInfo
												.setCanalidName(canalItem
														.getName());
										msg.classInfo.canalInfo
												.setFee_factor(
														canalItem.getFee_factor());
										msg.classInfo.canalInfo
												.setFee_price(
														canalItem.getFee_price());
										msg.classInfo.canalInfo.setId(
												canalItem.getId());
										msg.classInfo.canalInfo
												.setServiceid(
														canalItem
																.getServiceId());
									}
								}
							}

						} else if (obj instanceof XmlRecommend) {

							XmlRecommend recommend = (XmlRecommend) obj;
							if (recommend.getElements() == null
									|| recommend.getElements().size() <= 0) {
								continue;
							}
							// A non-empty recommend element starts a fresh recommendation list,
							// dropping any list built from an earlier element.
							msg.mRecommendList = new MagItemRecommendListResultInfo();
							for (int k = 0; k < recommend.getElements().size(); k++) {

								XmlItem item = (XmlItem) recommend.getElements().get(
										k);

								MagItemRecommendListResultInfo.MagItemRecommendResultInfo recommendItem = new MagItemRecommendListResultInfo.MagItemRecommendResultInfo();

								String img = item.getImg();

								// The href stores the image URL after it passes through
								// buildHttpParams, while img keeps the raw value.
								recommendItem
										.setHref(nt.buildHttpParams(img));
								recommendItem.setId(item.getId());
								recommendItem.setImg(item.getImg());
								if (msg.mRecommendList.mList == null) {
									msg.mRecommendList.mList = new ArrayList<MagItemRecommendListResultInfo.MagItemRecommendResultInfo>();
								}
								msg.mRecommendList.mList.add(recommendItem);
							}

						} else if (obj instanceof XmlCList) {
							XmlCList cList = (XmlCList) obj;
							if (cList == null || cList.getElements() == null
									|| cList.getElements().size() <= 0) {
								// This break leaves the loop over this block's children, so
								// anything after an empty list in the same block is not read; the
								// next top-level element is still processed.
								break;
							}
							// Each non-empty list replaces mList, and the total count comes from
							// the list element itself, not from the number of items read.
							msg.mList = new ArrayList<MagItemListResultInfo.MagItemResultInfo>();
							msg.setTotalItemNum(cList.getTotalNum());
							for (int k = 0; k < cList.getElements().size(); k++) {

								XmlItem item = (XmlItem) cList.getElements()
										.get(k);

								MagItemListResultInfo.MagItemResultInfo mMagResult = new MagItemListResultInfo.MagItemResultInfo();

								mMagResult.setCoverUrl(nt.buildHttpParams(item
										.getImg()));
								// Every "|" is removed from the name, so "Foo|Bar" becomes
								// "FooBar"; the name must be non-null.
								String name = item.getName().replace("|", "");
								mMagResult.setName(name);
								mMagResult.setId(item.getId());
								mMagResult.setProductId(item.getPid());
								mMagResult.setDownloadUrl(item.getDl());
								mMagResult.setvType(item.getvType());
								mMagResult.setClassificationId(item
										.getClassificationId());
								mMagResult.setClassificationName(item
										.getClassificationName());
								mMagResult.setOnline(item.getOnline());
								if (item.getElements() != null) {
									if (item.getElements().size() > 0) {
										// The first child is cast to XmlPopularize_Word and its
										// text becomes the promotional word; later children are
										// ignored.
										XmlPopularize_Word popularizeWord = (XmlPopularize_Word) item
												.getElements().get(0);
										mMagResult.setPopularize_word(popularizeWord
												.getElementText());
									}
								}

								msg.mList.add(mMagResult);

							}

						}
					}

				}

			}
			parseObj.setObj(msg);
		} else {
			// A null input gives a failed result with no entity.
			parseObj.setSuccess(false);
		}
		return parseObj;
	}
}
