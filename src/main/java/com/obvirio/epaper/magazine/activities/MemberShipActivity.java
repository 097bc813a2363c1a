/*
 * Shows a membership screen whose member level, price and order URL come from the starting
 * Intent's extras. The level drives the title, the icon, the grid adapter and whether the upgrade
 * block is shown. When extras exist but carry no order URL and a user id is stored, LoadMemberData
 * fetches an XML page on a worker thread, and renderView fills in the price and order URL from its
 * single block. The continue button runs SpecialMemberTask with orderUrl, and onStatus turns the
 * returned code into a toast and, on success, the special level.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.MemberShipAdapter;
import com.obvirio.epaper.magazine.core.SpecialMemberTask;
import com.obvirio.epaper.magazine.core.SpecialMemberTask.SpecialMemberOpenStatusListener;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;
import java.util.List;

/**
 * 
 * 会员标识
 * 
 */
public class MemberShipActivity extends BaseActivity implements
		OnClickListener, SpecialMemberOpenStatusListener {

	/**
	 * Level codes also serve as indexes into memberLevelText and memberLevelIcon, so they must
	 * stay within 0..5 in this order. onCreate maps anything outside that range to MEMBER_NON
	 * before the arrays are read.
	 */
	public static final int MEMBER_NON = 0;
	public static final int MEMBER_COMMON = 1;
	public static final int MEMBER_ADVANCE = 2;
	public static final int MEMBER_SPECIAL = 3;
	public static final int MEMBER_UNKWON = 4;
	public static final int MEMBER_HD_SPECIAL = 5;

	private ProgressDialog mProgressDialog;

	/**
	 * Kept only when the activity starts without extras; if extras exist but lack "memberLevel",
	 * onCreate uses MEMBER_COMMON instead.
	 */
	private int memberLevel = MEMBER_SPECIAL;
	/**
	 * Set from the Intent or by renderView, and handed unchanged to SpecialMemberTask when
	 * continue is tapped.
	 */
	private String orderUrl;
	// 各会员等级对应的标题文字资源
	private final int[] memberLevelText = { 2131296601,
			2131296605,
			2131296613, 2131296624,
			2131296601, 2131296636 };
	// 各会员等级对应的图标资源
	private final int[] memberLevelIcon = { 2130837892,
			2130837892, 2130837891,
			2130837894, 2130837892, 2130837893 };
	private TextView mTitle;
	private ImageView mMemberIcon;
	private RelativeLayout mSpecialLayout;
	private TextView memberSpecialPrice;
	private MagPrefs mMagPrefs;

	/**
	 * 已登录时加载会员定价信息
	 */
	@SuppressLint("NewApi")
    private void loadMemberData(){
	    // With no stored user id, nothing is fetched and the progress dialog is never shown, so
	    // the price from the extras stays on screen.
	    if(!TextUtils.isEmpty(mMagPrefs.getUID())){
	        mProgressDialog.show();
	        // Since Honeycomb, execute() runs tasks one at a time, so executeOnExecutor puts this
	        // task on the thread pool instead of queuing it behind other AsyncTasks.
	        if (Utils.isHoneycombOrHigher()) {
	         new LoadMemberData(MemberShipActivity.this,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	       }else{
	         new LoadMemberData(MemberShipActivity.this,this).execute();
	       }
	        
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		setContentView(2130903066);

		mMagPrefs = new MagPrefs(this);
		Bundle bundle = getIntent().getExtras();
		int price = 0;
		if (bundle != null) {
			// Missing keys fall back to MEMBER_COMMON, a price of 0 and a null order URL.
			memberLevel = bundle.getInt("memberLevel", MEMBER_COMMON);
			price = bundle.getInt("memberPrice", 0);
			orderUrl = bundle.getString("orderUrl");

		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// The cancel listener is empty, so cancelling only hides the dialog. The loading task
		// keeps running and renderView still handles its result.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getResources().getString(
				2131296346));
		
		findViewById(R.id.action).setBackgroundResource(2130837523);
		mTitle = (TextView) findViewById(R.id.pagetitle);
		mMemberIcon = (ImageView) findViewById(R.id.player_image);
		Button mBackBt = (Button) findViewById(R.id.back);
		mBackBt.setVisibility(View.VISIBLE);
		mBackBt.setOnClickListener(this);
		Button mContinueOrderBt = (Button) findViewById(R.id.try_continue);
		mContinueOrderBt.setOnClickListener(this);
		memberSpecialPrice = (TextView) findViewById(R.id.member_special_price);
		// Shows the Intent price at first (0 if absent); renderView may later overwrite it with
		// the fetched price.
		String text = String.format(
				getResources().getString(2131296621), price);
		memberSpecialPrice.setText(text);
		GridView memberShipGridView = (GridView) findViewById(R.id.member_ship);
		// For example, a level of 7 or -1 becomes MEMBER_NON (0), which keeps the array lookups in
		// updateMemberStauts in range.
		if (memberLevel < 0 || memberLevel > MEMBER_HD_SPECIAL) {
			memberLevel = MEMBER_NON;
		}
		MemberShipAdapter adapter = new MemberShipAdapter(this, memberLevel);
		memberShipGridView.setAdapter(adapter);
		mSpecialLayout = (RelativeLayout) findViewById(R.id.member_layout_special);
		updateMemberStauts();
		// Data is fetched only when the activity was started with extras but without an order URL.
		// A caller that supplies orderUrl skips the network and keeps its own price.
		if (bundle != null && TextUtils.isEmpty(orderUrl)) {
			loadMemberData();
		}
	}

	/**
	 * 按会员等级刷新标题、图标和开通入口
	 */
	private void updateMemberStauts() {
		// The upgrade block is hidden for special and HD special members and shown for every other
		// level, including unknown.
		switch (memberLevel) {
		case MEMBER_NON:
			mSpecialLayout.setVisibility(View.VISIBLE);
			break;
		case MEMBER_COMMON:
			mSpecialLayout.setVisibility(View.VISIBLE);
			break;
		case MEMBER_ADVANCE:
			mSpecialLayout.setVisibility(View.VISIBLE);
			break;
		case MEMBER_HD_SPECIAL:
			mSpecialLayout.setVisibility(View.GONE);
			break;
		case MEMBER_SPECIAL:
			mSpecialLayout.setVisibility(View.GONE);
			break;
		case MEMBER_UNKWON:
			mSpecialLayout.setVisibility(View.VISIBLE);
			break;
		default:
			mSpecialLayout.setVisibility(View.GONE);
			break;
		}
		// Indexing is safe only because onCreate clamps the level and onStatus sets only
		// MEMBER_SPECIAL.
		mTitle.setText(memberLevelText[memberLevel]);
		mMemberIcon.setImageResource(memberLevelIcon[memberLevel]);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.try_continue) {
			// Uses the same thread-pool choice as loadMemberData; orderUrl becomes the task's
			// single parameter.
			if (Utils.isHoneycombOrHigher()) {
				new SpecialMemberTask(this, this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								orderUrl);
			} else {
				new SpecialMemberTask(this, this).execute(orderUrl);
			}
		}
	}

	/**
	 * 
	 * 加载会员定价信息
	 *
	 */
	class LoadMemberData extends AsyncTask<String, Integer, XmlPage>{
	    final MemberShipActivity activity;
	    Context mContext;
	    /**
	     * loadMemberData passes the same activity instance for both arguments.
	     */
	    public LoadMemberData(MemberShipActivity activity,Context mContext){
	        this.activity = activity;
	        this.mContext = mContext;
	        
	    }

        @Override
        protected XmlPage doInBackground(String... params) {
            NetConnection netConnection = new NetConnection(mContext);
            // The endpoint is fixed, so the task ignores its params.
            String  url = "http://member-service.example:881/ossnaif/naif/rs.do";
            try {
               // Any connection, parse or cast failure ends in a log line and the null return
               // below, which renderView turns into a failure toast.
               InputStream inputStream = Common.printInputStream(netConnection.requestGetInputStream(url));
                XmlPage xmlPage =
                        (XmlPage)new PageTypeXmlParser().parse(inputStream);
                return xmlPage;
            } catch (ConnectionException e) {
                e.printStackTrace();
                 Log.e("NetworkConnectionException occurs when execute load online news MsgType = "
                 + e.getMsgType() + ", url = " + url);
            } catch (ParserException e) {
                e.printStackTrace();
                Log.e("ParserException occurs when execute the download xml task!,  url = " + url);
            } catch (Exception e) {
                e.printStackTrace();
                 Log.e("Exception occurs when execute the download xml task!,  url = " + url);
            }
           
            return null;
        }

        @Override
        protected void onPostExecute(XmlPage result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so renderView may touch views directly.
            activity.renderView(result);
        }
	}
	final void renderView(XmlPage result) {
        // The dialog is dismissed before any early return, so a failed or rejected response never
        // leaves the spinner up.
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
	        mProgressDialog.dismiss();
	    }
	    if(result == null){
	        ToastUtil.ToastShort(this, "获取会员信息失败");
	        return;
	    }
	    View vipAppLy = findViewById(R.id.member_layout_special);
		// The upgrade block becomes visible whenever a page arrived, whatever the current level,
		// even if the template is rejected below.
		vipAppLy.setVisibility(View.VISIBLE);
        
		List<XmlBlock> blocks = result.getElements();
		// Exactly one block is accepted. With two blocks, for example, only a warning is logged,
		// and the price and orderUrl keep their earlier values.
		if (blocks== null || blocks.isEmpty() || blocks.size() != 1) {
			Log.w("The member ship xml template is not supported");
            return;
        }
		XmlBlock xmlBlock =null;
		if ((xmlBlock = blocks.get(0)) != null) {
		    int price = xmlBlock.getPrice();
	        String text = String.format(
                        getResources().getString(2131296621), price);
                memberSpecialPrice.setText(text);
                // The next tap on continue sends this URL to SpecialMemberTask.
                orderUrl = xmlBlock.getOrderUrl();
        }
	}

	@Override
	public void onStatus(XmlResponse response) {
		// A null response from the task is reported as a failed upgrade.
		if (response == null) {
			ToastUtil.ToastShort(getApplicationContext(),
					"开通咪咕特级会员失败");
			return;
		} else {
			// Code 0 means success: the level text is stored through AccountManager, and the
			// header refresh hides the upgrade block.
			if (response.getResponse_code() == 0) {
				ToastUtil.ToastShort(getApplicationContext(),
						"开通咪咕特级会员成功");
				AccountManager.setMemberLevel(this,
						"特级会员");
				memberLevel = MEMBER_SPECIAL;
				updateMemberStauts();
			} else if (response.getResponse_code() == 4004
					|| response.getResponse_code() == 2016
					|| response.getResponse_code() == 117) {// 重复
				// These three codes share the already-a-member toast and leave memberLevel
				// unchanged.
				ToastUtil.ToastShort(getApplicationContext(),
						"你已经是咪咕特级会员，无需重复开通");
			} else if (response.getResponse_code() == 2005) {
				// Code 2005 gets its own toast; every other nonzero code gets the generic failure
				// message.
				ToastUtil.ToastShort(getApplicationContext(),
						"用户已停机");
			} else {
				ToastUtil.ToastShort(getApplicationContext(),
						"开通咪咕特级会员失败");
			}
		}

	}

}
