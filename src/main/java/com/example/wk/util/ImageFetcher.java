package com.example.wk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http urls into ImageViews off the UI thread: through the memory cache, then
 * the disk cache, then the network, scaled down to about imageSize px. Shows the loading image
 * meanwhile and fades the loaded one in.
 */
public class ImageFetcher {

	private static final int FADE_IN_TIME = 200;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Resources resources;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int imageSize;
	private ImageCache imageCache;
	private Bitmap loadingBitmap;
	private boolean fadeInBitmap = true;
	private volatile boolean exitTasksEarly;
	private boolean pauseWork;
	private final Object pauseWorkLock = new Object();

	public ImageFetcher(Context context, int imageSize) {
		resources = context.getResources();
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingBitmap = BitmapFactory.decodeResource(resources, resId);
	}

	/** The caches this fetcher keeps its images in. */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		imageCache = new ImageCache(params);
	}

	public void setImageFadeIn(boolean fadeIn) {
		fadeInBitmap = fadeIn;
	}

	/** While true, loads still queued are dropped (the screen is in the background). */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	/** While true, queued loads wait (e.g. during a fling). */
	public void setPauseWork(boolean pause) {
		synchronized (pauseWorkLock) {
			pauseWork = pause;
			if (!pause) {
				pauseWorkLock.notifyAll();
			}
		}
	}

	/** Files are written as they arrive, so there is nothing left to write. */
	public void flushCache() {
	}

	public void closeCache() {
		if (imageCache != null) {
			imageCache.clearMemCache();
		}
	}

	/** Shows the image at url (a String) in imageView, now from memory or later. */
	public void loadImage(Object url, final ImageView imageView) {
		if (url == null) {
			return;
		}
		final String key = String.valueOf(url);
		Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromMemCache(key);
		imageView.setTag(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(loadingBitmap);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (pauseWorkLock) {
					while (pauseWork && !exitTasksEarly) {
						try {
							pauseWorkLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (exitTasksEarly || !key.equals(imageView.getTag())) {
					return;
				}
				final Bitmap bitmap = processBitmap(key);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageView.getTag()) && !exitTasksEarly) {
							setImageBitmap(imageView, bitmap);
						}
					}
				});
			}
		});
	}

	/** The image of key from the disk cache or the network, scaled down; null when it cannot be had. */
	private Bitmap processBitmap(String key) {
		File file = imageCache.getDiskFile(key);
		if (!file.exists()) {
			InputStream in = HttpUtils.getStreamFromURL(key);
			if (in == null) {
				return null;
			}
			File tmp = null;
			FileOutputStream out = null;
			try {
				tmp = File.createTempFile("img", ".tmp", file.getParentFile());
				out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				out = null;
				if (!tmp.renameTo(file)) {
					tmp.delete();
					return null;
				}
			} catch (Exception e) {
				closeQuietly(out);
				out = null;
				if (tmp != null) {
					tmp.delete();
				}
				return null;
			} finally {
				closeQuietly(out);
				closeQuietly(in);
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= imageSize
				&& options.outHeight / (options.inSampleSize * 2) >= imageSize) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap != null) {
			imageCache.addBitmapToMemCache(key, bitmap);
		}
		return bitmap;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (fadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(resources, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
