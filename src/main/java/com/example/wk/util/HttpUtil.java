/*
 * Runs form or multipart POST requests on a new thread per call and hands the outcome to an
 * HttpResultCallback on the main looper; it also manages one shared progress dialog and shows
 * toasts. The map overload turns its params into name-value pairs for the list overload. With no
 * network, onError is posted at once. Otherwise a non-200 status, or any exception in the request
 * or in onResult, posts onError with the timeout message, and success posts the value onResult
 * returned.
 */
package com.example.wk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.wk.application.AppApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * POSTs on a worker thread: a form when filePath is null, else multipart with the file in part
 * "file". Every caller passes method "post".
 */
public class HttpUtil {

	private static ProgressDialog progressDialog;

	public static <T> void httpExecute(String url, HashMap<String, String> params, String filePath,
			String method, HttpResultCallback<T> callback) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		httpExecute(url, list, filePath, method, callback);
	}

	public static <T> void httpExecute(final String url, final List<NameValuePair> params,
			final String filePath, String method, final HttpResultCallback<T> callback) {
		// Made per call on the main looper, so the callbacks reach the UI thread whichever thread
		// calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Checked before any thread starts; the error is posted rather than called directly, so
		// onError still runs on the main thread.
		if (!DeviceUtil.isNetworkConnected(AppApplication.getIns())) {
			handler.post(new Runnable() {
				public void run() {
					callback.onError("无法连接到网络，请检查您的网络环境！", null);
				}
			});
			return;
		}
		new Thread() {
			@Override
			public void run() {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					HttpPost httpRequest = new HttpPost(url);
					if (filePath == null) {
						// Without a file, the params go as a UTF-8 form body.
						httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					} else {
						MultipartEntityBuilder builder = MultipartEntityBuilder.create()
								.setMode(HttpMultipartMode.STRICT);
						for (NameValuePair p : params) {
							builder.addPart(p.getName(), new StringBody(p.getValue(),
									ContentType.create("text/plain", HTTP.UTF_8)));
						}
						builder.addPart("file", new FileBody(new File(filePath)));
						httpRequest.setEntity(builder.build());
					}
					HttpResponse httpResponse = client.execute(httpRequest);
					// Any non-200 status takes the error path, with the status line as the
					// exception message.
					if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new Exception(httpResponse.getStatusLine().toString());
					}
					// onResult runs here on the worker thread, so parsing does not block the UI;
					// only its result is handed to the main thread.
					final T result = callback.onResult(
							EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8));
					handler.post(new Runnable() {
						public void run() {
							callback.onHandlerPost(result);
						}
					});
				} catch (final Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							callback.onError("请求超时！", e);
						}
					});
				} finally {
					// Shut down on success and on failure alike, to free the client's connections.
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}

	public static void showProgress(Context context, String title, String message) {
		try {
			// Dismisses any earlier dialog first, so repeated calls never leave one on screen that
			// the static field no longer refers to.
			disProgress();
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(true);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void disProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when dismiss throws, so the next show starts fresh.
		progressDialog = null;
	}

	/** Safe from any thread; a null context (a detached fragment) shows nothing. */
	public static void showToast(final Context context, final String text) {
		if (context == null) {
			return;
		}
		// The toast is built inside the posted runnable, on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
