package com.example.wk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * The caches of an ImageFetcher: decoded bitmaps in memory (a share of the app's memory) and the
 * downloaded files in a folder of the app's cache directory.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> memCache;
	private final File diskDir;

	public ImageCache(ImageCacheParams params) {
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		diskDir = params.diskCacheDir;
		diskDir.mkdirs();
	}

	Bitmap getBitmapFromMemCache(String key) {
		return memCache.get(key);
	}

	void addBitmapToMemCache(String key, Bitmap bitmap) {
		memCache.put(key, bitmap);
	}

	/** The file a download of key is kept in (it may not exist yet). */
	File getDiskFile(String key) {
		return new File(diskDir, String.valueOf(key.hashCode()));
	}

	void clearMemCache() {
		memCache.evictAll();
	}

	public static class ImageCacheParams {
		File diskCacheDir;
		/** In KB; a quarter of the app's memory unless set. */
		int memCacheSize;

		public ImageCacheParams(Context context, String diskCacheDirName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirName);
			setMemCacheSizePercent(0.25f);
		}

		/** The share (0.05 to 0.8) of the app's memory the memory cache may take. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
