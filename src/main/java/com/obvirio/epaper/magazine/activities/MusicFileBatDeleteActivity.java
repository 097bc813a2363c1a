/*
 * Shows a shelf's music files in a checkable list inside a MineTabActivity tab and deletes the
 * checked ones in bulk. Row taps, the select-all icon and the title-bar buttons change each
 * MusicFile's check flag. The title count and the select-all icon are then recomputed from those
 * flags. Deleting asks for confirmation, then a BatDeleteAsyncTask deletes through
 * mMusicFileShelfManager off the UI thread, re-renders the list and moves the parent tab from mode
 * 1 back to 0.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.BatDeleteMusicFileShelfAdapter;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.LoadDataBaseAsync;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.MusicFile;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;

import java.util.List;

public class MusicFileBatDeleteActivity extends AbstractMusicFileActivity
		implements View.OnClickListener {

	/**
	 * The same object is installed on mMusicFileListView, so doRenderMusicFile reaches it through
	 * the list view.
	 */
	BatDeleteMusicFileShelfAdapter mBatDeleteMusicFileShelfAdapter;
	TextView mTvTitle;
	Button mBtnright;
	Button mBtnright2;
	/**
	 * Select-all toggle; its tag holds the string "true" or "false", and onClick uses that tag,
	 * not the icon, to decide which way to switch.
	 */
	ImageView mAllSelect;
	private List musicContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs, so the superclass sees false during its own onCreate.
		mIsInitData = false;
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		setContentView(R.layout.activity_musicfilebat_delete);
		initUI();
		// initData must follow initUI, because it writes to mAllSelect, which initUI looks up.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the list and clears every check. The title is set while the old
		// checks still count, then BatSelect(false) unchecks them.
		doRenderMusicFile();
		setTitle();
		BatSelect(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initData() {
		mAllSelect.setImageResource(R.drawable.music_check_off);
		mAllSelect.setTag("false");
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtnright)) {
			BatDelete();
		} else if (v.equals(mBtnright2)) {
			// Leaving delete mode needs the tab host; outside a MineTabActivity the click does
			// nothing and the title is not refreshed.
			if (!(getParent() instanceof MineTabActivity)) {
				return;
			}
			MineTabActivity tabActivity = (MineTabActivity) getParent();
			tabActivity.setMode(0);
		} else if (v.equals(mAllSelect)) {
			// A null tag falls to the else branch and deselects everything.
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
	 * Only MusicFile items are checked; other adapter items are skipped. With an empty adapter
	 * flag stays true, so the icon shows off but the tag becomes "true", and the next tap on it
	 * deselects.
	 */
	final void AutoChangeAllSelectBtnStatus() {
		boolean flag = true;
		for (int i = 0; i < mBatDeleteMusicFileShelfAdapter.getCount(); i++) {
			Cache cache = (Cache) mBatDeleteMusicFileShelfAdapter.getItem(i);
			if (cache instanceof MusicFile) {
				MusicFile musicFile = (MusicFile) cache;
				if (!musicFile.isCheck()) {
					flag = false;
					break;
				}
			}
		}
		if (mBatDeleteMusicFileShelfAdapter.getCount() > 0 && flag) {
			mAllSelect.setImageResource(R.drawable.music_check_on);
		} else {
			mAllSelect.setImageResource(R.drawable.music_check_off);
		}
		mAllSelect.setTag(new StringBuilder(String.valueOf(flag)).toString());
	}

	/**
	 * Counts MusicFile items whose isCanPlaying() is false. BatDeleteAsyncTask refuses to delete
	 * anything when this is above zero.
	 */
	final int getPlayingMusicCount() {
		int count = 0;
		for (int i = 0; i < mBatDeleteMusicFileShelfAdapter.getCount(); i++) {
			Cache cache = (Cache) mBatDeleteMusicFileShelfAdapter.getItem(i);
			if (cache instanceof MusicFile) {
				MusicFile musicFile = (MusicFile) cache;
				if (!musicFile.isCanPlaying()) {
					count++;
				}
			}
		}
		return count;
	}

	final void doRenderMusicFile() {
		BatDeleteMusicFileShelfAdapter adapter = (BatDeleteMusicFileShelfAdapter) mMusicFileListView
				.getAdapter();
		// Both lists are updated before refresh, so the redraw sees the reloaded data.
		adapter.updateMusicFileList();
		adapter.updateMusicFileBatDeleteList();
		adapter.refresh();
	}

	/**
	 * Runs on the background thread from doInBackground; it deletes only items checked at that
	 * moment.
	 */
	final void doBatDelete() {
		for (int i = 0; i < mBatDeleteMusicFileShelfAdapter.getCount(); i++) {
			Cache cache = (Cache) mBatDeleteMusicFileShelfAdapter.getItem(i);

			if (cache instanceof MusicFile) {
				MusicFile musicFile = (MusicFile) cache;
				if (musicFile.isCheck()) {
					mMusicFileShelfManager.deleteMusicFile(musicFile);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void BatDelete() {
		int countNum = getSelectedCount();
		if (countNum <= 0) {
			ToastUtil.ToastShort(getParent(), R.string.bat_delete_none_selected);
		} else {
			// Every capital N in the string resource is replaced, e.g. 3 selected turns "N" into
			// "3".
			String strDialogBody = getResources().getString(
					R.string.bat_delete_confirm_body).replace("N",
					new StringBuilder(String.valueOf(countNum)).toString());
			new AlertDialog.Builder(getParent())
					.setTitle(R.string.bat_delete_dialog_title)
					.setMessage(strDialogBody)
					.setPositiveButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
								}
							}
					)
					.setNegativeButton(R.string.dialog_button_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									// From Honeycomb on, execute() runs tasks one at a time, so
									// the thread pool executor is requested explicitly.
									if (Utils.isHoneycombOrHigher()) {
										new BatDeleteAsyncTask(
												MusicFileBatDeleteActivity.this)
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new BatDeleteAsyncTask(
												MusicFileBatDeleteActivity.this)
												.execute();
									}
								}
							}
					).show();
		}

	}

	/**
	 * Sets every MusicFile's flag, then makes the icon and tag match isCheck, so a later tap on
	 * mAllSelect flips the other way.
	 */
	private void BatSelect(boolean isCheck) {
		for (int i = 0; i < mBatDeleteMusicFileShelfAdapter.getCount(); i++) {
			Cache cache = (Cache) mBatDeleteMusicFileShelfAdapter.getItem(i);
			if (cache instanceof MusicFile) {
				MusicFile musicFile = (MusicFile) cache;
				if (isCheck) {
					musicFile.setCheck(true);
				} else {
					musicFile.setCheck(false);
				}
			}
		}
		if (isCheck) {
			mAllSelect.setImageResource(R.drawable.music_check_on);
		} else {
			mAllSelect.setImageResource(R.drawable.music_check_off);
		}
		mAllSelect.setTag(new StringBuilder(String.valueOf(isCheck)).toString());
		mBatDeleteMusicFileShelfAdapter.refresh();
	}

	private int getSelectedCount() {
		int count = 0;
		for (int i = 0; i < mBatDeleteMusicFileShelfAdapter.getCount(); i++) {
			Cache cache = (Cache) mBatDeleteMusicFileShelfAdapter.getItem(i);
			if (cache instanceof MusicFile) {
				MusicFile musicFile = (MusicFile) cache;
				if (musicFile.isCheck())
					count++;
			}
		}
		return count;
	}

	private void initUI() {
		mTvTitle = ((TextView) findViewById(R.id.titleText));
		mTvTitle.setText(R.string.bat_delete_music_title);

		mBtnright = ((Button) findViewById(R.id.btn_right));
		mBtnright.setBackgroundResource(R.drawable.bat_delete_music_btn);
		mBtnright.setVisibility(View.VISIBLE);
		mBtnright.setOnClickListener(this);

		mBtnright2 = ((Button) findViewById(R.id.btn_right_sec));
		mBtnright2.setBackgroundResource(R.drawable.bat_cancel_music_btn);
		mBtnright2.setVisibility(View.VISIBLE);
		mBtnright2.setOnClickListener(this);

		mAllSelect = ((ImageView) findViewById(R.id.allSelect));
		mAllSelect.setImageResource(R.drawable.music_check_off);
		mAllSelect.setOnClickListener(this);

		// musicContainer is passed as it stands at this point.
		mBatDeleteMusicFileShelfAdapter = new BatDeleteMusicFileShelfAdapter(
				this, musicContainer);
		mMusicFileListView = (ListView) findViewById(R.id.order_label);
		mMusicFileListView.setOnItemClickListener(mMusicFileOnItemClickListener);
		mMusicFileListView.setAdapter(mBatDeleteMusicFileShelfAdapter);

	}

	private AdapterView.OnItemClickListener mMusicFileOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Cache cache = mBatDeleteMusicFileShelfAdapter
					.getItem(position);
			// A tap on a MusicFile toggles only that file. The select-all state is then
			// recomputed, since this tap may complete or break a full selection.
			if (cache instanceof MusicFile) {
				MusicFile musicFile = (MusicFile) cache;
				musicFile.setCheck(!musicFile.isCheck());
				AutoChangeAllSelectBtnStatus();
				mBatDeleteMusicFileShelfAdapter.refresh();
				setTitle();
				return;
			}
			// MagazineXebTask rows are ignored on purpose; any other type is only logged.
			if (cache instanceof MagazineXebTask) {

			}else {
				Log.w("Unexpect shelf item click object.");
			}
		}
	};

	class BatDeleteAsyncTask extends LoadDataBaseAsync {

		final MusicFileBatDeleteActivity activity;

		public BatDeleteAsyncTask(MusicFileBatDeleteActivity activity) {
			// Progress UI is bound to the tab host (getParent()), not to this activity.
			super(
					activity.getParent(),
					activity.getResources().getString(
							R.string.bat_delete_deleting), "delete");
			this.activity = activity;
		}

		protected AsyncTaskResult doInBackground(String... params) {
			// Starts as success. It turns to failure only when some file's isCanPlaying() is
			// false, and then nothing is deleted.
			AsyncTaskResult ret = new AsyncTaskResult(true);
			int countNum = getPlayingMusicCount();

			if (countNum > 0) {
				ret = new AsyncTaskResult(false);
			} else {
				doBatDelete();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult result) {
			// The superclass handles its part before the list is re-rendered.
			super.onPostExecute(result);
			if (result.isSuccess()) {
				doRenderMusicFile();
				activity.AutoChangeAllSelectBtnStatus();
				// This local name hides the activity field for the rest of the block; here it is
				// the tab host, switched from mode 1 to 0 to leave delete mode.
				MineTabActivity activity = ((MineTabActivity) getParent());
				if (activity.getMode() == 1) {
					activity.setMode(0);
				}
			} else {
				// The field still refers to this activity in this branch, so its base context is
				// used for the toast.
				ToastUtil.ToastLong(activity.getBaseContext(),
						R.string.bat_delete_music_playing);
				return;
			}
		}

	}

	public void setTitle() {
		// Rebuilt from the check flags each time, so it stays correct after toggles, select-all
		// and deletion.
		int num = getSelectedCount();
		String strNum = getResources().getString(R.string.bat_delete_selected_num)
				.replace("N",
						new StringBuilder(String.valueOf(num)).toString());
		mTvTitle.setText(strNum);
	}
}
