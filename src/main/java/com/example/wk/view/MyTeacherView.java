/*
 * Shows the logged-in teacher's profile page and drives its network calls, profile edits, avatar
 * change and logout. request() posts "myHomePage" on a background thread, keeps the body in
 * strResult, and the handler's LOADING branch parses it into the text fields, head image and up to
 * three photo thumbnails. Row clicks forward the cached field values to
 * MyTeacherViewChangeListener and MyTeacherMainActivity.sendHandlerMessage, and the requestXxx
 * methods write edited values back. Avatar changes run onActivityResult → startPhotoZoom →
 * setBitmap → uploadPhoto, whose reply reaches the LOADimg branch. Logout posts "machineDelete",
 * and LOADLOGOFF clears the login flag and opens LoginActivity.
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
import com.example.wk.activity.ClassChooseActivity;
import com.example.wk.activity.LoginActivity;
import com.example.wk.activity.MyPhotoActivity;
import com.example.wk.activity.MyTeacherMainActivity;
import com.example.wk.activity.PhoneListActivity;
import com.example.wk.activity.R;
import com.example.wk.application.AppApplication;
import com.example.wk.logic.MyTeacherViewChangeListener;
import com.example.wk.util.AsynImageLoader;
import com.example.wk.util.AsynImageLoader.ImageCallback;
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
import org.apache.http.client.HttpClient;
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


public class MyTeacherView extends RelativeLayout {

	/**
	 * Host context, cast in various places to BaseActivity, MyTeacherMainActivity and Activity, so
	 * the view must sit in an activity that is all of these or those casts throw
	 * ClassCastException.
	 */
	private Context ctx;
	/**
	 * Request codes 1001–1003 let onActivityResult tell camera, gallery and crop results apart;
	 * the host activity must forward its results here for them to work.
	 */
	private final int CAMERA_WITH_DATA = 1001;
	/**
	 * Shared scratch file: camera capture writes to it, and on API 14+ the cropper also writes its
	 * output here for setBitmap to decode.
	 */
	private final static String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	private final int PHOTO_PICKED_WITH_DATA = 1002;
	private final int CROP_PICTURE = 1003;
	/**
	 * Last decoded or cropped image; written by req and setBitmap, and setBitmap also passes it to
	 * uploadPhoto.
	 */
	public Bitmap bitMap = null;
	public String img_path = "";

	/**
	 * Cached profile values from the last successful LOADING reply; they are handed to the edit
	 * screens and replaced by the requestXxx methods after an edit.
	 */
	private String birthday, phone, sex, course, sign;

	private AsynImageLoader abl;
	/**
	 * Written on worker threads by request() and the logout thread, then read on the handler's
	 * thread in the LOADING branch; only LOADING parses it.
	 */
	private String strResult;
	private RelativeLayout rmain,toprel;
	private ImageView head,top_img;
	
	private TextView name,top_num;
	private RelativeLayout courserel, telrel, photoFrame, photo1Frame,
			photo2Frame, photo3Frame, passwordrel;
	private RelativeLayout sexrel, birthdayrel, wordrel;
	private TextView namecontent, sexcontent, birthdaycontent, coursecontent,
			telcontent, wordcontent;
	private ImageView photo1, photo2, photo3, loginout;
	private RelativeLayout myattendrel,mycourserel,mytelrel;

	public boolean hasImage;

	private int id;
	
	// handler message codes
	private final int LOADING = 4644;
	/**
	 * Sent by all three network threads when the status is not 200 or any exception is thrown, so
	 * the handler always gets a reply and can dismiss the progress dialog.
	 */
	private final int FAIL = 17;
	private final int LOADimg = 4645;
	private final int LOADLOGOFF = 4646;
	/**
	 * Must be set before the user clicks a row or logs out, since the click handlers and
	 * LOADLOGOFF call it without a null check.
	 */
	private MyTeacherViewChangeListener myTeacherViewChangeListener;

	public void setMyTeacherViewChangeListener(
			MyTeacherViewChangeListener myTeacherViewChangeListener) {
		this.myTeacherViewChangeListener = myTeacherViewChangeListener;
	}

	/**
	 * Fetches the profile when a network is up; isShowPro controls only whether a progress dialog
	 * is shown, and the result always arrives as LOADING or FAIL on the handler.
	 */
	public void request(boolean isShowPro) {
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			if (isShowPro)
				((BaseActivity) ctx).showProgress();
			new Thread() {
				public void run() {
					// A fresh Message per thread, since a Message must not be sent twice.
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userInformationId", String
							.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					param.add(new BasicNameValuePair("action_flag",
							"myHomePage"));
					HttpClient httpclient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								HTTP.UTF_8));
						HttpResponse httpResponse = httpclient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only status 200 counts as success; the body is kept in strResult and
						// parsed on the handler's thread, not here.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
							msg.what = LOADING;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = FAIL;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = FAIL;
						handler.sendMessage(msg);
					} finally {
						// Runs on every outcome, so each call's client releases its connections.
						httpclient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Inflates R.layout.myteacher into this layout, looks up every child view and wires the touch
	 * and click handlers; no data loads until request() is called.
	 */
	public MyTeacherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.myteacher, this);
		abl = new AsynImageLoader();
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		head = (ImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		courserel = (RelativeLayout) findViewById(R.id.courserel);
		telrel = (RelativeLayout) findViewById(R.id.telrel);
		photoFrame = (RelativeLayout) findViewById(R.id.photoFrame);
		photo1Frame = (RelativeLayout) findViewById(R.id.photo1Frame);
		photo2Frame = (RelativeLayout) findViewById(R.id.photo2Frame);
		photo3Frame = (RelativeLayout) findViewById(R.id.photo3Frame);

		passwordrel = (RelativeLayout) findViewById(R.id.passwordrel);
		namecontent = (TextView) findViewById(R.id.namecontent);
		sexcontent = (TextView) findViewById(R.id.sexcontent);
		birthdaycontent = (TextView) findViewById(R.id.birthdaycontent);
		coursecontent = (TextView) findViewById(R.id.coursecontent);
		telcontent = (TextView) findViewById(R.id.telcontent);
		photo1 = (ImageView) findViewById(R.id.photo1);
		photo2 = (ImageView) findViewById(R.id.photo2);
		photo3 = (ImageView) findViewById(R.id.photo3);
		loginout = (ImageView) findViewById(R.id.loginout);
		loginout.setBackgroundResource(R.drawable.loginout_teacher_selector);
		top_img = (ImageView) findViewById(R.id.top_img);
		sexrel = (RelativeLayout) findViewById(R.id.sexrel);
		birthdayrel = (RelativeLayout) findViewById(R.id.birthdayrel);
		wordrel = (RelativeLayout) findViewById(R.id.wordrel);
		wordcontent = (TextView) findViewById(R.id.wordcontent);
		myattendrel=(RelativeLayout) findViewById(R.id.myattendrel);
		mycourserel=(RelativeLayout) findViewById(R.id.mycourserel);
		mytelrel=(RelativeLayout) findViewById(R.id.mytelrel);
		top_num=(TextView) findViewById(R.id.top_num);
		toprel=(RelativeLayout) findViewById(R.id.toprel);
		// Swaps the icon to its pressed image on DOWN and back on UP; returning false lets the
		// click listener below still fire.
		toprel.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.findViewById(R.id.top_img).setBackgroundResource(R.drawable.geren_icosel_08);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.findViewById(R.id.top_img).setBackgroundResource(R.drawable.geren_ico_08);
				}
				return false;
			}
		});
		toprel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the list through the listener, then notifies the main activity with code
				// 292 and no payload.
				myTeacherViewChangeListener.showTopList();
				MyTeacherMainActivity.sendHandlerMessage(292, null);
			}
		});
		loginout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The device id is read on the main thread and captured as final so the worker
				// thread can send it with the logout request.
				final TelephonyManager tm = (TelephonyManager) ((MyTeacherMainActivity)ctx).getSystemService(Context.TELEPHONY_SERVICE); 
				  final String machine = tm.getDeviceId();
				if (DeviceUtil.isNetworkConnected(ctx)) {
					((BaseActivity) ctx).disProgress();
					((BaseActivity) ctx).showProgress();
					new Thread() {
						@Override
						public void run() {
							Message msg = new Message();
							HttpPost httpRequest = new HttpPost(
									Constant.Root_Url);
							List<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
							param.add(new BasicNameValuePair("machine",machine));
							// Same endpoint and user id as request(); the action flag selects the
							// logout operation and the reply comes back as LOADLOGOFF.
							param.add(new BasicNameValuePair("action_flag", "machineDelete"));
							HttpClient httpclient = new DefaultHttpClient();
							try {
								httpRequest.setEntity(new UrlEncodedFormEntity(
										param, HTTP.UTF_8));
								HttpResponse httpResponse = httpclient.execute(httpRequest);
								System.out.println(httpResponse.getStatusLine().getStatusCode());
								if (httpResponse.getStatusLine().getStatusCode() == 200) {
									strResult = EntityUtils.toString(httpResponse.getEntity());
									System.out.println("................" + strResult);
									msg.what = LOADLOGOFF;
									handler.sendMessage(msg);
								} else {
									System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
									msg.what = FAIL;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
								msg.what = FAIL;
								handler.sendMessage(msg);
							} finally {
								httpclient.getConnectionManager().shutdown();
							}
						}
					}.start();
				} else {
					((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
				}
			}
		});
		// Same pressed-state swap as toprel, applied to the child R.id.main.
		rmain.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.findViewById(R.id.main).setBackgroundResource(
							R.drawable.ls_bt_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.findViewById(R.id.main).setBackgroundResource(
							R.drawable.ls_bt);
				}
				return false;
			}
		});
		rmain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigates back through the listener.
				myTeacherViewChangeListener.doBack();
			}
		});
		mytelrel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ctx, PhoneListActivity.class);
				((MyTeacherMainActivity)ctx).startActivity(intent);
			}
		});
		mycourserel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The "type" extra tells ClassChooseActivity which timetable to show.
				intent.putExtra("type", "课程表老师");
				intent.setClass(ctx, ClassChooseActivity.class);
				((MyTeacherMainActivity)ctx).startActivity(intent);
			}
		});
		wordrel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myTeacherViewChangeListener.showEditWord();
				// Each edit row opens its editor through the listener and sends the current cached
				// value, here sign, to the main activity so the editor starts pre-filled.
				MyTeacherMainActivity.sendHandlerMessage(291,sign);
			}
		});
		sexrel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myTeacherViewChangeListener.showEditSex();
				MyTeacherMainActivity.sendHandlerMessage(289,sex);
			}
		});
		birthdayrel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myTeacherViewChangeListener.showEditBirthday();
				MyTeacherMainActivity.sendHandlerMessage(290,birthday);
			}
		});
		courserel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myTeacherViewChangeListener.showEditCourse();
				MyTeacherMainActivity.sendHandlerMessage(274,course);
			}
		});
		myattendrel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyTeacherMainActivity.sendHandlerMessage(304,null);
			}
		});
		telrel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myTeacherViewChangeListener.showEditTel();
				MyTeacherMainActivity.sendHandlerMessage(272,phone);
			}
		});
		photoFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the global Constant.type to "0" before opening MyPhotoActivity; the new
				// activity is started afterwards, so it sees this value.
				Constant.type="0";
				Intent intent = new Intent();
				intent.setClass(ctx, MyPhotoActivity.class);
				((BaseActivity) ctx).startActivity(intent);
			}
		});
		passwordrel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myTeacherViewChangeListener.showEditPassword();
				MyTeacherMainActivity.sendHandlerMessage(278,null);
			}
		});
		head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marks the next picked photo as a head image, then lets the host activity run its
				// photo picker.
				AppApplication.getIns().setIsHead(true);
				((BaseActivity)ctx).selectPhoto();
			}
		});
	}

	/**
	 * Decodes the image at photoUri in two passes: a full-size RGB_565 decode to measure it, then,
	 * if it is large, a subsampled decode. The result is stored in the bitMap field, and on any
	 * exception the field keeps its old value.
	 */
	public void req(Uri photoUri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// BitmapFactory treats a sample size below 1 as 1, so the first pass decodes at full
			// resolution.
			options.inSampleSize = 0;
			options.inInputShareable = true;
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			InputStream in = ((MyTeacherMainActivity)ctx).getContentResolver().openInputStream(photoUri);
			Bitmap bitMap = BitmapFactory.decodeStream(in,null, options);
			in.close();
			int sampleSize = 0;
			// Picks a subsample factor from the first decode's size: for example, len 1,200,000
			// exceeds 1,024,000 but not 1,536,000, so sampleSize is 4. Any len up to 512,000
			// leaves sampleSize at 0 and the first bitmap is kept.
			long len = DeviceUtil.getBitmapLen(bitMap);
			if (len > 2560000) {
				sampleSize = 8;
			} else if (len > 2048000) {
				sampleSize = 6;
			} else if (len > 1536000) {
				sampleSize = 5;
			} else if (len > 1024000) {
				sampleSize = 4;
			} else if (len > 512000) {
				sampleSize = 3;
			}
			if (sampleSize > 0) {
				// The full-size bitmap is recycled before the second decode to free its memory,
				// and the stream is reopened because the first decode consumed it.
				DeviceUtil.recycleBitmap(bitMap);
				options.inSampleSize = sampleSize;
				options.inJustDecodeBounds = false;
				options.inInputShareable = true;
				options.inPurgeable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				in = ((MyTeacherMainActivity)ctx).getContentResolver().openInputStream(photoUri);
				bitMap = BitmapFactory.decodeStream(in, null,
						options);
				in.close();
			}
			this.bitMap=bitMap;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the view, and
	 * every branch below updates views on that thread.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOADING) {
				try {
					// The reply must hold "succ" and "message"; on success "data" holds another
					// JSON string with the profile fields, and any missing key throws
					// JSONException.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						String data = jo.getString("data");

						JSONObject joo = new JSONObject(data);
						birthday = joo.getString("birthday");
						phone = joo.getString("phone");
						sex = joo.getString("sex");
						course = joo.getString("courses");
						String names = joo.getString("name");
						String gravatar = joo.getString("gravatar");
						String userphoto = joo.getString("userphoto");
						sign = joo.getString("sign");
						int goodNum=joo.getInt("goodNum");
						// "userphoto" is itself a JSON array string of photo paths, copied into
						// photoItem in order.
						JSONArray ja = new JSONArray(userphoto);
						final String[] photoItem = new String[ja.length()];
						for (int i = 0; i < ja.length(); i++) {
							photoItem[i] = ja.getString(i);
						}

						// The head is set at once when loadBitmap returns a bitmap; otherwise only
						// the callback can set it later.
						final Bitmap bitmap = abl.loadBitmap(
								head,
								Constant.Url + gravatar,
								new ImageCallback() {
									@Override
									public void imageLoad(ImageView imageView,
											Bitmap bitmap) {
										imageView.setImageBitmap(bitmap);
									}
								});
						if (bitmap != null) {
							head.setImageBitmap(bitmap);
						}
						name.setText(names+" 老师");
						namecontent.setText(names);
						sexcontent.setText(sex);
						birthdaycontent.setText(birthday);
						coursecontent.setText(course);
						telcontent.setText(phone);
						wordcontent.setText(sign);
						top_num.setText(String.valueOf(goodNum));
						// Shows one thumbnail frame per photo: 0 hides all three, 1 shows photo1,
						// and 2 shows photo1 and photo2.
						if (photoItem.length == 0) {
							photo1Frame.setVisibility(View.GONE);
							photo2Frame.setVisibility(View.GONE);
							photo3Frame.setVisibility(View.GONE);
						} else if (photoItem.length == 1) {
							photo1Frame.setVisibility(View.VISIBLE);
							final Bitmap bitmap1 = abl.loadBitmap(
									photo1,
									Constant.Url_Min + photoItem[0],
									new ImageCallback() {
										@Override
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (bitmap1 != null) {
								photo1.setImageBitmap(bitmap1);
							}
							photo2Frame.setVisibility(View.GONE);
							photo3Frame.setVisibility(View.GONE);

						} else if (photoItem.length == 2) {
							photo1Frame.setVisibility(View.VISIBLE);
							photo2Frame.setVisibility(View.VISIBLE);
							final Bitmap bitmap1 = abl.loadBitmap(
									photo1,
									Constant.Url_Min + photoItem[0],
									new ImageCallback() {
										@Override
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (bitmap1 != null) {
								photo1.setImageBitmap(bitmap1);
							}
							final Bitmap bitmap2 = abl.loadBitmap(
									photo2,
									Constant.Url_Min + photoItem[1],
									new ImageCallback() {
										@Override
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (bitmap2 != null) {
								photo2.setImageBitmap(bitmap2);
							}
							photo3Frame.setVisibility(View.GONE);
						} else {
							photo1Frame.setVisibility(View.VISIBLE);
							photo2Frame.setVisibility(View.VISIBLE);
							photo3Frame.setVisibility(View.VISIBLE);
							final Bitmap bitmap1 = abl.loadBitmap(
									photo1,
									Constant.Url_Min + photoItem[0],
									new ImageCallback() {
										@Override
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (bitmap1 != null) {
								photo1.setImageBitmap(bitmap1);
							}
							final Bitmap bitmap2 = abl.loadBitmap(
									photo2,
									Constant.Url_Min + photoItem[1],
									new ImageCallback() {
										@Override
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (bitmap2 != null) {
								photo2.setImageBitmap(bitmap2);
							}
							final Bitmap bitmap3 = abl.loadBitmap(
									photo3,
									Constant.Url_Min + photoItem[2],
									new ImageCallback() {
										@Override
										public void imageLoad(
												ImageView imageView,
												Bitmap bitmap) {
											imageView.setImageBitmap(bitmap);
										}
									});
							if (bitmap3 != null) {
								photo3.setImageBitmap(bitmap3);
							}
						}

					} else {
						// On succ false nothing is updated; only the server's message is shown.
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					// A malformed reply is only logged, and the progress dialog below is still
					// dismissed.
					e1.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == FAIL) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			} else if (msg.what == LOADimg) {
				try {
					// The upload reply arrives in msg.obj rather than strResult, so an upload does
					// not overwrite the stored profile body.
					JSONObject jo = new JSONObject((String) msg.obj);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} else {
						// The server message is shown both on success and on failure; only on
						// success is the new gravatar path loaded into the head view.
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String gravatar = joo.getString("gravatar");
						final Bitmap bitmap = abl.loadBitmap(
								head,
								Constant.Url + gravatar,
								new ImageCallback() {
									@Override
									public void imageLoad(ImageView imageView,
											Bitmap bitmap) {
										imageView.setImageBitmap(bitmap);
									}
								});
						if (bitmap != null) {
							head.setImageBitmap(bitmap);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == LOADLOGOFF) {
				// Clears the saved login flag before leaving, so the next start needs a login.
				// Both listener calls run before LoginActivity starts, and the "flag" extra marks
				// it as a logout entry.
				ConfigApp.getConfig().edit().putBoolean("islogin", false).commit();
				myTeacherViewChangeListener.doBack();
				myTeacherViewChangeListener.FinishMain();
				Intent intent = new Intent();
				intent.setClass(ctx, LoginActivity.class);
				intent.putExtra("flag", "loginout");
				((MyTeacherMainActivity)ctx).startActivity(intent);
				((BaseActivity) ctx).disProgress();
			}
		}
	};
	
	/**
	 * The requestXxx methods store an edited value in its text view and cached field; obj must not
	 * be null, because toString is called on it.
	 */
	public void requestTel(Object obj) {
		telcontent.setText(obj.toString());
		phone=obj.toString();
	}

	public void requestCourse(Object obj) {
		coursecontent.setText(obj.toString());
		course=obj.toString();		
	}
	public void requestSex(Object obj) {
		sexcontent.setText(obj.toString());
		sex=obj.toString();
	}
	public void requestBirthday(Object obj) {
		birthdaycontent.setText(obj.toString());
		birthday=obj.toString();
	}
	public void requestWord(Object obj) {
		wordcontent.setText(obj.toString());
		sign=obj.toString();
	}

	/**
	 * Starts camera capture into cameraImgUri; any exception while starting it is caught and
	 * ignored.
	 */
	private void doTakePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
			((Activity) ctx).startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {

		}
	}

	/**
	 * Opens the gallery picker for images; the result arrives as PHOTO_PICKED_WITH_DATA.
	 */
	private void doSelectImageFromLoacal() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		((Activity) ctx).startActivityForResult(openAlbumIntent,
				PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Generic square (1:1) crop of uri to outputX by outputY pixels, written back to the same uri
	 * and also returned as data; the caller's requestCode decides how onActivityResult handles it.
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
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}

	/**
	 * Instance initializers run before the constructor body, so this is set before any click can
	 * use it.
	 */
	private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);

	/**
	 * Dispatches on requestCode alone: camera and gallery results go to the cropper, and the crop
	 * result is decoded and uploaded.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			startPhotoZoom(cameraImgUri);
			break;
		case PHOTO_PICKED_WITH_DATA:
			// A gallery result with no intent or no data URI is dropped without further action.
			if (data != null) {
				Uri selectedImageUri = data.getData();
				if (null != selectedImageUri) {
					startPhotoZoom(selectedImageUri);
				}
			}
			break;
		case CROP_PICTURE:
			setBitmap(data);
		}
	}

	/**
	 * Gets the cropped bitmap in the way startPhotoZoom asked for it. Below API 14 it reads the
	 * "data" extra and falls back to decoding the file path of the intent's data URI; from 14 on
	 * it decodes cameraImgUri. It then uploads the result, even if null.
	 */
	public void setBitmap(Intent data) {
		Bitmap lbitmap = null;
		// Build.VERSION.SDK is a string, so it is parsed before being compared with 14.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			if (data == null) {
				return;
			}
			Bundle extras = data.getExtras();
			if (extras != null) {
				lbitmap = extras.getParcelable("data");

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				if (lbitmap != null)
					lbitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
			}
			// Fallback when there were no extras or no "data" bitmap in them.
			if (lbitmap == null) {
				Uri uri = data.getData();
				if (uri != null) {
					lbitmap = BitmapFactory.decodeFile(uri.getPath());
				}
			}
			bitMap = lbitmap;
		} else {
			lbitmap = BitmapFactory.decodeFile(cameraImgUri.getPath());
			bitMap = lbitmap;
		}
		uploadPhoto(bitMap);
	}

	/**
	 * Starts a square crop whose output size comes from AppApplication.getPixels(): 2 gives
	 * 300×300, 1 gives 200×200, and any other value 150×150.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		if(AppApplication.getIns().getPixels()==2){
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
		}else if(AppApplication.getIns().getPixels()==1){
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
		}else{
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
		}
		intent.putExtra("scale", true);
		// Below API 14 the crop is written over the source and also returned inline; from 14 on it
		// goes only to cameraImgUri, with no inline data, which is the file setBitmap decodes.
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("return-data", true);
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
			intent.putExtra("return-data", false);
		}
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		((Activity) ctx).startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * Uploads the avatar as multipart form data on a background thread; success posts LOADimg with
	 * the body in msg.obj, and a non-200 status or any exception posts FAIL.
	 */
	public void uploadPhoto(final Bitmap bitmap) {
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						HttpPost httppost = new HttpPost(Constant.Root_Url);
						Map<String, Object> textMap = new HashMap<String, Object>();
						textMap.put("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0)));
						textMap.put("action_flag", "updateGravatarToJson");
						MultipartEntity reqEntity = new MultipartEntity();
						// Each text field becomes a UTF-8 StringBody; HashMap order is not fixed,
						// so the part order can vary.
						for (String key : textMap.keySet()) {
							String paramValue = String.valueOf(textMap.get(key));
							reqEntity.addPart(key, new StringBody(paramValue, Charset.forName("UTF-8")));
						}
						// With a null bitmap the request is still sent, just without the
						// "uploadFile" part.
						if (bitmap != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// JPEG quality 50; the part's file name is the current time in
							// milliseconds plus ".jpg".
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50,baos);
							byte[] bb = baos.toByteArray();
							ByteArrayBody byte_brray = new ByteArrayBody(bb,System.currentTimeMillis() + ".jpg");
							reqEntity.addPart("uploadFile", byte_brray);
						}
						httppost.setEntity(reqEntity);
						HttpResponse httpResponse = httpClient.execute(httppost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							msg.obj = EntityUtils.toString(httpResponse.getEntity());
							msg.what = LOADimg;
							handler.sendMessage(msg);
						} else {
							msg.what = FAIL;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = FAIL;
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

}
