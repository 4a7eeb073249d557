/*
 * Runs the intro guide: on launches after the guide was completed it goes straight to
 * HeadActivity, otherwise it shows a splash overlay for two seconds over a three-page image pager
 * with dot indicators. Tapping the third image records that the guide is done and opens
 * HeadActivity. finish() does not return, so on the skip path the pager setup and getPixels still
 * run. getPixels stores a width class in AppApplication.
 */
package com.example.wk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.wk.application.AppApplication;
import com.example.wk.util.ConfigApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 引导页
 */
public class StartActivity extends Activity {
	private ViewPager viewPager;
	private ImageView show;
	/**
	 * Images in page order; the array length sets both the pager's page count and the number of
	 * dots.
	 */
	private int[] imageResId = { R.drawable.img2, R.drawable.img3, R.drawable.img4 };
	private List<ImageView> imageViews;
	private int currentItem = 0;
	private LinearLayout dotLayout;
	private List<ImageView> dots = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		show = (ImageView) findViewById(R.id.show);
		dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
		
		// "isfirstlogin" defaults to true, so the guide shows until a tap on the last image stores
		// false.
		if (!ConfigApp.getConfig().getBoolean(
				"isfirstlogin", true)) {
			Intent intent = new Intent();
			finish();
			intent.setClass(StartActivity.this, HeadActivity.class);
			startActivity(intent);
			
		} else {
			show.setVisibility(View.VISIBLE);

			// The Handler binds to the main thread, and the splash overlay is hidden after 2000
			// ms.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					show.setVisibility(View.GONE);
				}
			}, 2000);
		}

		imageViews = new ArrayList<ImageView>();

		// 初始化底部小点
		dotLayout.removeAllViews();
		// Cleared before the loop so that there is exactly one dot per image and indexes line up
		// with page positions.
		dots.clear();
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(imageResId[i]);
			// The tag stores the page index and is used below to find the last image.
			imageView.setTag(i);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
			
			ImageView dot = new ImageView(this);
			// The first dot starts full and the others empty, matching the pager's initial page 0.
			if(i==0)
				dot.setImageResource(R.drawable.head_dot_full);
			else if(i==1)
				dot.setImageResource(R.drawable.head_dot_empty);
			else if(i==2)
				dot.setImageResource(R.drawable.head_dot_empty);
			dot.setPadding(5, 0, 5, 0);
			dotLayout.addView(dot);
			dots.add(dot);
			
			// The tag is compared as the string "2", which is the third and last image; this
			// literal must change if the image count changes.
			if(imageView.getTag().toString().equals("2")){
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// commit writes the flag synchronously before the activity finishes and
						// HeadActivity starts.
						ConfigApp.getConfig().edit().putBoolean("isfirstlogin", false).commit();
						Intent intent = new Intent();
						finish();
						intent.setClass(StartActivity.this, HeadActivity.class);
						startActivity(intent);
					}
				});
			}
		}
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		getPixels();
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		System.gc();
	}
	
	
	/*
	 * 获取手机分辨率
	 */
	private void getPixels(){
		// 获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Maps screen width to a class: 1080 or more gives 2, 720 to 1079 gives 1, and anything
		// smaller gives 0; for example, 800 px gives 1.
		if (1080 <= dm.widthPixels){
			AppApplication.getIns().setPixels(2);
		}else if (720 <= dm.widthPixels) {
			AppApplication.getIns().setPixels(1);
		} else {
			AppApplication.getIns().setPixels(0);
		}
	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageResId.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Adds the prebuilt view for this page and returns it as the page key, which is why
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		/**
		 * Only detaches the view; the list keeps it, so the same view is added again if the page
		 * comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Index of the dot that is currently full; it starts at 0 to match the initial state.
		 */
		int oldPosition = 0;

		/**
		 * Empties the old dot and fills the new one; moving from page 0 to page 1 empties dot 0
		 * and fills dot 1.
		 */
		public void onPageSelected(int position) {
			currentItem = position;
			dots.get(oldPosition).setImageResource(R.drawable.head_dot_empty);
			dots.get(position).setImageResource(R.drawable.head_dot_full);
			oldPosition = position;
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
