/*
 * Delivers an image-loading result on the thread of the handler's Looper. Subclasses override
 * onComplete to use the bitmap.
 */
package com.obvirio.epaper.widget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * 图片加载任务的回调：加载线程发送消息 1（obj 为图片）表示成功，0 表示失败。
 */
public class SmartImageTask {

	public static class OnCompleteHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any what other than 1 counts as failure and passes null.
			onComplete(msg.what == 1 ? (Bitmap) msg.obj : null);
		}

		/**
		 * 在主线程收到结果，失败时 bitmap 为 null。
		 */
		public void onComplete(Bitmap bitmap) {
		}
	}
}
