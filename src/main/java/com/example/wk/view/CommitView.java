/*
 * Shows one discussion and its comments page by page in a pull-to-refresh list, and lets the user
 * post a text, photo or voice reply. request() copies the selected discussion from MainLogic into
 * a header row and calls req(). req() posts the page request on a worker thread and passes the
 * response body to handler, which parses it into MainLogic's shared comment list that
 * CommitAdapter displays. Replies go out through uploadPhoto() (text plus an optional bitmap) or
 * requeSendVoice() (the recording encoded to MP3), and handler appends the comment the server
 * returns. The hosting Context must be a BaseActivity, and MainLogic's position must point at a
 * valid discussion before request() or any post.
 */
package com.example.wk.view;

import android.app.Activity;
import android.app.Dialog;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.CommitAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Discuss;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.ViewChangeListener;
import com.example.wk.pull.PullToRefreshBase;
import com.example.wk.pull.PullToRefreshListView;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;
import com.example.wk.util.ExpressionUtil;
import com.example.wk.util.ExpressionUtils;
import com.example.wk.util.Send;
import com.example.wk.util.StringUtil;
import com.pocketdigi.utils.FLameUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates R.layout.commit into itself and keeps only the page counters and the pending picture
 * locally. The rows live in MainLogic's commit list, so anything that clears that list also clears
 * what this view shows.
 */
public class CommitView extends RelativeLayout {
	
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	public static int id;
	private ViewChangeListener viewChangeListener;
	/**
	 * Header row built by request() from the selected discussion. When page 1 loads, handler puts
	 * it back at index 0, so after every page-1 reload the discussion heads the list.
	 */
	private Commit curDiscuss;
	/**
	 * Comment count, taken from the discussion in request(). It is replaced by the commentNum that
	 * a reply response returns, then written back to the discussion and the header row.
	 */
	private int commentNum;
	private CommitAdapter adapter;
	private RelativeLayout rback;
	private EditText commitcontent;
	private RelativeLayout showPhotoLayout;
	private TextView commitsend;
	private ImageView expression;
	private RelativeLayout top;
	private Context ctx;
	
	/**
	 * Page counters. currentPage starts at 1, the footer pull raises it before req(), and the
	 * header pull resets it to 1. handler overwrites both counters from the server reply, and a
	 * failed page load lowers currentPage by one.
	 */
	private int allPages;
	private int currentPage = 1;
	/**
	 * The emoticon picker dialog is kept in a field so the grid's click handler can dismiss it
	 * after it inserts a face.
	 */
	private Dialog builder;
	
    /**
     * Resource ids of the emoticon drawables. createGridView() fills them by reflection, and the
     * pick handler indexes them by grid position.
     */
    private int[] imageIds = new int[86];  
    private DecimalFormat df=new DecimalFormat("0.#");
    private ZoomImageView zoomImageView;
    private Bitmap bitmap;
	
	public CommitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.commit, this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		listView = mPullRefreshListView.getRefreshableView();
		
		rback = (RelativeLayout) findViewById(R.id.rback);
		expression = (ImageView) findViewById(R.id.expression);
		commitcontent = (EditText) findViewById(R.id.commitcontent);
		showPhotoLayout = (RelativeLayout) findViewById(R.id.show_photo_layout);
		commitsend = (TextView) findViewById(R.id.commitsend);
		top = (RelativeLayout) findViewById(R.id.top);
		adapter = new CommitAdapter(ctx);
		
		voice = (ImageView) findViewById(R.id.voice);
		// Tag "0" means text input mode and "1" means voice mode. The voice button toggles the
		// tag, and the expression button forces it back to "0".
		voice.setTag("0");
		photo = (ImageView) findViewById(R.id.photo);
		says = (ImageView) findViewById(R.id.says);
		// Recording helper driven by the hold-to-talk button below.
		baseTalk = new BaseTalkView(ctx);
		
		// The config value "root" picks one of three drawable sets for the back button, the top
		// bar and the send button. Any other value keeps the layout's defaults and attaches no
		// pressed-state listener to rback.
		if(ConfigApp.getConfig().getInt("root", 0) == 2){
			rback.setBackgroundResource(R.drawable.bt4);
			 top.setBackgroundResource(R.drawable.bg1);
			 commitsend.setBackgroundResource(R.drawable.button_student_selector);
			 // Swaps the back icon's background on press and release. Returning false lets rback's
			 // click listener still run.
			 rback.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
					
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
						
					} else if(event.getAction() == MotionEvent.ACTION_UP){
					
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
				
						
					}
					return false;
				}
			});
			 
		} else if(ConfigApp.getConfig().getInt("root", 0) == 1){
			rback.setBackgroundResource(R.drawable.ls_bt4);
			top.setBackgroundResource(R.drawable.ls_bg1);
			commitsend.setBackgroundResource(R.drawable.button_teacher_selector);
			rback.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
					
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
						
					} else if(event.getAction() == MotionEvent.ACTION_UP){
					
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
				
						
					}
					return false;
				}
			});
		} else if(ConfigApp.getConfig().getInt("root", 0) == 0){
			rback.setBackgroundResource(R.drawable.yz_bta7);
			top.setBackgroundResource(R.drawable.yz_bg1);
			commitsend.setBackgroundResource(R.drawable.button_head_selector);
			rback.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
					
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7_2);
						
					} else if(event.getAction() == MotionEvent.ACTION_UP){
					
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7);
				
						
					}
					return false;
				}
			});
		}

		
		
	   // Hold-to-talk. Pressing starts recording. Moving above the button's top edge (negative y)
	   // switches the dialog to its cancel state, and releasing there discards the recording.
	   // Releasing anywhere else encodes the recording and uploads it.
	   says.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each branch keeps true except a cancelled release, which returns false.
				boolean flag = true;
				calendar = Calendar.getInstance();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
						says.setBackgroundResource(R.drawable.luantan_addsel_10);
						baseTalk.initDialogAndStartRecord();
						calendar.getTimeInMillis();
						Log.i("onTouch", "ACTION_DOWN");
						
				}  else if (event.getAction() == MotionEvent.ACTION_UP) {
					says.setBackgroundResource(R.drawable.luantan_add_10);
					if(event.getY() < 0){
						baseTalk.finishRecord(new Send() {
							
							@Override
							public void onFinish(String pathName, boolean check,int voiceLen) {
								// The cancel callback deletes the raw recording so no file is left
								// behind.
								File file1 = new File(pathName);
								if (file1.exists()) {
									file1.delete();
								}
								Toast.makeText(ctx, "发送取消", Toast.LENGTH_SHORT).show();
							}

						});
						flag = false;
					} else {
						Log.i("ACTION_UP", "x: " + event.getX() + " y: "
								+ event.getY());
						baseTalk.finishRecord(new Send() {
	
							@Override
							public void onFinish(final String pathName, boolean check,final int voiceLen) {
								File file1 = new File(pathName);
								if (file1.exists()) {
									// Encoding runs on a worker thread. The upload is posted back
									// through handler because requeSendVoice() drives the
									// activity's progress UI, which belongs to the main thread.
									new Thread(){
										@Override
										public void run() {
											// Every recording is encoded to the same fixed output
											// path, so the previous MP3 is deleted first.
											File oldMp3 = new File("/mnt/sdcard/WK/Voice/"+"/"+"rawtomp3.mp3");
											if (oldMp3.exists()) {
												oldMp3.delete();
											}
											// 录音原始数据转成mp3
											FLameUtils lameUtils = new FLameUtils(1,16000,96);
											lameUtils.raw2mp3(pathName,"/mnt/sdcard/WK/Voice/"+"/"+"rawtomp3.mp3");
											handler.post(new Runnable() {
												
												@Override
												public void run() {
													// Uploads only if the encoder produced the file.
													// voiceLen from the recorder becomes the voiceLength
													// field.
													File file = new File("/mnt/sdcard/WK/Voice/"+"/"+"rawtomp3.mp3");
													if(file.exists()){
														//上传
														requeSendVoice("/mnt/sdcard/WK/Voice/"+"/"+"rawtomp3.mp3", voiceLen+"");
													}
												}
											});
												
										}
									}.start();
								}
							}
	
						});
						flag = true;
					}
					
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					Log.i("ACTION_MOVE", "x: " + event.getX() + " y: "
							+ event.getY());
					flag = true;
					if(event.getY() < 0){
						baseTalk.showCancle();
					} else {
						baseTalk.showSure();
					}
					
				}
				return flag;
			}

		});
		// Switching shows either the hold-to-talk button or the text field, never both at once.
		voice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(voice.getTag().equals("0")){
					voice.setTag("1");
					voice.setBackgroundResource(R.drawable.luantan_add_09);
					says.setVisibility(View.VISIBLE);
					commitcontent.setVisibility(View.GONE);
				} else {
					voice.setTag("0");
					voice.setBackgroundResource(R.drawable.luantan_add_03);
					says.setVisibility(View.GONE);
					commitcontent.setVisibility(View.VISIBLE);
				}
				
			}
		});
		// Clears AppApplication's head flag, then hands photo selection to the hosting
		// BaseActivity.
		photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppApplication.getIns().setIsHead(false);
				((BaseActivity)ctx).selectPhoto();
			}
		});
		// Leaving the thread drops the pending picture, resets the photo button and empties the
		// shared comment list, then notifies the activity with code 280. viewChangeListener must
		// already be set.
		rback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				viewChangeListener.showDiscuss();
				bitMap= null;
				photo.setImageResource(R.drawable.discuss_photo_selector);
				MainLogic.getIns().getCommit().clear();  
				DiscussMainActivity.sendHandlerMessage(280, null);

			}
		});
		// Forces text mode first so the chosen emoticon goes into a visible field.
		expression.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				says.setVisibility(View.GONE);
				commitcontent.setVisibility(View.VISIBLE);
				voice.setTag("0");
				voice.setBackgroundResource(R.drawable.luantan_add_03);
				createExpressionDialog();
			}
		});
		
		// Tapping the full-screen overlay closes it and drops the reference to the shown bitmap.
		// doBack() does the same when the overlay is open.
		showPhotoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPhotoLayout.removeView(zoomImageView);
				showPhotoLayout.setVisibility(View.GONE);
				if(bitmap != null){
					bitmap = null;
				}
			}
		});
		
		// Sends text and any picked photo. Voice replies go through the hold-to-talk path instead.
		commitsend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadPhoto();
			}
		});
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshBase.OnHeaderRefreshListener() {

				@Override
				public void onRefresh() {
					// Reloads from page 1, which clears the list.
					currentPage = 1;
					req();
					// req() only starts a thread, so the pull indicator closes right away while
					// the progress dialog covers the wait.
					mPullRefreshListView.onRefreshComplete();
				}
		});
			
		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshBase.OnFooterRefreshListener() {
			
			
			@Override
			public void onRefresh() {
				// Asks for the next page only while pages remain. allPages stays 0 until the first
				// reply arrives, so a footer pull before then (1 < 0 is false) just shows the
				// no-more-data toast.
				if(currentPage < allPages){
					// The page number goes up only when online. When offline, req() shows the
					// network dialog and currentPage does not change.
					if(DeviceUtil.isNetworkConnected(ctx)){
						currentPage++;
					}
					req();
					mPullRefreshListView.onRefreshComplete();
				} else {
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
	}

	/**
	 * The adapter gets the same listener. rback's click calls viewChangeListener without a null
	 * check, so set it before the user can press back.
	 */
	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
		adapter.setViewChangeListener(viewChangeListener);
	}

	
	/**
	 * Builds the discussion itself as the first row (isDiscuss true) from the selected entry of
	 * MainLogic's discussion list, then loads its comments. Gravatar and picture are set (picture
	 * URLs prefixed) only when the stored value is non-empty, so empty values stay unset on the row.
	 */
	public void request(){
		Discuss discuss = MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition());
		curDiscuss = new Commit();
		curDiscuss.setVoice(discuss.getVoice());
		curDiscuss.setName(discuss.getName());
		curDiscuss.setTime(discuss.getTime());
		curDiscuss.setCommentNum(discuss.getCommentNum());
		curDiscuss.setVoiceLength(discuss.getVoiceLength());
		if(!StringUtil.isStringEmpty(discuss.getGravatar())){
			curDiscuss.setGravatar(discuss.getGravatar());
		}
		
		curDiscuss.setDiscuss(true);
		curDiscuss.setContent(discuss.getContent());
		if(!StringUtil.isStringEmpty(discuss.getPicture())){
			curDiscuss.setPicture_full_min(Constant.Url_Min+discuss.getPicture());
			curDiscuss.setPicture_full(Constant.Url+discuss.getPicture());
		}
		
		commentNum = discuss.getCommentNum();
		discuss.setCommentNum(commentNum);
		// The header row goes in at index 0 before the adapter is attached, so the discussion
		// shows even before its comments arrive.
		MainLogic.getIns().getCommit().clear();  
		MainLogic.getIns().getCommit().add(curDiscuss);
		listView.setAdapter(adapter);
	    // Matches the emoticon codes f001 through f085 (f00[1-9] covers 001–009, the middle ranges
	    // cover 010–079, and f08[0-5] covers 080–085), the same 85 codes the picker grid offers.
	    String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";  
		try {
			ExpressionUtil.getExpressionString(ctx, ExpressionUtils.expressionToNum(MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition()).getContent()), zhengze);
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
		} catch (SecurityException e2) {
			e2.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} 
		req();
	}
	
	/**
	 * Loads page currentPage of the selected discussion's comments, 10 per page, on a worker
	 * thread. On HTTP 200 it sends code 4644 with the body. On any other status or an exception it
	 * sends 17 with arg1 1, which lets handler undo the footer's page increment.
	 */
	public void req(){
		if(DeviceUtil.isNetworkConnected(ctx)){
			((BaseActivity)ctx).disProgress();
			((BaseActivity)ctx).showProgress();
			new Thread(){

				@Override
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest =new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The discussion id is read inside the thread, so MainLogic's position must
					// still point at this discussion when the thread runs.
					param.add(new BasicNameValuePair("discussId",String.valueOf(MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition()).getId())));
					param.add(new BasicNameValuePair("action_flag","classTbDiscusscommitToJson"));
					param.add(new BasicNameValuePair("currentPage",String.valueOf(currentPage)));
					param.add(new BasicNameValuePair("countPerPage","10"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine().getStatusCode());
						if(httpResponse.getStatusLine().getStatusCode() == 200){
	
							msg.obj = EntityUtils.toString(httpResponse.getEntity());
							System.out.println("................"+msg.obj);
							msg.what = 4644;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = 17;
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(String.valueOf(e.getMessage()));
						msg.what = 17;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} finally {
						// Shutting down in finally releases the connection on success, on an error
						// status and on an exception alike.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		}else {
			((BaseActivity)ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
	/**
	 * Shows the emoticon grid in a new dialog. Picking a cell appends that face's code to the text
	 * field with the image drawn over it.
	 */
	private void createExpressionDialog() {  
        builder = new Dialog(ctx);  
        GridView gridView = createGridView(); 
        builder.setContentView(gridView);  
        builder.setTitle("默认表情");  
        builder.show();  
       
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The drawable id comes from the imageIds slot that createGridView() filled for
				// the grid being shown.
				Bitmap bmp=BitmapFactory.decodeResource(getResources(), imageIds[position%imageIds.length]);  
		        ImageSpan imageSpan=new ImageSpan(ctx, bmp);  
		        String str;  
		        // Builds the four-character code for the cell. Position 0 gives "f001", 8 gives
		        // "f009", 9 gives "f010" and 84 gives "f085". The ImageSpan covers exactly those
		        // four characters.
		        if(position<9){  
		            str="f00"+(position+1);  
		        }else{  
		            str="f0"+(position+1);  
		        }  
		        SpannableString spannableString = new SpannableString(str);  
		        spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		        System.out.println(spannableString);
		        commitcontent.append(spannableString); 
		        builder.dismiss();
			}
        });
    }  
	/**
	 * Looks up drawables f001–f085 by reflection on R.drawable, stores their ids in imageIds and
	 * binds them to a six-column grid through SimpleAdapter. A failed lookup is only logged and
	 * leaves that slot at its old id, which is 0 on first use.
	 */
	private GridView createGridView() {
		 GridView view = new GridView(ctx);
		 
		 List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();  
	        for(int i= 0;i < 85;i++)  
	        {  
	            try {  
	                if(i<9){  
	                    Field field=R.drawable.class.getDeclaredField("f00"+(i+1));  
	                    // The static field's value is the resource id, which is why the field is
	                    // read with a null receiver.
	                    int resourceId=Integer.parseInt(field.get(null).toString());  
	                    imageIds[i]=resourceId;  
	                }else{  
	                    Field field=R.drawable.class.getDeclaredField("f0"+(i+1));  
	                    int resourceId=Integer.parseInt(field.get(null).toString());  
	                    imageIds[i]=resourceId;  
	                }  
	              
	            } catch (NumberFormatException e) {  
	                e.printStackTrace();  
	            } catch (SecurityException e) {  
	                e.printStackTrace();  
	            } catch (IllegalArgumentException e) {  
	                e.printStackTrace();  
	            } catch (NoSuchFieldException e) {  
	                e.printStackTrace();  
	            } catch (IllegalAccessException e) {  
	                e.printStackTrace();  
	            }  
	          
	         
	            Map<String, Object> listItem = new HashMap<String, Object>();  
	            listItem.put("image", imageIds[i]);  
	            listItems.add(listItem);  
	        }  
	        SimpleAdapter simpleAdapter = new SimpleAdapter(ctx, listItems,   
	           R.layout.team_layout_single_expression_cell, new String[] { "image" },   
	      
	           new int[] { R.id.image,});  
	        view.setAdapter(simpleAdapter);  
	        view.setNumColumns(6);  
	        view.setBackgroundColor(Color.rgb(214, 211, 214));  
	        view.setHorizontalSpacing(1);  
	        view.setVerticalSpacing(1);  
	        view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,   
	           LayoutParams.WRAP_CONTENT));  
	        view.setGravity(Gravity.CENTER);
	        return view;  
	}
	
	
	/**
	 * If the photo overlay is open, closes it and returns false. Otherwise calls adapter.stop()
	 * and returns true.
	 */
	public boolean doBack() {
		boolean flag = false;
		if(showPhotoLayout.getVisibility() == View.VISIBLE){
			showPhotoLayout.removeView(zoomImageView);
			showPhotoLayout.setVisibility(View.GONE);
			if(bitmap != null){
				bitmap = null;
			}
		} else {
			flag = true;
			if(adapter != null){
				adapter.stop();
			}
			
		}
		return flag;
	}
		

	/**
	 * Same reset as the back button, but without calling the listener or messaging the activity.
	 */
	public void clear() {
		bitMap= null;
		photo.setImageResource(R.drawable.discuss_photo_selector);
		MainLogic.getIns().getCommit().clear(); 
	}
	
	

	/**
	 * Scratch file for camera capture and, on SDK 14 and later, for the crop output. setBitmap()
	 * decodes the cropped picture from it.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	
	//用来标识请求照相功能的activity
		private static final int CAMERA_WITH_DATA = 1001;

		// 用来标识请求gallery的activity
		private static final int PHOTO_PICKED_WITH_DATA = 1002;

		// 用来标识请求裁剪图片后的activity
		private static final int CROP_PICTURE = 1003;
		
		/**
		 * Picture pending for the next reply. setBitmap() or setBitMap1() sets it, uploadPhoto()
		 * sends it, and it is cleared when a 4645 reply response arrives, on back, and by clear().
		 */
		public Bitmap bitMap = null;
		

		/**
		 * Keyboard service taken from the application context, used by hide().
		 */
		InputMethodManager imm = (InputMethodManager) AppApplication.getIns().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		/**
		 * Runs on the main thread and handles three codes. 4644 parses a loaded comment page, 4645
		 * parses the reply just posted, and 17 reports any non-200 status or exception. Worker
		 * threads pass the response body in the Message's obj, so each branch parses the body of
		 * its own request.
		 */
		public final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4644) {
					
					
					JSONObject json;
					try {
						json = new JSONObject((String) msg.obj);
						Boolean succ = json.getBoolean("succ");
						String message = json.getString("message");
						System.out.println(succ);
						if(succ){
							String data = json.getString("data");
							JSONObject jsondata= new JSONObject(data);
							String item = jsondata.getString("item");
							JSONObject jsonitem= new JSONObject(item);
							// The server's page counters replace the local ones, so currentPage
							// follows the page the server actually returned.
							allPages = jsonitem.getInt("allPages");
							currentPage = jsonitem.getInt("currentPage");
							String currentList = jsonitem.getString("currentList");
							// Page 1 replaces the list with just the header row. Later pages
							// append, and add curDiscuss only when the first row is not a
							// discussion row.
							if(currentPage == 1){
								MainLogic.getIns().getCommit().clear();  
								MainLogic.getIns().getCommit().add(curDiscuss);
							} else {
								if(MainLogic.getIns().getCommit().size() != 0){
									Commit c = MainLogic.getIns().getCommit().get(0);
									if(c != null && !c.isDiscuss()){
										MainLogic.getIns().getCommit().add(curDiscuss);
									}
								}
							}
							
							JSONArray jsonObjs = new JSONArray(currentList); 
							for(int k =0;k<jsonObjs.length();k++){ 
								JSONObject jsonObj = (JSONObject)jsonObjs.get(k);
								String content = jsonObj.getString("content");
								String gravatar = jsonObj.getString("gravatar");
								String name = jsonObj.getString("name");
								String time = jsonObj.getString("time");
								int userInformationId = jsonObj.getInt("userInformationId");
								int root = jsonObj.getInt("root");
								String picture_full = jsonObj.getString("picture_full");
								String picture_full_min = jsonObj.getString("picture_full_min");
								String voice = jsonObj.getString("voice");
								// id is read but not stored. A row without that key still raises
								// JSONException, which stops the loop with earlier rows already
								// added.
								jsonObj.getInt("id");
								int voiceLength = jsonObj.getInt("voiceLength");
								Commit commit = new Commit();
								commit.setContent(content);
								commit.setGravatar(gravatar);
								commit.setName(name);
								commit.setTime(time);
								commit.setUserInformationId(userInformationId);
								commit.setRoot(root);
								commit.setPicture_full(picture_full);
								commit.setPicture_full_min(picture_full_min);
								commit.setVoice(voice);
								commit.setVoiceLength(voiceLength);
								MainLogic.getIns().getCommit().add(commit);
								
							}
							// The adapter is reattached only for page 1. Setting an adapter resets
							// a ListView's scroll position, so appended pages keep the user's
							// place.
							if(currentPage == 1){
								listView.setAdapter(adapter);
							}
							adapter.setmCount(0);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(ctx, message,
									   Toast.LENGTH_SHORT)
							    	.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					((BaseActivity)ctx).disProgress();
					
					

				} else if (msg.what == 17) {
					// Only req() sets arg1 to 1, so a failed reply post never changes currentPage.
					// A failed page load undoes the footer's increment, for example page 3 goes
					// back to 2.
					if(msg.arg1 == 1 && currentPage > 1){
						currentPage--;
					}
					((BaseActivity)ctx).disProgress();
					((BaseActivity)ctx).showDialog("请求超时！");
				}  else if (msg.what == 4645) {           //发送评论请求成功
					// The picked picture is dropped as soon as any reply response arrives,
					// including one where succ is false.
					bitMap= null;
					photo.setImageResource(R.drawable.discuss_photo_selector);
					JSONObject json;
					try {
						json = new JSONObject((String) msg.obj);
						Boolean succ = json.getBoolean("succ");
						String message = json.getString("message");
						System.out.println(succ);
						if(!succ){
							Toast.makeText(ctx, message,
									   Toast.LENGTH_SHORT)
							    	.show();
						} else {
							String data = json.getString("data");
							JSONObject jsondata= new JSONObject(data);
							String item = jsondata.getString("item");
							JSONObject jsonitem= new JSONObject(item);
							// The server's new total, copied below to the discussion and the
							// header row.
							commentNum = jsonitem.getInt("commentNum");
							
							String discusscommitVo = jsonitem.getString("discusscommitVo");
							JSONObject jsondiscuss= new JSONObject(discusscommitVo);
							String name = jsondiscuss.getString("name");
							String time = jsondiscuss.getString("time");
							String content = jsondiscuss.getString("content");
							String gravatar = jsondiscuss.getString("gravatar");
							String picture_full = jsondiscuss.getString("picture_full");
							String picture_full_min = jsondiscuss.getString("picture_full_min");
							String voice = jsondiscuss.getString("voice");
							int voiceLength = jsondiscuss.getInt("voiceLength");
							Commit commit = new Commit();
							commit.setName(name);
							commit.setTime(time);
							commit.setContent(content);
							commit.setGravatar(gravatar);
							commit.setPicture_full(picture_full);
							commit.setPicture_full_min(picture_full_min);
							commit.setVoice(voice);
							commit.setVoiceLength(voiceLength);
							// The new comment is appended after whatever pages are currently
							// loaded.
							MainLogic.getIns().getCommit().add(commit);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The text is cleared and the keyboard hidden whether or not the reply
					// succeeded or parsed.
					commitcontent.setText("");
					//隐藏键盘
					hide(commitcontent);
					
					MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition()).setCommentNum(commentNum);
					curDiscuss.setCommentNum(commentNum);
					Discuss discuss = MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition());		
					if(discuss != null){
						discuss.setCommentNum(commentNum);
					}
					
					
					// Reattaching the adapter and selecting index size() scrolls to the last row,
					// so the new comment is visible.
					listView.setAdapter(adapter);	
					listView.setSelection(MainLogic.getIns().getCommit().size());	
					adapter.notifyDataSetChanged();	
					((BaseActivity)ctx).disProgress();
					
				}
			}
		};

		/**
		 * Parsed once from IMAGE_FILE_LOCATION. It is the camera's output target and, on SDK 14
		 * and later, the crop output.
		 */
		private Uri cameraImgUri =Uri.parse(IMAGE_FILE_LOCATION);
		private ImageView photo;
		private ImageView says;
		private ImageView voice;
		private BaseTalkView baseTalk;
		private Calendar calendar;
		
		/**
		 * Asks a camera app to write its picture to cameraImgUri, with the result coming back
		 * under CAMERA_WITH_DATA. Any exception, such as there being no camera app, is silently
		 * ignored.
		 */
		private void doTakePhoto() {
			try {
				// Launch camera to take photo for selected contact
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
				((Activity) ctx)
						.startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (Exception e) {
				
			}
		}

		/*
		 * 从相册挑取照片
		 */
		private void doSelectImageFromLoacal() {
			// Opens the gallery picker. The chosen image's URI comes back under
			// PHOTO_PICKED_WITH_DATA.
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
			openAlbumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			((Activity) ctx).startActivityForResult(openAlbumIntent,
					PHOTO_PICKED_WITH_DATA);
		}

		/**
		 * 调用系统的裁剪功能
		 * 
		 * @param uri
		 * @param outputX
		 * @param outputY
		 * @param requestCode
		 */
		public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
			// Requests a square 1:1 crop of outputX by outputY. The cropper writes back into the
			// source uri and also returns the data, and requestCode decides which onActivityResult
			// branch handles it.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("outputFormat", "JPEG");// 图片格式
			intent.putExtra("noFaceDetection", true);// 取消人脸识别
			intent.putExtra("return-data", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
			((Activity) ctx).startActivityForResult(intent, requestCode);
		}
		
		/**
		 * Android does not deliver results to a View, so the hosting activity must forward them
		 * here. Camera and gallery results are sent on to the cropper, and the crop result becomes
		 * the pending picture. Any result other than RESULT_OK is ignored.
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
	    	switch (requestCode) {
			case CAMERA_WITH_DATA:
				startPhotoZoom(cameraImgUri);
				break;
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					Uri originalUri = data.getData();
					if (originalUri != null) {
						startPhotoZoom(originalUri);
					}
				}

				break;
			case CROP_PICTURE:
				setBitmap(data);
				break;
			default:
				break;
			}
	    	
		}
		
		/**
		 * 读取裁剪后的图片
		 */
		public void setBitmap(Intent data) {
			
			// Below SDK 14 the crop comes back in the intent: first the "data" bitmap extra,
			// otherwise the file behind the data URI. From SDK 14 on, startPhotoZoom() made the
			// cropper write to cameraImgUri, so the picture is decoded from that file.
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			if (sdkVersion < 14) {
				if (data == null)
					return;

				Bitmap lbitmap = null;

				Bundle extras = data.getExtras();
				if (extras != null) {
					lbitmap = (Bitmap) extras.get("data");
					if (lbitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						lbitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
					}
				}

				if (lbitmap == null) {
					Uri originalUri = data.getData();
					if (originalUri != null) {
						lbitmap = BitmapFactory.decodeFile(originalUri.getPath());
					}
				}
				bitMap = lbitmap;
			} else {
				Bitmap lbitmap = BitmapFactory.decodeFile(cameraImgUri.getPath());
				bitMap = lbitmap;
			}
			// The photo button doubles as the preview of the pending picture.
			photo.setImageBitmap(bitMap);
			
		}
		
		/**
		 * Opens the system cropper with a size chosen from AppApplication's pixel level. Levels 1
		 * and 2 ask for 720×1280, and any other level asks for 400×800.
		 */
		public void startPhotoZoom(Uri uri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			if(AppApplication.getIns().getPixels() == 2){
				 // outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 720);
				intent.putExtra("outputY", 1280);
			} else if(AppApplication.getIns().getPixels() == 1){
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 720);
				intent.putExtra("outputY", 1280);
			} else {
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 400);
				intent.putExtra("outputY", 800);
			
			}
			
			intent.putExtra("scale", true);
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			// From SDK 14 the crop is written to cameraImgUri with return-data false, which
			// matches how setBitmap() reads it back. Older versions get the bitmap returned in the
			// intent.
			if (sdkVersion < 14) {
				intent.putExtra("output", uri);
				intent.putExtra("return-data", true);
			} else {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
				intent.putExtra("return-data", false);
			}
   
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
			((Activity) ctx).startActivityForResult(intent, CROP_PICTURE);
		}
		
		/**
		 * Posts a reply as multipart form data, adding the pending picture as a JPEG part at
		 * quality 50 when there is one. The response reaches handler as 4645, and failures arrive
		 * as 17 without arg1.
		 */
		private void uploadPhoto() {
			//隐藏键盘
			hide(commitcontent);
			//判断发送内容是否为空
			if (bitMap == null && "".equals(commitcontent.getText().toString().trim())) {
				Toast.makeText(((DiscussMainActivity) ctx).getBaseContext(),
						"发送信息为空!", Toast.LENGTH_SHORT).show();
				return;
			}
			// When offline, returns without any message and leaves the text and the picture in
			// place.
			if (!DeviceUtil.isNetworkConnected(ctx)) {
				return;
			}
		
				((BaseActivity)ctx).disProgress();
				((BaseActivity)ctx).showProgress();
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
	
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try{
							HttpPost httppost = new HttpPost(Constant.Root_Url);
							/*
							 * 添加参数
							 */
							Map<String, Object> map = new HashMap<String, Object>();
							// These values are read on the worker thread, including the EditText's
							// text, so the content sent is whatever the field holds when the
							// thread reaches this point.
							map.put("discussId", String.valueOf(MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition()).getId()));
							map.put("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0)));
							map.put("content", ExpressionUtils.numToExpression(commitcontent.getText().toString()));
							map.put("isVoice","0");
							map.put("action_flag", "forumReply");
							MultipartEntity reqEntity = new MultipartEntity();
							
							for(String key:map.keySet()){
								String paramValue = String.valueOf(map.get(key));
								reqEntity.addPart(key, new StringBody(paramValue,
										Charset.forName("UTF-8")));
							}
							if (bitMap != null) {
								
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								bitMap.compress(Bitmap.CompressFormat.JPEG, 50, os);
								byte[] bytes = os.toByteArray();
								
								// The file part is named after the current time in milliseconds
								// with a .jpg suffix.
								ByteArrayBody bab = new ByteArrayBody(bytes,System.currentTimeMillis()+".jpg");
								reqEntity.addPart("file",bab);
								
							}
						
							httppost.setEntity(reqEntity);
							/*
							 * 执行请求
							 */
							HttpResponse httpResponse = httpClient.execute(httppost);
							/*
							 * 200 返回成功
							 */
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								/*
								 * 获取返回的数据
								 */
								msg.obj = EntityUtils.toString(httpResponse
										.getEntity());
								System.out.println(msg.obj);
								msg.what = 4645;// 前台回调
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
			
		}
		
		/**
		 * Posts a voice reply. It sends the same form fields as uploadPhoto(), but with isVoice
		 * set to 1 and a voiceLength field. The MP3 at imgPath is attached as part "img" only if
		 * the file exists. The current text is sent as content too.
		 */
		private void requeSendVoice(final String imgPath, final String voiceLen) {
			if (!DeviceUtil.isNetworkConnected(ctx))
				return;
		
				((BaseActivity)ctx).disProgress();
				((BaseActivity)ctx).showProgress();
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
	
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try{
							HttpPost postMethod = new HttpPost(Constant.Root_Url);
							MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("discussId", String.valueOf(MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition()).getId()));
							map.put("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0)));
							map.put("content", ExpressionUtils.numToExpression(commitcontent.getText().toString()));
							map.put("isVoice","1");
				            map.put("voiceLength",voiceLen);
							map.put("action_flag", "forumReply");
							if (map != null) {
								for(String key:map.keySet()){
									String paramValue = String.valueOf(map.get(key));
									mpEntity.addPart(key, new StringBody(paramValue,
											Charset.forName("UTF-8")));
								}
							}
							// A missing file still sends the form fields, just without an audio
							// part.
							if (imgPath != null) {
								File file = new File(imgPath);
								
								if (file.exists()) {
									// 创建FileBody对象，它将为我们提供完整的文件
									ContentBody cbFile = new FileBody(file);
									mpEntity.addPart("img", cbFile);    
								}
							}
						
							postMethod.setEntity(mpEntity);
							/*
							 * 执行请求
							 */
							HttpResponse httpResponse = httpClient.execute(postMethod);
							/*
							 * 200 返回成功
							 */
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								/*
								 * 获取返回的数据
								 */
								msg.obj = EntityUtils.toString(httpResponse
										.getEntity());
								System.out.println(msg.obj);
								msg.what = 4645;// 前台回调
								handler.sendMessage(msg);
							}else {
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
			
		}

		
		 /**
		  * Hides the soft keyboard attached to the view's window.
		  */
		 public void hide(View view) {  
	         imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		 }
		 
		 /**
		  * Lets the hosting activity hand over a picture directly, without going through
		  * onActivityResult. It becomes the pending reply picture and the photo button's preview.
		  */
		 public void setBitMap1(Bitmap bitMap){
			this.bitMap = bitMap;
			photo.setImageBitmap(bitMap);
		}
		



}
