// Stand-in for ShareSDK's cn.sharesdk.framework.Platform. ShareSDK is not available here: a
// platform is never signed in, and a sign-in or share attempt reports an error ("not available")
// to its listener, never success.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {

	/** ShareSDK's action code for signing in */
	private static final int ACTION_AUTHORIZING = 1;

	/** ShareSDK's action code for sharing */
	private static final int ACTION_SHARE = 9;

	private final PlatformDb db = new PlatformDb();

	private PlatformActionListener listener;

	protected Platform(Context context) {
	}

	/** Single sign-on through the platform's own app; nothing to set here. */
	public void SSOSetting(boolean disable) {
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Never signed in. */
	public boolean isValid() {
		// Always false in this stub, unlike ShareSDK, where it is true once the platform holds a
		// valid stored sign-in.
		return false;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Sign-in: reports to the listener that the platform is not available. */
	public void authorize() {
		if (listener != null) {
			listener.onError(this, ACTION_AUTHORIZING, new Throwable("平台不可用"));
		}
	}

	/** Share (the content as name/value pairs): reports to the listener that the platform is not available. */
	public void share(HashMap<String, Object> params) {
		if (listener != null) {
			listener.onError(this, ACTION_SHARE, new Throwable("平台不可用"));
		}
	}

	/** Sign-out: there is no stored sign-in to remove. */
	public void removeAccount() {
	}
}
