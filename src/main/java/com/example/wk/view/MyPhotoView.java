/*
 * A custom layout that shows one user's photos in a grid, loaded from the server. On the user's
 * own page it also lets them select photos and delete them, or add a photo through the pick, crop
 * and upload flow. Each server call runs on a worker thread, stores the response body in strResult
 * and posts a message code; the handler then parses that body on the view's thread. The photo
 * array lives in the MyLogic singleton and is shared by the grid adapter, the selection logic and
 * the delete request. Constant.type and the "root" config value decide which user is shown, which
 * controls are visible and where the back button leads.
 */
package com.example.wk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.R;
import com.example.wk.activity.ZoomImageActivity;
import com.example.wk.adapter.PhotoAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Discuss;
import com.example.wk.bean.Photo;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.InfoViewChangeListener;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.MyLogic;
import com.example.wk.logic.MyTeacherViewChangeListener;
import com.example.wk.logic.MyViewChangeListener;
import com.example.wk.logic.ViewChangeListener;
import com.example.wk.util.AsynImageLoaderForNomal;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotoView extends RelativeLayout {

	public int id;
	private String img_path;
	private RelativeLayout top;
	private RelativeLayout rback;
	private GridView gridview;
	private ImageView photo;
	private TextView del;
	private TextView choose;
	private RelativeLayout full;
	private PhotoAdapter photoAdapter = null;
	/**
	 * The last response body, written by whichever worker thread finishes and read by the handler
	 * when it gets that thread's message. Requests that overlap can overwrite each other's body.
	 */
	private String strResult;
	private Bitmap bitMap = null;
	private Bitmap bitMap1 = null;
	/**
	 * These request codes tag startActivityForResult calls, and onActivityResult matches on them.
	 * Camera and gallery results both lead to the crop screen, and the crop result leads to the
	 * upload.
	 */
	private final int CAMERA_WITH_DATA = 1001;
	private final int PHOTO_PICKED_WITH_DATA = 1002;
	private final int CROP_PICTURE = 1003;
	/**
	 * Grid mode. 0 is browsing, where a tap opens the zoom screen. 1 is selecting, where a tap
	 * toggles the photo's flag between 0 and 1.
	 */
	private int flag;
	private Context ctx;
	private AsynImageLoaderForNomal imageLoader;
	private MyViewChangeListener myViewChangeListener;
	private InfoViewChangeListener infoViewChangeListener;
	private MyTeacherViewChangeListener myTeacherViewChangeListener;
	private ViewChangeListener viewChangeListener;
	/**
	 * Built on the main thread in the delete click handler and read later by the delete worker
	 * thread.
	 */
	private String selectedPhotosJson="";

	public MyPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		// The layout has to be inflated into this view before any findViewById call below can find
		// its children.
		LayoutInflater.from(context).inflate(R.layout.myphoto, this);

		imageLoader = new AsynImageLoaderForNomal();
		flag = 0;
		rback = (RelativeLayout) findViewById(R.id.rback);
		gridview = (GridView) findViewById(R.id.gridview);
		photo = (ImageView) findViewById(R.id.photo);
		del = (TextView) findViewById(R.id.del);
		choose = (TextView) findViewById(R.id.choose);
		top = (RelativeLayout) findViewById(R.id.top);
		full = (RelativeLayout) findViewById(R.id.full);
		photoAdapter = new PhotoAdapter(context);
		gridview.setAdapter(photoAdapter);
		choose.setText("选择");
		// "root" is read when the view is built and picks one of three skins, each with its own
		// back routing. Values 1 and 2 also restyle del, choose and full. Any other value installs
		// no back handler.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			rback.setBackgroundResource(R.drawable.bt4);
			top.setBackgroundResource(R.drawable.bg1);
			del.setBackgroundResource(R.drawable.button_student_selector);
			choose.setBackgroundResource(R.drawable.n_bt);
			full.setBackgroundColor(Color.parseColor("#f5f1e6"));
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Swaps the back image for its pressed version while the finger is down.
					// Returning false leaves the event unconsumed, so the click listener still
					// fires.
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {

						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4);
					}
					return false;
				}

			});
			rback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Each branch returns to the screen that matches how this view was opened,
					// then clears the shared photo array so the next visit starts empty. The
					// listener it calls must already have been set through its setter, because it
					// is used directly.
					if (Constant.type.equals("0")) {
						myViewChangeListener.showMy();
						MyLogic.getIns().setPhotos(null);
					} else if (Constant.type.equals("4")) {
						myViewChangeListener.showStudentInfo();
						MyLogic.getIns().setPhotos(null);
					} else if (Constant.type.equals("5")) {
						myViewChangeListener.showTeacherInfo();
						MyLogic.getIns().setPhotos(null);
					} else if (Constant.type.equals("6")
							|| Constant.type.equals("8")) {
						viewChangeListener.showStudentInfo();
						MyLogic.getIns().setPhotos(null);
					} else if (Constant.type.equals("7")
							|| Constant.type.equals("9")) {
						viewChangeListener.showTeacherInfo();
						MyLogic.getIns().setPhotos(null);
					} else {
						infoViewChangeListener.showInfo();
						MyLogic.getIns().setPhotos(null);
					}

				}

			});

		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			rback.setBackgroundResource(R.drawable.ls_bt4);
			top.setBackgroundResource(R.drawable.ls_bg1);
			del.setBackgroundResource(R.drawable.button_teacher_selector);
			choose.setBackgroundResource(R.drawable.n_ls_bt9);
			full.setBackgroundColor(Color.parseColor("#edf7f9"));
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {

						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					return false;
				}

			});
			rback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same routing as the root == 2 skin, but type "0" goes to the teacher's own
					// page, and types "3" and "10" open the student and teacher info screens.
					if (Constant.type.equals("0")) {
						myTeacherViewChangeListener.showMyTeacher();
						MyLogic.getIns().setPhotos(null);
					} else if (Constant.type.equals("3")) {
						myTeacherViewChangeListener.showStudentInfo();
						MyLogic.getIns().setPhotos(null);
					} else if (Constant.type.equals("10")) {
						myTeacherViewChangeListener.showTeacherInfo();
						MyLogic.getIns().setPhotos(null);
					} else if (Constant.type.equals("6")
							|| Constant.type.equals("8")) {
						viewChangeListener.showStudentInfo();
						MyLogic.getIns().setPhotos(null);
					} else if (Constant.type.equals("7")
							|| Constant.type.equals("9")) {
						viewChangeListener.showTeacherInfo();
						MyLogic.getIns().setPhotos(null);
					} else {
						infoViewChangeListener.showInfo();
						MyLogic.getIns().setPhotos(null);
					}

				}

			});

		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			rback.setBackgroundResource(R.drawable.yz_bta7);
			top.setBackgroundResource(R.drawable.yz_bg1);
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.yz_bta7_2);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {

						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.yz_bta7);
					}
					return false;
				}

			});
			rback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// In this skin only types "1", "2" and "6" to "9" are handled. Any other type
					// leaves the back tap with no effect.
					if (Constant.type.equals("1")) {
						if (ConfigApp.getConfig().getInt("root", 0) == 0) {
							infoViewChangeListener.showInfo();
							MyLogic.getIns().setPhotos(null);
						} else {
							myTeacherViewChangeListener.showMyTeacher();
							MyLogic.getIns().setPhotos(null);
						}

					} else if (Constant.type.equals("2")) {
						infoViewChangeListener.showInfo();
						MyLogic.getIns().setPhotos(null);
					} else if (Constant.type.equals("6")
							|| Constant.type.equals("8")) {
						viewChangeListener.showStudentInfo();
						MyLogic.getIns().setPhotos(null);
					} else if (Constant.type.equals("7")
							|| Constant.type.equals("9")) {
						viewChangeListener.showTeacherInfo();
						MyLogic.getIns().setPhotos(null);
					}

				}

			});

		}
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// When browsing, the image URL is Constant.Url followed by the relative path the
				// server returned. For example, a path "a.jpg" gives Constant.Url + "a.jpg".
				if (flag == 0) {

					Intent i = new Intent(ctx, ZoomImageActivity.class);
					i.putExtra("imgurl", Constant.Url
							+ MyLogic.getIns().getPhotos()[position].getPath());
					ctx.startActivity(i);
				} else {
					// Toggles the tapped photo's selection flag and refreshes the grid so the
					// adapter can redraw its state.
					if (MyLogic.getIns().getPhotos()[position].getFlag() == 0) {
						MyLogic.getIns().getPhotos()[position].setFlag(1);
						photoAdapter.notifyDataSetChanged();
					} else {
						MyLogic.getIns().getPhotos()[position].setFlag(0);
						photoAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resets the app-wide head flag to false, then starts the host activity's photo
				// selection.
				AppApplication.getIns().setIsHead(false);
				((BaseActivity) ctx).selectPhoto();
			}

		});

		choose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Entering selection mode changes the label to "取消" (cancel). Leaving it puts back
				// "选择" (select) and clears every photo's flag, so no old selection stays behind.
				if (flag == 0) {
					flag = 1;
					choose.setText("取消");
				} else {
					flag = 0;
					choose.setText("选择");
					// The null check sits in the loop condition, so the loop ends at once when no
					// list has been loaded.
					for (int i = 0; MyLogic.getIns().getPhotos() != null && i < MyLogic.getIns().getPhotos().length; i++) {
						MyLogic.getIns().getPhotos()[i].setFlag(0);
					}
					photoAdapter.notifyDataSetChanged();
				}

			}

		});

		del.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Counts the selected photos first. With none selected, no request is sent and a
				// short toast is shown instead.
				int j = 0;
				for (int i = 0; MyLogic.getIns().getPhotos() != null && i < MyLogic.getIns().getPhotos().length; i++) {
					if (MyLogic.getIns().getPhotos()[i].getFlag() == 1) {
						j++;
					}
				}
				if (j != 0) {
					ArrayList<String> selectedPaths = new ArrayList<String>();
					// Builds a JSON array of the selected paths by hand, wrapping each path in
					// quotes as it is. For example, selecting "a.jpg" and "b.jpg" gives
					// ["a.jpg","b.jpg"], and selecting one gives ["a.jpg"].
					String json = "[";
					String closing = "]";
					// No null check is needed here, because j > 0 can only happen if the photo
					// array existed.
					for (int i = 0; i < MyLogic.getIns().getPhotos().length; i++) {
						if (MyLogic.getIns().getPhotos()[i].getFlag() == 1) {
							selectedPaths.add(MyLogic.getIns().getPhotos()[i]
									.getPath());
						}
					}
					for (int i = 0; i < selectedPaths.size(); i++) {
						if (i == 0) {
							json = json + "\"" + selectedPaths.get(i) + "\"";
						} else {
							json = json + "," + "\"" + selectedPaths.get(i) + "\"";
						}
					}

					selectedPhotosJson = json + closing;
					System.out.println("d...................." + selectedPhotosJson);
					// Dismissing before showing leaves only one progress indicator open. The
					// handler dismisses it when the reply arrives.
					if (DeviceUtil.isNetworkConnected(ctx)) {
						((BaseActivity) ctx).disProgress();
						((BaseActivity) ctx).showProgress();
						// The HTTP call runs off the main thread. The worker only stores strResult
						// and posts 4646 or 17, and all UI work happens in the handler.
						new Thread() {
							@Override
							public void run() {
								Message msg = new Message();
								HttpPost httpRequest = new HttpPost(
										Constant.Root_Url);
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								param.add(new BasicNameValuePair(
										"userInformationId", String
												.valueOf(ConfigApp.getConfig()
														.getInt("userid", 0))));
								param.add(new BasicNameValuePair("action_flag",
										"deleteUserphotoToJson"));
								param.add(new BasicNameValuePair("deletePhoto", 
										selectedPhotosJson));
								DefaultHttpClient httpClient = new DefaultHttpClient();
								try {
									
									httpRequest
											.setEntity(new UrlEncodedFormEntity(
													param, HTTP.UTF_8));
									HttpResponse httpResponse = httpClient
											.execute(httpRequest);
									// Only status 200 counts as an answer. Any other status, and
									// any exception, both end up as code 17, the timeout dialog.
									if (httpResponse.getStatusLine()
											.getStatusCode() == 200) {

										strResult = EntityUtils
												.toString(httpResponse
														.getEntity());
										msg.what = 4646;
										handler.sendMessage(msg);

									} else {
										msg.what = 17;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									System.out.println(e.getMessage());
									msg.what = 17;
									handler.sendMessage(msg);
								} finally {
									// The client is created for each request, and its connection
									// manager is shut down whether the request worked or not.
									httpClient.getConnectionManager().shutdown();
								}
							}
						}.start();
					} else {
						((BaseActivity) ctx)
								.showDialog("无法连接到网络，请检查您的网络环境！");
					}

				} else {
					Toast.makeText(ctx, "未选择删除的照片", 0).show();
				}

			}

		});
	}

	/**
	 * The back click handlers call these listeners, so each listener that the current type and
	 * "root" value route to must be set before the back button is tapped.
	 */
	public void setMyViewChangeListener(MyViewChangeListener myviewChangeListener) {
		this.myViewChangeListener = myviewChangeListener;
	}

	public void setInfoViewChangeListener(
			InfoViewChangeListener infoViewChangeListener) {
		this.infoViewChangeListener = infoViewChangeListener;
	}

	public void setMyTeacherViewChangeListener(
			MyTeacherViewChangeListener myTeacherViewChangeListener) {
		this.myTeacherViewChangeListener = myTeacherViewChangeListener;
	}
	public void setViewChangeListener(
			ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}
	/**
	 * Loads the photo list for the user chosen by Constant.type. Only type "0", the logged-in
	 * user, shows the delete, select and add controls.
	 */
	public void request() {

		if (!Constant.type.equals("0")) {
			del.setVisibility(View.GONE);
			choose.setVisibility(View.GONE);
			photo.setVisibility(View.GONE);

		} else {
			del.setVisibility(View.VISIBLE);
			choose.setVisibility(View.VISIBLE);
			photo.setVisibility(View.VISIBLE);
		}
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The user id depends on the type. "0" uses the stored userid, "1" the teacher
					// at MainLogic's position, "2" the student at that position, and "3", "4", "5"
					// and "10" InfoLogic's top entries. "6"/"7" use the discussion author, and
					// "8"/"9" the comment author at the Cposition index. Any other type sends no
					// userInformationId.
					if (Constant.type.equals("0")) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(ConfigApp.getConfig().getInt(
										"userid", 0))));
					} else if (Constant.type.equals("1")) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(((Teacher) InfoLogic.getIns().getTeacher()
										.get(MainLogic.getIns().getPosition()))
										.getId())));
					} else if (Constant.type.equals("2")) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(InfoLogic.getIns().getStudent()[MainLogic
										.getIns().getPosition()].getId())));
					} else if (Constant.type.equals("3")
							|| Constant.type.equals("4")
							|| Constant.type.equals("5")
							|| Constant.type.equals("10")) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(InfoLogic.getIns()
										.getTop()[MainLogic.getIns().getPosition()].getId())));
					} else if (Constant.type.equals("6")
							|| Constant.type.equals("7")
							) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(((Discuss) MainLogic.getIns().getDiscuss()
										.get(MainLogic.getIns().getPosition()))
										.getUserInformationId())));
					} else if (Constant.type.equals("8")
							|| Constant.type.equals("9")) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(((Commit) MainLogic.getIns().getCommit()
										.get(MainLogic.getIns().getCposition()))
										.getUserInformationId())));
					}
					param.add(new BasicNameValuePair("action_flag",
							"finduserphotoToJson"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								HTTP.UTF_8));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {

							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
							// 4644 tells the handler to parse the list and rebuild the shared
							// photo array.
							msg.what = 4644;
							handler.sendMessage(msg);

						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	public boolean doBack() {
		return true;
	}

	private Bitmap revitionImageSize(String path, int size) throws IOException {
		File file = new File(path);
		InputStream temp = new FileInputStream(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(temp, null, options);
		temp.close();

		int i = 0;
		while (true) {
			if ((options.outWidth >> i <= size)
					&& (options.outHeight >> i <= size))
				break;
			i += 1;
		}

		InputStream temp1 = new FileInputStream(file);
		options.inSampleSize = (int) Math.pow(1.5, i);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeStream(temp1, null, options);
		return bitmap;
	}

	/**
	 * Drops the shared photo array, so a later visit does not show this user's photos before a new
	 * request fills it.
	 */
	public void clear() {
		MyLogic.getIns().setPhotos(null);
	}

	private void doTakePhoto() {
		try {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					cameraImgUri);
			((Activity) ctx).startActivityForResult(intent,
					CAMERA_WITH_DATA);
		} catch (Exception e) {

		}
	}

	private void doSelectImageFromLoacal() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) ctx).startActivityForResult(
				openAlbumIntent, PHOTO_PICKED_WITH_DATA);

	}

	/**
	 * One fixed file is used both as the camera's output and, on SDK 14 and up, as the crop output
	 * that setBitmap decodes.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);

	/**
	 * Asks the system crop activity for a square 1:1 crop of the given size. It returns the data
	 * inline and also writes to the source URI, with the result arriving under requestCode.
	 */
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
		((Activity) ctx).startActivityForResult(intent,
				requestCode);
	}

	/**
	 * A View gets no activity results itself, so the host activity has to forward them here.
	 * Results that are not RESULT_OK, such as a cancel, are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {

		case CAMERA_WITH_DATA:

			// The camera wrote its image to cameraImgUri through EXTRA_OUTPUT, so that file is
			// what gets cropped.
			startPhotoZoom(cameraImgUri);
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				Uri selectedImageUri = data.getData();
				if (null != selectedImageUri) {
					startPhotoZoom(selectedImageUri);
				}
			}
			break;
		case CROP_PICTURE:

			// The crop result is decoded and uploaded at once. There is no preview step.
			setBitmap(data);
			break;
		default:
			break;
		}

	}

	/* 以下处理裁剪后图片代码 */
	public void setBitmap(Intent data) {

		// Build.VERSION.SDK is a string and has to be parsed. The threshold of 14 matches the one
		// in startPhotoZoom, which decides where the crop puts its output.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			if (data == null) {

				return;
			}
			Bitmap lbitmap = null;
			Bundle extra = data.getExtras();
			// Older crop screens return the bitmap in the "data" extra. If it is missing, the code
			// falls back to decoding the file at the returned URI's path.
			if (extra != null && extra.get("data") != null) {
				lbitmap = (Bitmap) extra.get("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				lbitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
			}
			if (lbitmap == null) {

				Uri photoUri = data.getData();
				if (photoUri != null) {
					lbitmap = BitmapFactory.decodeFile(photoUri.getPath());
				}
			}

			bitMap = lbitmap;
		} else {

			// On newer SDKs the crop wrote to cameraImgUri and returned no data, so that file is
			// decoded instead.
			Bitmap lbitmap = BitmapFactory.decodeFile(cameraImgUri.getPath());
			bitMap = lbitmap;
		}

		// bitMap may be null here. uploadPhoto then sends only the text fields, with no image
		// part.
		uploadPhoto(bitMap);

	}

	/**
	 * 启动裁剪界面
	 */

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// Pixel classes 2 and 1 both ask for 720×1280, and every other value asks for 400×800.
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

		// Below SDK 14 the crop writes back to the source URI and also returns the bitmap inline.
		// From 14 on it writes only to the fixed temp file.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			intent.putExtra("output", uri);
			intent.putExtra("return-data", true);
		} else {
			intent.putExtra("output", cameraImgUri);// 不返回数据
			intent.putExtra("return-data", false);
		}

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		((Activity) ctx).startActivityForResult(intent,
				CROP_PICTURE);
	}

	// 上传照片到服务器
	public void uploadPhoto(final Bitmap bitMap) {

		// Sends a multipart POST with the user id, the add-photo action and the bitmap as a JPEG
		// at quality 50. The file name is the current time in milliseconds plus ".jpg". The
		// parameter bitMap hides the field of the same name.
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {

						HttpPost httppost = new HttpPost(Constant.Root_Url);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("userInformationId", String.valueOf(ConfigApp
								.getConfig().getInt("userid", 0)));

						map.put("action_flag", "userphotoAddToJson");
						MultipartEntity reqEntity = new MultipartEntity();
						// Each map entry becomes a UTF-8 text part of the multipart body.
						for (String key : map.keySet()) {
							String paramValue = String.valueOf(map.get(key)) == null ? ""
									: String.valueOf(map.get(key));
							reqEntity.addPart(key, new StringBody(paramValue,
									Charset.forName(HTTP.UTF_8)));
						}
						if (bitMap != null) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							bitMap.compress(Bitmap.CompressFormat.JPEG, 50, os);
							byte[] bytes = os.toByteArray();
							ByteArrayBody arrayBody = new ByteArrayBody(bytes,
									System.currentTimeMillis() + ".jpg");
							reqEntity.addPart("uploadFile", arrayBody);
						}

						httppost.setEntity(reqEntity);
						HttpResponse httpResponse = httpClient
								.execute(httppost);
						// 若状态码为200 ok
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							// 4645 tells the handler to read the upload reply.
							msg.what = 4645;
							handler.sendMessage(msg);

						} else {
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 17;
						handler.sendMessage(msg);

					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();

		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	// 4644: photo list loaded, 4645: upload answered, 4646: delete answered, 17: request failed
	public final Handler handler = new Handler() {
		// The handler is created while the view is being built, so it uses that thread's looper.
		// handleMessage runs there and can touch widgets and show toasts.
		public void handleMessage(Message msg) {

			if (msg.what == 4644) {
				try {
					// The reply is expected as {"succ", "message", "data"}, where data holds a
					// "list" of relative photo paths. A reply that is not JSON only prints the
					// stack trace, and the progress is still dismissed below.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {

						String data = jo.getString("data");
						JSONObject j = new JSONObject(data);
						String list = j.getString("list");
						JSONArray ja = new JSONArray(list);
						// Replaces the shared array with a new one the same length as the list.
						// Every photo starts unselected, with flag 0.
						MyLogic.getIns().setPhotos(new Photo[ja.length()]);
						for (int i = 0; i < ja.length(); i++) {
							int flag = 0;
							String path = ja.getString(i);
							Photo photos = new Photo();
							photos.setFlag(flag);
							photos.setPath(path);
							MyLogic.getIns().getPhotos()[i] = photos;
						}

						// Attaching the same adapter again and notifying it makes the grid redraw
						// from the new data.
						gridview.setAdapter(photoAdapter);
						photoAdapter.notifyDataSetChanged();

					} else {
						Toast.makeText(ctx, message, 0).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 17) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			} else if (msg.what == 4645) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					// Both outcomes show the server's message. On success the list is fetched
					// again with request().
					if (!succ) {
						Toast.makeText(ctx, message, 0).show();
					} else {
						Toast.makeText(ctx, message, 0).show();
						request();
						// Returning early skips the disProgress below. request() resets the
						// progress itself, and the reload's 4644 reply dismisses it.
						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 4646) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					// A successful delete shows no toast. It only reloads the list, and that
					// reload's reply dismisses the progress.
					if (!succ) {
						Toast.makeText(ctx, message, 0).show();
					} else {
						request();
						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}
				((BaseActivity) ctx).disProgress();
			} 
		}
	};

}
