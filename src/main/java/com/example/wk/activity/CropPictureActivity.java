/*
 * Lets the user drag a square over AppApplication's current bitmap and, on OK, replaces that
 * bitmap with the cropped square. CropView keeps the square in bitmap pixels and converts to
 * screen coordinates only when drawing or reading touches. Back leaves the stored bitmap
 * unchanged.
 */
package com.example.wk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.example.wk.application.AppApplication;

/**
 * 头像裁剪：拖动方框选取正方形区域，确定后存回AppApplication
 */
public class CropPictureActivity extends BaseActivity {

	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_picture);
		cropView = new CropView(this, AppApplication.getIns().getBitmap());
		((FrameLayout) findViewById(R.id.cropLayout)).addView(cropView);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppApplication.getIns().setBitmap(cropView.crop());
				finish();
			}
		});
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}

	/**
	 * 显示图片和可拖动的正方形选框（以图片像素为单位）
	 */
	private static class CropView extends View {
		private Bitmap bitmap;
		/**
		 * side is the shorter bitmap edge, so the square always fits; left and top start centred,
		 * e.g. a 600×800 bitmap gives side 600, left 0, top 100.
		 */
		private int side, left, top;
		/**
		 * scale is set on each onDraw and is 0 before the first draw, so moves before then are
		 * ignored.
		 */
		private float scale, lastX, lastY;
		private Paint paint = new Paint();

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			left = (bitmap.getWidth() - side) / 2;
			top = (bitmap.getHeight() - side) / 2;
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Fit factor that shows the whole bitmap from the view's top-left corner; e.g. a
			// 1080×1600 view and a 600×800 bitmap give min(1.8, 2.0) = 1.8.
			scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			canvas.drawBitmap(bitmap, null, new RectF(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale), null);
			canvas.drawRect(left * scale, top * scale, (left + side) * scale, (top + side) * scale, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE && scale > 0) {
				// Screen distance converted to bitmap pixels and truncated; lastX and lastY
				// advance only by the part applied, so the leftover fraction carries into the next
				// move.
				int dx = (int) ((event.getX() - lastX) / scale);
				int dy = (int) ((event.getY() - lastY) / scale);
				// Clamps left to 0..width−side and top to 0..height−side, keeping the square
				// inside the bitmap.
				left = Math.max(0, Math.min(bitmap.getWidth() - side, left + dx));
				top = Math.max(0, Math.min(bitmap.getHeight() - side, top + dy));
				lastX += dx * scale;
				lastY += dy * scale;
				invalidate();
			} else {
				// Down, up and every other event only record the finger position as the start of
				// the next move.
				lastX = event.getX();
				lastY = event.getY();
			}
			return true;
		}

		Bitmap crop() {
			return Bitmap.createBitmap(bitmap, left, top, side, side);
		}
	}
}
