/*
 * Shows the account tab: the signed-in phone number, the member level, the offer to open a special
 * membership, the Weibo binding, settings and the award entry. On start it tries an automatic
 * login and reports back through the login callbacks, which set the online flag, refresh the
 * labels and start LoadMemberData. That task fetches one XML block that becomes memBlock, the
 * shared membership state read by the click handlers, the special-member request and the level
 * display. memBlock is null until a load succeeds and is cleared on logout, so onResume reloads it
 * when the user is online.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.core.SpecialMemberTask;
import com.obvirio.epaper.magazine.core.SpecialMemberTask.SpecialMemberOpenStatusListener;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.AccountManager.OnUserLoginLisenter;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.sharesdk.onekeyshare.ShareManager;

import java.io.InputStream;
import java.util.List;

/**
 * Implements three listener roles: view clicks, AccountManager login results, and the open-status
 * result of SpecialMemberTask delivered to onStatus.
 */
@SuppressLint("NewApi")
public class MoreTabActivity extends Activity implements OnClickListener,
        OnUserLoginLisenter, SpecialMemberOpenStatusListener {

    private static final String TAG_MORE = "more";

    private TextView phoneNum;
    private Button loginAndOut;
    /**
     * Filled by updateMemberState(int) with the level name, or reset to an empty level by
     * resetMemberLevelText.
     */
    private TextView memLevelText; // 显示当前用户会员级别
    private Button specialMemBtn;
    private TextView specialMemText;
    private RelativeLayout specialMemPermissionLayout;
    private RelativeLayout specialMemPrivilegeLayout;
    private RelativeLayout memberPermissionLayout;
    private RelativeLayout moreSetLayout;
    private RelativeLayout bindWeibo;
    private RelativeLayout mReLayoutAwardSet;
    private MagPrefs mMagPrefs;
    /**
     * Holds the single block parsed by renderView; its order URL, price and level drive the
     * membership buttons, so click handlers try a login instead when it is null.
     */
    private XmlBlock memBlock; // 会员状态,有可能为空
    private ImageView mIvAwardNew = null;
    /**
     * Level copied from memBlock in updateMemberState(); stays 0 until a block has loaded, which
     * makes startMemberShip show the normal-member toast.
     */
    private int currentLevel = 0;
    /**
     * Price from memBlock, shown in specialMemText and passed to MemberShipActivity as
     * memberPrice; 0 before any load.
     */
    private int specialMemPrice = 0;

    /**
     * Dismissed by renderView when showing.
     */
    private ProgressDialog mProgressDialog;
    private OnCancelListener mOnCancleListener = new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };

    ShareManager mShareManager;

    /**
     * Toggles the Weibo binding: with no valid authorization it starts authorization, but only
     * when Common reports a network; with a valid one it asks before unbinding.
     */
    private void bindWeibo() {
        if (!mShareManager.isWeiBoValid()) {
            if (Common.checkNetWorkState(this)) {
                mShareManager.authorizeWeiBo();
            } else {
                ToastUtil.ToastShort(MoreTabActivity.this, "无可用网络");
            }
        } else {
            openUnbindingDialog();
        }
    }

    /**
     * Opens the account screen without extras, used when a login callback fails for any state
     * other than 6.
     */
    private void launchToLogin() {
        Intent login = new Intent();
        login.setClass(this, AccountManagementActivity.class);
        startActivity(login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_tab);
        mMagPrefs = new MagPrefs(this);
        mShareManager = new ShareManager(this);
        // The dialog is built on the parent activity rather than on this one.
        mProgressDialog = new ProgressDialog(getParent());
        mProgressDialog.setOnCancelListener(mOnCancleListener);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(getResources().getString(
                R.string.loading_wait));
        mIvAwardNew = (ImageView) findViewById(R.id.iv_new);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("账户信息");
        Button mSettingBtn = (Button) findViewById(R.id.btn_right);
        mSettingBtn.setVisibility(View.VISIBLE);
        mSettingBtn.setBackgroundResource(R.drawable.setting);
        mSettingBtn.setOnClickListener(this);

        phoneNum = (TextView) findViewById(R.id.user_phone_num);

        loginAndOut = (Button) findViewById(R.id.user_btn_exit);
        loginAndOut.setOnClickListener(this);

        memLevelText = (TextView) findViewById(R.id.user_mem_level_txt);
        memberPermissionLayout = (RelativeLayout) findViewById(R.id.membership_permission_layout);
        memberPermissionLayout.setOnClickListener(this);

        moreSetLayout = (RelativeLayout) findViewById(R.id.more_setting_layout);
        moreSetLayout.setOnClickListener(this);

        // Resets the level text before the login result arrives so no stale level shows.
        resetMemberLevelText();

        specialMemText = (TextView) findViewById(R.id.special_mem_text);
        specialMemBtn = (Button) findViewById(R.id.get_special_mem_btn);
        specialMemBtn.setOnClickListener(this);

        specialMemPermissionLayout = (RelativeLayout) findViewById(R.id.special_mem_permission_layout);
        specialMemPrivilegeLayout = (RelativeLayout) findViewById(R.id.special_mem_privilege_layout);
        specialMemPrivilegeLayout.setOnClickListener(this);

        bindWeibo = (RelativeLayout) findViewById(R.id.bind_weibo);
        ImageView tvBind = (ImageView) findViewById(R.id.tv_bind);
        bindWeibo.setOnClickListener(this);
        tvBind.setOnClickListener(this);
        // 领取奖品
        mReLayoutAwardSet = (RelativeLayout) findViewById(R.id.award_set_rl);
        mReLayoutAwardSet.setOnClickListener(this);

        // 启动之前进行登陆
        String phone = AccountManager.getUserPhone(this);
        // No stored phone means no account to restore, so the online flag is cleared before
        // userLogin checks it and takes the auto-login branch.
        if (TextUtils.isEmpty(phone)) {
            // 说明当前状态离线的
            AccountManager.setOnline(false);
        }
        userLogin();
    }

    @Override
    public void onClick(View v) {
        // Membership actions need both a loaded memBlock and an online state; if either is missing
        // they fall back to userLogin, which either logs in or loads the data.
        switch (v.getId()) {
        case R.id.user_btn_exit:
            // The same button logs out when online and opens the login screen when offline; its
            // label is kept in step by updateUserInfo.
            if (AccountManager.isOnline(MoreTabActivity.this)) {
                // 退出
                AccountManager.setOnline(false);
                updateUserInfo();

                // 如果正在加载人员数据,先停掉
                if (null != mLoadMemberDataTask) {
                    mLoadMemberDataTask.cancel(true);
                    mLoadMemberDataTask = null;
                }
                // Clearing memBlock makes onResume and userLogin fetch fresh member data after the
                // next login.
                memBlock = null;

            } else {

                // 登陆
                startLogin();
            }
            break;
        case R.id.membership_permission_layout:
            if (null != memBlock
                    && AccountManager.isOnline(MoreTabActivity.this)) {
                // currentLevel maps to the level opened in MemberShipActivity; see startMemberShip
                // for which levels only show a toast.
                startMemberShip(currentLevel);
            } else {
                // 尝试去登陆
                userLogin();
            }
            break;
        case R.id.more_setting_layout:
            startSettings();
            break;
        case R.id.special_mem_privilege_layout:
            if (null != memBlock
                    && AccountManager.isOnline(MoreTabActivity.this)) {
                // Always opens the special-member page as level 3, whatever the user's current
                // level.
                startMemberShip(3);
            } else {
                // 尝试去登陆
                userLogin();
            }
            break;
        case R.id.get_special_mem_btn:
            if (null != memBlock
                    && AccountManager.isOnline(MoreTabActivity.this)) {
                // 请求后台地址进行开通会员
                String url = memBlock.getOrderUrl();
                // On Honeycomb and later the task goes on the thread pool executor so it runs in
                // parallel with other AsyncTasks instead of waiting in the serial queue.
                if (Utils.isHoneycombOrHigher()) {
                    // Only for Android Honeycomb and newer versions
                    new SpecialMemberTask(MoreTabActivity.this, this)
                            .executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR, url);
                } else {
                    new SpecialMemberTask(MoreTabActivity.this, this)
                            .execute(url);
                }
            } else {
                // 尝试去登陆
                userLogin();
            }
            break;
        case R.id.btn_right:
            startSettings();
            break;
        case R.id.bind_weibo:
        case R.id.tv_bind:
            bindWeibo();
            break;
        case R.id.award_set_rl:
            // Hides the new-award badge before opening the award screen; onResume shows it again
            // while the prefs still report the award as unread.
            mIvAwardNew.setVisibility(View.GONE);
            startAward();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the labels each time the tab returns, since login or logout may have happened
        // on another screen.
        updateUserInfo();
        boolean isRead = mMagPrefs.getAwardIsRead();
        if (!isRead) {
            mIvAwardNew.setVisibility(View.VISIBLE);
        }
        Log.d(TAG_MORE, "onResume() memBlock = " + memBlock);
        Log.d(TAG_MORE, "onResume()  AccountManager.isOnline(this) = "
                + AccountManager.isOnline(this));
        // Loads member data when online and none is held, for example after a login done on
        // AccountManagementActivity.
        if (null == memBlock && AccountManager.isOnline(this)) {
            loadMemberData();
        }
    }

    /**
     * Maps a level to the memberLevel extra: 0 and 4 only show a toast and return, 2 and 3 pass
     * through, and 1, 5 or any other value fall to the default of 1. For level 5, memberLevel is
     * 1.
     */
    private void startMemberShip(int level) {
        int memnum = 1;
        switch (level) {
        case 0:
            ToastUtil.ToastShort(getApplicationContext(), R.string.mem_normal);
            return;
        case 2:
            memnum = 2;
            break;
        case 3:
            memnum = 3;
            break;
        case 4:
            ToastUtil.ToastShort(getApplicationContext(), R.string.mem_year);
            return;
        default:
            break;
        }

        Intent intent = new Intent();
        intent.setClass(MoreTabActivity.this, MemberShipActivity.class);
        Bundle arg0 = new Bundle();
        arg0.putInt("memberLevel", memnum);
        arg0.putInt("memberPrice", specialMemPrice); // 当前会员价格
        // Only a loaded block supplies orderUrl; the level-3 path from the privilege layout is
        // only reached with memBlock set.
        if (memBlock != null) {
            arg0.putString("orderUrl", memBlock.getOrderUrl());
        }
        intent.putExtras(arg0);
        startActivity(intent);
    }

    private void startAward() {
        Intent intent = new Intent();
        intent.setClass(this, AwardActivity.class);
        startActivity(intent);
    }

    /**
     * Pre-fills the login screen with the mobile and password stored in AccountManager, or empty
     * strings when there is no saved UserInfo; auto-login is turned off.
     */
    private void startLogin() {
        // 取出本地保存的用户名和密码
        String username = "";
        String password = "";
        AccountManager am = new AccountManager(this);
        UserInfo userInfo = am.getUserInfo();
        if (userInfo != null) {
            username = userInfo.getUser_mobile();
            password = userInfo.getUser_password();
        }
        Intent intent = new Intent(this, AccountManagementActivity.class);
        // NEW_TASK lets the login screen be started in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_show_user", true);
        intent.putExtra("is_auto_login", false);
        intent.putExtra("user_name", username);
        intent.putExtra("user_password", password);
        startActivity(intent);
        // Marks the user offline right after launching the login screen, so the tab shows the
        // logged-out state until a login succeeds.
        AccountManager.setOnline(false);
    }

    private void startSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Fills the level template with an empty string, so no level name shows, and uses the white_50
     * colour to mark the empty state.
     */
    private void resetMemberLevelText() {
        String txt = String.format(getResources().getString(
                R.string.membership_level), "");

        memLevelText.setText(txt);
        memLevelText.setTextColor(getResources().getColor(R.color.white_50));
    }

    /**
     * Shows the level saved by saveMemberstateToDb, which lets the text appear before the network
     * load finishes.
     */
    private void updateMemberstateFromDb() {
        if (AccountManager.isOnline(this)) {
            int level = AccountManager.getMemberLevel(this);
            Log.d(TAG_MORE, "updateMemberstateFromDb() currentLevel = " + level);
            updateMemberState(level);
        } else {
            resetMemberLevelText();
        }
    }

    private void updateMemberState(int level) {
        // Levels outside 0 to 5 are treated as 0; for example 7 becomes 0, which shows the button
        // and the level-0 name.
        if (level < 0 || level >= 6) {
            level = 0;
        }

        String txtOld = getResources().getString(R.string.membership_level);

        String levelName = AccountManager.getMemberLevelText(this, level);
        Log.d(TAG_MORE, "updateMemberState() levelSuffix = " + levelName);
        String txt = String.format(txtOld, levelName);
        Log.d(TAG_MORE, "updateMemberState() levelText = " + txt);
        memLevelText.setText(txt);
        memLevelText.setTextColor(getResources().getColor(R.color.white_30));

        // 等级0、1、2可开通特惠会员,等级3、5隐藏开通按钮
        switch (level) {
        case 0:
        case 1:
        case 2:
            specialMemBtn.setVisibility(View.VISIBLE);
            break;
        case 3:
        case 5:
            specialMemBtn.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Sets the phone label, button text and level text from the online flag; called after every
     * login state change.
     */
    private void updateUserInfo() {
        if (AccountManager.isOnline(this)) {
            String phone = AccountManager.getUserPhone(this);
            phoneNum.setText(phone);
            loginAndOut.setText(R.string.user_exit);
            // 获取用户会员等级
            updateMemberstateFromDb();
        } else {
            // 未登录
            phoneNum.setText(R.string.offline_user_phone_prompt);
            loginAndOut.setText(R.string.user_login);

            resetMemberLevelText();
        }
    }

    private void userLogin() {
        Log.d(TAG_MORE, "userLogin() AccountManager.isOnline(this) = "
                + AccountManager.isOnline(this));
        // Offline: starts an auto-login whose result reaches the onAccountLogin and onTokenLogin
        // callbacks. Online: loads member data once, or redraws from the block already held.
        if (!AccountManager.isOnline(this)) {
            // 如果当前是离线状态的
            // 说明已经被注销了,尝试登陆一下
            AccountManager am = new AccountManager(this);
            am.setOnUserLoginListener(this);
            // The arguments 0L and true are passed as they are to AccountManager.autoLogin.
            am.autoLogin(0L, true);
        } else {
            Log.d(TAG_MORE, "userLogin() memBlock = " + memBlock);
            if (null == memBlock) {
                loadMemberData();
            } else {
                updateMemberState();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShareManager.destory();
        Log.d(TAG_MORE, "====================MoreActivity=======onDestroy==========");
    }

    /**
     * The single member-data load; tracked so a new load is not started while one runs or after
     * one succeeded, and cancelled on logout or a new login.
     */
    private LoadMemberData mLoadMemberDataTask = null;

    @Override
    public void onStatus(XmlResponse v) {

        // A null response is reported as code -1, so AccountManager still analyses a result and
        // shows its outcome.
        int respCode = -1;
        if (v != null) {
            respCode = v.getResponse_code();

        }

        boolean success = AccountManager.analyzeOpenSpecialResultStatus(this,
                respCode, true, true);
        // 解析后台服务器返回的数据,如果正确了,则刷新用户信息
        if (success) {
            updateUserInfo();
        }
    }

    @Override
    public void onAccountLoginFail(int errorstate, Object extra) {
        // 设置离线
        AccountManager.setOnline(false);
        updateUserInfo();
        // State 6 leaves the user offline on this tab without opening the login screen; any other
        // failure opens it.
        if (errorstate != 6) {
            launchToLogin();
        }
    }

    @Override
    public void onAccountLoginSuccees(UserInfo arg0) {
        // 设置在线
        AccountManager.setOnline(true);
        updateUserInfo();
        // The old task is dropped before loading, so loadMemberData's running and succeeded checks
        // pass and the new account's data is fetched.
        if (null != mLoadMemberDataTask) {
            mLoadMemberDataTask.cancel(true);
            mLoadMemberDataTask = null;
        }
        loadMemberData();
    }

    @Override
    public void onTokenLoginFail(int errorstate, Object extra) {
        // 设置离线
        AccountManager.setOnline(false);
        updateUserInfo();
        // Same rule as the account-login failure: state 6 does not open the login screen.
        if (errorstate != 6) {
            launchToLogin();
        }
    }

    @Override
    public void onTokenLoginSuccess(UserInfo arg0) {
        // 设置在线
        AccountManager.setOnline(true);
        updateUserInfo();
        if (null != mLoadMemberDataTask) {
            mLoadMemberDataTask.cancel(true);
            mLoadMemberDataTask = null;
        }
        loadMemberData();
    }

    /**
     * Starts a load only when a UID is stored, no task is running and the last task did not
     * succeed. For example, a finished task that returned null has FINISHED status and isSucceed
     * false, so a new load may start; a task still in PENDING or RUNNING blocks it.
     */
    private void loadMemberData() {

        Log.d(TAG_MORE, "loadMemberData mLoadMemberDataTask = "
                + mLoadMemberDataTask);

        String uid = mMagPrefs.getUID();
        if (!TextUtils.isEmpty(uid)
                && !isTaskInLoading(mLoadMemberDataTask)
                && !isTaskLoadingSucceed(mLoadMemberDataTask)) {
            // uid不为空,且任务还没启动才进行加载
            memBlock = null;
            mLoadMemberDataTask = new LoadMemberData(this);
            if (Utils.isHoneycombOrHigher()) {
                // Only for Android Honeycomb and newer versions
                mLoadMemberDataTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mLoadMemberDataTask.execute();
            }
        }
    }

    /**
     * Any status other than FINISHED, including PENDING, counts as loading.
     */
    private boolean isTaskInLoading(AsyncTask<?, ?, ?> task) {
        boolean loading = false;
        if (null != task && task.getStatus() != AsyncTask.Status.FINISHED) {
            loading = true;
        }
        Log.d("a", "isTaskLoadingSucceed isTaskInLoading = " + loading);
        return loading;
    }

    /**
     * True only after onPostExecute got a non-null page; cancellation resets the flag.
     */
    private boolean isTaskLoadingSucceed(LoadMemberData task) {
        boolean succeed = false;
        if (null != task && task.isSucceed()) {
            succeed = true;
        }
        Log.d("a", "isTaskLoadingSucceed isSucceed = " + succeed);
        return succeed;
    }

    // ////////////////////////////////////////////////////////////////
    // 下载会员等级的task
    // ////////////////////////////////////////////////////////////////
    class LoadMemberData extends AsyncTask<String, Integer, XmlPage> {

        /**
         * Gives NetConnection a Context from the background thread.
         */
        Context mContext;
        /**
         * Written on the UI thread in onPostExecute and onCancelled, and read through isSucceed()
         * by loadMemberData.
         */
        boolean isSucceed = false;

        public LoadMemberData(Context context) {
            mContext = context;
        }

        @Override
        protected XmlPage doInBackground(String... arg0) {
            String url = "http://magazine.example:881/ossnaif/naif/rs.do";
            Log.d(TAG_MORE, "doInBackground url = " + url);
            NetConnection conn = new NetConnection(mContext);
            try {
                InputStream in = conn.requestGetInputStream(url);
                // 记录文件内容方便调试
                in = Common.printInputStream(in);

                PageTypeXmlParser parser = new PageTypeXmlParser();
                // The parser result is cast to XmlPage; a different type ends in a
                // ClassCastException caught by the general handler.
                XmlPage xmlElem = (XmlPage) parser.parse(in);
                return xmlElem;
            } catch (ConnectionException ex) {
                ex.printStackTrace();
                Log.e(TAG_MORE,
                        "NetworkConnectionException occurs when execute load online news MsgType = "
                                + ex.getMsgType() + ", url = " + url);
            } catch (ParserException e) {
                e.printStackTrace();
                Log.e(TAG_MORE,
                        "ParserException occurs when execute the download xml task!"
                                + ",  url = " + url);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG_MORE,
                        "Exception occurs when execute the download xml task!"
                                + ",  url = " + url);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            isSucceed = false;
        }

        @Override
        protected void onPostExecute(XmlPage result) {
            super.onPostExecute(result);
            // A null page from a failed load sets no success flag and never reaches renderView, so
            // the old labels stay as they were.
            if (result != null) {
                isSucceed = true;
                renderView(result);
            }
        }

        protected boolean isSucceed() {
            return isSucceed;
        }
    }

    /**
     * Dismisses the progress dialog, then accepts the page only when it holds exactly one element,
     * which becomes memBlock; empty or multi-element pages keep memBlock unchanged and reset the
     * level text.
     */
    final void renderView(XmlPage result) {

        // 取消进度对话框
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (result == null) {
            // 获取会员信息失败
            ToastUtil.ToastShort(MoreTabActivity.this, "获取会员信息失败");
            resetMemberLevelText();

            // TODO 增加错误状态显示异常处理
        } else {
            List<?> elements = result.getElements();

            // The size check alone implies non-empty; the single element is cast to XmlBlock.
            if (elements != null && !elements.isEmpty()
                    && elements.size() == 1) {
                memBlock = (XmlBlock) elements.get(0);
                // Saving first lets updateMemberstateFromDb show the same level later without a
                // network load.
                saveMemberstateToDb();
                updateMemberState();
            } else {
                Log.w(TAG_MORE,
                        "renderView() The member ship xml template is not supported");
                resetMemberLevelText();
            }
        }

    }

    private void saveMemberstateToDb() {
        if (memBlock != null) {
            int level = memBlock.getMemlevel();
            AccountManager.setMemberLevel(this, level);
        }
    }

    /**
     * Copies price and level out of memBlock and redraws the special-member text and the level
     * display; it does nothing when no block is loaded.
     */
    private void updateMemberState() {
        Log.d(TAG_MORE, "updateMemberState() memBlock = " + memBlock);
        if (null != memBlock) {
            specialMemPrice = memBlock.getPrice();
            String specialText = String.format(getResources().getString(
                    R.string.special_member_price), specialMemPrice);
            // 显示开通特惠会员信息
            specialMemText.setText(specialText);

            currentLevel = memBlock.getMemlevel();
            Log.d(TAG_MORE, "updateMemberState() currentLevel = " + currentLevel);
            // 更新会员状态及特权控件
            updateMemberState(currentLevel);
        }
    }

    /**
     * The negative button, labelled as confirm, removes the Weibo authorization; the positive
     * button, labelled as cancel, only closes the dialog.
     */
    public void openUnbindingDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(MoreTabActivity.this);
        ad.setTitle("提示").setMessage("解除微博绑定！")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 解除微博绑定
                        mShareManager.unAuthorizeWeiBo();
                    }

                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = ad.create();
        dialog.show();
    }
}
