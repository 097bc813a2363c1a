package com.obvirio.epaper.magazine.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

class AccountManager$AccountLoginTask extends AsyncTask<String, Void, XmlResponse> {
		private Exception mException;  
		final AccountManager mOwner;
		private String mUsername;
		private String mPassword;
		private boolean mLoadingShowEnable; 
		
		public AccountManager$AccountLoginTask(AccountManager owner, Context context, boolean loadingShowEnable, String username,  String password) {
			mOwner = owner;
			mUsername = username;
			mPassword = password;
			mLoadingShowEnable = loadingShowEnable;
			Activity activity =  null;
			if (mOwner.mContext instanceof Activity) {
				activity = (Activity)mOwner.mContext;
			}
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
	        	if (!mOwner.mAccountLoginCanceled) {
	        		dismissAccountProgressDialog();
	            Log.d(TAG, "LoginAsyncTask response  :" + response);
	            if (null == response) {
	            	if(mOwner.mOnUserLoginListener != null) {
	            		mOwner.mOnUserLoginListener.onAccountLoginFail(AccountManager$OnUserLoginLisenter.ERROR_RESPONSE_NULL, mException);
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
	                		userInfo.setUser_name(mUsername);
	                		userInfo.setUser_mobile(response.getUserMobile());
	                		userInfo.setUser_province(response.getUserProvince());
	                		userInfo.setTone_open(response.getToneOpen());
	                		userInfo.setMember_level(response.getMemberLevel());
	                		userInfo.setUser_password(mPassword);
	              
	                	    mOwner.addUser(userInfo);
	                	    AccountManager.setOnline(true);
	                	    if (!TextUtils.isEmpty(uid)) {
	                	    	mOwner.mMagPrefs.setUID(uid);
	                	    }
	                	    if(mOwner.mOnUserLoginListener != null) {
	                	    	mOwner.mOnUserLoginListener.onAccountLoginSuccees(userInfo);
	                	    }
	                	   
	                	    mOwner.sendQueryDownloadCmd();
	                    } else {
	                    	if(mOwner.mOnUserLoginListener != null) {
	                    		mOwner.mOnUserLoginListener.onAccountLoginFail(AccountManager$OnUserLoginLisenter.ERROR_RESPONSE_CODE, response.getResponse_code());
	                	    }
	                	}
	            	  	 
	                 if(mLoadingShowEnable) {
	                     //取得提示语
	                	 String text = AccountManager.showLoginTips(response.getResponse_code());
	                	 ToastUtil.ToastShort(mOwner.mContext, text);
	                 }
	            	}
				}
	        }
}
