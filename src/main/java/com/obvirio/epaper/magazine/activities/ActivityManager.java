/*
 * Process-wide registry of open activities, used to close them all at once. Activities are keyed
 * by their toString() and held through soft references, so the registry does not by itself keep
 * them in memory. exit() finishes every entry whose activity is still reachable and then empties
 * the map. The single instance keeps the Context from the first getActivityManager call.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityManager
{
	/**
	 * Maps each activity's toString() to a SoftReference to that activity. Entries can turn null
	 * after collection, so every read checks the dereferenced value.
	 */
	private final HashMap taskMap = new HashMap();

	private static ActivityManager activityManager = null;

	private Context context = null;

	private ActivityManager(Context context)
	{
		this.context = context;
	}

	public static ActivityManager getActivityManager(Context context)
	{
		if (activityManager == null)
			activityManager = new ActivityManager(context);
		return activityManager;
	}

	public final void exit()
	{
		Iterator iterator = this.taskMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Activity activity = (Activity) ((SoftReference) ((Map.Entry) iterator
					.next()).getValue()).get();
			if (activity != null)
				activity.finish();
		}
		this.taskMap.clear();
	}

	/**
	 * Returns the first entry in HashMap iteration order, which is not the order of insertion. It
	 * can be null if that activity was collected, even while the map is non-empty.
	 */
	public final Activity getActivity()
	{
		if (this.taskMap.size() > 0)
			return (Activity) ((SoftReference) ((Map.Entry) this.taskMap
					.entrySet().iterator().next()).getValue()).get();
		return null;
	}

	public final void putActivity(Activity activity)
	{
		// Putting the same activity again replaces its entry rather than adding a second one.
		this.taskMap.put(activity.toString(), new SoftReference(
				activity));
	}

	public final void removeActivity(Activity activity)
	{
		this.taskMap.remove(activity.toString());
	}

}
