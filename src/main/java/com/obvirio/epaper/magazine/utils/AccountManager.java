/*
 * Handles sign-in for the stored user. autoLogin uses account login when a username and password
 * are saved and otherwise falls back to tokenLogin. Each kind of login runs an AsyncTask after a
 * delay posted on the main looper and may show a progress dialog held by the manager. On success
 * it replaces the stored user, marks the process online, saves the UID, notifies the listener and
 * broadcasts a login-success action. The two task classes read and write the manager's dialog,
 * cancel-flag, task and retry fields directly. Static helpers read or rewrite the stored user for
 * the phone, the ringtone flag and the member level.
 */
package com.obvirio.epaper.magazine.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.db.AccountPersistence;
import com.obvirio.epaper.magazine.db.Expression;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.service.IReceiverAction;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 账户管理：账号登录、自动登录、token登录、注册短信、在线状态、会员等级、彩铃开通标志。
 * 用户信息保存在 account 表中（只保留一个用户），在线状态只在进程内有效。
 */
public class AccountManager {
	private static final String TAG = "account";

	/**
	 * token登录失败后重试的延时（毫秒）
	 */
	public static final long TOKEN_LOGIN_DELAY = 3000L;

	/**
	 * getUID() 的结果：新取得的UID / 已保存的UID
	 */
	public static final int RESP_OK_NEW_TOKEN = 1;
	public static final int RESP_OK_OLD_TOKEN = 2;

	/**
	 * Started by class name from getUserPhoneForResult, so the name is not checked when the code
	 * is compiled.
	 */
	private static final String LOGIN_ACTIVITY = "com.obvirio.epaper.account.activities.AccountManagementActivity";

	/**
	 * 注册短信的号码与内容不在代码中
	 */
	private static final String REGISTER_SMS_NUMBER = "";
	private static final String REGISTER_SMS_TEXT = "";

	/**
	 * 会员等级 0 非会员, 1 普通, 2 高级, 3 特级, 4 未知, 5 高清特级
	 */
	private static final String[] MEMBER_LEVEL_TEXT = { "非会员", "普通会员", "高级会员", "特级会员", "非会员", "高清特级会员" };
	/**
	 * Parallel to MEMBER_LEVEL_TEXT. Both arrays have six entries indexed by level, so a new level
	 * must go into both at the same index.
	 */
	private static final int[] MEMBER_LEVEL_ICON = { R.drawable.member_icon_common, R.drawable.member_icon_common,
			R.drawable.member_icon_advance, R.drawable.member_icon_special, R.drawable.member_icon_common,
			R.drawable.member_icon_hd_special };

	/**
	 * Static, so it is shared by every AccountManager instance. Both login tasks set it on
	 * success, and isOnline and getUserPhone read it.
	 */
	private static boolean sOnline = false;

	Context mContext;
	MagPrefs mMagPrefs;
	OnUserLoginLisenter mOnUserLoginListener;
	ProgressDialog mAccountProgressDialog;
	ProgressDialog mTokenProgressDialog;
	/**
	 * Set when the user cancels a dialog. onPostExecute then drops the result entirely, so a late
	 * answer neither saves the user nor calls the listener.
	 */
	boolean mAccountLoginCanceled = false;
	boolean mTokenLoginCanceled = false;
	/**
	 * The token task most recently scheduled. The delayed runnable in tokenLogin starts its task
	 * only if it is still this one, and the cancel listener nulls the field so that a pending
	 * start is skipped.
	 */
	TokenLoginAsyncTask mTokenLoginTask;
	/**
	 * Counts token retries. onPostExecute retries while the count is below 3, so a failed call is
	 * followed by up to three more before the failure reaches the listener.
	 */
	int mRetryNum = 0;
	/**
	 * Bound to the main looper so that delayed starts and the error dialog run on the UI thread,
	 * whichever thread calls this class.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Cancelling the account dialog does not stop the request. The flag is set first, so the
	 * task's onPostExecute ignores the answer when it arrives.
	 */
	DialogInterface.OnCancelListener mAccountDialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			Log.d("account_login", "dialog onCancelled()");
			mAccountLoginCanceled = true;
			if (mOnUserLoginListener != null) {
				mOnUserLoginListener.onAccountLoginFail(OnUserLoginLisenter.ERROR_CANCEL, 0);
			}
			// Cleared so that the next AccountLoginTask may create a new dialog.
			mAccountProgressDialog = null;
		}
	};

	public AccountManager(Context context) {
		mContext = context;
		mMagPrefs = new MagPrefs(context);
	}

	public void setOnUserLoginListener(OnUserLoginLisenter listener) {
		mOnUserLoginListener = listener;
	}

	/**
	 * 自动登录：有保存的账号和密码时用账号登录，否则用token登录
	 */
	public void autoLogin(long delay, boolean loadingShowEnable) {
		// With auto login off, the call ends here with a failure callback and does not try token
		// login either.
		if (!mMagPrefs.getAutoLogin()) {
			if (mOnUserLoginListener != null) {
				mOnUserLoginListener.onAccountLoginFail(OnUserLoginLisenter.ERROR_AUTO_ACCOUNT_LOGIN_TURN_OFF, 0);
			}
			return;
		}
		UserInfo info = getUserInfo();
		String username = null;
		String password = null;
		if (info != null) {
			// Prefers the stored mobile number as the username. The name is used only when the
			// mobile is empty.
			username = TextUtils.isEmpty(info.getUser_mobile()) ? info.getUser_name() : info.getUser_mobile();
			password = info.getUser_password();
		}
		// Token login runs its own checks and may still end with a failure callback.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			tokenLogin(delay, loadingShowEnable);
			return;
		}
		// Reset before the task is made, so that a cancel from an earlier attempt does not
		// suppress this attempt's result.
		mAccountLoginCanceled = false;
		// Created now, so its progress dialog shows at once, before the delay runs out.
		final AccountLoginTask task = new AccountLoginTask(this, mContext, loadingShowEnable, username, password);
		final String url = buildLoginUrl(username, password);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// On Honeycomb and later, plain execute() runs tasks one at a time, so the thread
				// pool lets login run alongside other AsyncTasks.
				if (Utils.isHoneycombOrHigher()) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
				} else {
					task.execute(url);
				}
			}
		}, delay);
	}

	/**
	 * 账号登录地址 type=1，手机号两次URL编码后DES加密
	 */
	private String buildLoginUrl(String username, String password) {
		String phone = username;
		try {
			// Encoded twice, so a "+" becomes "%2B" and then "%252B" before it reaches
			// DESPlus.encode.
			phone = URLEncoder.encode(phone, "UTF-8");
			phone = URLEncoder.encode(phone, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// type=1 marks an account login. The token task sends type=0 with no credentials.
		StringBuilder path = new StringBuilder("http://login.example:881/accountif").append("/account/login.do")
				.append("?mbe=").append(DESPlus.encode(phone))
				.append("&pw=").append(Utils.encryptMode(password))
				.append("&type=").append("1");
		return path.toString();
	}

	/**
	 * token登录（本机登录）
	 */
	public void tokenLogin(long delay, boolean loadingShowEnable) {
		// Checked when the call is made, so a retry scheduled by a failed task also stops if token
		// login has been turned off in the meantime.
		if (!mMagPrefs.getAutoTokenLogin()) {
			if (mOnUserLoginListener != null) {
				mOnUserLoginListener.onTokenLoginFail(OnUserLoginLisenter.ERROR_TOKEN_LOGIN_TURN_OFF, 0);
			}
			return;
		}
		// Without a stored UID the call fails with ERROR_DID_EMPTY and never touches the network.
		if (TextUtils.isEmpty(mMagPrefs.getUID())) {
			if (mOnUserLoginListener != null) {
				mOnUserLoginListener.onTokenLoginFail(OnUserLoginLisenter.ERROR_DID_EMPTY, 0);
			}
			return;
		}
		mTokenLoginCanceled = false;
		// Created, with its dialog, immediately. Storing the task in mTokenLoginTask makes any
		// earlier start that is still waiting on its delay obsolete.
		final TokenLoginAsyncTask task = new TokenLoginAsyncTask(this, mContext, loadingShowEnable);
		mTokenLoginTask = task;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the start when a newer tokenLogin call has replaced the task, or when the
				// dialog was cancelled during the delay.
				if (mTokenLoginTask != task) {
					return;
				}
				if (Utils.isHoneycombOrHigher()) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			}
		}, delay);
	}

	/**
	 * 发送注册短信（送达后由MessageReceiver记录并发起token登录），已送达过则不再发送
	 */
	public void sendRegisterMsg() {
		// Once the flag is set, no further messages are sent. This method never sets the flag
		// itself.
		if (mMagPrefs.getIsendMsg()) {
			return;
		}
		try {
			// The send and delivery outcomes come back as broadcasts with these two actions. This
			// class does not listen for them.
			PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("ACCOUNT_SMS_SEND_ACTIOIN"), 0);
			PendingIntent deliveredIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("ACCOUNT_SMS_DELIVERED_ACTION"), 0);
			SmsManager.getDefault().sendTextMessage(REGISTER_SMS_NUMBER, null, REGISTER_SMS_TEXT, sentIntent, deliveredIntent);
		} catch (Exception e) {
			// A send failure is only logged, so the caller gets no signal.
			Log.w(TAG, "send register message failed: " + e.getMessage());
		}
	}

	/**
	 * 保存的用户，没有时返回null
	 */
	public UserInfo getUserInfo() {
		AccountPersistence persistence = new AccountPersistence(mContext);
		persistence.open();
		List list = persistence.query(null);
		persistence.close();
		if (list == null || list.isEmpty()) {
			return null;
		}
		// When several rows come back, the last one is taken as the user.
		return (UserInfo) list.get(list.size() - 1);
	}

	/**
	 * 保存用户（替换原有用户）
	 */
	public void addUser(UserInfo info) {
		AccountPersistence persistence = new AccountPersistence(mContext);
		persistence.open();
		// Existing rows are deleted first, because the stored user is replaced rather than added
		// to.
		persistence.delete(new Expression());
		persistence.insert(info);
		persistence.close();
		// The mobile is also copied into preferences, so code that reads only MagPrefs sees the
		// new number.
		mMagPrefs.setPrefsMobileNum(info.getUser_mobile());
	}

	/**
	 * 订阅时的处理方式：0 无UID，1 去付费，2 继续订阅，3 直接下载
	 */
	public Payment getPayment(Context context, XmlClass xmlClass) {
		Payment payment = new Payment();
		// Reads the UID through a new MagPrefs on the given context. For example, with a UID and a
		// base price of 5 the code is 1; with a price of 0 or no xmlClass it is 3.
		if (TextUtils.isEmpty(new MagPrefs(context).getUID())) {
			payment.respCode = 0;
		} else if (xmlClass != null && xmlClass.getBase_price() > 0) {
			payment.respCode = 1;
		} else {
			payment.respCode = 3;
		}
		return payment;
	}

	/**
	 * 退订用的UID：有已保存的UID时为RESP_OK_OLD_TOKEN
	 */
	public CancelOrderInfo getUID() {
		CancelOrderInfo info = new CancelOrderInfo();
		info.uid = mMagPrefs.getUID();
		// An empty UID leaves respCode at 0, with uid holding the stored value.
		if (!TextUtils.isEmpty(info.uid)) {
			info.respCode = RESP_OK_OLD_TOKEN;
		}
		return info;
	}

	/**
	 * 在界面线程显示网络错误对话框
	 */
	void openNetErrDialog() {
		// Posted so that a background caller, such as the token task's doInBackground, can show
		// the dialog on the UI thread. It is skipped unless the context is an Activity that is not
		// finishing.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
					DialogUtils.showNetErrorDialog(mContext);
				}
			}
		});
	}

	/**
	 * 登录成功后通知下载服务重新查询
	 */
	void sendQueryDownloadCmd() {
		mContext.sendBroadcast(new Intent(IReceiverAction.ACTION_LOGIN_SUCCEED));
	}

	public static boolean isOnline(Context context) {
		// The context is not used. The answer comes only from the process-wide flag.
		return sOnline;
	}

	public static void setOnline(boolean online) {
		sOnline = online;
	}

	/**
	 * 在线用户的手机号，离线或无用户时为空串
	 */
	public static String getUserPhone(Context context) {
		// Offline, this returns an empty string even when a user with a mobile is stored.
		if (!sOnline) {
			return "";
		}
		UserInfo info = new AccountManager(context).getUserInfo();
		if (info == null || info.getUser_mobile() == null) {
			return "";
		}
		return info.getUser_mobile();
	}

	/**
	 * 取在线用户的手机号；没有时打开登录界面，登录结果回到requestCode
	 */
	public static String getUserPhoneForResult(Activity activity, int requestCode) {
		String phone = getUserPhone(activity);
		// The login screen opens only when no phone is available. The caller then gets an empty
		// string and must wait for onActivityResult with requestCode.
		if (TextUtils.isEmpty(phone)) {
			Intent intent = new Intent();
			intent.setClassName(activity, LOGIN_ACTIVITY);
			activity.startActivityForResult(intent, requestCode);
		}
		return phone;
	}

	public static boolean isOpentone(Context context) {
		UserInfo info = new AccountManager(context).getUserInfo();
		// Only exactly "1" counts as open. A null value or "0" reads as closed.
		return info != null && "1".equals(info.getTone_open());
	}

	public static void setTone(Context context, boolean open) {
		AccountManager manager = new AccountManager(context);
		UserInfo info = manager.getUserInfo();
		if (info != null) {
			info.setTone_open(open ? "1" : "0");
			// Rewrites the whole stored user through addUser, which also refreshes the mobile
			// number in preferences.
			manager.addUser(info);
		}
	}

	/**
	 * 保存用户的会员等级（数字，或等级名称），没有时为0
	 */
	public static int getMemberLevel(Context context) {
		UserInfo info = new AccountManager(context).getUserInfo();
		if (info == null || TextUtils.isEmpty(info.getMember_level())) {
			return 0;
		}
		return levelOf(info.getMember_level());
	}

	private static int levelOf(String level) {
		// Digits are parsed with no range check, so "9" returns 9, which the text and icon lookups
		// later clamp to 0. A name maps to its index, for example "高级会员" gives 2. "非会员" matches
		// index 0 first, so level 4 is never produced from a name. An unknown name gives 0.
		if (TextUtils.isDigitsOnly(level)) {
			return Integer.parseInt(level);
		}
		for (int i = 0; i < MEMBER_LEVEL_TEXT.length; i++) {
			if (MEMBER_LEVEL_TEXT[i].equals(level)) {
				return i;
			}
		}
		return 0;
	}

	public static void setMemberLevel(Context context, int level) {
		AccountManager manager = new AccountManager(context);
		UserInfo info = manager.getUserInfo();
		if (info != null) {
			info.setMember_level(String.valueOf(level));
			manager.addUser(info);
		}
	}

	/**
	 * @param levelName 等级名称，如"普通会员"、"特级会员"
	 */
	public static void setMemberLevel(Context context, String levelName) {
		// The name goes through levelOf, so an unknown name stores level 0.
		setMemberLevel(context, levelOf(levelName));
	}

	public static String getMemberLevelText(Context context, int level) {
		// Out-of-range levels show as entry 0, for example level 9 or -1.
		if (level < 0 || level >= MEMBER_LEVEL_TEXT.length) {
			level = 0;
		}
		return MEMBER_LEVEL_TEXT[level];
	}

	public static int getMemberLevelIconResId(Context context, int level) {
		if (level < 0 || level >= MEMBER_LEVEL_ICON.length) {
			level = 0;
		}
		return MEMBER_LEVEL_ICON[level];
	}

	/**
	 * 开通特级会员的结果：0 成功（可保存等级3），4004/2016/117 已是特级会员，2005 停机，其余失败
	 * 
	 * @return 是否开通成功
	 */
	public static boolean analyzeOpenSpecialResultStatus(Context context, int code, boolean showToast,
			boolean saveLevel) {
		String text;
		// Only code 0 saves level 3, and only when saveLevel is set. For example, 2016 shows the
		// already-member text and the method returns false.
		if (code == 0) {
			text = "开通特级会员成功";
			if (saveLevel) {
				setMemberLevel(context, 3);
			}
		} else if (code == 4004 || code == 2016 || code == 117) {
			text = "你已经是特级会员，无需重复开通";
		} else if (code == 2005) {
			text = "用户已停机";
		} else {
			text = "开通特级会员失败";
		}
		if (showToast) {
			ToastUtil.ToastShort(context, text);
		}
		return code == 0;
	}

	/**
	 * 登录结果提示语
	 */
	public static String showLoginTips(int code) {
		// Every nonzero code gives the same failure text.
		if (code == 0) {
			return "登录成功";
		}
		return "登录失败，请检查手机号和密码";
	}

	/**
	 * 修改密码结果提示语
	 */
	public static String showResetPasswordTips(int code) {
		if (code == 0) {
			return "修改密码成功！";
		}
		return "修改密码失败！";
	}

	public static void setTokenLoginSuccess(Context context, boolean success) {
		// Kept in preferences, unlike the online flag.
		new MagPrefs(context).setTokenLogin(success);
	}

	public static class Payment {
		public int respCode;
	}

	public static class CancelOrderInfo {
		public int respCode;
		public String uid;
	}

	/**
	 * These codes are passed as errorCode in the fail callbacks. obj carries the caught exception,
	 * the server's response code or 0, depending on the case.
	 */
	public interface OnUserLoginLisenter {
		public static final int ERROR_RESPONSE_NULL = 0;
		public static final int ERROR_PHONE_NUMBER_INVALID = 1;
		public static final int ERROR_RESPONSE_CODE = 2;
		public static final int ERROR_INVALID_IMEI_IMSI = 3;
		public static final int ERROR_TOKEN_LOGIN_TURN_OFF = 4;
		public static final int ERROR_DID_EMPTY = 5;
		public static final int ERROR_CANCEL = 6;
		public static final int ERROR_USERNAME_TOO_LONG = 7;
		public static final int ERROR_AUTO_ACCOUNT_LOGIN_TURN_OFF = 8;
		
		public static final int ERROR_OTHER = 10;
		public void onAccountLoginSuccees(UserInfo info);
		public void onAccountLoginFail(int errorCode, Object obj);  
		public void onTokenLoginSuccess(UserInfo info);
		public void onTokenLoginFail(int errorCode, Object obj); 
	}

	/**
	 * Runs one account login. The constructor may show the progress dialog, doInBackground fetches
	 * and parses the answer using the url given as its single parameter, and onPostExecute saves
	 * the user and notifies the listener on the main thread.
	 */
	static class AccountLoginTask extends AsyncTask<String, Void, XmlResponse> {
		/**
		 * Written on the worker thread and read in onPostExecute, which AsyncTask runs only after
		 * doInBackground returns.
		 */
		private Exception mException;  
		final AccountManager mOwner;
		private String mUsername;
		private String mPassword;
		private boolean mLoadingShowEnable; 
		
		public AccountLoginTask(AccountManager owner, Context context, boolean loadingShowEnable, String username,  String password) {
			mOwner = owner;
			mUsername = username;
			mPassword = password;
			mLoadingShowEnable = loadingShowEnable;
			Activity activity =  null;
			if (mOwner.mContext instanceof Activity) {
				activity = (Activity)mOwner.mContext;
			}
			// At most one account dialog exists at a time. A task created while one is held reuses
			// it and its cancel listener, and it does not reset the cancel flag.
			if (mLoadingShowEnable && (activity != null) && (!activity.isFinishing()) && (mOwner.mAccountProgressDialog == null)) {
				mOwner.mAccountProgressDialog = new ProgressDialog(context);
				mOwner.mAccountProgressDialog.setOnCancelListener(mOwner.mAccountDialogCancelListener);
				mOwner.mAccountProgressDialog.setCancelable(true);
				mOwner.mAccountProgressDialog.setMessage("正在登录咪咕，请稍后...");
				mOwner.mAccountLoginCanceled = false;
				mOwner.mAccountProgressDialog.show();
			}

		}

		private void dismissAccountProgressDialog() {
			if (mOwner.mAccountProgressDialog != null && mOwner.mAccountProgressDialog.isShowing()) {
				mOwner.mAccountProgressDialog.dismiss();
				mOwner.mAccountProgressDialog = null;
			}
		}
 
	        @Override
	        protected XmlResponse doInBackground(String... params) {
	        	String TAG = "account_login";
	            String url = params[0];
	            NetConnection netConnection = new NetConnection(mOwner.mContext);
	            try {
	                Log.d(TAG, "url = " + url);
	                // Connection, parse and any other errors all end with null, and the exception
	                // kept in mException reaches the listener as obj.
	                InputStream inputStream = netConnection.requestGetInputStream(url);  
	                inputStream = Common.printInputStream(inputStream);
	                ResponseTypeXmlParser xmlParser = new ResponseTypeXmlParser();
	                return (XmlResponse)xmlParser.parse(inputStream);
	            } catch (ConnectionException e) {
	                mException = e;
	                e.printStackTrace();
	                Log.w(TAG, "NetworkConnectionException occurs when execute load online news " + "MsgType = " + e.getMsgType() + ", url = " + url);
	            } catch (ParserException e) {
	                mException = e;
	                e.printStackTrace();
	                Log.w(TAG, "ParserException occurs when execute the download xml task!,  url = "+ url);
	            } catch (Exception e) {
	                mException = e;
	                e.printStackTrace();
	                Log.w(TAG, "Exception occurs when execute the download xml task!,  url = "+ url);
	            }
	            return null;
	        }
	 
	        @Override
	        protected void onPostExecute(XmlResponse response) {
	        	String TAG = "account_login";
	        	// After a cancel nothing is done here, because the cancel listener has already
	        	// dropped the dialog and reported ERROR_CANCEL.
	        	if (!mOwner.mAccountLoginCanceled) {
	        		dismissAccountProgressDialog();
	            Log.d(TAG, "LoginAsyncTask response  :" + response);
	            if (null == response) {
	            	if(mOwner.mOnUserLoginListener != null) {
	            		mOwner.mOnUserLoginListener.onAccountLoginFail(OnUserLoginLisenter.ERROR_RESPONSE_NULL, mException);
	            	}
	            } else {
	            	Log.d(TAG, "LoginAsyncTask response.code  :" + response.getResponse_code());
	                	//OK
	                	if (response.getResponse_code() == 0) {
	                		Log.d(TAG, "LoginAsyncTask response.getResponse_code() :" + response.getResponse_code());
	                		String uid = response.getUid();
	                		UserInfo userInfo = new UserInfo();
	                		userInfo.setUser_id(response.getUid());
	                		userInfo.setUc_id(response.getUcId());
	                		// The name stored is the one typed for login, and the password is kept
	                		// so that autoLogin can use account login next time.
	                		userInfo.setUser_name(mUsername);
	                		userInfo.setUser_mobile(response.getUserMobile());
	                		userInfo.setUser_province(response.getUserProvince());
	                		userInfo.setTone_open(response.getToneOpen());
	                		userInfo.setMember_level(response.getMemberLevel());
	                		userInfo.setUser_password(mPassword);
	              
	                	    // The user is saved and the online flag set before the listener runs,
	                	    // so the listener can read both through getUserInfo and isOnline.
	                	    mOwner.addUser(userInfo);
	                	    AccountManager.setOnline(true);
	                	    // An empty uid keeps the UID stored before.
	                	    if (!TextUtils.isEmpty(uid)) {
	                	    	mOwner.mMagPrefs.setUID(uid);
	                	    }
	                	    if(mOwner.mOnUserLoginListener != null) {
	                	    	mOwner.mOnUserLoginListener.onAccountLoginSuccees(userInfo);
	                	    }
	                	   
	                	    mOwner.sendQueryDownloadCmd();
	                    } else {
	                    	if(mOwner.mOnUserLoginListener != null) {
	                    		mOwner.mOnUserLoginListener.onAccountLoginFail(OnUserLoginLisenter.ERROR_RESPONSE_CODE, response.getResponse_code());
	                	    }
	                	}
	            	  	 
	                 // The toast is shown for success and for a server rejection alike, but not
	                 // when the response is null.
	                 if(mLoadingShowEnable) {
	                     //取得提示语
	                	 String text = AccountManager.showLoginTips(response.getResponse_code());
	                	 ToastUtil.ToastShort(mOwner.mContext, text);
	                 }
	            	}
				}
	        }
	}

	/**
	 * Runs one token login with no credentials. A failed or empty answer schedules a new attempt
	 * through tokenLogin until the retry limit is reached, and only then reaches the listener.
	 */
	static class TokenLoginAsyncTask extends AsyncTask<String, Void, XmlResponse> {
	    private static final String TAG = "token_login";
	    final AccountManager mOwner;
	    Context mContext;
	    /**
	     * A separate AccountManager on the same context, used to read and save the user. All
	     * shared state stays in mOwner.
	     */
	    AccountManager mAccountManager;
		private boolean mLoadingShowEnable;
		/**
		 * Cancelling the token dialog sets the flag so that onPostExecute does nothing, cancels
		 * the current task and clears mTokenLoginTask, so that a start still waiting on its delay
		 * is skipped.
		 */
		private DialogInterface.OnCancelListener mTokenDialogCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d("token_login", "dialog onCancelled()");
				mOwner.mTokenLoginCanceled = true;
				if(mOwner.mTokenLoginTask != null) {
					mOwner.mTokenLoginTask.cancel(true);
					mOwner.mRetryNum = 3; 
					mOwner.mTokenLoginTask = null;
				}
				if(mOwner.mOnUserLoginListener != null) {
					mOwner.mOnUserLoginListener.onTokenLoginFail(OnUserLoginLisenter.ERROR_CANCEL, 0);
				}
				mOwner.mTokenProgressDialog = null;
			}
		};
	    MagPrefs pref;
 
	    public TokenLoginAsyncTask(AccountManager owner, Context context, boolean loadingShowEnable) {
	    	mOwner = owner;
	    	mContext = context;
	    	mAccountManager = new AccountManager(mContext);
	    	pref = new MagPrefs(mContext);
	    	mLoadingShowEnable = loadingShowEnable;
			Activity activity =  null;
			if (mContext instanceof Activity) {
				activity = (Activity)mContext;
			}
			Log.d(TAG, "TokenLoginAsyncTask mLoadingShowEnable = " + mLoadingShowEnable);
			Log.d(TAG, "TokenLoginAsyncTask mTokenProgressDialog = " + mOwner.mTokenProgressDialog);
			Log.d(TAG, "TokenLoginAsyncTask act = " + activity);
			// As with the account dialog, a dialog already held is reused rather than replaced.
			// Retries pass loadingShowEnable as false and so never create one.
			if (mLoadingShowEnable && (activity != null) && (!activity.isFinishing()) && (mOwner.mTokenProgressDialog == null)) {
				//还没开始登录，再显示状态条
				mOwner.mTokenProgressDialog = new ProgressDialog(context);
				mOwner.mTokenProgressDialog.setCancelable(true);
				mOwner.mTokenProgressDialog.setOnCancelListener(mTokenDialogCancelListener);
				mOwner.mTokenProgressDialog.setMessage("正在登录咪咕，请稍后...");
				mOwner.mTokenLoginCanceled = false;
				mOwner.mTokenProgressDialog.show();
			}
	    }		

		private void dismissTokenProgressDialog() {
			if (mOwner.mTokenProgressDialog != null && mOwner.mTokenProgressDialog.isShowing()) {
				mOwner.mTokenProgressDialog.dismiss();
				mOwner.mTokenProgressDialog = null;
			}
		}
	    
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d(TAG, "token task onCancelled()");
			// Resets the retry count so that the next token login starts a fresh series.
			mOwner.mRetryNum = 0;
		}
	 
	    @Override
	    protected XmlResponse doInBackground(String... params) {
	    	Log.d(TAG, "token login --  doInBackground");
	        try {
	        	  //判断网络是否可用
	            if (Common.checkNetWorkState(mContext)) {
	    
	        	    StringBuilder path = new StringBuilder("http://login.example:881/accountif").append("/account/login.do")
						       .append("?type=")
						   	   .append("0");
				    NetConnection netConnection = new NetConnection(mContext);			
				    InputStream inputStream = netConnection.requestGetInputStream(path.toString());
					inputStream = Common.printInputStream(inputStream);
					ResponseTypeXmlParser xmlParser = new ResponseTypeXmlParser();
					return (XmlResponse)xmlParser.parse(inputStream);  
	            } else {
	            	mOwner.openNetErrDialog();
	            }
	            
	        } catch (ConnectionException e) {
	        	Log.d(TAG, "token login --  ConnectionException e.message = " + e.getMessage());
	            e.printStackTrace();
	        } catch (ParserException e) {
	        	Log.d(TAG, "token login --  ParserException e.message = " + e.getMessage());
	            e.printStackTrace();
	        } catch (Exception e) {
	        	Log.d(TAG, "token login --  Exception e.message = " + e.getMessage());
	            e.printStackTrace();
	        }
	        return null;
	    }
	 
	    @Override
	    protected void onPostExecute(XmlResponse  response) {
	    	Log.d(TAG, "token login --  response = " + response);
	    	// After a cancel the result is ignored and no retry is scheduled.
	    	if (!mOwner.mTokenLoginCanceled) {
	    		if ((response != null)  && (response.getResponse_code() == 0)) {
	    			//OK
	    			dismissTokenProgressDialog();
	    			Log.d(TAG, "response.code = " + response.getResponse_code());
	    			String uid = response.getUid();
	    	      	UserInfo info = mAccountManager.getUserInfo();
	    	      	String mobile = response.getUserMobile();
	    	      	Log.d(TAG, "token login --  info = " + info);
	    	      	Log.d(TAG, "token login -- moblie = " + mobile);
	    	      	//判断是否返回手机号码，无手机号则提示token登录出错
	    	      	if (TextUtils.isEmpty(mobile)) {
	    	      		Toast.makeText(mContext, R.string.toast_tokenlogin_error, Toast.LENGTH_SHORT).show();
	    	      		if(mOwner.mOnUserLoginListener != null) {
	    	      			mOwner.mOnUserLoginListener.onTokenLoginFail(OnUserLoginLisenter.ERROR_PHONE_NUMBER_INVALID, 0);
	    	      		}
					 } else {
						 // Starts from the stored user so that the user row is updated rather than
						 // built from scratch. The password is blanked, so a later autoLogin finds
						 // no password and goes to token login again.
						 if (info == null) {
		    	              info = new UserInfo();
		    	      	 } 
		    	      	 Log.d(TAG, "token login -- password = " + (TextUtils.isEmpty(info.getUser_password()) ? "<empty>" : "***"));
		    	      	 info.setUser_id(response.getUid());
		    	         info.setUc_id(response.getUcId());
		    	         info.setUser_mobile(response.getUserMobile());
		    	         info.setUser_province(response.getUserProvince());
		    	         info.setTone_open(response.getToneOpen());
		    	         info.setMember_level(response.getMemberLevel());
		    	         info.setUser_name(response.getUserName());
		    	         info.setUser_password("");
		    	     
		    	         mAccountManager.addUser(info);
		    	         AccountManager.setOnline(true);
		    	         // Kept in preferences as well as in the process-wide online flag.
		    	         AccountManager.setTokenLoginSuccess(mContext, true);
		    	         if (!TextUtils.isEmpty(uid)) {
		    	        	 pref.setUID(uid);
		    	         }
		    	         if(mLoadingShowEnable) {
		    	        //显示登录成功信息
		    	        Toast.makeText(mContext, "登录成功，您可以继续操作!", Toast.LENGTH_SHORT).show();
		    	         }
		    	         mOwner.mRetryNum = 0;
		    	         if(mOwner.mOnUserLoginListener != null) {
		    	        	 mOwner.mOnUserLoginListener.onTokenLoginSuccess(info);
		    	         }
		    	         mOwner.sendQueryDownloadCmd();
					 }
	    	         
	    	    } else {
	    	    	Log.d(TAG, "mRetryNum = " + mOwner.mRetryNum);
	    	    	// Counts 0, 1 and 2 each schedule a new tokenLogin after 3000 ms with no
	    	    	// dialog, and the count rises by one. A fourth failure, at count 3, reports to
	    	    	// the listener and resets the count to 0. Each retry passes through
	    	    	// tokenLogin's checks, so it may end with a different failure code.
	    	    	if (mOwner.mRetryNum < 3) {
	    	    		mOwner.tokenLogin(AccountManager.TOKEN_LOGIN_DELAY, false);
	    	    		mOwner.mRetryNum ++;
	    	    	} else {
	    	    		dismissTokenProgressDialog();
	    	    		if (mOwner.mOnUserLoginListener != null) {		    	    		
		    	            if (response == null) {
		    	            	mOwner.mOnUserLoginListener.onTokenLoginFail(OnUserLoginLisenter.ERROR_RESPONSE_NULL,0);
		    	            } else {
		    	            	mOwner.mOnUserLoginListener.onTokenLoginFail(OnUserLoginLisenter.ERROR_RESPONSE_CODE, response.getResponse_code());
		    	            }
	    	    		}
		    	         mOwner.mRetryNum = 0;
	    	    	}
	    	    }
	    	}
	    }
	}
}
