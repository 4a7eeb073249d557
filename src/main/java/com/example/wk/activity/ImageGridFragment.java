/*
 * Shows a paged grid of school photo thumbnails fetched from the server and opens a detail screen
 * when one is tapped. onCreate builds two image fetchers and the adapter, and onCreateView must
 * run after it because it wires the grid to that adapter and requests page 1. Each page request
 * goes through reque, whose callback appends results to the static arrayList the adapter also
 * holds. Scrolling to the bottom requests the next page, with isRun and islastpage as guards.
 * Other methods start camera, gallery, crop and photo-add screens and pass bitmaps through the
 * GetBitmapLogic singleton.
 */
package com.example.wk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.adapter.ShiShangImageAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.GetBitmapLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.ImageCache;
import com.example.wk.util.ImageFetcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ImageGridFragment extends Fragment implements View.OnClickListener {
	// Thumbnails and larger item images use separate cache directories, so each ImageFetcher below
	// keeps its own disk and memory cache.
	private static final String IMAGE_CACHE_DIR = "shiShangThumbs";
	private static final String IMAGE_ITEM_CACHE_DIR = "shiShangImages";
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	ShiShangImageAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	// Static and public, so other screens can load full-size images through the same cache this
	// fragment sets up and closes.
	public static ImageFetcher mImageFetcherItem;
	// Static list that the adapter is handed directly, so changes here show in the grid after
	// notifyDataSetChanged; it is emptied in onDestroy.
	public static ArrayList<ImageEntity> arrayList = new ArrayList<ImageEntity>();
	private static Handler mHandler;
	private int pageNo = 1;
	private int pageNext = 1 + 1;
	private Context context;
	// True while a page request is in flight, so scrolling cannot start a second request before
	// the first returns.
	boolean isRun = false;
	GridView gridView_showPicture;

	RelativeLayout full, rback, top;
	TextView wk;
	ArrayList<String> ids = new ArrayList<String>();
	// Page number last requested; it is incremented before a request and decremented again when
	// the request fails or returns nothing usable.
	int pageIndext = 1;
	LinearLayout pro;
	int flag = 0;
	boolean isdel = false;
	// Set when a page comes back with fewer than 20 items, which stops scroll-triggered loading.
	boolean islastpage = false;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// 临时文件Uri
	private final int CAMERA_WITH_DATA = 1;
	private final int PHOTO_PICKED_WITH_DATA = 2;
	private final int CROP_PICTURE = 1003;
	// Fixed temp file target for the camera and the SDK 14+ crop; setBitmap later decodes this
	// same path.
	private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);
	private File file;
	public int id;
	int type;
	int classFileid;
	CallBack back;

	// Keeps the host's type, class file id and callback; type is forwarded to the detail screen
	// and classFileid to the photo-add screen.
	public ImageGridFragment(int type, int classFileid, CallBack back) {
		this.type = type;
		this.classFileid = classFileid;
		this.back = back;
	}

	// Undoes onPause by letting both fetchers run their tasks again, and refreshes the grid in
	// case the shared list changed meanwhile.
	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
		mImageFetcherItem.setExitTasksEarly(false);
	}

	// Stops both fetchers' pending work early and flushes their caches so loaded images persist
	// while the fragment is hidden.
	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mImageFetcherItem.setExitTasksEarly(true);
		mImageFetcherItem.flushCache();
	}

	// Closes both caches and clears the static list so a later instance starts with an empty grid.
	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		mImageFetcherItem.closeCache();
		arrayList.clear();
		mAdapter = null;
		System.gc();
	}

	// Runs from onCreate, before any view exists, so mAdapter and both fetchers are ready when
	// onCreateView attaches the adapter.
	private void initData() {
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

		mAdapter = new ShiShangImageAdapter(getActivity(), mImageFetcher,
				arrayList);

		// The item fetcher is sized to half the longer screen side.
		int height = AppApplication.getIns().getWindowHeight(getActivity());
		int width = AppApplication.getIns().getWindowWidth(getActivity());
		int longest = height > width ? height : width;

		// For example, a 720x1280 screen gives longest 1280 and an item image size of 640.
		longest = longest / 2;
		ImageCache.ImageCacheParams cacheParamsItem = new ImageCache.ImageCacheParams(getActivity(), IMAGE_ITEM_CACHE_DIR);
		cacheParamsItem.setMemCacheSizePercent(0.25f);

		mImageFetcherItem = new ImageFetcher(getActivity(), longest);
		mImageFetcherItem.addImageCache(getFragmentManager(), cacheParamsItem);
		mImageFetcherItem.setImageFadeIn(false);

	}

	// Collects ids of entries whose flag is set, as strings; an empty or all-unflagged list gives
	// an empty result.
	public ArrayList<String> getidsarr(ArrayList<ImageEntity> arrayList) {
		ArrayList<String> ids = new ArrayList<String>();
		for (ImageEntity b : arrayList) {
			if (b.isFlag()) {
				ids.add(b.getId() + "");
			}
		}
		return ids;
	}

	// Each id is prepended followed by a comma, so ["1","2","3"] gives "3,2,1," and an empty list
	// gives an empty string.
	public String getIds(ArrayList<String> ids) {
		int i = 0;
		String idss = "";
		String sid = "";
		for (String s : ids) {
			sid = s;
			idss = sid + "," + idss;
			i++;
		}
		return idss;
	}

	public void onPhoto_graph(File file, int aspectX, int aspectY) {
		startActivity(0, null);
	}

	public void onPhoto_zoom(Uri uri) {
		startActivity(1, uri);
	}

	// Flag 0 opens the photo-add screen with no data, flag 1 also passes the uri; both use request
	// code 2222.
	public void startActivity(int flag, Uri uri) {
		Intent intent = new Intent(getActivity(), PictureAddActicity.class);
		intent.putExtra("flag", flag);
		if (flag == 1)
			intent.setData(uri);
		startActivityForResult(intent, 2222);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	// Requests one page of 20 photos; onResult parses the response and onHandlerPost applies its
	// return value to the grid.
	private void reque(final int page) {
		isRun = true;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The page size of 20 here is the same number onHandlerPost compares against to decide
		// islastpage.
		param.add(new BasicNameValuePair("pageSize", "20"));
		param.add(new BasicNameValuePair("pageIndex", page + ""));
		param.add(new BasicNameValuePair("schoolId", "0"));
		param.add(new BasicNameValuePair("action_flag", "listschoolPhoto"));
		HttpUtil.httpExecute(
				Constant.PARENTS_PHOTO_LIST,
				param,
				null,
				"post",
				new HttpResultCallback<ArrayList<ImageEntity>>() {

					@Override
					public ArrayList<ImageEntity> onResult(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							Boolean succ = jo.getBoolean("succ");
							String message = jo.getString("message");
							System.out.println(succ);
							if (succ) {
								String data = jo.getString("data");
								JSONObject josnObjectet = new JSONObject(data);
								String list1 = josnObjectet
										.getString("listschoolPhoto");

								JSONArray ja = new JSONArray(list1);
								// This local list shadows the static field, so parsing never
								// touches the grid's data directly.
								ArrayList<ImageEntity> arrayList = new ArrayList<ImageEntity>();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jooo = (JSONObject) ja.get(i);
									ImageEntity pictureitem = new ImageEntity();
									pictureitem.setCreatetime(jooo
											.optString("createtime"));
									pictureitem.setPhoto(jooo.optString("photo"));
									pictureitem.setPhoto2(jooo
											.optString("photo2"));
									pictureitem.setUserName(jooo
											.optString("adminName"));

									pictureitem.setId(jooo.optInt("id"));
									pictureitem.setContent(jooo
											.optString("content"));

									pictureitem.setFlag(false);
									arrayList.add(pictureitem);
								}

								return arrayList;
							} else {
								HttpUtil.showToast(getActivity(), message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return null;

					}

					@SuppressLint("NewApi")
					@Override
					public void onHandlerPost(ArrayList<ImageEntity> object) {
						HttpUtil.disProgress();
						if (null != object && mAdapter != null) {
							// Page 1 replaces the list, which is how the first load and the
							// refresh from onActivityResult avoid duplicating items.
							if (page == 1) {
								arrayList.clear();

							}
							arrayList.addAll(object);
							mAdapter.setArrayList(arrayList);
							mAdapter.notifyDataSetChanged();
							// For example, a full page of 20 keeps paging on, while 13 items marks
							// the last page.
							islastpage = object.size() < 20;

						} else {
							pageIndext--;
						}
						if (null != object && object.size() == 0) {
							islastpage = true;
						}
						isRun = false;
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						isRun = false;

						// Steps the page index back like a null result does, so the failed page is
						// requested again on the next scroll to the bottom.
						pageIndext--;
						// One specific error text is shown as a dialog through the host (a
						// BaseActivity) and any other text as a toast. Nothing is shown once the fragment is
						// detached.
						if (getActivity() != null
								&& !error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(getActivity(), error);
						} else if (getActivity() != null
								&& error.equals("无法连接到网络，请检查您的网络环境！")) {
							((BaseActivity) getActivity()).showDialog(error);
						}

					}
				});
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(
				R.layout.class_yuanqupicture_show_layout, container, false);

		full = (RelativeLayout) v.findViewById(R.id.full);
		gridView_showPicture = (GridView) v
				.findViewById(R.id.PullToRefreshGridView_showPicture);

		// Fires whenever the last item is visible; the guards below reduce this to one request per
		// reached bottom.
		gridView_showPicture.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isLastRow = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// isRun blocks a second request while one is in flight.
				// totalItemCount > 0 keeps an empty grid from loading before the first page
				// arrives.
				if ((visibleItemCount + firstVisibleItem == totalItemCount)
						&& totalItemCount > 0) {
					// 此时你已经到达最底部
					if (!islastpage && !isRun) {
						pageIndext++;
						reque(pageIndext);
					}
				}
			}
		});
		// mAdapter was created in onCreate via initData, so it is non-null here.
		gridView_showPicture.setAdapter(mAdapter);

		rback = (RelativeLayout) v.findViewById(R.id.rback);
		rback.setOnClickListener(this);

		top = (RelativeLayout) v.findViewById(R.id.top);
		wk = (TextView) v.findViewById(R.id.wk);
		wk.setText("园区相册");

		full = (RelativeLayout) v.findViewById(R.id.full);
		// Picks the back button and background styling from the login flag and the root value;
		// root 0, 1 and 2 each get their own drawables.
		if (!ConfigApp.getConfig().getBoolean("islogin", false)) {
			rback.setBackgroundResource(R.drawable.bt);
			full.setBackgroundColor(Color.parseColor("#f5f1e6"));
			rback.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt_1);
					else if (event.getAction() == MotionEvent.ACTION_UP)
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt);
					// Returning false leaves the event unconsumed, so the click listener on rback
					// still receives the tap.
					return false;
				}
			});
		} else {
			if (ConfigApp.getConfig().getInt("root", 0) == 2) {
				rback.setBackgroundResource(R.drawable.bt);
				full.setBackgroundColor(Color.parseColor("#f5f1e6"));
				rback.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							v.findViewById(R.id.back).setBackgroundResource(
									R.drawable.bt_1);
						else if (event.getAction() == MotionEvent.ACTION_UP)
							v.findViewById(R.id.back).setBackgroundResource(
									R.drawable.bt);
						return false;
					}
				});
			} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
				full.setBackgroundColor(Color.parseColor("#edf7f9"));
				top.setBackgroundResource(R.drawable.ls_bg1);
				rback.setBackgroundResource(R.drawable.ls_bt);
				rback.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							v.findViewById(R.id.back).setBackgroundResource(
									R.drawable.ls_bt_1);
						else if (event.getAction() == MotionEvent.ACTION_UP)
							v.findViewById(R.id.back).setBackgroundResource(
									R.drawable.ls_bt);
						return false;
					}
				});
			} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
				top.setBackgroundResource(R.drawable.yz_bg1);
				rback.setBackgroundResource(R.drawable.yz_bta6);
				rback.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN)
							v.findViewById(R.id.rback).setBackgroundResource(
									R.drawable.yz_bta6_2);
						else if (event.getAction() == MotionEvent.ACTION_UP)
							v.findViewById(R.id.rback).setBackgroundResource(
									R.drawable.yz_bta6);
						return false;
					}
				});
			}
		}

		// Column count can only be computed once the grid has a width, so it is done on layout and
		// only while the adapter still has zero columns.
		gridView_showPicture.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mAdapter.getNumColumns() == 0) {
							// The int division already floors; for example width 720, thumb 100
							// and spacing 20 give 6 columns, each 720/6-20 = 100 pixels tall.
							final int numColumns = (int) Math
									.floor(gridView_showPicture.getWidth()
											/ (mImageThumbSize + mImageThumbSpacing));
							if (numColumns > 0) {
								final int columnWidth = (gridView_showPicture
										.getWidth() / numColumns)
										- mImageThumbSpacing;
								mAdapter.setNumColumns(numColumns);
								mAdapter.setItemHeight(columnWidth);
							}
						}
					}
				});

		// Uses the adapter's item id as the index into arrayList for the content and photo it
		// passes to the detail screen.
		gridView_showPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View v, final int position, final long id) {
				Intent intent=new Intent(getActivity(),PictureShowDetailActivity.class);
				intent.putExtra("isyuanqu", true);
				intent.putExtra("type", type+"");
				intent.putExtra("index", (int)id);
				intent.putExtra("content", arrayList.get((int)id).getContent());
				intent.putExtra("photo", arrayList.get((int)id).getPhoto());
				startActivity(intent);
			}
		});
		// Resets paging and loads page 1 each time the view is created.
		pageIndext = 1;
		reque(pageIndext);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rback:
			back.onfinish();
			break;
		case R.id.photo:
			AppApplication.getIns().setIsHead(false);
			back.onselectPhoto();
			break;

		default:
			break;
		}
	}

	/**
	 * 拍照获取图片
	 */
	private void doTakePhoto() {
		try {
			// 启动MediaStore相机动作
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
		}
	}

	/**
	 * 从相册中取图片
	 */
	private void doSelectImageFromLoacal() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(openAlbumIntent, PHOTO_PICKED_WITH_DATA);
	}

	// Requests a square crop of the given size, asking for the result both as returned data and
	// written to uri.
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, requestCode);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("first");
		if (resultCode == 2222) {
			System.out.println("second");
			pageIndext=1;
			reque(pageIndext);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Below SDK 14 the bitmap comes from the intent; from 14 on it is decoded from the temp file
	// startPhotoZoom writes to.
	public void setBitmap(Intent data) {
		Bitmap lbitmap = null;
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {

			if (data == null) {
				;
			} else {
				Bundle extra = data.getExtras();
				if (extra != null) {
					lbitmap = (Bitmap) extra.get("data");
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					if (lbitmap != null) {
						lbitmap.compress(Bitmap.CompressFormat.JPEG, 30,
								outputStream);
						GetBitmapLogic.getIns().setBitmap(lbitmap);
					}
				}

				// When the intent carried no bitmap, falls back to decoding the file at the
				// returned uri's path.
				if (lbitmap == null) {
					Uri photoUri = data.getData();
					if (photoUri != null) {
						lbitmap = (Bitmap) BitmapFactory.decodeFile(photoUri
								.getPath());
						GetBitmapLogic.getIns().setBitmap(lbitmap);
					}
				}
			}
		} else {

			lbitmap = (Bitmap) BitmapFactory.decodeFile(cameraImgUri.getPath());
			GetBitmapLogic.getIns().setBitmap(lbitmap);
		}
	}

	// Output size is 720x1280 when getPixels() is 1 or 2 and 400x800 otherwise.
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// outputX outputY 是裁剪图片宽高
		if (AppApplication.getIns().getPixels() == 2) {
			intent.putExtra("outputX", 720);
			intent.putExtra("outputY", 1280);
		} else if (AppApplication.getIns().getPixels() == 1) {
			intent.putExtra("outputX", 720);
			intent.putExtra("outputY", 1280);
		} else {
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 800);
		}
		intent.putExtra("scale", true);

		// Below SDK 14 the crop writes back to the source uri and returns the data; from 14 on it
		// writes to the temp file and returns none.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {

			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("return-data", true);
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
			intent.putExtra("return-data", false);
		}

		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, CROP_PICTURE);
	}

	// The bitmap is handed over through the singleton rather than the intent; the photo-add screen
	// then gets only classFileid.
	public void getSelBitmap(Bitmap bitmap) {
		GetBitmapLogic.getIns().setBitmap(bitmap);

		Intent intent = new Intent(getActivity(), PictureAddActicity.class);
		intent.putExtra("classFileid", classFileid);
		startActivityForResult(intent, 2222);
	}

	// Supplied by the host: onfinish for the back button and onselectPhoto for the photo button.
	public interface CallBack {
		public void onfinish();

		public void onselectPhoto();
	}

}
