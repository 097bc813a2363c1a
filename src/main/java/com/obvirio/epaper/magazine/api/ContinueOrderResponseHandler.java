/*
 * Converts the parsed response of a subscription-renewal request into a ResponseResultInfo,
 * recording the response code and marking the entity successful only when that code is 0.
 */
package com.obvirio.epaper.magazine.api;

import com.obvirio.epaper.magazine.api.entity.ResponseResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

class ContinueOrderResponseHandler extends BaseAsyncResponseHandler {

	final MagazineApi magazineApi;

	ContinueOrderResponseHandler(MagazineApi magazineApi,
			RequestListener mRequestListener) {
		super(mRequestListener);
		this.magazineApi = magazineApi;
	}

	@Override
	public AsyncResult parseSucObj(AsyncResult asyncResult) {

		AsyncResult parseObj = new AsyncResult(asyncResult);

		if (asyncResult != null) {
			// The payload must be a non-null XmlResponse here, since getResponse_code is called on
			// it without a check.
			XmlResponse xml = (XmlResponse) asyncResult.getObj();
			ResponseResultInfo msg = new ResponseResultInfo();
			
			msg.setResponse_code(xml.getResponse_code());
			// 返回码0表示成功
			if(xml.getResponse_code() == 0){
				msg.setSuccess(true);
			}

			parseObj.setObj(msg);
		} else {
			// A null input gives a failed result with no entity.
			parseObj.setSuccess(false);
		}
		return parseObj;
	}

}
