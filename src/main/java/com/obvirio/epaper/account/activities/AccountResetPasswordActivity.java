/*
 * Hosts the reset-password screen. It binds the phone, password, confirmation and
 * verification-code fields and gives the two buttons to GetVerifyOnClickListener and
 * SubmitOnClickListener. Those listeners validate through checkPhone or checkInput, then start the
 * matching async task. The package-visible fields are the state the helpers share: the edit texts
 * are read when requests are built, each task's constructor replaces mProgressDialog and its
 * onPostExecute checks it, and time holds the countdown that GetVerifyAsyncTask starts after a
 * successful code request.
 */
package com.obvirio.epaper.account.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.R;

public class AccountResetPasswordActivity extends BaseActivity {

	private Button btn_header_left;
	Button btn_getverify;
	private Button btn_submit;
	EditText edt_phonenum;
	EditText edt_password;
	private EditText edt_repassword;
	EditText edt_verify;

	private MagPrefs pref;
	ProgressDialog mProgressDialog;

	TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_reset_password_activity);
		initView();

		pref = new MagPrefs(this);
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		((Button) findViewById(R.id.custom_header_imbtn_left)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_getverify = (Button) findViewById(R.id.btn_getverify);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edt_phonenum = (EditText) findViewById(R.id.edt_phonenum);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_repassword = (EditText) findViewById(R.id.edt_repassword);
		edt_verify = (EditText) findViewById(R.id.edt_verify);

		// Each listener keeps this activity and reads its fields when clicked, so the views above
		// must be bound before any click can arrive.
		btn_getverify.setOnClickListener(new GetVerifyOnClickListener(this));
		btn_submit.setOnClickListener(new SubmitOnClickListener(this));
	}

	/**
	 * 检查输入
	 */
	final boolean checkInput() {
		// Becomes true only if every check passes; the else-if chain stops at the first failure,
		// so exactly one message is shown.
		boolean isCorrectPhone = false;
		String phone = edt_phonenum.getText().toString();
		String password = edt_password.getText().toString();
		String repassword = edt_repassword.getText().toString();
		String verifyCode = edt_verify.getText().toString();
		String warning_text = "";

		if (TextUtils.isEmpty(phone)) {
			warning_text = "请输入手机号！";
		} else if (phone.length() > 11 || phone.length() < 11) {
			warning_text = "手机号为11位数字！";
		} else if (TextUtils.isEmpty(password)) {
			warning_text = "请输入密码！";
		} else if (password.length() > 12 || password.length() < 6) {
			warning_text = "密码为6-12数字字母混合！";
		} else if (TextUtils.isEmpty(repassword)) {
			warning_text = "请输入确认密码！";
		} else if (!password.equals(repassword)) {
			warning_text = "确认密码与原密码不一致！";
		} else if (TextUtils.isEmpty(verifyCode)) {
			warning_text = "请输入验证码！";
		} else {
			isCorrectPhone = true;
		}

		if (!isCorrectPhone) {
			ToastUtil.ToastShort(this, warning_text);
		}
		return isCorrectPhone;
	}

	/**
	 * Used before a code is requested; it applies only the first two checks of checkInput, with
	 * the same messages.
	 */
	final boolean checkPhone() {
		boolean isCorrectPhone = false;
		String phone = edt_phonenum.getText().toString();
		String warning_text = null;

		if (TextUtils.isEmpty(phone)) {
			warning_text = "请输入手机号！";
		} else if (phone.length() > 11
				|| phone.length() < 11) {
			warning_text = "手机号为11位数字！";
		} else {
			isCorrectPhone = true;
		}

		if (!isCorrectPhone) {
			ToastUtil.ToastShort(this, warning_text);
		}
		return isCorrectPhone;
	}

}
