/*
 * Shows a swipeable gallery of images from a list held by ImageGridFragment, ImageGridFragment2 or
 * ImageGridFragment3, chosen by intent extras. It opens at the "index" extra and lets the user
 * pan, pinch-zoom, double-tap zoom and save the current image. onCreate themes the header by login
 * state and role, picks the list, then builds the pager. The adapter loads each page's bitmap
 * asynchronously and records its ImageViewTouch in a position-keyed map, which the touch listener
 * and gesture listeners read through getCurrentImageView. One touch listener on the pager routes
 * each event to the tap/scroll detector, the scale detector and the pager itself, using mOnScale
 * and mOnPagerScoll to keep zooming, panning and page swipes apart, while mPosition tracks which
 * image savePiture writes.
 */
package com.example.wk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.PagerAdapter;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.GetBitmapLogic;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.FileUtil;
import com.example.wk.util.HttpUtil;
import com.example.wk.view.ScaleGestureDetector;
import com.example.wk.view.ViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureShowDetailActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Page to open first, read from the "index" extra; -1 when the extra is absent.
	 */
	int index;
	RelativeLayout top;
    TextView wk,save;
    String photo;
    Handler handler = new Handler();
	private AsyncBitmapLoader2 abl;
    /**
     * Loader the adapter uses for every page's bitmap.
     */
    AsyncBitmapLoader2 asyncBitmapLoader=new AsyncBitmapLoader2();
	/**显示控制时动画的时间*/
	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;
	/**缩放手势检测*/
	private ScaleGestureDetector mScaleGestureDetector;
	/**手势检测*/
	private GestureDetector mGestureDetector;
	/**图片页*/
	private ViewPager mViewPager;
	/**图片数据*/
	private List<ImageEntity> mImageList;
	/**图片适配器*/
	private ImagePagerAdapter mPagerAdapter;
	/**当前页*/
	private int mPosition;
	/**是否显示图片控制界面*/
	private boolean mControlsShow = false;
	/**
	 * While true, dispatchTouchEvent consumes every touch, and the scroll and double-tap handlers
	 * return false.
	 */
	private boolean mPaused;
	/**是否在缩放中*/
	private boolean mOnScale = false;
	/**是否在滚动中*/
	private boolean mOnPagerScoll = false;
	/**
	 * Holds the previous page's bitmap while onPageSelected re-sets it.
	 */
	Bitmap bitmapsave;
	/**页面边距*/
	private static final int PAGER_MARGIN_DP = 40;
	RelativeLayout rback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_picture_show_detail_layout);
        abl=new AsyncBitmapLoader2();
		index = getIntent().getIntExtra("index", -1);
		photo = getIntent().getStringExtra("photo");
		rback = (RelativeLayout)findViewById(R.id.rback);
		rback.setOnClickListener(this);
        save=(TextView)findViewById(R.id.save);
        save.setOnClickListener(this);
		top = (RelativeLayout)findViewById(R.id.top);
		wk = (TextView)findViewById(R.id.wk);
		wk.setText(getIntent().getStringExtra("title"));
		// Not logged in and root 2 share one skin; root 1 and root 0 each get their own. Each
		// touch listener swaps the back icon to its pressed drawable on down and back on up, and
		// returns false so the click still reaches onClick.
		if(!ConfigApp.getConfig().getBoolean("islogin", false)){
			top.setBackgroundResource(R.drawable.bg1);
        	rback.setBackgroundResource(R.drawable.bt4);
        	save.setBackgroundResource(R.drawable.button_student_selector);
        	rback.setOnTouchListener(new View.OnTouchListener(){
          		@Override
          		public boolean onTouch(View v, MotionEvent event) {
          			if(event.getAction()== event.ACTION_DOWN){
          				v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
          			}else if(event.getAction()== event.ACTION_UP){
          				v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
          			}
          			return false;
          		}
          	});
		}else if(ConfigApp.getConfig().getInt("root", 0)==2){
			top.setBackgroundResource(R.drawable.bg1);
        	rback.setBackgroundResource(R.drawable.bt4);
        	save.setBackgroundResource(R.drawable.button_student_selector);
        	rback.setOnTouchListener(new View.OnTouchListener(){
          		@Override
          		public boolean onTouch(View v, MotionEvent event) {
          			if(event.getAction()== event.ACTION_DOWN){
          				v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
          			}else if(event.getAction()== event.ACTION_UP){
          				v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
          			}
          			return false;
          		}
          	});
		}else if(ConfigApp.getConfig().getInt("root", 0)==1){
		  	save.setBackgroundResource(R.drawable.button_teacher_selector);
			top.setBackgroundResource(R.drawable.ls_bg1);
        	rback.setBackgroundResource(R.drawable.ls_bt4);
        	rback.setOnTouchListener(new View.OnTouchListener(){
          		@Override
          		public boolean onTouch(View v, MotionEvent event) {
          			if(event.getAction()== event.ACTION_DOWN){
          				v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
          			}else if(event.getAction()== event.ACTION_UP){
          				v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
          			}
          			return false;
          		}
          	});
		}else if(ConfigApp.getConfig().getInt("root", 0)==0){
			save.setBackgroundResource(R.drawable.button_head_selector);
			top.setBackgroundResource(R.drawable.yz_bg1);
        	rback.setBackgroundResource(R.drawable.yz_bta7);
        	rback.setOnTouchListener(new View.OnTouchListener(){
          		@Override
          		public boolean onTouch(View v, MotionEvent event) {
          			if(event.getAction()== event.ACTION_DOWN){
          				v.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7_2);
          			}else if(event.getAction()== event.ACTION_UP){
          				v.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7);
          			}
          			return false;
          		}
          	});
		}
		  // "isgeren" wins over "isyuanqu". In that mode the header is hidden, and because
		  // initPictureShow and instantiateItem test rback's visibility, the page margin and image
		  // backgrounds turn black instead of white; this block must therefore run before
		  // initPictureShow.
		  if(getIntent().getBooleanExtra("isgeren", false)){
          mImageList = ImageGridFragment3.arrayList;
          save.setVisibility(View.GONE);
          top.setVisibility(View.GONE);
          rback.setVisibility(View.GONE);
          }else if(getIntent().getBooleanExtra("isyuanqu", false)){
          	mImageList = ImageGridFragment.arrayList;
          }else{
          	mImageList = ImageGridFragment2.arrayList;
          }
		// Must follow the list choice, since the adapter's getCount reads mImageList.
		initPictureShow();
		showControls();
		// Set directly so savePiture targets the opened image before any swipe.
		mPosition = index;  
		mViewPager.setCurrentItem(index, false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rback:
			finish();
			break;
		case R.id.save:
			savePiture();
			break;
		}
	}
	/**
	 * Waits for the boolean result of AsyncBitmapLoader2.save between showing and dismissing the
	 * progress dialog; only success shows a toast.
	 */
	private void savePiture() {
		HttpUtil.showProgress(this, "提示", "正在保存...");
			if(AsyncBitmapLoader2.save(mImageList.get(mPosition).getPhoto(), FileUtil.SDPath+"/Pictures/")){
				Toast.makeText(this, "保存成功！", 0).show();
			}
			HttpUtil.disProgress();
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks GetBitmapLogic to clear its bitmaps when the screen goes away.
        GetBitmapLogic.getIns().clearBitmap();
    }
	public void initPictureShow() {
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		float f = getResources().getDisplayMetrics().density;  
		// Converts 40 dp to pixels with rounding, e.g. density 1.5 gives 60.5, truncated to 60;
		// density 2.75 gives 110.5, truncated to 110.
		int nPagerMargin = (int)(PAGER_MARGIN_DP * f + 0.5f);
		mViewPager.setPageMargin(nPagerMargin);
		// The gap between pages matches the page background: black when the header is hidden,
		// white otherwise.
		if(rback.getVisibility()==View.GONE){
		mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));}else{
			mViewPager.setPageMarginDrawable(new ColorDrawable(Color.WHITE));
		}
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		setupOnTouchListeners(mViewPager);
		// mControlsShow still ends true, because onCreate calls showControls after this.
		hideControls();
		
	}
	/**
	 * 设置手势拖拉的放大监听器 
	 */
	private void setupOnTouchListeners(View rootView) {
		// Below SDK 7 the scale detector stays null, so the touch listener repeats this check
		// before using it.
		if (Build.VERSION.SDK_INT >= 7) {
			mScaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Taps and scrolls are skipped during a pinch or a page swipe, so neither also
				// pans or double-taps the image.
				if(!mOnScale && !mOnPagerScoll){
					mGestureDetector.onTouchEvent(event);
				}
				if (Build.VERSION.SDK_INT >= 7 && !mOnPagerScoll) {
					mScaleGestureDetector.onTouchEvent(event);
				}
				// True only when the mapped image overhangs both the left and right edges by more
				// than 0.1 px. For example, in a 1080-wide view a rect from -200 to 1500 keeps
				// events from the pager so a drag pans the image, while a fitted rect from 0 to
				// 1080 lets the pager swipe.
				boolean matrixViewPager = false;
				ImageViewTouch currentImageView = getCurrentImageView();
				
				// While scaling, or when the current page has no image view, the pager receives
				// nothing.
				if(currentImageView != null && !mOnScale){
					Matrix matrix = currentImageView.getImageViewMatrix();
					Bitmap bitmap = currentImageView.mBitmapDisplayed.getBitmap();
					if(bitmap != null){
						int bitmapWidth = bitmap.getWidth(); 
						int bitmapHeight = bitmap.getHeight();
						int imageViewWidth = currentImageView.getWidth();
						float [] bitmapPoint = new float[4];
						bitmapPoint[0] = 0;
						bitmapPoint[1] = 0;
						bitmapPoint[2] = bitmapWidth;
						bitmapPoint[3] = bitmapHeight;
						RectF rectF = new RectF(bitmapPoint[0], bitmapPoint[1], bitmapPoint[2], bitmapPoint[3]);
						matrix.mapRect(rectF);
							matrixViewPager = (rectF.right>imageViewWidth+0.1 && rectF.left<- 0.1);
						if (!matrixViewPager){
							// An ArrayIndexOutOfBoundsException from the pager's touch handling is
							// swallowed.
							try{
								mViewPager.onTouchEvent(event);
							}catch (ArrayIndexOutOfBoundsException e){
								//直接捕获掉，不会做其他处理
							}
						}
					}else{
						mViewPager.onTouchEvent(event);
					}
				}
				// Consumes every event, whichever branch ran.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}
	/**显示图片控制界面*/
	private void showControls(){
		AlphaAnimation aa_show = new AlphaAnimation(0.0f, 1.0f);
		aa_show.setFillAfter(true);
		aa_show.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		// mControlsShow is what onSingleTapConfirmed reads to alternate between showing and
		// hiding.
		mControlsShow = true;
	}
	/**隐藏图片控制界面*/
	private void hideControls(){
		AlphaAnimation aa_hide = new AlphaAnimation(1.0f, 0.0f);
		aa_hide.setFillAfter(true);
		aa_hide.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mControlsShow = false;
	}
	/**手势监听器*/
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
			// Consumes scrolls during a pinch so they don't pan.
			if (mOnScale){
				return true;
			}
			if (mPaused){
				return false;
			}
			ImageViewTouch currentImageView = getCurrentImageView();
			if(currentImageView != null){
				// Distances are negated because GestureDetector reports them as previous minus
				// current position; center then re-clamps the image.
				currentImageView.panBy(-distanceX, -distanceY);
				currentImageView.center(true, true);
                currentImageView.center(true, true);
			}
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e){
			if(mControlsShow){
				hideControls();
			}else{
				showControls();
			}
			return true;
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(mPaused){
				return false;
			}
			ImageViewTouch currentImageView = getCurrentImageView();
			if(currentImageView != null){
				// When mBaseZoom is below 1, a double tap toggles between 1x and 3x at the tap
				// point. Otherwise it toggles around the midpoint of min and max: with min 1 and
				// max 4 the midpoint is 2.5, so scale 3 zooms to 1 and scale 1 zooms to 4 at the
				// tap.
				if(currentImageView.mBaseZoom < 1.f){
					if(currentImageView.getScale() > 2.f){
						currentImageView.zoomTo(1.f);
					}else{
						currentImageView.zoomToPoint(3.f, e.getX(), e.getY());
					}
				}else{
					if(currentImageView.getScale() > (currentImageView.mMinZoom + currentImageView.mMaxZoom) / 2f){
						currentImageView.zoomTo(currentImageView.mMinZoom);
					}else{
						currentImageView.zoomToPoint(currentImageView.mMaxZoom, e.getX(), e.getY());
					}
				}
			}
			return true;
		}
	}
	private ImageViewTouch getCurrentImageView(){
		// Null when the current page has not been instantiated or was destroyed.
		return mPagerAdapter.views.get(mViewPager.getCurrentItem());
	}
	/**缩放监听器*/
	private class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * The last computed scale and focal point, kept so onScaleEnd can settle from them.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;
		@Override
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			ImageViewTouch currentImageView = getCurrentImageView();
			if(currentImageView != null){
				// Target scale is the current scale times the detector factor, e.g. 1.5 × 1.2 =
				// 1.8.
				currentScale = currentImageView.getScale()*detector.getScaleFactor();
				currentMiddleX = mx;
				currentMiddleY = my;
				if(detector.isInProgress()){
					currentImageView.zoomToNoCenter(currentScale, mx,my);
				}
			}
			return true;
		}
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Set here and cleared 300 ms after onScaleEnd, so the finger-up events trailing a
			// pinch don't start a pan or a page swipe.
			mOnScale = true;
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch currentImageView = getCurrentImageView();
			if(currentImageView != null){
				// Clamps to the zoom range. Above max it animates back and fixes the value at max,
				// e.g. max 4 and scale 5 calls zoomToNoCenterWithAni(1.25, 1, …) and then sets 4.
				// Below min it animates to min.
				if(currentScale > currentImageView.mMaxZoom){
					currentImageView.zoomToNoCenterWithAni(currentScale/currentImageView.mMaxZoom, 1, currentMiddleX, currentMiddleY);
					currentScale = currentImageView.mMaxZoom;
					currentImageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				}else if(currentScale < currentImageView.mMinZoom){
					currentImageView.zoomToNoCenterWithAni(currentScale,currentImageView.mMinZoom , currentMiddleX, currentMiddleY);
					currentScale = currentImageView.mMinZoom;
					currentImageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				}else{
					currentImageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
				}
				currentImageView.center(true, true);
				currentImageView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mOnScale = false;
					}
				}, 300L);
			}
		}
	}
	private class ImagePagerAdapter extends PagerAdapter{
		/**
		 * Position to page image view; filled in instantiateItem and emptied in destroyItem, so it
		 * holds only live pages.
		 */
		public Map<Integer,ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();
		
		@Override
		public void finishUpdate(View container) {}
		@Override
		public int getCount() {
			// No pages when no list was set.
			return mImageList == null ? 0 : mImageList.size();
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {
			View view = LayoutInflater.from(PictureShowDetailActivity.this).inflate(R.layout.image_show_item, null);
			final ImageViewTouch imageView = (ImageViewTouch)view.findViewById(R.id.imageViewTouch);
			final TextView t_comment = (TextView)view.findViewById(R.id.t_comment);
			final ProgressBar bar = (ProgressBar)view.findViewById(R.id.progressBar);
			final LinearLayout layout_comment = (LinearLayout)view.findViewById(R.id.layout_comment);
			layout_comment.setVisibility(View.GONE);
			bar.setVisibility(View.VISIBLE);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			if(rback.getVisibility()==View.GONE){
				imageView.setBackgroundColor(Color.BLACK);}else{
					imageView.setBackgroundColor(Color.WHITE);
				}
			imageView.setFocusableInTouchMode(true);
			// loadBitmap may return a bitmap at once, which is shown immediately, or null with the
			// callback delivering it later. The spinner is hidden only once a bitmap arrives, so a
			// failed load leaves it showing.
			Bitmap b = asyncBitmapLoader.loadBitmap(imageView, mImageList.get(position).getPhoto(), new AsyncBitmapLoader2.ImageCallBack() {
				
		 public void imageLoad(ImageView loadedView, Bitmap bitmap) {
			        	if (bitmap != null) {  
						imageView.setImageBitmapResetBase(bitmap, true);

						bar.setVisibility(View.GONE);
		                }else{
		                	imageView.setImageBitmapResetBase(null, true);
		                }
                }
            });
			 if (b != null) {  

			imageView.setImageBitmapResetBase(b, true);
			bar.setVisibility(View.GONE);
                }else{
                	imageView.setImageBitmapResetBase(null, true);
                }

			t_comment.setText(mImageList.get(position).getContent()); 
			((ViewPager)container).addView(view);
			// Registered so getCurrentImageView and onPageSelected can find this page.
			views.put(position, imageView);
			return view;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View)object;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void startUpdate(View container) {}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View)object;
			final ImageViewTouch imageView = (ImageViewTouch)view.findViewById(R.id.imageViewTouch);
			final ProgressBar bar = (ProgressBar)view.findViewById(R.id.progressBar);
			// Restores the spinner, recycles and clears the image, then drops the page from the
			// container and from views.
			bar.setVisibility(View.VISIBLE);
			imageView.mBitmapDisplayed.recycle();
			imageView.clear();     
			((ViewPager)container).removeView(view);
			views.remove(position);
		}
	}
	/**
	 * Returns the last path segment of getPhoto: "a/b/c.jpg" gives "c.jpg", and a string without
	 * "/" is returned whole.
	 */
	private String getPositionFileName(int position) {
		// A photo of just "/" splits into an empty array, so the guard returns "".
		String[] splits = mImageList.get(position).getPhoto().split("/");
		String fileName = "";
		if(splits.length > 0){
			fileName = splits[splits.length - 1];
		}
		return fileName;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent m) {
		// Swallows the whole touch stream while paused.
		if (mPaused){
			return true;
		}else{
			return super.dispatchTouchEvent(m);
		}
	}
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position, int prePosition) {
			Log.d("info", "onPageSelected" + position + ", prePosition: " + prePosition);
			// Re-sets the previous page's own bitmap through setImageBitmapResetBase with true,
			// the same call used when a page first loads.
			ImageViewTouch preImageView = mPagerAdapter.views.get(prePosition);
			if(preImageView != null && preImageView.mBitmapDisplayed.getBitmap() != null){
				   bitmapsave = preImageView.mBitmapDisplayed.getBitmap();
				preImageView.setImageBitmapResetBase(bitmapsave, true);
			}
			// Keeps savePiture pointed at the visible page.
			mPosition = position;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Any scroll callback marks paging, which stops both detectors until the scroll state
			// changes.
			mOnPagerScoll = true;
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// 1: dragging, 2: settling
			if(state == 1){
				mOnPagerScoll = true;
			}else if(state == 2){
				mOnPagerScoll = false;
			}else{
				mOnPagerScoll = false;
			}
		}
	};
}
