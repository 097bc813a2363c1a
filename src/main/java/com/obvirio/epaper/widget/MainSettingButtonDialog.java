/*
 * Wraps an alert dialog that asks about mobile data use and holds a "do not remind" checkbox whose
 * state is written straight to preferences when it changes. The OK button runs the caller's
 * listener, Back closes the dialog, and show and dismiss do nothing if the dialog is already in
 * that state.
 */
package com.obvirio.epaper.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.MagPrefs;

public class MainSettingButtonDialog implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG_MPRD = "mprd";

	private CheckBox mNotRemind;
	private Context mContext;
	private AlertDialog mAlertDialog;
	private MagPrefs mMagPrefs;

	public MainSettingButtonDialog(Context context,final DialogInterface.OnClickListener listener) {
		mContext = context;
		mMagPrefs = new MagPrefs(mContext);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View parentView = inflater.inflate(R.layout.remind_dialog_view, null);
		mNotRemind = (CheckBox) parentView.findViewById(R.id.mobile_data_remind);
		// Preferences are written on each toggle, not when OK is pressed, so closing with Back
		// still keeps the choice.
		mNotRemind.setOnCheckedChangeListener(this);
		mAlertDialog = new AlertDialog.Builder(mContext)
				.setView(parentView)
				.setPositiveButton(android.R.string.ok, listener)
				.create();
		mAlertDialog.setOnKeyListener(mOnKeyListener);
	}

	public void dismiss() {
		if (mAlertDialog != null) {
			if (mAlertDialog.isShowing()) {
				mAlertDialog.dismiss();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d(TAG_MPRD, "onCheckedChanged() isChecked = " + isChecked);
		// Inverted on purpose: a checked "do not remind" box stores false for the mobile data
		// reminder.
		mMagPrefs.setMobileDataRemind(!isChecked);
	}
	
	public void show() {
		if (mAlertDialog != null) {
			if (!mAlertDialog.isShowing()) {
				mAlertDialog.show();
			}
		}
	}
	
	/**
	 * Catches Back before the dialog's own handling, closes the dialog and consumes the key; the
	 * event action is not checked, so both the press and the release reach this code.
	 */
	DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
				return true;
			}
			return false;
		}
	};
}
