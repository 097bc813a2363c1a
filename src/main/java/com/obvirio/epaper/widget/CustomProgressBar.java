/*
 * Progress display in which the ProgressBar's width, rather than its level, shows the amount, with
 * a percentage label overlaid on it. Pixels per percent are known only after two draw passes, so
 * setProgress queues any value given before then and dispatchDraw replays it. Drawables for the
 * downloading, paused and failed states come from XML attributes, and setCustomProgressStyle swaps
 * between them.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvirio.epaper.magazine.R;

public class CustomProgressBar extends FrameLayout {

	/**
	 * These are the style codes for setCustomProgressStyle; any other value falls back to the
	 * downloading drawable.
	 */
	public static final int PROGRESS_STYLE_DOWNLOADING = 1;

	public static final int PROGRESS_STYLE_PAUSED = 2;

	public static final int PROGRESS_STYLE_FAILED = 3;

	/** 显示进度条 **/
	private ProgressBar mProgressBar;

	/** 是否显示进度值 **/
	private boolean isShowText;

	private TextView mProgressText;

	/**
	 * Loaded from the unnamespaced progressStyle, progressFailedStyle and progressPausedStyle
	 * attributes; any attribute not given leaves its field null.
	 */
	private Drawable mProgressStyle;

	private Drawable mProgressFailedStyle;

	private Drawable mProgressPausedStyle;

	/**
	 * Measured width captured on the first draw, and zero until then.
	 */
	private int mSelfWidth = 0;

	/**
	 * Pixels per percent, computed on the second draw as (width minus 20) / 100.
	 */
	private float mUnitWidth = 0f;

	/**
	 * Bar width in pixels at 0 percent; at 100 percent the bar spans the full view width.
	 */
	private final int INI_PROGRESSBAR_WIDTH = 20;

	private Context mContext;

	/**
	 * Progress value waiting for the next draw, or -2 when none is waiting. The field starts at 0,
	 * so a 0 percent bar is applied once the sizes are known.
	 */
	private int mTempPorgress;

	private final int INIVSIBLE_PROGRESSBAR = -2;

	public CustomProgressBar(Context context) {
		this(context, null);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView(attrs);
	}

	private void initView() {
		mProgressBar = new ProgressBar(mContext, null, 0, R.style.foreadProgressBar);
		// Added with width 0 and full height, and setProgress later sets the real width. The label
		// added next is drawn on top of the bar.
		addView(mProgressBar, 0, LayoutParams.FILL_PARENT);
		mProgressText = new TextView(getContext());
		mProgressText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mProgressText.setText("");
		mProgressText.setSingleLine();
		mProgressText.setTextColor(0xffffffff); // TODO hardCode
		mProgressText.setVisibility(View.INVISIBLE);
		mProgressText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addView(mProgressText);

	}

	private void initView(AttributeSet attrs) {
		initView();
		if (mProgressBar != null && attrs != null) {
			// Attributes are looked up by name with no namespace, and a missing or zero resource
			// id leaves the drawable unset.
			int progressStyle = attrs.getAttributeResourceValue(null, "progressStyle", 0);
			if (progressStyle > 0) {
				mProgressStyle = getResources().getDrawable(progressStyle);
				mProgressBar.setProgressDrawable(mProgressStyle);
			}

			int progressFailedStyle = attrs.getAttributeResourceValue(null, "progressFailedStyle", 0);
			if (progressFailedStyle > 0) {
				mProgressFailedStyle = getResources().getDrawable(progressFailedStyle);
			}

			int progressPauSedStyle = attrs.getAttributeResourceValue(null, "progressPausedStyle", 0);
			if (progressPauSedStyle > 0) {
				mProgressPausedStyle = getResources().getDrawable(progressPauSedStyle);
			}

			// show_text makes the label visible; otherwise the label stays INVISIBLE and
			// setProgress does not update its text.
			isShowText = attrs.getAttributeBooleanValue(null, "show_text", false);
			if (isShowText)
				mProgressText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.save();
		// The first draw records the width, and the second computes pixels per percent. For
		// example, a 220-pixel view gives (220-20)/100 = 2.0.
		if (mSelfWidth == 0) {
			mSelfWidth = getMeasuredWidth();
		} else {
			if (mUnitWidth == 0) {
				mUnitWidth = ((float) (mSelfWidth - INI_PROGRESSBAR_WIDTH)) / 100f;
			}
		}

		// A queued value is replayed here. Until both sizes exist, setProgress queues it again and
		// posts another invalidate, so each draw moves the setup one step forward.
		if (mTempPorgress != INIVSIBLE_PROGRESSBAR) {
			setProgress(mTempPorgress);
		}

	}

	/**
	 * Maps each style code to a drawable loaded in initView, then posts a redraw.
	 */
	public synchronized void setCustomProgressStyle(int progressStyle) {
		switch (progressStyle) {
		// 下载进度
		case PROGRESS_STYLE_DOWNLOADING:
			mProgressBar.setProgressDrawable(mProgressStyle);
			break;
		// 暂停下载进度
		case PROGRESS_STYLE_PAUSED:
			mProgressBar.setProgressDrawable(mProgressPausedStyle);
			break;
		// 失败进度
		case PROGRESS_STYLE_FAILED:
			mProgressBar.setProgressDrawable(mProgressFailedStyle);
			break;
		default:
			mProgressBar.setProgressDrawable(mProgressStyle);
			break;
		}
		this.postInvalidate();
	}

	/** 完成度 再修改 **/
	public synchronized boolean setProgress(int progress) {
		boolean isRefresh = false;
		// Before the sizes are known, the value is stored for dispatchDraw and false is returned;
		// after that the method returns true.
		if (mSelfWidth == 0 || mUnitWidth == 0) {
			mTempPorgress = progress;
			this.postInvalidate();

			return isRefresh;
		}// 重绘

		// Out-of-range input is clamped to 0..100.
		if (progress < 0)
			progress = 0;
		if (progress > 100)
			progress = 100;

		// For example, with mUnitWidth at 2.0 and progress at 50, the width is 100 + 20 = 120
		// pixels.
		int _width = (int) (mUnitWidth * progress) + INI_PROGRESSBAR_WIDTH;
		LayoutParams layoutParams = (LayoutParams) mProgressBar.getLayoutParams();
		if (layoutParams.width != _width)
			layoutParams.width = _width;
		mProgressBar.setLayoutParams(layoutParams);

		// The label appears from 5 percent and is left-aligned up to 10. Above 10 it is
		// right-aligned with right padding equal to the unfilled width, so it ends at the bar's
		// edge; for example, a 220-pixel view with a 120-pixel bar gets padding 100.
		if (isShowText && progress >= 5) {
			mProgressText.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
			if (progress <= 10)
				mProgressText.setGravity(Gravity.LEFT);
			else {
				if (mProgressText.getGravity() != Gravity.RIGHT)
					mProgressText.setGravity(Gravity.RIGHT);
				int _padding = mSelfWidth - _width;
				mProgressText.setPadding(0, 0, _padding, 0);
			}
		}
		// Clearing the queue stops dispatchDraw from applying this value again.
		mTempPorgress = INIVSIBLE_PROGRESSBAR;
		this.postInvalidate();

		return true;

	}

	public void setProgressStyle(Drawable d) {
		mProgressBar.setProgressDrawable(d);
	}

	public void setTextColor(ColorStateList colors) {
		mProgressText.setTextColor(colors);
	}

	public void setTextColor(int color) {
		mProgressText.setTextColor(color);
	}

	public void setTextSize(float txtSize) {
		mProgressText.setTextSize(txtSize);
	}

	public void setTextSize(int unit, float txtSize) {
		mProgressText.setTextSize(unit, txtSize);
	}

	/** 进度文字的位置 **/
	public void setTextPosition(int gravity) {
		mProgressText.setGravity(gravity);
	}
}
