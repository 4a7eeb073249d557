/*
 * Loads images into ImageViews using a file cache in WK/nomal on external storage. loadBitmap
 * returns a decoded cached file whose name matches the url's last path segment, or queues a
 * download and returns null. loadImageFromUrl decodes the stream and hands the bitmap, possibly
 * null, to the Handler created in loadBitmap. That Handler's callback therefore runs on the
 * calling thread. Non-null bitmaps are then saved for the next lookup.
 */
package com.example.wk.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
public class AsynImageLoaderForNomal {

	private static final String IMAGE_CASH_PATH = Environment
			.getExternalStorageDirectory() + "/WK/nomal/";
	/**
	 * Because the queue is unbounded, only the single core thread ever runs, so downloads are
	 * serialized.
	 */
	private BlockingQueue queue = new LinkedBlockingQueue();
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 50, 180,
			TimeUnit.SECONDS, queue);

	public Bitmap loadBitmap(final ImageView imageView, final String imageUrl,
			final ImageCallback imageCallback) {
		Bitmap bit = null;
		if (!StringUtil.isStringEmpty(imageUrl)) {
			final String targetUrl = imageUrl.substring(imageUrl
					.lastIndexOf("/") + 1);
			// A file is reused only if its name equals the last url segment exactly. A missing
			// folder gives a null listing and forces a download.
			File file = new File(IMAGE_CASH_PATH);
			File[] datas = file.listFiles();
			boolean exist = false;
			if (datas != null) {
				for (int i = 0; i < datas.length; i++) {
					if (targetUrl.equals(datas[i].getName())) {
						exist = true;
						break;
					}
				}
				if (exist) {
					return BitmapFactory
							.decodeFile(IMAGE_CASH_PATH + targetUrl);
				}
			}

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					imageCallback.imageLoad(imageView, (Bitmap) msg.obj);
				}
			};

			Runnable run = new Runnable() {
				@Override
				public void run() {
					// loadImageFromUrl sends the bitmap to the handler.
					AsynImageLoaderForNomal.loadImageFromUrl(imageUrl, handler);
				}
			};

			// Urls already being fetched are not tracked, so two calls for the same uncached url
			// download it twice.
			executor.execute(run);
			return bit;
		}
		return bit;
	}

	/**
	 * 通过url得到真正的图片
	 * 
	 * @param url
	 * @param handler
	 */
	public static Bitmap loadImageFromUrl(String url, Handler handler) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = HttpUtils.getStreamFromURL(url);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (OutOfMemoryError oe) {

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}

		// The message is sent before saving, so the callback fires even when decoding ran out of
		// memory and bitmap is null. In that case the method returns before touching the disk.
		Message msg = handler.obtainMessage(0, bitmap);
		handler.sendMessage(msg);
		if (bitmap == null) {
			return bitmap;
		}
		File file = null;
		// The folder is created only when storage is mounted. Its path matches IMAGE_CASH_PATH, so
		// later lookups find the saved file.
		if (Environment.getExternalStorageState().equals("mounted")) {
			file = new File(Environment.getExternalStorageDirectory(),
					"WK/nomal/");
		}

		if (file != null && !file.exists()) {
			file.mkdirs();
		}

		File fileImage = new File(IMAGE_CASH_PATH
				+ url.substring(url.lastIndexOf("/") + 1));
		if (!fileImage.exists()) {
			try {
				fileImage.createNewFile();
			} catch (Exception e) {
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileImage);
			// The image is stored as JPEG quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (Exception e) {

		} finally {
			// Closing in finally releases the file whether or not compress threw.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}

	// 对外界开放的回调接口
	public interface ImageCallback {
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
