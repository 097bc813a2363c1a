/*
 * Shows the screen for opening the ring-back tone service. On create it fetches an offer page in
 * the background and fills one or two price rows from it. Tapping a row's button sends that row's
 * order request. getTonePageTask builds the request from the account phone, parses a page and
 * hands it to adapterPage, which binds each item's price and order URL to an OpenToneListener.
 * That listener starts OpenTonePageTask, whose response code either shows a toast or records the
 * tone and member level, returns RESULT_OK and closes. Both tasks share the activity's
 * mProgressDialog field: each replaces it with a new shown dialog when constructed and dismisses
 * whichever dialog the field holds when it ends.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ResponseTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;

import java.io.InputStream;
import java.util.List;

public class OpenToneActivity extends BaseActivity {

    /**
     * The two price rows, made visible by adapterPage only for the item types present in the page.
     */
    private LinearLayout layout_0, layout_1;
    private TextView title_header_mid, txt_price0, txt_price1;
    /**
     * Package-visible so OpenToneListener can tell, by identity, which row's button was tapped.
     */
    Button btn_0, btn_1;
    /**
     * Written by each task's constructor and dismissed in that task's onPostExecute, reached
     * through the task's activity reference.
     */
    ProgressDialog mProgressDialog;
    private Button btn_header_left;

    private ImageView img_divider2, img_divider1;
    
	public static final String CACHE_NAME_GET_TONE = "get_tone.xml";
    public static final String CACHE_NAME_OPEN_TONE = "open_tone.xml";

    /**
     * Accepts only a page with exactly one block holding at least one item; anything else is
     * logged and leaves the screen unchanged. Items with cType 0 fill the first row and those with
     * cType 1 the second, each button getting a listener bound to that item's order URL; other
     * types are ignored.
     */
    @SuppressWarnings("unchecked")
	final void adapterPage(final XmlPage page) {
		if (null != page) {	
			List<XmlBlock> tmp = (List<XmlBlock>)page.getElements();
			if( null==tmp || tmp.isEmpty() || tmp.size()!=1 ) {
				Log.w("The subscribe entry category xml template is not supported");
				return;
			}
			
			XmlBlock xmlBlock = (XmlBlock)tmp.get(0);
			List<XmlItem> xmlItems =  (List<XmlItem>)xmlBlock.getElements();
			if( null==xmlItems || xmlItems.isEmpty() ) {
				Log.w("The subscribe entry category xml template is not supported");
				return;
			}
			
			for (int i = 0; i < xmlItems.size(); i++) {
				XmlItem xmlItem = (XmlItem)xmlItems.get(i);
				
				// A single type-0 item leaves divider2 shown and divider1 hidden, and a single
				// type-1 item the reverse. With several items the last one processed decides,
				// until the two-item check below.
				if (xmlItem.getcType() == 0) {
					// 普通会员开通彩铃选项
					layout_0.setVisibility(View.VISIBLE);					
					txt_price0.setText(String.valueOf(xmlItem.getPrice())+"元");
					btn_0.setOnClickListener(new OpenToneListener(OpenToneActivity.this, xmlItem.getOrder_url()));										
					img_divider2.setVisibility(View.VISIBLE);
					img_divider1.setVisibility(View.INVISIBLE);
				} else if (xmlItem.getcType() == 1) {
					// 高级会员开通彩铃选项
					layout_1.setVisibility(View.VISIBLE);					
					txt_price1.setText(String.valueOf(xmlItem.getPrice())+"元");
					btn_1.setOnClickListener(new OpenToneListener(OpenToneActivity.this, xmlItem.getOrder_url()));
					// 线段
					img_divider2.setVisibility(View.INVISIBLE);
					img_divider1.setVisibility(View.VISIBLE);
				}
			}

			// 两项都有时显示两条线段
			if (xmlItems.size() == 2) {
				img_divider2.setVisibility(View.VISIBLE);
				img_divider1.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Must run after setContentView so findViewById finds these views; the header's left button
	 * just finishes the activity.
	 */
	private void initView() {
		title_header_mid = (TextView) findViewById(R.id.title_header_mid);
		btn_header_left = (Button) findViewById(R.id.btn_header_left);
		layout_0 = (LinearLayout) findViewById(R.id.layout_0);
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		txt_price0 = (TextView) findViewById(R.id.txt_price0);
		txt_price1 = (TextView) findViewById(R.id.txt_price1);
		btn_0 = (Button) findViewById(R.id.btn0);
		btn_1 = (Button) findViewById(R.id.btn1);
		img_divider2 = (ImageView) findViewById(R.id.divider2);
		img_divider1 = (ImageView) findViewById(R.id.divider1);

		btn_header_left.setVisibility(View.VISIBLE);
		title_header_mid.setText("开通彩铃");
		btn_header_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getApp().addActivity(OpenToneActivity.this);
        setContentView(R.layout.open_tone);
        initView();
        // 获取彩铃信息
		getTonePageTask task = new getTonePageTask(OpenToneActivity.this, this);
		if (Utils.isHoneycombOrHigher()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://magazine.example:881/ossnaif/naif/ot.do", CACHE_NAME_GET_TONE);
		} else {
			task.execute("http://magazine.example:881/ossnaif/naif/ot.do", CACHE_NAME_GET_TONE);
		}

    }
    
   // 点击开通所带的参数
 	static class OpenToneListener implements OnClickListener {

 		/**
 		 * The activity is used both to compare the tapped view against its two buttons and to host
 		 * the order task; url is the order URL of the item this listener was made for.
 		 */
 		final OpenToneActivity activity;
 		
 		private String url;
 		
 		public OpenToneListener(OpenToneActivity father,String url) {		
 			this.activity=father;
 			this.url=url;
 		}

 		public void onClick(View view) {
 			// type is "0" for btn_0, "1" for btn_1, and stays "0" for any other view; it travels
 			// as the second task parameter and later picks the stored member level.
 			String type=new String("0");
 			if (view == activity.btn_0){
 				type = "0";
 			} else if (view == activity.btn_1) {
 				type = "1";
 			}
 			// Each tap creates a new task, which replaces the activity's progress dialog with a
 			// fresh one.
 			OpenTonePageTask task = new OpenTonePageTask(activity,activity);
 			if (Utils.isHoneycombOrHigher()) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, type);
			} else {
				task.execute(url, type);
			}
			
 		}
 	}
    
	/**
	 * 获取彩铃信息 
	 */
	static class getTonePageTask extends AsyncTask<String, Integer, XmlPage> {
		String url;
		String cacheFileName;
		final OpenToneActivity activity;

		/**
		 * Runs on the caller's thread before execute, so the dialog is already showing when the
		 * work starts; cancelling it only dismisses the dialog and does not stop the task.
		 */
		public getTonePageTask(OpenToneActivity father,
				Context theContext) {
			this.activity=father;
			
			activity.mProgressDialog = new ProgressDialog(theContext);
			activity.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			activity.mProgressDialog.setCancelable(true);
			activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.wait_tip));
			activity.mProgressDialog.show();
		}

		/**
		 * params[0] is the base URL and params[1] the cache name. The account phone, encoded with
		 * DESPlus, is appended as the mbe parameter, after "&" when the URL already holds "?" and
		 * after "?" otherwise: "a/ot.do" becomes "a/ot.do?mbe=…" and "a/ot.do?x=1" becomes
		 * "a/ot.do?x=1&mbe=…". Any exception or a null stream yields null.
		 */
		@Override
		protected XmlPage doInBackground(String... params) {
			XmlPage ret = null;
			url = params[0];
			cacheFileName = params[1];
			
			NetConnection netCon = new NetConnection(activity);
			InputStream inputStream = null;
			String member_id = AccountManager.getUserPhone(activity);
			StringBuilder theURLTemp = new StringBuilder();
	        theURLTemp.append(url);
	        if (theURLTemp.indexOf("?") == -1) {
				theURLTemp.append("?");
			} else {
				theURLTemp.append("&");
			}
	        theURLTemp.append("mbe=")
            .append(DESPlus.encode(member_id));
	        
	     	try {	           
	            inputStream = netCon.requestGetInputStream(theURLTemp.toString());
	            // The stream returned by Common.printInputStream replaces the network stream and
	            // is the one parsed; a null result skips parsing and leaves ret null.
	            inputStream = Common.printInputStream(inputStream);     
	            IXmlParser xmlParser = new PageTypeXmlParser();
				if (null != inputStream) {
					ret = (XmlPage) xmlParser.parse(inputStream);					
				}
	            
			} catch (ConnectionException e) {
                e.printStackTrace();
                ret=null;
            }catch (Exception e) {
                e.printStackTrace();
                ret=null;
            }
	     	
	     	return ret;

		}
		/**
		 * Dismisses the dialog first, then checks isFinishing, then either binds the page or, on
		 * null, shows a try-again-later toast.
		 */
		@Override
		protected void onPostExecute(XmlPage result) {
			
			//Dismiss loading UI
			if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
				activity.mProgressDialog.dismiss();
			}

			if (activity.isFinishing()) {
				Log.w(getClass().getName()+" is finishing.");
				return;
			}
			if( null!=result ) {				
				activity.adapterPage(result);
			}else{
				ToastUtil.ToastShort(activity, "开通彩铃服务暂时无法提供服务，请稍后再试！");
			}


		}

	}
    
    /**
     * 点击开通按钮向服务器送请求
     */
	static class OpenTonePageTask extends AsyncTask<String, Integer, Integer> {
		String url;
		final OpenToneActivity activity;
		String type = null;
		/**
		 * Shows its own progress dialog on construction in the same way as getTonePageTask,
		 * replacing the activity's current one.
		 */
		public OpenTonePageTask(OpenToneActivity father,
				Context theContext) {
			this.activity=father;
			
			activity.mProgressDialog = new ProgressDialog(theContext);
			activity.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			activity.mProgressDialog.setCancelable(true);
			activity.mProgressDialog.setMessage(activity.getResources().getString(R.string.wait_tip));
			activity.mProgressDialog.show();
		}

		/**
		 * params[0] is the order URL, requested as is with no member parameter added. params[1] is
		 * the type, kept in the type field for onPostExecute. Returns the parsed response code; a
		 * null stream or any exception gives -1.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int ret = -1;
			url = params[0];
			  type = params[1];
			 NetConnection netCon = new NetConnection(activity);
			InputStream inputStream = null;
		
		     	try {	           
		            inputStream = netCon.requestGetInputStream(url);
		            inputStream = Common.printInputStream(inputStream);     
		            IXmlParser xmlParser = new ResponseTypeXmlParser();
					if (null == inputStream) {
						return -1;
					}
					XmlResponse responseXml = (XmlResponse)xmlParser.parse(inputStream);
					ret = responseXml.getResponse_code();
		            
				} catch (ConnectionException e) {
	                e.printStackTrace();
	                ret=-1;
	            }catch (Exception e) {
	                e.printStackTrace();
	                ret=-1;
	            }	     	
		     	Log.i("----------------subscribe response code = " + ret);
		     	return ret;

		}	
		/**
		 * Checks isFinishing before dismissing the dialog, the reverse of getTonePageTask's order.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			
			
			if (activity.isFinishing()) {
				Log.w(getClass().getName()+" is finishing.");
				return;
			}
			if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
				activity.mProgressDialog.dismiss();
			}
			String showStr = null;
			// Codes 0, 1 and 2 fall through to one success branch, which still shows its toast
			// after calling finish. The -1 from a failed request and any unlisted code reach the
			// default failure message.
			switch (result) {
			case 0:// 成功
			case 1:// 成功
			case 2:// 通知成功
				AccountManager.setTone(activity, true);
				showStr = "开通成功";	
				// type is null only if doInBackground never ran. Type "0" stores the
				// ordinary-member label and any other type the top-tier label.
				if (type != null) {					
					AccountManager.setMemberLevel(activity, type.equals("0") ? "普通会员" : "特级会员");
				}
				Intent intent = new Intent();
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();				
				break;
			case 4005:// 用户无此手机号码
				showStr = "无此手机号码";
				break;
			case 2000:// 用户不存在、用户已订购该业务或已开通会员服务
				showStr = "用户不存在、用户已订购该业务或已开通会员服务";
				break;
			case 2001:// 用户已经存在、用户未订购该业务或已退订
				showStr = "用户已经存在、用户未订购该业务或已退订";
				break;
			case 2004:// 用户已单向停机
				showStr = "用户已单向停机";
				break;
			case 2005:// 用户已停机
				showStr = "用户已停机";
				break;
			case 2006:// 用户预销户
				showStr = "用户预销户";
				break;
			case 2007:// 用户销户
				showStr = "用户销户";
				break;
			case 2014:// 用户已经是咪咕普通会员
				showStr = "用户已经是咪咕普通会员";
				break;
			case 2015:// 用户已经是咪咕高级会员
				showStr = "用户已经是咪咕高级会员";
				break;
			case 2016:// 用户已经是咪咕VIP会员
				showStr = "用户已经是咪咕VIP会员";
				break;
			case 3999:// 咪咕VIP会员服务暂未开通
				showStr = "咪咕VIP会员服务暂未开通";
				break;
			case 5999:// 落地方内部错误
				showStr = "落地方内部错误";
				break;
			default:// 其他错误
				showStr = "开通失败";
				break;
			}
			Toast.makeText(activity, showStr, Toast.LENGTH_SHORT).show();
		
		}

	}
	

}
