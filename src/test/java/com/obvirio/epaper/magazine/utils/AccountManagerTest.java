/*
 * Checks DESPlus round trips and the account rules in AccountManager that sign-in screens read,
 * with no server involved. Account state sits in the app's preferences and a static online flag,
 * so the test sets the flag explicitly and turns it off again at the end. The login test registers
 * an OnUserLoginLisenter and checks which failure code each login path reports when its
 * precondition is missing.
 */
package com.obvirio.epaper.magazine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvirio.epaper.magazine.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** DES fields, and the account rules that sign-in gates rest on (no server needed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountManagerTest {

	@Test
	public void desPlusEncodeThenDecode() {
		// One ASCII phone number and one string that mixes Chinese with a literal percent escape,
		// so non-ASCII text and % must both survive the round trip.
		for (String s : new String[] { "13800138000", "张三%E5" }) {
			String enc = DESPlus.encode(s);
			assertNotEquals(s, enc);
			// The encoded form contains only lower-case hex digits.
			assertTrue(enc.matches("[0-9a-f]+"));
			assertEquals(s, DESPlus.decode(enc));
		}
		// not a DES value
		assertEquals("", DESPlus.decode("zz"));
	}

	@Test
	public void onlineStateMemberLevelAndTone() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The online flag is static and outlives tests, so it is set here rather than assumed.
		AccountManager.setOnline(false);
		assertEquals("", AccountManager.getUserPhone(ctx));
		assertEquals(0, AccountManager.getMemberLevel(ctx));

		UserInfo user = new UserInfo();
		user.setUser_mobile("13800138000");
		user.setTone_open("0");
		user.setMember_level("1");
		// Stores the user. The phone number, tone setting and level are then read back through the
		// static getters.
		new AccountManager(ctx).addUser(user);
		// the phone is only given while online
		assertEquals("", AccountManager.getUserPhone(ctx));
		AccountManager.setOnline(true);
		assertEquals("13800138000", AccountManager.getUserPhone(ctx));
		// The stored level "1" reads back as the text 普通会员.
		assertEquals("普通会员", AccountManager.getMemberLevelText(ctx, AccountManager.getMemberLevel(ctx)));

		assertFalse(AccountManager.isOpentone(ctx));
		AccountManager.setTone(ctx, true);
		assertTrue(AccountManager.isOpentone(ctx));

		// a level name is stored as its number
		AccountManager.setMemberLevel(ctx, "特级会员");
		assertEquals(3, AccountManager.getMemberLevel(ctx));
		// A level outside the known numbers, here 9, reads as 非会员.
		assertEquals("非会员", AccountManager.getMemberLevelText(ctx, 9));

		// only code 0 opens the special membership and stores level 3
		AccountManager.setMemberLevel(ctx, 1);
		// Result code 2016 returns false and leaves the stored level at 1.
		assertFalse(AccountManager.analyzeOpenSpecialResultStatus(ctx, 2016, false, true));
		assertEquals(1, AccountManager.getMemberLevel(ctx));
		assertTrue(AccountManager.analyzeOpenSpecialResultStatus(ctx, 0, false, true));
		assertEquals(3, AccountManager.getMemberLevel(ctx));
		AccountManager.setOnline(false);
	}

	@Test
	public void loginTipsAndTokenLoginGates() {
		// Fixed tips: 0 gives the success text and 301001 the failure text.
		assertEquals("登录成功", AccountManager.showLoginTips(0));
		assertEquals("登录失败，请检查手机号和密码", AccountManager.showLoginTips(301001));

		Context ctx = RuntimeEnvironment.getApplication();
		// Both failure callbacks append to one list, so the index order shows the order of
		// failures.
		final List<Integer> fails = new ArrayList<Integer>();
		AccountManager am = new AccountManager(ctx);
		am.setOnUserLoginListener(new AccountManager.OnUserLoginLisenter() {
			public void onAccountLoginSuccees(UserInfo info) {
			}

			public void onAccountLoginFail(int errorCode, Object obj) {
				fails.add(errorCode);
			}

			public void onTokenLoginSuccess(UserInfo info) {
			}

			public void onTokenLoginFail(int errorCode, Object obj) {
				fails.add(errorCode);
			}
		});
		// no stored password: auto login goes the token way, which needs a UID
		am.autoLogin(0, false);
		// The UID is stored only after autoLogin, so that first call fails with ERROR_DID_EMPTY.
		new MagPrefs(ctx).setUID("u1");
		new MagPrefs(ctx).setAutoTokenLogin(false);
		// With a UID present but automatic token login turned off, tokenLogin fails with
		// ERROR_TOKEN_LOGIN_TURN_OFF.
		am.tokenLogin(0, false);
		// The codes are read with no looper idling, so both failures must be reported
		// synchronously inside the calls.
		assertEquals(AccountManager.OnUserLoginLisenter.ERROR_DID_EMPTY, (int) fails.get(0));
		assertEquals(AccountManager.OnUserLoginLisenter.ERROR_TOKEN_LOGIN_TURN_OFF, (int) fails.get(1));
	}
}
