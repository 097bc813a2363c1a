/*
 * Runnable posted to the agent's worker handler that runs onPause2 on that thread with the
 * captured context.
 */
package com.fendavel.agent;

import android.content.Context;

final class PauseTask implements Runnable {
	final Context context;
	final SessionAgent agent;

	PauseTask(SessionAgent agent, Context context) {
		this.agent = agent;
		this.context = context;
	}

	@Override
	public final void run() {
		agent.onPause2(context);
	}

}
