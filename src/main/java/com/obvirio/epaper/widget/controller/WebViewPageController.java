/*
 * Hosts a WebView in a controller: it sets the view up with JavaScript on, single-column layout
 * and a text size, then sends each clicked link to an in-app screen, the browser or the same view,
 * based on markers such as "x_type=..." in the address. When a page finishes loading, injected
 * script passes the page's HTML back through the local_obj bridge. That HTML is parsed with Jsoup
 * and, on the UI thread, fills the shared WebPageElementInfo (title, first image, online link,
 * share link and big-image list), which is then handed to obtainWebElement. Music and MV links
 * need the user to be online and may show a reminder dialog first. initView has to run before
 * loadUrl, because the web view and progress views are looked up there.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvirio.epaper.R;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.activities.AbstractMusicInfoActivity;
import com.obvirio.epaper.magazine.activities.BigImgScanPageActivity;
import com.obvirio.epaper.magazine.activities.MagazineListInfoActivity;
import com.obvirio.epaper.magazine.activities.MemberShipActivity;
import com.obvirio.epaper.magazine.activities.OnlineReadActivity;
import com.obvirio.epaper.magazine.activities.Player;
import com.obvirio.epaper.magazine.activities.SettingActivity;
import com.obvirio.epaper.magazine.api.MvApi;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.widget.MediaPlayReminderDialog;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewPageController extends ViewBaseController {
	WebView mWebview;
	private LinearLayout mProgressLayout;
	private ProgressBar mLoadingProgressBar;
	private TextView mLoadingProgressText;
	AccountManager mAccountManager;
  /**
   * Null until the first extraction. It is then reused and overwritten after every page, and read
   * by the vp/na and big_img link branches.
   */
  WebPageElementInfo mWebElement;
	MagPrefs mMagPrefs;
	private ConfigManager mConfigManager;

	/**
	 * The layout id is passed only when blLoadLayout is true; otherwise -1 goes to the base class.
	 */
	public WebViewPageController(Activity activity, View layoutView,
			boolean blLoadLayout) {
		super(activity, layoutView, R.id.webview_page,
				blLoadLayout ? R.layout.webview_content_layout : -1);
	}
	
  

	@Override
	protected void initView() {
		initWebView();
		initLogin();
	}
	
	 /**
	  * A non-null result makes initWebView use that size instead of the stored font setting.
	  */
	 public WebSettings.TextSize getFontType() {
		 return null;
	 }
   public WebPageElementInfo getmWebElement() {
        return mWebElement;
    }
  public void setmWebElement(WebPageElementInfo mWebElement) {
        this.mWebElement = mWebElement;
    }
  /**
   * Called on the UI thread each time the bridge has refilled mWebElement; the body here is empty.
   */
  public void obtainWebElement(WebPageElementInfo webElement) {
    
  }

	/**
	 * Successful logins do nothing here. Failures from autoLogin in the music and MV branches come
	 * back through this listener.
	 */
	private void initLogin() {
		mMagPrefs = new MagPrefs(mActivity);
		mAccountManager = new AccountManager(mActivity);
		mAccountManager
				.setOnUserLoginListener(new AccountManager.OnUserLoginLisenter() {

					@Override
					public void onAccountLoginSuccees(UserInfo account) {
					}

					@Override
					public void onTokenLoginSuccess(UserInfo account) {
					}

					@Override
					public void onAccountLoginFail(int code, Object object) {
						// Any failure code except 6 opens the account screen; code 6 leaves the
						// user on the page.
						if (code != 6) {
							launchToLogin();
						}
					}

					@Override
					public void onTokenLoginFail(int code, Object object) {
						if (code != 6) {
							launchToLogin();
						}
					}
				});
	}

	void launchToLogin() {
		Intent intent = new Intent();
		intent.setClass(mActivity, AccountManagementActivity.class);
		mActivity.startActivity(intent);
	}

	private void initWebView() {
		mProgressLayout = (LinearLayout) mView
				.findViewById(R.id.progress_bar_layout);
		mLoadingProgressBar = (ProgressBar) mView
				.findViewById(R.id.progress);
		mLoadingProgressText = (TextView) mView
				.findViewById(R.id.loading);

		mWebview = (WebView) mView.findViewById(R.id.webview);
		WebSettings webSetting = mWebview.getSettings();
		webSetting.setSupportZoom(false);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDefaultTextEncodingName("UTF-8");
		webSetting.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		if (getFontType() != null) {
			mWebview.getSettings().setTextSize(getFontType());
    } else {
      mConfigManager = new ConfigManager(mActivity);
    	if(mConfigManager!=null)
			{
      	// The stored font string is matched against the font_size_set_items entries in
      	// onFontChangedWebView.
      	String fontSize = mConfigManager.getFontSettingValue();
      	onFontChangedWebView(mWebview, fontSize);
      }
    }
		// The name local_obj must match the object that the script injected in onPageFinished
		// calls.
		mWebview.addJavascriptInterface(new InJavaScriptLocalObj(this),
				"local_obj");
		mWebview.setWebChromeClient(new WebChromeClient() {
			// A non-empty alert message is treated as page HTML. confirm() sits in finally so the
			// page's alert call returns even if parsing throws. An empty message falls back to the
			// default handling.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final android.webkit.JsResult result) {
				boolean markHandled = true;
				String txt = message;

				if (!TextUtils.isEmpty(txt)) {
					try {
						InJavaScriptLocalObj obj = new InJavaScriptLocalObj(
								WebViewPageController.this);
						obj.showSource(txt);
					} finally {
						result.confirm();
					}
				} else {
					markHandled = super.onJsAlert(view, url, message, result);
				}
				return markHandled;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress from 6 to 99 hides the page behind the spinner. Values of 5 or less,
				// and 100, change nothing here; showWebView in onPageFinished brings the page
				// back.
				if (newProgress > 5 && newProgress < 100) {
					showProgressInfoView(true);
				}
			}

		});

		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showWebView();
				// Runs asynchronously: the HTML comes back later through showSource on another
				// thread.
				view.loadUrl("javascript:window.local_obj.showSource('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
        // This runs before the bridge's UI-thread task can run, so mWebElement still holds the
        // previous page's values, or null.
        WebViewPageController.this.onWebPageFinished();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showLoadError();
			}

			// Checks run in order on substrings. For example, "x_type=webview" is tested before
			// "x_type=web" because it contains it; swapped, webview links would open in the
			// browser. Every path returns true, so the view never navigates by itself, and
			// in-place loads go through view.loadUrl.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				Log.d("header", "webview shouldOverrideUrlLoading() ");
				if(url.contains("x_type=vp")||url.contains("x_type=na"))
				{

					if (mWebElement!=null&&!TextUtils.isEmpty(mWebElement.magOnlineUrl))
					{
						// magOnlineUrl comes from cutOutUrlFromContent, which ends in
						// "&x_type=online", so this recursive call lands in the online branch and
						// opens OnlineReadActivity.
						shouldOverrideUrlLoading(view,mWebElement.magOnlineUrl);
						
					} else
					{
						Intent intent = new Intent(mActivity,
								MagazineListInfoActivity.class);
						Bundle extras = new Bundle();
            extras.putString("url", url);
            extras.putString("mode", "mode");
            intent.putExtras(extras);

            mActivity.startActivity(intent);
					}
				}
				else if(url.contains("x_type=online"))
				{
					Intent intent = new Intent(mActivity,
							OnlineReadActivity.class);
					Bundle extras = new Bundle();
					extras.putString("onlineurl", url);
					intent.putExtras(extras);
					mActivity.startActivity(intent);
				} else if (url.contains("x_type=music")
						|| url.contains("mig.do")) {
					// Nothing happens unless the host is an AbstractMusicInfoActivity. The link is
					// stored on it before the reminder dialog or the order call.
					if (mActivity instanceof AbstractMusicInfoActivity) {
						((AbstractMusicInfoActivity) mActivity)
								.setSong_Page_Url(url);
						if (AccountManager.isOnline(mActivity)) {
							if (mMagPrefs.isNeedRemindForMusicListen()) {
								new MediaPlayReminderDialog(mActivity,
										mMusicRemindDialogListener).show();
							} else {
								loadMusicOrder();
							}
						} else {
							// While offline the link is not followed. The outcome goes to the
							// login listener, which may open the account screen.
							mAccountManager.autoLogin(0, true);
						}
					}
				} else if (url.contains("x_type=vip")) {
					// 跳转到会员详情界面
					Intent intent = new Intent();
					intent.setClass(mActivity,MemberShipActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("memberLevel", 3);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				} else if (url.contains("x_type=webview")) {
					view.loadUrl(url);
				}
				else if (url.contains("x_type=web")) {
					//外部浏览器打开地址
					Common.openUrlByBrowser(mActivity, url);
				}
				else if(url.contains("x_type=mv"))
				{

					// Same pattern as music, but with its own dialog listener that passes this
					// link to gotoMvPage.
					if (AccountManager.isOnline(mActivity)) 
					{
						if (mMagPrefs.isNeedRemindForMusicListen()) {
							new MediaPlayReminderDialog(mActivity,
									new OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												// 确定按钮
												dialog.dismiss();
												if (mMagPrefs
														.isNeedRemindForMusicListenByWifiSetting()) {
													Intent intent = new Intent();
													intent.setClass(
															mActivity,
															SettingActivity.class);
													mActivity
															.startActivity(intent);
												} else {
													gotoMvPage(mActivity,url);
												}
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												dialog.dismiss();
												break;
											default:
												break;
											}
										}
									}).show();
						} else {
							gotoMvPage(mActivity,url);
						}
					}
					else
					{
						mAccountManager.autoLogin(0, true);
					}
					return true;
				}
				
				else if(url.contains("x_type=big_img"))
				{
					// 文中大图：用本页收集到的大图地址打开大图浏览，从点中的那张开始（序号从 1 起）
					if (mWebElement != null && mWebElement.mBigImgsUrls != null) {
						Intent intent = new Intent(mActivity, BigImgScanPageActivity.class);
						intent.putStringArrayListExtra("urls", mWebElement.mBigImgsUrls);
						// Positions count from 1: with no match, indexOf gives -1, so the viewer
						// gets 0.
						intent.putExtra("index", mWebElement.mBigImgsUrls.indexOf(url.trim()) + 1);
						intent.putExtra("title", mWebElement.webTitle);
						intent.putExtra("url", mWebElement.wabShareUrl);
						mActivity.startActivity(intent);
					}
					return true;
				}
				else if (url.contains("sjb")) {
					// Any address containing "sjb" loads in place, but only after all the x_type
					// markers have been checked.
					view.loadUrl(url);
				}
				else {
					Common.openUrlByBrowser(mActivity, url);
				}
				return true;

			}
		});
	}

	/**
	 * On confirm, the wifi-reminder preference decides: when set it opens settings instead of
	 * playing; cancel only closes the dialog.
	 */
	OnClickListener mMusicRemindDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// 确定按钮
				dialog.dismiss();
				if (mMagPrefs.isNeedRemindForMusicListenByWifiSetting()) {
					Intent intent = new Intent();
					intent.setClass(mActivity, SettingActivity.class);
					mActivity.startActivity(intent);
				} else {
					loadMusicOrder();
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Does nothing when the host activity is not a music activity.
	 */
	void loadMusicOrder() {
		if (mActivity instanceof AbstractMusicInfoActivity) {
			((AbstractMusicInfoActivity) mActivity).loadMusicOrder();
		}
	}

	/**
	 * Keeps the raw address in url for later extraction and for relative links, but loads the
	 * version with parameters added by buildHttpParams. The view is shown at once;
	 * onProgressChanged then hides it while loading.
	 */
	public void loadUrl(String pUrl) {
		url = pUrl;
		NetConnection netConnection = new NetConnection(mActivity);
		String loadUrl = netConnection.buildHttpParams(pUrl);
		mWebview.loadUrl(loadUrl);
		showWebView();
	}

	public void showLoadError() {
		mWebview.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		mLoadingProgressBar.setVisibility(View.GONE);
		mLoadingProgressText.setText(R.string.loading_error);
	}
	/**
	 * Uses the same layout as showLoadError, but with caller-supplied text.
	 */
	public void setInfo(String info)
	{

		mWebview.setVisibility(View.GONE);
		mProgressLayout.setVisibility(View.VISIBLE);
		mLoadingProgressBar.setVisibility(View.GONE);
		mLoadingProgressText.setText(info);
	}

	/**
	 * true shows the spinner panel over a hidden page; false shows the page and hides the panel.
	 * Both set the bar visible and the loading text.
	 */
	public void showProgressInfoView(boolean isRecircleLoading) {
		mWebview.setVisibility(isRecircleLoading ? View.GONE : View.VISIBLE);
		mProgressLayout
				.setVisibility(isRecircleLoading ? View.VISIBLE : View.GONE);
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		mLoadingProgressText.setText(R.string.loading_magazineContent);
	}

	public void showWebView() {
		mProgressLayout.setVisibility(View.GONE);
		mWebview.setVisibility(View.VISIBLE);

	}

	/**
	 * Set only by loadUrl, so in-place navigations through view.loadUrl leave it unchanged.
	 * Extraction is skipped while it is empty.
	 */
	public String url = null;
    public void onWebPageFinished(){
    	
    }
	String getBasicUrlFromFullUrl(String url) {
		String capBasicUrl = null;
		final String  magurl=url;
		int capBasicIndex = magurl.indexOf("html");
		// An address without "html" is kept whole.
		if (capBasicIndex < 0) {
			return magurl;
		}
		capBasicUrl = magurl.subSequence(0, capBasicIndex + 4).toString();

		return capBasicUrl;
	}
  /**
   * Returns null rather than an empty list when no element has an x_type containing big_img. Only
   * hrefs that also contain "x_type=big_img" are kept, trimmed, so they match the trimmed click
   * address.
   */
  public ArrayList  getBigImgUrlsFromDoc(Document doc) {
    Elements burlEl = doc.getElementsByAttributeValueContaining("x_type",
        "big_img");
    if (burlEl==null || burlEl.isEmpty()) {
      return null;
    }
    
    ArrayList bigImgs=new ArrayList();
    for (Element elm : burlEl) {
      String tempUrl = elm.attr("href");
      if (tempUrl != null && tempUrl.contains("x_type=big_img")) {
        bigImgs.add(tempUrl.trim());
      }
    }
    return bigImgs;
  }
	final String getWebUrlFromDoc(Document doc) {
		String capBasicUrl=url;
		if (mWebview!=null) {
		  capBasicUrl = mWebview.getUrl();
		  Log.d("share", "getWebUrlFromDoc() currentUrl = "+capBasicUrl);
        }

		String webUrl = null;
		int capBasicIndex = capBasicUrl.lastIndexOf('/');
		capBasicUrl = capBasicUrl.substring(0, capBasicIndex);
		Elements burlEl = doc.head().select("META");
		for (Element elm : burlEl) {
			if ("wap_url".equalsIgnoreCase(elm.attr("name"))) {
				webUrl = capBasicUrl + "/" + elm.attr("content");
				break;
			}
		}
        String ret=null;
		if (!TextUtils.isEmpty(webUrl)) {
		        ret=webUrl;
        }else
        {
        	ret=getBasicUrlFromFullUrl(url);
        }

		return ret;

	}
	/**
	 * Takes the first META named online, ignoring case. Returns null when there is none, and ""
	 * when its content lacks the marker.
	 */
	final String getWebOnlineUrlFromDoc(Document doc) {
		String onlineUrl = null;

			Elements burlEl = doc.head().select("META");
			for (Element elm : burlEl) {
				if ("online".equalsIgnoreCase(elm.attr("name"))) {
					onlineUrl = cutOutUrlFromContent(elm.attr("content"));
					break;
				}
			}
		return onlineUrl;
	}
	private String cutOutUrlFromContent(String content) {
		String ret = "";
		int index = content.indexOf("&x_type=online");

		if (index >= 0) {
			ret = content.subSequence(0, index + 14).toString();
		}
		return ret;
	}

	final String getWebFirstImgUrlFromDoc(Document doc) {
		String capBasicUrl = url;
		String webFirstImgUrl = null;
		if (!TextUtils.isEmpty(capBasicUrl)) {
			capBasicUrl = capBasicUrl.substring(0,
					capBasicUrl.lastIndexOf('/') );
			Element element = doc.body().select("img").first();
			if (element != null) {
				String imgUrl = element.attr("src");
				
				if (!TextUtils.isEmpty(imgUrl) && !imgUrl.contains("http://")) {
					webFirstImgUrl = capBasicUrl + "/" + imgUrl;
				}
			}
		}
		return webFirstImgUrl;
	}

	/**
	 * 设置字体
	 * 
	 * @param view
	 */
	private void onFontChangedWebView(WebView view, String fontSize) {
		if (view != null) {
			String[] items = mActivity.getResources().getStringArray(
					R.array.font_size_set_items);
			// Entries 0 and 2 pick larger and smaller; anything else, including entry 1 or null,
			// gives normal. The array needs at least three entries.
			if (items[0].equals(fontSize)) {
				// 大
				view.getSettings().setTextSize(TextSize.LARGER);
			} else if (items[2].equals(fontSize)) {
				// 小
				view.getSettings().setTextSize(TextSize.SMALLER);
			} else {
				view.getSettings().setTextSize(TextSize.NORMAL);
			}
		}
	}

	/**
	 * Holds the controller so that parsing results can be written back into its fields.
	 */
	final class InJavaScriptLocalObj {
		final WebViewPageController controller;

		InJavaScriptLocalObj(WebViewPageController pController) {
			controller = pController;
		}

		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public final void showSource(String html) {
			// The page's script calls in on a thread of its own, where the page is parsed; the
			// web view answers only on the main thread.
			final Document doc = Jsoup.parse(html);
			controller.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Every field is overwritten, so a page without big images sets mBigImgsUrls
					// back to null.
					if (!TextUtils.isEmpty(controller.url)) {
						if (controller.mWebElement==null) {
							controller.mWebElement = new WebPageElementInfo();
			            }
						controller.mWebElement.webTitle = controller.mWebview.getTitle();
		        controller.mWebElement.firstImgUrl = controller
		            .getWebFirstImgUrlFromDoc(doc);
						controller.mWebElement.magOnlineUrl = controller
		            .getWebOnlineUrlFromDoc(doc);
						controller.mWebElement.wabShareUrl = controller
		            .getWebUrlFromDoc(doc);
		        controller.mWebElement.mBigImgsUrls=controller.getBigImgUrlsFromDoc(doc);
						controller.obtainWebElement(controller.mWebElement);
					}
				}
			});
		}
	}

	/**
	 * Plain holder filled by the bridge; wabShareUrl is what the big-image viewer receives as its
	 * "url" extra.
	 */
	public static class WebPageElementInfo {
	    public String firstImgUrl;
	    public String webTitle;
	    public String magOnlineUrl;
	    public String wabShareUrl;
	    public ArrayList mBigImgsUrls;
	}

  /**
   * Asks MvApi for the play address. Only a successful, refreshing result is handled: an empty
   * address shows a toast, and otherwise Player starts with it as "url". Any other result does
   * nothing here.
   */
  public void gotoMvPage(final Context context,String url) {
        new MvApi().getMvInfo(context,url,new LoadDataBaseRequest(context,
                true, "") {
            @Override
            public void onFinish(AsyncResult asyncResult) {
                super.onFinish(asyncResult);
                if (asyncResult != null && asyncResult.isSuccess()
                        && asyncResult.isRefresh()) {
                    String playUrl=(String)asyncResult.getObj();
                    if(TextUtils.isEmpty(playUrl)){
                        ToastUtil.ToastShort(mContext, "此MV不支持播放！");
                    }
                    else{
                        Intent intent = new Intent();
                        intent.setClass(context, Player.class);
                        Bundle extras = new Bundle();

                        extras.putString("url",playUrl);
                        intent.putExtras(extras);
                        context.startActivity(intent);
                    }


                }

            }

        });

    }
}
