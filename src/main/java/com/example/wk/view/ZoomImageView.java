/*
 * Every change to scale and the offsets goes through fit(), which clamps the offsets and redraws.
 * onDraw then places the bitmap with a matrix that scales first and translates second. The fitting
 * scale is computed only when the view's size changes, and pinch zoom stays between that scale and
 * four times it.
 */
package com.example.wk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * 显示一张图片（下载失败时为null，什么也不显示）：先按比例缩放到完整显示并居中，两指捏合放大缩小（最多放大到4倍），放大后单指拖动；
 * 图片比控件窄（矮）时在该方向居中，否则不留白边
 */
public class ZoomImageView extends View {

	private static final float MAX_ZOOM = 4f;

	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	/** 完整显示时的缩放比例 */
	private float minScale;
	/**
	 * The current scale; transX and transY give the image's top-left corner in view pixels.
	 */
	private float scale;
	private float transX;
	private float transY;
	private float lastX;
	private float lastY;
	/** 上次两指间的距离，0表示没有两指在屏上 */
	private float lastDistance;

	public ZoomImageView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bitmap == null) {
			return;
		}
		// For example, a 1080×1920 view and a 540×1200 bitmap give min(2, 1.6) = 1.6.
		minScale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		scale = minScale;
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The distance is measured when the second finger lands, before any pinch step.
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Zooming needs a distance taken on POINTER_DOWN; with a single finger the image is
			// dragged instead.
			if (event.getPointerCount() >= 2 && lastDistance > 0) {
				float d = distance(event);
				zoom(d / lastDistance, (event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				lastDistance = d;
			} else if (event.getPointerCount() == 1) {
				transX += event.getX() - lastX;
				transY += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				// Dragging goes through fit, so an image that fits the view snaps back to center.
				fit();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后由留下的手指继续拖动
			lastDistance = 0;
			// Uses whichever of the first two pointers is not lifting.
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(rest);
			lastY = event.getY(rest);
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** 以(x, y)为中心缩放，该点下的图像位置不动 */
	private void zoom(float factor, float x, float y) {
		// With minScale 1.6, the scale stays between 1.6 and 6.4.
		float s = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * factor));
		// For example, at x = 500, transX = 100 and a scale going from 1.6 to 3.2: transX becomes
		// 500 − 400 × 2 = −300, and the image point under x stays at 250.
		transX = x - (x - transX) * s / scale;
		transY = y - (y - transY) * s / scale;
		scale = s;
		fit();
	}

	private void fit() {
		transX = fit(transX, bitmap.getWidth() * scale, getWidth());
		transY = fit(transY, bitmap.getHeight() * scale, getHeight());
		invalidate();
	}

	private static float fit(float offset, float size, float room) {
		if (size <= room) {
			return (room - size) / 2;
		}
		// For example, a 1728 px wide image in a 1080 px view keeps its offset between −648 and 0,
		// so no blank edge shows.
		return Math.max(room - size, Math.min(0, offset));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		// Translating after scaling keeps the offsets in view pixels.
		matrix.setScale(scale, scale);
		matrix.postTranslate(transX, transY);
		canvas.drawBitmap(bitmap, matrix, null);
	}
}
