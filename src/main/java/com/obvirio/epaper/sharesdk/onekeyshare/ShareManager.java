/*
 * Wraps the ShareSDK one-key share panel and Sina Weibo authorization for the app. Constructing a
 * ShareManager with a Context initializes the SDK and preloads the platform list. share or
 * shareCustomContent then builds an OnekeyShare and registers this object as its callback. The
 * PlatformActionListener callbacks turn each result into a Message posted through UIHandler back
 * to handleMessage, which shows a toast or a status notification; showNotification later posts
 * MSG_CANCEL_NOTIFY to remove that notification. All methods share the context field, and most
 * public methods return early when it is null.
 */
package com.obvirio.epaper.sharesdk.onekeyshare;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.AccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ShareManager implements Handler.Callback, PlatformActionListener {

	/**
	 * Message codes for handleMessage: MSG_TOAST shows msg.obj as a toast, MSG_ACTION_CCALLBACK
	 * carries arg1 1, 2 or 3 for complete, error or cancel, and MSG_CANCEL_NOTIFY removes the
	 * notification whose id is in arg1.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	/**
	 * Read only in onTokenLoginSuccess, where every element is cast to ShareInfo and shared again,
	 * so it must hold only ShareInfo objects.
	 */
	List list = null;
	Context context = null;
	
	private ShareManager() {
	}
	
	public ShareManager(Context context) {
		this.context = context;
		ShareSDK.initSDK(context);
		this.initData();
		Log.i("ShareManager - ShareSDK.initSDK(context)");
	}

	/**
	 * The platform list is fetched only when PlatformGridView has no cached list, and the Weibo
	 * SSO setting is applied on every construction.
	 */
	private void initData() {
		ShareSDK.initSDK(context);
		Platform[] platforms = PlatformGridView.getPlatformList();
		if (platforms == null || platforms.length == 0) {
			// 平台列表为空时在后台线程中加载
			new Thread() {
				public void run() {
					Platform[] pfList = ShareSDK.getPlatformList(context);
					if (pfList != null && pfList.length > 0) {
						PlatformGridView.setPlatformList(pfList);
					}
				}
			}.start();
		}
		
		final Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		if (plat != null) {
			plat.SSOSetting(true);
		}
	}

	/**
	 * 执行一键分享的方法
	 * 
	 * @param text 分享的内容
	 * @param title 分享的标题
	 * @param imagePath 分享的本地图片的地址
	 * @param imageUrl 分享的网络图片的地址
	 * @param url 分享的链接
	 */
	public void share(String text, String title, String imagePath, String imageUrl, String url) {
		if(context == null){
			Log.w("The context is Null!");
			return;
		}
		// The literal "null" is rejected as well as empty text, which catches values built by
		// String.valueOf(null).
		if (TextUtils.isEmpty(text)
				|| text.equalsIgnoreCase("null")) {
			Log.w("The text to share is null or empty.");
			Toast.makeText(context, R.string.share_text_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		if (!TextUtils.isEmpty(title)) {
			oks.setTitle(title);
		}
		if (!TextUtils.isEmpty(text)) {
			// The user text is wrapped in a fixed prefix and suffix, which shareCustomContent
			// leaves out.
			oks.setText("分享咪咕杂志："+text+" @咪咕音乐 ");
		}
		if (!TextUtils.isEmpty(imagePath) && !URLUtil.isNetworkUrl(imageUrl)) {
			oks.setImagePath(imagePath);
		}
		if (!TextUtils.isEmpty(imageUrl) && URLUtil.isNetworkUrl(imageUrl)) {
			oks.setImageUrl(imageUrl);
		}
		// 当无图片分享时，使用默认的ic_launcher图标作为分享图片
		if(TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(imageUrl)){
			// 默认的图片路径名称
			LocalFileManager fileManager = new LocalFileManager(context);
			// The icon is written as a PNG once into the key_image directory, and later calls
			// reuse the existing file. On IOException only the stack trace is printed, and the
			// path is still passed to setImagePath below.
			String keyImage = fileManager.getPath(fileManager.key_image);
			String iconImage = keyImage + "ic_launcher.png";
			File toFile = new File(iconImage);
			if(!toFile.exists()){
				try {
					toFile.createNewFile();
					Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
					FileOutputStream fos = new FileOutputStream(toFile);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			oks.setImagePath(iconImage);
		}
		// A link is attached only when isNetworkUrl accepts it, such as an http or https address;
		// other strings are dropped without notice.
		if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
			oks.setUrl(url);
		}
		oks.setSilent(false);
		// Registering this object routes the share result to onComplete, onError or onCancel
		// below.
		oks.setCallback(this);
		oks.show(context);
	}


	
	/**
	 * 执行一键分享的方法
	 * 自定义文字字段
	 * @param text 分享的内容
	 * @param title 分享的标题
	 * @param imagePath 分享的本地图片的地址
	 * @param imageUrl 分享的网络图片的地址
	 * @param url 分享的链接
	 */
	public void shareCustomContent(String text, String title, String imagePath, String imageUrl, String url) {
		if(context == null){
			Log.w("The context is Null!");
			return;
		}
		if (TextUtils.isEmpty(text)
				|| text.equalsIgnoreCase("null")) {
			Log.w("The text to share is null or empty.");
			Toast.makeText(context, R.string.share_text_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		if (!TextUtils.isEmpty(title)) {
			oks.setTitle(title);
		}
		if (!TextUtils.isEmpty(text)) {
			oks.setText(text);
		}
		if (!TextUtils.isEmpty(imagePath) && !URLUtil.isNetworkUrl(imageUrl)) {
			oks.setImagePath(imagePath);
		}
		if (!TextUtils.isEmpty(imageUrl) && URLUtil.isNetworkUrl(imageUrl)) {
			oks.setImageUrl(imageUrl);
		}
		// 当无图片分享时，使用默认的ic_launcher图标作为分享图片
		if(TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(imageUrl)){
			// 默认的图片路径名称
			LocalFileManager fileManager = new LocalFileManager(context);
			String keyImage = fileManager.getPath(fileManager.key_image);
			String iconImage = keyImage + "ic_launcher.png";
			File toFile = new File(iconImage);
			if(!toFile.exists()){
				try {
					toFile.createNewFile();
					Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
					FileOutputStream fos = new FileOutputStream(toFile);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			oks.setImagePath(iconImage);
		}
		if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
			oks.setUrl(url);
		}
		oks.setSilent(false);
		oks.setCallback(this);
		oks.show(context);
	}
	

	/**
	 * Stops the SDK. Methods called later run initSDK again themselves.
	 */
	public void destory(){
		ShareSDK.stopSDK(context);
	}
	
	/**
	 * Runs on the thread UIHandler delivers to and always returns false. Messages whose what
	 * matches no case, such as what 0, are ignored.
	 */
	public boolean handleMessage(Message msg) {
		if(context == null){
			Log.w("The context is Null!");
			return false;
		}
		switch (msg.what) {
		case MSG_TOAST: {
			String text = String.valueOf(msg.obj);
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_ACTION_CCALLBACK: {
			switch (msg.arg1) {
			// Success: regardless of which platform reported it, the user id, name and icon stored
			// for Sina Weibo are logged after the notification.
			case 1: {
				showNotification(2000, "授权成功");
				// 输出授权信息
				final Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
				String userId = plat.getDb().getUserId();
				Log.e("sharesdk use_id", userId);
				String userName = plat.getDb().getUserName();
				Log.e("sharesdk use_name", userName);
				String use_icon = plat.getDb().getUserIcon();
				Log.e("sharesdk use_icon", use_icon);
			}
				break;
			case 2: {
				// 失败
				String text = "授权失败";
				// Here msg.obj is the Throwable from onError. Its simple class name picks a
				// localized "client missing" text, and any other class keeps the default failure
				// text.
				String cn = msg.obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(cn)
						|| "WechatTimelineNotSupportedException"
								.equals(cn)) {
					text = context.getString(R.string.share_no_wechat);
				} else if ("GooglePlusClientNotExistException"
						.equals(cn)) {
					text = context.getString(R.string.share_no_googleplus);
				} else if ("QQClientNotExistException".equals(cn)) {
					text = context.getString(R.string.share_no_qq);
				}
				showNotification(2000, text);
			}
				break;
			case 3: {
				// 取消
				showNotification(2000, "取消授权");
			}
				break;
			}
		}
			break;
		case MSG_CANCEL_NOTIFY: {
			// msg.obj and arg1 were filled in by showNotification with the manager and the
			// notification id.
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		return false;
	}

	/**
	 * A single fixed id is cancelled and then reused, so each new notification replaces the
	 * previous one. With cancelTime 2000 it is removed two seconds later through
	 * MSG_CANCEL_NOTIFY. Any exception is only printed.
	 */
	private void showNotification(long cancelTime, String text) {
		try {
			Context appContext = context.getApplicationContext();
			NotificationManager nm = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			final int id = 165191050;
			nm.cancel(id);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.icon,
					text, when);
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
					0, new Intent(), 0);
			notification.setLatestEventInfo(appContext, "sharesdk test", text,
					pendingIntent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when there is no context or no Weibo platform; otherwise it returns the
	 * platform's isValid result.
	 */
	public boolean isWeiBoValid(){
		if(context == null){
			Log.w("The context is Null!");
			return false;
		}
		boolean isValid = false;
		ShareSDK.initSDK(context);
		final Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		if (plat != null) {
			boolean isValidating = plat.isValid();
			if(isValidating){
				isValid = true;
			}else{
				isValid = false;
			}
		}else{
			Log.e("The Platform WeiBo is Null.");
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * Setting this object as the action listener makes the authorization result arrive through
	 * onComplete, onError or onCancel, which report it as a notification.
	 */
	public void authorizeWeiBo(){
		if(context == null){
			Log.w("The context is Null!");
			return;
		}
		ShareSDK.initSDK(context);
		final Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		if (plat != null) {
			plat.SSOSetting(true);
			plat.setPlatformActionListener(this);
			plat.authorize();
		}else{
			Log.e("The Platform WeiBo is Null.");
		}
	}
	/**
	 * Removes the stored Weibo account, after which isWeiBoValid reflects the platform's new
	 * state.
	 */
	public void unAuthorizeWeiBo(){
		if(context == null){
			Log.w("The context is Null!");
			return;
		}
		ShareSDK.initSDK(context);
		final Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		if (plat != null) {
			plat.removeAccount();
		}else{
			Log.e("The Platform WeiBo is Null.");
		}
	}

	// action 为 1 或 9（分享）时不发回调通知
	public void onCancel(Platform platform, int action) {
		// For action 1 or 9 the message keeps what 0. It is still sent, but handleMessage ignores
		// it.
		Message msg = new Message();
		switch (action) {
		case 1:
		case 9:
			break;
		default: {
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = platform;
		}
			break;
		}
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Action 9 posts a success toast, action 1 posts an ignored empty message, and any other
	 * action posts MSG_ACTION_CCALLBACK with arg1 1 and the platform.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> pairs) {
		Message msg = new Message();
		switch (action) {
		case 9: {
			msg.what = MSG_TOAST;
			msg.obj = "分享成功！";
		}
			break;
		case 1:
			break;
		default: {
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = platform;
		}
			break;
		}
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Like onComplete, but action 9 posts a failure toast, and other actions post arg1 2 with the
	 * Throwable as obj so handleMessage can pick the text from its class.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();

		Message msg = new Message();
		switch (action) {
		case 9: {
			msg.what = MSG_TOAST;
			msg.obj = "分享失败！";
		}
			break;
		case 1:
			break;
		default: {
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = t;
		}
			break;
		}
		UIHandler.sendMessage(msg, this);
	}
	
	
	/**
	 * Holds the five share arguments of one request so that onTokenLoginSuccess can replay it
	 * through share.
	 */
	class ShareInfo{
		public String text;
		public String title;
		public String imagePath;
		public String imageUrl;
		public String url;

		private ShareInfo() {
		}
	}
	
	/**
	 * Login results: any failure status other than 6 opens the login screen, and a successful
	 * login replays the queued shares.
	 */
	private AccountManager.OnUserLoginLisenter mUserLoginLisenter = new AccountManager.OnUserLoginLisenter(){

		@Override
		public void onAccountLoginSuccees(UserInfo info) {
			
		}

		@Override
		public void onAccountLoginFail(int errorStatus, Object obj) {
			if(errorStatus != 6){
				launchToLogin();
			}
		}

		@Override
		public void onTokenLoginSuccess(UserInfo info) {
			Log.i("Login Success!");
			
			// Each queued item goes through share, so the text gets the fixed prefix and suffix
			// even if it was meant for shareCustomContent.
			if (list != null) {
				for (Object val : list) {
					ShareInfo shareInfo = (ShareInfo) val;
					share(shareInfo.text, shareInfo.title, shareInfo.imagePath, shareInfo.imageUrl, shareInfo.url);
				}
			}
		}

		@Override
		public void onTokenLoginFail(int errorStatus, Object obj) {
			if(errorStatus != 6){
				launchToLogin();
			}
		}
		
	};
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity, and
	 * starting an activity from a non-Activity context requires it.
	 */
	final void launchToLogin(){
		if(context !=null){
			Intent launch = new Intent();
			launch.setClass(context, AccountManagementActivity.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
	

}
