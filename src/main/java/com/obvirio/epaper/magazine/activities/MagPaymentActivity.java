/*
 * Pays for one year of a magazine through PayUpdater and reports the outcome as a toast. The pay
 * button is disabled while a request runs. PayUpdater answers through mHandler, which enables the
 * button again and maps msg.arg1 to a message. Without payment params the button stays disabled
 * and gets no listener, so pay never runs with a null mParam.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.net.PayUpdater;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;

import java.util.Calendar;

/**
 * 充值页面：为一本杂志的计费方式付款（extra "payment_params" 为 MagPaymentParam），一年期。
 * 付款结果以提示显示，付款成功后关闭。
 */
public class MagPaymentActivity extends BaseActivity {
	private MagPaymentParam mParam;
	private Button mPayButton;

	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * there and can touch the button.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPayButton.setEnabled(true);
			handlePayResult(msg.arg1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mag_payment);
		mParam = (MagPaymentParam) getIntent().getSerializableExtra("payment_params");

		showBackHeader(R.string.mag_payment_title);
		TextView info = (TextView) findViewById(R.id.mag_payment_info);
		mPayButton = (Button) findViewById(R.id.mag_payment_pay);
		if (mParam == null) {
			mPayButton.setEnabled(false);
			return;
		}
		info.setText(String.format(getResources().getString(R.string.mag_payment_info), mParam.getBasePrice()));
		mPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		mPayButton.setEnabled(false);
		// The range starts now and ends one calendar year later, both in epoch milliseconds.
		// Calendar.add accounts for leap years.
		Calendar c = Calendar.getInstance();
		String start = String.valueOf(c.getTimeInMillis());
		c.add(Calendar.YEAR, 1);
		String end = String.valueOf(c.getTimeInMillis());
		// The float price becomes text, for example 12f becomes "12.0". The same string is sent in
		// both price positions of the call.
		String price = String.valueOf(mParam.getBasePrice());
		new PayUpdater(this).updateRangeAmountInfoAsync(mParam.getVpid(), start, end, price,
				new MagPrefs(this).getToken(), String.valueOf(mParam.getFeeType()), price, mHandler,
				mParam.getOrderType());
	}

	final void handlePayResult(int code) {
		switch (code) {
		// 100 is the only code that closes the screen. Codes 200 and 201 get their own messages,
		// and any other code shows the network error and leaves the button usable for another try.
		case 100:
			ToastUtil.ToastLong(this, R.string.order_success);
			finish();
			break;
		case 200:
			ToastUtil.ToastLong(this, R.string.pay_balance_not_enough);
			break;
		case 201:
			ToastUtil.ToastLong(this, R.string.pay_user_not_exist);
			break;
		default:
			ToastUtil.ToastLong(this, R.string.network_error);
			break;
		}
	}
}
