/*
 * Renders an array of string resource ids as setting rows and, as the click listener of the same
 * list, maps the clicked id to the screen to open. Callers must pass the ids through setList
 * before the adapter is attached, because getCount and getView read m_lists directly. The
 * AccountManager login callbacks send a failed login to AccountManagementActivity unless the error
 * id is 6.
 */
package com.obvirio.epaper.magazine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.account.activities.AccountDetailInfoActivity;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.activities.AppRecommendActivity;
import com.obvirio.epaper.magazine.activities.AwardActivity;
import com.obvirio.epaper.magazine.activities.HotPageViewActivity;
import com.obvirio.epaper.magazine.activities.MyMagezineRankingActivity;
import com.obvirio.epaper.magazine.activities.NewMusicFullscreenActivity;
import com.obvirio.epaper.magazine.activities.RecommendPageViewActivity;
import com.obvirio.epaper.magazine.activities.SettingOrderedActivity;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;

public class AccountSettingListItemAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, AccountManager.OnUserLoginLisenter {

	private final LayoutInflater mInflater;

	private static final int FONT_VALUE_INDEX_BIG = 0;
	private static final int FONT_VALUE_INDEX_MEDIUM = 1;
	private static final int FONT_VALUE_INDEX_SMALL = 2;

	private final Context mContext;
	private ConfigManager mConfigureManager = null;
	private MagPrefs mMagPrefs = null;

	/**
	 * String resource ids shown in order; they are also the keys onItemClick compares against.
	 */
	int[] m_lists = null;

	private boolean m_bChecked = true;
	/**
	 * Public flag reset to false on every item click.
	 */
	public boolean mIsClickUpdate = false;
	private AccountManager mAccountManager;

	public AccountSettingListItemAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mMagPrefs = new MagPrefs(context);
		m_bChecked = true;
		mAccountManager = new AccountManager(context);
	}

	private void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(mContext, AccountManagementActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Throws if setList was never called, since m_lists starts as null.
	 */
	public int getCount() {
		return m_lists.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given; only the title text changes per row, and the
		// right arrow is shown on every row.
		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(R.layout.setting_list_item, parent, false);
		}

		TextView titleTextView = (TextView) view
				.findViewById(R.id.titleTextView);
		ImageView rightIndicatorImageView = (ImageView) view
				.findViewById(R.id.rightIndicatorImageView);

		titleTextView.setText(m_lists[position]);

		rightIndicatorImageView.setVisibility(View.VISIBLE);
		return view;
	}

	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		mIsClickUpdate = false;
		// Dispatch compares the resource id at the clicked position, so a row's action depends on
		// which id it holds, not on its position; ids not listed here do nothing.
		if (m_lists[position] == R.string.recommend_app) {
			Intent intent = new Intent(mContext, AppRecommendActivity.class);
			mContext.startActivity(intent);
		}
		// 排序
		else if (R.string.reading_order == m_lists[position]) {
			Intent intent = new Intent(mContext, SettingOrderedActivity.class);
			mContext.startActivity(intent);
		}
		// 我的排名
		else if (R.string.my_ranking == m_lists[position]) {
			Intent intent = new Intent(mContext,
					MyMagezineRankingActivity.class);
			mContext.startActivity(intent);
		}
		// 退出登录
		else if (R.string.logout == m_lists[position]) {
			// Logout acts only when the account is online, and it needs the adapter to have been
			// created with an AccountDetailInfoActivity as context, since the context is cast to
			// it.
			boolean online = AccountManager.isOnline(mContext);
			if (online) {
				AccountManager.setOnline(false);
				((AccountDetailInfoActivity) mContext).Logout();
			}
		} else if (R.string.award == m_lists[position]) {
			startAward();
		} else if (R.string.evaluation_music == m_lists[position]) {
			// Both music rows open the same screen; the row's own label is passed to App to pick
			// the music list before the screen starts.
			startMusic(mContext.getString(R.string.evaluation_music));
		} else if (R.string.trends_music == m_lists[position]) {
			startMusic(mContext.getString(R.string.trends_music));
		} else if (R.string.recommend_page == m_lists[position]) {
			startRecommendPage();
		} else if (R.string.hot_page == m_lists[position]) {
			startHotPage();
		}

	}

	@Override
	public void onAccountLoginFail(int iErrorId, Object Ent) {
		// Error id 6 is the one failure that does not send the user to the login screen.
		if (iErrorId != 6) {
			launchToLogin();

		}
	}

	@Override
	public void onAccountLoginSuccees(UserInfo user) {
	}

	public void setConfigManager(ConfigManager configManager) {
		mConfigureManager = configManager;
	}

	@Override
	public void onTokenLoginFail(int iErrorId, Object ent) {
		// Same rule as onAccountLoginFail: any error id but 6 opens the login screen.
		if (iErrorId != 6) {
			launchToLogin();
		}
	}

	@Override
	public void onTokenLoginSuccess(UserInfo user) {
	}

	/**
	 * Keeps the caller's array as is; call this before the list reads from the adapter.
	 */
	public void setList(int[] lists) {
		m_lists = lists;
	}
	
	public void startAward(){
		Intent intent = new Intent();
		intent.setClass(mContext, AwardActivity.class);
		mContext.startActivity(intent);
		
	}
	
	public void startHotPage(){
		Intent intent = new Intent();
		intent.setClass(mContext, HotPageViewActivity.class);
		mContext.startActivity(intent);
		
	}
	
	public void startMusic(String type) {
		App.getApp().changMusicList(type);
		Intent it = new Intent(mContext, NewMusicFullscreenActivity.class);
		it.putExtra("state", 2);
		mContext.startActivity(it);
	}
	
	public void startRecommendPage(){
		Intent intent = new Intent();
		intent.setClass(mContext, RecommendPageViewActivity.class);
		mContext.startActivity(intent);
		
	}

}
