/*
 * Loads images into ImageViews and keeps a file cache on external storage. loadBitmap decodes a
 * cached file whose name equals the url's last path segment. Otherwise it queues loadImageFromUrl
 * on the executor and returns null. The download sends its bitmap, null on failure, through a
 * Handler made inside loadBitmap, so ImageCallback.imageLoad runs on the thread that called
 * loadBitmap, which must have a Looper. Only after that is the bitmap written to the cache as
 * JPEG, where later lookups find it.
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
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("HandlerLeak")
public class AsynImageLoader {

	/**
	 * The directory name's case matches the one created in loadImageFromUrl, so both
	 * refer to the same folder on case-sensitive storage.
	 */
	private static final String IMAGE_CASH_PATH = Environment
			.getExternalStorageDirectory() + "/Wk/min/";
	/**
	 * The queue is unbounded, so the executor never grows past its one core thread and downloads
	 * run one after another in submit order.
	 */
	private BlockingQueue queue = new LinkedBlockingQueue();
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 50, 180,
			TimeUnit.SECONDS, queue);

	/**
	 * 如果缓存过就从缓存中取出数据
	 * 
	 * @param imageView
	 * @param imageUrl
	 * @param imageCallback
	 * @return
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageUrl,
			final ImageCallback imageCallback) {
		Bitmap bit = null;
		if (!StringUtil.isStringEmpty(imageUrl)) {
			final String targetUrl = imageUrl.substring(imageUrl
					.lastIndexOf("/") + 1);
			File file = new File(IMAGE_CASH_PATH);
			File[] datas = file.listFiles();
			boolean exist = false;
			// listFiles returns null when the folder does not exist yet; the lookup is then
			// skipped and the image is downloaded.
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
					AsynImageLoader.loadImageFromUrl(imageUrl, handler);
				}
			};

			// Pending urls are not recorded, so repeated calls for an uncached url each start
			// their own download.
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
				} catch (IOException e) {
				}
			}
		}

		// The message goes out before the disk write, so the view updates first. A null bitmap
		// from a failed or out-of-memory decode is delivered too, and in that case nothing is
		// cached.
		Message msg = handler.obtainMessage(0, bitmap);
		handler.sendMessage(msg);
		if (bitmap == null) {
			return bitmap;
		}
		File file = null;
		// The folder is created only while external storage is mounted; otherwise the write below
		// fails and the catch swallows the exception.
		if (Environment.getExternalStorageState().equals("mounted")) {
			file = new File(Environment.getExternalStorageDirectory(),
					"Wk/min/");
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
			// The image is re-encoded as JPEG at quality 80 whatever the source format was. Any
			// failure here is swallowed by the catch.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (Exception e) {

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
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
