/*
 * Shows a notice web page and turns links with special x_type values into app actions instead of
 * page loads. The url comes from the launching intent's extras and is rewritten by
 * NetConnection.buildHttpParams before loading. A progress panel covers the page until loading
 * passes 50 percent. Link taps go through the WebViewClient, which may launch a partner activity
 * through vp_partnerParser and launchApp, open MagazineListInfoActivity, show a toast, or load the
 * link in place.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.ToastUtil;

/**
 * @Package com.obvirio.epaper.magazine.activities
 * @Description 用于显示WebNotice页
 */
public class NoticeActivity extends BaseActivity {

	private WebView mWebView;
	RelativeLayout web_layout;
	LinearLayout progress_ll;


	/**
	 * Starts the named activity only when the package manager knows it and it is exported;
	 * otherwise returns without doing anything.
	 */
	private void launchApp(String pck, String act) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName componentName = new ComponentName(pck, act);
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(componentName, 0);
			if (!info.exported) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// an unknown component is not launched
			return;
		}
		intent.setComponent(componentName);
		startActivity(intent);
	}

	/**
	 * Cuts the package and activity values out of a link. For
	 * ...&package=com.a&activity=com.a.Main, idx_pck lands just after the 8 characters of
	 * package=, the package stops at the next '&' giving com.a, and the activity gives com.a.Main.
	 */
	final void vp_partnerParser(String url) {
		int idx_pck = url.indexOf("package=") + 8;
		int idx_act = url.indexOf("activity=") + 9;
		String tmp_pck = url.substring(idx_pck);
		String tmp_act = url.substring(idx_act);
		// A parameter without a trailing '&' runs to the end of the url
		int idx_pck_end = (tmp_pck.contains("&") ? tmp_pck.indexOf("&") : tmp_pck.length()) + idx_pck;
		int idx_act_end = (tmp_act.contains("&") ? tmp_act.indexOf("&") : tmp_act.length()) + idx_act;
		launchApp(url.substring(idx_pck, idx_pck_end), url.substring(idx_act,
				idx_act_end));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		setContentView(R.layout.notice);
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		url = new NetConnection(this).buildHttpParams(url);
		Button rightBtn = (Button) findViewById(R.id.bt_menu_back);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoticeActivity.this.finish();
			}
		});
		
		progress_ll = (LinearLayout) this.findViewById(R.id.progress_ll);
		web_layout = (RelativeLayout) this.findViewById(R.id.web_layout);
		// The page stays hidden behind the progress panel until the chrome client reports more
		// than 50 percent, so a barely started page is not shown.
		progress_ll.setVisibility(View.VISIBLE);
		web_layout.setVisibility(View.GONE);

		mWebView = (WebView) findViewById(R.id.notice_webview);
		mWebView.loadUrl(url);
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress > 50) {
					progress_ll.setVisibility(View.GONE);
					web_layout.setVisibility(View.VISIBLE);
				}

			}
		});

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("------shouldOverrideUrlLoading url = " + url);
				if (url.contains("x_type=vp_partner")) {
					vp_partnerParser(url);
				} else if (url.contains("x_type=vp") || url.contains("x_type=na")){
					
					Intent mIntent = new Intent(NoticeActivity.this, MagazineListInfoActivity.class );  
				    Bundle mBundle = new Bundle();  
				    mBundle.putString( "url", url );  
				    mBundle.putString( "mode", "mode" );
				    mIntent.putExtras( mBundle );  
				    startActivity( mIntent );	
				}else if (url.contains("x_type=music")){
					ToastUtil.ToastShort(NoticeActivity.this, "请在杂志中试听");
					
				}
				
				else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(false);
		// Cached copies are used even when stale; the network is used only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setTextSize(WebSettings.TextSize.LARGER);

	}

	

}
