/*
 * Shows the special-member price and opens special membership. The order button starts disabled
 * and is enabled only once MemberShipApi returns a MemberShipResultInfo with a non-empty order
 * URL. A click runs SpecialMemberTask on that URL with the phone number added, and the task
 * reports back through onStatus, which passes the response code to AccountManager.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.api.MemberShipApi;
import com.obvirio.epaper.magazine.api.entity.MemberShipResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.core.SpecialMemberTask;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

/**
 * 特惠订购：显示特级会员价（会员信息接口），“立即订购”按会员信息里的开通地址开通特级会员。
 */
public class NewspaperTeHuiActivity extends BaseActivity implements SpecialMemberTask.SpecialMemberOpenStatusListener {
	private TextView mPriceText;
	private Button mOrderButton;
	/**
	 * Null until the member info arrives; the button stays disabled until then, so a click never
	 * sends a null URL.
	 */
	private String mOrderUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newspaper_tehui);
		showBackHeader(R.string.tehui_order_note);
		mPriceText = (TextView) findViewById(R.id.tehui_price);
		mOrderButton = (Button) findViewById(R.id.tehui_order);
		mOrderButton.setEnabled(false);
		mOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SpecialMemberTask(NewspaperTeHuiActivity.this, NewspaperTeHuiActivity.this).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, Utils.addPhoneNumber(NewspaperTeHuiActivity.this, mOrderUrl));
			}
		});
		new MemberShipApi().getMemberShip(this, new RequestListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(AsyncResult res) {
				// Late, failed or unexpected results change nothing: the price text keeps its
				// layout value and the button stays disabled.
				if (isFinishing() || res == null || !res.isSuccess() || !(res.getObj() instanceof MemberShipResultInfo)) {
					return;
				}
				MemberShipResultInfo info = (MemberShipResultInfo) res.getObj();
				// The special-member price is formatted into the tehui_price string resource.
				mPriceText.setText(String.format(getResources().getString(R.string.tehui_price), info.getSpecialMemPrice()));
				mOrderUrl = info.getOrderUrl();
				// A reply with an empty order URL leaves ordering off, even though the price is
				// shown.
				mOrderButton.setEnabled(!TextUtils.isEmpty(mOrderUrl));
			}
		});
	}

	@Override
	public void onStatus(XmlResponse response) {
		// A missing response is reported as code -1, so AccountManager always gets a code to
		// analyse.
		AccountManager.analyzeOpenSpecialResultStatus(this, response == null ? -1 : response.getResponse_code(), true, true);
	}
}
