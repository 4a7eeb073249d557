/*
 * Sends growth-record POST requests and reports each stage to the list or the detail screen,
 * chosen by one flag. The public methods differ only in that flag; send checks the network,
 * reports that a request has started, then runs the POST on a new thread. Every result goes
 * through post, which hands a what code and an optional body to that screen's static
 * sendHandlerMessage. A 200 response reports the caller's own what code with the body as a UTF-8
 * string; every other outcome reports one of the status codes in Constant.USER_STATUS.
 */
package com.example.wk.util;

import com.example.wk.application.AppApplication;
import com.example.wk.view.ChengZhangDangAnDetailView;
import com.example.wk.view.ChengZhangDangAnListView;

import java.io.InterruptedIOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 成长档案的请求：在子线程中POST，进度和结果发给列表或详情界面的Handler。
 * MSG_SEND_REQUEST 已发出请求，what 成功（obj为返回的内容），NOT_NETWORK 无网络，MSG_REQUEST_TIMEOUT 超时，MSG_SEND_FALIURE 失败。
 */
public class MyHttpUtil {

	/**
	 * Used as both the connect timeout and the socket read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/** 成长档案列表，结果发给ChengZhangDangAnListView */
	public static void sendDangAnListRequest(List<NameValuePair> params, String url, int what) {
		send(params, url, what, false);
	}

	/** 成长档案详情，结果发给ChengZhangDangAnDetailView */
	public static void sendDangAnDetailRequest(List<NameValuePair> params, String url, int what) {
		send(params, url, what, true);
	}

	/**
	 * Parameters are form-encoded as UTF-8, and the reply body is also read as UTF-8.
	 */
	private static void send(final List<NameValuePair> params, final String url, final int what,
			final boolean detail) {
		// With no network, the screen gets NOT_NETWORK and no thread is started.
		if (!DeviceUtil.isNetworkConnected(AppApplication.getIns())) {
			post(detail, Constant.USER_STATUS.NOT_NETWORK, null);
			return;
		}
		// This is posted from the caller's thread before the worker starts, so the screen always
		// sees it before any result.
		post(detail, Constant.USER_STATUS.MSG_SEND_REQUEST, null);
		new Thread() {
			@Override
			public void run() {
				DefaultHttpClient httpClient = null;
				try {
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
					HttpPost httpRequest = new HttpPost(url);
					httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					httpClient = new DefaultHttpClient(httpParams);
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// Only status 200 counts as success; a 404 or 500 reports MSG_SEND_FALIURE and
					// the body is not read.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						post(detail, what, EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
					} else {
						post(detail, Constant.USER_STATUS.MSG_SEND_FALIURE, null);
					}
				} catch (ConnectTimeoutException e) {
					// A connect timeout and a read timeout, which arrives as an
					// InterruptedIOException subclass, both report MSG_REQUEST_TIMEOUT. These
					// catches must stay above the general Exception catch, or they would never be
					// reached.
					post(detail, Constant.USER_STATUS.MSG_REQUEST_TIMEOUT, null);
				} catch (InterruptedIOException e) {
					// SocketTimeoutException
					post(detail, Constant.USER_STATUS.MSG_REQUEST_TIMEOUT, null);
				} catch (Exception e) {
					post(detail, Constant.USER_STATUS.MSG_SEND_FALIURE, null);
				} finally {
					// The client is null only if setup failed before it was built; otherwise its
					// connections are shut down on every path.
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
		}.start();
	}

	/**
	 * detail true goes to ChengZhangDangAnDetailView, false goes to ChengZhangDangAnListView.
	 */
	private static void post(boolean detail, int what, Object obj) {
		if (detail) {
			ChengZhangDangAnDetailView.sendHandlerMessage(what, obj);
		} else {
			ChengZhangDangAnListView.sendHandlerMessage(what, obj);
		}
	}
}
