/*
 * Callback through which the caching tasks deliver their AsyncTaskResult from onPostExecute.
 */
package com.obvirio.epaper.magazine.core;

/**
 * 缓存文件异步执行任务的回调
 */
public interface IAsyncTaskHandler {
	void handleResult(AsyncTaskResult result);
}
