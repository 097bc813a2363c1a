/*
 * Reads a member's status and tone ordering options, and opens a membership or ringback music
 * through server-supplied order URLs. Each method pairs an anonymous BaseAsyncResponseHandler with
 * a GET sent through the inherited action helper. The two read calls hit fixed endpoints and parse
 * an XmlPage into a result entity. The two open calls take the whole URL from the caller, for
 * example an order URL read earlier by getMemberShip or getOpenTonePage, and parse an XmlResponse
 * into a ResponseResultInfo. Where mbeInfo is given, it is DES-encoded with DESPlus and sent as
 * the "mbe" query parameter; the calls share no state.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.api.entity.MemberShipResultInfo;
import com.obvirio.epaper.magazine.api.entity.OpenTonePageResultInfo;
import com.obvirio.epaper.magazine.api.entity.ResponseResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact;
import com.obvirio.epaper.magazine.async.net.RequestParams;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.util.List;

public class MemberShipApi extends BaseApi{
	/**
	 * get current member info
	 * @param context
	 * @param reqListener : callBack
	 */
	public void getMemberShip(Context context , RequestListener reqListener) {
		// A fixed endpoint with no caller-supplied parameters; the request carries an empty
		// RequestParams and the name "rs.xml".
		StringBuilder httpUrl = new StringBuilder().append("http://mag-service.example:881/ossnaif/naif/rs.do");
		
		BaseAsyncResponseHandler baseAsynRespHandler = new BaseAsyncResponseHandler(reqListener){
			@Override 
			 public AsyncResult parseSucObj(AsyncResult asyncResult){
				 AsyncResult asyncResult_new = new AsyncResult(asyncResult);
				 MemberShipResultInfo memInfo = new MemberShipResultInfo();
				if(asyncResult != null){
					XmlPage xmlPage = (XmlPage)asyncResult.getObj();
					// The info is filled only when the first page element is an XmlBlock;
					// otherwise a blank MemberShipResultInfo is still set as the object.
					if(xmlPage != null && xmlPage.getElements().size()>0 ){
						if (xmlPage.getElements().get(0) instanceof XmlBlock) {
							memInfo.setSuccess(xmlPage.isResponse());
							memInfo.setShow_info(xmlPage.getShow_info());
							memInfo.setLastmodify(xmlPage.getLastModify());
							
							XmlBlock block = (XmlBlock)xmlPage.getElements().get(0);
							// The level, order URL and price all come from the first block; its
							// child elements are not read.
							if(block != null){
								memInfo.setCurrentLevel(block.getMemlevel());
								memInfo.setOrderUrl(block.getOrderUrl());
								memInfo.setSpecialMemPrice(block.getPrice());
							}
						}
					}
					asyncResult_new.setObj(memInfo);
				}else{
					// Only a null incoming result marks the new result failed and leaves the
					// object unset.
					asyncResult_new.setSuccess(false);
				}
				return asyncResult_new;
			 }
			};
			//设定请求参数
		 RequestParams reParasm = new RequestParams();
		 // 发送异步请求
		 action.asyncRequest(context,AsyncNetContact.RESULT_TYPE.XMLPAGE,
				 "rs.xml" ,
				 true, httpUrl.toString(),
				 reParasm,
				 null,   
				 AsyncNetContact.HTTP_METHOD.GET,
				 baseAsynRespHandler);
	}

    /**
     * getOpenTonePage
     * @param context
     * @param mbeInfo
     * @param reqListener
     */
    public void getOpenTonePage(Context context ,String mbeInfo, RequestListener reqListener) {
        StringBuilder httpUrl = new StringBuilder().append("http://mag-service.example:881/ossnaif/naif/ot.do");

        // Picks the normal and special tone offers out of the first block's items by cType.
        BaseAsyncResponseHandler baseAsynRespHandler = new BaseAsyncResponseHandler(reqListener){
            @Override
            public AsyncResult parseSucObj(AsyncResult asyncResult){
                AsyncResult asyncResult_new = new AsyncResult(asyncResult);
                OpenTonePageResultInfo openTonePageResultInfo = new OpenTonePageResultInfo();
                if(asyncResult != null){
                    XmlPage xmlPage = (XmlPage)asyncResult.getObj();
                    if(xmlPage != null && xmlPage.getElements().size()>0 ){
                        if (xmlPage.getElements().get(0) instanceof XmlBlock) {
                            openTonePageResultInfo.setSuccess(xmlPage.isResponse());
                            openTonePageResultInfo.setShow_info(xmlPage.getShow_info());
                            openTonePageResultInfo.setLastmodify(xmlPage.getLastModify());

                            XmlBlock block = (XmlBlock)xmlPage.getElements().get(0);
                            if(block != null){
                                // A null element list leaves both tone items untouched; every
                                // child is cast to XmlItem.
                                List<?> elements = block.getElements();
                                if (elements != null) {
                                    for (int i=0; i<elements.size(); i++) {
                                        XmlItem xmlItem = (XmlItem) elements.get(i);
                                        // cType 0: normal tone, 1: special tone
                                        if (xmlItem.getcType() == 0) {
                                            openTonePageResultInfo.normalToneItem = new OpenTonePageResultInfo.OpenTonePageItemInfo();
                                            openTonePageResultInfo.normalToneItem.setcType(0);
                                            openTonePageResultInfo.normalToneItem.setPrice(xmlItem.getPrice());
                                            openTonePageResultInfo.normalToneItem.setOrder_url(xmlItem.getOrder_url());
                                        }else if (xmlItem.getcType() == 1) {
                                            openTonePageResultInfo.specialToneItem = new OpenTonePageResultInfo.OpenTonePageItemInfo();
                                            openTonePageResultInfo.specialToneItem.setcType(1);
                                            openTonePageResultInfo.specialToneItem.setPrice(xmlItem.getPrice());
                                            openTonePageResultInfo.specialToneItem.setOrder_url(xmlItem.getOrder_url());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    asyncResult_new.setObj(openTonePageResultInfo);
                }else{
                    asyncResult_new.setSuccess(false);
                }
                return asyncResult_new;
            }
        };

        //设定请求参数
        RequestParams reParasm = new RequestParams();
        // With null mbeInfo the request goes out with no parameters; otherwise the encoded value
        // is sent under "mbe".
        if(mbeInfo != null){
            reParasm.put("mbe", DESPlus.encode(mbeInfo));
        }
        // 发送异步请求
        action.asyncRequest(context, AsyncNetContact.RESULT_TYPE.XMLPAGE,
                "get_tone.xml",
                true, httpUrl.toString(),
                reParasm,
                null,
                AsyncNetContact.HTTP_METHOD.GET,
                baseAsynRespHandler);
    }
	
	/**
	 * Open a membership through the given order url
	 * @param context
	 * @param orderUrl :  orderUrl source.
	 * @param reqListener : callBack
	 */
	public void openMember(Context context , String orderUrl , RequestListener reqListener) {
		// The order URL is the complete request address; no parameters or body are added.
		StringBuilder httpUrl = new StringBuilder().append(orderUrl);
		BaseAsyncResponseHandler baseAsynRespHandler = new BaseAsyncResponseHandler(reqListener) {
            @Override
            public AsyncResult parseSucObj(AsyncResult asyncResult) {
				AsyncResult asyncResult_new = new AsyncResult(asyncResult);
				if(asyncResult != null){
					XmlResponse xmlResponse = (XmlResponse)asyncResult.getObj();
					ResponseResultInfo resultInfo = new ResponseResultInfo();
					 // The response code is always copied, so callers can read a failure code.
					 // success is set only for code 0 and otherwise keeps the entity's own
					 // default.
					 resultInfo.setResponse_code(xmlResponse.getResponse_code());
					if(xmlResponse.getResponse_code() == 0){
						  resultInfo.setSuccess(true);
					 }
					 asyncResult_new.setObj(resultInfo);
				}else{
					asyncResult_new.setSuccess(false);
				}
				return asyncResult_new;
			}
		};
		
		// A GET with a null name and null parameter and body slots; the reply is parsed as an
		// XmlResponse.
		action.asyncRequest(context, AsyncNetContact.RESULT_TYPE.XMLRESPONSE,
                 null,
				 true, "" +httpUrl.toString(),
				 null,
				 null,   
				 AsyncNetContact.HTTP_METHOD.GET,
				 baseAsynRespHandler);
	}

    /**
     * Open ringback music through the given order url
     * @param context
     * @param orderUrl :  orderUrl source.
     * @param mbeInfo : user info, sent DES-encoded as "mbe".
     * @param reqListener : callBack
     */
    public void openRingbackMusic(Context context , String orderUrl , String mbeInfo , RequestListener reqListener) {
        // Same flow as openMember, except that the encoded user info is added as a query
        // parameter.
        StringBuilder httpUrl = new StringBuilder().append(orderUrl);
        BaseAsyncResponseHandler baseAsynRespHandler = new BaseAsyncResponseHandler(reqListener) {
            @Override
            public AsyncResult parseSucObj(AsyncResult asyncResult) {
                AsyncResult asyncResult_new = new AsyncResult(asyncResult);
                if(asyncResult != null){
                    XmlResponse xmlResponse = (XmlResponse)asyncResult.getObj();
                    ResponseResultInfo resultInfo = new ResponseResultInfo();
                    // The code is always copied; success becomes true only for code 0.
                    resultInfo.setResponse_code(xmlResponse.getResponse_code());
                    if(xmlResponse.getResponse_code() == 0){
                        resultInfo.setSuccess(true);
                    }
                    asyncResult_new.setObj(resultInfo);
                }else{
                    asyncResult_new.setSuccess(false);
                }
                return asyncResult_new;
            }
        };

        //设定请求参数
        RequestParams reParasm = new RequestParams();
        // A null mbeInfo sends an empty RequestParams, which makes this request the same as
        // openMember's.
        if(mbeInfo != null){
            reParasm.put("mbe", DESPlus.encode(mbeInfo));
        }
        // The parameters go in the GET parameter slot, and the body slot stays null.
        action.asyncRequest(context, AsyncNetContact.RESULT_TYPE.XMLRESPONSE,
                null,
                true, "" +httpUrl.toString(),
                reParasm,
                null,
                AsyncNetContact.HTTP_METHOD.GET,
                baseAsynRespHandler);
    }
}
