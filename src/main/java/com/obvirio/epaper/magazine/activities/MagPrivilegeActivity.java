/*
 * Opens a privilege offer by requesting the button's href with the user's phone number added.
 * OpenPrivilegeTask runs the request on the thread pool, shows mProgressDialog while it runs, and
 * reads the result code with ResponseTypeXmlParser. When the button or its href is missing, the
 * open button stays disabled and the dialog is never created, so no click can reach a null dialog.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;

import java.io.InputStream;

/**
 * 优惠活动（特权）：显示特权按钮（extra "button"，XmlButton），“开通”请求按钮链接（带用户手机号），
 * 结果码 0 为开通成功。
 */
public class MagPrivilegeActivity extends BaseActivity {
	private XmlButton mButton;
	/**
	 * Created only in onCreate when an href exists; the task shows it before the request and hides
	 * it afterwards.
	 */
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mag_privilege);
		mButton = (XmlButton) getIntent().getSerializableExtra("button");

		showBackHeader(R.string.mag_privilege_title);
		TextView info = (TextView) findViewById(R.id.mag_privilege_info);
		Button open = (Button) findViewById(R.id.mag_privilege_open);
		if (mButton == null || TextUtils.isEmpty(mButton.getHref())) {
			open.setEnabled(false);
			return;
		}
		info.setText(mButton.getName());
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.loading_waiting));
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// THREAD_POOL_EXECUTOR lets the request run beside other AsyncTasks instead of
				// waiting on the serial executor.
				new OpenPrivilegeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mButton.getHref());
			}
		});
	}

	/**
	 * Returns the server's result code, or -1 when nothing could be read.
	 */
	class OpenPrivilegeTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Any exception from the connection, the parsing or a null value turns into -1, so
				// onPostExecute always receives a number.
				InputStream is = Common.printInputStream(new NetConnection(MagPrivilegeActivity.this)
						.requestGetInputStream(Utils.addPhoneNumber(MagPrivilegeActivity.this, params[0])));
				return new ResponseTypeXmlParser().parse(is).getResponse_code();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A finishing screen gets neither the dialog dismissal nor the toast.
			if (isFinishing()) {
				return;
			}
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Only code 0 counts as opened; -1 and every other server code show the failure
			// message.
			ToastUtil.ToastLong(MagPrivilegeActivity.this,
					result == 0 ? R.string.open_privilege_success : R.string.open_privilege_failed);
		}
	}
}
