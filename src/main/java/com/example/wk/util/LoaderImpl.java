package com.example.wk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.wk.application.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * The downloads of AsyncBitmapLoader2: a memory cache of soft references, and (when cache2File)
 * a file per url in cachedDir, the app's cache directory unless set.
 */
public class LoaderImpl {

	private final Map<String, SoftReference<Bitmap>> imageCache;
	private boolean cache2File;
	private String cachedDir = AppApplication.getIns().getCacheDir().getAbsolutePath();

	public LoaderImpl(Map<String, SoftReference<Bitmap>> imageCache) {
		this.imageCache = imageCache;
	}

	public void setCache2File(boolean flag) {
		cache2File = flag;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	/** The cached bitmap of url; null when none, collected or recycled (the pagers recycle what they show). */
	public Bitmap getBitmapFromMemory(String url) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			Bitmap bitmap = ref == null ? null : ref.get();
			if (bitmap != null && bitmap.isRecycled()) {
				imageCache.remove(url);
				return null;
			}
			return bitmap;
		}
	}

	/** Loads url from the file cache or the network (blocking) and keeps it; null when it fails. */
	public Bitmap getBitmapFromUrl(String url) {
		File file = new File(cachedDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = null;
		if (cache2File && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		if (bitmap == null) {
			InputStream in = HttpUtils.getStreamFromURL(url);
			if (in == null) {
				return null;
			}
			try {
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null && cache2File) {
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			synchronized (imageCache) {
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
}
