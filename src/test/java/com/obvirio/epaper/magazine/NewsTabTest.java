/*
 * Checks the news tab against the test server's channel news. newsPage launches as a new user,
 * swipes through the guide, waits for rows on the main screen and returns the controller of the
 * pager's first page. The expected titles are rebuilt from NewsTestBase.channelNews for the first
 * four selected channels, merged newest first. They are compared with the list after the first
 * load, after a pull-down refresh and after a load-more that finds no further page. The tests then
 * open an article and a subject, and check that with only two channels selected the merge shrinks
 * and refreshing still works.
 */
package com.obvirio.epaper.magazine;

import static com.obvirio.epaper.magazine.activities.NewsTestBase.channelNews;
import static com.obvirio.epaper.magazine.activities.NewsTestBase.pull;
import static com.obvirio.epaper.magazine.activities.NewsTestBase.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.activities.NewMainActivity;
import com.obvirio.epaper.magazine.activities.NewsTestBase;
import com.obvirio.epaper.magazine.activities.OnlineNewsReaderActivity;
import com.obvirio.epaper.magazine.activities.OnlineNewsSubjectActivity;
import com.obvirio.epaper.magazine.activities.OnlineNewsTabActivity;
import com.obvirio.epaper.magazine.adapter.OnlineNewsNavPagerAdapter;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.entity.ChannelItem;
import com.obvirio.epaper.magazine.mag.OnlineNewsChannelManager;
import com.obvirio.epaper.widget.controller.OnlineNewsViewPagerItemController;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The news tab syncs the channels, merges the selected channels' news, refreshes, loads more, opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class NewsTabTest extends NewsTestBase {

	@After
	public void awaitReports() throws Exception {
		AppRunner.awaitReports();
	}

	/** The first page of the news tab, as a new user reaches it: splash, guide, main screen. */
	static OnlineNewsViewPagerItemController newsPage() {
		// No first-launch flag is set, so launch leads to the guide rather than the main screen.
		Activity guide = AppRunner.next(AppRunner.launch());
		AppRunner.swipeThroughGuide(guide);
		NewMainActivity main = (NewMainActivity) AppRunner.next(guide);
		AppRunner.run(() -> AppRunner.showsRows(main));
		Activity tab = main.getCurrentActivity();
		assertTrue(tab instanceof OnlineNewsTabActivity);
		ViewPager vp = (ViewPager) tab.findViewById(R.id.vp);
		// Controller 0 belongs to the pager's first page, which holds the merged list.
		return ((OnlineNewsNavPagerAdapter) vp.getAdapter()).getController(0);
	}

	@Test
	public void newsTabRefreshLoadMoreAndOpen() {
		OnlineNewsViewPagerItemController page = newsPage();
		ListView lv = page.listview.getRefreshableView();
		// The initial refresh is waited out before any rows are read.
		AppRunner.run(() -> !page.listview.isRefreshing());
		// the selected channels' news merged, newest first, each row naming its channel
		List<ChannelItem> channels = new OnlineNewsChannelManager(lv.getContext()).getSelectedChannels();
		List<OnlineNewsResultInfo> expected = new ArrayList<OnlineNewsResultInfo>();
		// At most four selected channels feed the merge; if fewer are selected, all of them are
		// used.
		for (ChannelItem c : channels.subList(0, Math.min(4, channels.size()))) {
			expected.addAll(channelNews(c.getId()));
		}
		// Sorted newest first by pubTime. List.sort is stable, so ties keep the order in which the
		// channels were appended.
		expected.sort((a, b) -> b.getPubTime().compareTo(a.getPubTime()));
		List<String> titles = new ArrayList<String>();
		for (OnlineNewsResultInfo n : expected) {
			titles.add(n.getTitle());
		}
		assertEquals(titles, titles(lv));
		// Position 1 is used because position 0 is the pull header. getChildAt counts only the
		// on-screen rows, hence the offset by the first visible position.
		OnlineNewsResultInfo first = (OnlineNewsResultInfo) lv.getItemAtPosition(1);
		TextView channel = (TextView) lv.getChildAt(1 - lv.getFirstVisiblePosition()).findViewById(R.id.tv_news_category);
		assertEquals(first.getChannel(), channel.getText().toString());

		// pulling down loads them again
		int asked = server.requests().size();
		pull(page.listview, true);
		assertTrue(page.listview.isRefreshing());
		AppRunner.run(() -> !page.listview.isRefreshing());
		assertTrue(server.requests().size() >= asked + Math.min(4, channels.size()));
		assertEquals(titles, titles(lv));

		// load more: the next page of every channel is asked for; there is none yet
		lv.setSelection(lv.getCount() - 1);
		AppRunner.run(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		pull(page.listview, false);
		AppRunner.run(() -> !page.listview.isRefreshing());
		assertTrue(server.requests().toString().contains("cid=" + channels.get(0).getId() + "&pageSize=20&pageNum=2"));
		// A "no newer news" toast appears and the list is unchanged.
		assertEquals("没有更新的新闻", ShadowToast.getTextOfLatestToast());
		assertEquals(titles, titles(lv));

		// an article opens the reader on the list of articles, a subject its own screen
		shadowOf(lv).performItemClick(titles.indexOf("城市公园春季开放") + 1);
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OnlineNewsReaderActivity.class.getName(), reader.getComponent().getClassName());
		ArrayList<OnlineNewsInfo> list = (ArrayList<OnlineNewsInfo>) reader.getSerializableExtra("online_news_infos");
		// The reader receives the whole list plus the index of the tapped article.
		assertEquals("城市公园春季开放", list.get(reader.getIntExtra("position", -1)).getTitle());
		shadowOf(lv).performItemClick(titles.indexOf("春季读书月专题") + 1);
		Intent subject = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OnlineNewsSubjectActivity.class.getName(), subject.getComponent().getClassName());
		assertTrue(((OnlineNewsInfo) subject.getSerializableExtra("online_news_info")).getSubjectHref().contains("subject.do?id=102"));
	}

	@Test
	public void fewerThanFourSelectedChannels() {
		OnlineNewsViewPagerItemController page = newsPage();
		OnlineNewsChannelManager manager = new OnlineNewsChannelManager(page.listview.getContext());
		List<ChannelItem> channels = manager.getSelectedChannels();
		int all = 0;
		// subList(0, 4) requires at least four selected channels after the first launch.
		for (ChannelItem c : channels.subList(0, 4)) {
			all += channelNews(c.getId()).size();
		}
		final int shown = all;
		AppRunner.run(() -> titles(page.listview.getRefreshableView()).size() == shown);
		// only the first two channels stay selected
		manager.deleteExpiredOnlineNewsItems(Long.MAX_VALUE);
		manager.addOnlineNewsChannelItem(channels.get(0));
		manager.addOnlineNewsChannelItem(channels.get(1));
		pull(page.listview, true);
		AppRunner.run(() -> !page.listview.isRefreshing());
		// The expected size is just the two channels' news counts added together.
		int expected = channelNews(channels.get(0).getId()).size() + channelNews(channels.get(1).getId()).size();
		assertEquals(expected, titles(page.listview.getRefreshableView()).size());
		// the list is not left locked: a second refresh runs too
		pull(page.listview, true);
		// Refreshing is true right after the second pull, which shows the first refresh released
		// the list.
		assertTrue(page.listview.isRefreshing());
		AppRunner.run(() -> !page.listview.isRefreshing());
	}
}
