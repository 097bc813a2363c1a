/*
 * Shows the signed-in user's profile from a UserInfo passed in the launching Intent under
 * "user_info", and offers logout. onCreate inflates the layout, then initView looks up the views
 * and wires the back and logout buttons, and only then does bindingData fill the text views. That
 * order matters because bindingData writes to views that initView looks up. Each profile field is
 * shown only when it is non-empty and is hidden with GONE otherwise. Logout passes the stored
 * mobile and password to AccountManagementActivity and marks the account offline.
 */
package com.obvirio.epaper.account.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.R;

/**
 * @ClassName: AccountUserDetailActivity
 * @Description: 用户详情页
 */
public class AccountUserDetailActivity extends BaseActivity
{
	private final int CODE_REQ_AUTH = 100;
	private ProgressDialog mProgressDialog;
	private MagPrefs pref;
	private Button btn_header_left;
	private Button btn_logout;
	private LinearLayout ll_binding;
	private TextView txt_loginMsg, txt_phonenum, txt_phonePlace, txt_vip, txt_tone;
	/**
	 * Filled from the Intent in bindingData and may be null; in that case logout passes empty
	 * credentials and every profile text view is hidden.
	 */
	UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_userinfo_layout);
		initView();
		bindingData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void initView()
	{
		btn_header_left = (Button)this.findViewById(R.id.btn_header_account_left);
		btn_header_left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AccountUserDetailActivity.this.finish();
			}
		});
		btn_logout = (Button)this.findViewById(R.id.btn_logout); // 注销用户
		txt_loginMsg = (TextView)this.findViewById(R.id.txt_loginMsg);
		txt_phonenum = (TextView)this.findViewById(R.id.txt_phonenum);
		txt_phonePlace = (TextView)this.findViewById(R.id.txt_phonePlace);
		txt_vip = (TextView)this.findViewById(R.id.txt_vip);
		txt_tone = (TextView)this.findViewById(R.id.txt_tone);
		btn_logout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Empty defaults so the extras are set to "" rather than left out when mUserInfo
				// is null.
				String user_name = "";
				String user_pwd = "";
				if (mUserInfo != null)
				{
					user_name = mUserInfo.getUser_mobile();
					user_pwd = mUserInfo.getUser_password();
				}
				Intent i = new Intent(AccountUserDetailActivity.this, AccountManagementActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("is_show_user", true);
				i.putExtra("is_auto_login", false);
				i.putExtra("user_name", user_name);
				i.putExtra("user_password", user_pwd);
				startActivity(i);
				finish();
				AccountManager.setOnline(false);
			}
		});
	}

	private void bindingData()
	{
		String user_mobile = null;
		String user_province = null;
		String member_level = null;
		String user_name = null;
		String tone_open = null;

		this.pref = new MagPrefs(this);
		mUserInfo = (UserInfo)getIntent().getSerializableExtra("user_info");
		if (mUserInfo != null)
		{
			user_mobile = mUserInfo.getUser_mobile();
			user_province = mUserInfo.getUser_province();
			member_level = mUserInfo.getMember_level();
			tone_open = mUserInfo.getTone_open();
			user_name = mUserInfo.getUser_name();
		}
		// The display name wins over the mobile number: name "abc" with any mobile shows "abc", an
		// empty name falls back to the mobile, and both empty hides the view.
		if (!TextUtils.isEmpty(user_name))
		{
			txt_phonenum.setText(user_name);
		}
		else if (!TextUtils.isEmpty(user_mobile))
		{
			txt_phonenum.setText(user_mobile);
		}
		else
		{
			txt_phonenum.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(user_province))
		{
			// The province is prefixed with a fixed label and two spaces, so province "X" shows as
			// the label followed by "  X".
			txt_phonePlace.setText("中国移动" + "  " + user_province);
		}
		else
		{
			txt_phonePlace.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(member_level))
		{
			txt_vip.setText(member_level);
		}
		else
		{
			txt_vip.setVisibility(View.GONE);
		}
		// Only an all-digit string is parsed. "1" shows the opened text, while "0" or any other
		// number such as "2" shows the not-opened text. Empty or non-numeric input such as "1a"
		// hides the view.
		if (!TextUtils.isEmpty(tone_open) && TextUtils.isDigitsOnly(tone_open))
		{
			int tone_open_int = Integer.parseInt(tone_open);
			switch (tone_open_int)
			{
			case 1:
				txt_tone.setText("彩铃已开通");
				break;
			case 0:
				txt_tone.setText("彩铃未开通");
				break;
			default:
				txt_tone.setText("彩铃未开通");
				break;
			}
		}
		else
		{
			txt_tone.setVisibility(View.GONE);
		}
	}
}
