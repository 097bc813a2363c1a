/*
 * One static platform array shared by every OnekeyShare.show. The getter returns null until
 * setPlatformList runs, and each set replaces the whole array.
 */
package com.obvirio.epaper.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享平台的列表：ShareManager 在后台加载一次，之后的分享共用（这里没有平台选择界面）。
 */
public class PlatformGridView {

	private static Platform[] platformList;

	public static Platform[] getPlatformList() {
		return platformList;
	}

	public static void setPlatformList(Platform[] list) {
		platformList = list;
	}
}
