// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb, the stored sign-in of a platform.
// ShareSDK is not available here, so nobody is ever signed in: every field is empty (null).
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserId() {
		return null;
	}

	public String getUserName() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}
}
