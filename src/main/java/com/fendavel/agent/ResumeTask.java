/*
 * Runnable posted to the agent's worker handler that runs onResume2 on that thread with the
 * captured context.
 */
package com.fendavel.agent;

import android.content.Context;

final class ResumeTask implements Runnable {
	final Context context;
	final SessionAgent agent;
	
	ResumeTask(SessionAgent agent, Context context){
		this.agent = agent;
		this.context = context;
	}

	@Override
	public final void run() {
		agent.onResume2(context);
	}

}
