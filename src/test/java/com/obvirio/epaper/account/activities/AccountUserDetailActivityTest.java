/*
 * Walks a signed-in user from the account detail screen through logout, then the password reset
 * reached from the login screen, then a new login with the reset password. Each screen is built
 * from the intent the previous one started. The reset result is delivered back to the login screen
 * by hand through receiveResult.
 */
package com.obvirio.epaper.account.activities;

import static com.obvirio.epaper.account.activities.AccountManagementActivityTest.click;
import static com.obvirio.epaper.account.activities.AccountManagementActivityTest.login;
import static com.obvirio.epaper.account.activities.AccountManagementActivityTest.type;
import static com.obvirio.epaper.account.activities.AccountManagementActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.utils.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A signed-in user sees the account, logs out, and resets the password from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountUserDetailActivityTest extends ServerTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void seeAccountLogOutAndResetPassword() {
		AccountManager.setOnline(false);
		String phone = "13800000002";
		login(phone, "654321");

		// the settings account row opens the detail with the stored user
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountUserDetailActivity.class);
		// The detail screen reads the user from this extra, filled from the account the login
		// stored.
		intent.putExtra("user_info", new AccountManager(RuntimeEnvironment.getApplication()).getUserInfo());
		Activity detail = Robolectric.buildActivity(AccountUserDetailActivity.class, intent).setup().get();
		assertEquals(phone, text(detail, R.id.txt_phonenum));
		assertEquals("中国移动  上海", text(detail, R.id.txt_phonePlace));
		assertEquals("彩铃已开通", text(detail, R.id.txt_tone));

		// Logout must clear the online flag, close the detail screen and start the login screen
		// with the phone filled in.
		click(detail, R.id.btn_logout);
		assertFalse(AccountManager.isOnline(detail));
		assertTrue(detail.isFinishing());
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(AccountManagementActivity.class.getName(), next.getComponent().getClassName());
		Activity relogin = Robolectric.buildActivity(AccountManagementActivity.class, next).setup().get();
		assertEquals(phone, text(relogin, R.id.edt_login_phone));

		click(relogin, R.id.btn_forget_password);
		// The forgot-password button starts the reset screen for a result, which is picked up here
		// to build that screen.
		ShadowActivity.IntentForResult forReset = shadowOf(relogin).getNextStartedActivityForResult();
		Activity reset = Robolectric.buildActivity(AccountResetPasswordActivity.class, forReset.intent).setup().get();
		type(reset, R.id.edt_phonenum, phone);
		click(reset, R.id.btn_getverify);
		waitToast("发送短信成功！");
		// As at registration, a five-character password is refused before any request is made.
		type(reset, R.id.edt_password, "new12");
		type(reset, R.id.edt_repassword, "new12");
		type(reset, R.id.edt_verify, server.verifyCode(phone));
		click(reset, R.id.btn_submit);
		assertEquals("密码为6-12数字字母混合！", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.edt_password, "new123");
		type(reset, R.id.edt_repassword, "new123");
		// A code certain to differ from the server's makes this first reset fail.
		type(reset, R.id.edt_verify, "000000".equals(server.verifyCode(phone)) ? "111111" : "000000");
		click(reset, R.id.btn_submit);
		waitToast("修改密码失败！");
		type(reset, R.id.edt_verify, server.verifyCode(phone));
		click(reset, R.id.btn_submit);
		waitFor(reset::isFinishing);
		// A successful reset closes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

		// Handing the reset's result intent back fills the login password with the new one, so the
		// login below uses it.
		shadowOf(relogin).receiveResult(forReset.intent, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
		assertEquals("new123", ((EditText) relogin.findViewById(R.id.edt_login_password)).getText().toString());
		click(relogin, R.id.btn_login);
		waitFor(relogin::isFinishing);
		assertTrue(AccountManager.isOnline(relogin));
		// Signs out so the next test starts offline.
		AccountManager.setOnline(false);
	}
}
