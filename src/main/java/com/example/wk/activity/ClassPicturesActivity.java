/*
 * Shows the class photo albums for either one class or the current user, and opens
 * PictureShowActivity for a tapped album. onCreate reads the "type" extra, themes the header from
 * the "root" config value and calls reque(). reque() posts the query through HttpUtil. Its
 * callback parses the JSON into PictureType rows in onResult, then onHandlerPost swaps the new
 * list into the field and the adapter. The field list is shared by the adapter and the click
 * handler, so a row position indexes the same entry in both.
 */
package com.example.wk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.adapter.PictureTypeAdapter;
import com.example.wk.bean.PictureType;
import com.example.wk.bean.SchoolInfo;
import com.example.wk.logic.MainLogic;
import com.example.wk.pull.PullToRefreshListView;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassPicturesActivity extends BaseActivity implements View.OnClickListener{
	PullToRefreshListView pullToRefreshListView_showletter;
	ListView listView_showPicture,listView_showletter;
	/**
	 * Starts empty and is replaced as a whole by each successful response, never appended to.
	 */
	ArrayList<PictureType> list = new ArrayList<PictureType>();
	
	PictureTypeAdapter pictureTypeAdapter;
	RelativeLayout rback,top;
	TextView wk,save;
	/**
	 * Cover images assigned by row order. Rows 0 to 3 get their own image, and later rows reuse
	 * the last one.
	 */
	int[] resimg = { R.drawable.picturetype1, R.drawable.picturetype2,
			R.drawable.picturetype3, R.drawable.picturetype4 };
	
	/**
	 * A value of 2 queries by class. Any other value, including the default -1 when the extra is
	 * missing, queries by user.
	 */
	int type ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.class_picture_layout);

		
		listView_showPicture = (ListView)findViewById(R.id.listView_showPicture);
		pictureTypeAdapter = new PictureTypeAdapter(this);
		pictureTypeAdapter.setArrayList(list);
		listView_showPicture.setAdapter(pictureTypeAdapter);
		
		listView_showPicture.setOnItemClickListener(new OnitemClick());
		
		type = getIntent().getIntExtra("type", -1);
		
		rback = (RelativeLayout)this.findViewById(R.id.rback);
		rback.setOnClickListener(this);
		save = (TextView)this.findViewById(R.id.save);
		top = (RelativeLayout)this.findViewById(R.id.top);
		wk = (TextView)this.findViewById(R.id.wk);
		save.setVisibility(View.GONE);
		wk.setText("班级相册");
		// Root 2 and root 1 get different header and back-button images. Any other value keeps the
		// layout's defaults and adds no pressed-state listener.
		if(ConfigApp.getConfig().getInt("root", 0)==2){
			
			top.setBackgroundResource(R.drawable.bg1);
			
			rback.setBackgroundResource(R.drawable.bt);
			
			// Swaps the back image between pressed and released states. Returning false lets the
			// click listener still run finish().
			rback.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt_1);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt);
					}
					return false;
				}
				
			});
			
			
			
		}else if(ConfigApp.getConfig().getInt("root", 0)==1){
			//老师
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			rback.setOnTouchListener(new View.OnTouchListener(){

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
			
			
			
		}
		
		
		reque();
	}
	
	private void reque(){
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The school id comes from the first school in the list ConfigApp loads from file. That
		// list must hold at least one entry, or get(0) throws.
		param.add(new BasicNameValuePair("schoolId", ((SchoolInfo) ConfigApp
				.pullSchoolListFromFile(ClassPicturesActivity.this).get(0))
				.getId()+""));
		// For a class query, classId is the class selected in MainLogic (classInfo indexed by its
		// position) and userId is 0. Otherwise classId is "0" and userId comes from config.
		if(type==2){
			param.add(new BasicNameValuePair("classId",
					MainLogic.getIns().getClassInfo()[MainLogic.getIns().getPosition()].getId()+""));

			//按班级查询时userId一律传0
			param.add(new BasicNameValuePair("userId",0 + ""));
			
		}else{

			//按用户查询时班级id一律传0
			param.add(new BasicNameValuePair("classId", "0"));

			param.add(new BasicNameValuePair("userId",
					ConfigApp.getConfig().getInt("userid", 0) + ""));
		}
		param.add(new BasicNameValuePair("action_flag", "listClassFile"));
		
		HttpUtil.showProgress(this, "提示", "正在请求...");
		HttpUtil.httpExecute(Constant.PARENTS_PHOTO_LIST, param, null,
				"post", new HttpResultCallback<ArrayList<PictureType>>() {

					@Override
					public ArrayList<PictureType> onResult(String result) {
						// Returns the parsed list when "succ" is true. On a false "succ" or a JSON
						// error it shows a toast and returns null, which onHandlerPost treats as
						// "keep the current rows".
						try {
							JSONObject jo = new JSONObject(result);
							// A missing "succ" or "message" key throws JSONException, which lands
							// in the catch below.
							Boolean succ = jo.getBoolean("succ");
							String message = jo.getString("message");
							System.out.println(succ);
							if (succ) {

								String data = jo.getString("data");
								JSONObject dataObject = new JSONObject(data);
								String listPhoto = dataObject
										.getString("listPhoto");
								JSONArray ja = new JSONArray(listPhoto);
								
								// This local list shadows the field. The field is only replaced in
								// onHandlerPost.
								ArrayList<PictureType> list = new ArrayList<PictureType>();
								
								
								
								// The opt getters turn missing fields into "" or 0 instead of
								// failing the whole parse. Only each array entry must be a JSON
								// object, because of the cast.
								for (int i = 0; i < ja.length(); i++){
									JSONObject photoObject = (JSONObject) ja.get(i);
									PictureType pictureType = new PictureType();
									pictureType.setClassName(photoObject.optString("className"));
									pictureType.setId(photoObject.optInt("id"));
									pictureType.setName(photoObject.optString("name"));
									pictureType.setNewphoto(photoObject.optInt("newphoto"));
									pictureType.setSchoolName(photoObject.optString("schoolName"));
									
									pictureType.setTitle(photoObject.optString("title"));
									pictureType.setNum(photoObject.optInt("num"));
									// The index is capped at 3. For example, the sixth album (i =
									// 5) gets resimg[3].
									pictureType.setImg( resimg[i>3?3:i]);
									list.add(pictureType);
									
									
								}

								return list;
							} else {
								HttpUtil.showToast(ClassPicturesActivity.this, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(ClassPicturesActivity.this, "数据解析失败");
						}
						return null;
					}

					@SuppressLint("NewApi")
					@Override
					public void onHandlerPost(ArrayList<PictureType> object) {
						// The progress dialog is dismissed on both the result path and the error
						// path.
						HttpUtil.disProgress();
						if (object != null) {
							list = object;
							pictureTypeAdapter.setArrayList(list);
							pictureTypeAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						// Only this exact network-unavailable text gets a dialog. Every other
						// error text is shown as a toast.
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							showDialog(error);
						} else {
							HttpUtil.showToast(ClassPicturesActivity.this, error);
						}

					}
				});
	}

	class OnitemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			
			Intent intent = new Intent(ClassPicturesActivity.this,PictureShowActivity.class);
			// The position indexes the field list, which is the same list the adapter currently
			// shows.
			intent.putExtra("title", list.get(position).getTitle());
			intent.putExtra("classFileid", list.get(position).getId());
			// Passes the query mode on, so the photo screen knows whether it came from a class or
			// a user album.
			intent.putExtra("type", type);
			startActivity(intent);
		}
		
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}


	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.rback:
			finish();
			break;
		}
	}

}
