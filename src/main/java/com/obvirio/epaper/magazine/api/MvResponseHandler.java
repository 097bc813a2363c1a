/*
 * Turns a finished MvApi request into a play-url callback. onFinish lets LoadDataBaseRequest do
 * its base handling first. It calls onVodResponse only for results that are non-null, successful
 * and refreshed, and subclasses override that method, which does nothing by default.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;

import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;

/**
 * Listener of MvApi.getMvInfo: hands the play url of a successful, refreshed answer to
 * onVodResponse.
 */
public class MvResponseHandler extends LoadDataBaseRequest {

	public MvResponseHandler(Context context, boolean isShowLoading, String flag) {
		super(context, isShowLoading, flag);
	}

	@Override
	public void onFinish(AsyncResult result) {
		super.onFinish(result);
		// Failed or non-refreshed results never reach onVodResponse. The result object must be a
		// String for the cast.
		if (result != null && result.isSuccess() && result.isRefresh()) {
			// MvApi gives only the play url, so there is no image url.
			onVodResponse((String) result.getObj(), null);
		}
	}

	public void onVodResponse(String url, String mvImageUrl) {
	}
}
