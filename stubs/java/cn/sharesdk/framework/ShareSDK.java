// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK. ShareSDK is not available here:
// init and stop do nothing, and the only platform it knows is Sina Weibo, which never signs
// in (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		return new Platform[] { new SinaWeibo(context) };
	}

	/** The platform of that name, or null for a name it does not know. */
	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		return null;
	}
}
