/*
 * Builds a confirmation dialog shown before media playback on a non-Wi‑Fi connection, choosing one
 * of two variants from MagPrefs at construction. If the Wi‑Fi-only setting is on, the dialog only
 * sends the user to settings. Otherwise it warns about mobile data, adds a "don't remind" checkbox
 * and clears the mobile-data reminder flag. Both buttons report to the caller's listener, and show
 * and dismiss skip calls that would repeat the current state.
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

public class MediaPlayReminderDialog implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG_MPRD = "mprd";
    private AlertDialog mAlertDialog;
    private Context mContext;
    private CheckBox mNotRemind;
    private MagPrefs mMagPrefs;

    public MediaPlayReminderDialog(Context context, DialogInterface.OnClickListener listener) {
        mContext = context;
        mMagPrefs = new MagPrefs(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.checkbox_layout, null);
        mNotRemind = (CheckBox) layout.findViewById(R.id.checkbox_not_prompt);
        // The listener is attached in both branches, but the checkbox layout is only added to the
        // mobile-data variant, so it can only fire there.
        mNotRemind.setOnCheckedChangeListener(this);

        if (mMagPrefs.isNeedRemindForMusicListenByWifiSetting()) {
            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setTitle("播放提示")
                    .setMessage("您已经选择只在WIFI下播放，当前网络不是WIFI，如果您要继续播放请到设置中关闭该选项")
                    .setPositiveButton("设置", listener)
                    .setNegativeButton("取消", listener)
                    .create();
        } else {
            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setTitle("播放提示")
                    .setMessage("当前使用运营商网络，继续使用将会产生流量。建议切换到wifi网络，享受更优质服务。 ")
                    .setView(layout)
                    .setPositiveButton("确定", listener)
                    .setNegativeButton("取消", listener)
                    .create();
            // Building the mobile-data warning switches its own reminder flag off.
            // onCheckedChanged later writes into the same flag.
            mMagPrefs.setMobileDataRemind(false);
        }

        // mOnKeyListener is set by a field initializer, so it is already assigned when the
        // constructor body reaches this line.
        mAlertDialog.setOnKeyListener(mOnKeyListener);

    }

    DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back matches on both key down and key up. The first event dismisses the dialog, and
            // the second finds it no longer showing. Returning true consumes the key, so default
            // cancel handling does not run and the button listener gets no callback.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        }
    };

    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        Log.d(TAG_MPRD, "onCheckedChanged() isChecked = " + isChecked);
        // Checked means "don't remind", so the stored flag is the inverse: checked writes false
        // and unchecked writes true.
        mMagPrefs.setMobileDataRemind(!isChecked);
    }

    public void show() {
        if (mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }
}
