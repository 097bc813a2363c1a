/*
 * Shows one image, loaded from a URL passed in the intent, and lets the user zoom it with
 * on-screen zoom controls. setImage fetches the image on a worker thread. On the UI thread it then
 * scales the image up to at least 60% of the screen width and records that size as the zoom-out
 * floor. moreBig and moreSmall scale the shared layout params by zoomScale, bounded below by that
 * floor and above by twice the screen size, and toggle the zoom buttons at those limits.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.core.cache.BitmapCacheManagerImpl;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.ImageUtil;
import com.obvirio.epaper.magazine.utils.ToastUtil;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片浏览
 */
@Deprecated
public class ImageBrowserActivity extends BaseActivity {

	public static final String EXTRA_DATA_KEY = "imageUrl";
	private ImageView iv;
	private RelativeLayout.LayoutParams imageRp;
	private Drawable image;
	/**
	 * Screen size in pixels, read in onCreate; twice each value is the zoom-in limit.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Image size after the initial upscaling in setImage; moreSmall never sets a size below it.
	 */
	private int imageOriWidth, imageOriHeight;
	private float zoomScale = 1.5f;
	private ZoomControls zoomControls;

	/**
	 * 变大
	 */
	final void moreBig() {
		zoomControls.setIsZoomOutEnabled(true);
		// 判断是否可以放大
		int newW = (int) (imageRp.width * zoomScale);
		int newH = (int) (imageRp.height * zoomScale);
		// Both new sides must stay under twice the screen: on a 720x1280 screen a 480x640 image
		// grows to 720x960, then to 1080x1440.
		if (newW < screenWidth * 2 && newH < screenHeight * 2) {
			imageRp.width = newW;
			imageRp.height = newH;
		}
		// 判断下还可不可以再放
		if (newW * zoomScale > screenWidth * 2
				|| newH * zoomScale > screenHeight * 2) {
			// Reached when the next step would pass twice the screen: at 1080x1440 the next width
			// would be 1620, over 1440.
			zoomControls.setIsZoomInEnabled(false);
		}
		iv.setLayoutParams(imageRp);
	}

	/**
	 * 变小
	 */
	final void moreSmall() {
		zoomControls.setIsZoomInEnabled(true);
		// 判断是否可以缩小
		int newW = (int) (imageRp.width / zoomScale);
		int newH = (int) (imageRp.height / zoomScale);
		// When both sides would drop under the floor, the size snaps back to it. With a 480x640
		// floor, 720x960 goes to 480x640; the next press (320x426) snaps to 480x640 and disables
		// zoom out.
		if (newW < imageOriWidth && newH < imageOriHeight) {
			imageRp.width = imageOriWidth;
			imageRp.height = imageOriHeight;
		} else {
			imageRp.width = newW;
			imageRp.height = newH;
		}
		// 判断下还可不可以再缩小
		if (newW < imageOriWidth || newH < imageOriHeight) {
			zoomControls.setIsZoomOutEnabled(false);
		}
		iv.setLayoutParams(imageRp);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		setContentView(R.layout.img_browser);
		DisplayMetrics dm = null;
		dm = getBaseContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Intent intent = getIntent();
		String imageHttpUrl = intent.getStringExtra(EXTRA_DATA_KEY);
		// 布局和属性设置
		imageRp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, so the image is centred in its parent.
		imageRp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		// 获取网络图片
		setImage(imageHttpUrl);
		zoomControls = (ZoomControls) findViewById(R.id.zoomcontrols);
		// 默认缩小不可用
		zoomControls.setIsZoomOutEnabled(false);
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreBig();
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreSmall();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ensure all bitmap recycled
		BitmapCacheManagerImpl.getInstance(ImageBrowserActivity.this).clear(
				ImageBrowserActivity.this);
	}

	public void setImage(final String imageHttpUrl) {
		iv = (ImageView) findViewById(R.id.imagev);
		// The image is fetched off the main thread, which may not use the network, and shown on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(NetConnection.serverUrl(imageHttpUrl));
					// 图片变化类属性
					InputStream is;
					is = (InputStream) url.getContent();
					image = Drawable.createFromStream(is, "src name");
					is.close();
				} catch (MalformedURLException e) {
					// A URL that new URL rejects is retried through ImageUtil with the raw string
					// instead.
					Bitmap bitmap = ImageUtil.GetBitmapFromUrl(ImageBrowserActivity.this, imageHttpUrl);
					if (bitmap != null) {
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						image = (Drawable) bd;
					}
				} catch (Exception e) {
					// Other failures leave image null, so the UI step below returns without
					// touching the view.
					Log.w("Exc=" + e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.ToastShort(getBaseContext(), R.string.img_url_invalid);
						}
					});
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (image == null) {
							return;
						}
						imageRp.width = image.getIntrinsicWidth();
						imageRp.height = image.getIntrinsicHeight();
						// 使得最小初始大小至少为屏幕宽的0.6
						while (imageRp.width > 1 && imageRp.width < screenWidth * 0.60) {
							// Each pass scales by 1.5 until the width reaches 60% of the screen:
							// on a 720-wide screen (limit 432) a 200x100 image becomes 300x150,
							// then 450x225. The width > 1 guard ends the loop for widths 0 or 1,
							// which the int cast would never grow.
							imageRp.width = (int) (imageRp.width * zoomScale);
							imageRp.height = (int) (imageRp.height * zoomScale);
						}
						imageOriWidth = imageRp.width;
						imageOriHeight = imageRp.height;
						iv.setLayoutParams(imageRp);
						iv.setBackgroundDrawable(image);
					}
				});
			}
		}).start();
	}
}
