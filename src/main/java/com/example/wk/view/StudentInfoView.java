/*
 * Shows one user's profile screen: it fetches the profile over HTTP on a worker thread and fills
 * the views on the handler's thread, and it can also send a like for that user. request() and the
 * like button each POST form fields to Constant.Root_Url, store the body in strResult and post a
 * message; handler picks a branch by the message code (4644 profile, 4645 like, 17 failure). The
 * user shown is chosen from Constant.topType together with the selected position held by
 * MainLogic, and the back button routes to one of four listeners by the same topType. ctx must be
 * a BaseActivity, and the listener setters must be called before back is tapped.
 */
package com.example.wk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.MyPhotoActivity;
import com.example.wk.activity.R;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Discuss;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.InfoViewChangeListener;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.MyTeacherViewChangeListener;
import com.example.wk.logic.MyViewChangeListener;
import com.example.wk.logic.ViewChangeListener;
import com.example.wk.util.AsynImageLoader;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentInfoView extends RelativeLayout {
	/**
	 * Cast to BaseActivity for progress, dialog and startActivity calls, so a context of any other
	 * type makes those casts throw ClassCastException.
	 */
	private Context ctx;
	private RelativeLayout rback;
	private RelativeLayout top;
	private TextView wk;
	private ImageView head;
	private TextView namecontent;
	
	private RelativeLayout photoFrame;
	private RelativeLayout photo1Frame;
	private RelativeLayout photo2Frame;
	private RelativeLayout photo3Frame;
	
	private RelativeLayout telrel;
	private TextView classcontent;
	private TextView sexcontent;
	private TextView birthdaycontent;
	private TextView addresscontent;
	private TextView familycontent;
	private TextView telcontent;

	private ImageView photo1;
	private ImageView photo2;
	private ImageView photo3;
	
	private TextView top_num;  //获赞数
	private ImageView top_img;//点赞照
	private RelativeLayout toprel;
	/**
	 * The code sets a non-null bitmap returned by loadBitmap at once and also passes a callback
	 * that sets the bitmap on the given ImageView.
	 */
	private AsynImageLoader abl;
	/**
	 * Hand-off from the worker thread to handler: it is written before sendMessage and read in
	 * handleMessage, and each response overwrites the one before it.
	 */
	private String strResult;
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, so view
	 * updates in handleMessage run on that thread and not on the network thread.
	 */
	public final Handler handler = new Handler(){
        @Override  
        public void handleMessage(Message msg) { 
        	if(msg.what == 4644){
        		try {
					// Expected shape: a boolean "succ", a "message" string and, on success, "data"
					// holding the profile; getString on a nested object returns its JSON text,
					// which is parsed again here.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if(succ){
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String address = joo.getString("address") ;
						String birthday = joo.getString("birthday");
						String phone = joo.getString("phone");
						String sex = joo.getString("sex") ;
						String name = joo.getString("name") ;
						String gravatar = joo.getString("gravatar");
						String parentTitle = joo.getString("parentTitle") ;
						String parent = joo.getString("parent");
						String className = joo.getString("className");
						// Any missing key or wrong type throws JSONException, which skips every
						// later view update, though disProgress below still runs.
						int goodNum = joo.getInt("goodNum") ;
						
						String userphoto = joo.getString("userphoto") ;
						// "userphoto" is read as text and parsed as a JSON array of photo paths,
						// copied into photoItem so its length can pick the frame layout below.
						JSONArray ja = new JSONArray(userphoto);

						String[] photoItem = null;
						photoItem = new String[ja.length()];
						for (int i=0;i<ja.length();i++) {
							photoItem[i] = ja.getString(i);
						}
					
						// The avatar URL is Constant.Url with the gravatar path appended.
						Bitmap bitmap = abl.loadBitmap(head,Constant.Url+gravatar, new AsynImageLoader.ImageCallback(){
							@Override
							public void imageLoad(ImageView imageView, Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						});
						 if (bitmap!=null)
						    head.setImageBitmap(bitmap);
						namecontent.setText(name);
						sexcontent.setText(sex);	
						birthdaycontent.setText(birthday);
						telcontent.setText(phone);
						classcontent.setText(className);
						addresscontent.setText(address);
						// Joins the two values as name plus title in parentheses, e.g. parent "A"
						// and parentTitle "B" show as "A(B)".
						familycontent.setText(parent+"("+parentTitle+")");	
						top_num.setText(String.valueOf(goodNum));
						
						// The photo count decides how many of the three frames show: 0 hides all,
						// 1 and 2 show that many, and 3 or more show all three using only entries
						// 0 to 2, so with 5 photos entries 3 and 4 are never loaded here.
						if(photoItem.length == 0){
							photo1Frame.setVisibility(View.GONE);
							photo2Frame.setVisibility(View.GONE);
							photo3Frame.setVisibility(View.GONE);
						} else if(photoItem.length == 1){
							photo1Frame.setVisibility(View.VISIBLE);
							// Thumbnails use the Constant.Url_Min prefix rather than Constant.Url
							// used for the avatar.
							Bitmap bitmap1 = abl.loadBitmap(photo1,Constant.Url_Min+photoItem[0], new AsynImageLoader.ImageCallback(){
								@Override
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}
							});
							 if (bitmap1!=null)
							    photo1.setImageBitmap(bitmap1);
						
							photo2Frame.setVisibility(View.GONE);
							photo3Frame.setVisibility(View.GONE);
						} else if(photoItem.length == 2){
							photo1Frame.setVisibility(View.VISIBLE);
							photo2Frame.setVisibility(View.VISIBLE);
							Bitmap bitmap1 = abl.loadBitmap(photo1,Constant.Url_Min+photoItem[0], new AsynImageLoader.ImageCallback(){
								@Override
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}
							});
							 if (bitmap1!=null)
							    photo1.setImageBitmap(bitmap1);
							 
							Bitmap bitmap2 = abl.loadBitmap(photo2,Constant.Url_Min+photoItem[1], new AsynImageLoader.ImageCallback(){
								@Override
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}
							});
							 if (bitmap2!=null)
							    photo2.setImageBitmap(bitmap2);
						
							photo3Frame.setVisibility(View.GONE);
						} else{
							photo1Frame.setVisibility(View.VISIBLE);
							photo2Frame.setVisibility(View.VISIBLE);
							photo3Frame.setVisibility(View.VISIBLE);
							Bitmap bitmap1 = abl.loadBitmap(photo1,Constant.Url_Min+photoItem[0], new AsynImageLoader.ImageCallback(){
								@Override
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}
							});
							 if (bitmap1!=null)
							    photo1.setImageBitmap(bitmap1);
							 
							Bitmap bitmap2 = abl.loadBitmap(photo2,Constant.Url_Min+photoItem[1], new AsynImageLoader.ImageCallback(){
								@Override
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}
							});
							 if (bitmap2!=null)
							    photo2.setImageBitmap(bitmap2);
							 
							Bitmap bitmap3 = abl.loadBitmap(photo3,Constant.Url_Min+photoItem[2], new AsynImageLoader.ImageCallback(){
								@Override
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}
							});
							 if (bitmap3!=null)
							    photo3.setImageBitmap(bitmap3);
						}
						
					} else{
						// On succ false the server's message is shown as a toast and the views
						// keep whatever they held before.
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// JSON errors are only printed; the progress dismissal that follows runs
					// either way, so the spinner does not stay up.
					e.printStackTrace();
				}
        		((BaseActivity)ctx).disProgress();
        		
        	} else if(msg.what == 17){
        		((BaseActivity)ctx).disProgress();
        		((BaseActivity)ctx).showDialog("请求超时！");
        	} else if(msg.what == 4645){ //点赞
        		// Like response: only goodNum is read from data, and the counter shows the
        		// server's count rather than adding one locally.
        		try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if(succ){
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
	                    int goodNum = joo.getInt("goodNum") ;
                        top_num.setText(String.valueOf(goodNum));
					} else{
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		((BaseActivity)ctx).disProgress();
        	}
        }
	};
	
	/**
	 * Inflates the layout, binds the views and installs the listeners; the theme is picked once
	 * here from the stored "root" value, while every click handler reads Constant.topType at click
	 * time.
	 */
	public StudentInfoView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater lif = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout's children to this view, which is what
		// lets the findViewById calls below find them.
		lif.inflate(R.layout.studentinfo, this);
		abl =  new AsynImageLoader();
		rback = (RelativeLayout)findViewById(R.id.rback);
		top = (RelativeLayout)findViewById(R.id.top);
		wk = (TextView)findViewById(R.id.wk);
		head = (ImageView)findViewById(R.id.head); //头像
		namecontent = (TextView)findViewById(R.id.name);
		
		photoFrame = (RelativeLayout)findViewById(R.id.photoFrame); //照片区域
		photo1Frame = (RelativeLayout)findViewById(R.id.photo1Frame); 
		photo2Frame = (RelativeLayout)findViewById(R.id.photo2Frame); 
		photo3Frame = (RelativeLayout)findViewById(R.id.photo3Frame); 
		
		telrel = (RelativeLayout)findViewById(R.id.telrel); //电话区域
		classcontent = (TextView)findViewById(R.id.classcontent);
		sexcontent = (TextView)findViewById(R.id.sexcontent);
		birthdaycontent = (TextView)findViewById(R.id.birthdaycontent);
		addresscontent = (TextView)findViewById(R.id.addresscontent);
		familycontent = (TextView)findViewById(R.id.familycontent);
		telcontent = (TextView)findViewById(R.id.telcontent);
		
		photo1 = (ImageView)findViewById(R.id.photo1);  //照片1 
		photo2 = (ImageView)findViewById(R.id.photo2);  //照片2
		photo3 = (ImageView)findViewById(R.id.photo3);  //照片3

		top_num = (TextView)findViewById(R.id.top_num);
		top_img = (ImageView)findViewById(R.id.top_img); //geren_ico_08
		toprel = (RelativeLayout)findViewById(R.id.toprel); //点赞区域
		// Swaps the like icon between pressed and normal on down and up; returning false leaves
		// the event unconsumed so the click listener still fires.
		toprel.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
					view.findViewById(R.id.top_img).setBackgroundResource(R.drawable.geren_icosel_08);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
					view.findViewById(R.id.top_img).setBackgroundResource(R.drawable.geren_ico_08);
				}
				return false;
			}
		});
		toprel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With root 0 the tap does nothing: no request and no message.
				if(ConfigApp.getConfig().getInt("root", 0)!=0){
					
				
		        	// disProgress is called before showProgress, so a spinner left by an earlier
		        	// request is dismissed before a new one is shown.
		        	if(DeviceUtil.isNetworkConnected(ctx)){
		        		((BaseActivity)ctx).disProgress();
		    			((BaseActivity)ctx).showProgress();
		    			new Thread(){
		    			    public void run(){
		    			    	Message msg = new Message();
		    			    	HttpPost httpRequest =new HttpPost(Constant.Root_Url);
	
		    			    	List <NameValuePair> param =new ArrayList <NameValuePair>(); 
		    			    	// The liker is the logged-in user from the stored "userid", sent
		    			    	// as 0 when that key is absent.
		    			    	param.add(new BasicNameValuePair("userInformationId",
		    		                    String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));

		    			    	// The liked user's id comes from the list matching topType: the
		    			    	// student or top arrays at MainLogic's position, the discuss list
		    			    	// at that position, or the commit list at the separate Cposition;
		    			    	// if topType matches none of these, no respondentsId is sent.
		    			    	if(Constant.topType.equals("list")){
		    			    		param.add(new BasicNameValuePair("respondentsId",String.valueOf(InfoLogic.getIns().getStudent()[MainLogic.getIns().getPosition()].getId())));
		    	        		} else if(Constant.topType.equals("top")){
		    	        			param.add(new BasicNameValuePair("respondentsId",String.valueOf(InfoLogic.getIns().getTop()[MainLogic.getIns().getPosition()].getId())));
		    	        		} else if(Constant.topType.equals("discuss")||Constant.topType.equals("dcommit")){
		    	        			param.add(new BasicNameValuePair("respondentsId",String.valueOf(((Discuss)MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition())).getUserInformationId())));
		    	        		} else if(Constant.topType.equals("commit")){
		    	        			param.add(new BasicNameValuePair("respondentsId",String.valueOf(((Commit)MainLogic.getIns().getCommit().get(MainLogic.getIns().getCposition())).getUserInformationId())));
		    	        		}
		    			    	
		    			        param.add(new BasicNameValuePair("action_flag","addIsGood"));

		    			        DefaultHttpClient httpClient = new DefaultHttpClient();
		    			        try{			        	
		    			            // The parameters are sent as a UTF-8 form-encoded body.
		    			            httpRequest.setEntity(new UrlEncodedFormEntity(param,"UTF-8"));  
		    			            HttpResponse httpResponse = httpClient.execute(httpRequest);			            
		    			            System.out.println(httpResponse.getStatusLine().getStatusCode());
		    			            // Only status 200 passes the body on, as code 4645; any other
		    			            // status or exception posts 17, which the handler shows as a
		    			            // timeout dialog.
		    			            if(httpResponse.getStatusLine().getStatusCode()==200){
		    			            	// strResult is assigned before sendMessage so the handler
		    			            	// finds the body already in place when it runs.
		    			            	strResult = EntityUtils.toString(httpResponse.getEntity());
		    			            	System.out.println("................"+strResult);	
		    			            	msg.what = 4645;
		    			            	handler.sendMessage(msg);	  
		    			            }else{
		    			            	System.out.println("Error Response: "+httpResponse.getStatusLine().toString());	    					    	
		    			            	msg.what = 17;
		    			            	handler.sendMessage(msg);	
		    			            }
		    			        }catch (Exception e){
		    			            System.out.println(e.getMessage());
		    			            msg.what = 17;
		    			            handler.sendMessage(msg);	
		    			        }finally{
		    			            // Shutting down the connection manager in finally releases
		    			            // this request's client on success, failure and exception
		    			            // alike.
		    			            httpClient.getConnectionManager().shutdown();
		    			        }
		    			    }
		    			}.start();
	
		    			
		        	} else{
		        		((BaseActivity)ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		        	}
				}
				
			}
		});
		
        // Picks drawables and title by role: 2 gets one set with "我的同学", 1 and 0 each get their
        // own set with "我的学生"; any other root value keeps the layout defaults and adds no touch
        // listener to rback.
        if(ConfigApp.getConfig().getInt("root", 0)==2){
            top.setBackgroundResource(R.drawable.bg1);
            rback.setBackgroundResource(R.drawable.bt4);
            wk.setText("我的同学"); 
			
        	// The touch handler looks up R.id.back inside the touched view and swaps its
        	// background on press and release, returning false so the click listener below still
        	// runs.
        	rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
						view.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
						view.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
					}
					return false;
				}
			});
        } else if(ConfigApp.getConfig().getInt("root", 0)==1){
            top.setBackgroundResource(R.drawable.ls_bg1);
            rback.setBackgroundResource(R.drawable.ls_bt4);
            wk.setText("我的学生"); 
        	rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
						view.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
						view.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
					}
					return false;
				}
			});
        } else if(ConfigApp.getConfig().getInt("root", 0)==0){
            top.setBackgroundResource(R.drawable.yz_bg1);
            rback.setBackgroundResource(R.drawable.yz_bta7);
            wk.setText("我的学生"); 
        	rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
						view.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7_2);
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
						view.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7);
					}
					return false;
				}
			});
        }
		// Back goes to the screen matching topType: "list" goes to infoViewChangeListener,
		// "discuss" to showDiscuss, "dcommit" and "commit" to showCommit, and "top" to the teacher
		// listener when root is 1 and the other top-list listener otherwise; a listener still null
		// at that point throws NullPointerException.
		rback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 if(Constant.topType.equals("list")){
		        	 infoViewChangeListener.showList();
		         }  else if(Constant.topType.equals("discuss")){
		        	 viewChangeListener.showDiscuss();
		         }  else if(Constant.topType.equals("dcommit")||Constant.topType.equals("commit")){
		        	 viewChangeListener.showCommit();
		         } else if(Constant.topType.equals("top")){
		        	 if(ConfigApp.getConfig().getInt("root", 0) == 1){ //老师
		            	 myTeacherViewChangeListener.showTopList();
		        	 }else{
		            	 myViewChangeListener.showTopList();
		        	 }
		         }

				// Clears the shown profile so the next user does not briefly show stale data; it
				// does the same as clear(), and like clear() it leaves top_num and frame
				// visibility as they are.
				head.setImageDrawable(null);
				namecontent.setText("");				
				classcontent.setText("");
				sexcontent.setText("");
				birthdaycontent.setText("");
				addresscontent.setText("");
				familycontent.setText("");
				telcontent.setText("");
				photo1.setImageDrawable(null);
				photo2.setImageDrawable(null);
				photo3.setImageDrawable(null);
			 }
		});
		
		telrel.setOnClickListener(new OnClickListener() {
			//拨打指定电话号码
			@Override
			public void onClick(View v) {
              	// Dials whatever number the view shows now, trimmed; if no profile has loaded,
              	// that is an empty string.
              	dial(telcontent.getText().toString().trim());
			}
		});

		photoFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the global Constant.type before opening MyPhotoActivity: "list" gives 2,
				// "top" gives 3 when root is 1 and 4 otherwise, "discuss" or "dcommit" gives 6,
				// and "commit" gives 8; any other topType leaves the previous value.
				if(Constant.topType.equals("list")){
					Constant.type = "2";
				} else if(Constant.topType.equals("top")){
        			if(ConfigApp.getConfig().getInt("root", 0) == 1){ //老师
        				Constant.type = "3";
            		}else{
            			Constant.type = "4";
            		}
        		}  else if(Constant.topType.equals("discuss")||Constant.topType.equals("dcommit")){	
        			Constant.type = "6";
        		} else if(Constant.topType.equals("commit")){
        			Constant.type = "8";
        		}
				Intent intent = new Intent();
	        	intent.setClass(ctx, MyPhotoActivity.class);
	    		((BaseActivity)ctx).startActivity(intent);
			}
		});
	}

	/**
	 * Navigation targets used only by the back button; each stays null until its setter is called.
	 */
	private InfoViewChangeListener infoViewChangeListener;
	private MyTeacherViewChangeListener myTeacherViewChangeListener;
	private MyViewChangeListener myViewChangeListener;

	private ViewChangeListener viewChangeListener;


	public void setInfoViewChangeListener(
			InfoViewChangeListener infoViewChangeListener) {
		this.infoViewChangeListener = infoViewChangeListener;
	}


	public void setMyTeacherViewChangeListener(
			MyTeacherViewChangeListener myTeacherViewChangeListener) {
		this.myTeacherViewChangeListener = myTeacherViewChangeListener;
	}


	public void setMyViewChangeListener(MyViewChangeListener myViewChangeListener) {
		this.myViewChangeListener = myViewChangeListener;
	}


	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}
	
	
	 /**
	  * Loads the profile of the user selected by topType and MainLogic's position, so that
	  * selection must be set before calling; it follows the same thread, status and message
	  * pattern as the like request, but with action "myHomePage", result code 4644 and the id sent
	  * as userInformationId.
	  */
	 public void request(){
      	if(DeviceUtil.isNetworkConnected(ctx)){
      		((BaseActivity)ctx).disProgress();
  			((BaseActivity)ctx).showProgress();
  			new Thread(){
  			    public void run(){
  			    	Message msg = new Message();
  			    	HttpPost httpRequest =new HttpPost(Constant.Root_Url);

  			    	List <NameValuePair> param =new ArrayList <NameValuePair>(); 
  			    	// As for the like request, "commit" reads Cposition while the other branches
  			    	// read position, and an unmatched topType sends no user id.
  			    	if(Constant.topType.equals("list")){
  			    		param.add(new BasicNameValuePair("userInformationId",String.valueOf(InfoLogic.getIns().getStudent()[MainLogic.getIns().getPosition()].getId())));
	        		} else if(Constant.topType.equals("top")){
	        			param.add(new BasicNameValuePair("userInformationId",String.valueOf(InfoLogic.getIns().getTop()[MainLogic.getIns().getPosition()].getId())));
	        		} else if(Constant.topType.equals("discuss")||Constant.topType.equals("dcommit")){
	        			param.add(new BasicNameValuePair("userInformationId",String.valueOf(((Discuss)MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition())).getUserInformationId())));
	        		} else if(Constant.topType.equals("commit")){
	        			param.add(new BasicNameValuePair("userInformationId",String.valueOf(((Commit)MainLogic.getIns().getCommit().get(MainLogic.getIns().getCposition())).getUserInformationId())));
	        		}
  			    	
  			        param.add(new BasicNameValuePair("action_flag","myHomePage"));

  			        DefaultHttpClient httpClient = new DefaultHttpClient();
  			        try{			        	
  			            httpRequest.setEntity(new UrlEncodedFormEntity(param,"UTF-8"));  
  			            HttpResponse httpResponse = httpClient.execute(httpRequest);			            
  			            System.out.println(httpResponse.getStatusLine().getStatusCode());
  			            if(httpResponse.getStatusLine().getStatusCode()==200){
  			            	strResult = EntityUtils.toString(httpResponse.getEntity());
  			            	System.out.println("................"+strResult);	
  			            	// Code 4644 routes the body to the profile branch of handler, which
  			            	// fills every field and the photo frames.
  			            	msg.what = 4644;
  			            	handler.sendMessage(msg);	  
  			            }else{
  			            	System.out.println("Error Response: "+httpResponse.getStatusLine().toString());	    					    	
  			            	msg.what = 17;
  			            	handler.sendMessage(msg);	
  			            }
  			        }catch (Exception e){
  			            System.out.println(e.getMessage());
  			            msg.what = 17;
  			            handler.sendMessage(msg);	
  			        }finally{
  			            httpClient.getConnectionManager().shutdown();
  			        }
  			    }
  			}.start();

  			
      	} else{
      		((BaseActivity)ctx).showDialog("无法连接到网络，请检查您的网络环境！");
      	}
	 }

	 /**
	  * Resets the avatar, text fields and photos without navigating away; the like counter and the
	  * photo frame visibility are left as they are.
	  */
	 public void clear(){


			head.setImageDrawable(null);
			namecontent.setText("");				
			classcontent.setText("");
			sexcontent.setText("");
			birthdaycontent.setText("");
			addresscontent.setText("");
			familycontent.setText("");
			telcontent.setText("");
			photo1.setImageDrawable(null);
			photo2.setImageDrawable(null);
			photo3.setImageDrawable(null);
	 }
	 
   //拨打指定电话号码
	 private void dial(String number) {
		 // ACTION_DIAL opens the dialer with the number filled in, and the user still confirms the
		 // call there; the number is placed after "tel:" as it stands.
		 ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	 }
}
