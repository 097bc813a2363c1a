/*
 * Shows shelf magazines in a grid with a check mark on each, lets the user tick single items or
 * toggle all of them, and deletes the ticked ones after a confirmation dialog. The tick state
 * lives on each Magazine object, and counts, the title and the select-all icon are recomputed by
 * scanning the adapter. The select-all ImageView's tag holds "true" or "false" as the toggle
 * state. Deletion goes through BatDeleteAsyncTask, which calls doBatDelete in the background and
 * then doRenderMagzine and AutoChangeAllSelectBtnStatus back on the UI thread.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.BatDeleteShelfAdapter;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;

import java.util.List;

public class MagazineBatDeleteActivity extends
		AbstractMagazineActivity implements View.OnClickListener {

	BatDeleteShelfAdapter mBatDeleteShelfAdapter;

	TextView mTvTitle;
	Button mBtnright;
	Button mBtnright2;

	ImageView mAllSelect;

	private List magContainer;

	/**
	 * 是否全部选择
	 */
	final void AutoChangeAllSelectBtnStatus() {
		// Scans only Magazine items and stops at the first unticked one.
		boolean isAllSelected = true;
		for (int i = 0; i < mBatDeleteShelfAdapter.getCount(); i++) {
			Cache magCache = mBatDeleteShelfAdapter.getItem(i);
			if (magCache instanceof Magazine) {
				Magazine mag = (Magazine) magCache;
				if (mag.isCheck() == false) {
					isAllSelected = false;
					break;
				}
			}
		}
		// An empty adapter shows the box unticked but stores "true" in the tag, so the next tap on
		// the box clears instead of selecting.
		if (mBatDeleteShelfAdapter.getCount() > 0 && isAllSelected) {
			mAllSelect.setImageResource(R.drawable.btn_check_on);
		} else {
			mAllSelect.setImageResource(R.drawable.btn_check_off);
		}
		mAllSelect.setTag(String.valueOf(isAllSelected));
	}

	/**
	 * 批量删除
	 */
	@SuppressLint("NewApi")
	private void BatDelete() {
		// With nothing ticked, only a toast is shown and no dialog opens.
		int checkNum = getSelectedCount();
		if (checkNum <= 0) {
			ToastUtil.ToastShort(getParent(), R.string.select_one);
			return;
		}
		String s01 = getResources().getString(R.string.bat_delete_check);
		// The placeholder N in the string resource is replaced by the count.
		s01 = s01.replace("N", String.valueOf(checkNum));

		// The positive button (not_delete_no) only dismisses the dialog; the negative button
		// (not_delete_yes) starts the deletion.
		new AlertDialog.Builder(getParent())
				.setTitle(R.string.not_delete_title)
				.setMessage(s01)
				.setPositiveButton(R.string.not_delete_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton(R.string.not_delete_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// From Honeycomb on, execute runs tasks one at a time, so the
								// thread pool executor is requested explicitly.
								if (Utils.isHoneycombOrHigher()) {
									BatDeleteAsyncTask asyncTask = new BatDeleteAsyncTask(
											MagazineBatDeleteActivity.this);
									asyncTask
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new BatDeleteAsyncTask(
											MagazineBatDeleteActivity.this)
											.execute();
								}
							}

						}).show();
	}

	/**
	 * 全选或清空选择
	 */
	private void BatSelect(boolean isSelect) {
		// Non-Magazine items are left untouched.
		for (int i = 0; i < mBatDeleteShelfAdapter.getCount(); i++) {
			Cache magCache = mBatDeleteShelfAdapter.getItem(i);
			if (magCache instanceof Magazine) {
				Magazine mag = (Magazine) magCache;
				if (isSelect) {
					mag.setCheck(true);
				} else {
					mag.setCheck(false);
				}
			}
		}
		if (isSelect) {
			mAllSelect.setImageResource(R.drawable.btn_check_on);
		} else {
			mAllSelect.setImageResource(R.drawable.btn_check_off);
		}
		mAllSelect.setTag(String.valueOf(isSelect));
		mBatDeleteShelfAdapter.refresh();
	}

	public void setTitle() {
		int checkNum = getSelectedCount();
		String s01 = getResources().getString(R.string.bat_delete_shelf);
		s01 = s01.replace("N", String.valueOf(checkNum));
		mTvTitle.setText(s01);
	}

	/**
	 * 设置数据
	 */
	private void initData() {
		mAllSelect.setImageResource(R.drawable.btn_check_off);
		mAllSelect.setTag("false");
	}

	/**
	 * @MethodDesc:初始化UI
	 */
	private void initUI() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText(R.string.gv_bat_delete);
		mBtnright = (Button) findViewById(R.id.btn_right);
		mBtnright.setBackgroundResource(R.drawable.custom_input_btn);
		mBtnright.setVisibility(View.VISIBLE);
		mBtnright.setOnClickListener(this);
		mBtnright2 = (Button) findViewById(R.id.btn_right2);
		mBtnright2.setBackgroundResource(R.drawable.ic_cancel_edit);
		mBtnright2.setVisibility(View.VISIBLE);
		mBtnright2.setOnClickListener(this);
		// 全选
		mAllSelect = (ImageView) findViewById(R.id.ck_all_select_shelf);
		mAllSelect.setImageResource(R.drawable.btn_check_off);
		mAllSelect.setOnClickListener(this);

		// The grid and the other methods read items through this adapter, built over magContainer
		// with the inherited image loader and options.
		mBatDeleteShelfAdapter = new BatDeleteShelfAdapter(this, magContainer,
				mImageLoader, mOptions);
		mMagGridView = (GridView) findViewById(R.id.shelf_content_gv);
		mMagGridView.setOnItemClickListener(mMagOnItemClickListener);
		mMagGridView.setAdapter(mBatDeleteShelfAdapter);
	}

	/**
	 * @MethodDesc:实现onclick事件
	 */
	@Override
	public void onClick(View v) {
		// The delete button returns early and skips setTitle. The cancel and select-all branches
		// fall through to refresh the title, and any other view returns.
		if (v.equals(mBtnright)) {
			BatDelete();
			return;
		} else if (v.equals(mBtnright2)) {
			// Cancel does nothing unless the activity is hosted in a MineTabActivity.
			if (!(getParent() instanceof MineTabActivity)) {
				return;
			}
			MineTabActivity mineActivity = (MineTabActivity) getParent();
			mineActivity.setMode(0);
		} else if (v.equals(mAllSelect)) {
			// A "false" tag selects all; a "true" or null tag clears all.
			if (mAllSelect.getTag() != null
					&& mAllSelect.getTag().equals("false")) {
				BatSelect(true);
			} else {
				BatSelect(false);
			}
		} else {
			return;
		}
		setTitle();
	}

	/**
	 * @MethodDesc:实现onCreate事件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		setContentView(R.layout.shelf_layout_bat_del);
		initUI();
		initData();
	}

	/**
	 * @MethodDesc:实现onDestroy事件
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @MethodDesc:实现onResume事件
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the shelf, refreshes the title and clears every tick.
		doRenderMagzine();
		setTitle();
		BatSelect(false);
	}

	/**
	 * 监听GridView Item点击事件
	 */
	private AdapterView.OnItemClickListener mMagOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// A Magazine toggles its tick, then the select-all box, grid and title are resynced;
			// MagazineXebTask items are ignored and anything else is logged.
			Cache magCache = mBatDeleteShelfAdapter.getItem(position);
			if (magCache instanceof Magazine) {
				Magazine mag = (Magazine) magCache;
				mag.setCheck(!mag.isCheck());
				AutoChangeAllSelectBtnStatus();
				mBatDeleteShelfAdapter.refresh();
				setTitle();
			} else if (magCache instanceof MagazineXebTask) {
			} else {
				Log.w("Unexpect shelf item click object.");
			}
		}
	};

	// -------------------------------------------------------------
	// BatDeleteAsyncTask invoke
	// -------------------------------------------------------------

	/*
	 * do_BatDelete
	 */
	final void doBatDelete() {
		// Called from BatDeleteAsyncTask.doInBackground, so it runs off the UI thread. Each ticked
		// magazine is deleted from the shelf and then added to the deleted-magazine record.
		for (int i = 0; i < mBatDeleteShelfAdapter.getCount(); i++) {
			Cache magCache = mBatDeleteShelfAdapter.getItem(i);
			if (magCache instanceof Magazine) {
				Magazine mag = (Magazine) magCache;
				if (mag.isCheck()) {
					mMagazineShelfManager.deleteMagazine(mag);
					mMagazineShelfManager.addMagazineToDeletedMagazine(mag);
				}
			}
		}
	}

	/**
	 * @MethodDesc:doRenderMagzine
	 */
	final void doRenderMagzine() {
		Intent it = new Intent();
		// Broadcasts the copy-data action first, then has the adapter reload its magazine and
		// batch-delete lists and redraw; that adapter is the one set on the grid in initUI.
		it.setAction(getString(R.string.magazine_copy_data_broadcast));
		sendBroadcast(it);
		BatDeleteShelfAdapter batDeleteShelfAdapter = (BatDeleteShelfAdapter) mMagGridView
				.getAdapter();
		batDeleteShelfAdapter.updateMagazineList();
		batDeleteShelfAdapter.updateMagazineBatDeleteList();
		batDeleteShelfAdapter.refresh();
	}

	/**
	 * 获取批量删除的杂志选中的个数
	 */
	private int getSelectedCount() {
		// Counts ticked Magazine items; other item types are not counted.
		int checkNum = 0;
		for (int i = 0; i < mBatDeleteShelfAdapter.getCount(); i++) {
			Cache magCache = mBatDeleteShelfAdapter.getItem(i);
			if (magCache instanceof Magazine) {
				Magazine mag = (Magazine) magCache;
				if (mag.isCheck()) {
					checkNum++;
				}
			}
		}
		return checkNum;
	}

}
