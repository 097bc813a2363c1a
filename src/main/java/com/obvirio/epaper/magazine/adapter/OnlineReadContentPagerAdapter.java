/*
 * Pager adapter that turns each list entry into a web page, with each page held by its own
 * controller. An entry whose catalogue item has a nonzero read flag shows an info message; any
 * other entry loads the item's link. The controller is stored as its view's tag so callers can get
 * it back from the page view.
 */
package com.obvirio.epaper.magazine.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.obvirio.epaper.magazine.entity.OnlineReadWebPageInfo;
import com.obvirio.epaper.widget.controller.WebViewPageController;

public class OnlineReadContentPagerAdapter extends ArrayListPagerAdapter
{

	public OnlineReadContentPagerAdapter(Activity context)
	{
		super(context);
		this.mContext = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		final OnlineReadWebPageInfo info = (OnlineReadWebPageInfo) getList().get(position);

		final WebViewPageController c = new WebViewPageController(mContext, null, true)
		{

			@Override
			public void obtainWebElement(WebPageElementInfo elementInfo)
			{
				super.obtainWebElement(elementInfo);
				// Copies the page's first image URL back onto the list entry, so the entry keeps
				// it once the page has been parsed.
				info.setWebImgUrl(elementInfo.firstImgUrl);
			}

		};

		if (info.getCatelogItemInfo().getRead() != 0)
		{
			c.setInfo("请点击订购开启阅读");
		}
		else
		{
			c.loadUrl(info.getCatelogItemInfo().getHref());
		}

		// Index 0 puts the new page first among the container's children.
		container.addView(c.getView(), 0);
		c.getView().setTag(c);

		return c.getView();
	}
}
