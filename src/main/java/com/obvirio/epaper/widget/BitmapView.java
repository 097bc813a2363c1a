/*
 * ImageView that draws a fixed bitmap over a blurred shadow. The XML background resource is
 * decoded as the bitmap and then removed, and each draw paints the bitmap's tinted, blurred alpha
 * mask beneath the image.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvirio.epaper.magazine.R;

public class BitmapView extends ImageView {
	private Bitmap mBmp;
	private Paint mPaint;

	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only android:background is read; without it the icon drawable is used, and the
		// background is cleared afterwards so it is not painted too.
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.background });

		mBmp = BitmapFactory.decodeResource(context.getResources(),
				a.getResourceId(0, R.drawable.icon));

		setBackgroundDrawable(null);

		init(context);

	}

	private void init(Context context) {
		mPaint = new Paint();
		BlurMaskFilter blurFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.INNER);
		mPaint.setColor(context.getResources().getColor(
				R.color.bitmap_shadow));
		mPaint.setMaskFilter(blurFilter);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The mask is drawn at (20,20) and the bitmap at (5,5), so the shadow shows 15 pixels
		// right of and below the image.
		Bitmap mBmpReflect = mBmp.extractAlpha(mPaint, null);
		canvas.drawBitmap(mBmpReflect, 20, 20, mPaint);
		canvas.drawBitmap(mBmp, 5, 5, null);
	}

}
