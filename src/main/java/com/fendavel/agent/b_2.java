package com.fendavel.agent;

import android.content.Context;

/**
 * 统计代理的入口：Activity 在 onResume 中调用 a(Context)，在 onPause 中调用 b(Context)。
 * 所有 Activity 共用一个 SessionAgent。
 */
public final class b_2 {

	static final SessionAgent agent = new SessionAgent();

	private b_2() {
	}

	/** onResume */
	public static void a(Context context) {
		agent.scheduleResume(context);
	}

	/** onPause */
	public static void b(Context context) {
		agent.schedulePause(context);
	}
}
