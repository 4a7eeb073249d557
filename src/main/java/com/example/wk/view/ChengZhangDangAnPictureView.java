/*
 * Shows a swipeable, zoomable gallery of pictures. refreshView supplies a list of
 * ChengZhangPictureEntity and a start index. An inner pager adapter then inflates one
 * ImageViewTouch page per position, loads its bitmap through AsyncBitmapLoader2 and records the
 * view in a position-keyed map. One touch listener on the pager routes each event to a tap/scroll
 * detector, a pinch detector and the pager itself, using the mOnScale and mOnPagerScoll flags to
 * keep panning, zooming and page switching apart. The gesture handlers act only on the page found
 * by getCurrentImageView, which reads that map at the pager's current item.
 */
package com.example.wk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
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

import com.example.wk.activity.ImageViewTouch;
import com.example.wk.activity.R;
import com.example.wk.adapter.PagerAdapter;
import com.example.wk.bean.ChengZhangPictureEntity;
import com.example.wk.util.AsyncBitmapLoader2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChengZhangDangAnPictureView extends RelativeLayout {


	/**
	 * Written in onPageSelected with the bitmap of the page being left.
	 */
	private Bitmap bitmapsave;

	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	private Context context;
	private AsyncBitmapLoader2 asyncBitmapLoader = new AsyncBitmapLoader2();

	private List<ChengZhangPictureEntity> mImageList;

	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;

	private static final int PAGER_MARGIN_DP = 40;
	private ImagePagerAdapter mPagerAdapter;
	private ViewPager mViewPager;

	/**
	 * Set by refreshView and onPageSelected; the current-page lookups use
	 * mViewPager.getCurrentItem() instead.
	 */
	private int mPosition;// 当前
	/**
	 * Checked by onScroll and onDoubleTap, which ignore the gesture while it is true.
	 */
	private boolean mPaused;

	// 当前是否是多点触摸，多点触摸的时候需要屏蔽
	private boolean mOnScale = false;
	// 当前是否在滑动
	private boolean mOnPagerScoll = false;
	// 当前是否处于显示控件状态
	private boolean mControlsShow = false;

	/**
	 * The layout must be inflated before initPictureShow, which finds the pager with findViewById.
	 * The list stays null until refreshView, so the first adapter reports zero pages.
	 */
	public ChengZhangDangAnPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.cheng_zhang_dang_an_picture_layout, this);

		initPictureShow();
		showControls();

	}
	
	public void refreshView(int index,List<ChengZhangPictureEntity> mImageList){
		this.mImageList = mImageList;
		// Each refresh builds a new adapter with an empty view map and starts at the tapped item.
		mPosition = index;
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(index, false);
	
	}

	public void initPictureShow() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		float density = getResources().getDisplayMetrics().density;
		// Converts 40 dp to pixels with rounding: at density 2.0 this is (int)(80 + 0.5) = 80 px,
		// and at density 1.5 it is (int)(60.5) = 60 px.
		int pageMargin = (int) (PAGER_MARGIN_DP * density + 0.5f);
		mViewPager.setPageMargin(pageMargin);

		mViewPager
				.setPageMarginDrawable(new ColorDrawable(Color.BLACK));

		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);

	
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		setupOnTouchListeners(mViewPager);

		// The constructor calls showControls right after this, so mControlsShow ends up true and
		// the first single tap hides.
		hideControls();

	}

	private void showControls() {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setFillAfter(true);
		anim.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);

		mControlsShow = true;
	}

	private void hideControls() {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setFillAfter(true);
		anim.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);

		mControlsShow = false;
	}

	@SuppressLint("NewApi")
	private void setupOnTouchListeners(View root) {
		// ECLAIR is API level 7; on lower levels the scale detector is not created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			mScaleGestureDetector = new ScaleGestureDetector(context,
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(context, new MyGestureListener());

		/**
		 * Catch all touch events in the root view and do not pass them to the
		 * viewpager while the image overflows both sides of the view. This
		 * avoids conflict between image panning and switching pictures
		 */
		@SuppressLint("ClickableViewAccessibility")
		OnTouchListener listener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Taps and scrolls reach the gesture detector only while neither a pinch nor a
				// page swipe is in progress.
				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(event);
				}
				if (Build.VERSION.SDK_INT >= 7 && !mOnPagerScoll) {
					mScaleGestureDetector.onTouchEvent(event);
				}
				ImageViewTouch imageView = getCurrentImageView();
				// While pinching, or before the current page exists, the event is consumed without
				// reaching the pager, so no page switch starts mid-zoom.
				if (imageView == null || mOnScale)
					return true;

				Matrix current = imageView.getImageViewMatrix();
				Bitmap bitmap = imageView.mBitmapDisplayed.getBitmap();
				if (bitmap != null) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					RectF rect = new RectF(0, 0, width, height);
					// Maps the bitmap bounds through the image matrix to get the image's rectangle
					// in view coordinates.
					current.mapRect(rect);
					// The pager gets the event unless the image overflows both the left and right
					// edges. With a 1080 px wide view, a rect from -200 to 1400 keeps the event
					// for panning, while a rect from 0 to 1400 lets the pager swipe. The 0.1
					// margin absorbs float rounding at the edges.
					if (!(rect.right > imageView.getWidth() + 0.1
							&& rect.left < -0.1)) {

						try {
							mViewPager.onTouchEvent(event);
						} catch (ArrayIndexOutOfBoundsException e) {
							// ignored
						}

					}
				}else{
					mViewPager.onTouchEvent(event);
				}
				// Every event is consumed here, so the pager sees only what this listener
				// forwards.
				return true;
			}
		};

		root.setOnTouchListener(listener);
	}

	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Keep the last scale and focal point from onScale so onScaleEnd can clamp and settle
		 * around the same point.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public boolean onScale(ScaleGestureDetector detector, float middleX,
				float middleY) {

			ImageViewTouch imageView = getCurrentImageView();

			if (imageView != null) {
				// 上次缩放后值乘以下一次缩放的量
				float currentScale = imageView.getScale()
						* detector.getScaleFactor();

				this.currentScale = currentScale;

				this.currentMiddleX = middleX;
				this.currentMiddleY = middleY;

				if (detector.isInProgress()) {
					imageView.zoomToNoCenter(currentScale, middleX, middleY);
				}
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

			ImageViewTouch imageView = getCurrentImageView();

			if (imageView != null) {
				// A pinch that ended beyond mMaxZoom animates back using the overshoot ratio:
				// scale 6 with max 4 passes 1.5 and then 1, and mMaxZoom is recorded as the value.
				// Below mMinZoom, it animates from the current scale up to the minimum instead.
				if (currentScale > imageView.mMaxZoom) {
					imageView.zoomToNoCenterWithAni(
							currentScale / imageView.mMaxZoom, 1f,
							currentMiddleX, currentMiddleY);

					currentScale = imageView.mMaxZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else if (currentScale < imageView.mMinZoom) {
					imageView.zoomToNoCenterWithAni(currentScale,
							imageView.mMinZoom, currentMiddleX, currentMiddleY);
					currentScale = imageView.mMinZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else {
					imageView.zoomToNoCenter(currentScale, currentMiddleX,
							currentMiddleY);
				}
				// Re-centres the image after the scale has been clamped or applied.
				imageView.center(true, true);

				// 延时0.3s解除缩放状态
				imageView.postDelayed(new Runnable() {
					public void run() {
						// mOnScale stays true for 300 ms after the pinch, so events right after it
						// still skip the gesture detector and the pager.
						mOnScale = false;
					}
				}, 300);
			}
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Set when a pinch begins; it blocks the gesture detector and pager forwarding in the
			// touch listener until the delayed reset after onScaleEnd.
			mOnScale = true;
			return true;
		}
	}

	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (!mOnScale) {
				if (mPaused)
					return false;
				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null) {
					// GestureDetector reports scroll distances as previous minus current position,
					// so they are negated to move the image with the finger.
					imageView.panBy(-distanceX, -distanceY);
					imageView.center(true, true);
					imageView.center(true, true); // yes, two times
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Toggles the mControlsShow flag through showControls and hideControls.
			if (mControlsShow) {
				hideControls();
			} else {
				showControls();
			}

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused) {
				return false;
			}

			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				// When mBaseZoom is below 1, double taps alternate between scale 1 and a 3x zoom
				// at the tap point, switching back once the scale exceeds 2. Otherwise the
				// midpoint of min and max zoom decides: with min 1 and max 4, a scale above 2.5
				// returns to 1, and anything else zooms to 4 at the tap.
				if (imageView.mBaseZoom < 1.f) {
					if (imageView.getScale() > 2.0f) {
						imageView.zoomTo(1.f);
					} else {
						imageView.zoomToPoint(3.f, e.getX(), e.getY());
					}
				} else {
					if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2f) {
						imageView.zoomTo(imageView.mMinZoom);
					} else {
						imageView.zoomToPoint(imageView.mMaxZoom, e.getX(),
								e.getY());
					}
				}
			}
			return true;
		}
	}


	/**
	 * pageselect change
	 */
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int newPosition, int prePosition) {
			Log.d("info", "onPageSelected" + newPosition + ", prePosition: "
					+ prePosition);
			// Reapplies the left page's own bitmap with setImageBitmapResetBase(..., true). The
			// null checks cover a page that is no longer in the map or that has no bitmap yet.
			ImageViewTouch pre = mPagerAdapter.views.get(prePosition);
			if (pre != null && pre.mBitmapDisplayed.getBitmap() != null) {
				bitmapsave = pre.mBitmapDisplayed.getBitmap();
				pre.setImageBitmapResetBase(bitmapsave, true);
			}
			mPosition = newPosition;

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Any scroll callback marks the pager as moving, which stops the touch listener from
			// feeding the gesture and pinch detectors.
			mOnPagerScoll = true;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// 1: 拖动中, 2: 自动滑动到位
			if (state == 1) {
				mOnPagerScoll = true;
			} else if (state == 2) {
				// State 2 and all other states except 1 clear the flag; onPageScrolled can set it
				// again while the pager keeps moving.
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;
			}

		}

	};

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Position-to-view map, filled in instantiateItem and emptied in destroyItem, so it holds
		 * only the pages the pager currently keeps.
		 */
		public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

		@Override
		public int getCount() {
			return mImageList == null ? 0 : mImageList.size();
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.image_show_item, null);
			final ImageViewTouch imageView = (ImageViewTouch) view
					.findViewById(R.id.imageViewTouch);
			final TextView t_comment = (TextView) view.findViewById(R.id.t_comment);
			final ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar);
			LinearLayout layout_comment = (LinearLayout) view.findViewById(R.id.layout_comment);
			layout_comment.setVisibility(View.GONE);
			bar.setVisibility(View.VISIBLE);

			imageView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageView.setBackgroundColor(Color.BLACK);

			imageView.setFocusableInTouchMode(true);

			// A non-null return value is shown just below; the callback handles a bitmap delivered
			// later. In either path, the progress bar is hidden only when a bitmap actually
			// arrives.
			Bitmap b = asyncBitmapLoader.loadBitmap(imageView, mImageList.get(position).getNormalPath(),
					new AsyncBitmapLoader2.ImageCallBack() {

						@Override
						public void imageLoad(ImageView imageView2, Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setImageBitmapResetBase(bitmap, true);
								bar.setVisibility(View.GONE);
							} else {
								imageView.setImageBitmapResetBase(null, true);
							}
						}
					});

			if (b != null) {
				imageView.setImageBitmapResetBase(b, true);
				bar.setVisibility(View.GONE);
			} else {
				imageView.setImageBitmapResetBase(null, true);
			}
			t_comment.setVisibility(View.GONE);

			((ViewPager) container).addView(view);
			// Registered here so getCurrentImageView and onPageSelected can find this page's image
			// view.
			views.put(position, imageView);
			return view;
		}

		
		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.imageViewTouch);
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar);
			
			// Shows the progress bar again and releases the page's bitmap and image before
			// removing the view and its map entry.
			bar.setVisibility(View.VISIBLE);
			imageView.mBitmapDisplayed.recycle();
			imageView.clear();
			((ViewPager) container).removeView(view);
			views.remove(position);
	
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; pages are rebuilt from mImageList.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	private ImageViewTouch getCurrentImageView() {
		// Returns null when the current item has no page in the map, for example with an empty
		// list; every caller in this class checks for null.
		return mPagerAdapter.views.get(mViewPager.getCurrentItem());
	}

}
