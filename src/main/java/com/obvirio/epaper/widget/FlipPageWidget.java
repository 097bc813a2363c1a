/*
 * Stacks every child full-size at the same spot and shows only the current one. A horizontal drag
 * slides the current page and the page beside it, wrapping at both ends, through translationX. On
 * release the neighbour either becomes current or both pages snap back. onInterceptTouchEvent
 * takes over a gesture once it turns horizontal. onTouchEvent fixes the direction once, asks
 * canFlip, and reports the outcome to the listeners. The guard flags last across gestures, and
 * mNextScreen is -1 whenever no flip is under way.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右滑动翻页的容器：每个子视图是一页，一次显示一页，首尾相接。
 * 向左滑翻到下一页，向右滑翻到上一页，滑过宽度的四分之一松开即完成翻页。
 * 调用过 startFlipPage / stopFlipPage 后，只有用 startFlipPage 打开的方向可以翻，
 * 每次翻页完成后两个方向重新关闭，由调用者再次打开。
 */
public class FlipPageWidget extends ViewGroup {

	public static final int FLIP_PRE = 1;
	public static final int FLIP_NEXT = 2;

	private final List<IFlipWidgetListener> mListeners = new ArrayList<IFlipWidgetListener>();

	private int mCurrentScreen;
	/**
	 * Set at drag start only when the direction is allowed. It is cleared on release, by reSet and
	 * by snapToScreenByTag.
	 */
	private int mNextScreen = -1;

	/**
	 * False until the first startFlipPage or stopFlipPage. While false, canFlip allows both
	 * directions whenever there are at least two pages. Nothing here clears it again, and reSet
	 * leaves it as it is.
	 */
	private boolean mGuarded;
	private boolean mFlipPre;
	private boolean mFlipNext;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mIsBeingDragged;
	/** 本次拖动的方向：FLIP_PRE、FLIP_NEXT，0 为未定 */
	private int mDragDirection;

	public FlipPageWidget(Context context) {
		this(context, null);
	}

	public FlipPageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addListener(IFlipWidgetListener listener) {
		// Null and duplicate listeners are ignored, so each one is notified once per event.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * 打开一个方向的翻页：1 上一页，2 下一页。
	 */
	public void startFlipPage(int direction) {
		mGuarded = true;
		// Any value other than FLIP_PRE opens the next direction, so 0 or 3 act like FLIP_NEXT.
		if (direction == FLIP_PRE) {
			mFlipPre = true;
		} else {
			mFlipNext = true;
		}
	}

	/**
	 * 关闭一个方向的翻页：1 上一页，2 下一页。
	 */
	public void stopFlipPage(int direction) {
		// Even stopping a direction turns guarding on. From then on a direction that was never
		// opened stays closed.
		mGuarded = true;
		if (direction == FLIP_PRE) {
			mFlipPre = false;
		} else {
			mFlipNext = false;
		}
	}

	public boolean isFlipNext() {
		return mFlipNext;
	}

	public boolean isFlipPre() {
		return mFlipPre;
	}

	private boolean canFlip(int direction) {
		// With fewer than two pages no flip happens, whatever the guard state.
		if (getChildCount() < 2) {
			return false;
		}
		if (!mGuarded) {
			return true;
		}
		return direction == FLIP_PRE ? mFlipPre : mFlipNext;
	}

	/**
	 * 回到第一页，两个方向关闭。
	 */
	public void reSet() {
		mCurrentScreen = 0;
		mNextScreen = -1;
		mFlipPre = false;
		mFlipNext = false;
		updateChildren();
	}

	/**
	 * 正在翻向的页序号，没有翻页时为 -1。
	 */
	public int getNextScreen() {
		return mNextScreen;
	}

	/**
	 * 直接显示 tag 等于 tag 的那一页。
	 */
	public void snapToScreenByTag(String tag) {
		for (int i = 0; i < getChildCount(); i++) {
			// tag must not be null. Children with no tag never match, and a tag that matches
			// nothing leaves the current page as it is.
			if (tag.equals(getChildAt(i).getTag())) {
				mCurrentScreen = i;
				mNextScreen = -1;
				updateChildren();
				return;
			}
		}
	}

	private int screenOf(int direction) {
		int count = getChildCount();
		if (count < 2) {
			return -1;
		}
		// Wraps at both ends. With 3 pages, FLIP_PRE from page 0 gives (0-1+3)%3 = 2 and FLIP_NEXT
		// from page 2 gives 0.
		return direction == FLIP_PRE ? (mCurrentScreen - 1 + count) % count : (mCurrentScreen + 1) % count;
	}

	public View getCurrentView() {
		return getChildAt(mCurrentScreen);
	}

	public View getPreView() {
		int screen = screenOf(FLIP_PRE);
		return screen == -1 ? null : getChildAt(screen);
	}

	public View getNextView() {
		int screen = screenOf(FLIP_NEXT);
		return screen == -1 ? null : getChildAt(screen);
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		// ViewGroup's other addView forms end up here. So every child, however it is added, starts
		// hidden unless it sits at the current index.
		updateChildren();
	}

	/**
	 * 只显示当前页（拖动时还有目标页），全部归位。
	 */
	private void updateChildren() {
		// If the current index is out of range, for example after children are removed, page 0 is
		// shown instead.
		if (mCurrentScreen >= getChildCount()) {
			mCurrentScreen = 0;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setTranslationX(0);
			child.setVisibility(i == mCurrentScreen ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets exactly the container's size, so pages overlap fully and only
			// translationX separates them during a drag.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mIsBeingDragged = false;
			mDragDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Takes the gesture only when horizontal travel beats both the touch slop and the
			// vertical travel. A child that handled ACTION_DOWN keeps mostly vertical gestures.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mIsBeingDragged = true;
			}
			break;
		}
		// When a child consumed ACTION_DOWN, onTouchEvent never sees it, so the mDownX and mDownY
		// stored above become the origin for its dx.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			// The direction is fixed once per gesture by the first move past the slop: leftward
			// (dx<0) means FLIP_NEXT. If canFlip refuses it, mNextScreen stays -1, nothing moves
			// for the rest of the gesture, and release reports the refusal.
			if (mDragDirection == 0 && Math.abs(dx) > mTouchSlop) {
				mDragDirection = dx < 0 ? FLIP_NEXT : FLIP_PRE;
				if (canFlip(mDragDirection)) {
					mNextScreen = screenOf(mDragDirection);
					// Iterating over a copy lets listeners add listeners inside the callback
					// without a ConcurrentModificationException.
					for (IFlipWidgetListener l : new ArrayList<IFlipWidgetListener>(mListeners)) {
						l.onFlipStarted();
					}
				}
			}
			if (mNextScreen != -1) {
				// Dragging back past the start point pins both pages where they began. For
				// example, a FLIP_NEXT drag at dx=+20 is treated as dx=0.
				if ((mDragDirection == FLIP_NEXT) == (dx > 0)) {
					dx = 0;
				}
				View target = getChildAt(mNextScreen);
				target.setVisibility(View.VISIBLE);
				// The target sits one width away on its own side and follows the finger. With
				// width 1080 and dx -300 on FLIP_NEXT, the target is at 780 and the current page
				// at -300.
				target.setTranslationX(mDragDirection == FLIP_NEXT ? getWidth() + dx : -getWidth() + dx);
				getCurrentView().setTranslationX(dx);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (mDragDirection != 0 && mNextScreen == -1) {
				for (IFlipWidgetListener l : new ArrayList<IFlipWidgetListener>(mListeners)) {
					if (mDragDirection == FLIP_NEXT) {
						l.onNotFlipNext();
					} else {
						l.onNotFlipPre();
					}
				}
			} else if (mNextScreen != -1) {
				// Completes only on ACTION_UP, using the raw distance in the chosen direction
				// against width/4 in integer division. At width 1080 the threshold is 270, so dx
				// -300 on FLIP_NEXT completes. ACTION_CANCEL always snaps back.
				boolean done = ev.getAction() == MotionEvent.ACTION_UP
						&& (mDragDirection == FLIP_NEXT ? -dx : dx) > getWidth() / 4;
				if (done) {
					mCurrentScreen = mNextScreen;
					mFlipPre = false;
					mFlipNext = false;
				}
				mNextScreen = -1;
				// Runs whether or not the flip completed, clearing both translations and hiding
				// the target again. onFlipCompleted comes after it, so getCurrentView already
				// returns the new page.
				updateChildren();
				if (done) {
					for (IFlipWidgetListener l : new ArrayList<IFlipWidgetListener>(mListeners)) {
						l.onFlipCompleted();
					}
				}
			}
			mDragDirection = 0;
			return true;
		}
		// Other actions, such as a second pointer, are not consumed.
		return false;
	}
}
