/*
 * Builds a settings screen from four ListViews, each backed by its own SettingListItemAdapter that
 * is given a fixed array of string resource ids and a shared ConfigManager, and that also handles
 * the item clicks. onCreate wires the lists and a close button that opens
 * SettingFullscreenActivity. onResume refreshes all four adapters, lays the lists out again and
 * shows the floating music bar, while onDestroy ends the whole process when
 * ConfigManager.sIsForceUpdate is set. bindWeibo either starts authorization through the
 * ShareManager or, when a binding already exists, offers to remove it through openUnbindingDialog.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.SettingListItemAdapter;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;

public class newSettingActivity extends Activity {
	ShareManager mShareManager;

	/**
	 * One adapter per list; onResume dereferences all four, so it relies on onCreate having
	 * created them first.
	 */
	SettingListItemAdapter adapter1 = null;
	SettingListItemAdapter adapter2 = null;
	SettingListItemAdapter adapter3 = null;
	SettingListItemAdapter adapter4 = null;
	/**
	 * Slots 0 to 3 match R.id.listView1 to listView4 and are filled in that order by onCreate;
	 * onResume iterates over all four.
	 */
	ListView[] listView = new ListView[4];

	ConfigManager mConfigureManager = null;

	// listview
	private static final int[] TITLE_IDS1 = { R.string.push_setting };
	private static final int[] TITLE_IDS2 = { R.string.cache_manage,
			R.string.font_setting, R.string.show_mode_setting };
	private static final int[] TITLE_IDS3 = { R.string.support_my_magazine };
	private static final int[] TITLE_IDS4 = { R.string.recommend_my_daily,
			R.string.video_news, R.string.advise, R.string.recommend_app };
	private static final int[] TITLE_IDS4_WITHOUT_RECOMMENDATION = {
			R.string.recommend_my_daily, R.string.video_news,
			R.string.advise};

	/**
	 * Toggles the share binding: without a valid binding it needs network access, hides the
	 * floating music bar and starts authorization; with a binding it only opens the confirmation
	 * dialog.
	 */
	public void bindWeibo() {
		boolean isBinded = mShareManager.isWeiBoValid();// 是否绑定
		if (!isBinded) {
			if (Common.checkNetWorkState(this)) {
				App.getApp().getFloatingMusicBar().hide();
				mShareManager.authorizeWeiBo();
			} else {
				// Without a network only a short toast appears and no authorization begins.
				ToastUtil.ToastShort(this, "无可用网络");
			}
		} else {
			openUnbindingDialog();
		}
	}	

	/** 返回第四组设置项 */
	private int[] getTitleIds4() {
		// Always gives the full fourth group, including the recommend_app item.
		return TITLE_IDS4;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_setting);

		mShareManager = new ShareManager(this);

		// 设置 推送设置
		listView[0] = (ListView) findViewById(R.id.listView1);
		// The single ConfigManager built here is handed to all four adapters.
		mConfigureManager = new ConfigManager(getBaseContext());
		adapter1 = new SettingListItemAdapter(newSettingActivity.this);

		adapter1.setConfigManager(mConfigureManager);

		adapter1.setList(TITLE_IDS1);
		listView[0].setAdapter(adapter1);
		listView[0].setOnItemClickListener(adapter1);

		// Fixes the height from the measured rows so the list shows every row without scrolling;
		// it must follow setAdapter because the method reads the adapter back from the ListView.
		setListViewHeightBasedOnChildren(listView[0]);
		listView[1] = (ListView) findViewById(R.id.listView2);
		adapter2 = new SettingListItemAdapter(newSettingActivity.this);

		adapter2.setConfigManager(mConfigureManager);

		adapter2.setList(TITLE_IDS2);
		listView[1].setAdapter(adapter2);
		setListViewHeightBasedOnChildren(listView[1]);
		listView[1].setOnItemClickListener(adapter2);

		listView[2] = (ListView) findViewById(R.id.listView3);
		adapter3 = new SettingListItemAdapter(newSettingActivity.this);

		adapter3.setConfigManager(mConfigureManager);

		adapter3.setList(TITLE_IDS3);
		listView[2].setAdapter(adapter3);
		listView[2].setOnItemClickListener(adapter3);
		listView[3] = (ListView) findViewById(R.id.listView4);
		adapter4 = new SettingListItemAdapter(newSettingActivity.this);

		adapter4.setConfigManager(mConfigureManager);

		adapter4.setList(getTitleIds4());
		listView[3].setAdapter(adapter4);
		setListViewHeightBasedOnChildren(listView[3]);
		listView[3].setOnItemClickListener(adapter4);

		
		// The close button opens SettingFullscreenActivity without finishing this screen.
		Button close = (Button) findViewById(R.id.btn_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(newSettingActivity.this, SettingFullscreenActivity.class);
				startActivity(it);
			}
		});
	}	

	@Override
	protected void onDestroy() {
		// When a forced update is pending the process is killed here, so super.onDestroy and
		// mShareManager.destory are not reached in that case.
		if (ConfigManager.sIsForceUpdate) { // 若是强制升级销毁程序
			android.os.Process.killProcess(android.os.Process.myPid()); // 获取PID
			System.exit(0); // 常规java、c#的标准退出法，返回值为0代表正常退出
		}
		super.onDestroy();
		mShareManager.destory();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// finish only schedules the close, so the refresh below still runs in this call.
		if (ConfigManager.sIsForceUpdate == true) {
			finish();
		}

		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		adapter3.notifyDataSetChanged();
		adapter4.notifyDataSetChanged();

		// requestLayout makes each list lay out again after its adapter reports changed data.
		for (ListView v : listView) {
			v.requestLayout();
		}
		
		
		// Shown again on every resume, since bindWeibo hides it before authorization starts.
		App.getApp().getFloatingMusicBar().show();
	}

	/**
	 * The negative button carries the unbind action through mShareManager.unAuthorizeWeiBo, while
	 * the positive button only cancels the dialog.
	 */
	public void openUnbindingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("解除微博绑定！");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
                                
        			mShareManager.unAuthorizeWeiBo();
			}

		});

		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog unbindingDialog = builder.create();
		unbindingDialog.show();
	}

	/**
	 * 计算listView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Returns early without touching the layout params when the list has no adapter yet.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is built fresh with no recycled view and measured with spec 0
			// (unspecified), so its measured height is its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View
			// 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one: three rows of 50 px with a 1 px
		// divider give 150 + 2 = 152.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
