/*
 * Counts down through a main-looper Handler: each message recomputes the time left from the
 * elapsed-time clock, calls onTick and posts the next, until onFinish. Pause and resume shift the
 * stop time, so time spent paused is not counted.
 */
package com.obvirio.epaper.magazine.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 可暂停、继续的倒计时器
 */
public abstract class AdvancedCountdownTimer {

	private static final int MSG_RUN = 1;

	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private long mStopTimeInFuture;
	private long mPauseTimeRemaining;
	private boolean mRunAtStart = false;
	private boolean mStarted = false;

	/**
	 * @param millisInFuture 倒计时总时长（毫秒）
	 * @param countDownInterval onTick 的间隔（毫秒）
	 */
	public AdvancedCountdownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public final void cancel() {
		mHandler.removeMessages(MSG_RUN);
		mStarted = false;
		mRunAtStart = false;
	}

	public synchronized final AdvancedCountdownTimer start() {
		// With no time to count, onFinish runs at once on the calling thread and no tick is
		// posted; mStarted stays false, so resume does nothing afterward.
		if (mMillisInFuture <= 0) {
			onFinish();
			return this;
		}
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mPauseTimeRemaining = mMillisInFuture;
		mRunAtStart = true;
		mStarted = true;
		// Clears a message left by an earlier start so a restart does not run two chains of ticks.
		mHandler.removeMessages(MSG_RUN);
		mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN));
		return this;
	}

	/**
	 * 暂停，记下剩余时间
	 */
	public void pause() {
		if (mRunAtStart) {
			mPauseTimeRemaining = mStopTimeInFuture - SystemClock.elapsedRealtime();
			mRunAtStart = false;
			mHandler.removeMessages(MSG_RUN);
		}
	}

	/**
	 * 从暂停处继续
	 */
	public void resume() {
		// Acts only after a pause of a started timer; after cancel or finish mStarted is false and
		// this does nothing.
		if (mStarted && !mRunAtStart) {
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mPauseTimeRemaining;
			mRunAtStart = true;
			mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN));
		}
	}

	/**
	 * @param millisUntilFinished 剩余时间
	 * @param percent 已走过的百分比
	 */
	public abstract void onTick(long millisUntilFinished, int percent);

	public abstract void onFinish();

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (AdvancedCountdownTimer.this) {
				if (!mRunAtStart) {
					return;
				}
				long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					mRunAtStart = false;
					mStarted = false;
					onFinish();
				} else {
					// mMillisInFuture is above 0 here, since only a positive start sets
					// mRunAtStart; e.g. 10000 total with 2500 left gives 7500*100/10000 = 75.
					int percent = (int) ((mMillisInFuture - millisLeft) * 100 / mMillisInFuture);
					onTick(millisLeft, percent);
					// Waits the shorter of the interval and the time left, so with 1000 ms ticks
					// and 300 ms left the finishing message comes after 300 ms.
					sendMessageDelayed(obtainMessage(MSG_RUN), Math.min(millisLeft, mCountdownInterval));
				}
			}
		}
	};
}
