/*
 * Hosts a "mine" tab that embeds one child activity at a time inside a container view, started
 * through the group's local activity manager. NavMoveHandler switches between the magazine and
 * music lists when the slider stops, and the header's right button enters batch-delete mode, which
 * swaps the current list for its batch-delete screen. initView must run before initData, because
 * the first updateView call needs the container found there.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.magazine.NotificationTmpConst;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.MineNavAdapter;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.widget.NavItemView;
import com.obvirio.epaper.widget.NavView;

import java.util.Arrays;

public class MineTabActivity extends BaseActivityGroup implements
		View.OnClickListener {
	public static final int MODE_NONE = 0x0;
	public static final int MODE_BATDELETE = 0x1;

	NavView mHomeNavbar;
	LinearLayout mLlHeader;
	TextView mTvTitle;
	Button mBtnright;

	/**
	 * Only setMode changes this, so moves made with the slider leave it unchanged.
	 */
	int curMode;

	private NavMoveHandler mMoveListener;

	private ViewGroup mHomeContainer;
	private LocalActivityManager mActivityManager;
	private MineNavAdapter mNavAdapter;

	public MineTabActivity() {
		this.curMode = MODE_NONE;
		// Built with this activity so that it can read mHomeNavbar when the slider stops.
		mMoveListener = new NavMoveHandler(this);
	}

	public int getMode() {
		return curMode;
	}

	protected void initData() {
		super.initData();
		mActivityManager = getLocalActivityManager();
		updateView(MyMagazineActivity.class, null);
	}

	protected void initView() {
		super.initView();
		setContentView(R.layout.minetab_layout);

		mLlHeader = (LinearLayout) findViewById(R.id.layoutHeader);
		mTvTitle = (TextView) findViewById(R.id.txtTitle);
		mTvTitle.setText(R.string.txt_title_mine);
		mBtnright = (Button) findViewById(R.id.btnRight);
		mBtnright.setBackgroundResource(R.drawable.btn_batdel);
		mBtnright.setVisibility(View.VISIBLE);
		mBtnright.setOnClickListener(this);
		mHomeContainer = (ViewGroup) findViewById(R.id.container);

		mHomeNavbar = (NavView) findViewById(R.id.home_navbar);
		mHomeNavbar.setSliderImage(getResources().getDrawable(R.drawable.aside));
		String[] mLabels = getResources().getStringArray(R.array.mine_labels);
		mNavAdapter = new MineNavAdapter(MineTabActivity.this,
				Arrays.asList(mLabels));
		mHomeNavbar.setAdapter(mNavAdapter);
		mHomeNavbar.setMoveListener(mMoveListener);
	}

	public void onClick(View v) {
		// Only the right header button is handled. It asks for batch delete, which setMode ignores
		// unless a magazine or music list is showing.
		if (v.equals(mBtnright)) {
			setMode(MODE_BATDELETE);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.e("====================MineHomeActivity=======onDestroy==========");
		if (mHomeNavbar != null) {
			mHomeNavbar.removeAllViews();
			mHomeNavbar.destroyDrawingCache();
			mHomeNavbar = null;
		}

		if (mHomeContainer != null) {
			mHomeContainer.destroyDrawingCache();
		}

		// Destroys the embedded child activities that updateView started.
		if (mActivityManager != null) {
			mActivityManager.removeAllActivities();
		}
	}

	protected void onResume() {
		super.onResume();

		// A notification asked for the magazine tab: switch back to the first item
		if (NotificationTmpConst.mineTabIndicator == NotificationTmpConst.MINETABIND_MAG) {
			// Reset at once so the request is handled only once, even when no switch is needed or
			// the bar has fewer than two items.
			NotificationTmpConst.mineTabIndicator = -1;
			if (mHomeNavbar != null && mHomeNavbar.getCurrentPosition() != 0) {
				NavItemView[] nivs = mHomeNavbar.getNavItemViews();
				if (nivs != null && nivs.length > 1 && nivs[0] != null) {
					mHomeNavbar.moveNextNav(nivs[0]);
				}
			}
		}

	}

	/**
	 * MODE_NONE goes back to the magazine list from the magazine batch-delete screen, and to the
	 * music list from any other screen. MODE_BATDELETE acts only when a magazine or music list is
	 * current. For any other mode, or for batch delete from another screen, neither the view nor
	 * curMode changes.
	 */
	public void setMode(int mode) {
		switch (mode) {
		case MODE_NONE:
			if (getCurrentActivity() instanceof MagazineBatDeleteActivity) {
				mLlHeader.setVisibility(View.VISIBLE);
				updateView(MyMagazineActivity.class, null);
				mBtnright.setVisibility(View.VISIBLE);
				this.curMode = mode;
			} else {
				mLlHeader.setVisibility(View.VISIBLE);
				updateView(MyMusicActivity.class, null);
				mBtnright.setVisibility(View.VISIBLE);
				this.curMode = mode;
			}
			break;
		case MODE_BATDELETE:
			if (getCurrentActivity() instanceof MyMagazineActivity) {
				// The batch-delete screens are shown without the shared header, and MODE_NONE
				// shows it again.
				mLlHeader.setVisibility(View.GONE);
				updateView(MagazineBatDeleteActivity.class, null);
				this.curMode = mode;
			} else if (getCurrentActivity() instanceof MyMusicActivity) {
				mLlHeader.setVisibility(View.GONE);
				updateView(MusicFileBatDeleteActivity.class, null);
				this.curMode = mode;
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Each class is started with its simple name as its id, so the manager keeps one entry per
	 * class. The container is cleared first so that it holds only the window of the activity just
	 * started.
	 */
	public void updateView(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		if (bundle != null)
			intent.putExtras(bundle);
		Window subActivity = mActivityManager.startActivity(
				cls.getSimpleName(), intent);
		View decorView = subActivity.getDecorView();
		mHomeContainer.removeAllViews();
		mHomeContainer.addView(decorView);
	}
}
