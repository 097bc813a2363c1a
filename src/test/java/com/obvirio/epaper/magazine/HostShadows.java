/*
 * Robolectric shadows that let ActivityGroup tab hosts run under test. SdkSandbox answers every
 * sandbox intent query with false. ChildActivity gives a hosted child the parent stored in the
 * Activity itself whenever Robolectric's own answer is null. NestedGroup extends ChildActivity, so
 * a group that is itself hosted gets that parent lookup too, and it answers its current activity
 * from its LocalActivityManager.
 */
package com.obvirio.epaper.magazine;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric host fixes for the ActivityGroup tab hosts (NewMainActivity, MineTabActivity...):
 * tests that start them name all three in @Config(shadows = ...).
 */
public final class HostShadows {

	/**
	 * Only a holder for the nested shadow classes; it is never instantiated.
	 */
	private HostShadows() {
	}

	/**
	 * At sdk 35 ActivityThread.startActivityNow (used by LocalActivityManager) asks the sdk sandbox
	 * about the intent through a package manager call Robolectric does not support. No intent of
	 * this app is a sandbox one.
	 */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class SdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// An unconditional false means the caller treats every intent as an ordinary activity
			// intent.
			return false;
		}
	}

	/**
	 * Robolectric answers getParent() from its own field, which LocalActivityManager never sets, so
	 * a hosted child saw no parent although isChild() is true. This answers the parent the group set.
	 */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		@Override
		protected Activity getParent() {
			// Robolectric's answer is used whenever it has one; only a null falls back to the real
			// Activity's mParent field, where the group's parent is stored.
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * The same for a tab host (NewMainActivity, MineTabActivity...), which may itself be hosted, and
	 * getCurrentActivity(), which Robolectric answers from its own field: this answers the child its
	 * LocalActivityManager shows. It extends ChildActivity, so Activity.getParent's cast of the shadow
	 * holds for a hosted group too; shadowOf such a group as an Activity.
	 */
	@Implements(ActivityGroup.class)
	public static class NestedGroup extends ChildActivity {
		@RealObject
		private ActivityGroup realGroup;

		@Implementation
		protected Activity getCurrentActivity() {
			// This is read from the manager on each call, so after a tab switch the answer follows
			// the manager's current child.
			return realGroup.getLocalActivityManager().getCurrentActivity();
		}
	}
}
