/*
 * Handles taps on the song order page's three item buttons: order colour ring, set as incoming
 * ringtone, and download. Each tap is routed back to the owning MusicFullscreenActivity. A tap
 * only acts when the account is online; otherwise it triggers auto login. Paid ringtone and
 * download items first show a confirmation dialog built from the dialog_order layout, and the
 * confirm action calls the activity's doSetAsRing or doDownloadSong, which start MyOrderTask. The
 * listener shares state with the activity through mOrderUrl and mAsRingTone, and MyOrderTask later
 * reads both.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.xmlparser.data.XmlContent;

/**
 * One instance is attached to each offered button, holding that button's order item and the song
 * name used in price prompts.
 */
class BtnOrderListener implements View.OnClickListener {

    /**
     * Owning activity; the listener compares the tapped view with its view fields and writes its
     * mOrderUrl and mAsRingTone.
     */
    final MusicFullscreenActivity activity;
    private final String song_name;
    /**
     * Order item for the tapped button; its price decides between ordering at once and asking
     * first, and it is passed on to doSetAsRing or doDownloadSong.
     */
    final XmlContent content;

    public BtnOrderListener(MusicFullscreenActivity activity, String song_name, XmlContent xmlContent) {
        this.activity = activity;
        this.song_name = song_name;
        content = xmlContent;
    }

    @Override
    public void onClick(View v) {
        // Only an online account may order; the offline case at the bottom starts auto login
        // instead.
        if (AccountManager.isOnline(activity.mActivity)) {
            // Read for every button, but only the colour ring branch passes it on, to choose
            // between the order confirmation and the prompt to open the ring service.
            boolean check = AccountManager.isOpentone(activity.mActivity);
            //订购彩铃
            activity.mOrderUrl = content.getOrder_url();
            // Buttons are told apart by identity against the activity's view fields, so one
            // listener class serves all three rows.
            if (v == activity.mOrderColorRingTv) {
                activity.checkOpenTone(check, content.getTypeid(), song_name, content.getPrice());
            }
            //设为铃声
            else if (v == activity.mSetAsIncomingRingTv) {
                //设置
                activity.mAsRingTone = 1;
                // A song that already exists as a local file needs no order and goes straight to
                // the prompt to set that file as the ringtone.
                if (activity.mMusicFile != null && activity.mMusicFile.isLocalFile()) {
                    activity.showSetSingtonDialog(activity.mMusicFile.getFilePath());
                } else {
                    // isMusicFree counts a null, empty or "0.00" price as free, so such items are
                    // ordered at once with type "1".
                    if (activity.isMusicFree(content.getPrice()))
                        activity.doSetAsRing("1", content);
                    else {
                        String priceText = "歌曲《" + song_name + "》价格:" + content.getPrice() + "元，确认下载？";
                        View view = LayoutInflater.from(activity.mActivity).inflate(R.layout.dialog_order, null);
                        TextView tv = (TextView) view.findViewById(R.id.id_dialog_order_text);
                        tv.setText(priceText);
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.id_dialog_order_check);
                        // The checkbox is hidden because this branch has already set mAsRingTone
                        // to 1; the download branch shows it instead.
                        checkBox.setVisibility(View.GONE);
                        // Confirm is attached as the negative button and cancel as the positive
                        // one; only the confirm action places the order.
                        new AlertDialog.Builder(activity.mActivity).setTitle(R.string.pl_prompt).setView(view).setPositiveButton(R.string.label_button_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton(R.string.label_button_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.doSetAsRing("1", content);
                            }
                        }).show();
                    }
                }
            }
            //下载音乐
            else if (v == activity.mDownloadMusicTv) {
                // A download starts as not-a-ringtone; the checkbox below can flip this to 1
                // before confirming, and MyOrderTask copies the value into the download task.
                activity.mAsRingTone = 0;
                if (activity.isMusicFree(content.getPrice())) {
                    // Type "2" makes MyOrderTask build a download task of type 2.
                    activity.doDownloadSong("2", content);
                } else {
                    String priceText = "歌曲《" + song_name + "》价格:" + content.getPrice() + "元，确认下载？";
                    View view = LayoutInflater.from(activity.mActivity).inflate(R.layout.dialog_order, null);
                    TextView tv = (TextView) view.findViewById(R.id.id_dialog_order_text);
                    tv.setText(priceText);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.id_dialog_order_check);
                    checkBox.setText(R.string.dialog_ringtone_checkbox_text);
                    // Ties the checkbox directly to mAsRingTone, so the order uses whatever state
                    // the box has when confirm is pressed.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                activity.mAsRingTone = 1;
                            else activity.mAsRingTone = 0;
                        }
                    });
                    new AlertDialog.Builder(activity.mActivity).setTitle(R.string.pl_prompt).setView(view
                    ).setPositiveButton(R.string.label_button_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setNegativeButton(R.string.label_button_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.doDownloadSong("2", content);
                        }
                    }).show();
                }
            }

        }
        //没有登录
        else {
            // Offline: no order is attempted, and the account manager is asked to log in
            // automatically.
            activity.mAccountManager.autoLogin(0, true);
        }
    }

}
