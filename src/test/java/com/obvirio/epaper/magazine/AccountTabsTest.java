/*
 * Exercises the account tabs of the two tab hosts, MainActivity's more tab and NewMainActivity's
 * account tab, for a user who signed in once through the login screen. Each test hosts the
 * download service, builds a host, switches to the tab and reads the tab activity through
 * getCurrentActivity. Started screens are checked through the application's queue of started
 * intents, which is drained before each action so the next read belongs to that action.
 */
package com.obvirio.epaper.magazine;

import static com.obvirio.epaper.account.activities.AccountManagementActivityTest.click;
import static com.obvirio.epaper.account.activities.AccountManagementActivityTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.account.activities.AccountDetailInfoActivity;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.activities.MainActivity;
import com.obvirio.epaper.magazine.activities.MemberShipActivity;
import com.obvirio.epaper.magazine.activities.MoreTabActivity;
import com.obvirio.epaper.magazine.activities.NewMainActivity;
import com.obvirio.epaper.magazine.activities.NewMusicFullscreenActivity;
import com.obvirio.epaper.magazine.utils.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The account tabs of both tab hosts, for a user whose account is stored on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.SdkSandbox.class, HostShadows.ChildActivity.class, HostShadows.NestedGroup.class })
public class AccountTabsTest extends ServerTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent nextStarted() {
		// Each call takes one intent off the application's queue; null means the queue is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void moreTabSignsInWithStoredAccountAndOpensMembership() {
		String phone = "13800000001";
		login(phone, "123456");
		// Going offline while the account stays stored makes the tab sign in with the stored
		// account by itself.
		AccountManager.setOnline(false);
		AppRunner.hostDownloadService(RuntimeEnvironment.getApplication());
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.OnToolbarClick(host.findViewById(R.id.morebtn));
		MoreTabActivity more = (MoreTabActivity) host.getCurrentActivity();
		waitFor(() -> phone.equals(text(more, R.id.user_phone_num)));
		// the membership block has come (special_mem_text is only set from it)
		waitFor(() -> text(more, R.id.special_mem_text).length() > 0);
		// Drains intents started while the tab loaded, so the next read is the click's.
		while (nextStarted() != null) {
		}

		click(more, R.id.membership_permission_layout);
		Intent member = nextStarted();
		assertEquals(MemberShipActivity.class.getName(), member.getComponent().getClassName());
		// The membership extras must carry the level and price from the membership block shown
		// above.
		assertEquals(1, member.getIntExtra("memberLevel", -1));
		assertEquals(10, member.getIntExtra("memberPrice", -1));

		// While online the exit button logs out and the phone row shows the sign-in prompt;
		// clicked again while offline, it opens the login screen with the stored phone as
		// user_name.
		click(more, R.id.user_btn_exit);
		assertFalse(AccountManager.isOnline(more));
		assertEquals("请先登录", text(more, R.id.user_phone_num));
		click(more, R.id.user_btn_exit);
		Intent relogin = nextStarted();
		assertEquals(AccountManagementActivity.class.getName(), relogin.getComponent().getClassName());
		assertEquals(phone, relogin.getStringExtra("user_name"));
	}

	@Test
	public void accountTabShowsUserAndLogsOut() {
		String phone = "13800000002";
		login(phone, "654321");
		AppRunner.hostDownloadService(RuntimeEnvironment.getApplication());
		NewMainActivity host = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		host.OnChangeViewPage(R.id.tab_account);
		AccountDetailInfoActivity tab = (AccountDetailInfoActivity) host.getCurrentActivity();
		assertEquals(phone, text(tab, R.id.tv_user_phone));

		ListView list = (ListView) tab.findViewById(R.id.lv_account_setting);
		// Clicking the last row of the settings list must log out and bring back the login button.
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(null, last, last);
		assertFalse(AccountManager.isOnline(tab));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_login).getVisibility());
		while (nextStarted() != null) {
		}
		click(tab, R.id.btn_login);
		assertEquals(AccountManagementActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void musicEntriesOpenThePlayerOnTheirList() {
		AppRunner.hostDownloadService(RuntimeEnvironment.getApplication());
		NewMainActivity host = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		host.OnChangeViewPage(R.id.tab_account);
		ListView list = (ListView) host.getCurrentActivity().findViewById(R.id.lv_account_setting);
		for (String name : new String[] { "音乐测评", "音乐动态" }) {
			int row = 0;
			// Finds the row by rendering each adapter view and comparing its title, so the test
			// does not depend on row order.
			while (!name.equals(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.titleTextView)).getText().toString())) {
				row++;
			}
			while (nextStarted() != null) {
			}
			// The click must set the app's current music list to the row's name and start the
			// player.
			list.performItemClick(null, row, row);
			assertEquals(name, App.getApp().getCurMusicListName());
			Intent open = nextStarted();
			assertEquals(NewMusicFullscreenActivity.class.getName(), open.getComponent().getClassName());
			// state 2: the player opens on its list page
			NewMusicFullscreenActivity player = Robolectric.buildActivity(NewMusicFullscreenActivity.class, open).setup().get();
			assertEquals(0, ((android.support.v4.view.ViewPager) player.findViewById(R.id.vp_music_play)).getCurrentItem());
		}
	}
}
