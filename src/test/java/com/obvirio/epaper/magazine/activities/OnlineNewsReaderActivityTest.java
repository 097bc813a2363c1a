package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.OnlineNewsReaderPagerAdapter;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;
import com.obvirio.epaper.widget.controller.OnlineNewsReadViewPagerItemController;
import com.obvirio.epaper.widget.controller.WebViewPageController.WebPageElementInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The article reader: article page, related news, comment count, favourite behind the login, share. */
@RunWith(RobolectricTestRunner.class)
public class OnlineNewsReaderActivityTest extends NewsTestBase {

	/** The reader as the news list opens it (OnlineNewsReaderManager) on one of a channel's articles. */
	static OnlineNewsReaderActivity openReader(String title) {
		ArrayList<OnlineNewsResultInfo> news = channelNews("1");
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		new OnlineNewsReaderManager().LaunchOnlineReaderOrSubject(list, news, news(news, title));
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(OnlineNewsReaderActivity.class, intent).setup().get();
	}

	static OnlineNewsReadViewPagerItemController currentPage(Activity reader) {
		ViewPager vp = (ViewPager) reader.findViewById(R.id.news_content_viewpager);
		View page = ((OnlineNewsReaderPagerAdapter) vp.getAdapter()).getItemView(vp.getCurrentItem());
		return (OnlineNewsReadViewPagerItemController) page.getTag();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void readArticleRelatedCommentsFavouriteShare() throws Exception {
		OnlineNewsReaderActivity reader = openReader("城市公园春季开放");
		OnlineNewsReadViewPagerItemController page = currentPage(reader);
		WebView web = (WebView) page.getView().findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/sif/article.do?id=101"));

		// a second later the page asks for its related news and comment count
		settle(1000);
		TextView badge = (TextView) reader.findViewById(R.id.title_right_bt_new);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());
		ListView related = (ListView) page.getView().findViewById(R.id.lv_pagaer_rel);
		waitFor(() -> related.getCount() > 0);
		assertEquals("春季读书月专题", ((OnlineNewsResultInfo) related.getItemAtPosition(0)).getTitle());

		// favourite: a new user is sent to sign in; once signed in the article is saved and removed
		OnlineNewsInfo info = (OnlineNewsInfo) ((OnlineNewsReaderPagerAdapter) ((ViewPager) reader
				.findViewById(R.id.news_content_viewpager)).getAdapter()).getItem(0);
		View fav = reader.findViewById(R.id.title_right_bt1);
		fav.performClick();
		waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
		assertEquals(AccountManagementActivity.class.getName(),
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertFalse(App.getApp().isDuplicate(info));
		signIn();
		int unsaved = colour(fav);
		fav.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(App.getApp().isDuplicate(info));
		// the button shows on the blue header and looks different once saved
		int header = reader.getResources().getColor(R.color.header_bg);
		assertTrue(unsaved != header && colour(fav) != header && colour(fav) != unsaved);
		fav.performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(App.getApp().isDuplicate(info));

		// comments open for a result; sharing waits for the page, then the (stand-in) platform fails
		reader.findViewById(R.id.title_right_bt2).performClick();
		Intent comments = shadowOf(reader).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertTrue(comments.getStringExtra("topicUrl").contains("comments.do?topic=101"));
		reader.findViewById(R.id.title_right_bt3).performClick();
		assertNull(page.getWebViewControler().getmWebElement());
		pageFinished(web, "<html><head><meta name=\"wap_url\" content=\"m.html\"/></head><body>文章</body></html>");
		assertNull("the page was read on the script's thread", page.getWebViewControler().getmWebElement());
		shadowOf(Looper.getMainLooper()).idle();
		reader.findViewById(R.id.title_right_bt3).performClick();
		waitFor(() -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));

		// a page without a share address of its own is shared by its whole address, and its
		// online-reading link is kept whole
		String online = "http://h/ossnaif/naif/online.do?iid=5103&x_type=online";
		pageFinished(web, "<html><head><meta name=\"online\" content=\"" + online + "\"/></head><body>文章</body></html>");
		shadowOf(Looper.getMainLooper()).idle();
		WebPageElementInfo element = page.getWebViewControler().getmWebElement();
		assertTrue(element.wabShareUrl, element.wabShareUrl.endsWith("/sif/article.do?id=101"));
		assertEquals(online, element.magOnlineUrl);
	}

	static int colour(View button) {
		return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(0, 0);
	}

	/**
	 * What the page's script hands back once the web page is loaded, on the script's own thread
	 * (no script runs here); the caller then runs the main looper for what it handed on.
	 */
	static void pageFinished(WebView web, String html) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
		java.lang.reflect.Method m = bridge.getClass().getMethod("showSource", String.class);
		m.setAccessible(true);
		Thread script = new Thread(() -> {
			try {
				m.invoke(bridge, html);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		script.start();
		script.join();
	}
}
