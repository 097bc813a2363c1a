/*
 * Full-width popup at the top of the parent's window that shows a page in a WebView. The caller
 * passes a URL or path to setWebViewData, which sets up the WebView and starts the load, and opens
 * it with showMagReaderView. The Menu key, or any key while it is not showing, closes it.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.obvirio.epaper.R;

/**
 * 地图页
 */
public class MagReaderView extends PopupWindow {
	private View custom_menu;
	private View mParent;
	private WebView mWebView;

	@SuppressWarnings("deprecation")
	public MagReaderView(Context context, View parent) {
		super(context);
		mParent = parent;

		LayoutInflater mInflater = LayoutInflater.from(context);
		custom_menu = mInflater.inflate(R.layout.mag_reader_map, null);
		custom_menu.setFocusableInTouchMode(true);
		custom_menu.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Dismisses and consumes Menu, or any key once the popup is no longer showing;
				// other keys pass to the WebView.
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						|| !MagReaderView.this.isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		mWebView = (WebView) custom_menu.findViewById(R.id.webview);

		setContentView(custom_menu);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.mag_category));
		setFocusable(true);
		update();
	}
	
	/**
	 * The settings are applied again on every call before loading: zoom off, no cache so each load
	 * is fetched fresh, UTF-8 as default text encoding, single-column layout and larger text.
	 */
	public void setWebViewData(String path) {
		WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        settings.setTextSize(TextSize.LARGER);
        mWebView.loadUrl(path);
	}

	/**
	 * Opens at the top-left of the parent's window only if it is not already showing.
	 */
	public void showMagReaderView() {
		if (this != null && !isShowing()) {
			showAtLocation(mParent, Gravity.TOP, 0, 0);
		}
	}
}
