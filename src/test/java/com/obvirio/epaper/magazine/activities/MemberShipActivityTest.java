/*
 * Signs in through helpers shared with AccountManagementActivityTest and checks two account flows
 * against the test server. The membership test opens MemberShipActivity as a level-1 member, where
 * the upgrade is refused while the server holds the phone as unpaid. After setPaid it expects
 * level 3 and the special section hidden. The award test runs AwardPushApi's push and counts its
 * database messages, then opens AwardActivity once for the signed-in UID and once for a UID with
 * no awards. Both tests finish offline, so a later test starts signed out.
 */
package com.obvirio.epaper.magazine.activities;

import static com.obvirio.epaper.account.activities.AccountManagementActivityTest.click;
import static com.obvirio.epaper.account.activities.AccountManagementActivityTest.login;
import static com.obvirio.epaper.account.activities.AccountManagementActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.api.AwardPushApi;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Special membership bought through the stand-in billing (unpaid until the test pays), and the award push. */
@RunWith(RobolectricTestRunner.class)
public class MemberShipActivityTest extends ServerTestBase {

	@Test
	public void specialMembershipRefusedUntilPaid() {
		String phone = "13800000001";
		login(phone, "123456");
		// as MoreTabActivity.startMemberShip starts it for a common member, before the price is known
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberShipActivity.class);
		// Level 1 is passed as an extra, and the price comes later, so the test waits until the
		// price text contains "10".
		intent.putExtra("memberLevel", 1);
		Activity a = Robolectric.buildActivity(MemberShipActivity.class, intent).setup().get();
		waitFor(() -> ((TextView) a.findViewById(R.id.member_special_price)).getText().toString().contains("10"));
		assertEquals("普通会员", ((TextView) a.findViewById(R.id.pagetitle)).getText().toString());

		click(a, R.id.try_continue);
		waitToast("开通咪咕特级会员失败");
		// After the refused upgrade, the stored member level must still be 1.
		assertEquals(1, AccountManager.getMemberLevel(a));

		// Between the two clicks only the server's paid flag changes, so the different outcome
		// comes from that flag alone.
		server.setPaid(phone, true);
		click(a, R.id.try_continue);
		waitToast("开通咪咕特级会员成功");
		assertEquals(3, AccountManager.getMemberLevel(a));
		assertEquals(View.GONE, a.findViewById(R.id.member_layout_special).getVisibility());
		AccountManager.setOnline(false);
	}

	@Test
	public void awardPushListedThenRead() {
		login("13800000002", "654321");
		MagPrefs prefs = new MagPrefs(RuntimeEnvironment.getApplication());
		// the main screen's half-hourly push
		final int[] pushed = { 0 };
		new AwardPushApi(RuntimeEnvironment.getApplication()).getAwardDB(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				pushed[0] += msg.what == AwardPushApi.MSG_AWARD_PUSH_DB ? 1 : 0;
			}
		});
		// Two pushed awards are expected, and the read flag stays false until the award screen has
		// been opened.
		waitFor(() -> pushed[0] == 2);
		assertFalse(prefs.getAwardIsRead());

		Activity a = Robolectric.buildActivity(AwardActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.now_lv_award);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Opening the list marks the awards read.
		assertTrue(prefs.getAwardIsRead());

		// another user has no awards: only the empty text
		prefs.setUID("nobody");
		a = Robolectric.buildActivity(AwardActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.now_tv_award_info).getVisibility());
		AccountManager.setOnline(false);
	}
}
