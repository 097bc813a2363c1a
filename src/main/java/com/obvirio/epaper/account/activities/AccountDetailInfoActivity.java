/*
 * Account tab screen. onCreate wires up a login button that opens AccountManagementActivity and a
 * settings list whose adapter also takes the item clicks. It then calls UpdateData, which shows
 * either the logged-in phone number or the not-logged-in text together with the login button.
 * Logout just runs UpdateData again.
 */
package com.obvirio.epaper.account.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.AccountSettingListItemAdapter;
import com.obvirio.epaper.magazine.utils.AccountManager;

/**
 * 账户页：NewMainActivity 的账户标签。显示登录的手机号（未登录时给出登录按钮）和账户菜单，
 * 菜单的点击由 AccountSettingListItemAdapter 处理，其“退出登录”回调 Logout()。
 */
public class AccountDetailInfoActivity extends Activity {

	private TextView mTvUserPhone;
	private Button mBtnLogin;

	/**
	 * String resources for the menu rows, shown in this order with logout last.
	 */
	private static final int[] ACCOUNT_LIST = { R.string.recommend_page, R.string.hot_page,
			R.string.evaluation_music, R.string.trends_music, R.string.reading_order,
			R.string.my_ranking, R.string.award, R.string.recommend_app, R.string.logout };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance with App under its class name before the layout is set.
		App.getApp().addMapActivityList(AccountDetailInfoActivity.class.getName(), this);
		setContentView(R.layout.z_account_detail);

		mTvUserPhone = (TextView) findViewById(R.id.tv_user_phone);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without extras and without asking for a result, so the login screen uses
				// its defaults (the success toast is shown). This page has no onActivityResult, so
				// it is not refreshed from that screen's result.
				Intent intent = new Intent(AccountDetailInfoActivity.this, AccountManagementActivity.class);
				startActivity(intent);
			}
		});

		ListView listView = (ListView) findViewById(R.id.lv_account_setting);
		AccountSettingListItemAdapter adapter = new AccountSettingListItemAdapter(this);
		adapter.setList(ACCOUNT_LIST);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		// Must run after the findViewById calls above, because UpdateData writes to both views.
		UpdateData();
	}

	/**
	 * 按当前登录状态刷新手机号和登录按钮
	 */
	public void UpdateData() {
		// The branch depends only on AccountManager.isOnline; the phone text comes from the stored
		// account.
		if (AccountManager.isOnline(this)) {
			mTvUserPhone.setText(AccountManager.getUserPhone(this));
			mBtnLogin.setVisibility(View.GONE);
		} else {
			mTvUserPhone.setText(R.string.account_not_login);
			mBtnLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 退出登录后由菜单调用（在线标志已清除）
	 */
	public void Logout() {
		UpdateData();
	}
}
