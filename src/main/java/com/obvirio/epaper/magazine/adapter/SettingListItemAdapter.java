/*
 * Builds the rows of the settings list from an array of string resource ids and handles taps on
 * those rows. Each id both labels its row and decides which widgets the row shows: a login status
 * text, a check image bound to a MagPrefs toggle, a three-way font size panel, or a logo. The
 * caller must hand over the id array through setList and a ConfigManager through setConfigManager
 * before the list is shown, because getCount and the font row read them. Toggle rows and the font
 * panel react through their own click listeners, which call back into this adapter; the other rows
 * act in onItemClick by starting screens, clearing the cache or running a version check. Login
 * failures reported by AccountManager come back through the listener callbacks and open the
 * account management screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.account.activities.AccountUserDetailActivity;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.activities.AboutActivity;
import com.obvirio.epaper.magazine.activities.AppRecommendActivity;
import com.obvirio.epaper.magazine.activities.FeedbackActivity;
import com.obvirio.epaper.magazine.activities.newSettingActivity;
import com.obvirio.epaper.magazine.core.VersionChecker;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;

import java.io.File;

/**
 * 设置页面的列表适配器
 */
public class SettingListItemAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, AccountManager.OnUserLoginLisenter {

    /**
     * Positions in the font_display_value string array that updateFontDisplayPanel compares the
     * saved font value against; FontSizeClickListener passes "0", "1" and "2" for big, medium and
     * small, which follows the same order.
     */
    private static final int FONT_VALUE_INDEX_BIG = 0;
    private static final int FONT_VALUE_INDEX_MEDIUM = 1;
    private static final int FONT_VALUE_INDEX_SMALL = 2;

    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Stays null until setConfigManager is called; updateFont and the font row in getView
     * dereference it without a check.
     */
    private ConfigManager mConfigureManager = null;
    /**
     * Package-visible so the toggle click listeners can read and flip preferences through the same
     * instance this adapter draws from.
     */
    MagPrefs mMagPrefs = null;
    /**
     * One string resource id per row, used both as the row label and as the key for the row's
     * behaviour; null until setList, so getCount throws a NullPointerException if the list is
     * shown before then.
     */
    int[] m_lists = null;
    private boolean m_bChecked = true;
    /**
     * Reset to false on every row tap and set to true only when the version check row is tapped,
     * so it records whether the latest tap asked for an update check.
     */
    public boolean mIsClickUpdate = false;

    /**
     * Reassigned on each getView call, so these hold the font labels of whichever row was bound
     * most recently.
     */
    private TextView mFontSmallTV;
    private TextView mFontMediumTV;
    private TextView mFontBigTV;

    private AccountManager mAccountManager;

    /**
     * The preferences object and AccountManager are both created from the given context;
     * registering this adapter as the login listener routes results of the autoLogin call in
     * onItemClick back to the callbacks at the end of the class.
     */
    public SettingListItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);

        mMagPrefs = new MagPrefs(context);
        m_bChecked = true;

        // account login
        mAccountManager = new AccountManager(mContext);
        mAccountManager.setOnUserLoginListener(this);
    }

    /** 跳转到登录页面 */
    private void launchToLogin() {
        // Opens the account management screen; it is reached only from the login failure
        // callbacks.
        Intent intent = new Intent();
        intent.setClass(mContext, AccountManagementActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 设置是否选中图片
     */
    final void setCheckedImage(ImageView iv, boolean selected) {
        // A null image is ignored, so callers may pass a view that was not found without checking
        // it first.
        if (iv != null) {
            if (selected) {
                iv.setImageResource(R.drawable.btn_check_on_holo_light);
            } else {
                iv.setImageResource(R.drawable.btn_check_off_holo_light);
            }
        }
    }

    /**
     * A single listener serves all three font labels; it tells them apart by the id of the clicked
     * view.
     */
    private View.OnClickListener mFontClickListener = new FontSizeClickListener(
            this);

    final void updateFont(String val) {
        // Nothing happens when the chosen code equals the saved one, so tapping the size that is
        // already selected neither saves nor redraws.
        if (!mConfigureManager.getFontSettingValue().equals(val)) {
            updateFontDisplayPanel(val);
            mConfigureManager.saveFontSettingValue(val);
            // Rebinding the rows makes getView call updateFontDisplayPanel again, so the panel is
            // redrawn from the value saved on the line above.
            notifyDataSetChanged();
        }
    }

    /**
     * 更新字体大小配置面板的显示，依据当前保存的字体值（“0,1,2”之一）
     */
    private void updateFontDisplayPanel(String val) {
        // The highlight comes from the value saved in mConfigureManager, matched against the array
        // entries at the small, medium and big indices; the matching label gets its checked
        // background and foreground colour, and the other two get their normal backgrounds and the
        // off colour. If no entry matches, the panel is left as it was. The three label fields
        // must already have been set by getView.
        String[] fontValues = mContext.getResources().getStringArray(
                R.array.font_display_value);
        String curFontValue = mConfigureManager.getFontSettingValue();
        if (curFontValue.equals(fontValues[FONT_VALUE_INDEX_SMALL])) {
            // 小号字体面板
            mFontSmallTV.setTextColor(mContext.getResources().getColor(
                    R.color.setting_font_set_small_panel_foreground));
            mFontSmallTV
                    .setBackgroundResource(R.drawable.setting_font_left_checked);
            // 清除中号字体面板
            mFontMediumTV.setTextColor(mContext.getResources().getColor(
                    R.color.setting_font_set_checked_panel_font_off));
            mFontMediumTV
                    .setBackgroundResource(R.drawable.setting_font_middle_normal);
            // 清除大号字体面板
            mFontBigTV.setTextColor(mContext.getResources().getColor(
                    R.color.setting_font_set_checked_panel_font_off));
            mFontBigTV
                    .setBackgroundResource(R.drawable.setting_font_right_normal);
        } else if (curFontValue.equals(fontValues[FONT_VALUE_INDEX_MEDIUM])) {
            // 小号字体面板
            mFontSmallTV.setTextColor(mContext.getResources().getColor(
                    R.color.setting_font_set_checked_panel_font_off));
            mFontSmallTV
                    .setBackgroundResource(R.drawable.setting_font_left_normal);
            // 中号字体面板
            mFontMediumTV.setTextColor(mContext.getResources().getColor(
                    R.color.setting_font_set_small_panel_foreground));
            mFontMediumTV
                    .setBackgroundResource(R.drawable.setting_font_middle_checked);
            // 清除大号字体面板
            mFontBigTV.setTextColor(mContext.getResources().getColor(
                    R.color.setting_font_set_checked_panel_font_off));
            mFontBigTV
                    .setBackgroundResource(R.drawable.setting_font_right_normal);
        } else if (curFontValue.equals(fontValues[FONT_VALUE_INDEX_BIG])) {
            // 小号字体面板
            mFontSmallTV.setTextColor(mContext.getResources().getColor(
                    R.color.setting_font_set_checked_panel_font_off));
            mFontSmallTV
                    .setBackgroundResource(R.drawable.setting_font_left_normal);
            // 清除中号字体面板
            mFontMediumTV.setTextColor(mContext.getResources().getColor(
                    R.color.setting_font_set_checked_panel_font_off));
            mFontMediumTV
                    .setBackgroundResource(R.drawable.setting_font_middle_normal);
            // 大号字体面板
            mFontBigTV.setTextColor(mContext.getResources().getColor(
                    R.color.setting_font_set_small_panel_foreground));
            mFontBigTV
                    .setBackgroundResource(R.drawable.setting_font_right_checked);
        }
    }

    /**
     * Requires setList to have been called; the row count is simply the length of the id array.
     */
    public int getCount() {
        return m_lists.length;
    }

    /**
     * Returns the boxed position, not the resource id stored for that row.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row inflates the same layout, so any recycled view fits; that is also why each
        // branch below resets the visibility of every optional child.
        if (null == convertView) {
            convertView = mInflater.inflate(
                    R.layout.activity_newsetting_list_item, parent, false);
        }

        TextView textView = (TextView) convertView
                .findViewById(R.id.list_item_text);
        ImageView logoImage = (ImageView) convertView
                .findViewById(R.id.list_item_logo_image);

        ImageView newUpdateIcon = (ImageView) convertView
                .findViewById(R.id.list_item_new_icon);
        // Hidden on every bind because a recycled view may come from the version row with the icon
        // showing; only the version branch turns it back on.
        newUpdateIcon.setVisibility(View.GONE);
        
        TextView statusText = (TextView) convertView
                .findViewById(R.id.list_item_text_login_status);
        ImageView checkImage = (ImageView) convertView
                .findViewById(R.id.list_item_check_image);

        LinearLayout mPanedFontSet = (LinearLayout) convertView
                .findViewById(R.id.setting_font_set_panel);
        // These fields are overwritten on each bind and then refer to the panel of the row bound
        // last, which is the panel updateFontDisplayPanel draws into.
        mFontSmallTV = (TextView) mPanedFontSet
                .findViewById(R.id.setting_font_small_text);
        mFontMediumTV = (TextView) mPanedFontSet
                .findViewById(R.id.setting_font_medium_text);
        mFontBigTV = (TextView) mPanedFontSet
                .findViewById(R.id.setting_font_big_text);

        // The int is treated as a string resource id, so every entry in the array must be a valid
        // string resource.
        textView.setText(m_lists[position]);

        if (m_lists[position] == R.string.setting_name_login || m_lists[position] == R.string.setting_accoutn_manager) {// 账号登录
            logoImage.setVisibility(View.GONE);
            checkImage.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            mPanedFontSet.setVisibility(View.GONE);
            // Online state is read again on each bind, so the status text follows logins made
            // elsewhere once the list is redrawn.
            if (AccountManager.isOnline(mContext)) {
                statusText.setText(R.string.setting_name_login_status_login);
            } else {
                statusText.setText(R.string.setting_name_login_status_logout);
            }
        } else if (m_lists[position] == R.string.setting_bind_weibo) {// 账号登录-微博关联
            logoImage.setVisibility(View.GONE);
            checkImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            mPanedFontSet.setVisibility(View.GONE);
            // This row shows a fixed image instead of a preference toggle.
            checkImage.setImageResource(R.drawable.ic_bind_weibo_check);
            // The listener is cleared and clicks are switched off because a recycled check image
            // may still carry a toggle listener from another row.
            checkImage.setOnClickListener(null);
            checkImage.setClickable(false);
        } else if (m_lists[position] == R.string.setting_only_play_in_wifi) {// 设置-只在wifi环境下阅读期刊
            logoImage.setVisibility(View.GONE);
            checkImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            mPanedFontSet.setVisibility(View.GONE);

            // The image shows the current preference, and a new listener is bound to this row's
            // own image on each bind, replacing any listener left over from a recycled row.
            setCheckedImage(checkImage, mMagPrefs.getOnlyInWifiPlay());
            checkImage.setOnClickListener(new WifiPlayClickListener(this, checkImage));
        } else if (m_lists[position] == R.string.setting_only_update_mag_in_wifi || m_lists[position] == R.string.setting_auto_download) {//设置-只在wifi下下载期刊
            logoImage.setVisibility(View.GONE);
            checkImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            mPanedFontSet.setVisibility(View.GONE);

            // Both ids share one preference, so either row shows and flips the same setting.
            setCheckedImage(checkImage, mMagPrefs.getOnlyInWifiAutoDownloadMag());
            checkImage.setOnClickListener(new WifiAutoDownloadClickListener(this, checkImage));
        } else if (m_lists[position] == R.string.setting_auto_login) {//设置-启动自动登陆
            logoImage.setVisibility(View.GONE);
            checkImage.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            mPanedFontSet.setVisibility(View.GONE);

            setCheckedImage(checkImage, mMagPrefs.getAutoTokenLogin());
            checkImage.setOnClickListener(new AutoTokenLoginClickListener(this, checkImage));
        } else if (m_lists[position] == R.string.setting_font_set || m_lists[position] == R.string.font_setting) {// 字体设置
            logoImage.setVisibility(View.GONE);
            checkImage.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            mPanedFontSet.setVisibility(View.VISIBLE);
            // 添加监听事件
            mFontSmallTV.setOnClickListener(mFontClickListener);
            mFontMediumTV.setOnClickListener(mFontClickListener);
            mFontBigTV.setOnClickListener(mFontClickListener);
            // Needs setConfigManager to have been called; the panel highlight is taken from the
            // saved value.
            updateFontDisplayPanel(mConfigureManager.getFontSettingValue());
        } else if (m_lists[position] == R.string.setting_clean_cache || m_lists[position] == R.string.cache_manage) {// 清除缓存
            // The cache row needs no extra widget; its action is handled in onItemClick.
            logoImage.setVisibility(View.GONE);
            checkImage.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            mPanedFontSet.setVisibility(View.GONE);
        } else if (m_lists[position] == R.string.setting_feedback || m_lists[position] == R.string.advise) {// feedback
            logoImage.setVisibility(View.VISIBLE);
            checkImage.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            mPanedFontSet.setVisibility(View.GONE);
        } else if (m_lists[position] == R.string.abount || m_lists[position] == R.string.setting_about) {// setting about
            logoImage.setVisibility(View.VISIBLE);
            checkImage.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            mPanedFontSet.setVisibility(View.GONE);
        } else if (m_lists[position] == R.string.setting_version_check || m_lists[position] == R.string.setting_check_update) {// check
            // version
            logoImage.setVisibility(View.VISIBLE);
            checkImage.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            mPanedFontSet.setVisibility(View.GONE);
            
            // show the new version icon if one is known
            if(mMagPrefs.getHasNewVersion())
            	newUpdateIcon.setVisibility(View.VISIBLE);
        } else if (m_lists[position] == R.string.setting_app_recommend || m_lists[position] == R.string.recommend_app) {// app
                                                                         // recommend
            logoImage.setVisibility(View.VISIBLE);
            checkImage.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            mPanedFontSet.setVisibility(View.GONE);
        }
        // An id that matches none of the branches keeps whatever visibilities the reused view
        // already had.
        return convertView;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Cleared first so that only a tap on the version row leaves it set.
        mIsClickUpdate = false;
        if (m_lists[position] == R.string.setting_name_login || m_lists[position] == R.string.setting_accoutn_manager) {// 账号登录
            // An online user is taken to the detail screen; otherwise autoLogin runs, and a
            // failure reaches onAccountLoginFail or onTokenLoginFail, which may open the login
            // screen.
            if (AccountManager.isOnline(mContext)) {
                // 跳转登录详细页面
                UserInfo curUserInfo = mAccountManager.getUserInfo();
                Intent intent = new Intent(mContext,
                        AccountUserDetailActivity.class);
                // The flag allows the activity to be started even when the stored context is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("user_info", curUserInfo);
                mContext.startActivity(intent);
            } else {
                // The result comes back asynchronously through the login listener callbacks
                // registered in the constructor.
                mAccountManager.autoLogin(0L, true);
            }
        } else if (m_lists[position] == R.string.setting_bind_weibo) {// 账号登录-微博关联
            ((newSettingActivity) mContext).bindWeibo();
        } else if (m_lists[position] == R.string.setting_only_play_in_wifi // 设置-只在wifi环境下阅读期刊
        		|| m_lists[position] == R.string.setting_only_update_mag_in_wifi || m_lists[position] == R.string.setting_auto_download //设置-设置wifi下载
        		|| m_lists[position] == R.string.setting_auto_login //自动登录
                || m_lists[position] == R.string.setting_font_set || m_lists[position] == R.string.font_setting) { // 字体设置
        } else if (m_lists[position] == R.string.setting_clean_cache || m_lists[position] == R.string.cache_manage) {// 清除缓存
            // Only the contents of the app cache directory are removed; the directory itself
            // stays.
            cleanCache(mContext.getCacheDir());
            ToastUtil.ToastShort(mContext, R.string.setting_clean_cache_done);
        } else if (m_lists[position] == R.string.setting_feedback || m_lists[position] == R.string.advise) {// feedback
            Intent intent = new Intent(mContext, FeedbackActivity.class);
            mContext.startActivity(intent);
        } else if (m_lists[position] == R.string.abount || m_lists[position] == R.string.setting_about) {// setting about
            Intent intent = new Intent(mContext, AboutActivity.class);
            mContext.startActivity(intent);
        } else if (m_lists[position] == R.string.setting_version_check || m_lists[position] == R.string.setting_check_update) {// check
                                                                         // version
            mIsClickUpdate = true;
            // check new version
            VersionChecker newChecker = new VersionChecker(mContext, false);
            // Marked as a manual check before check() runs, matching mIsClickUpdate being set just
            // above.
            newChecker.setManualGrade(true);
            newChecker.check();
        } else if (m_lists[position] == R.string.setting_app_recommend || m_lists[position] == R.string.recommend_app) {// app
                                                                         // recommend
            Intent intent = new Intent(mContext, AppRecommendActivity.class);
            mContext.startActivity(intent);
        }
    }

    /** 删除缓存目录下的文件（含子目录中的） */
    private void cleanCache(File dir) {
        // listFiles returns null when the path is not a directory or cannot be read, in which case
        // nothing is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are removed first because File.delete only removes a directory once
                    // it is empty.
                    cleanCache(file);
                }
                // The result of delete is not checked, so a file that cannot be removed simply
                // stays and the loop carries on.
                file.delete();
            }
        }
    }

    public void setList(int[] tList) {
        // Only the reference is stored and no redraw is requested, so the caller must call
        // notifyDataSetChanged or attach the adapter afterwards.
        m_lists = tList;
    }

    public void setConfigManager(ConfigManager configManager) {
        // Must be called before the font row is bound or a font label is tapped.
        mConfigureManager = configManager;
    }

    @Override
    public void onAccountLoginSuccees(UserInfo userInfo) {
    }

    @Override
    public void onAccountLoginFail(int errorCode, Object msg) {
        // Error code 6 is the only one that does not open the account management screen.
        if (errorCode != 6)
            launchToLogin();
    }

    @Override
    public void onTokenLoginSuccess(UserInfo userInfo) {
    }

    @Override
    public void onTokenLoginFail(int errorCode, Object msg) {
        // Same rule as onAccountLoginFail: any code other than 6 opens the account management
        // screen.
        if (errorCode != 6)
            launchToLogin();
    }
}
