/*
 * Shows a three-tab screen whose pages hold an HTML introduction, an HTML features page and a
 * tappable list of schools with phone numbers. On creation it styles the header and back button
 * from the saved login and role settings. It wires the tab images and the pager so that either one
 * keeps the tab highlight, arrow and title in step. If a network is up, it posts one form request
 * on a worker thread; the worker stores the body in strResult and signals the main-thread handler,
 * which parses it into the HTML strings and the contact list and then calls refresh to build the
 * pages.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ContractAdapter;
import com.example.wk.bean.Contract;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;
import com.example.wk.view.NewListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyIntroduceActivity extends BaseActivity {
	
	private ViewPager viewPager;
	private MyAdapter myAdapter;
	private int currentItem = 0;
	/**
	 * Pages in tab order (introduce, features, contacts), read by MyAdapter by position; empty
	 * until refresh runs.
	 */
	private List<View> views = new ArrayList<View>();   
	private ImageView introduce_img;
	private ImageView feature_img;
	private ImageView contract_img;
	private RelativeLayout rback;
	private ImageView introduce_arrow;
	private ImageView feature_arrow;
	private ImageView contract_arrow;
	private TextView wk;
	private RelativeLayout top;
	private ContractAdapter adapter;
	/**
	 * Backs the contact list's adapter; each successful response appends one Contract per school,
	 * and item clicks index into it by list position.
	 */
	private ArrayList<Contract> listItem=new ArrayList<Contract>();
	/**
	 * Raw response body, written on the worker thread just before it sends message 4644 and parsed
	 * by handler on the main thread.
	 */
	private String strResult;
	/**
	 * HTML for the first two pages, set from the response and loaded into WebViews by refresh.
	 */
	private String introduce,features;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_introduce);
		
		rback=(RelativeLayout) findViewById(R.id.rback);
		top=(RelativeLayout) findViewById(R.id.top);
		viewPager = (ViewPager)findViewById(R.id.vp);
		myAdapter = new MyAdapter();  
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        introduce_img=(ImageView) findViewById(R.id.introduce_img);
        introduce_arrow=(ImageView) findViewById(R.id.introduce_arrow);
        feature_img=(ImageView) findViewById(R.id.feature_img);
        feature_arrow=(ImageView) findViewById(R.id.feature_arrow);
        contract_img=(ImageView) findViewById(R.id.contract_img);
        contract_arrow=(ImageView) findViewById(R.id.contract_arrow);
        wk=(TextView) findViewById(R.id.wk);
        // Header and back-button images depend on login state and the saved root value: root 2 and
        // the logged-out case use the bg1/bt4 set, 1 the ls_ set, 0 the yz_ set; any other root
        // while logged in sets neither image nor touch listener.
        if (ConfigApp.getConfig().getBoolean("islogin", false)) {
			if (ConfigApp.getConfig().getInt("root", -1) == 2) {
				top.setBackgroundResource(R.drawable.bg1);
				rback.setBackgroundResource(R.drawable.bt4);
				rback.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Swaps the back image to its pressed variant on down and back on up;
						// returning false leaves the event to the view, so the click listener
						// below still fires and finishes the activity.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
						}
						return false;
					}
				});
			} else if (ConfigApp.getConfig().getInt("root", -1) == 1) {
				top.setBackgroundResource(R.drawable.ls_bg1);
				rback.setBackgroundResource(R.drawable.ls_bt4);
				rback.setOnTouchListener(new OnTouchListener() {
					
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
			} else if (ConfigApp.getConfig().getInt("root", -1) == 0) {
				top.setBackgroundResource(R.drawable.yz_bg1);
				rback.setBackgroundResource(R.drawable.yz_bta7);
				rback.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7_2);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7);
						}
						return false;
					}
				});
			}
		} else {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			rback.setOnTouchListener(new OnTouchListener() {
				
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
		}
        
        // Each tab image moves the pager to its index and sets the same highlight, arrow and title
        // that onPageSelected sets for that index, so taps and swipes end in the same state.
        introduce_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(0);
				introduce_img.setBackgroundResource(R.drawable.groupprofilesel_03);
				feature_img.setBackgroundResource(R.drawable.groupprofile_05);
				contract_img.setBackgroundResource(R.drawable.groupprofile_07);
				introduce_arrow.setVisibility(View.VISIBLE);
				feature_arrow.setVisibility(View.INVISIBLE);
				contract_arrow.setVisibility(View.INVISIBLE);
				wk.setText("集团简介");
			}
		});
        feature_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(1);
				introduce_img.setBackgroundResource(R.drawable.groupprofile_03);
				feature_img.setBackgroundResource(R.drawable.groupprofilesel_05);
				contract_img.setBackgroundResource(R.drawable.groupprofile_07);
				introduce_arrow.setVisibility(View.INVISIBLE);
				feature_arrow.setVisibility(View.VISIBLE);
				contract_arrow.setVisibility(View.INVISIBLE);
				wk.setText("集团特色");
			}
		});
        contract_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(2);
				introduce_img.setBackgroundResource(R.drawable.groupprofile_03);
				feature_img.setBackgroundResource(R.drawable.groupprofile_05);
				contract_img.setBackgroundResource(R.drawable.groupprofilesel_07);
				introduce_arrow.setVisibility(View.INVISIBLE);
				feature_arrow.setVisibility(View.INVISIBLE);
				contract_arrow.setVisibility(View.VISIBLE);
				wk.setText("联系我们");
			}
		});
        rback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CompanyIntroduceActivity.this.finish();
			}
		});
        
        // Without a network no request is sent, so the pages stay empty and only the dialog is
        // shown.
        if(DeviceUtil.isNetworkConnected(CompanyIntroduceActivity.this)){
			// The indicator shown here is dismissed in handler once either result message arrives.
			disProgress();
			showProgress();
			new Thread() {

				public void run() {
					// Every outcome sends exactly one message: 4644 with strResult set on HTTP
					// 200, and 17 on any other status or on an exception.
					Message msg = new Message();
					
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action_flag", "theMore"));
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						// The POST body is a single UTF-8 form field, action_flag=theMore.
						httpRequest.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine().getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

							strResult = EntityUtils.toString(httpResponse.getEntity());
							System.out.println("................"+strResult);
							msg.what = 4644;
							handler.sendMessage(msg);

						} else {
							System.out.println("Error Response: " + httpResponse.getStatusLine().toString());
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						// Runs whether the request succeeded or threw, releasing the client's
						// connections after the message is already queued.
						httpClient.getConnectionManager().shutdown();
					}

				}

			}.start();
		}else{
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a hint to the runtime; it does not force memory to be freed.
		System.gc();
	}
	
	/**
	 * Rebuilds all three pages from introduce, features and listItem; it must run on the main
	 * thread after those fields are set, as handler does. The order of views.add fixes which page
	 * sits at tab index 0, 1 and 2.
	 */
	public void refresh() {
		views.clear();
		// Detaches pages the pager already holds before the list is filled with new views.
		viewPager.removeAllViews();
		LayoutInflater inflaterOne = LayoutInflater.from(this);
		View pageOne = inflaterOne.inflate(R.layout.introduce, null);
		WebView content=(WebView) pageOne.findViewById(R.id.content);
		// A null encoding means the data is not base64; the charset in the MIME type tells the
		// WebView how to read the text.
		content.loadData(introduce, "text/html; charset=UTF-8", null);
		views.add(pageOne);  
		
		LayoutInflater inflaterTwo = LayoutInflater.from(this);
		View pageTwo = inflaterTwo.inflate(R.layout.features, null);
		WebView content2=(WebView) pageTwo.findViewById(R.id.content);
		content2.loadData(features, "text/html; charset=UTF-8", null);
		views.add(pageTwo);  
		
		LayoutInflater inflaterThree = LayoutInflater.from(this);
		View pageThree = inflaterThree.inflate(R.layout.contract, null);
		NewListView listview = (NewListView) pageThree.findViewById(R.id.listview);
		
		adapter=new ContractAdapter(CompanyIntroduceActivity.this,listItem);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position arg2 indexes listItem, which the adapter was built from; a school whose
				// phone is an empty string does nothing when tapped.
				if(!"".equals(listItem.get(arg2).getPhone())){
					dial(listItem.get(arg2).getPhone());
				}
			}
		});
		views.add(pageThree);  
		
		// Setting the adapter again makes the pager instantiate its pages anew from the rebuilt
		// views list.
		viewPager.setAdapter(myAdapter);  
		myAdapter.notifyDataSetChanged();
	}
	   
	/**
	 * Opens the phone's dialer with the number filled in.
	 */
	private void dial(String number) {
		// ACTION_DIAL only fills in the dialer; the user still has to place the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
	
	/**
	 * Keeps the tab row in step with swipes; the two scroll callbacks are left empty.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int id) {
		}
		
		@Override
		public void onPageScrolled(int id,float v,int i2) {
		}
		
		@Override
		public void onPageSelected(int id) {
			currentItem = id;
			// Indexes 0, 1 and 2 match the order in which refresh adds pages to views; any other
			// index changes only currentItem.
			if(id==0){
				introduce_img.setBackgroundResource(R.drawable.groupprofilesel_03);
				feature_img.setBackgroundResource(R.drawable.groupprofile_05);
				contract_img.setBackgroundResource(R.drawable.groupprofile_07);
				introduce_arrow.setVisibility(View.VISIBLE);
				feature_arrow.setVisibility(View.INVISIBLE);
				contract_arrow.setVisibility(View.INVISIBLE);
				wk.setText("集团简介");
			}else if(id==1){
				introduce_img.setBackgroundResource(R.drawable.groupprofile_03);
				feature_img.setBackgroundResource(R.drawable.groupprofilesel_05);
				contract_img.setBackgroundResource(R.drawable.groupprofile_07);
				introduce_arrow.setVisibility(View.INVISIBLE);
				feature_arrow.setVisibility(View.VISIBLE);
				contract_arrow.setVisibility(View.INVISIBLE);
				wk.setText("集团特色");
			}else if(id==2){
				introduce_img.setBackgroundResource(R.drawable.groupprofile_03);
				feature_img.setBackgroundResource(R.drawable.groupprofile_05);
				contract_img.setBackgroundResource(R.drawable.groupprofilesel_07);
				introduce_arrow.setVisibility(View.INVISIBLE);
				feature_arrow.setVisibility(View.INVISIBLE);
				contract_arrow.setVisibility(View.VISIBLE);
				wk.setText("联系我们");
			}

		}
		
	}
	
	/**
	 * Always reports three pages and uses each page's View itself as the key object, which is why
	 * isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter {
				
		@Override
		public int getCount() {
			return 3;
		}

		@Override  
        public boolean isViewFromObject(View arg0, Object arg1) {   
            return arg0 == arg1;   
        }  
		
		@Override  
		public void startUpdate(View arg0) {  
		}  
		
		@Override  
		public Object instantiateItem(View arg0, int arg1) {   
			// Returns null while views is empty, that is, before the first successful response,
			// and for a position equal to views.size(); otherwise it attaches the stored page and
			// returns it as the key.
			if(views.size()==0)return null;
			if(arg1==views.size()) return null;
			((ViewPager) arg0).addView(views.get(arg1));
			return views.get(arg1);
		}
		
		@Override  
        public void destroyItem(View arg0, int arg1, Object arg2) {   
            ((ViewPager) arg0).removeView((View) arg2);   
        }
		
		@Override  
        public void finishUpdate(View arg0) {  
        }

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null keeps no page state across recreation, and restoreState ignores whatever
		 * it is given.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}  
				
	}
	
	/**
	 * Created in a field initializer during activity construction, so it is bound to the main
	 * looper and may touch views when handling the worker's messages.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try {
					JSONObject jo;
					// The response must hold succ and message; if either is missing, a
					// JSONException is thrown and only printed, and the progress indicator is
					// still dismissed below.
					jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						// data is read with getString and parsed again, which works whether the
						// server sends a nested object or a JSON-encoded string; it must contain
						// schools, introduce and features.
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String item = joo.getString("schools");
						introduce = joo.getString("introduce");
						features = joo.getString("features");
						JSONArray ja = new JSONArray(item);
						// Each school becomes one Contract added to both the MainLogic list and
						// listItem. Example: two entries in schools give two list rows, each
						// dialable if its phone is non-empty.
						for (int j = 0; j < ja.length(); j++) {
							JSONObject joooo = (JSONObject) ja.get(j);
							String schoolName = joooo.getString("schoolName");
							String phone=joooo.getString("phone");
							String address=joooo.getString("address");
							Contract contract = new Contract();
							contract.setName(schoolName);
							contract.setPhone(phone);
							contract.setAddress(address);
							MainLogic.getIns().getContract().add(contract);
							listItem.add(contract);
						}
						// Runs only when succ is true, so after a failure toast the pages remain
						// empty.
						refresh();
						
					} else {
						Toast.makeText(CompanyIntroduceActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				disProgress();
			} else if (msg.what == 17) {
				disProgress();
				showDialog("请求超时！");
			} 
		}
	};

	/**
	 * Left empty; this screen does nothing with a selected bitmap.
	 */
	@Override
	public void getSelBitmap(Bitmap bit) {
		
	}  

}
