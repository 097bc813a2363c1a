package com.obvirio.epaper.magazine;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric host fix: at sdk 35 ActivityThread.startActivityNow (used by LocalActivityManager,
 * so by every ActivityGroup tab host) asks the sdk sandbox about the intent through a package
 * manager call Robolectric does not support. No intent of this app is a sandbox one.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
