/*
 * Collects feedback text and submits it to the server through FeedbackApi, closing the screen only
 * when the server confirms. Text is trimmed first, so blank input shows a toast and sends no
 * request. The listener is a LoadDataBaseRequest built with a loading message, and its base
 * onFinish runs before the result is judged.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.FeedbackApi;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.utils.ToastUtil;

/**
 * 意见反馈：输入意见后提交，经 FeedbackApi 发到服务器；空内容不提交。
 */
public class FeedbackActivity extends BaseActivity {
	private EditText mFeedbackText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the activity list kept by App.
		App.getApp().addActivity(this);
		setContentView(R.layout.activity_feedback);
		TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText(R.string.setting_feedback);
		Button btn_header_left = (Button) findViewById(R.id.btn_header_left);
		btn_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFeedbackText = (EditText) findViewById(R.id.edt_feedback);
		Button submit = (Button) findViewById(R.id.btn_feedback_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
	}

	final void sendFeedback() {
		// Trimming makes input such as three spaces become "", which the next check treats as
		// empty.
		String text = mFeedbackText.getText().toString().trim();
		if ("".equals(text)) {
			ToastUtil.ToastShort(this, R.string.feedback_empty);
			return;
		}
		new FeedbackApi().feedback(this, text, new LoadDataBaseRequest(this, "\u6b63\u5728\u63d0\u4ea4", "") {
			@Override
			public void onFinish(AsyncResult res) {
				super.onFinish(res);
				// All three conditions must hold: a non-null result, isSuccess, and an object
				// exactly equal to Boolean.TRUE. A success carrying false or no object shows the
				// failure toast and keeps the screen open, so the text stays there to resend.
				if (res != null && res.isSuccess() && Boolean.TRUE.equals(res.getObj())) {
					ToastUtil.ToastShort(FeedbackActivity.this, R.string.feedback_success);
					finish();
				} else {
					ToastUtil.ToastShort(FeedbackActivity.this, R.string.feedback_fail);
				}
			}
		});
	}
}
