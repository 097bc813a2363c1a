/*
 * Builds a fresh 3D camera matrix on every frame from the interpolated time to flip a view in
 * place. An optional listener hears each time value before the matrix is built, so a caller can
 * swap the view's content at the halfway point. The Camera is created in initialize, so that must
 * run before any frame is drawn.
 */
package com.obvirio.epaper.effect;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 (centerX, centerY) 的 Y 轴翻转半圈，用于正反两面切换。
 * 转过一半（interpolatedTime > 0.5）时视图换成另一面，所以后半程少转 180 度，结束时视图不是镜像。
 * 中途视图沿 Z 轴后退 DEPTH_Z，结束时回到原处。
 */
public class RotateAnimation extends Animation {

	public static final long DURATION = 500;
	public static final boolean ROTATE_INCREASE = false;
	public static final boolean ROTATE_DECREASE = true;
	public static final float DEPTH_Z = 310;

	private final float centerX;
	private final float centerY;
	private final boolean type;
	private Camera camera;
	private InterpolatedTimeListener listener;

	/**
	 * @param type ROTATE_DECREASE 向左翻（角度减小），ROTATE_INCREASE 向右翻
	 */
	public RotateAnimation(float centerX, float centerY, boolean type) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.type = type;
		setDuration(DURATION);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// At 0.75 this gives 135, minus 180 is -45. At exactly 0.5 it stays 90, so the view is
		// edge-on there.
		float degrees = 180 * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees -= 180;
		}
		if (type == ROTATE_DECREASE) {
			degrees = -degrees;
		}
		// The depth peaks at 310 when the time is 0.5 (310 * 0.5 * 2), and is zero at both ends.
		float depth = DEPTH_Z * (interpolatedTime <= 0.5f ? interpolatedTime : 1 - interpolatedTime) * 2;
		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, depth);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The pre- and post-translations move the pivot from the view's top-left corner to
		// (centerX, centerY).
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	public interface InterpolatedTimeListener {
		public void interpolatedTime(float interpolatedTime);
	}
}
