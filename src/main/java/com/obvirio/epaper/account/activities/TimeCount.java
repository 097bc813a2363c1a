/*
 * Runs the countdown after a code is sent. It keeps the activity's get-code button disabled and
 * shows the seconds left, then restores the button's text and enables it when the countdown
 * finishes.
 */
package com.obvirio.epaper.account.activities;

import android.os.CountDownTimer;

/**
 * @ClassName: TimeCount 
 * @Description: 倒计时
 */  
class TimeCount extends CountDownTimer {
	
	final AccountResetPasswordActivity activity;
	
	public TimeCount(AccountResetPasswordActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
		this.activity = activity;
	}
	
	@Override
	public void onFinish() {//计时完毕时触发 
		activity.btn_getverify.setText("获取验证码");
		activity.btn_getverify.setClickable(true);
		activity.btn_getverify.setEnabled(true);
		activity.btn_getverify.setTextSize(13);
	}
	
	@Override
	public void onTick(long millisUntilFinished){//计时过程显示 
		activity.btn_getverify.setEnabled(false);
		activity.btn_getverify.setClickable(false);
		// Integer division truncates, so 29400 ms remaining shows as 29.
		activity.btn_getverify.setText("再次获取验证码需"+millisUntilFinished/1000+"秒");
		activity.btn_getverify.setTextSize(13);
	}
}
