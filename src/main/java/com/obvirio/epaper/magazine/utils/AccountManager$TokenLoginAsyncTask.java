package com.obvirio.epaper.magazine.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;

class AccountManager$TokenLoginAsyncTask extends AsyncTask<String, Void, XmlResponse> {
	    private static final String TAG = "token_login";
	    final AccountManager mOwner;
	    Context mContext;
	    AccountManager mAccountManager;
		private boolean mLoadingShowEnable;
		private DialogInterface.OnCancelListener mTokenDialogCancelListener = new AccountManager$TokenLoginAsyncTask$1(this);
	    MagPrefs pref;
 
	    public AccountManager$TokenLoginAsyncTask(AccountManager owner, Context context, boolean loadingShowEnable) {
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
	    	      			mOwner.mOnUserLoginListener.onTokenLoginFail(AccountManager$OnUserLoginLisenter.ERROR_PHONE_NUMBER_INVALID, 0);
	    	      		}
					 } else {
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
	    	    	if (mOwner.mRetryNum < 3) {
	    	    		mOwner.tokenLogin(AccountManager.TOKEN_LOGIN_DELAY, false);
	    	    		mOwner.mRetryNum ++;
	    	    	} else {
	    	    		dismissTokenProgressDialog();
	    	    		if (mOwner.mOnUserLoginListener != null) {		    	    		
		    	            if (response == null) {
		    	            	mOwner.mOnUserLoginListener.onTokenLoginFail(AccountManager$OnUserLoginLisenter.ERROR_RESPONSE_NULL,0);
		    	            } else {
		    	            	mOwner.mOnUserLoginListener.onTokenLoginFail(AccountManager$OnUserLoginLisenter.ERROR_RESPONSE_CODE, response.getResponse_code());
		    	            }
	    	    		}
		    	         mOwner.mRetryNum = 0;
	    	    	}
	    	    }
	    	}
	    }
}
