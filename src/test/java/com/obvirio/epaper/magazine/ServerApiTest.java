/*
 * Calls each API class of the app against the StubServer and checks the objects that the app's own
 * parsers build from the answers. The areas covered are news channels and pages, comments,
 * magazine channels and subscription, song pages and orders, and verify codes and login. Every API
 * call reports to a Results listener, and obj() blocks until a successful network answer arrives.
 * Some tests change server state shared by the class, such as a device's paid flag or a posted
 * comment. Their checks therefore depend on the order of calls within the test. The @Config runs
 * the tests with the plain Android Application in place of the app's own one.
 */
package com.obvirio.epaper.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvirio.epaper.magazine.api.AccountApi;
import com.obvirio.epaper.magazine.api.CommentApi;
import com.obvirio.epaper.magazine.api.MagazineApi;
import com.obvirio.epaper.magazine.api.MusicApi;
import com.obvirio.epaper.magazine.api.OnlineNewsApi;
import com.obvirio.epaper.magazine.api.entity.CommentInfo;
import com.obvirio.epaper.magazine.api.entity.CommentListInfo;
import com.obvirio.epaper.magazine.api.entity.ListItemInfo;
import com.obvirio.epaper.magazine.api.entity.MagChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MagItemListResultInfo;
import com.obvirio.epaper.magazine.api.entity.MusicResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineChannelListResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineNewsListResultInfo;
import com.obvirio.epaper.magazine.api.entity.ResponseResultInfo;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The app's API classes against the stand-in server: one request family each, answers parsed by the app's own parsers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerApiTest extends ServerTestBase {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Follows the same path as the news screen: the channel list, then page 1 of the first
	 * channel. It returns the first article, whose comment and topic URLs the comment test needs.
	 */
	private OnlineNewsListResultInfo.OnlineNewsResultInfo firstNews() {
		Results channels = new Results();
		new OnlineNewsApi().getOnlineChannel(ctx, channels);
		OnlineChannelListResultInfo list = channels.obj();
		ListItemInfo item = new ListItemInfo();
		item.setUrl(list.mList.get(0).getHref());
		item.setPageNum(1);
		Results news = new Results();
		new OnlineNewsApi().getOnlineNews(ctx, item, false, news);
		OnlineNewsListResultInfo page = news.obj();
		return (OnlineNewsListResultInfo.OnlineNewsResultInfo) page.mList.get(0);
	}

	@Test
	public void newsChannelsAndPages() {
		Results channels = new Results();
		new OnlineNewsApi().getOnlineChannel(ctx, channels);
		OnlineChannelListResultInfo list = channels.obj();
		// The server answers with four channels, and lastModify must be filled from that answer.
		assertEquals(4, list.mList.size());
		assertEquals("要闻", list.mList.get(0).getTitle());
		assertNotNull(list.lastModify);

		ListItemInfo item = new ListItemInfo();
		item.setUrl(list.mList.get(0).getHref());
		item.setPageNum(1);
		Results first = new Results();
		new OnlineNewsApi().getOnlineNews(ctx, item, false, first);
		OnlineNewsListResultInfo page = first.obj();
		assertEquals(5, page.mList.size());
		assertEquals("城市公园春季开放", ((OnlineNewsListResultInfo.OnlineNewsResultInfo) page.mList.get(0)).getTitle());

		// past the last page the block holds no items
		item.setPageNum(2);
		Results second = new Results();
		new OnlineNewsApi().getOnlineNews(ctx, item, false, second);
		// A page past the end parses to a result whose mList is null rather than empty, so callers
		// must check for null.
		assertNull(((OnlineNewsListResultInfo) second.obj()).mList);
	}

	@Test
	public void postedCommentIsListedFirstAndEmptyOneRefused() {
		OnlineNewsListResultInfo.OnlineNewsResultInfo news = firstNews();
		Results post = new Results();
		// A non-empty comment is accepted and the listener's object is Boolean true. An empty one
		// yields false.
		new CommentApi().postComment(ctx, news.getCommentUrl(), "写得好", post);
		assertTrue((Boolean) post.obj());
		Results empty = new Results();
		new CommentApi().postComment(ctx, news.getCommentUrl(), "", empty);
		assertFalse((Boolean) empty.obj());

		Results list = new Results();
		new CommentApi().getCommentList(ctx, news.getTopicUrl(), list);
		CommentListInfo comments = list.obj();
		// After the post the total is three and the new comment is listed first.
		assertEquals(3, comments.getTotalCommentNum());
		CommentInfo newest = (CommentInfo) comments.getmList().get(0);
		assertEquals("写得好", newest.getComment());
		assertEquals("网友", newest.getAuthor());
	}

	@Test
	public void magazineChannelsInfoAndPaidSubscription() {
		Results channels = new Results();
		new MagazineApi().getMagazineChannel(ctx, channels);
		MagChannelListResultInfo list = channels.obj();
		assertEquals("推荐", list.mList.get(0).getTitle());
		// The first three channels carry block types 20, 10 and 22, in that order.
		assertEquals(Arrays.asList(20, 10, 22), Arrays.asList(list.mList.get(0).getBlocktype(),
				list.mList.get(1).getBlocktype(), list.mList.get(2).getBlocktype()));

		// setPaid below uses this same UID, so the server tracks payment for this device.
		new MagPrefs(ctx).setUID("device-1");
		// Built from baseUrl so the info request reaches the test server. pid 1003 is the same
		// product ordered below.
		String info = server.baseUrl() + "/ossnaif/naif/p.do?pid=1003&x_type=vp";
		Results before = new Results();
		new MagazineApi().getMagazineInfo(ctx, info, 1, before);
		MagItemListResultInfo mag = before.obj();
		// getIsSubscribe is 1 before payment and 0 after a paid order, when unsubScribeBtn is also
		// filled in. So 1 marks a magazine the device has not yet subscribed to.
		assertEquals(1, mag.getIsSubscribe());
		assertEquals(2, mag.getTotalItemNum());
		assertEquals("财经观察四月刊", ((MagItemListResultInfo.MagItemResultInfo) mag.mList.get(0)).getName());
		// A delta of 0f demands an exact float match with the base price 5.
		assertEquals(5f, mag.classInfo.getBase_price(), 0f);

		// a paid magazine is refused until the user has paid
		ArrayList<String> vpids = new ArrayList<String>(Arrays.asList("1003"));
		Results unpaid = new Results();
		// Ordering product 1003 without payment gives a failed result that carries the server's
		// UNPAID code.
		new MagazineApi().orderMagazine(ctx, null, vpids, 0, null, unpaid);
		ResponseResultInfo refused = unpaid.obj();
		assertFalse(refused.isSuccess());
		assertEquals(StubServer.UNPAID, refused.getResponse_code());

		// Marks the device as paid on the server, so the same order call now succeeds.
		server.setPaid("device-1", true);
		Results paid = new Results();
		new MagazineApi().orderMagazine(ctx, null, vpids, 0, null, paid);
		assertTrue(((ResponseResultInfo) paid.obj()).isSuccess());
		Results after = new Results();
		new MagazineApi().getMagazineInfo(ctx, info, 1, after);
		assertEquals(0, ((MagItemListResultInfo) after.obj()).getIsSubscribe());
		assertNotNull(((MagItemListResultInfo) after.obj()).unsubScribeBtn);
	}

	@Test
	public void songPageAndSongOrder() {
		Results page = new Results();
		// The song URL separates songid from x_type with a semicolon and is passed exactly as
		// written.
		new MusicApi().getMusicInfo(ctx, server.baseUrl() + "/ossnaif/naif/mig.do?songid=2001;x_type=music", null, page);
		MusicResultInfo song = page.obj();
		assertEquals("春风", song.getSong_Name());
		assertEquals("林小雨", song.getSong_Singer());
		assertEquals("0.00", song.musicItem.getPrice());

		// the free full song is ordered; the paid ringtone answers unpaid
		Results free = new Results();
		// Both orders use order URLs parsed from the song page, so they also test that parsing.
		new MusicApi().openRingbackMusic(ctx, song.musicItem.getOrderUrl(), "13800000001", free);
		assertTrue(((ResponseResultInfo) free.obj()).isSuccess());
		Results ringtone = new Results();
		new MusicApi().openRingbackMusic(ctx, song.ringingItem.getOrderUrl(), "13800000001", ringtone);
		assertEquals(StubServer.UNPAID, ((ResponseResultInfo) ringtone.obj()).getResponse_code());
	}

	@Test
	public void verifyCodeAndLogin() {
		Results code = new Results();
		new AccountApi().getVerify(ctx, "13900000009", code);
		assertTrue(((ResponseResultInfo) code.obj()).isSuccess());
		// The server keeps the code it issued for each number, and a second request for the same
		// number is refused.
		assertNotNull(server.verifyCode("13900000009"));
		Results again = new Results();
		new AccountApi().getVerify(ctx, "13900000009", again);
		assertFalse(((ResponseResultInfo) again.obj()).isSuccess());

		// outcome[0] receives the UserInfo of a successful login and outcome[1] the failure
		// object. An array is used because the listener callbacks can only write into an
		// effectively final variable.
		final Object[] outcome = new Object[2];
		AccountManager am = new AccountManager(ctx);
		am.setOnUserLoginListener(new AccountManager.OnUserLoginLisenter() {
			public void onAccountLoginSuccees(UserInfo info) { outcome[0] = info; }
			public void onAccountLoginFail(int errorCode, Object obj) { outcome[1] = obj; }
			public void onTokenLoginSuccess(UserInfo info) { }
			public void onTokenLoginFail(int errorCode, Object obj) { }
		});
		UserInfo saved = new UserInfo();
		saved.setUser_mobile("13800000001");
		saved.setUser_password("000000");
		// The stored account has a wrong password, so autoLogin(0, false) fails and hands back
		// 601000102 as the failure object.
		am.addUser(saved);
		am.autoLogin(0, false);
		waitFor(() -> outcome[1] != null);
		// The int literal is boxed to Integer, so the failure object must be an Integer equal to
		// 601000102.
		assertEquals(601000102, outcome[1]);

		// The same UserInfo is stored again, now with the password the server accepts.
		saved.setUser_password("123456");
		am.addUser(saved);
		am.autoLogin(0, false);
		waitFor(() -> outcome[0] != null);
		assertEquals("13800000001", ((UserInfo) outcome[0]).getUser_mobile());
		// A successful login fills in the member level from the answer and leaves the account
		// online.
		assertEquals("1", ((UserInfo) outcome[0]).getMember_level());
		assertTrue(AccountManager.isOnline(ctx));
	}
}
