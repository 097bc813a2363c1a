/*
 * Holds one AsyncResponseHandler and drives it through a single run; the handler itself does the
 * work and delivers every message.
 */
package com.obvirio.epaper.magazine.async.core;

/**
 * The job AsyncClient runs on its pool: start, the handler's own work, then finish; a throwable
 * from the work becomes a failure message.
 */
class AsyncRequest implements Runnable {

	private AsyncResponseHandler responseHandler;

	public AsyncRequest(AsyncResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	@Override
	public void run() {
		// A handler that reports it should not run gets no start or finish message at all.
		if (!responseHandler.isRun()) {
			return;
		}
		responseHandler.sendStartMessage();
		try {
			responseHandler.sendResponseMessage();
		} catch (Throwable t) {
			responseHandler.sendFailureMessage(t, null);
		}
		// Reached after both a normal return and a caught failure.
		responseHandler.sendFinishMessage();
	}
}
