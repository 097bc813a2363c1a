/*
 * Converts the parsed response of an unsubscribe request into a ResponseResultInfo, marking it
 * successful only when the response code is 0. A null input or a null payload yields a failed
 * result with no entity.
 */
package com.obvirio.epaper.magazine.api;

import com.obvirio.epaper.magazine.api.entity.ResponseResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

/**
 * 退订结果处理类
 */
class UnOrderResponseHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;

	UnOrderResponseHandler(MagazineApi magazineApi,
			RequestListener mRequestListener) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		// The payload is checked for null here, so getResponse_code below is only called on an
		// actual object.
		if (asyncResult != null && asyncResult.getObj() != null) {
			XmlResponse xml = (XmlResponse) asyncResult.getObj();
			ResponseResultInfo msg = new ResponseResultInfo();
			
			msg.setResponse_code(xml.getResponse_code());
			// 返回码0表示成功
			if(xml.getResponse_code() == 0){
				msg.setSuccess(true);
			}

			parseObj.setObj(msg);
		} else {
			parseObj.setSuccess(false);
		}
		return parseObj;
	}

}
