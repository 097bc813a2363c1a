/*
 * Draws lyric lines read from a fixed file path on a black background: the line at mIndex sits 30%
 * down the view in a large yellow sans-serif font, and its neighbours are stacked 50 pixels apart
 * above and below in a smaller serif font that fades with distance. LrcMain sets mIndex from its
 * timing thread and calls invalidate(), so each redraw re-centres on the new line.
 */
package com.obvirio.epaper.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LrcShowText extends TextView{
	private List mWordsList=new ArrayList();	/**歌词内容列表*/
	/**
	 * Vertical gap in pixels between drawn lines; with a view 800 high the centre line is at 240,
	 * so 4 earlier lines fit above (190 down to 40) and 11 later lines below (290 up to 790).
	 */
	private static final int DY=50;
	private Paint mOnFocusePaint;
	private Paint mLoseFocusPaint;
	private float mX=0;	/**横坐标*/
	private float mMiddleY=0;	/**中间显示的那行歌词的纵坐标*/
	private float mY=0;	/**歌词显示的最后一行的纵坐标*/
	/**
	 * Index of the highlighted line; it must be a valid index into mWordsList whenever onDraw
	 * runs.
	 */
	int mIndex=0;/**计数器*/
	public LrcShowText(Context context) {
		super(context);
		init();
	} 
	public LrcShowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LrcShowText(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }
	/**
	 * 歌词内容初始化，内容字体初始化
	 */
	@SuppressLint("SdCardPath")
	private void init() {
		this.setFocusable(true);
		LrcHandle lrcRead=new LrcHandle();
		// Every constructor loads the lyric text here, so the word list is filled before the first
		// draw.
		lrcRead.readLRC("/sdcard/陪我去流浪.lrc");
		mWordsList=lrcRead.getWords();
		mLoseFocusPaint=new Paint();
		mLoseFocusPaint.setAntiAlias(true);
		mLoseFocusPaint.setTextSize(22);
		mLoseFocusPaint.setColor(Color.WHITE);
		mLoseFocusPaint.setTypeface(Typeface.SERIF);
		mOnFocusePaint=new Paint();
		mOnFocusePaint.setAntiAlias(true);
		mOnFocusePaint.setColor(Color.YELLOW);
		mOnFocusePaint.setTextSize(30);
		mOnFocusePaint.setTypeface(Typeface.SANS_SERIF);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);	//黑色背景
		mLoseFocusPaint.setTextAlign(Paint.Align.CENTER);	/**画出歌词*/
		mOnFocusePaint.setTextAlign(Paint.Align.CENTER);
		// Both loops start from this centre line and step outward, so the current line is drawn
		// once and only in the focus paint.
		canvas.drawText((String) mWordsList.get(mIndex), mX, mMiddleY,//此行为当前指针指向的歌词内容
				mOnFocusePaint);									//用亮色显示
		float tempY = mMiddleY;
		// The first neighbour gets alpha 230, the next 205, then 180, fading 25 per step away from
		// the centre.
		int alpha = 25;
		for (int i = mIndex - 1; i >= 0 ; i--) 		/**画出本句之前的句子*/
		{
			tempY -= DY;
			// Stops once a line would start above the top edge, so only lines that fit are drawn.
			if (tempY < 0) {
				break;
			}
			mLoseFocusPaint.setColor(Color.argb(255-alpha, 245, 245, 245));
			canvas.drawText((String) mWordsList.get(i), mX, tempY,
					mLoseFocusPaint);
			alpha += 25;
		}
		tempY = mMiddleY;
		int alpha1 = 25;
		for (int i = mIndex + 1, len=mWordsList.size(); i < len; i++) { 
			tempY += DY;
			// Lines are drawn while their baseline is no lower than the view height, then the loop
			// ends.
			if (tempY > mY) {
				break;
			}
			mLoseFocusPaint.setColor(Color.argb(255-alpha1, 245, 245, 245));
			canvas.drawText((String) mWordsList.get(i), mX, tempY,
					mLoseFocusPaint);
			alpha1 += 25;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Text is centre-aligned, so x is the horizontal midpoint; the centre line sits at 30% of
		// the height and mY marks the bottom limit.
		mX=w*0.5f;  
		mY=h;
		mMiddleY=h*0.3f;
	}
}
