/*
 * Checks with a server whether a newer client version exists and, if one does, shows an upgrade
 * dialog that can also offer download pages for up to three companion apps that are not yet
 * installed. check() starts a NetworkRequestAsyncTask with this object as its handler, and the
 * task calls back handleResult, which on success stores the check time and passes the parsed
 * XmlResponse to renderView. renderView reads the first response item as the client's own version
 * entry. The remaining items feed the companion-app checkboxes through prepareDataForUpgrade and
 * renderThreePartyAppUpgradeLayout. When the user accepts, a background thread opens the client
 * download URL, and upgradeThreePartyApp then schedules the checked companion pages with
 * AlarmManager. The checkbox, list and name fields are shared state written while the dialog is
 * rendered and read on the later click, so the dialog must be built before any upgrade runs.
 */
package com.obvirio.epaper.magazine.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.InitAppParams;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponseItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as both the result handler of the version request and the listener for a finished APK
 * download; one instance holds the state of a single check and its dialog.
 */
public class VersionChecker implements DownLoadFileAsyncTask.onDownloadFinishedListener,
        IAsyncTaskHandler {
    /**
     * Upgrade types come from getUpdateType() of the first response item: 0 shows a dismissible
     * dialog, 1 forces the upgrade by hiding the not-remind box and turning the decline button
     * into an exit, and 2 suppresses the dialog unless a manual upgrade was requested.
     */
    private static final int UPGRADE_TYPE_NORMAL = 0;
    private static final int UPGRADE_TYPE_FORCE = 1;
    private static final int UPGRADE_TYPE_NOT_SHOW_DIALOG = 2;
    private static final String TAG_VC = "vc";
    /**
     * When true, a forced upgrade kills the process on accept or decline; when false, declining
     * only finishes the activity. The second constructor leaves it at true, and non-forced button
     * clicks set it back to true.
     */
    boolean mIsExitApp = true;

    // 在上调用版本检测接口后，是否需要显示正在加载的对话框
    private boolean mShowLoading = false;

    // 如果没有版本更新时是否需要显示toast提示
    private boolean mShowNoversion = false;

    // 是否处理结果，有如果出错，是否显示错误信息
    private boolean mHandleResult = false;
    /**
     * Used for resources, dialogs, starting activities and system services; the decline path of a
     * forced upgrade casts it to Activity, so it must be an Activity there.
     */
    final Context mContext;
    private ConfigManager mConfigureManager;
    /**
     * Persists whether a new version exists, the not-remind choice and the time of the last
     * successful check.
     */
    final MagPrefs mMagPrefs;
    /**
     * Download URL of the client itself, taken from the first response item and opened by the
     * accept button.
     */
    String mUpgradeUrl;
    private CheckBox mCheckBox1;
    private CheckBox mCheckBox2;
    private CheckBox mCheckBox3;
    private CheckBox[] mCheckBoxs;
    /**
     * Indexed like SUPPORTED_APP_PKG_NAMES, where true means that package is installed; it stays
     * null until prepareDataForUpgrade runs.
     */
    private boolean[] mThreePartyAppIntallState;
    private LinearLayout mUpgradeLayout;
    /**
     * Set through setManualGrade; when true, renderView shows the dialog even if the user chose
     * not to be reminded or the type is 2.
     */
    private boolean manualUpgrade = false;
    /**
     * Titles of companion apps taken by position from mUpgradeList, so slot i labels checkbox i; a
     * slot without a title stays null, which hides the matching checkbox.
     */
    private final String[] mThreePartyAppNames = new String[3];

    /**
     * Holds the response items after the first that carry a download URL; prepareDataForUpgrade
     * rebuilds it, and upgradeThreePartyApp trims out unchecked apps before scheduling.
     */
    private List mUpgradeList = new ArrayList();

    /**
     * Starts as 2, meaning no dialog, until a response sets it.
     */
    int mUpgradeType = UPGRADE_TYPE_NOT_SHOW_DIALOG;

    private static final String PKG_NAME_MIGU_YINYUE = "cmccwm.mobilemusic"; // 咪咕音乐
    private static final String PKG_NAME_MIGU_LINGSHEN = "com.unison.miguring"; // 咪咕铃声
    private static final String PKG_NAME_MIGU_AICHANG = "com.iflytek.ihou.chang.app"; // 爱唱

    /**
     * The order here fixes the meaning of indices 0 to 2, which the install-state array, the names
     * array and the three checkboxes all share.
     */
    private final String[] SUPPORTED_APP_PKG_NAMES = { PKG_NAME_MIGU_YINYUE,
            PKG_NAME_MIGU_LINGSHEN, PKG_NAME_MIGU_AICHANG };

    private static int INDEX_MIGU_YINYUE = 0; // 配置 咪咕音乐数组索引
    private static int INDEX_MIGU_LINGSHEN = 1; // 配置 咪咕铃声数组索引
    private static int INDEX_MIGU_AICHANG = 2; // 配置 爱唱的数组索引

    /**
     * Constructor
     * 
     * @param context
     *            activity context
     */
    public VersionChecker(Context context, boolean isExitApp) {
        // This constructor turns on the loading indicator, the no-new-version message and error
        // reporting, and lets the caller decide whether a forced upgrade kills the process.
        mContext = context;
        mIsExitApp = isExitApp;
        mConfigureManager = new ConfigManager(mContext);
        mMagPrefs = new MagPrefs(mContext);

        mShowLoading = true;

        mShowNoversion = true;

        mHandleResult = true;
    }

    /**
     * Constructor
     * 
     * @param context
     *            activity context
     * @param showLoading
     *            flag for loading indicator
     * @param showNoversionMessage
     *            flag for noversion message
     * @param handleResult
     *            flag for handle result message
     */
    public VersionChecker(Context context, boolean showLoading,
            boolean showNoversionMessage, boolean handleResult) {
        // Unlike the other constructor, this one leaves mIsExitApp at its default of true, so a
        // forced upgrade always exits the process.
        mContext = context;
        mConfigureManager = new ConfigManager(mContext);
        mMagPrefs = new MagPrefs(mContext);

        mShowLoading = showLoading;
        mShowNoversion = showNoversionMessage;
        mHandleResult = handleResult;
    }

    /**
     * Terminates the app process outright instead of finishing activities, so no lifecycle
     * callbacks run; any cleanup must happen before this is called.
     */
    final void exitApp() {
        // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Debugging helper that only logs every installed package name under the "vc" tag; it returns
     * nothing and nothing in this class calls it.
     */
    public static void getAllApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        int length = packageInfos.size();
        for (int i = 0; i < length; i++) {
            String pkgName = packageInfos.get(i).applicationInfo.packageName;// 返回一个包名
            Log.d(TAG_VC, "pkgName = " + pkgName);
        }
    }

    /**
     * Walks every installed package once and marks the slot whose package name matches; unmatched
     * packages change nothing, so the result always has length 3. For example, if only the second
     * listed package is installed, the result is {false, true, false}.
     */
    private boolean[] getThreePartyAppInstallState(Context context) {
        boolean[] appInstalled = new boolean[3];
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        int length = packageInfos.size();
        for (int i = 0; i < length; i++) {
            String pkgName = packageInfos.get(i).applicationInfo.packageName;
            if (pkgName.equals(SUPPORTED_APP_PKG_NAMES[INDEX_MIGU_YINYUE])) {
                // 咪咕音乐
                appInstalled[INDEX_MIGU_YINYUE] = true;
            } else if (pkgName.equals(SUPPORTED_APP_PKG_NAMES[INDEX_MIGU_LINGSHEN])) {
                // 咪咕铃声
                appInstalled[INDEX_MIGU_LINGSHEN] = true;
            } else if (pkgName.equals(SUPPORTED_APP_PKG_NAMES[INDEX_MIGU_AICHANG])) {
                // 爱唱
                appInstalled[INDEX_MIGU_AICHANG] = true;
            }
        }

        return appInstalled;
    }

    private List getThreePartyUpgradeList(List xmlResponseItems) {
        List threePartyList = new ArrayList();
        // Item 0 is the client's own version entry, so fewer than two items means there are no
        // companion entries and an empty list is returned.
        if (xmlResponseItems == null || xmlResponseItems.size() < 2) {
            return threePartyList;
        }

        XmlResponseItem item = null;
        // Starts at 1 to skip the client entry and drops items that are null or have an empty
        // download URL. With four items where item 2 has no URL, the result holds items 1 and 3 in
        // that order, which shifts later positions down by one.
        for (int i = 1; i < xmlResponseItems.size(); i++) {
            item = (XmlResponseItem) xmlResponseItems.get(i);
            if (item != null && !TextUtils.isEmpty(item.getDownloadUrl())) {
                Log.d(TAG_VC, "item-" + i + "- url =" + item.getDownloadUrl());
                threePartyList.add(item);
            }
        }

        return threePartyList;
    }

    /**
     * Returns true only when the state array exists and every slot is true; a null array yields
     * false, so before prepareDataForUpgrade runs the companion offer counts as still needed.
     */
    private boolean isAllSupportedAppIntalled() {
        boolean bool = false;
        if (mThreePartyAppIntallState != null) {
            boolean currentFlag = false;
            int length = mThreePartyAppIntallState.length;
            for (int i = 0; i < length; i++) {
                currentFlag = mThreePartyAppIntallState[i];
                if (!currentFlag) {
                    return bool;
                }
            }

            bool = true;

        }
        return bool;
    }

    /**
     * Companion apps are offered only on Wi-Fi, only when at least one companion item has a URL,
     * and only when some supported package is missing. The expression is evaluated twice, once for
     * the log and once for the return.
     */
    private boolean isNeedUpgradeThreePartyApp() {
        Log.d(TAG_VC,
                "isNeedUpgradeThreePartyApp = "
                        + (Common.isWifiAvailable(mContext)
                                && isUpgradeDataValide() && !isAllSupportedAppIntalled()));
        return Common.isWifiAvailable(mContext) && isUpgradeDataValide()
                && !isAllSupportedAppIntalled();
    }

    private boolean isUpgradeDataValide() {
        return mUpgradeList != null && mUpgradeList.size() > 0;
    }

    private void prepareDataForUpgrade(List response) {
        // Install state and the list are refreshed first, because the names below are read from
        // the freshly filtered list.
        mThreePartyAppIntallState = getThreePartyAppInstallState(mContext);
        mUpgradeList = getThreePartyUpgradeList(response);

        // 获取三个应用的名称
        if (mUpgradeList != null || mUpgradeList.size() > 0) {
            XmlResponseItem item = null;
            // Copies titles by list position, bounded by both the three slots and the list size.
            // With two companion items only slots 0 and 1 are written, and slot 2 keeps whatever
            // it held before. List position i is paired with package index i.
            for (int i = 0; (i < mThreePartyAppNames.length)
                    && (i < mUpgradeList.size()); i++) {
                item = (XmlResponseItem) mUpgradeList.get(i);
                if (item != null && !TextUtils.isEmpty(item.getPaperTitle())) {
                    mThreePartyAppNames[i] = item.getPaperTitle();
                }
            }
        }
    }

    /**
     * 处理三方应用升级相关的View
     */
    private void renderThreePartyAppUpgradeLayout(List response) {
        // prepareDataForUpgrade must run first, because isNeedUpgradeThreePartyApp and the
        // checkbox rules below read the state, list and names it fills.
        prepareDataForUpgrade(response);

        // When this is false, none of the upgrade views are touched here.
        if (isNeedUpgradeThreePartyApp()) {
            TextView upgradeTitle = (TextView) mUpgradeLayout
                    .findViewById(R.id.tv_upgrade_title);
            upgradeTitle.setVisibility(View.VISIBLE);

            mUpgradeLayout.findViewById(R.id.ll_upgrade).setVisibility(
                    View.VISIBLE);
            // 处理第一个checkbox是否为显示、是否默认为勾选状态
            if (TextUtils.isEmpty(mThreePartyAppNames[INDEX_MIGU_YINYUE])
                    || mThreePartyAppIntallState[INDEX_MIGU_YINYUE]) {
                mCheckBox1.setVisibility(View.GONE);
                mCheckBox1.setChecked(false);
            } else {
                mCheckBox1.setVisibility(View.VISIBLE);
                mCheckBox1.setText(mThreePartyAppNames[INDEX_MIGU_YINYUE]);
                mCheckBox1.setChecked(true);
            }

            // 处理第二个checkbox是否为显示、是否默认为勾选状态
            if (TextUtils.isEmpty(mThreePartyAppNames[INDEX_MIGU_LINGSHEN])
                    || mThreePartyAppIntallState[INDEX_MIGU_LINGSHEN]) {
                mCheckBox2.setVisibility(View.GONE);
                mCheckBox2.setChecked(false);
            } else {
                mCheckBox2.setVisibility(View.VISIBLE);
                mCheckBox2.setText(mThreePartyAppNames[INDEX_MIGU_LINGSHEN]);
                // Box 2 starts checked only when box 1 is not. For example, if package 0 is
                // installed and packages 1 and 2 are missing, box 1 is hidden, box 2 is checked
                // and box 3 is unchecked.
                if (!mCheckBox1.isChecked()) {
                    mCheckBox2.setChecked(true);
                } else {
                    mCheckBox2.setChecked(false);
                }
            }

            // 处理第三个checkbox是否为显示、是否默认为勾选状态
            if (TextUtils.isEmpty(mThreePartyAppNames[INDEX_MIGU_AICHANG])
                    || mThreePartyAppIntallState[INDEX_MIGU_AICHANG]) {
                mCheckBox3.setVisibility(View.GONE);
                mCheckBox3.setChecked(false);
            } else {
                mCheckBox3.setVisibility(View.VISIBLE);
                mCheckBox3.setText(mThreePartyAppNames[INDEX_MIGU_AICHANG]);
                // Box 3 starts checked only when neither earlier box is checked, so at most one
                // box is ever pre-checked: the first visible one.
                if (!mCheckBox1.isChecked()) {
                    if (!mCheckBox2.isChecked()) {
                        mCheckBox3.setChecked(true);
                    } else {
                        mCheckBox3.setChecked(false);
                    }
                } else {
                    mCheckBox3.setChecked(false);
                }
            }
        }
    }

    /**
     * Render update message view
     * 
     * @param response
     *            response xml object
     */
    private void renderView(XmlResponse response) {
        // A null response is ignored silently, with no toast or dialog even when mShowNoversion is
        // set.
        if (response != null) {
            List xmlResponseItems = response.getElements();
            if (xmlResponseItems != null && xmlResponseItems.size() > 0) {
                // The first item describes the client itself; its title is the version compared
                // locally, and it also supplies the download URL, the update type and the info
                // text.
                XmlResponseItem xmlItem = (XmlResponseItem) xmlResponseItems
                        .get(0);
                String title = xmlItem.getTitle();
                Log.d(TAG_VC, "versionTitle =" + title);

                mUpgradeUrl = xmlItem.getDownloadUrl();
                mUpgradeType = xmlItem.getUpdateType();
                String versionInfo = mContext.getString(R.string.upgrade_info)
                        + xmlItem.getInfo();

                // The server marks line breaks with the token "{$crlf$}", which becomes a real
                // newline for the TextView.
                versionInfo = versionInfo.replace("{$crlf$}", "\n");
                Log.d(TAG_VC, "----- upgrade type = " + mUpgradeType
                        + " info = " + versionInfo);

                if (mConfigureManager == null) {
                    mConfigureManager = new ConfigManager(mContext);
                }

                // ConfigManager decides from the title whether an update applies; when it does
                // not, only a short toast appears, and only when mShowNoversion is set.
                boolean shouldUpdate = mConfigureManager
                        .checkVersionUpdate(title);
                if (!shouldUpdate) {
                    Log.i(TAG_VC, "no new version to update shouldUpdate = "
                            + shouldUpdate);
                    if (mShowNoversion) {
                        ToastUtil.ToastShort(mContext, R.string.no_new_version);
                    }
                } else {
                    // remember that a new version exists
                    mMagPrefs.setHasNewVersion(true);
                    // Because && binds tighter than ||, this reads as manualUpgrade or (not muted
                    // and type not 2). A manual check always shows the dialog, while an automatic
                    // check is suppressed by the not-remind preference or by type 2. Type 1 also
                    // yields to the preference on automatic checks.
                    if ((manualUpgrade) || !mMagPrefs.isUpgradeNotRemind()
                            && mUpgradeType != UPGRADE_TYPE_NOT_SHOW_DIALOG) {
                        // A fresh layout is inflated for every dialog, and the checkbox fields are
                        // rebound to it before renderThreePartyAppUpgradeLayout, which needs them.
                        mUpgradeLayout = (LinearLayout) LayoutInflater.from(
                                mContext).inflate(R.layout.layout_upgrade, null,
                                false);
                        TextView tvInfo = (TextView) mUpgradeLayout
                                .findViewById(R.id.tv_upgrade_info);
                        mCheckBox1 = (CheckBox) mUpgradeLayout
                                .findViewById(R.id.cbox_upgrade_theThreePartyApp1);
                        mCheckBox2 = (CheckBox) mUpgradeLayout
                                .findViewById(R.id.cbox_upgrade_theThreePartyApp2);
                        mCheckBox3 = (CheckBox) mUpgradeLayout
                                .findViewById(R.id.cbox_upgrade_theThreePartyApp3);
                        mCheckBoxs = new CheckBox[] { mCheckBox1, mCheckBox2,
                                mCheckBox3 };
                        renderThreePartyAppUpgradeLayout(xmlResponseItems);
                        CheckBox checkBox = (CheckBox) mUpgradeLayout
                                .findViewById(R.id.cbox_upgrade_not_remind);
                        // The choice is written to the preferences as soon as the box toggles, not
                        // when a button is pressed.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                mMagPrefs.setUpgradeNotRemind(isChecked);
                            }
                        });

                        String no = mContext
                                .getString(R.string.upgrade_no_button);
                        // A forced upgrade hides the not-remind box and relabels the decline
                        // button with the exit string.
                        if (mUpgradeType == UPGRADE_TYPE_FORCE) {
                            no = mContext.getString(R.string.upgrade_exit);
                            checkBox.setVisibility(View.GONE);
                        }

                        tvInfo.setText(versionInfo);

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                mContext);
                        // setCancelable(false) stops the back key and outside taps from dismissing
                        // the dialog, so one of the two buttons is the only way out. The accept
                        // action sits on the negative button and the decline action on the
                        // positive one.
                        builder.setTitle(R.string.upgrade)
                                .setView(mUpgradeLayout)
                                .setCancelable(false)
                                .setNegativeButton(
                                        R.string.upgrade_yes_button,
                                        new DialogInterface.OnClickListener() {

                                            // Opens mUpgradeUrl with a VIEW intent. For a forced
                                            // upgrade with mIsExitApp true, the process is killed
                                            // right after, so the companion step that follows on
                                            // the same thread never runs; otherwise mIsExitApp is
                                            // set back to true. An empty URL only logs an error.
                                            void upgradeMiguMagazine() {
                                                if (!TextUtils
                                                        .isEmpty(mUpgradeUrl)) {
                                                    Intent intent = new Intent();
                                                    intent.setAction("android.intent.action.VIEW");
                                                    Uri content_url = Uri
                                                            .parse(mUpgradeUrl);
                                                    intent.setData(content_url);
                                                    mContext.startActivity(intent);
                                                    if (mUpgradeType == UPGRADE_TYPE_FORCE) {
                                                        if (mIsExitApp) {
                                                            exitApp();
                                                        }
                                                    } else {
                                                        mIsExitApp = true;
                                                    }
                                                } else {
                                                    Log.e("Update url is empty!");
                                                }

                                            }

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Both steps run on a new worker thread in this
                                                // order: the client download page first, then the
                                                // companion scheduling.
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        upgradeMiguMagazine();
                                                        upgradeThreePartyApp();
                                                    }
                                                }.start();
                                            }

                                        })
                                .setPositiveButton(no,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // For a forced upgrade, declining either kills the
                                                // process or, when mIsExitApp is false, sets
                                                // ConfigManager.sIsForceUpdate and finishes the
                                                // activity; mContext must be an Activity there, or
                                                // the cast throws ClassCastException. A non-forced
                                                // decline only resets mIsExitApp.
                                                dialog.dismiss();
                                                if (mUpgradeType == UPGRADE_TYPE_FORCE) {
                                                    if (mIsExitApp) {
                                                        exitApp();
                                                    } else {
                                                        ConfigManager.sIsForceUpdate = true;
                                                        Activity activity = (Activity) mContext;
                                                        activity.finish();
                                                    }
                                                } else {
                                                    mIsExitApp = true;
                                                }
                                            }

                                        });
                        AlertDialog ad = builder.create();
                        ad.show();
                    }
                }
            } else {
                // Reached when the response has no items, so there is no version entry; unlike the
                // toast path above, this path shows a confirm dialog with a single dismiss button.
                Log.i(TAG_VC, "no new version to update list = "
                        + xmlResponseItems);
                Log.i(TAG_VC, "mShowNoversion = " + mShowNoversion);

                if (mShowNoversion) {
                    Log.d("show alert++++++");
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mContext);
                    builder.setTitle(R.string.dialog_confirm_title)
                            .setMessage(R.string.no_new_version)
                            .setPositiveButton(R.string.ensure,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

        }
    }

    /**
     * Opens each item's download page at a staggered time instead of all at once: item i fires at
     * now plus (i+1) times 20 seconds, so three items open at 20, 40 and 60 seconds. Items with a
     * null or empty URL are skipped but keep their index, so their time slot is left empty.
     */
    private void theThirdPartyUpgrade(List response) {
        if (response != null && response.size() > 0) {
            int length = response.size();
            Log.d(TAG_VC, "theThirdPartyUpgrade() size = " + length);
            String url = null;
            XmlResponseItem item = null;
            for (int i = 0; i < length; i++) {
                item = (XmlResponseItem) response.get(i);
                Log.d(TAG_VC, "theThirdPartyUpgrade() item = " + item);
                if (item != null) {
                    url = item.getDownloadUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Log.d(TAG_VC, "theThirdPartyUpgrade() item url = "
                                + url);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);

                        // 每个下载页面间隔20秒依次打开
                        PendingIntent operation = PendingIntent
                                .getActivity(
                                        mContext.getApplicationContext(),
                                        0,
                                        intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) mContext
                                .getApplicationContext().getSystemService(
                                        Context.ALARM_SERVICE);
                        // RTC uses wall-clock time and does not wake the device; on a sleeping
                        // device the alarm is delivered when it next wakes.
                        alarmManager.set(AlarmManager.RTC, System
                                .currentTimeMillis()
                                + (i + 1)
                                * 20 * 1000, operation);
                    }
                }

            }
        }
    }

    /**
     * Re-checks the offer conditions at click time, then removes from mUpgradeList each item whose
     * title matches the slot title of an unchecked box, and schedules what remains. For example,
     * boxes {unchecked, checked, unchecked} with titles A, B, C leave only B's item.
     */
    final void upgradeThreePartyApp() {
        if (isNeedUpgradeThreePartyApp()) {
            XmlResponseItem item = null;

            if (!mCheckBox1.isChecked()) {
                Log.d(TAG_VC, "!checkBox1.isChecked() = "
                        + !mCheckBox1.isChecked());
                for (int i = 0; i < mUpgradeList.size(); i++) {
                    item = (XmlResponseItem) mUpgradeList.get(i);
                    if (item != null
                            && !TextUtils.isEmpty(item.getPaperTitle())
                            && item.getPaperTitle().equals(mThreePartyAppNames[0])) {
                        mUpgradeList.remove(item);
                        Log.d(TAG_VC, "!checkBox1.isChecked() upgradeList size= "
                                + mUpgradeList.size());
                    }
                }
            }
            item = null;
            if (!mCheckBox2.isChecked()) {
                Log.d(TAG_VC, "!checkBox2.isChecked() = "
                        + !mCheckBox2.isChecked());
                for (int i = 0; i < mUpgradeList.size(); i++) {
                    item = (XmlResponseItem) mUpgradeList.get(i);
                    if (item != null
                            && !TextUtils.isEmpty(item.getPaperTitle())
                            && item.getPaperTitle().equals(mThreePartyAppNames[1])) {
                        mUpgradeList.remove(item);
                        Log.d(TAG_VC, "!checkBox2.isChecked() upgradeList size= "
                                + mUpgradeList.size());
                    }
                }
            }

            if (!mCheckBox3.isChecked()) {
                Log.d(TAG_VC, "!checkBox3.isChecked() = "
                        + !mCheckBox3.isChecked());
                for (int i = 0; i < mUpgradeList.size(); i++) {
                    item = (XmlResponseItem) mUpgradeList.get(i);
                    if (item != null
                            && !TextUtils.isEmpty(item.getPaperTitle())
                            && item.getPaperTitle().equals(mThreePartyAppNames[2])) {
                        mUpgradeList.remove(item);
                        Log.d(TAG_VC, "!checkBox3.isChecked() upgradeList size= "
                                + mUpgradeList.size());
                    }
                }
            }

            Log.d(TAG_VC,
                    "After all check upgradeList size= " + mUpgradeList.size());
            // Only items whose boxes are checked reach scheduling, and mUpgradeList is trimmed in
            // place rather than copied.
            theThirdPartyUpgrade(mUpgradeList);
        }

    }

    /**
     * Check if the application has a new version
     */
    public void check() {
        boolean showAsyncProgress = mShowLoading;

        // This object receives the outcome through handleResult, and the progress indicator
        // follows mShowLoading.
        NetworkRequestAsyncTask task = new NetworkRequestAsyncTask(mContext,
                this, showAsyncProgress, 2);
        StringBuilder builder = new StringBuilder();

        builder.append("http://magazine-server.example:881/sdsif");
        // The request goes to the version endpoint with clientVer set to the software version
        // reported by ConfigManager.
        builder.append("/mncp/sds/ver_inp.do")
                .append("?clientVer=")
                .append(mConfigureManager.getSoftwareVersion());

        // From Honeycomb on, execute() runs AsyncTasks one at a time on a shared serial executor,
        // so the thread pool keeps this check from waiting behind other tasks; older releases
        // already run tasks in parallel with execute().
        if (Utils.isHoneycombOrHigher()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[] { builder.toString() });
        } else {
            task.execute(new String[] { builder.toString() });
        }
    }

    @Override
    public void handleResult(AsyncTaskResult result) {
        Log.w("vc", "handleResult() result = " + result);
        // Results that arrive after the activity has started finishing are dropped, because
        // showing dialogs on a finishing activity can fail; a context that is not an Activity
        // skips this guard.
        if (mContext != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                // Activity finished, do nothing
                return;
            }
        }

        // A null result means the task produced nothing at all, and it is reported only when
        // mHandleResult is set.
        if (result == null) {
            Log.w("vc", "Unexcepted async task null result object");
            if (mHandleResult) {
                ToastUtil.ToastShort(mContext, R.string.update_result_error);
            }
        } else {
            Log.w("vc", "result = " + result.isSuccess());
            if (!result.isSuccess()) {
                // Network error
                Log.w("vc", "mHandleResult = " + mHandleResult);
                if (mHandleResult) {
                    // Errors are shown through InitAppParams: any exception other than
                    // ConnectionException, including null, maps to message type 0, while a
                    // ConnectionException supplies its own type. The return keeps a failed request
                    // from updating the check time.
                    InitAppParams params = new InitAppParams(
                            mContext.getApplicationContext());
                    Exception e = result.getException();
                    if (!(e instanceof ConnectionException)) {
                        Log.w("vc", "Network connection");
                        params.handlMessageByToast(0);
                    } else {
                        params.handlMessageByToast(((ConnectionException) e)
                                .getMsgType());
                    }
                }
                return;
            }

            // Stores the time of the last successful check in epoch milliseconds before parsing,
            // so a response of the wrong type still counts as a completed check.
            mMagPrefs.setUpgradeDoneTime(new Date().getTime());

            XmlObject xmlObject = result.getXmlObject();
            if (xmlObject != null && xmlObject instanceof XmlResponse) {
                XmlResponse response = (XmlResponse) xmlObject;
                renderView(response);
            } else {
                Log.w("vc", "Unexcepted async task result object");
            }
        }
    }

    @Override
    public void onDownloadFinished(String apkPath) {
        // Hands the downloaded APK to the system installer through a VIEW intent with the
        // package-archive MIME type; apkPath must be a local file path.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * Takes effect only if it is called before the response reaches renderView, where it overrides
     * the not-remind preference and type 2.
     */
    public void setManualGrade(boolean manualUpgrade) {
        this.manualUpgrade = manualUpgrade;
    }

}
