// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity, the screen WeChat
// opens to hand messages to the app. WeChat is not available here: no message ever comes, so
// the screen closes at once and its callbacks are never called.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	/** WeChat asks the app to show a message. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}

	/** WeChat asks the app for a message. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}
}
