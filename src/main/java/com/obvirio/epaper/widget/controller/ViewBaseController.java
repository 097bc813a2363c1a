/*
 * Base for controllers that wrap one view. The constructor finds mView, either in a newly inflated
 * layout or by id in an existing parent or Activity, and then calls initView so the subclass can
 * find and wire its child views.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.view.View;

/**
 * 控制器基类：持有一个视图，子类在 initView 中查找并绑定它的子视图。
 * 传入布局 id 时先加载布局，mView 是布局中带 viewId 的视图（通常就是根）；
 * 布局 id 为 -1 时不加载，mView 在 parent（为 null 时在 Activity）中按 viewId 查找。
 */
public abstract class ViewBaseController {

	protected Activity mActivity;
	protected View mView;

	public ViewBaseController(Activity activity, int viewId, int layoutId) {
		this(activity, null, viewId, layoutId);
	}

	public ViewBaseController(Activity activity, View parent, int viewId, int layoutId) {
		mActivity = activity;
		if (layoutId != -1) {
			View root = activity.getLayoutInflater().inflate(layoutId, null);
			mView = root.findViewById(viewId);
			if (mView == null) {
				mView = root;
			}
		} else if (parent != null) {
			mView = parent.findViewById(viewId);
		} else {
			mView = activity.findViewById(viewId);
		}
		// initView runs before the subclass's field initializers, so a field assigned in initView
		// must have no initializer, or the initializer would overwrite the value afterwards.
		initView();
	}

	protected abstract void initView();

	public View getView() {
		return mView;
	}

	public void setBackgroundResource(int resId) {
		mView.setBackgroundResource(resId);
	}
}
