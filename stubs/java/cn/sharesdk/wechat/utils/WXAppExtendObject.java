// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXAppExtendObject: the app-extension media
// of a WeChat message, with its extra text.
package cn.sharesdk.wechat.utils;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
