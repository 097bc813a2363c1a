/*
 * Base reader screen that registers itself with App and builds a ConfigManager when created, and
 * offers resume-reading support for a magazine. A dialog asks whether to go back to the magazine's
 * saved position. Confirming calls gotoLastPositionRead, and its checkbox stores a no-reminder
 * preference in MagPrefs. updateMagazineLastReadPosition saves a new position through
 * MagazineShelfManager.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.mag.MagazineShelfManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;

public abstract class ReaderActivity extends AbstractMusicInfoActivity {
	protected String mFilePath;

	protected ConfigManager mConfigManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(ReaderActivity.this);		
		this.mConfigManager = new ConfigManager(this.getBaseContext());
	}
	
	public void showReadLastPositionDialog(Magazine magazine) {

		// No dialog is shown when there is no magazine or the saved position is 0, so 0 means
		// there is nothing to resume.
		if (magazine == null || magazine.getLastReadPosition() == 0) {
			return;
		}
		// Copied into a final local so the anonymous OK listener can capture it.
		final int lastReadPostion = magazine.getLastReadPosition();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View isLastReadLayout = inflater.inflate(R.layout.dialog_last_tip,
				null);

		TextView txtTip = (TextView) isLastReadLayout
				.findViewById(R.id.txt_tip);
		CheckBox checkBox = (CheckBox) isLastReadLayout
				.findViewById(R.id.checkBox);
		checkBox.setText(R.string.is_not_tip);
		checkBox.setChecked(false);
		// Each toggle writes the current checked state straight to MagPrefs, so unchecking it
		// again restores false before the dialog closes.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				MagPrefs magPrefs = new MagPrefs(ReaderActivity.this);
				magPrefs.setLastReadNotRemind(isChecked);
			}
		});
		txtTip.setText("是否继续上次阅读");
		new AlertDialog.Builder(this)
				.setTitle(R.string.notice)
				.setView(isLastReadLayout)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								gotoLastPositionRead(lastReadPostion);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							// Cancel only dismisses the dialog; the saved position is left
							// unchanged.
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}
	
	/**
	 * Does nothing here; a subclass must override it for the OK button to have any effect.
	 */
	public void gotoLastPositionRead(int position) {
	}
	
	public void updateMagazineLastReadPosition(Magazine track,final int position) {
		// A new manager is built on every call rather than kept as a field.
		MagazineShelfManager magazineShelfManager = new MagazineShelfManager(ReaderActivity.this);
		magazineShelfManager.updateMagazineLastReadPosition(track,position);
	}
}
