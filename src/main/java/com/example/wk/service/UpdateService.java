/*
 * Downloads an update APK from a URL on a background thread while a non-cancelable dialog shows
 * the progress, then opens the system installer on the file. show builds the dialog and starts
 * download. The worker thread writes the file under external storage, sets the shared progress
 * field and sends messages to mHandler. mHandler updates the bar, mirrors the percentage into the
 * "progress" config entry and sets that entry to -1 when the download ends or fails. The cancel
 * button sets cancelUpdate, which the read loop checks between chunks; in the forced variant the
 * button also finishes the hosting Activity.
 */
package com.example.wk.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.example.wk.activity.R;
import com.example.wk.util.ConfigApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：下载对话框（可选更新可取消，强制更新取消即退出），下载进度写入配置"progress"
 * （不下载时为-1），下载完成后打开安装界面
 */
public class UpdateService {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private File apkFile;
	private int progress;
	private boolean cancelUpdate;

	public UpdateService(Context context) {
		this.mContext = context;
	}

	/**
	 * Bound to the looper of the thread that constructs this object, so the dialog and ProgressBar
	 * are touched there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				ConfigApp.getConfig().edit().putInt("progress", progress).commit();
				break;
			case DOWNLOAD_FINISH:
				ConfigApp.getConfig().edit().putInt("progress", -1).commit();
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				ConfigApp.getConfig().edit().putInt("progress", -1).commit();
				mDownloadDialog.dismiss();
				break;
			}
		}
	};

	/** 可选更新：可以取消下载 */
	public void showDownloadDialog(String apkUrl) {
		show(apkUrl, android.R.string.cancel, false);
	}

	/** 强制更新：不能关闭，取消即退出 */
	public void showDownloadDialogMust(String apkUrl) {
		show(apkUrl, R.string.soft_update_cancel, true);
	}

	/**
	 * must changes only what the button does after cancelling; the dialog is never cancelable by
	 * back or an outside touch, so the button is its one way out. A forced update needs mContext
	 * to be an Activity for the cast.
	 */
	private void show(String apkUrl, int cancelText, final boolean must) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating)
				.setView(v).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
						if (must) {
							((Activity) mContext).finish();
						}
					}
				}).setCancelable(false).create();
		mDownloadDialog.show();
		download(apkUrl);
	}

	private void download(final String apkUrl) {
		// Reset before the thread starts, so a dialog shown again after a cancel downloads again.
		cancelUpdate = false;
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					try {
						File dir = new File(Environment.getExternalStorageDirectory(), "download");
						dir.mkdirs();
						// The file is named after the last path segment of the URL; a URL ending
						// in /app.apk is saved as download/app.apk.
						apkFile = new File(dir, apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
						FileOutputStream fos = new FileOutputStream(apkFile);
						try {
							byte[] buf = new byte[4096];
							int count = 0, n;
							while (!cancelUpdate && (n = is.read(buf)) > 0) {
								fos.write(buf, 0, n);
								count += n;
								// Computed in long so count*100 cannot overflow int on large
								// files; length 2,000,000 with count 500,000 gives 25. When the
								// server sends no length (-1), the bar stays at 0.
								progress = length > 0 ? (int) (count * 100L / length) : 0;
								mHandler.sendEmptyMessage(DOWNLOAD);
							}
						} finally {
							fos.close();
						}
					} finally {
						is.close();
					}
					// A cancel that stops the loop is reported as a failure, so the partial file
					// is not installed.
					mHandler.sendEmptyMessage(cancelUpdate ? DOWNLOAD_FAIL : DOWNLOAD_FINISH);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}.start();
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
