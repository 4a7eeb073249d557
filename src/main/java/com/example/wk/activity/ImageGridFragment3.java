/*
 * Shows a user's photo album in a grid, lets the owner select photos to delete, and uploads new
 * photos. onCreate runs initData to build the two ImageFetchers and the adapter before
 * onCreateView binds the grid and calls reque, which fetches the photo list and refills the static
 * arrayList that the adapter also holds. Selection flags live on the ImageEntity objects in that
 * list; requeDelet and uploadPhoto post on worker threads, store the response body in strResult
 * and signal handler by message code. The handler reloads the list on success. Back navigation and
 * photo picking are handed to the host through CallBack.
 */
package com.example.wk.activity;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.R;
import com.example.wk.adapter.ShiShangImageAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Discuss;
import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.GetBitmapLogic;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.MyLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.ImageCache;
import com.example.wk.util.ImageFetcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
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

/**
 * Fragment showing a user's personal photo album in a GridView. Thumbnails are
 * loaded through an ImageFetcher backed by an ImageCache.
 */
@SuppressLint({ "NewApi", "ValidFragment" })  
public class ImageGridFragment3 extends Fragment implements View.OnClickListener {
    // Disk cache folder for grid thumbnails; IMAGE_ITEM_CACHE_DIR is the separate cache for the
    // larger item images.
    private static final String IMAGE_CACHE_DIR = "shiShangThumbs";
    private static final String IMAGE_ITEM_CACHE_DIR = "shiShangImages";
    private static final String IMAGE_UNSPECIFIED = "image/*";
    // Fixed file path used as the camera and crop output on API 14 and above; setBitmap decodes it
    // back from the same path.
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
    RelativeLayout full;
    RelativeLayout rback,top;
    LinearLayout pro;
    GridView gridView_showPicture;
    ImageView bottom;
    // Host callbacks; onfinish and onselectPhoto are called without a null check, so the
    // constructor must receive a non-null instance.
    CallBack back;
    // Delete payload built by requeDelet before its worker thread starts; the thread only reads
    // it.
    private String d;
    int classFileid;

    // Static, so each instance's initData replaces this one shared fetcher, and onDestroy closes
    // its cache.
    public static ImageFetcher mImageFetcherItem;
    // Set true when reque starts a list request and false once onHandlerPost runs.
    boolean isRun=false;
     ArrayList<String >ids=new ArrayList<String>();
    // Reset to 1 before the first load in onCreateView and decremented when a load fails or yields
    // no usable result.
    int pageIndext=1;
    int flag=0;
    // Selection mode: while true, grid taps toggle an entry's flag instead of opening the detail
    // screen.
    boolean ischoose=false;
    boolean isdel=false;
    // Set when a successful load returns an empty list.
    boolean islastpage=false;
    // Static list shared with the adapter; reque replaces its contents in place and onDestroy
    // empties it.
    public static ArrayList<ImageEntity> arrayList = new ArrayList<ImageEntity>();
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    ShiShangImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    TextView del;
    TextView choose;
    TextView wk;
    // Request codes for camera capture, gallery pick and crop results.
    private final int CAMERA_WITH_DATA = 1;
    private final int PHOTO_PICKED_WITH_DATA = 2;
    private final int CROP_PICTURE = 1003;
    private File file;
    private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);
    ImageView photo;
    public int id;
	int type;
    // Takes the host callback used for back navigation and photo selection.
    public ImageGridFragment3(CallBack back) {
		this.back=back;
	}
    
    // Depends on initData having created both fetchers and the adapter; undoes the early-exit flag
    // that onPause set.
    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
        mImageFetcherItem.setExitTasksEarly(false);

    }

    // Unpauses pending work so nothing stays blocked, makes both fetchers stop queued tasks early,
    // and flushes their caches to disk.
    @Override
    public void onPause() {
        super.onPause();
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        mImageFetcherItem.setExitTasksEarly(true);
        mImageFetcherItem.flushCache();
    }

    // Clearing the static list also empties the adapter's data; nulling mAdapter makes a late
    // onHandlerPost skip its list update through its null check.
    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageFetcher.closeCache();
        mImageFetcherItem.closeCache();
        arrayList.clear();
        mAdapter = null;
        System.gc();

    }

    // Builds the thumbnail fetcher, sized to the thumbnail dimension with a quarter of memory as
    // cache, the adapter over arrayList, and a second fetcher for full item images.
    private void initData() {
	    mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
	    mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
	    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
	    cacheParams.setMemCacheSizePercent(0.25f);
	    mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
	    mImageFetcher.setLoadingImage(R.drawable.empty_photo);
	    mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
	    mAdapter=new ShiShangImageAdapter(getActivity(),mImageFetcher,arrayList);
	    
	    int hh=AppApplication.getIns().getWindowHeight(getActivity());
		int ww=AppApplication.getIns().getWindowWidth(getActivity());
        int longest=ww;
        if(hh>ww){
        	longest=hh;
        }
        // The item fetcher's target size is half the longer screen edge; for example a 1080x1920
        // window gives 960.
        longest=longest/2;
        ImageCache.ImageCacheParams cacheParamsItem = new ImageCache.ImageCacheParams(getActivity(), IMAGE_ITEM_CACHE_DIR);
	    cacheParamsItem.setMemCacheSizePercent(0.25f);
	    mImageFetcherItem=new ImageFetcher(getActivity(), longest);
	    mImageFetcherItem.addImageCache(getFragmentManager(), cacheParamsItem);
	    mImageFetcherItem.setImageFadeIn(false);
    }
    // Collects, in list order, the ids of entries whose flag is set; returns an empty list when
    // none are selected.
    public ArrayList<String> getidsarr(ArrayList<ImageEntity>arr){
    	ArrayList<String> ids=new ArrayList<String>();
    	for (ImageEntity str : arr) {
    		if(str.isFlag()){
    			ids.add(str.getId()+"");
    		}
		}
    	return ids;
    }
    // Prepends each id with a trailing comma, so the output is reversed: ["3","7"] gives "7,3,",
    // and an empty list gives "".
    public String getIds(ArrayList<String> ids){
    	String idss="";
    	int i=0;
    	for (String s : ids) {
    		idss=s+","+idss;
    		i++;
		}
    	return idss;
    }
    // Builds a JSON-style array of quoted ids: ["3","7"] gives ["3","7"] as text, and an empty
    // list gives "[]".
    public String getIds2(ArrayList<String> ids){
    	String b="[";
    	String c="]";
    	for (int i = 0; i < ids.size(); i++) {
    		if(i==0){
    			b=b+"\""+ids.get(i)+"\"";
    		}else{
    			b=b+","+"\""+ids.get(i)+"\"";
    		}
		}
    	b=b+c;
    	return b;
    }

	// Ignores its arguments and opens PictureAddActicity with flag 0.
	public void onPhoto_graph(File file, int aspectX, int aspectY) {
		startActivity(0, null);
	}
	// Ignores the given uri and opens PictureAddActicity with flag 1 and a null data uri.
	public void onPhoto_zoom(Uri uri) {
		startActivity(1, null);
	}
	// Starts PictureAddActicity for result with request code 2222; only flag 1 attaches the uri as
	// intent data.
	public void startActivity(int flag,Uri uri){
		Intent intent = new Intent(getActivity(), PictureAddActicity.class);
		intent.putExtra("flag", flag);
		if(flag==1){
			intent.setData(uri);
		}
		startActivityForResult(intent, 2222);
	}
	// initData must run here, before onCreateView, because the grid is given mAdapter there and
	// onResume uses both fetchers.
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    initData();
	}
	//获取图片资源
	private void reque(){
		if(!(Constant.type.equals("0"))){
			del.setVisibility(View.GONE);
			choose.setVisibility(View.GONE);
			photo.setVisibility(View.GONE);
		}else{
			del.setVisibility(View.VISIBLE);
			choose.setVisibility(View.VISIBLE);
			photo.setVisibility(View.VISIBLE);
		}
		
		isRun=true;
		pro.setVisibility(View.VISIBLE);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Each type takes the id from a different source: "0" the logged-in user id from config,
		// "1" to "7" the item at MainLogic's position, "8" and "9" the commit at its cposition;
		// any other type sends no userInformationId.
		if(Constant.type.equals("0")){
			nameValuePairs.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
		}else if(Constant.type.equals("1")){
			nameValuePairs.add(new BasicNameValuePair("userInformationId",String.valueOf(((Teacher) InfoLogic.getIns().getTeacher().get(MainLogic.getIns().getPosition())).getId())));
		}else if(Constant.type.equals("2")){
			nameValuePairs.add(new BasicNameValuePair("userInformationId",String.valueOf(InfoLogic.getIns().getStudent()[MainLogic.getIns().getPosition()].getId())));
		}else if(Constant.type.equals("3")||Constant.type.equals("4")||Constant.type.equals("5")||Constant.type.equals("10")){
			nameValuePairs.add(new BasicNameValuePair("userInformationId",String.valueOf(InfoLogic.getIns().getTop()[MainLogic.getIns().getPosition()].getId())));
		}else if(Constant.type.equals("6")||Constant.type.equals("7")){
			nameValuePairs.add(new BasicNameValuePair("userInformationId",String.valueOf(((Discuss) MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition())).getUserInformationId())));
		}else if(Constant.type.equals("8")||Constant.type.equals("9")){
			nameValuePairs.add(new BasicNameValuePair("userInformationId",String.valueOf(((Commit) MainLogic.getIns().getCommit().get(MainLogic.getIns().getCposition())).getUserInformationId())));
		}
		nameValuePairs.add(new BasicNameValuePair("action_flag", "finduserphotoToJson"));
		// onResult parses the response into a list and onHandlerPost applies it to the UI; errors
		// go to onError.
		HttpUtil.httpExecute(Constant.Root_Url, nameValuePairs, null, "post", new HttpResultCallback<ArrayList<ImageEntity>>(){

			@Override
			public ArrayList<ImageEntity> onResult(String result) {
				// Expects an object with succ and message, where data holds an object whose
				// list_full is an array of items with normal, min and id fields; data and
				// list_full are read as strings and parsed again.
				try {
					JSONObject jo=new JSONObject(result);
					Boolean succ=jo.getBoolean("succ");
					String message=jo.getString("message");
					System.out.println(succ);
					if(succ){
						String data=jo.getString("data");
						JSONObject jo2=new JSONObject(data);
						String list = jo2.getString("list_full");
						JSONArray ja=new JSONArray(list);
						// Built in a local list that shadows the field, so the shared list is
						// changed only in onHandlerPost.
						ArrayList<ImageEntity> arrayList = new ArrayList<ImageEntity>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jooo=(JSONObject) ja.get(i);
							ImageEntity pictureitem = new ImageEntity();
							pictureitem.setPhoto(jooo.optString("normal"));
							pictureitem.setPhoto2(jooo.optString("min"));
							// id is read as text and parsed; a missing or non-numeric id throws
							// NumberFormatException, which the JSONException catch below does not
							// handle.
							pictureitem.setId(Integer.parseInt(jooo.optString("id")));
		                    arrayList.add(pictureitem);
						}
						return arrayList;
					}else{
						// When succ is false the server message is shown and null is returned,
						// which onHandlerPost treats as a failed load.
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
				 if(object!=null&& mAdapter!=null) {
		                arrayList.clear();
		                arrayList.addAll(object);
		                mAdapter.setArrayList(arrayList);
		                mAdapter.notifyDataSetChanged();
		                if(object.size()==0){
		                	islastpage=true;
		                }
				 }
				 else
				    {
						pageIndext--;
				    }
				isRun=false;
				pro.setVisibility(View.GONE);
			}
			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
                pro.setVisibility(View.GONE);
				pageIndext--;
				if(getActivity()!=null&&!error.equals("无法连接到网络，请检查您的网络环境！"))  HttpUtil.showToast(getActivity(), error);
				else if(getActivity()!=null&&error.equals("无法连接到网络，请检查您的网络环境！")){
					((BaseActivity)getActivity()).showDialog(error);
				}
			}
		});

	}

	//照片提交
    public void uploadPhoto(final Bitmap bitMap){
    	if(DeviceUtil.isNetworkConnected(getActivity())){
	    	((BaseActivity) getActivity()).disProgress();
			((BaseActivity) getActivity()).showProgress();
			new Thread() {
				public void run() {
					Message msg= new Message();
					try {
						HttpPost httppost = new HttpPost(Constant.Root_Url);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0)));
						map.put("action_flag", "userphotoAddToJson");
	
						MultipartEntity reqEntity = new MultipartEntity();
						for (String key : map.keySet()) {
							String paramValue = String.valueOf(map.get(key));
							reqEntity.addPart(key, new StringBody(paramValue, Charset.forName("UTF-8")));
						}
	
						// With a null bitmap the request is still sent, just without the
						// uploadFile part.
						if (bitMap != null) {
							ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
							bitMap.compress(Bitmap.CompressFormat.JPEG, 50, bitmapStream);
							byte[] bitmapByte = bitmapStream.toByteArray();
	
							ByteArrayBody byteArrayBody = new ByteArrayBody(bitmapByte,System.currentTimeMillis() + ".jpg");// 以制定byte数组创建"文件"
							reqEntity.addPart("uploadFile", byteArrayBody);
						}
						
						httppost.setEntity(reqEntity);
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
						HttpResponse httpResponse = httpClient.execute(httppost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse.getEntity());
							msg.what=4645;
							handler.sendMessage(msg);
						} else {
							msg.what=17;
							handler.sendMessage(msg);
						}
						} finally {
							httpClient.getConnectionManager().shutdown();
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what=17;
						handler.sendMessage(msg);
					}
				}
	
			}.start();
    	}else ((BaseActivity) getActivity()).showDialog("无法连接到网络，请检查您的网络环境！");
	}

    //删除资源
    private void requeDelet(){
		ids=getidsarr(arrayList);
		
		if(ids==null||ids.size()==0){
			Toast.makeText(getActivity(), "请选择要删除的照片！", 0).show();
			return;
		}
		// For selected ids 3 and 7 the posted deletePhoto value is ["3","7"].
		d=getIds2(ids);
		if(DeviceUtil.isNetworkConnected(getActivity())){
			((BaseActivity) getActivity()).disProgress();
			((BaseActivity) getActivity()).showProgress();
			new Thread(){
				public void run() {
					Message msg= new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action_flag", "deleteUserphotoToJson"));
					params.add(new BasicNameValuePair("deletePhoto",d));
					System.out.println("d>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+d);
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
						HttpResponse httpResponse = httpClient.execute(httpRequest);
	                    // Status 200 stores the body in strResult before sending 4646, so the
	                    // handler reads the finished value; other statuses and exceptions send 17.
	                    if (httpResponse.getStatusLine().getStatusCode() == 200)
	                    {
							strResult = EntityUtils.toString(httpResponse.getEntity());
							msg.what=4646;
							handler.sendMessage(msg);
	                    }
	                    else
	                    {
	                    	msg.what=17;
							handler.sendMessage(msg);
	                    }
						} finally {
							httpClient.getConnectionManager().shutdown();
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what=17;
						handler.sendMessage(msg);
					}
				}			
			}.start();
		}else{
			((BaseActivity) getActivity()).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}


	// Binds views, themes the screen and back button by the config value root (2, 1 or 0), sets up
	// column sizing and item clicks, then resets the page counter and starts the first load.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		   View v = inflater.inflate(R.layout.class_picture_show_layout, container,false);
		   full=(RelativeLayout) v.findViewById(R.id.full);
		   photo=(ImageView) v.findViewById(R.id.photo);
		   del=(TextView) v.findViewById(R.id.del);
		   choose=(TextView) v.findViewById(R.id.choose);
		   choose.setText("选择");
		   bottom=(ImageView) v.findViewById(R.id.bottom);
		   photo.setOnClickListener(this);
		   del.setOnClickListener(this);
		   choose.setOnClickListener(this);
		   gridView_showPicture=(GridView) v.findViewById(R.id.PullToRefreshGridView_showPicture); 
		   gridView_showPicture.setAdapter(mAdapter);
		   rback = (RelativeLayout) v.findViewById(R.id.rback);
		   pro=(LinearLayout) v.findViewById(R.id.pro);
		   top=(RelativeLayout) v.findViewById(R.id.top);
		   wk=(TextView) v.findViewById(R.id.wk);
		   wk.setText("个人相册");
		   // The touch listener swaps the back image on press and release and returns false, so
		   // the click listener still runs.
		   if(ConfigApp.getConfig().getInt("root", 0)==2){

			    rback.setBackgroundResource(R.drawable.bt4);
			    top.setBackgroundResource(R.drawable.bg1);
			    del.setBackgroundResource(R.drawable.n_bt1);
			    choose.setBackgroundResource(R.drawable.n_bt1);
			    full.setBackgroundColor(Color.parseColor("#f5f1e6"));
		   rback.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
					}
					return false;
				}
			});
           // Every branch clears MyLogic's photos before asking the host to finish.
           rback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  if(Constant.type.equals("0")){
					   MyLogic.getIns().setPhotos(null);
				   }else if(Constant.type.equals("4")){
					   MyLogic.getIns().setPhotos(null);
				   }else if(Constant.type.equals("5")){
					   MyLogic.getIns().setPhotos(null);
				   }else if(Constant.type.equals("6")||Constant.type.equals("8")){
					   MyLogic.getIns().setPhotos(null);
				   }else if(Constant.type.equals("7")||Constant.type.equals("9")){
					   MyLogic.getIns().setPhotos(null);
				   }else{
					   MyLogic.getIns().setPhotos(null);
				   }
				   back.onfinish();
			}
		});
		}else if(ConfigApp.getConfig().getInt("root", 0)==1){
			   rback.setBackgroundResource(R.drawable.ls_bt4);
			   top.setBackgroundResource(R.drawable.ls_bg1);
			   del.setBackgroundResource(R.drawable.button_teacher_selector);
			   choose.setBackgroundResource(R.drawable.n_ls_bt9);
			   full.setBackgroundColor(Color.parseColor("#edf7f9"));

			  rback.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
					}
					return false;
				}
			});
          rback.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				  if(Constant.type.equals("0")){
					   MyLogic.getIns().setPhotos(null);
				  }else if(Constant.type.equals("3")){
					  MyLogic.getIns().setPhotos(null);
				  }else if(Constant.type.equals("10")){
					   MyLogic.getIns().setPhotos(null);
				  }else if(Constant.type.equals("6")||Constant.type.equals("8")){
					   MyLogic.getIns().setPhotos(null);
				  }else if(Constant.type.equals("7")||Constant.type.equals("9")){
					   MyLogic.getIns().setPhotos(null);
				  }else{
					   MyLogic.getIns().setPhotos(null);
				  }
					back.onfinish();
					}
				});
		  }else if(ConfigApp.getConfig().getInt("root", 0)==0){
			  rback.setBackgroundResource(R.drawable.yz_bta7);
			  top.setBackgroundResource(R.drawable.yz_bg1);

			  rback.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							v.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7_2);
						}else if(event.getAction()==MotionEvent.ACTION_UP){
							v.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7);
						}
						return false;
					}
				});
			   // For root 0, only types "1", "2" and "6" to "9" clear MyLogic's photos; other
			   // types just finish.
			   rback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					  if(Constant.type.equals("1")){
						  if(ConfigApp.getConfig().getInt("root", 0)==0){
							  MyLogic.getIns().setPhotos(null);
						  }else{
							  MyLogic.getIns().setPhotos(null);
						  }	  
					  }else if(Constant.type.equals("2")){
						  MyLogic.getIns().setPhotos(null);
					  }else if(Constant.type.equals("6")||Constant.type.equals("8")){
						  MyLogic.getIns().setPhotos(null);
					  }else if(Constant.type.equals("7")||Constant.type.equals("9")){
						  MyLogic.getIns().setPhotos(null);
					  }
						back.onfinish();
					}
				}); 
		  }
		   // Computes columns once, while the adapter still reports 0: a 720-pixel grid with
		   // 100-pixel thumbnails and 4-pixel spacing gives 720/104 = 6 columns, each 720/6 - 4 =
		   // 116 pixels wide and tall.
		   gridView_showPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mAdapter.getNumColumns() == 0) {
						final int numColumns = (int) Math.floor(gridView_showPicture.getWidth() / (mImageThumbSize + mImageThumbSpacing));
						if (numColumns > 0) {
							final int columnWidth = (gridView_showPicture.getWidth() / numColumns) - mImageThumbSpacing;
							mAdapter.setNumColumns(numColumns);
							mAdapter.setItemHeight(columnWidth);
						}
					}
				}
	
		   });
		   // The row id is used directly as the index into arrayList for both toggling and opening
		   // the detail screen.
		   gridView_showPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					  if(ischoose){
						  arrayList.get((int)id).setFlag(!arrayList.get((int)id).isFlag());
						  mAdapter.setArrayList(arrayList);
						  mAdapter.notifyDataSetChanged();				  
					  }else{
						  // Opens the detail screen with the tapped entry's index, content and
						  // photo URL.
						  Intent intent=new Intent(getActivity(),PictureShowDetailActivity.class);
							intent.putExtra("isgeren", true);
							intent.putExtra("type", type+"");
							intent.putExtra("index",(int)id);
							intent.putExtra("content",arrayList.get((int)id).getContent());
							intent.putExtra("photo",arrayList.get((int)id).getPhoto());
							startActivity(intent);
					  }
				}
			});
		   pageIndext=1;
		   reque();
	       return v;
	}
	// del starts deletion; choose toggles selection mode and, when leaving it, clears every flag;
	// photo marks the pick as not a head image and asks the host to select a photo.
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
			ischoose=!ischoose;
			 if(ischoose){
				 choose.setText("取消");
			 }else{
				 choose.setText("选择");
				 for(ImageEntity pictureitem:arrayList){
					 pictureitem.setFlag(false);
				}
				 mAdapter.setArrayList(arrayList);
				 mAdapter.notifyDataSetChanged();	
			 }
			break;
		case R.id.photo:
				AppApplication.getIns().setIsHead(false);
				back.onselectPhoto();
			break;
		}
	}
	// Handles worker results and drops them once the fragment is detached. 17 closes progress and
	// shows a timeout dialog; 4645, the upload result, toasts the server message and reloads on
	// success; 4646, the delete result, toasts only on failure and reloads on success.
	public final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	if (getActivity() == null) return;
        	if(msg.what==17){
        		((BaseActivity) getActivity()).disProgress();
				((BaseActivity) getActivity()).showDialog("请求超时！");
        	}
            else if(msg.what==4645){
            	JSONObject jo;
				try {
					jo = new JSONObject(strResult);
					Boolean succ=jo.getBoolean("succ");
	                String message=jo.getString("message");
	                System.out.println(succ);
	                if(!succ){
	    				Toast.makeText(getActivity(), message, 0).show();
	    			}else{
	    				Toast.makeText(getActivity(), message, 0).show();
	    				reque();
	    			}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	((BaseActivity) getActivity()).disProgress();
            }else if(msg.what==4646){
            	JSONObject jo;
				try {
					jo = new JSONObject(strResult);
					Boolean succ=jo.getBoolean("succ");
	                String message=jo.getString("message");
	                System.out.println(succ);
	                if(!succ){
	    				Toast.makeText(getActivity(), message, 0).show();
	    			}else{
	    				reque();	
	    			}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	((BaseActivity) getActivity()).disProgress();
            }  		
        }
    };
    // Response body written by the upload and delete threads just before they send their message,
    // and read by handler.
    private String strResult;
    // Asks the camera to write the capture to cameraImgUri; any exception while starting it is
    // ignored.
    private void doTakePhoto() {
		try {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
		startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
		}

	}

	// Opens the gallery picker restricted to images, returning under PHOTO_PICKED_WITH_DATA.
	private void doSelectImageFromLoacal() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
		startActivityForResult(openAlbumIntent, PHOTO_PICKED_WITH_DATA);
	}
    // Requests a square crop of the given size, writing the output back to the same uri and also
    // asking for the bitmap in the result.
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
   	 Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//X方向的比例    
        intent.putExtra("aspectY", 1); //Y方向的比例 
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG"); //返回图片格式    
        intent.putExtra("noFaceDetection", true); // no face detection  
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);    
        startActivityForResult(intent, requestCode);
   }

   // Below API 14, prefers the bitmap in the result's data extra and falls back to decoding the
   // file path of the returned uri; from API 14 on it decodes the file at cameraImgUri. The stored
   // bitmap is the decoded one, not the compressed stream.
   public void setBitmap(Intent data) {
   	if (Integer.parseInt(Build.VERSION.SDK) < 14) {
   		if (data != null) {
   			Bundle extra = data.getExtras();
   			Bitmap lbitmap = null;
   			if (extra != null) {
   				lbitmap = (Bitmap) extra.get("data");
   				if (lbitmap != null) {
   				ByteArrayOutputStream stream = new ByteArrayOutputStream();
   				lbitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
   				GetBitmapLogic.getIns().setBitmap(lbitmap);
   				}

   			}
   			if (lbitmap == null) {
   				Uri photoUri = data.getData();
   				if (photoUri != null) {
   					lbitmap = BitmapFactory.decodeFile(photoUri.getPath());
   					GetBitmapLogic.getIns().setBitmap(lbitmap);
   				}
   			}
   		}
   	} else {
   		Bitmap lbitmap = BitmapFactory.decodeFile(cameraImgUri.getPath());
   		GetBitmapLogic.getIns().setBitmap(lbitmap);
   	}
   }
	// Asks for a crop sized 720x1280 when the pixel class is 1 or 2, otherwise 400x800. Below API
	// 14 the crop goes to the input uri and returns data; otherwise it goes to cameraImgUri, where
	// setBitmap reads it.
	public void startPhotoZoom(Uri uri) {
		 Intent intent = new Intent("com.android.camera.action.CROP");
	     intent.setDataAndType(uri, "image/*");
	     
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		if(AppApplication.getIns().getPixels()==2){
			intent.putExtra("outputX", 720);
			intent.putExtra("outputY", 1280);
		}else if(AppApplication.getIns().getPixels()==1){
			intent.putExtra("outputX", 720);
			intent.putExtra("outputY", 1280);
		}else {
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 800);
		}
	    intent.putExtra("scale", true);
	   
	    
		if (Integer.parseInt(Build.VERSION.SDK) < 14) {
			intent.putExtra("output", uri);
			intent.putExtra("return-data", true);

		} else {
			intent.putExtra("output", cameraImgUri);
			intent.putExtra("return-data", false);
		}
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
		
		startActivityForResult(intent, CROP_PICTURE);
	}

	// onselectPhoto is raised by the add-photo button; onfinish by the back controls.
	public static interface CallBack{
		public void onselectPhoto();
		public void onfinish();
	}	
	// Lets the host pass back the picked bitmap, which is uploaded at once.
	public void getSelBitmap(Bitmap bitmap) {
			uploadPhoto(bitmap);
	}
}
