/*
 * Shows an ImageGridFragment2 filling the screen, passing it type and classFileid from the intent
 * (-1 when absent). A callback lets the fragment ask this activity to select a photo or finish.
 * Bitmaps delivered to getSelBitmap are passed on to the fragment.
 */
package com.example.wk.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

@SuppressLint("NewApi")
public class PictureShowActivity extends BaseActivity {

	ImageGridFragment2 fragment2;
	int type;
	int classFileid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragment is rebuilt below with its callback, so saved fragment state is not restored.
		super.onCreate(null);
		type = getIntent().getIntExtra("type", -1);
		classFileid = getIntent().getIntExtra("classFileid", -1);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		fragment2 = new ImageGridFragment2(type, classFileid, new ImageGridFragment2.CallBack() {

			@Override
			public void onselectPhoto() {
				PictureShowActivity.this.selectPhoto();
			}

			@Override
			public void onfinish() {
				PictureShowActivity.this.finish();
			}
		});
		// android.R.id.content is the activity's root container, so no layout file is needed.
		ft.add(android.R.id.content, fragment2);
		ft.commit();
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {
		fragment2.getSelBitmap(bitmap);

	}

}
