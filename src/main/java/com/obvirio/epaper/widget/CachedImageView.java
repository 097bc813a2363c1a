/*
 * ImageView whose picture comes from ImageCache, keyed by the path given to setImagePara. Each
 * draw looks the path up and, when the cache returns a bitmap, installs it before the normal
 * ImageView drawing runs.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvirio.epaper.cache.ImageCache;

public class CachedImageView extends ImageView {
	private String m_strImgPath = null;
	private Context m_ctx = null;
	private Bitmap m_defaultBmp = null;

	public CachedImageView(Context context) {
		super(context);
		init(context);
	}

	public CachedImageView(final Context context, Bitmap defaultBmp) {
		super(context);
		init(context);
		m_defaultBmp = defaultBmp;
	}

	public CachedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		m_ctx = context;
	}

	/**
	 * 从缓存当中加载图片
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bmp = ImageCache.getBitmap(m_strImgPath);
		if (bmp != null) {
			// The bitmap is set on every draw that hits the cache; on a miss the previously set
			// image is drawn unchanged.
			this.setImageBitmap(bmp);
		}
		super.onDraw(canvas);
	}

	public void setImagePara(String strImgPath) {
		m_strImgPath = strImgPath;
	}

	/**
	 * The scaled width and height are ignored, and only the path is stored.
	 */
	public void setImagePara(String strImgPath, int nScaledW, int nScaledH) {
		setImagePara(strImgPath);
	}

}
