// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (Sina Weibo). Like every
// platform of the ShareSDK stand-in it is not available: see Platform.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}
}
