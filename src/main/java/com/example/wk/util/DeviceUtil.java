/*
 * Static helpers on device state: network connectivity, and the byte size and recycling of
 * bitmaps.
 */
package com.example.wk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备状态
 */
public class DeviceUtil {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 图片占用的字节数
	 */
	public static long getBitmapLen(Bitmap bitmap) {
		// Multiplies row bytes by height after widening to long; a null bitmap counts as 0.
		return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// Skips null and already recycled bitmaps, so it may be called more than once.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
