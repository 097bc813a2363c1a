/*
 * Checks the ranking channel's news on two screens. syncChannels first lets the news tab store the
 * channel list. HotPageViewActivity shows the items as text rows, and RecommendPageViewActivity
 * shows them as pictures. On both screens the first item opens OnlineNewsSubjectActivity carrying
 * that item's OnlineNewsInfo, which assertOpensSubject checks.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ranking ("榜单") channel's news as a list (HotPageView) and as pictures (RecommendPageView). */
@RunWith(RobolectricTestRunner.class)
public class RankingNewsTest extends NewsTestBase {

	/** The news tab, shown first after start, stores the channels. */
	static void syncChannels() {
		OnlineNewsTabActivity tab = Robolectric.buildActivity(OnlineNewsTabActivity.class).setup().get();
		// Page controller 0 exists only once the channels have been fetched and stored, so this
		// marks the end of the sync.
		waitFor(() -> tab.mAdapter.getController(0) != null);
	}

	static void assertOpensSubject(Activity a, ListView list, String title) {
		// Only position 0 is clicked, so the expected title must be the first item's.
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OnlineNewsSubjectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(title, ((OnlineNewsInfo) next.getSerializableExtra("online_news_info")).getTitle());
	}

	@Test
	public void hotAndRecommendPages() {
		syncChannels();
		HotPageViewActivity hot = Robolectric.buildActivity(HotPageViewActivity.class).setup().get();
		ListView list = (ListView) hot.findViewById(R.id.CustomListView);
		waitFor(() -> list.getCount() == 2);
		// The short settle lets the rows lay out, because getChildAt reads only views that have
		// already been laid out.
		settle(100);
		assertEquals("新歌速递", ((TextView) list.getChildAt(0).findViewById(R.id.onlinetitle)).getText().toString());
		assertEquals("本周新歌", ((TextView) list.getChildAt(0).findViewById(R.id.onliensubtitle)).getText().toString());
		// The row shows the item's time formatted to the minute.
		assertEquals("2024-03-04 10:00", ((TextView) list.getChildAt(0).findViewById(R.id.timedate)).getText().toString());
		assertOpensSubject(hot, list, "新歌速递");
		// The action bar's preference button opens SettingFullscreenActivity.
		hot.findViewById(R.id.layout_actionbar_btn_online_pref).performClick();
		assertEquals(SettingFullscreenActivity.class.getName(),
				shadowOf(hot).getNextStartedActivity().getComponent().getClassName());

		RecommendPageViewActivity recommend = Robolectric.buildActivity(RecommendPageViewActivity.class).setup().get();
		ListView pictures = (ListView) recommend.findViewById(R.id.gridview);
		waitFor(() -> pictures.getCount() == 2);
		settle(100);
		// A drawable set on the image view shows that the picture loaded after the row was laid
		// out.
		assertNotNull(((ImageView) pictures.getChildAt(0).findViewById(R.id.recommend_page_img)).getDrawable());
		assertOpensSubject(recommend, pictures, "新歌速递");
	}
}
