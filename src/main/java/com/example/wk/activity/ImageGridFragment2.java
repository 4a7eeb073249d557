/*
 * Shows a paged grid of class-album photos fetched from a server, lets the user mark photos and
 * delete them, and hands photo adding to other activities through the CallBack. onCreate builds
 * two image fetchers and the adapter, and onCreateView wires the widgets and requests page 1.
 * After that, the grid's scroll listener asks reque for later pages, and reque fills the static
 * arrayList that the adapter also reads. The fields isRun, islastpage and pageIndext coordinate
 * paging, so only one request runs at a time and a failed page is asked for again. In selection
 * mode a tap flips an entry's flag, and requeDelet sends the flagged ids, then reloads from page
 * 1.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ShiShangImageAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.GetBitmapLogic;
import com.example.wk.logic.MainLogic;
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
public class ImageGridFragment2 extends Fragment implements View.OnClickListener {

	// Disk cache folder for the small grid thumbnails; full-size item images use a separate folder
	// so the two caches never evict each other.
	private static final String IMAGE_CACHE_DIR = "shiShangThumbs";
	private static final String IMAGE_ITEM_CACHE_DIR = "shiShangImages";
	private int mImageThumbSize;
	private int mImageThumbSpacing;
	ShiShangImageAdapter mAdapter;
	// Declared but never assigned or read in this class.
	private static Handler mHandler;
	private ImageFetcher mImageFetcher;
	// Public and static so other classes can load full-size item images through the same cache as
	// this fragment.
	public static ImageFetcher mImageFetcherItem;
	// Static, so every instance of this fragment and the adapter share one list; onDestroy empties
	// it, and page 1 replaces its contents.
	public static ArrayList<ImageEntity> arrayList = new ArrayList<ImageEntity>();
	GridView gridView_showPicture;
	private int pageNo = 1;
	private int pageNext = 2;
	// True while a list request is in flight; the scroll listener checks it so a second page is
	// not requested before the first answers.
	boolean isRun = false;
	ArrayList<String> ids = new ArrayList<String>();
	// One-based index of the last page requested; it is raised before each scroll request and
	// lowered again when that request fails, so the same page is tried next time.
	int pageIndext = 1;
	int flag = 0;
	RelativeLayout rback, full;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	LinearLayout pro;
	boolean ischoose = false;
	boolean isdel = false;
	// Set once a page comes back empty, or page 1 has fewer than 20 entries; it stops the scroll
	// listener from asking for more.
	boolean islastpage = false;
	private final int CAMERA_WITH_DATA = 1;
	private final int PHOTO_PICKED_WITH_DATA = 2;
	private final int CROP_PICTURE = 1003;
	// The camera and the crop intent on API 14 and above write to this file, and setBitmap decodes
	// it from the same path afterwards.
	private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);
	private File file;
	private Context context;
	RelativeLayout top;
	TextView wk;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	ImageView photo;
	TextView del, choose;
	ImageView bottom;
	int type;
	int classFileid;
	CallBack back;
	public int id;

	// type and classFileid select which album reque asks for; back receives the finish and
	// select-photo events from onClick.
	public ImageGridFragment2(int type, int classFileid, CallBack back) {
		super();
		this.type = type;
		this.classFileid = classFileid;
		this.back = back;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables loading that onPause stopped, and notifies the adapter so grid cells whose
		// loads were dropped while paused are requested again.
		mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
		mImageFetcherItem.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears any scroll pause before marking tasks to exit, so queued loads are not left
		// waiting on a pause that nothing will lift.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mImageFetcherItem.setExitTasksEarly(true);
		mImageFetcherItem.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		mImageFetcherItem.closeCache();
		// Empties the static list so a new instance does not show stale entries before its own
		// page 1 arrives.
		arrayList.clear();
		mAdapter = null;
		System.gc();
	}

	private void initData() {
		// Runs from onCreate, before onCreateView, so mAdapter and both fetchers exist by the time
		// the grid is set up and the first request is sent.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
		mAdapter = new ShiShangImageAdapter(getActivity(), mImageFetcher, arrayList);
		int height = AppApplication.getIns().getWindowHeight(getActivity());
		int width = AppApplication.getIns().getWindowWidth(getActivity());
		// Uses the longer screen side, so the item size is the same in portrait and landscape; for
		// example, 720x1280 gives longest = 640.
		height = height > width ? height : width;
		int longest = height / 2;
		ImageCache.ImageCacheParams cacheParamsItem = new ImageCache.ImageCacheParams(getActivity(),
				IMAGE_ITEM_CACHE_DIR);
		cacheParamsItem.setMemCacheSizePercent(0.25f);
		mImageFetcherItem = new ImageFetcher(getActivity(), longest);
		mImageFetcherItem.addImageCache(getFragmentManager(), cacheParamsItem);
		mImageFetcherItem.setImageFadeIn(false);
	}

	// Collects the ids of entries whose flag is set, in list order; an empty list or no flagged
	// entries gives an empty result.
	public ArrayList<String> getidsarr(ArrayList<ImageEntity> arrayList) {
		ArrayList<String> ids = new ArrayList<String>();
		for (ImageEntity item : arrayList) {
			if (item.isFlag()) {
				ids.add(item.getId() + "");
			}
		}
		return ids;
	}

	// Each id is put in front of the string built so far, so the result is in reverse order with a
	// trailing comma: ["3","7"] becomes "7,3,", and an empty list gives "".
	public String getIds(ArrayList<String> ids) {
		String idss = "";
		int i = 0;

		for (String str : ids) {

			idss = (str) + "," + idss;

			i++;
		}
		return idss;
	}

	// Ignores its arguments and opens the add-picture screen with flag 0.
	public void onPhoto_graph(File file, int ch, int sign) {

		startActivity(0, null);

	}

	public void onPhoto_zoom(Uri uri) {

		startActivity(1, null);

	}

	// Opens the add-picture activity with request code 2222; the URI is attached only when flag is
	// 1, and onActivityResult reloads the grid when 2222 comes back as the result code.
	public void startActivity(int flag, Uri uri) {
		Intent intent = new Intent(getActivity(), PictureAddActicity.class);
		intent.putExtra("flag", flag);
		if (flag == 1) {
			intent.setData(uri);
		}

		startActivityForResult(intent, 2222);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	// Requests one page of 20 photos; the result either replaces the list (page 1) or is appended
	// to it (later pages), and the spinner pro shows while the request runs.
	private void reque(final int page) {
		isRun = true;
		pro.setVisibility(View.VISIBLE);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// A classFileid of -1 means no album filter is sent.
		if (classFileid != -1) {
			param.add(new BasicNameValuePair("classFileid", classFileid + ""));
		}
		param.add(new BasicNameValuePair("pageSize", "20"));
		param.add(new BasicNameValuePair("pageIndex", page + ""));
		// For type 2 the query is by the class currently selected in MainLogic, with userId 0; any
		// other type queries by the stored user id, with classId 0.
		if (type == 2) {
			param.add(new BasicNameValuePair("classId", MainLogic.getIns().getClassInfo()[MainLogic.getIns()
					.getPosition()].getId() + ""));
			param.add(new BasicNameValuePair("userId", "0"));
		} else {
			param.add(new BasicNameValuePair("userId", ConfigApp.getConfig().getInt("userid", 0) + ""));
			param.add(new BasicNameValuePair("classId", "0"));

		}
		param.add(new BasicNameValuePair("action_flag", "listClassPhoto"));
		HttpUtil.httpExecute(Constant.PARENTS_PHOTO_LIST, param, null, "post", new HttpResultCallback<ArrayList<ImageEntity>>() {

					@Override
					public ArrayList<ImageEntity> onResult(String result) {
						// Any JSON problem, or succ being false, ends in a null return, which
						// onHandlerPost treats as a failed page.
						try {
							JSONObject jo = new JSONObject(result);
							Boolean succ = jo.getBoolean("succ");
							String message = jo.getString("message");
							System.out.println(succ);
							if (succ) {

								String data = jo.getString("data");
								JSONObject jo1 = new JSONObject(data);
								String list = jo1.getString("listClassPhoto");
								JSONArray ja = new JSONArray(list);

								ArrayList<ImageEntity> arrayList = new ArrayList<ImageEntity>();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jooo = (JSONObject) ja.get(i);
									ImageEntity pictureitem = new ImageEntity();
									pictureitem.setClassName(jooo.optString("className"));
									pictureitem.setCreatetime(jooo.optString("createtime"));
									pictureitem.setFileName(jooo.optString("fileName"));
									pictureitem.setPhoto(jooo.optString("photo"));
									pictureitem.setPhoto2(jooo.optString("photo2"));
									pictureitem.setUserName(jooo.optString("userName"));
									pictureitem.setId(jooo.optInt("id"));
									pictureitem.setContent(jooo.optString("content"));
									// New entries start unmarked, so items from a fresh load are
									// never pre-selected for deletion.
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

					@Override
					@SuppressLint("NewApi")
					public void onHandlerPost(ArrayList<ImageEntity> object) {
						HttpUtil.disProgress();
						// mAdapter is null after onDestroy, so a response that arrives late is
						// dropped and counted as a failure.
						if (object != null && mAdapter != null) {
							if (page == 1) {
								arrayList.clear();
								arrayList.addAll(object);
								mAdapter.setArrayList(arrayList);
								// Setting the adapter again on page 1 puts the grid back at the
								// top after a full reload.
								gridView_showPicture.setAdapter(mAdapter);
								// Only page 1 uses the short-page test; later pages end paging
								// only when they come back empty, as checked below.
								islastpage = object.size() < 20;
							} else {
								arrayList.addAll(object);
								mAdapter.setArrayList(arrayList);
								mAdapter.notifyDataSetChanged();
							}
							if (object.size() == 0) {
								islastpage = true;
							}
						} else {
							// Undoes the increment made in onScroll so that the next scroll asks
							// for the same page again.
							pageIndext--;
						}
						isRun = false;
						pro.setVisibility(View.GONE);
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						pro.setVisibility(View.GONE);
						pageIndext--;
						// One specific connection error message is shown in a dialog on the host
						// BaseActivity, and any other error as a toast; both are skipped once the
						// fragment is detached.
						if (getActivity() != null
								&& !error.equals("无法连接到网络，请检查您的网络环境！")) {
							HttpUtil.showToast(getActivity(), error);
						} else if (getActivity() != null
								&& error.equals("无法连接到网络，请检查您的网络环境！")) {
							((BaseActivity) getActivity()).showDialog(error);
						}
						isRun = false;
					}
				});
	}

	private void requeDelet() {
		// Keeps the flagged ids in the ids field and sends them as one comma-joined string built
		// by getIds; with none flagged, only a toast is shown.
		ids = getidsarr(arrayList);
		if (ids != null && ids.size() != 0) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("str", getIds(ids)));
			param.add(new BasicNameValuePair("action_flag", "deleteAllClassPhoto"));
			HttpUtil.showProgress(getActivity(), "提示", "正在请求...");
			HttpUtil.httpExecute(Constant.PARENTS_PHOTO_LIST, param, null, "post", new HttpResultCallback<String>() {

						@Override
						public String onResult(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								Boolean succ = jo.getBoolean("succ");
								String message = jo.getString("message");
								System.out.println(succ);
								if (succ) {
									HttpUtil.showToast(getActivity(), message);
									return "true";
								} else {
									HttpUtil.showToast(getActivity(), message);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						@SuppressLint("NewApi")
						public void onHandlerPost(String object) {
							HttpUtil.disProgress();
							if (object != null) {
								// After a successful delete the paging restarts, so the grid shows
								// the server's list without the removed photos.
								pageIndext = 1;
								reque(1);

							}
						}

						@Override
						public void onError(String error, Exception exception) {
							HttpUtil.disProgress();
							if (getActivity() != null
									&& !error.equals("无法连接到网络，请检查您的网络环境！")) {
								HttpUtil.showToast(getActivity(), error);
							} else if (getActivity() != null
									&& error.equals("无法连接到网络，请检查您的网络环境！")) {
								((BaseActivity) getActivity()).showDialog(error);
							}
						}
					});
		} else {
			Toast.makeText(getActivity(), "请选择要删除的照片！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// pro must be looked up before the reque(1) call at the end of this method, because reque
		// shows it at once.
		final View v = inflater.inflate(R.layout.class_picture_show_layout, container, false);
		full = (RelativeLayout) v.findViewById(R.id.full);
		photo = (ImageView) v.findViewById(R.id.photo);
		del = (TextView) v.findViewById(R.id.del);
		choose = (TextView) v.findViewById(R.id.choose);
		choose.setText("选择");
		bottom = (ImageView) v.findViewById(R.id.bottom);
		photo.setOnClickListener(this);
		del.setOnClickListener(this);
		choose.setOnClickListener(this);
		gridView_showPicture = (GridView) v.findViewById(R.id.PullToRefreshGridView_showPicture);
		gridView_showPicture.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean isLastRow = false;

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the last row becomes visible
				if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0) {
					if (!islastpage && !isRun) {
						pageIndext++;
						reque(pageIndext);
					}
				}
			}
		});
		gridView_showPicture.setAdapter(mAdapter);
		rback = (RelativeLayout) v.findViewById(R.id.rback);
		pro = (LinearLayout) v.findViewById(R.id.pro);
		rback.setOnClickListener(this);
		top = (RelativeLayout) v.findViewById(R.id.top);
		wk = (TextView) v.findViewById(R.id.wk);
		wk.setText("班级相册");
		// The stored "root" value picks the look: 2 hides the add, delete and select controls, 1
		// shows them with other drawables, and any other value keeps the layout defaults.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			rback.setBackgroundResource(R.drawable.bt4);
			full.setBackgroundColor(Color.parseColor("#f5f1e6"));
			photo.setVisibility(View.GONE);
			del.setVisibility(View.GONE);
			choose.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			// Swaps the back button image on press and release; returning false lets the click
			// still reach onClick.
			rback.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);

					}

					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			full.setBackgroundColor(Color.parseColor("#edf7f9"));
			photo.setVisibility(View.VISIBLE);
			del.setVisibility(View.VISIBLE);
			choose.setVisibility(View.VISIBLE);
			del.setBackgroundResource(R.drawable.button_teacher_selector);
			choose.setBackgroundResource(R.drawable.n_ls_bt9);
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			bottom.setVisibility(View.VISIBLE);
			rback.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);

					}

					return false;
				}
			});
		}
		gridView_showPicture.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Runs on each layout pass, but the column count is worked out only once,
						// while the adapter still reports 0 columns.
						if (mAdapter.getNumColumns() == 0) {
							// Column count is how many thumbnail-plus-spacing cells fit across the
							// width: a 720 px grid with 100 px thumbs and 2 px spacing gives 720 /
							// 102 = 7, and each item then gets 720 / 7 - 2 = 100 px.
							final int numColumns = (int) Math.floor(gridView_showPicture.getWidth()
									/ (mImageThumbSize + mImageThumbSpacing));
							if (numColumns > 0) {
								final int columnWidth = (gridView_showPicture.getWidth() / numColumns)
										- mImageThumbSpacing;
								mAdapter.setNumColumns(numColumns);
								mAdapter.setItemHeight(columnWidth);
							}
						}
					}
				});

		gridView_showPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (ischoose) {
					// In selection mode a tap only toggles the mark; the adapter's row id is used
					// as the index into arrayList.
					arrayList.get((int) id).setFlag(!arrayList.get((int) id).isFlag());
					mAdapter.setArrayList(arrayList);
					mAdapter.notifyDataSetChanged();
				} else {
					// Outside selection mode, opens the detail screen with the album type, the
					// index, and the entry's text and photo.
					Intent intent = new Intent(getActivity(), PictureShowDetailActivity.class);
					intent.putExtra("type", type + "");
					intent.putExtra("index", (int) id);
					intent.putExtra("content", arrayList.get((int) id).getContent());
					intent.putExtra("photo", arrayList.get((int) id).getPhoto());
					startActivity(intent);
				}

			}
		});
		// Every new view starts paging again from page 1, because the static list may still hold
		// old entries.
		pageIndext = 1;
		reque(1);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rback:
			back.onfinish();
			break;
		case R.id.del:
			requeDelet();

			break;
		case R.id.choose:
			// Leaving selection mode clears every mark, so marks never carry over into the next
			// selection.
			ischoose = !ischoose;
			if (ischoose) {
				choose.setText("取消");
			} else {
				choose.setText("选择");
				for (ImageEntity item : arrayList) {
					item.setFlag(false);
				}
				mAdapter.setArrayList(arrayList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.photo:
			// Clears the application's head flag before the host is asked to pick a photo.
			AppApplication.getIns().setIsHead(false);
			back.onselectPhoto();
			break;

		default:
			break;
		}
	}

	private void doTakePhoto() {
		try {
			// The camera app writes the picture to cameraImgUri; any exception from starting it,
			// such as no activity able to handle the intent, is ignored.
			final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (final Exception e) {
		}
	}

	private void doSelectImageFromLoacal() {

		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);

		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		startActivityForResult(openAlbumIntent, PHOTO_PICKED_WITH_DATA);

	}

	// Requests a square (1:1) crop at the given size, written back to the same URI it reads from,
	// with the bitmap also returned in the result.
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);

		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", outputX);

		intent.putExtra("outputY", outputY);

		intent.putExtra("outputFormat", "JPEG");

		intent.putExtra("noFaceDetection", true); // no face detection

		intent.putExtra("return-data", true);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		startActivityForResult(intent, requestCode);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		System.out.println("first");

		// Reload is keyed on the result code 2222, not on the request code, so it depends on the
		// started activity setting that code.
		if (resultCode == 2222) {
			System.out.println("second");
			pageIndext = 1;
			reque(1);

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@SuppressWarnings("deprecation")
	public void setBitmap(Intent data) {
		// Below API 14 the image comes from the "data" extra, or else from the file at the
		// intent's URI; from API 14 on, it is always decoded from cameraImgUri, where
		// startPhotoZoom told the crop to write.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			if (data != null) {

				Bundle extra = data.getExtras();
				Bitmap lbitmap = null;

				if (extra != null) {

					lbitmap = (Bitmap) extra.get("data");

					if (lbitmap != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						// The compressed bytes go to a local stream that is not read; the
						// uncompressed bitmap is what gets stored.
						lbitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
						GetBitmapLogic.getIns().setBitmap(lbitmap);
					}
				}
				if (lbitmap == null) {
					Uri photoUri = data.getData();
					if (photoUri != null) {

						lbitmap = (Bitmap) BitmapFactory.decodeFile(photoUri.getPath());
						GetBitmapLogic.getIns().setBitmap(lbitmap);
					}
				}
			}
		} else {
			Bitmap lbitmap = (Bitmap) BitmapFactory.decodeFile(cameraImgUri.getPath());
			GetBitmapLogic.getIns().setBitmap(lbitmap);

		}
	}

	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);

		// Pixel classes 1 and 2 both ask for a 720x1280 crop; any other value asks for 400x800.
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
		// Matches setBitmap: below API 14 the crop writes to the source URI and returns data;
		// otherwise it writes to cameraImgUri and returns no data.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			intent.putExtra("output", uri);
			intent.putExtra("return-data", true);
		} else {
			intent.putExtra("output", cameraImgUri);
			intent.putExtra("return-data", false);
		}
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, CROP_PICTURE);

	}

	// Stores the bitmap in the GetBitmapLogic singleton for the add screen to pick up, and uses
	// request code 2222 like startActivity.
	public void getSelBitmap(Bitmap bitmap) {
		GetBitmapLogic.getIns().setBitmap(bitmap);
		Intent intent = new Intent(getActivity(), PictureAddActicity.class);
		intent.putExtra("classFileid", classFileid);
		startActivityForResult(intent, 2222);
	}

	// Implemented by the host: onselectPhoto is called from the add-photo button, and onfinish
	// from the back button.
	public interface CallBack {
		public void onselectPhoto();

		public void onfinish();
	}

}
