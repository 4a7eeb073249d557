package com.example.wk.util;

/**
 * Callbacks of HttpUtil.httpExecute. onResult parses the HTTP 200 body on the worker thread;
 * its return value goes to onHandlerPost on the UI thread (null included). onError runs on the UI
 * thread.
 */
public interface HttpResultCallback<T> {

	T onResult(String result);

	void onHandlerPost(T object);

	void onError(String error, Exception exception);
}
