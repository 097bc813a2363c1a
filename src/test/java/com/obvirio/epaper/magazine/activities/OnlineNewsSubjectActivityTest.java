/*
 * Opens a news subject the way the news list does: the same OnlineNewsReaderManager call used for
 * articles, given the subject's title, starts OnlineNewsSubjectActivity. The test builds the
 * subject from the recorded intent. subjectPage waits for the subject's four asynchronous loads
 * together and then checks them. It also checks that a related article opens the reader, that the
 * favourite button sends an unsigned user to log in and saves once signed in, that a top magazine
 * passes to the detail screen, and that sharing ends in a toast. relatedVideoOpensInTheReader
 * checks that a related item of category "6" still goes to the reader.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.cache.OnlineNewsInfo;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo.OnlineNewsResultInfo;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.utils.OnlineNewsReaderManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A news subject: image pager, related news, top magazines, comment count, favourite, share. */
@RunWith(RobolectricTestRunner.class)
public class OnlineNewsSubjectActivityTest extends NewsTestBase {

	/** The spring reading subject, opened from the news list as the list opens it. */
	private OnlineNewsSubjectActivity openSubject() {
		ArrayList<OnlineNewsResultInfo> news = channelNews("1");
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		// This title's entry leads the manager to start the subject screen, not the article
		// reader.
		new OnlineNewsReaderManager().LaunchOnlineReaderOrSubject(list, news, news(news, "春季读书月专题"));
		OnlineNewsSubjectActivity subject = Robolectric.buildActivity(OnlineNewsSubjectActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		return subject;
	}

	@Test
	public void subjectPage() {
		OnlineNewsSubjectActivity subject = openSubject();
		assertEquals("春季读书月专题", ((TextView) subject.findViewById(R.id.tv_title)).getText().toString());

		ViewPager images = (ViewPager) subject.findViewById(R.id.vp_cycle_img_pager);
		ListView related = (ListView) subject.findViewById(R.id.lv_rel_news);
		GridView mags = (GridView) subject.findViewById(R.id.gv_rel_magazine);
		TextView badge = (TextView) subject.findViewById(R.id.tv_currentpage_comment_number);
		// The image pager, related list, magazine grid and comment badge fill in no fixed order,
		// so one condition waits for all of them: 2 images, 2 magazines, at least one related
		// item, and a visible badge.
		waitFor(() -> images.getAdapter().getCount() == 2 && related.getCount() > 0 && mags.getCount() == 2
				&& badge.getVisibility() == View.VISIBLE);
		// This is the description shown under the first image of the pager.
		assertEquals("讲座每周六下午举行", ((TextView) subject.findViewById(R.id.tv_cycle_img_pager_des)).getText().toString());
		assertEquals("城市公园春季开放", ((OnlineNewsResultInfo) related.getItemAtPosition(0)).getTitle());
		assertEquals("1", badge.getText().toString());

		// a related article opens in the reader
		shadowOf(related).performItemClick(0);
		// getNextStartedActivity removes the intent it returns, so later checks see only the
		// launches made after this one.
		assertEquals(OnlineNewsReaderActivity.class.getName(),
				shadowOf(subject).getNextStartedActivity().getComponent().getClassName());

		// favourite and magazines need a signed-in user
		subject.findViewById(R.id.btn_profile).performClick();
		// The login redirect comes asynchronously, so the test waits for it before taking the
		// intent.
		waitFor(() -> shadowOf(subject).peekNextStartedActivity() != null);
		assertEquals(AccountManagementActivity.class.getName(),
				shadowOf(subject).getNextStartedActivity().getComponent().getClassName());
		signIn();
		subject.findViewById(R.id.btn_profile).performClick();
		// The saved entry is the OnlineNewsInfo carried in the subject's own launch intent, which
		// is what the favourite stores.
		OnlineNewsInfo saved = (OnlineNewsInfo) subject.getIntent().getSerializableExtra("online_news_info");
		assertTrue(App.getApp().isDuplicate(saved));
		shadowOf(mags).performItemClick(0);
		Intent mag = shadowOf(subject).getNextStartedActivity();
		assertEquals(MagazineListInfoActivity.class.getName(), mag.getComponent().getClassName());
		// The detail screen receives the grid's Magazine as the serialized "mag" extra, and the
		// two ids must match.
		assertEquals(((Magazine) mags.getItemAtPosition(0)).getId(), ((Magazine) mag.getSerializableExtra("mag")).getId());

		subject.findViewById(R.id.btn_share_weibo).performClick();
		// Sharing reports its result later as a toast, so the test polls for the failure text.
		waitFor(() -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void relatedVideoOpensInTheReader() {
		// a related item that is not plain news (here the flower-show video) opens in the reader too
		OnlineNewsSubjectActivity subject = openSubject();
		ListView related = (ListView) subject.findViewById(R.id.lv_rel_news);
		// The related list loads asynchronously, so the test waits for the video's title to appear
		// before looking up its position.
		waitFor(() -> titles(related).contains("春季花展视频"));
		int video = titles(related).indexOf("春季花展视频");
		// Category "6" marks the item as not plain news, and that is the case this test covers.
		assertEquals("6", ((OnlineNewsResultInfo) related.getItemAtPosition(video)).getCategory());
		shadowOf(related).performItemClick(video);
		Intent read = shadowOf(subject).getNextStartedActivity();
		assertNotNull("the reader opens", read);
		assertEquals(OnlineNewsReaderActivity.class.getName(), read.getComponent().getClassName());
		// The reader gets the video's own OnlineNewsInfo, not the subject's.
		assertEquals("春季花展视频", ((OnlineNewsInfo) read.getSerializableExtra("online_news_info")).getTitle());
	}
}
