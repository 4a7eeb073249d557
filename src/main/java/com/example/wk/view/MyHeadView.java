/*
 * Shows the signed-in user's name and avatar, lets the user replace the avatar, opens password
 * editing, and logs the device out. Each network action (request, uploadPhoto and the logout
 * click) runs an HTTP POST to Constant.Root_Url on its own worker thread and posts the outcome to
 * handler, which updates the UI. The codes are 4644 for profile data, 4645 for an avatar upload,
 * 4646 for logout, and 17 for any non-200 status or exception. A new avatar moves from
 * onActivityResult through startPhotoZoom to setBitmap, which stores the image in bitMap and calls
 * uploadPhoto. The host context must be a BaseActivity, and on several paths a MyHeadMainActivity,
 * because ctx is cast to both.
 */
package com.example.wk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.HeadMainActivity;
import com.example.wk.activity.LoginActivity;
import com.example.wk.activity.MyHeadMainActivity;
import com.example.wk.activity.R;
import com.example.wk.application.AppApplication;
import com.example.wk.logic.MyHeadViewChangeListener;
import com.example.wk.util.AsynImageLoader;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.io.ByteArrayOutputStream;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHeadView extends RelativeLayout {

	private Context ctx;
	private ImageView head;
	private TextView name;
	private RelativeLayout rmain;
	private RelativeLayout passwordrel;
	private ImageView loginout;
	/**
	 * Must be set through setMyHeadViewChangeListener before the main area or password row is
	 * tapped or a logout succeeds, because those paths call it without a null check.
	 */
	private MyHeadViewChangeListener myHeadViewChangeListener;
	private AsynImageLoader imageLoader;
	/**
	 * Raw response body. The worker thread writes it before sending its message; the handler
	 * reads the matching body from the message itself.
	 */
	private String strResult;
	private final static String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";// temp file
	/**
	 * Shared by capture and cropping: the camera writes here, startPhotoZoom always asks the crop
	 * screen to write here, and setBitmap on API 14 and later reads the cropped image back from
	 * this path.
	 */
	private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);
	/**
	 * Request codes matched in onActivityResult, so the host activity must pass them through
	 * unchanged.
	 */
	private final int CAMERA_WITH_DATA = 1001;
	private final int PHOTO_PICKED_WITH_DATA = 1002;
	/**
	 * The image to upload. req, setBitmap and setBitMap write it and the upload thread reads it;
	 * when it is null, uploadPhoto sends the form fields with no file part.
	 */
	public Bitmap bitMap = null;
	private final int CROP_PICTURE = 1003;
	public String img_path = "";
	
	public MyHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		// Inflates the layout into this view itself, so the findViewById calls below resolve
		// children of this view.
		LayoutInflater.from(context).inflate(R.layout.myhead, this);
		
		imageLoader = new AsynImageLoader();
		rmain = (RelativeLayout)findViewById(R.id.rmain);
		head = (ImageView)findViewById(R.id.head);
		passwordrel = (RelativeLayout)findViewById(R.id.passwordrel);
		loginout = (ImageView)findViewById(R.id.loginout);
		name = (TextView)findViewById(R.id.name);
		
		loginout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// The device ID is read on the UI thread and captured as a final local so the
				// worker thread can send it; the cast requires the host to be a
				// MyHeadMainActivity.
				TelephonyManager tm = (TelephonyManager) ((MyHeadMainActivity)ctx).getSystemService(Context.TELEPHONY_SERVICE);
				 final String machine = tm.getDeviceId();
				if (DeviceUtil.isNetworkConnected(ctx))
				{
					((BaseActivity)ctx).disProgress();
					((BaseActivity)ctx).showProgress();
				
					// Logout request: posts the stored user id (0 when none is saved), the device
					// id and action_flag machineDelete. A 200 reply sends 4646, and any other
					// status or an exception sends 17.
					new Thread() {
						public void run() {
							Message msg = new Message();
							HttpPost httpRequest = new HttpPost(Constant.Root_Url);
							List<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
							param.add(new BasicNameValuePair("machine", machine));
							param.add(new BasicNameValuePair("action_flag", "machineDelete"));

							DefaultHttpClient httpClient = new DefaultHttpClient();
							try {
								httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
								HttpResponse httpResponse = httpClient.execute(httpRequest);
								System.out.println(httpResponse.getStatusLine().getStatusCode());
								if (httpResponse.getStatusLine().getStatusCode() == 200) {
									// The body is kept in strResult, but the 4646 branch of
									// handler does not read it, so the reply content has no effect
									// on the logout that follows.
									strResult = EntityUtils.toString(httpResponse.getEntity());
									System.out.println("................"+strResult);
									msg.what = 4646;
									handler.sendMessage(msg);
								} else {
									System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
									msg.what = 17;
									handler.sendMessage(msg);
									
								}
							} catch (Exception e) {
								System.out.println(String.valueOf(e.getMessage()));
								msg.what = 17;
								handler.sendMessage(msg);
							} finally {
								// Each request builds its own client, so shutting down its
								// connection manager here releases only this thread's connections,
								// after success and failure alike.
								httpClient.getConnectionManager().shutdown();
							}
						}
					}.start();
				}else{
					((BaseActivity)ctx).showDialog("无法连接到网络，请检查您的网络环境！");
				}
				
			}
			
		});
		
		// Switches the background of the child with id main between the pressed and normal
		// drawables; returning false leaves the event unconsumed, so the click listener below
		// still fires.
		rmain.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
			
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.yz_bta6_2);
				}
				else if(arg1.getAction() == MotionEvent.ACTION_UP){
					arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.yz_bta6);
				}
				return false;
			}
		});

		rmain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				myHeadViewChangeListener.doBack();
			}
		});
		
		passwordrel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				myHeadViewChangeListener.showEditPassword();
				// After asking the listener for the password editor, posts code 278 with no
				// payload through MyHeadMainActivity's static sendHandlerMessage.
				MyHeadMainActivity.sendHandlerMessage(278, null);
				
			}
		});
		
		head.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks in the application object that the next photo pick is for the avatar
				// before asking the activity to choose one.
				AppApplication.getIns().setIsHead(true);
				((BaseActivity)ctx).selectPhoto();
			}
		});
	}
	
	public void setMyHeadViewChangeListener(MyHeadViewChangeListener myHeadViewChangeListener) 
	{
		this.myHeadViewChangeListener = myHeadViewChangeListener;
	}
	
	
	/**
	 * Loads the profile. Progress is always dismissed first and shown again only when isShowPro is
	 * true, so a refresh can run silently; the 4644 or 17 reply dismisses it in either case.
	 */
	public void request(final boolean isShowPro)
	{
		if (DeviceUtil.isNetworkConnected(ctx))
		{
			((BaseActivity)ctx).disProgress();
			if(isShowPro)
				((BaseActivity)ctx).showProgress();
		
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					param.add(new BasicNameValuePair("action_flag", "myHomePage"));

					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine().getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// The body travels in msg.obj, so the handler parses exactly the reply
							// this thread received.
							msg.obj = EntityUtils.toString(httpResponse.getEntity());
							System.out.println("................"+msg.obj);
							msg.what = 4644;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
							msg.what = 17;
							handler.sendMessage(msg);
							
						}
					} catch (Exception e) {
						System.out.println(String.valueOf(e.getMessage()));
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		}else{
			((BaseActivity)ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
	/**
	 * Created in a field initializer with no Looper argument, so it binds to the thread that
	 * constructs the view, normally the UI thread. Every worker thread here posts to it, which
	 * keeps view updates on that thread.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Dispatches on msg.what. 4644 and 4645 carry the reply body in msg.obj and 4646
			// carries none. 17 dismisses progress and shows a timeout dialog for all three
			// requests, even when the cause was a non-200 status.
			if (msg.what == 4644) {
				
				try {
					// Expects {"succ", "message", "data"}, where data is itself JSON text holding
					// gravatar and name. A missing key throws JSONException, which is only
					// printed, and progress is still dismissed after the try.
					JSONObject jo = new JSONObject((String) msg.obj);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String gravatar = joo.getString("gravatar");
						String names = joo.getString("name");
						// Appends a fixed suffix to the name taken from the reply.
						name.setText(names+" 老师");
						// The avatar URL is Constant.Url followed by the gravatar path. A non-null
						// return is shown at once; otherwise the callback sets the bitmap it
						// receives on the ImageView passed to it.
						Bitmap bitmap = imageLoader.loadBitmap(head,
								Constant.Url + gravatar, new AsynImageLoader.ImageCallback() {
									public void imageLoad(
											ImageView imageView,
											Bitmap bitmap) {
										imageView.setImageBitmap(bitmap);
									}
						});
						if(bitmap!=null){
							head.setImageBitmap(bitmap);
						}
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((BaseActivity)ctx).disProgress();
			}
			else if (msg.what == 17) 
			{
				((BaseActivity)ctx).disProgress();
				((BaseActivity)ctx).showDialog("请求超时！");
			}
			else if (msg.what == 4645) {
				
				// Same envelope as the profile reply. On success the server message is shown as a
				// toast and the new gravatar replaces the avatar, while the name is left as it is.
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						String data = jo.getString("data");
						System.out.println(data);
						JSONObject joo = new JSONObject(data);
						String gravatar = joo.getString("gravatar");
						Bitmap bitmap = imageLoader.loadBitmap(head,
								Constant.Url + gravatar, new AsynImageLoader.ImageCallback() {
									public void imageLoad(
											ImageView imageView,
											Bitmap bitmap) {
										imageView.setImageBitmap(bitmap);
									}
						});
						if(bitmap!=null){
							head.setImageBitmap(bitmap);
						}
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((BaseActivity)ctx).disProgress();
			}
			else if (msg.what == 4646)
			{
				// Logout success: clears the saved login flag, lets the listener navigate back,
				// finishes the activity held in HeadMainActivity.ins and opens LoginActivity with
				// flag=loginout. HeadMainActivity.ins must be non-null here.
				ConfigApp.getConfig().edit().putBoolean("islogin", false).commit();
				myHeadViewChangeListener.doBack();
				HeadMainActivity.ins.finish();
				Intent intent = new Intent();
				intent.setClass(ctx, LoginActivity.class);
				intent.putExtra("flag", "loginout");
				((MyHeadMainActivity)ctx).startActivity(intent);
				((BaseActivity)ctx).disProgress();
			}
		}
	};
	
	
	
	/**
	 * Decodes the photo at photoUri into bitMap as RGB_565 and decodes it again at a smaller size
	 * when the first result is large; it does not upload. Exceptions are only printed.
	 */
	public void req(Uri photoUri) 
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 0;
			options.inJustDecodeBounds = false;
			options.inInputShareable = true;
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			InputStream is = ((MyHeadMainActivity)ctx).getContentResolver().openInputStream(photoUri);
			Bitmap bitMap1 = BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			long len = DeviceUtil.getBitmapLen(bitMap1);
			int sampleSize = 0;
			// Picks the sample size from the length getBitmapLen reports for the first decode,
			// using thresholds of 512,000, 1,024,000, 1,536,000, 2,048,000 and 2,560,000. For
			// example, 1,200,000 exceeds 1,024,000 but not 1,536,000, giving 4, so the second
			// decode has a quarter of the width and height. A length of 400,000 gives 0 and keeps
			// the first decode.
			if (len > (100 * 1024 * 25)) sampleSize = 8;
			else if (len > (100 * 1024 * 20)) sampleSize = 6;
			else if (len > (100 * 1024 * 15)) sampleSize = 5;
			else if (len > (100 * 1024 * 10)) sampleSize = 4;
			else if (len > (100 * 1024 * 5)) sampleSize = 3;
			if (sampleSize > 0)
			{
				// The full-size bitmap is recycled before the second decode, and the stream is
				// reopened because the first one was consumed and closed.
				DeviceUtil.recycleBitmap(bitMap1);
				options.inSampleSize = sampleSize;
				options.inJustDecodeBounds = false;
				options.inInputShareable = true;
				options.inPurgeable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				is = ((MyHeadMainActivity)ctx).getContentResolver().openInputStream(photoUri);
				bitMap = BitmapFactory.decodeStream(is, null, options);
				is.close();
			}
			else
			{
				bitMap = bitMap1;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void doTakePhoto() {
		try {
			// Asks the camera app to write its picture to cameraImgUri; the result arrives as
			// CAMERA_WITH_DATA.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);  
			((Activity)ctx).startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (Exception e) {
			 
		}
	}

	private void doSelectImageFromLoacal() {
		// Opens the image gallery; the chosen Uri returns in the result intent's data under
		// PHOTO_PICKED_WITH_DATA.
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		((Activity)ctx).startActivityForResult(openAlbumIntent, PHOTO_PICKED_WITH_DATA);

	}
	
	/**
	 * Starts a square crop of uri at the caller's output size and request code, writing the result
	 * back to uri and also asking for the bitmap in the result extras.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode){
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", outputX);
	    intent.putExtra("outputY", outputY);
	    intent.putExtra("outputFormat", "JPEG");// 图片格式
	    intent.putExtra("noFaceDetection", true);// 人脸识别
	    intent.putExtra("return-data", true);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	    ((Activity)ctx).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * View has no onActivityResult of its own, so the host activity must forward its results here.
	 * Camera and gallery results both go on to cropping; only the crop result checks resultCode
	 * before the image is loaded and uploaded.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			startPhotoZoom(cameraImgUri);
			break;
		case PHOTO_PICKED_WITH_DATA:
			if(data!=null){
				Uri selectedImageUri = data.getData();
				if(selectedImageUri!=null) {
					startPhotoZoom(selectedImageUri);
				}
			}
			break;
		case CROP_PICTURE:
			if (resultCode == Activity.RESULT_OK) setBitmap(data);
			break;
		default:
			break;
		}
	}
	
	public void setBitmap(Intent data){
		// Build.VERSION.SDK is the API level as a string. Below 14 the crop was asked to return
		// data, so the bitmap comes from the extra named data, falling back to decoding the path
		// of data.getData(). From 14 on it is decoded from cameraImgUri. uploadPhoto runs in every
		// case except null data below 14, even when no bitmap was found.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			if (data == null) {

				return;
			}
			Bundle extra = data.getExtras();
			Bitmap lbitmap = null;
			if (extra != null) {
				lbitmap = (Bitmap) extra.get("data");
				if (lbitmap != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					lbitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
				}

			}
			if (lbitmap == null) {
				Uri photoUri = data.getData();
				if (photoUri != null) {

					lbitmap = (Bitmap) BitmapFactory.decodeFile(photoUri
							.getPath());
				}
			}
			bitMap = lbitmap;
		} else {
			Bitmap lbitmap = BitmapFactory.decodeFile(cameraImgUri.getPath());
			bitMap = lbitmap;
		}
		uploadPhoto();
	}
	
	/**
	 * The crop size follows AppApplication.getPixels(): 2 gives 300x300, 1 gives 200x200 and any
	 * other value gives 150x150, always at a 1:1 aspect with scaling on.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX,aspectY :宽高的比例.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY :裁剪图片宽高
		if(AppApplication.getIns().getPixels() == 2)
		{
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
		}
		else if(AppApplication.getIns().getPixels() == 1)
		{
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
		}
		else
		{
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
		}
		intent.putExtra("scale", true);
		// Output always goes to cameraImgUri; only return-data differs, true below API 14 and
		// false from 14 on, and this decides where setBitmap looks for the result.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) // 小于 4.0
		{
			intent.putExtra("output", cameraImgUri);
			intent.putExtra("return-data", true);
		} else {
			intent.putExtra("output", cameraImgUri);
			intent.putExtra("return-data", false);
		}
		
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		((Activity)ctx).startActivityForResult(intent, CROP_PICTURE);
	}
	
	/**
	 * Uploads bitMap as the new avatar in a multipart POST; a 200 reply posts the body as 4645,
	 * and anything else posts 17.
	 */
	public void uploadPhoto()
	{
		if (DeviceUtil.isNetworkConnected(ctx))
		{
			((BaseActivity)ctx).disProgress();
			((BaseActivity)ctx).showProgress();
		
			new Thread() {
				public void run() {
					Message msg = new Message();
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						HttpPost httppost = new HttpPost(Constant.Root_Url);
						// The form fields are kept in a HashMap, so the order of their parts in
						// the body is not fixed.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0)));
						map.put("action_flag", "updateGravatarToJson");
						
						MultipartEntity reqEntity = new MultipartEntity();
						// 添加表单参数
						for (String key : map.keySet()) {
							String paramValue = String.valueOf(map.get(key));
							reqEntity.addPart(key, new StringBody(paramValue, Charset.forName("UTF-8")));
						}
						// 添加照片
						if (bitMap != null) {

							ByteArrayOutputStream os = new ByteArrayOutputStream();
							// Compressed to JPEG at quality 50 and sent as part uploadFile, with a
							// file name made of the current time in milliseconds plus .jpg.
							bitMap.compress(Bitmap.CompressFormat.JPEG, 50, os);
							byte[] bytes = os.toByteArray();
							ByteArrayBody arrayBody = new ByteArrayBody(bytes, System.currentTimeMillis() + ".jpg");
							reqEntity.addPart("uploadFile", arrayBody);
						}
						httppost.setEntity(reqEntity);
						HttpResponse response;
						response = httpClient.execute(httppost);
						if (response.getStatusLine().getStatusCode() == 200) {
							msg.obj = EntityUtils.toString(response.getEntity());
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
		}else{
			((BaseActivity)ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
	
	/**
	 * Lets a caller supply the image for the next uploadPhoto directly, without going through the
	 * camera and crop flow.
	 */
	public void setBitMap(Bitmap bitMap){
		this.bitMap = bitMap;
	}
	
	public boolean hasImage = false;
	private int id = 0;
}
