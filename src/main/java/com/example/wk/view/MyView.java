/*
 * Profile page of the main screen, built as a RelativeLayout that inflates its own layout, shows
 * the logged-in user's data and up to three photos, and sends taps to edit panels, a photo
 * gallery, avatar selection and logout. Network work runs on plain threads that POST to
 * Constant.Root_Url and report to the public handler with a what code: 4644 for the profile, 4645
 * for an avatar upload, 4646 for logout and 17 for any failure. The handler runs on the thread
 * that built the view; it parses the JSON reply, fills the views and cached fields, and closes the
 * progress indicator the caller opened. The image pick, crop and decode paths all end in
 * uploadPhoto, which reports to the same handler. The hosting Context must be a BaseActivity, and
 * a MyMainActivity for logout, and setMyViewChangeListener must be called before any tap that uses
 * the listener.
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
import android.os.Environment;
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
import com.example.wk.activity.LoginActivity;
import com.example.wk.activity.MyMainActivity;
import com.example.wk.activity.MyPhotoActivity;
import com.example.wk.activity.R;
import com.example.wk.activity.imageutil.CompressImageUtil;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.Parent;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.MyViewChangeListener;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyView extends RelativeLayout{

	/**
	 * Hosting context, cast to BaseActivity, Activity or MyMainActivity wherever it is used;
	 * hosting this view in any other context makes those casts throw ClassCastException on first
	 * use.
	 */
	private Context ctx;
	private RelativeLayout chengZhangDangAn;
	/**
	 * Set only through setMyViewChangeListener; the edit-row taps, the main row and the logout
	 * reply all call it with no null check.
	 */
	private MyViewChangeListener myViewChangeListener;
	private AsynImageLoader asyncImageLoader;
	private RelativeLayout rmain,sexrel,addressrel,familyrel,telrel,photoFrame,photo1Frame,photo2Frame,photo3Frame,passwordrel,birthdayrel;
	private ImageView head;
	private TextView namecontent,classcontent,sexcontent,birthdaycontent,addresscontent,familycontent,telcontent,loginout;
	private ImageView photo1,photo2,photo3,top_img;
	/**
	 * strResult is written by a worker thread just before it sends its message, and the same text
	 * goes with the message in msg.obj. The handler parses msg.obj, so a second request finishing
	 * first cannot replace the text before the first one is parsed.
	 */
	private String strResult,phone,address,sex,birthday,parent,parentTitle;
	private int id;

	public MyView(Context context,AttributeSet attrs) {
		super(context,attrs);
		ctx = context;

		// Passing this as root attaches the inflated tree directly to this layout, which is why
		// the findViewById calls below can find its children.
		LayoutInflater.from(context).inflate(R.layout.my, this);//将它当做子布局进行加载

		chengZhangDangAn=(RelativeLayout)findViewById(R.id.chengzhang_dang_an);
		chengZhangDangAn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends no payload; the main activity's static handler decides what to show for
				// this status.
				MyMainActivity.sendHandlerMessage(Constant.USER_STATUS.STUDENT_VIEW_TO_CHENG_ZHANG_DANG_AN, null);
			}
		});

		// One loader instance serves the avatar and all thumbnail loads in handleMessage.
		asyncImageLoader=new AsynImageLoader();
		rmain=(RelativeLayout)findViewById(R.id.rmain);
		head=(ImageView)findViewById(R.id.head);
		namecontent=(TextView)findViewById(R.id.name);//姓名
		sexrel=(RelativeLayout)findViewById(R.id.sexrel);//性别面板点击
		addressrel=(RelativeLayout)findViewById(R.id.addressrel);//地址点击面板
		familyrel=(RelativeLayout)findViewById(R.id.familyrel);//父母关系点击面板
		telrel=(RelativeLayout)findViewById(R.id.telrel);//电话点击面板
		photoFrame=(RelativeLayout)findViewById(R.id.photoFrame);//照片显示区域面板
		photo1Frame=(RelativeLayout)findViewById(R.id.photo1Frame);//照片图像点击面板
		photo2Frame=(RelativeLayout)findViewById(R.id.photo2Frame);//照片图像点击面板
		photo3Frame=(RelativeLayout)findViewById(R.id.photo3Frame);//照片图像点击面板
		passwordrel=(RelativeLayout)findViewById(R.id.passwordrel);//密码重置点击面板
		classcontent=(TextView)findViewById(R.id.classcontent);//班级
		sexcontent=(TextView)findViewById(R.id.sexcontent);//性别
		birthdaycontent=(TextView)findViewById(R.id.birthdaycontent);//出生年月
		addresscontent=(TextView)findViewById(R.id.addresscontent);//地址
		familycontent=(TextView)findViewById(R.id.familycontent);//父母关系
		telcontent=(TextView)findViewById(R.id.telcontent);//电话
		photo1=(ImageView)findViewById(R.id.photo1);//照片图像1
		photo2=(ImageView)findViewById(R.id.photo2);//照片图像2
		photo3=(ImageView)findViewById(R.id.photo3);//照片图像3
		loginout=(TextView)findViewById(R.id.loginout);//退出登录
		top_img=(ImageView)findViewById(R.id.top_img);
		birthdayrel=(RelativeLayout)findViewById(R.id.birthdayrel);

		loginout.setOnClickListener(new OnClickListener(){//退出登录的跳转

			@Override
			public void onClick(View arg0) {
				MyMainActivity activity =(MyMainActivity)ctx ;
				MyMainActivity activity2 =(MyMainActivity)ctx ;
				// The device id is read on the main thread and captured as a final local so the
				// worker thread can send it as the machine parameter.
				TelephonyManager tm = (TelephonyManager)activity. getSystemService(Context.TELEPHONY_SERVICE);
				final String   machine = tm.getDeviceId();

				// Any open progress indicator is closed before a new one is shown, so repeated
				// taps do not stack indicators; each tap still starts its own request thread.
				if (DeviceUtil.isNetworkConnected(ctx)){//如果网络是连通的
					((BaseActivity) ctx).disProgress();
					((BaseActivity)ctx).showProgress();
					//开启新线程去登录退出
					new Thread(){
						public void run(){
							Message msg = new Message();
							HttpPost httpRequest =new HttpPost(Constant.Root_Url);

							List <NameValuePair> param = new ArrayList<NameValuePair>();//添加要向服务器传输的参数配置
							// userid falls back to 0 when no value has been stored in the config.
							param.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));//用户id
							param.add(new BasicNameValuePair("machine",machine));//手机终端内部id
							param.add(new BasicNameValuePair("action_flag","machineDelete"));//判断退出登录的标识

							DefaultHttpClient httpClient = new DefaultHttpClient();
							try{
								httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));//发送请求
								HttpResponse httpResponse = httpClient.execute(httpRequest);//发送请求request，并取得来自server的response
								System.out.println(httpResponse.getStatusLine().getStatusCode());

								// Only status 200 counts as success, and the reply body is not
								// inspected: any 200 leads to the 4646 logout step. The body is
								// kept in strResult but not put in msg.obj, because the 4646
								// branch does not read it.
								if(httpResponse.getStatusLine().getStatusCode() == 200){
									strResult= EntityUtils.toString(httpResponse.getEntity());

									System.out.println("................"+strResult);

									msg.what=4646;
									handler.sendMessage(msg);

								}else{
									System.out.println("Error Response: "+httpResponse.getStatusLine().toString());

									msg.what=17;
									handler.sendMessage(msg);
								}

							}catch (Exception e){
								// Any exception, from encoding the form or from the network call,
								// is reported as code 17, the same as a non-200 status.
								System.out.println(e.getMessage());

								msg.what=17;
								handler.sendMessage(msg);
							}finally{
								// Runs on every path, so each request's client is shut down
								// whether it succeeded, failed or threw.
								httpClient.getConnectionManager().shutdown();
							}


						}

					}.start();
				}else{
					((BaseActivity)ctx).showDialog("无法连接到网络，请检查您的网络环境！");
				}
			}
		});

		rmain.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP, which swap the pressed
				// and normal backgrounds; returning false leaves the event unconsumed so the click
				// listener below still fires.
				if (arg1.getAction()==0){
					arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.bt_1);
				}else if (arg1.getAction()==1){
					arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.bt);
				}
				return false;
			}
		});
		rmain.setOnClickListener(new OnClickListener(){//主页面的跳转

			@Override
			public void onClick(View v) {
				myViewChangeListener.doBack();
			}
		});
		birthdayrel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myViewChangeListener.showEditBirthday();
				// The cached birthday from the last profile load or requestBirthday call goes to
				// the editor; it is null if neither has run yet.
				MyMainActivity.sendHandlerMessage(290, birthday);
			}
		});
		addressrel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myViewChangeListener.showEditAddress();
				// Same pattern as the birthday row, passing the cached address.
				MyMainActivity.sendHandlerMessage(274, address);//信息面板的跳转方法
			}
		});
		familyrel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myViewChangeListener.showEditFamily();

				// The editor receives the cached name and title wrapped in a new Parent, so it can
				// start from the values now shown.
				Parent parents =new Parent();
				parents.setName(parent);
				parents.setTitle(parentTitle);

				MyMainActivity.sendHandlerMessage(276, parents);//信息面板的跳转方法
				//根据父母身份保存对应序号
				int id=0;
				// Titles map to 0 to 5 in the order 爸爸, 妈妈, 爷爷, 奶奶, 外公, 外婆; a null or any other
				// title keeps 0, the same index as 爸爸. For example parentTitle 外公 stores 4. This
				// local id hides the field of the same name.
				if ("爸爸".equals(parentTitle)){
					id=0;
				}else if ("妈妈".equals(parentTitle)){
					id=1;
				}else if ("爷爷".equals(parentTitle)){
					id=2;
				}else if ("奶奶".equals(parentTitle)){
					id=3;
				}else if ("外公".equals(parentTitle)){
					id=4;
				}else if ("外婆".equals(parentTitle)){
					id=5;
				}
				// commit writes synchronously on the main thread, so the index is in the shared
				// config under key id before the tap handler returns.
				ConfigApp.getConfig().edit().putInt("id", id).commit();
			}
		});
		telrel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myViewChangeListener.showEditTel();//电话面板点击

				MyMainActivity.sendHandlerMessage(272, phone);//信息面板的跳转方法
			}
		});
		photoFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The static Constant.type is set before the activity starts, so code reading it
				// in MyPhotoActivity finds "0".
				Constant.type="0";
				Intent intent = new Intent();
				intent.setClass(ctx, MyPhotoActivity.class);
				((BaseActivity) ctx).startActivity(intent);

			}
		});

		passwordrel.setOnClickListener(new OnClickListener() {//密码重置跳转

			@Override
			public void onClick(View arg0) {
				myViewChangeListener.showEditPassword();
				MyMainActivity.sendHandlerMessage(278, null);//信息面板的跳转方法
			}
		});
		head.setOnClickListener(new OnClickListener() {//加载头像

			@Override
			public void onClick(View v) {

				// Avatar choice is handed to the hosting BaseActivity; the isHead flag on the
				// application singleton is raised first, before selectPhoto opens the picker.
				AppApplication.getIns().setIsHead(true);
				((BaseActivity)ctx).selectPhoto();
			}
		});
		sexrel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myViewChangeListener.showEditSex();
				MyMainActivity.sendHandlerMessage(289, MyView.this.sex);//信息面板的跳转方法
			}
		});
		top_img.setOnClickListener(new OnClickListener() {//名人排名

			@Override
			public void onClick(View arg0) {
				myViewChangeListener.showTopList();
				MyMainActivity.sendHandlerMessage(292, null);
			}
		});
	}
	/**
	 * Must be called before any row is tapped and before a logout reply arrives, since those paths
	 * use the listener directly.
	 */
	public void setMyViewChangeListener(MyViewChangeListener listener){
		myViewChangeListener=listener;
	}
	/**
	 * Loads the profile. With isShowPro false the old indicator is still closed but no new one
	 * opens, so a background refresh shows no progress. The worker posts 4644 with the reply body,
	 * or 17 on a non-200 status or any exception.
	 */
	public void request(final boolean isShowPro){
		if (DeviceUtil.isNetworkConnected(ctx)){
			((BaseActivity)ctx).disProgress();
			if (isShowPro){
				((BaseActivity)ctx).showProgress();
			}
			new Thread(){
				public void run(){
					Message msg = new Message();
					HttpPost httpRequest =new HttpPost(Constant.Root_Url);		//定义HttpPost对象，封装Post请求。		

					List <NameValuePair> param = new ArrayList<NameValuePair>();	//向服务器传送相关的请求参数	
					param.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));	//用户账号	
					param.add(new BasicNameValuePair("action_flag","myHomePage"));	//请求的时候传入action_flag 

					DefaultHttpClient httpClient = new DefaultHttpClient();
					try{
						httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));//设置提交请求参数的编码格式
						HttpResponse httpResponse = httpClient.execute(httpRequest);//发送请求request，并取得来自server的response

						System.out.println(httpResponse.getStatusLine().getStatusCode());
						//200是服务器返回成功连接的返回码
						if(httpResponse.getStatusLine().getStatusCode() == 200){
							msg.obj=strResult= EntityUtils.toString(httpResponse.getEntity());
							//EntityUtils.toString() 将HttpEntity转化成字符串，参数为HttpResponse的请求
							System.out.println("................"+strResult);

							msg.what=4644;
							handler.sendMessage(msg);

						}else{
							System.out.println("Error Response: "+httpResponse.getStatusLine().toString());

							msg.what=17;
							handler.sendMessage(msg);
						}

					}catch (Exception e){

						System.out.println(e.getMessage());

						msg.what=17;
						handler.sendMessage(msg);
					}finally{
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		}
		else{
			((BaseActivity)ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Called with an edited value: updates the shown text and the cached field that the next tap
	 * on the row passes back to its editor. A null argument throws NullPointerException from
	 * toString.
	 */
	public void requestTel(Object tel){//获取电话号码
		telcontent.setText(tel.toString());
		this.phone=tel.toString();
	}
	public void requestAddress(Object address){
		addresscontent.setText(address.toString());
		this.address=address.toString();
	}

	/**
	 * family must be a Parent or the cast throws; it is shown as name(title), so name A with title
	 * 妈妈 gives A(妈妈), and both parts are cached for the next family tap.
	 */
	public void requestFamily(Object family){
		familycontent.setText(((Parent)family).getName()+"("+((Parent)family).getTitle()+")");
		this.parent=((Parent)family).getName();
		this.parentTitle=((Parent)family).getTitle();
	}

	public void requestSex(Object sex){
		sexcontent.setText(sex.toString());
		this.sex=sex.toString();
	}
	public void requestBirthday(Object birthday){
		birthdaycontent.setText(birthday.toString());
		this.birthday=birthday.toString();
	}

	/**
	 * Created while the view is constructed, so it is bound to that thread's Looper, normally the
	 * main thread; workers only send messages, and every view change happens here.
	 */
	public final Handler handler = new Handler(){//获取个人资料
		public void handleMessage(Message msg) {

			if (msg.what == 4644){
				try {
					// getBoolean and getString throw JSONException when a key is missing or has
					// the wrong type; the catch prints it, the views keep their old content, and
					// progress is still closed after the catch.
					JSONObject jo = new JSONObject((String)msg.obj);
					Boolean succ=jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ){
						// data arrives as a JSON string nested in the reply, so it is parsed a
						// second time.
						String data =jo.getString("data");
						JSONObject joo = new JSONObject(data);
						birthday= joo.getString("birthday");//出生日期
						sex=joo.getString("sex");//性别
						address=joo.getString("address");//地址
						String name= joo.getString("name");//姓名
						parentTitle= joo.getString("parentTitle");//父母关系
						String gravatar=joo.getString("gravatar");//图片
						String userphoto=joo.getString("userphoto");
						parent=joo.getString("parent");
						// leaverecords and goodNum are read but not kept; a missing key still
						// throws and skips the rest of the update, including the views.
						joo.getString("leaverecords");
						String className= joo.getString("className");//班级
						phone=joo.getString("phone");
						joo.getInt("goodNum");
						// userphoto is itself a JSON array of path strings, copied into photoItem
						// for the slot logic below.
						JSONArray ja = new JSONArray(userphoto);
						String[] photoItem = new String[ja.length()];
						for (int i =0;i<ja.length();i++){
							photoItem[i]=ja.getString(i);
						}
						// The avatar path is joined to Constant.Url; the callback sets the image
						// on the view it receives, and a non-null return value is set at once as
						// well.
						Bitmap bitmap=asyncImageLoader.loadBitmap(head, Constant.Url+gravatar, new AsynImageLoader.ImageCallback(){

							@Override
							public void imageLoad(ImageView imageView,
									Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}

						});
						if (bitmap != null){
							head.setImageBitmap(bitmap);
						}
						namecontent.setText(name);
						classcontent.setText(className);
						sexcontent.setText(sex);
						birthdaycontent.setText(birthday);
						addresscontent.setText(address);
						familycontent.setText(parent+"("+parentTitle+")");
						telcontent.setText(phone);



						// Up to three thumbnail slots: 0 paths hide every frame, 1 shows the
						// first, 2 show two, and 3 or more show three, so with 5 paths entries 3
						// and 4 are never loaded. Thumbnails use the Constant.Url_Min prefix, not
						// Constant.Url.
						if (photoItem.length==0){
							photo1Frame.setVisibility(View.GONE);//隐藏控件
							photo2Frame.setVisibility(View.GONE);
							photo3Frame.setVisibility(View.GONE);
						}else if (photoItem.length==1){
							// Each branch sets the visibility of all three frames, so a later load
							// with fewer photos hides slots an earlier load had shown.
							photo1Frame.setVisibility(View.VISIBLE);//显示控件
							Bitmap bitmaps=asyncImageLoader.loadBitmap(photo1, Constant.Url_Min+photoItem[0], new AsynImageLoader.ImageCallback(){

								@Override
								public void imageLoad(ImageView imageView,
										Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}

							});
							if (bitmaps != null){
								photo1.setImageBitmap(bitmaps);
							}

							photo2Frame.setVisibility(View.GONE);
							photo3Frame.setVisibility(View.GONE);
						}else if (photoItem.length==2){
							photo1Frame.setVisibility(View.VISIBLE);
							photo2Frame.setVisibility(View.VISIBLE);
							Bitmap bitmaps=asyncImageLoader.loadBitmap(photo1, Constant.Url_Min+photoItem[0], new AsynImageLoader.ImageCallback(){

								@Override
								public void imageLoad(ImageView imageView,
										Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}

							});
							if (bitmaps != null){
								photo1.setImageBitmap(bitmaps);
							}
							Bitmap bitmapss=asyncImageLoader.loadBitmap(photo2, Constant.Url_Min+photoItem[1], new AsynImageLoader.ImageCallback(){

								@Override
								public void imageLoad(ImageView imageView,
										Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}

							});
							if (bitmapss != null){
								photo2.setImageBitmap(bitmapss);
							}
							photo3Frame.setVisibility(View.GONE);
						}else{
							photo1Frame.setVisibility(View.VISIBLE);
							photo2Frame.setVisibility(View.VISIBLE);
							photo3Frame.setVisibility(View.VISIBLE);
							Bitmap bitmaps=asyncImageLoader.loadBitmap(photo1,Constant.Url_Min+photoItem[0], new AsynImageLoader.ImageCallback(){

								@Override
								public void imageLoad(ImageView imageView,
										Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}

							});
							if (bitmaps != null){
								photo1.setImageBitmap(bitmaps);
							}
							Bitmap bitmapss=asyncImageLoader.loadBitmap(photo2, Constant.Url_Min+photoItem[1], new AsynImageLoader.ImageCallback(){

								@Override
								public void imageLoad(ImageView imageView,
										Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}

							});
							if (bitmapss != null){
								photo2.setImageBitmap(bitmapss);
							}
							Bitmap bitmaps3=asyncImageLoader.loadBitmap(photo3, Constant.Url_Min+photoItem[2], new AsynImageLoader.ImageCallback(){

								@Override
								public void imageLoad(ImageView imageView,
										Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}

							});
							if (bitmaps3 != null){
								photo3.setImageBitmap(bitmaps3);
							}
						}
					}else{
						// With succ false only the server's message is toasted; the cached fields
						// and views keep their previous values.
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				((BaseActivity)ctx).disProgress();


			}else if(msg.what==17){
				((BaseActivity)ctx).disProgress();
				((BaseActivity)ctx).showDialog("无法连接到网络，请检查您的网络环境！");
			}else if (msg.what == 4645){//修改头像
				// Avatar upload reply: the server message is toasted whether succ is true or
				// false, and only on success is the new gravatar loaded into head with the same
				// loader pattern as the profile load.
				try {
					JSONObject jo = new JSONObject((String)msg.obj);
					Boolean succ=jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					System.out.println(jo);
					if (!succ){
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						String data =jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String gravatar=joo.getString("gravatar");//图片
						//读取网络图片
						Bitmap bitmap=asyncImageLoader.loadBitmap(head, Constant.Url+gravatar, new AsynImageLoader.ImageCallback(){

							@Override
							public void imageLoad(ImageView imageView,
									Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}

						});
						if (bitmap != null){
							head.setImageBitmap(bitmap);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				((BaseActivity)ctx).disProgress();

			}else if (msg.what == 4646){//退出登录

				// islogin is cleared and committed before the main screen is finished and
				// LoginActivity opens with flag loginout, so the stored login state is already
				// false when the login screen starts.
				ConfigApp.getConfig().edit().putBoolean("islogin",false).commit();
				myViewChangeListener.doBack();
				myViewChangeListener.FinishMain();
				Intent intent = new Intent();
				intent.setClass( ctx, LoginActivity.class );
				intent.putExtra("flag", "loginout");
				((MyMainActivity)ctx).startActivity(intent);
				((BaseActivity)ctx).disProgress();
				// MainLogic.getNewIns is called last, after the login screen has been started and
				// progress closed.
				MainLogic.getNewIns();
			}
		}
	};


	//照相所需

	private final int   CAMERA_WITH_DATA = 1001;		//照相
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult's switch.
	 */
	private final int PHOTO_PICKED_WITH_DATA = 1002;	//相册中选取照片
	private final int CROP_PICTURE = 1003; //剪裁照片

	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";	//temp file
	/**
	 * Parsed once per view; on SDK 14 and later it is the file startPhotoZoom asks the crop to
	 * write and the file setBitmap decodes, and doTakePhoto passes it as the camera output.
	 */
	private Uri cameraImgUri = Uri.parse( IMAGE_FILE_LOCATION);
	/**
	 * Last decoded image; each result path assigns it before uploadPhoto, and it keeps its earlier
	 * value when a path fails before assigning.
	 */
	public Bitmap bitMap = null;
	public boolean hasImage ;
	public String img_path = "";

	/**
	 * The camera writes its picture to cameraImgUri; any exception, such as no app handling the
	 * intent, is swallowed and nothing is launched.
	 */
	private void doTakePhoto(){//照相获取图片
		try{
			//Launch camera to take photo
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
			((Activity) ctx).startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch( Exception e ){
		}
	}


	/**
	 * Opens the media store's external images for picking; the result returns as
	 * PHOTO_PICKED_WITH_DATA with the chosen item's Uri in data.getData().
	 */
	private void doSelectImageFromLoacal(){//从相册中取图片
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity)ctx).startActivityForResult(openAlbumIntent,PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * 剪裁照片
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Uri uri, int outputX, int outputY,  int requestCode) {
		// Crops to a 1:1 square of outputX by outputY pixels, writes the result over the source
		// uri and also asks for the bitmap in the returned intent; the result returns under the
		// caller's requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);//1:1
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);//取消人脸识别 
		intent.putExtra("return-data", true);

		intent. putExtra(MediaStore. EXTRA_OUTPUT, uri);//照片uri


		((Activity) ctx).startActivityForResult(intent, requestCode);
	}

	/**
	 * Build.VERSION.SDK is a string, hence parseInt. Below SDK 14 the image comes from the result
	 * intent: first the bitmap in the data extra, then the file at data.getData().getPath(); from
	 * 14 on it is decoded from cameraImgUri, the file startPhotoZoom sets as crop output.
	 */
	public void setBitmap(Intent data){//处理返回来的照片
		Bitmap lbitmap = null; 
		Bundle extra = null;
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			if (data == null ) {
				return;
			}
			extra = data.getExtras();
			if(extra != null){
				lbitmap = (Bitmap)extra.get( "data" );
				if (lbitmap != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					lbitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream );
				}
			}
			// The file path is tried only when the extras held no bitmap; a null Uri leaves
			// lbitmap null.
			if (lbitmap==null){
				Uri photoUri = data.getData();
				if ( photoUri != null ) {
					lbitmap = BitmapFactory.decodeFile(photoUri.getPath()); 
				}
			} 

		} else{
			lbitmap = BitmapFactory.decodeFile(cameraImgUri.getPath());

		}
		// A null lbitmap is still stored and uploaded; uploadPhoto then sends only the two text
		// fields, with no image part.
		bitMap=lbitmap;

		uploadPhoto(bitMap);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Square crop whose size follows the app's pixel tier: tier 2 gives 300x300, tier 1 gives
		// 200x200, and any other value 150x150.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例，这里设置的是正方形
		intent.putExtra("aspectX", 1);//1:1
		intent.putExtra("aspectY", 1);


		if (AppApplication.getIns().getPixels()==2){//图片的像素设置
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
		}else if (AppApplication.getIns().getPixels()==1){
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
		}else{
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
		}

		//返回数据
		intent.putExtra("scale", true);
		// Below SDK 14 the crop writes to the source uri and returns the bitmap in the intent;
		// from 14 on it writes only to cameraImgUri and returns no data, which matches the two
		// branches of setBitmap.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			intent.putExtra("output", uri);
			intent.putExtra("return-data", true);
		}else{
			intent. putExtra(MediaStore. EXTRA_OUTPUT, cameraImgUri);
			intent.putExtra("return-data", false);
		}
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		((Activity) ctx).startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * Posts a multipart body with userInformationId and action_flag as UTF-8 text parts and, when
	 * bitMap is non-null, the image as JPEG at quality 50 under uploadFile, named by the current
	 * time in milliseconds plus .jpg. The reply goes to handler as 4645 with the body in msg.obj,
	 * or 17 on failure. The parameter hides the field of the same name.
	 */
	public void uploadPhoto(final Bitmap bitMap){//上传图片
		if (DeviceUtil.isNetworkConnected(ctx)){
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread(){
				public void run(){
					Message msg = new Message();

					DefaultHttpClient httpClient = new DefaultHttpClient();
					try{
						HttpPost httppost = new HttpPost(Constant.Root_Url);
						// HashMap keeps no fixed order, so the two text parts may be written in
						// either order.
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0)));
						map.put("action_flag", "updateGravatarToJson");
						MultipartEntity reqEntity = new MultipartEntity();

						//将数据放入HttpPost
						for (String key: map.keySet()){
							String paramValue = String.valueOf(map.get(key));
							reqEntity.addPart(key, new StringBody(paramValue, Charset.forName("UTF-8")));
						}


						if(bitMap != null){//保证图片是存在的
							ByteArrayOutputStream os = new ByteArrayOutputStream();

							bitMap.compress(Bitmap.CompressFormat.JPEG, 50,os);

							byte[] bytes = os.toByteArray();

							//org.apache.http.entity.mime.MultipartEntity提供了addPart()重载方法

							//第一个参数是请求的参数名

							//第二个参数是请求参数值

							ByteArrayBody arrayBody = new ByteArrayBody(bytes, System.currentTimeMillis() + ".jpg");

							reqEntity.addPart("uploadFile", arrayBody);


						}

						//添加到POST请求Body部分

						httppost.setEntity(reqEntity);
						//执行POST请求
						HttpResponse httpResponse = httpClient.execute(httppost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							//获取响应内容
							msg.obj = strResult = EntityUtils.toString(httpResponse.getEntity());
							msg.what=4645;
							handler.sendMessage(msg);
						}else{
							msg.what=17;
							handler.sendMessage(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						msg.what=17;
						handler.sendMessage(msg);
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		}else{
			((BaseActivity) ctx).showDialog("连接超时!");
		}
	}

	/**
	 * A resultCode other than RESULT_OK is ignored, so a cancelled camera or picker leads to no
	 * read and no upload. CROP_PICTURE and other codes do nothing here.
	 */
	public void onActivityResult(int requestCode, final int resultCode, final Intent data){//返回图片
		if (resultCode != Activity.RESULT_OK){
			return;
		}
		switch( requestCode ){

		case CAMERA_WITH_DATA:

			((BaseActivity) ctx).showProgress();
			// A Handler made here is bound to the calling thread's Looper, normally the main
			// thread, so the Runnable runs there after 1500 ms while the progress indicator shows.
			Handler kingHandler = new Handler();

			kingHandler.postDelayed(new Runnable() {

				public void run() {
					try {
						((BaseActivity) ctx).disProgress();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inInputShareable = true;
						options.inPurgeable = true;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// Decodes image.jpg at the external storage root in RGB_565, two bytes per
						// pixel instead of four, reads its rotation in degrees from the same file
						// and passes both to getSmallBitmap.
						Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg", options);
						int degree=	CompressImageUtil.readPictureDegree(Environment.getExternalStorageDirectory() + "/image.jpg");

						bitMap=CompressImageUtil.getSmallBitmap(bitmap, degree);

					} catch (Exception e) {

					}
					// Runs even when decoding threw, so bitMap then holds whatever image was
					// assigned before, or null, and that is what gets uploaded.
					uploadPhoto(bitMap);
				}

			}, 1500);


			break;

		case PHOTO_PICKED_WITH_DATA:

			((BaseActivity) ctx).showProgress();

			Handler kingHandler3 = new Handler();

			kingHandler3.postDelayed(new Runnable() {

				public void run() {
					((BaseActivity) ctx).disProgress();
					// With no Uri in the result nothing is decoded and the current bitMap is
					// uploaded; if opening or decoding throws, the method returns with no upload.
					Uri selectedImageUri = data.getData();
					if (selectedImageUri != null){
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// BitmapFactory treats inSampleSize values below 1 as 1, so the full
							// image is decoded before getSmallBitmap runs with rotation 0.
							options.inSampleSize = 0;
							options.inJustDecodeBounds = false;
							options.inInputShareable = true;
							options.inPurgeable = true;
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							InputStream is = ctx.getContentResolver().openInputStream(selectedImageUri);
							Bitmap bitmap;
							try {
								bitmap = BitmapFactory.decodeStream(is, null, options);
							} finally {
								// Closed in finally so the stream is released even when
								// decodeStream throws.
								is.close();
							}
							bitMap = CompressImageUtil.getSmallBitmap(bitmap, 0);
						} catch ( Exception e ) {
							return;
						}

					}

					uploadPhoto(bitMap);
				}

			}, 500);


			break;

		}
	}

}
