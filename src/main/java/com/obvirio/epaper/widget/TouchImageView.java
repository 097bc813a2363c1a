/*
 * Image view that shows the picture with FIT_CENTER until zoomed, then draws it through its own
 * matrix. Pinch and double tap both go through zoomBy, which keeps the total scale mScale between
 * 1 and MAX_SCALE. Dragging moves the matrix only while zoomed. Every touch feeds both detectors,
 * and a confirmed single tap becomes performClick.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原，放大后可拖动。
 */
public class TouchImageView extends ImageView {

	static final float MAX_SCALE = 3.0f;
	static final float DOUBLE_TAP_SCALE = 2.0f;

	private float mScale = 1.0f;
	private final Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles between zoom: it resets when zoomed, and otherwise zooms 2x
				// around the tap point.
				if (isZoomed()) {
					resetZoom();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isZoomed()) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(mMatrix);
				}
				return isZoomed();
			}
		});
	}

	/**
	 * 以 (x, y) 为中心缩放 factor 倍，总倍数限制在 1 到 MAX_SCALE 之间。
	 */
	private void zoomBy(float factor, float x, float y) {
		// Clamps the total scale, then applies only the relative step. At mScale 2.5 a pinch
		// factor of 1.5 clamps to 3, so postScale uses 3/2.5 = 1.2 and the matrix's total scale
		// ends at 3.
		float target = Math.max(1.0f, Math.min(mScale * factor, MAX_SCALE));
		// Pinching back to 1 or below returns to FIT_CENTER and drops any panning.
		if (target == 1.0f) {
			resetZoom();
			return;
		}
		if (!isZoomed()) {
			// The first zoom step copies the fitted matrix before switching to MATRIX. Zooming
			// then starts from the picture as shown, not from the unscaled image.
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		mMatrix.postScale(target / mScale, target / mScale, x, y);
		mScale = target;
		setImageMatrix(mMatrix);
	}

	public boolean isZoomed() {
		return mScale > 1.0f;
	}

	public void resetZoom() {
		mScale = 1.0f;
		mMatrix.reset();
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consuming keeps every event of a gesture coming here after ACTION_DOWN, even when
		// not zoomed.
		return true;
	}
}
