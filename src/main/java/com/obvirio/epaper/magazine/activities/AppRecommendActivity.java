/*
 * Screen that lists recommended apps in a grid, loaded from a remote XML page. If the network
 * check passes, a background task fetches and parses the page while a progress dialog is shown.
 * Each item inside a block becomes an ApkInfo with title, image URL and download URL. The list is
 * then handed to an adapter that also handles grid item clicks. With no network, the error dialog
 * opens instead, and a failed fetch ends in a failure toast.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.AppRecommendAdapter;
import com.obvirio.epaper.magazine.entity.ApkInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.ParserException;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AppRecommendActivity extends com.obvirio.epaper.account.activities.BaseActivity{

	private Button btnBack;
	GridView gridView;
	AppRecommendAdapter adapter;
	List apks;
	ProgressDialog mProgressDialog;

	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;

	private void initData(){
		// Views are cleared before each load and bitmaps are cached in memory as RGB_565, which
		// takes 2 bytes per pixel against 4 for ARGB_8888.
		mOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		if(Common.checkNetWorkState(AppRecommendActivity.this)){
			GetApkInfoAsyncTask task = new GetApkInfoAsyncTask(AppRecommendActivity.this,AppRecommendActivity.this);
			// From Honeycomb on, execute() runs tasks one after another, so the thread pool is
			// requested explicitly there.
			if(Utils.isHoneycombOrHigher()){
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}else{
				task.execute(new String[0]);
			}
		} else {
			openNetErrDialog();
		}
	}
	/**
	 * initView must run before initData, because the task's result handler writes to gridView.
	 */
	private void initView(){
		btnBack = (Button)findViewById(R.id.btn_title_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView)findViewById(R.id.app_gridview);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		setContentView(R.layout.activity_app_recommend);
		initView();
		initData();
	}


	/**
	 * Runs on the outer activity: its constructor opens the progress dialog on the UI thread,
	 * doInBackground fetches and parses, and onPostExecute fills the grid.
	 */
	class GetApkInfoAsyncTask extends AsyncTask<String, Void, XmlPage>
	{
		private final AppRecommendActivity activity;

		public GetApkInfoAsyncTask(AppRecommendActivity cont,Context activity)
		{
			this.activity = cont;
			// The dialog is stored on the activity's mProgressDialog field so that onPostExecute
			// can dismiss it. Cancelling closes the dialog but leaves the task running.
			this.activity.mProgressDialog = new ProgressDialog(activity);
			this.activity.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
				}
			});
			this.activity.mProgressDialog.setCancelable(true);
			this.activity.mProgressDialog.setMessage(this.activity.getResources().getString(R.string.processing));

			this.activity.mProgressDialog.show();
		}

		/**
		 * Returns null on any connection, parser or other failure after logging it, which
		 * onPostExecute turns into the failure toast.
		 */
		protected XmlPage doInBackground(String[] params)
		{
			XmlPage page = null;
			StringBuilder url = new StringBuilder();
			url.append("http://magazine.example:881/ossnaif");
			url.append("/naif/aw.do");

			Log.e("query update url = " + url);
			NetConnection conn = new NetConnection(this.activity);
			try
			{
				InputStream urlStream = conn.requestGetInputStream(url.toString());
				// The stream returned by printInputStream replaces the original and is the one
				// passed to the parser.
				urlStream = Common.printInputStream(urlStream);
				PageTypeXmlParser parseType = new PageTypeXmlParser();
				page = (XmlPage) parseType.parse(urlStream);
			}
			catch (ConnectionException e)
			{
				e.printStackTrace();
				Log.w((new StringBuilder()).append("NetworkConnectionException occurs when execute load online news MsgType = ").append(e.getMsgType()).append(", url = ").append(url).toString());
			}
			catch (ParserException e)
			{
				e.printStackTrace();
				Log.w((new StringBuilder()).append("ParserException occurs when execute the download xml task!,  url = ").append(url).toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.w((new StringBuilder()).append("Exception occurs when execute the download xml task!,  url = ").append(url).toString());
			}

			return page;
		}

		@Override
		protected void onPostExecute(XmlPage xmlPage) {
			try {
				// The dialog is dismissed first, so it closes on both success and failure.
				if (this.activity.mProgressDialog != null && this.activity.mProgressDialog.isShowing())
					this.activity.mProgressDialog.dismiss();
				// A page that parsed but is not marked as a response is treated like a failure.
				if(xmlPage != null && xmlPage.isResponse()) {
					List elementList = xmlPage.getElements();
					NetConnection conn = new NetConnection(activity);
					apks = new ArrayList();
					adapter = new AppRecommendAdapter(activity);
					for(Object object :elementList){
						XmlObject xmlObject = (XmlObject) object;
						// Only blocks at the top level are read, and within them only item
						// elements. Items placed directly at the top level are skipped.
						if(xmlObject.getType() == XmlObject.TYPE_BLOCK){
							List itemList = ((XmlBlock)xmlObject).getElements();
							for(Object ObegeInItem:itemList){
								XmlObject InItem = (XmlObject) ObegeInItem;
								if(InItem.getType() == XmlObject.TYPE_ITEM){
									XmlItem item = (XmlItem) InItem;
									// The image path goes through the connection's parameter
									// builder before the adapter uses it.
									String imgurl = conn.buildHttpParams(item.getImg());
									ApkInfo info = new ApkInfo();
									info.setTitle(item.getTitle());
									info.setImgUrl(imgurl);
									info.setDownloadUrl(item.getHref());
									apks.add(info);
								}
							}
						}

					}

					adapter = new AppRecommendAdapter(activity);
					adapter.init(apks, mImageLoader, mOptions);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(adapter);
				} else {
					ToastUtil.ToastLong(activity, "获取应用失败！");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
