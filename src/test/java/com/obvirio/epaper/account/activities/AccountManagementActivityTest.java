/*
 * Drives the sign-in activity through registration and login against the server ServerTestBase
 * provides, checking each toast and the stored account state. Its static helpers for typing,
 * clicking, waiting on a toast and logging in are reused by the other account tests, so they are
 * shared behaviour.
 */
package com.obvirio.epaper.account.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.ServerTestBase;
import com.obvirio.epaper.magazine.utils.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in: a new user registers with a verify code and logs in, as the comment screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementActivityTest extends ServerTestBase {

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static void waitToast(String text) {
		// Polls through waitFor because the toast follows a server reply; only the latest toast is
		// compared.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs in through the login screen. */
	public static void login(String phone, String password) {
		Activity a = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
		type(a, R.id.edt_login_phone, phone);
		type(a, R.id.edt_login_password, password);
		click(a, R.id.btn_login);
		// Callers go on only after the screen closes, as it does after a successful login in the
		// test below.
		waitFor(a::isFinishing);
	}

	@Test
	public void newUserRegistersThenLogsIn() {
		// Starts signed out so a login left by another test cannot satisfy the checks.
		AccountManager.setOnline(false);
		String phone = "13900000031";
		// as CommentActivity.launchToLogin starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountManagementActivity.class);
		intent.putExtra("needtoast", false);
		Activity a = Robolectric.buildActivity(AccountManagementActivity.class, intent).setup().get();

		click(a, R.id.btn_goto_register);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_register).getVisibility());
		type(a, R.id.edt_reg_phone, phone);
		click(a, R.id.btn_reg_getverify);
		waitToast("发送短信成功！");
		// Once a code has been requested, the request button must be disabled.
		assertFalse(a.findViewById(R.id.btn_reg_getverify).isEnabled());

		type(a, R.id.edt_reg_password, "abc12");
		type(a, R.id.edt_reg_repassword, "abc12");
		type(a, R.id.edt_reg_verify, server.verifyCode(phone));
		click(a, R.id.btn_register);
		// The short password is checked with no wait, so it must be rejected before any request is
		// made.
		assertEquals("密码为6-12数字字母混合！", ShadowToast.getTextOfLatestToast());

		type(a, R.id.edt_reg_password, "abc123");
		type(a, R.id.edt_reg_repassword, "abc123");
		// Picks a code certain to differ from the server's, so this registration must fail.
		type(a, R.id.edt_reg_verify, "000000".equals(server.verifyCode(phone)) ? "111111" : "000000");
		click(a, R.id.btn_register);
		waitToast("注册失败！");
		assertFalse(server.hasAccount(phone));

		type(a, R.id.edt_reg_verify, server.verifyCode(phone));
		click(a, R.id.btn_register);
		waitToast("注册成功！");
		assertTrue(server.hasAccount(phone));
		// Success switches to the login form with the phone already filled in.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_login).getVisibility());
		assertEquals(phone, ((EditText) a.findViewById(R.id.edt_login_phone)).getText().toString());

		type(a, R.id.edt_login_password, "abc124");
		click(a, R.id.btn_login);
		// A wrong password must show the tip AccountManager.showLoginTips gives for this code and
		// leave the user offline.
		waitToast(AccountManager.showLoginTips(601000102));
		assertFalse(AccountManager.isOnline(a));

		type(a, R.id.edt_login_password, "abc123");
		click(a, R.id.btn_login);
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(AccountManager.isOnline(a));
		assertEquals(phone, AccountManager.getUserPhone(a));
		// Signs out again so the next test starts offline.
		AccountManager.setOnline(false);
	}
}
