/*
 * Checks the favourites screen against news saved through App. It lists the saved items and opens
 * the reader at the tapped item, passing the whole list along. Items are removed one by one down
 * to an empty notice. Twenty are shown at first, and the rest come after a pull at the bottom.
 * Items are saved with the same App and OnlineNewsReaderManager calls the readers use, so the
 * screen reads what a user would have saved. channelNews, news, settle and pull come from
 * NewsTestBase.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;
import com.obvirio.epaper.widget.pulltorefresh.PullToRefreshCustomScrollView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The favourites tab: saved news, paging by 20, open, remove. */
@RunWith(RobolectricTestRunner.class)
public class CollectViewActivityTest extends NewsTestBase {

	@Test
	public void favouritesOpenRemove() {
		// saved the way the readers save (App.AddOnlineNewsInfoList)
		ArrayList<OnlineNewsResultInfo> news = channelNews("1");
		OnlineNewsReaderManager manager = new OnlineNewsReaderManager();
		App.getApp().AddOnlineNewsInfoList(manager.OnlineNewsResultToInfo(news(news, "城市公园春季开放")));
		App.getApp().AddOnlineNewsInfoList(manager.OnlineNewsResultToInfo(news(news, "地铁新线试运行")));

		// the start's clean-up of week-old news (SplashLoadingActivity) keeps saved news
		App.getApp().getOnlineNewsManager().deleteExpiredOnlineNewsItems(System.currentTimeMillis() + 1);

		CollectViewActivity collect = Robolectric.buildActivity(CollectViewActivity.class).setup().get();
		ListView list = (ListView) collect.findViewById(R.id.unerll_grid);
		assertEquals(2, list.getCount());
		// Settling lays out the rows, so getChildAt returns views to read the title from.
		settle(100);
		assertEquals("城市公园春季开放", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_title)).getText().toString());

		// The reader gets all saved infos plus the clicked position. Position 1 is therefore the
		// second item saved.
		shadowOf(list).performItemClick(1);
		Intent reader = shadowOf(collect).getNextStartedActivity();
		assertEquals(OnlineNewsReaderActivity.class.getName(), reader.getComponent().getClassName());
		ArrayList<OnlineNewsInfo> infos = (ArrayList<OnlineNewsInfo>) reader.getSerializableExtra("online_news_infos");
		assertEquals("地铁新线试运行", infos.get(reader.getIntExtra("position", -1)).getTitle());

		// remove both: the list follows, down to empty
		OnlineNewsInfo first = infos.get(0);
		list.getChildAt(0).findViewById(R.id.btnImageDelete).performClick();
		settle(100);
		assertEquals(1, list.getCount());
		assertFalse(App.getApp().isDuplicate(first));
		list.getChildAt(0).findViewById(R.id.btnImageDelete).performClick();
		// The second removal empties the list at once, without settling, and the empty-list toast
		// appears.
		assertEquals(0, list.getCount());
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagesOfTwenty() {
		// 21 items is one more than the first page of 20, so the second page holds exactly one.
		for (int i = 0; i < 21; i++) {
			OnlineNewsInfo info = new OnlineNewsInfo();
			info.setUrl(server.baseUrl() + "/sif/article.do?id=" + i);
			info.setTitle("收藏" + i);
			info.setCategory("0");
			App.getApp().AddOnlineNewsInfoList(info);
		}
		CollectViewActivity collect = Robolectric.buildActivity(CollectViewActivity.class).setup().get();
		ListView list = (ListView) collect.findViewById(R.id.unerll_grid);
		assertEquals(20, list.getCount());
		PullToRefreshCustomScrollView pane = (PullToRefreshCustomScrollView) collect.findViewById(R.id.ll_scroll);
		settle(100);
		ScrollView scroll = pane.getRefreshableView();
		// Scrolling by the content's height puts the pane at its bottom. The pull there then loads
		// the next page.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		pull(pane, false);
		assertEquals(21, list.getCount());
	}
}
