/*
 * Shows ImageGridFragment full-screen, passing it the "type" and "classFileid" intent extras (-1
 * when absent), and closes this activity when the fragment calls onfinish.
 */
package com.example.wk.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class YuanquPictureActivity   extends BaseActivity  implements View.OnClickListener{
	ImageGridFragment fragment2;
	int type;
	int classFileid;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragment is rebuilt below with its callback, so saved fragment state is not restored.
		super.onCreate(null);
	     type=getIntent().getIntExtra("type", -1);
				  classFileid=getIntent().getIntExtra("classFileid", -1);
			
				 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				 // The callback ties the fragment to this activity: onfinish closes it, and
				 // onselectPhoto triggers no action here.
				 fragment2=new ImageGridFragment(type,classFileid,
						 new ImageGridFragment.CallBack() {
					
					public void onselectPhoto() {
					
					}
					
					public void onfinish() {
					   finish();
					}
				});
			// Adding to android.R.id.content makes the fragment fill the window with no layout
			// file.
			ft.add(android.R.id.content,fragment2);
			ft.commit();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {
	}

}
