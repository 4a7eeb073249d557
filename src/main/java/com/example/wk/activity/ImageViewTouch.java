package com.example.wk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A zoomable image of the photo pagers. The bitmap is fitted into the view (base matrix, scale
 * mBaseZoom); the user's zoom and pan (scale getScale(), 1 = fitted, mMinZoom..mMaxZoom) come on
 * top of it.
 */
public class ImageViewTouch extends ImageView {

	private static final long ANIMATION_TIME = 300;

	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	public float mBaseZoom = 1f;
	public float mMinZoom = 1f;
	public float mMaxZoom = 3f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	/** The extra scale of a running zoomToNoCenterWithAni, about (mAniX, mAniY). */
	private float mAniScale = 1f, mAniX, mAniY;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && mBitmapDisplayed.getBitmap() != null) {
			setBaseMatrix(mBitmapDisplayed.getBitmap());
			center(true, true);
		}
	}

	/** Shows bitmap (null clears), fitted; reset drops the user's zoom and pan. */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
		mBitmapDisplayed.bitmap = bitmap;
		setImageBitmap(bitmap);
		if (bitmap != null) {
			setBaseMatrix(bitmap);
		} else {
			mBaseMatrix.reset();
		}
		if (reset) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	private void setBaseMatrix(Bitmap bitmap) {
		mBaseMatrix.reset();
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		mBaseZoom = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
		mBaseMatrix.postTranslate((getWidth() - bitmap.getWidth() * mBaseZoom) / 2,
				(getHeight() - bitmap.getHeight() * mBaseZoom) / 2);
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		mDisplayMatrix.postScale(mAniScale, mAniScale, mAniX, mAniY);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms to scale about (x, y) and keeps the image within the view. */
	public void zoomToPoint(float scale, float x, float y) {
		zoomToNoCenter(scale, x, y);
		center(true, true);
	}

	/** Zooms to scale about (cx, cy), leaving the image where that puts it. */
	public void zoomToNoCenter(float scale, float cx, float cy) {
		zoomToNoCenterValue(scale, cx, cy);
		setImageMatrix(getImageViewMatrix());
	}

	/** Sets the zoom to scale about (cx, cy); shown at the next redraw or animation step. */
	public void zoomToNoCenterValue(float scale, float cx, float cy) {
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, cx, cy);
	}

	/**
	 * Shows the zoom the next zoomToNoCenterValue sets times a factor going from `from` to `to`
	 * over 300 ms about (cx, cy): a pinch past the limits springs back.
	 */
	public void zoomToNoCenterWithAni(final float from, final float to, float cx, float cy) {
		final long start = SystemClock.uptimeMillis();
		mAniX = cx;
		mAniY = cy;
		mAniScale = from;
		post(new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) ANIMATION_TIME);
				mAniScale = from + (to - from) * t;
				setImageMatrix(getImageViewMatrix());
				if (t < 1f) {
					post(this);
				} else {
					mAniScale = 1f;
					center(true, true);
				}
			}
		});
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** Centres the image where it is smaller than the view, else closes gaps at its edges. */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = horizontal ? shift(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? shift(rect.top, rect.bottom, getHeight()) : 0;
		panBy(dx, dy);
	}

	private static float shift(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	/** The bitmap shown, which the pager recycles when the page goes. */
	public static class DisplayedBitmap {
		private Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void recycle() {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
}
