/*
 * Login and registration screen, with two layouts on one page that showRegister toggles. Button
 * clicks check input with checkPhone and checkPassword, then startTask checks the network and runs
 * an AccountTask. The task shows a progress dialog, fetches the request URL in the background and
 * parses the reply into an XmlResponse. onPostExecute then hands the reply to onLoginResult,
 * onVerifyResult or onRegisterResult by task type. login keeps the phone and password in fields
 * before the task starts, because onLoginResult reads them back to build the saved UserInfo.
 */
package com.obvirio.epaper.account.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.service.IReceiverAction;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;
import java.net.URLEncoder;

/**
 * @ClassName: AccountManagementActivity
 * @Description: 账号登录与注册（注册用短信验证码）<br>
 *               extras: is_show_user 显示传入的账号密码, is_auto_login 用传入的账号直接登录,
 *               user_name, user_password; needtoast 为false时不提示登录成功。登录成功后 RESULT_OK
 */
public class AccountManagementActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "account_manager";
	/**
	 * Base of all three request URLs; each request appends its own path and query.
	 */
	private static final String ACCOUNT_URL = "http://account-server.example:881/accountif";
	/**
	 * Task types, compared in AccountTask.onPostExecute to pick the result handler. Any value
	 * other than login or verify goes to onRegisterResult.
	 */
	private static final int TASK_LOGIN = 0;
	private static final int TASK_VERIFY = 1;
	private static final int TASK_REGISTER = 2;
	/**
	 * Request code for the reset-password screen, matched in onActivityResult.
	 */
	private static final int REQUEST_RESET_PASSWORD = 1;

	private TextView txt_header_title;
	private View layout_login;
	private View layout_register;
	EditText edt_login_phone;
	EditText edt_login_password;
	EditText edt_reg_phone;
	EditText edt_reg_verify;
	EditText edt_reg_password;
	EditText edt_reg_repassword;
	Button btn_reg_getverify;

	/**
	 * Set false by the needtoast extra to hide only the login-success toast; failure toasts always
	 * show.
	 */
	private boolean mNeedToast = true;
	/**
	 * Written by login and read by onLoginResult. A second login started before the first reply
	 * arrives overwrites them.
	 */
	private String mLoginName;
	private String mLoginPassword;
	/**
	 * Shared by all tasks. Each new AccountTask replaces it, and onPostExecute reads whatever
	 * dialog is here when the reply comes.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Created again on each successful verify reply and cancelled in onDestroy.
	 */
	CountDownTimer mVerifyTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);
		// The views must be found before the extras below are written into the login fields.
		initView();

		Intent intent = getIntent();
		mNeedToast = intent.getBooleanExtra("needtoast", true);
		String userName = intent.getStringExtra("user_name");
		String password = intent.getStringExtra("user_password");
		// is_show_user only fills in the fields; it does not start a login.
		if (intent.getBooleanExtra("is_show_user", false)) {
			edt_login_phone.setText(userName);
			edt_login_password.setText(password);
		}
		// Auto-login needs both values to be non-empty. It skips checkPhone and checkPassword, so
		// values of any length are sent.
		if (intent.getBooleanExtra("is_auto_login", false) && !TextUtils.isEmpty(userName)
				&& !TextUtils.isEmpty(password)) {
			login(userName, password);
		}
	}

	@Override
	protected void onDestroy() {
		if (mVerifyTimer != null) {
			// Stops the countdown so onTick and onFinish don't change the button after the
			// activity is destroyed.
			mVerifyTimer.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		findViewById(R.id.custom_header_imbtn_left).setOnClickListener(this);
		txt_header_title = (TextView) findViewById(R.id.txt_header_title);
		layout_login = findViewById(R.id.layout_login);
		layout_register = findViewById(R.id.layout_register);

		edt_login_phone = (EditText) findViewById(R.id.edt_login_phone);
		edt_login_password = (EditText) findViewById(R.id.edt_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_goto_register).setOnClickListener(this);
		findViewById(R.id.btn_forget_password).setOnClickListener(this);

		edt_reg_phone = (EditText) findViewById(R.id.edt_reg_phone);
		edt_reg_verify = (EditText) findViewById(R.id.edt_reg_verify);
		edt_reg_password = (EditText) findViewById(R.id.edt_reg_password);
		edt_reg_repassword = (EditText) findViewById(R.id.edt_reg_repassword);
		btn_reg_getverify = (Button) findViewById(R.id.btn_reg_getverify);
		btn_reg_getverify.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btn_goto_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.custom_header_imbtn_left) {
			finish();
		} else if (id == R.id.btn_login) {
			String phone = edt_login_phone.getText().toString();
			String password = edt_login_password.getText().toString();
			if (checkPhone(phone) && checkPassword(password)) {
				login(phone, password);
			}
		} else if (id == R.id.btn_goto_register) {
			showRegister(true);
		} else if (id == R.id.btn_forget_password) {
			startActivityForResult(new Intent(this, AccountResetPasswordActivity.class), REQUEST_RESET_PASSWORD);
		} else if (id == R.id.btn_goto_login) {
			showRegister(false);
		} else if (id == R.id.btn_reg_getverify) {
			String phone = edt_reg_phone.getText().toString();
			if (checkPhone(phone)) {
				// Only the phone is checked; fetching a code doesn't involve the password fields.
				startTask(TASK_VERIFY, "正在获取验证码，请稍后...",
						ACCOUNT_URL + "/account/gvc.do?mbe=" + Utils.encryptMode(phone));
			}
		} else if (id == R.id.btn_register) {
			register();
		}
	}

	/**
	 * 重置密码成功后带回手机号和新密码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_RESET_PASSWORD && resultCode == RESULT_OK) {
			showRegister(false);
			// Reads the extras from data without a null check, which relies on the reset screen
			// returning an Intent with RESULT_OK.
			edt_login_phone.setText(data.getStringExtra("user_name"));
			edt_login_password.setText(data.getStringExtra("user_password"));
		}
	}

	final void showRegister(boolean register) {
		layout_register.setVisibility(register ? View.VISIBLE : View.GONE);
		layout_login.setVisibility(register ? View.GONE : View.VISIBLE);
		// Shows exactly one of the two layouts and sets the header title to match.
		txt_header_title.setText(register ? R.string.account_register_title : R.string.account_login_title);
	}

	private boolean checkPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.ToastShort(this, "请输入手机号！");
		} else if (phone.length() != 11) {
			ToastUtil.ToastShort(this, "手机号为11位数字！");
		} else {
			return true;
		}
		return false;
	}

	private boolean checkPassword(String password) {
		if (TextUtils.isEmpty(password)) {
			ToastUtil.ToastShort(this, "请输入密码！");
		} else if (password.length() > 12 || password.length() < 6) {
			ToastUtil.ToastShort(this, "密码为6-12数字字母混合！");
		} else {
			return true;
		}
		return false;
	}

	private void register() {
		String phone = edt_reg_phone.getText().toString();
		String verify = edt_reg_verify.getText().toString();
		String password = edt_reg_password.getText().toString();
		// Phone and password are checked first, each showing its own toast. The confirmation match
		// and the verify code are checked after that, so only the first problem found is reported.
		if (!checkPhone(phone) || !checkPassword(password)) {
			return;
		}
		if (!password.equals(edt_reg_repassword.getText().toString())) {
			ToastUtil.ToastShort(this, "确认密码与原密码不一致！");
		} else if (TextUtils.isEmpty(verify)) {
			ToastUtil.ToastShort(this, "请输入验证码！");
		} else {
			// In mbe the phone goes through DESPlus.encode directly, while in user_name it goes
			// through encodeTwice first. The verify code is appended exactly as typed.
			startTask(TASK_REGISTER, "正在注册，请稍后...", ACCOUNT_URL + "/account/reg.do?mbe=" + DESPlus.encode(phone)
					+ "&pw=" + Utils.encryptMode(password) + "&verify=" + verify + "&user_name="
					+ DESPlus.encode(encodeTwice(phone)));
		}
	}

	/**
	 * 账号登录 type=1，手机号两次URL编码后DES加密
	 */
	final void login(String phone, String password) {
		// Saved before the request so that onLoginResult stores the credentials the user typed,
		// not values taken from the reply.
		mLoginName = phone;
		mLoginPassword = password;
		startTask(TASK_LOGIN, "正在登录，请稍后...", ACCOUNT_URL + "/account/login.do?mbe="
				+ DESPlus.encode(encodeTwice(phone)) + "&pw=" + Utils.encryptMode(password) + "&type=1");
	}

	private static String encodeTwice(String text) {
		try {
			// Encodes twice, so a space becomes "+" and then "%2B". An 11-digit phone number has
			// nothing to encode and comes back unchanged. Any exception returns the text as given.
			return URLEncoder.encode(URLEncoder.encode(text, "UTF-8"), "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	private void startTask(int type, String message, String url) {
		// With no network, no task and no progress dialog are created; the error dialog is the
		// only feedback.
		if (!Common.checkNetWorkState(this)) {
			openNetErrDialog();
			return;
		}
		AccountTask task = new AccountTask(type, message);
		if (Utils.isHoneycombOrHigher()) {
			// On Honeycomb and later, the pool executor lets this request run alongside other
			// AsyncTasks instead of waiting behind them.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			task.execute(url);
		}
	}

	final void onLoginResult(XmlResponse response) {
		// A null response, from a failed request or parse, is passed to showLoginTips as code -1.
		// Any other non-zero code is passed unchanged.
		if (response == null || response.getResponse_code() != 0) {
			ToastUtil.ToastShort(this, AccountManager.showLoginTips(response == null ? -1 : response.getResponse_code()));
			return;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.setUser_id(response.getUid());
		userInfo.setUc_id(response.getUcId());
		// User name and password come from the fields set in login; every other value comes from
		// the server reply.
		userInfo.setUser_name(mLoginName);
		userInfo.setUser_mobile(response.getUserMobile());
		userInfo.setUser_province(response.getUserProvince());
		userInfo.setTone_open(response.getToneOpen());
		userInfo.setMember_level(response.getMemberLevel());
		userInfo.setUser_password(mLoginPassword);
		new AccountManager(this).addUser(userInfo);
		AccountManager.setOnline(true);
		// The UID is saved only when the reply carries a non-empty one.
		if (!TextUtils.isEmpty(response.getUid())) {
			new MagPrefs(this).setUID(response.getUid());
		}
		sendBroadcast(new Intent(IReceiverAction.ACTION_LOGIN_SUCCEED));
		if (mNeedToast) {
			ToastUtil.ToastShort(this, AccountManager.showLoginTips(0));
		}
		// Set before finish so that the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	final void onVerifyResult(XmlResponse response) {
		if (response != null && response.getResponse_code() == 0) {
			ToastUtil.ToastShort(this, "发送短信成功！");
			// Counts down 30 s in 1 s steps, and the label shows whole seconds left (29500 ms
			// shows 29). The button is disabled inside onTick, so it stays enabled until the first
			// tick. onFinish restores the button's text and enables it again.
			mVerifyTimer = new CountDownTimer(30000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					btn_reg_getverify.setEnabled(false);
					btn_reg_getverify.setText("再次获取验证码需" + millisUntilFinished / 1000 + "秒");
				}

				@Override
				public void onFinish() {
					btn_reg_getverify.setText(R.string.account_get_verify);
					btn_reg_getverify.setEnabled(true);
				}
			};
			mVerifyTimer.start();
		} else if (response != null && 601000105 == response.getResponse_code()) {
			ToastUtil.ToastShort(this, "服务端确认码连续获取冷却时间未结束,请稍后再试");
		} else if (response != null && 601000106 == response.getResponse_code()) {
			ToastUtil.ToastShort(this, "确认码连续获取次数达到上限");
		} else {
			ToastUtil.ToastShort(this, "获取验证码失败！");
		}
	}

	final void onRegisterResult(XmlResponse response) {
		if (response != null && response.getResponse_code() == 0) {
			ToastUtil.ToastShort(this, "注册成功！");
			// Copies the registration phone and password into the login form and switches to it;
			// the user still has to press login.
			edt_login_phone.setText(edt_reg_phone.getText().toString());
			edt_login_password.setText(edt_reg_password.getText().toString());
			showRegister(false);
		} else {
			ToastUtil.ToastShort(this, "注册失败！");
		}
	}

	/**
	 * 账户请求（登录、获取验证码、注册），结果回到界面线程处理
	 */
	class AccountTask extends AsyncTask<String, Void, XmlResponse> {
		private final int mType;

		AccountTask(int type, String message) {
			mType = type;
			// Runs on the UI thread inside startTask, so the dialog is showing before the request
			// starts. It writes the activity's shared dialog field.
			mProgressDialog = new ProgressDialog(AccountManagementActivity.this);
			// Cancelable: if the user dismisses the dialog, onPostExecute finds it not showing and
			// drops the reply, though the request itself still completes.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			String url = params[0];
			try {
				InputStream in = new NetConnection(AccountManagementActivity.this).requestGetInputStream(url);
				in = Common.printInputStream(in);
				// The result is cast to XmlResponse. Any exception, including a failed cast, leads
				// to the null return below.
				return (XmlResponse) new ResponseTypeXmlParser().parse(in);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, "account request failed, type = " + mType);
			}
			return null;
		}

		@Override
		protected void onPostExecute(XmlResponse response) {
			// Reads the shared field, so it sees the dialog of the most recently created task, not
			// necessarily this task's own dialog.
			if (mProgressDialog == null || !mProgressDialog.isShowing()) {
				return;
			}
			mProgressDialog.dismiss();
			if (mType == TASK_LOGIN) {
				onLoginResult(response);
			} else if (mType == TASK_VERIFY) {
				onVerifyResult(response);
			} else {
				onRegisterResult(response);
			}
		}
	}
}
