/*
 * Shows the image named by the "imgurl" extra full-screen in a ZoomImageView, loading it through
 * AsynImageLoaderForNomal, and recycles the held bitmap on destroy.
 */
package com.example.wk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.wk.R;
import com.example.wk.util.AsynImageLoaderForNomal;
import com.example.wk.view.ZoomImageView;

public class ZoomImageActivity extends Activity{

	private LinearLayout zoomLayout;
	private Bitmap bitmap;
	private ZoomImageView zoomView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zoom_image_layout);
		zoomLayout = (LinearLayout) findViewById(R.id.zoom_view_id);
		initData();
	}
	//设置bitmap为加载过的图片
	private void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	private void initData() {
		String imgUrl = this.getIntent().getStringExtra("imgurl");
		AsynImageLoaderForNomal asynImageLoader = new AsynImageLoaderForNomal();
		// A non-null return is shown at once below, while imageLoad handles an image delivered
		// through the callback. Both paths build zoomView only once, so a second arrival re-adds
		// the same view rather than one built from the new bitmap.
		bitmap=asynImageLoader.loadBitmap(null, imgUrl, new AsynImageLoaderForNomal.ImageCallback() {
			
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				// Keeps the field current so onDestroy recycles the delivered bitmap.
				setBitmap(bitmap);
				if (zoomView == null) {
					zoomView = new ZoomImageView(ZoomImageActivity.this, bitmap);
				}
				zoomLayout.removeAllViews();
				zoomLayout.addView(zoomView);
			}
		});
		
		if (bitmap != null) {
			if (zoomView == null) {
				zoomView = new ZoomImageView(this, bitmap);
			}
			zoomLayout.removeAllViews();
			zoomLayout.addView(zoomView);
		}
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Only the bitmap in the field is recycled; the isRecycled check skips one already
		// recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
		super.onDestroy();
	}

}
