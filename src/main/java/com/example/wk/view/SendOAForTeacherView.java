/*
 * Shows a picker of OA message recipients and turns the choices into one JSON payload. request()
 * fetches schools, grades and user phones on a worker thread. The handler then passes the response
 * to handerTextView, which refills the shared MainLogic lists and rebuilds four sections of toggle
 * chips, each spread over four column layouts. Each chip flips a "0"/"1" type on the bean in its
 * tag and moves the id counter, and commit serializes those same MainLogic lists, stores the
 * result in MainLogic and hands off to the listener. The context must be a BaseActivity, and the
 * listener must be set before the back or commit button is tapped.
 */
package com.example.wk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.R;
import com.example.wk.bean.Grades;
import com.example.wk.bean.Schools;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.OAForTeacherViewChangeListener;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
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

public class SendOAForTeacherView extends RelativeLayout{
	private Context ctx;
	/**
	 * Four column containers per section; the chip at index i of a section is added to column i %
	 * 4, counting from 1.
	 */
	private LinearLayout head_lin1,head_lin2,head_lin3,head_lin4;
	private LinearLayout teacher_lin_school1,teacher_lin_school2,teacher_lin_school3,teacher_lin_school4;
	private LinearLayout teacher_lin_grade1,teacher_lin_grade2,teacher_lin_grade3,teacher_lin_grade4;
	private LinearLayout other_lin1,other_lin2,other_lin3,other_lin4;
	private TextView staff_content;
	private RelativeLayout rback;
	private TextView commit;
	private OAForTeacherViewChangeListener oaForTeacherViewChangeListener;
	/**
	 * Raw body of the last 200 response. The worker thread writes it before posting its message,
	 * and handerTextView reads it on the handler's thread.
	 */
	private String strResult;
	/**
	 * Count of currently selected toggles, including the staff switch: +1 on select, -1 on
	 * deselect. Commit refuses to build a payload while it is zero.
	 */
	private int id=0;
	/**
	 * Last payload built by commit; also handed to MainLogic.setData.
	 */
	private String data;
	public SendOAForTeacherView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx=context;
		LayoutInflater.from(context).inflate(R.layout.add_oa_for_teacher, this);
		
		head_lin1=(LinearLayout) findViewById(R.id.head_lin1);
		head_lin2=(LinearLayout) findViewById(R.id.head_lin2);
		head_lin3=(LinearLayout) findViewById(R.id.head_lin3);
		head_lin4=(LinearLayout) findViewById(R.id.head_lin4);
		
		teacher_lin_school1=(LinearLayout) findViewById(R.id.teacher_lin_school1);
		teacher_lin_school2=(LinearLayout) findViewById(R.id.teacher_lin_school2);
		teacher_lin_school3=(LinearLayout) findViewById(R.id.teacher_lin_school3);
		teacher_lin_school4=(LinearLayout) findViewById(R.id.teacher_lin_school4);
		
		teacher_lin_grade1=(LinearLayout) findViewById(R.id.teacher_lin_grade1);
		teacher_lin_grade2=(LinearLayout) findViewById(R.id.teacher_lin_grade2);
		teacher_lin_grade3=(LinearLayout) findViewById(R.id.teacher_lin_grade3);
		teacher_lin_grade4=(LinearLayout) findViewById(R.id.teacher_lin_grade4);
		
		other_lin1=(LinearLayout) findViewById(R.id.other_lin1);
		other_lin2=(LinearLayout) findViewById(R.id.other_lin2);
		other_lin3=(LinearLayout) findViewById(R.id.other_lin3);
		other_lin4=(LinearLayout) findViewById(R.id.other_lin4);
		staff_content=(TextView) findViewById(R.id.staff_content);
		
		
		rback=(RelativeLayout) findViewById(R.id.rback);
		
		commit=(TextView) findViewById(R.id.commit);
		
		// Swaps the back icon between its pressed and normal background on down and up. Returning
		// false leaves the event unconsumed, so the click listener below still fires.
		rback.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction()==MotionEvent.ACTION_DOWN){
					arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7_2);
				}else if(arg1.getAction()==MotionEvent.ACTION_UP){
					arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7);
				}
				return false;
			}
		});
		
		rback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Throws NullPointerException if setOAForTeacherViewChangeListener was never
				// called.
				oaForTeacherViewChangeListener.showList();
			}
		});
		
		// The staff switch keeps its state as a "0"/"1" string tag rather than on a bean, and
		// commit sends that tag as the staff value.
		staff_content.setTag("0");
		staff_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(staff_content.getTag().toString().equals("0")){
					staff_content.setTag("1");
					staff_content.setTextColor(Color.parseColor("#ffffff"));
					staff_content.setBackgroundResource(R.drawable.namelist_addsel_08);
					id++;
				}else{
					staff_content.setTag("0");
					staff_content.setTextColor(Color.parseColor("#000000"));
					staff_content.setBackgroundResource(R.drawable.namelist_add_08);
					id--;
				}
			}
		});
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Example: with only the staff switch on, id is 1 and the payload is built.
				// Turning the switch off again brings id back to 0, and a toast is shown instead.
				if(id!=0){
				
				GsonBuilder builder = new GsonBuilder();
			    // With this setting, Gson writes only the fields marked @Expose in Schools and
			    // Grades.
			    builder.excludeFieldsWithoutExposeAnnotation();
			    Gson gson = builder.create();	
			    JSONObject jo=new JSONObject();
			    JSONObject joo=new JSONObject();
			     
			    try {
			    	jo.put("staff", staff_content.getTag().toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			    
			    // Copies id, name and type of each head entry into fresh beans. The loop-local id
			    // shadows the counter field, so the selection count is not changed here.
			    List<Schools> schools=new ArrayList<Schools>();
			    for(int j=0;j<MainLogic.getIns().getSchools().size();j++){
			    	int id=MainLogic.getIns().getSchools().get(j).getId();
				    String name=MainLogic.getIns().getSchools().get(j).getName();
				    String type=MainLogic.getIns().getSchools().get(j).getType();
				    Schools school=new Schools();
				    school.setId(id);
				    school.setName(name);
				    school.setType(type);
				    schools.add(school);
			    }
			    
			    // The list is serialized to text and put under "head" as a string value, so the
			    // receiver gets nested JSON text rather than a JSON array.
			    Type type=new TypeToken<List<Schools>>() {}.getType();
			    String strJson=gson.toJson(schools, type);
			    System.out.println(strJson);
			    try {
			    	jo.put("head", strJson);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			    
			    
			    List<Schools> schools1=new ArrayList<Schools>();
			    for(int j=0;j<MainLogic.getIns().getSchools1().size();j++){
			    	int id=MainLogic.getIns().getSchools1().get(j).getId();
				    String name=MainLogic.getIns().getSchools1().get(j).getName();
				    String types=MainLogic.getIns().getSchools1().get(j).getType();
				    Schools school=new Schools();
				    school.setId(id);
				    school.setName(name);
				    school.setType(types);
				    schools1.add(school);
			    }
			    
			    Type type1=new TypeToken<List<Schools>>() {}.getType();
			    String strJson1=gson.toJson(schools1, type1);
			    System.out.println(strJson1);
			    try {
			    	// The school and grade lists go into joo, which is stored under "teacher" only
			    	// after both are in it.
			    	joo.put("school", strJson1);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			    
			    
			    List<Grades> grades=new ArrayList<Grades>();
			    for(int j=0;j<MainLogic.getIns().getGrades().size();j++){
				    String name=MainLogic.getIns().getGrades().get(j).getName();
				    String types=MainLogic.getIns().getGrades().get(j).getType();
				    Grades grade=new Grades();
				    grade.setName(name);
				    grade.setType(types);
				    grades.add(grade);
			    }
			    
			    Type type2=new TypeToken<List<Schools>>() {}.getType();
			    String strJson2=gson.toJson(grades, type2);
			    System.out.println(strJson2);
			    try {
			    	joo.put("grade", strJson2);
			    	// If putting "grade" throws, this line is skipped and the payload has no
			    	// "teacher" key.
			    	jo.put("teacher", joo.toString());
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			    
			    
			    List<Schools> schools2=new ArrayList<Schools>();
			    for(int j=0;j<MainLogic.getIns().getSchools2().size();j++){
			    	int id=MainLogic.getIns().getSchools2().get(j).getId();
				    String name=MainLogic.getIns().getSchools2().get(j).getName();
				    String types=MainLogic.getIns().getSchools2().get(j).getType();
				    Schools school=new Schools();
				    school.setId(id);
				    school.setName(name);
				    school.setType(types);
				    schools2.add(school);
			    }
			    
			    Type type3=new TypeToken<List<Schools>>() {}.getType();
			    String strJson3=gson.toJson(schools2, type3);
			    System.out.println(strJson3);
			    try {
			    	jo.put("other", strJson3);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			    // Resulting shape: keys staff, head, teacher and other, every value a string. The
			    // teacher value is itself JSON text with school and grade keys.
			    data=jo.toString();
			    
			    System.out.println(data);
			    
			    // The payload and the "push" flag are stored before showAdd is called, so they are
			    // already in place when the listener runs.
			    MainLogic.getIns().setData(data);
			    Constant.oaSend="push";
			    
				oaForTeacherViewChangeListener.showAdd();
			
			}else{
				Toast.makeText(ctx, "未选择发送对象", Toast.LENGTH_SHORT).show();
			}
			      
			}
		});
	}
	
	/**
	 * Must be called before the user taps back or commit, since both click handlers call this
	 * listener without a null check.
	 */
	public void setOAForTeacherViewChangeListener(
			OAForTeacherViewChangeListener oaForTeacherViewChangeListener) {
		this.oaForTeacherViewChangeListener = oaForTeacherViewChangeListener;
	}
	
	public void request(){
		// Without a network connection it only shows a dialog and starts no thread.
		if(DeviceUtil.isNetworkConnected(ctx)){
			((BaseActivity)ctx).disProgress();
			((BaseActivity)ctx).showProgress();
			// The HTTP call runs off the calling thread, and its outcome comes back only through
			// handler messages.
			new Thread() {
				@Override
				public void run() {
					// A single Message is used by whichever branch runs: what is 4644 after a 200
					// response, and 17 for any other status or any exception.
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root1);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The form body holds the single field action_flag=getTeacherOA, encoded as
					// UTF-8.
					param.add(new BasicNameValuePair("action_flag","getTeacherOA"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,"UTF-8"));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine().getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
							// strResult is assigned before sendMessage so the handler sees the new
							// body when it runs.
							strResult =EntityUtils.toString(httpResponse.getEntity());
							System.out.println("................"+strResult);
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
						// Runs on every path and releases the client's connections after the
						// message has been queued.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
			
		}else{
			((BaseActivity)ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
	/**
	 * Expects {succ, message, data}, where data is JSON text with school, grade and user arrays.
	 * "message" must be present even on success, because getString throws JSONException for a
	 * missing key and the catch then skips everything after it.
	 */
	private void handerTextView() {
		try {
			JSONObject jo=new JSONObject(strResult);
			Boolean succ=jo.getBoolean("succ");
			String message=jo.getString("message");
			System.out.println(succ);
			if(succ){
				String data=jo.getString("data");
				JSONObject joo=new JSONObject(data);
				String school=joo.getString("school");
				// The three school lists are cleared together and refilled from the same array, so
				// their sizes and order stay in step.
				MainLogic.getIns().getSchools().clear();
				MainLogic.getIns().getSchools1().clear();
				MainLogic.getIns().getSchools2().clear();
				JSONArray ja=new JSONArray(school);
				for(int j=0;j<ja.length();j++){
					JSONObject joooo=(JSONObject) ja.get(j);
					int id=joooo.getInt("id");
					String minName=joooo.getString("minName");
					
					// Each server entry becomes three separate beans, one per section, all
					// starting at "0". Selecting a school in one section therefore changes only
					// the bean tagged on that section's chip.
					Schools schools=new Schools();//head
					schools.setId(id);
					schools.setName(minName);
					schools.setType("0");
					
					Schools schools1=new Schools();//teacher_school
					schools1.setId(id);
					schools1.setName(minName);
					schools1.setType("0");
					
					Schools schools2=new Schools();//other
					schools2.setId(id);
					schools2.setName(minName);
					schools2.setType("0");
					
					MainLogic.getIns().getSchools().add(schools);
					MainLogic.getIns().getSchools1().add(schools1);
					MainLogic.getIns().getSchools2().add(schools2);
					
					
				}
				
				String grade=joo.getString("grade");
				MainLogic.getIns().getGrades().clear();
				JSONArray jar=new JSONArray(grade);
				for(int i=0;i<jar.length();i++){
					Grades grades=new Grades();
					// Grades arrive as a plain array of names, and each name becomes an unselected
					// bean.
					grades.setName(jar.getString(i));
					grades.setType("0");
					MainLogic.getIns().getGrades().add(grades);
				}
				
				String user=joo.getString("user");
				JSONArray jars=new JSONArray(user);
				// The users array is replaced by one sized to the response and filled with each
				// entry's phone.
				MainLogic.getIns().setUsers(new String[jars.length()]);
				for(int i=0;i<jars.length();i++){
					JSONObject jooo=(JSONObject) jars.get(i);
					MainLogic.getIns().getUsers()[i]=jooo.getString("phone");
					System.out.println(MainLogic.getIns().getUsers()[i]);
				}
				
				// All sixteen columns are emptied before the rebuild, so a repeated request does
				// not duplicate chips.
				head_lin1.removeAllViews();
				head_lin2.removeAllViews();
				head_lin3.removeAllViews();
				head_lin4.removeAllViews();
				
				teacher_lin_school1.removeAllViews();
				teacher_lin_school2.removeAllViews();
				teacher_lin_school3.removeAllViews();
				teacher_lin_school4.removeAllViews();
				
				teacher_lin_grade1.removeAllViews();
				teacher_lin_grade2.removeAllViews();
				teacher_lin_grade3.removeAllViews();
				teacher_lin_grade4.removeAllViews();
				
				other_lin1.removeAllViews();
				other_lin2.removeAllViews();
				other_lin3.removeAllViews();
				other_lin4.removeAllViews();
				// Example: with the staff switch on and three chips selected before a refresh, id
				// becomes 1 afterwards, because the old chips and their beans are gone.
				id="1".equals(staff_content.getTag())?1:0;// 重建的都是未选中的，只剩员工开关
				
				@SuppressWarnings("deprecation")
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// One params object with a 20 px top margin is shared by every chip from index 4
				// on, in all four sections.
				lp.topMargin=20;
				for(int i=0;i<MainLogic.getIns().getSchools().size();i++){
					final TextView t1=new TextView(ctx);
					t1.setText(MainLogic.getIns().getSchools().get(i).getName());
					t1.setTag(MainLogic.getIns().getSchools().get(i));
					t1.setTextColor(Color.parseColor("#000000"));
					t1.setBackgroundResource(R.drawable.namelist_add_08);
					t1.setGravity(Gravity.CENTER);
					t1.setTextSize(16);
					// Example: six schools land in columns 1,2,3,4,1,2. Indexes 4 and 5 are the
					// second chip in columns 1 and 2 and get the margin below. Indexes 0 to 3 keep
					// default params with no margin.
					if(i%4==0){
						head_lin1.addView(t1);
					}else if(i%4==1){
						head_lin2.addView(t1);
					}else if(i%4==2){
						head_lin3.addView(t1);
					}else if(i%4==3){
						head_lin4.addView(t1);
					}
					if(i>3){
						t1.setLayoutParams(lp);
					}
					// Flips the tagged bean's type between "0" and "1", which is what commit later
					// serializes, and keeps id in step with it.
					t1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(t1.getTag()!=null){
								Schools schools=(Schools) t1.getTag();
								if("0".equals(schools.getType())){
									schools.setType("1");
									t1.setTextColor(Color.parseColor("#ffffff"));
									t1.setBackgroundResource(R.drawable.namelist_addsel_08);
									id++;
								}else{
									schools.setType("0");
									t1.setTextColor(Color.parseColor("#000000"));
									t1.setBackgroundResource(R.drawable.namelist_add_08);
									id--;
								}
								
							}
						}
					});
					
				}
				// Same layout and toggle logic as the head section, using getSchools1 and the
				// teacher_lin_school columns.
				for(int i=0;i<MainLogic.getIns().getSchools1().size();i++){
					final TextView t1=new TextView(ctx);
					t1.setText(MainLogic.getIns().getSchools1().get(i).getName());
					t1.setTag(MainLogic.getIns().getSchools1().get(i));
					t1.setTextColor(Color.parseColor("#000000"));
					t1.setBackgroundResource(R.drawable.namelist_add_08);
					t1.setGravity(Gravity.CENTER);
					t1.setTextSize(16);
					if(i%4==0){
						teacher_lin_school1.addView(t1);
					}else if(i%4==1){
						teacher_lin_school2.addView(t1);
					}else if(i%4==2){
						teacher_lin_school3.addView(t1);
					}else if(i%4==3){
						teacher_lin_school4.addView(t1);
					}
					if(i>3){
						t1.setLayoutParams(lp);
					}
					t1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(t1.getTag()!=null){
								Schools schools=(Schools) t1.getTag();
								if("0".equals(schools.getType())){
									schools.setType("1");
									t1.setTextColor(Color.parseColor("#ffffff"));
									t1.setBackgroundResource(R.drawable.namelist_addsel_08);
									id++;
								}else{
									schools.setType("0");
									t1.setTextColor(Color.parseColor("#000000"));
									t1.setBackgroundResource(R.drawable.namelist_add_08);
									id--;
								}
							}
						}
					});
					
				}
				// Grade chips carry Grades beans in their tags, so their click handler casts to
				// Grades instead of Schools.
				for(int i=0;i<MainLogic.getIns().getGrades().size();i++){
					final TextView t1=new TextView(ctx);
					t1.setText(MainLogic.getIns().getGrades().get(i).getName());
					t1.setTag(MainLogic.getIns().getGrades().get(i));
					t1.setTextColor(Color.parseColor("#000000"));
					t1.setBackgroundResource(R.drawable.namelist_add_08);
					t1.setGravity(Gravity.CENTER);
					t1.setTextSize(16);
					if(i%4==0){
						teacher_lin_grade1.addView(t1);
					}else if(i%4==1){
						teacher_lin_grade2.addView(t1);
					}else if(i%4==2){
						teacher_lin_grade3.addView(t1);
					}else if(i%4==3){
						teacher_lin_grade4.addView(t1);
					}
					if(i>3){
						t1.setLayoutParams(lp);
					}
					t1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(t1.getTag()!=null){
								Grades grades=(Grades) t1.getTag();
								if("0".equals(grades.getType())){
									grades.setType("1");
									t1.setTextColor(Color.parseColor("#ffffff"));
									t1.setBackgroundResource(R.drawable.namelist_addsel_08);
									id++;
								}else{
									grades.setType("0");
									t1.setTextColor(Color.parseColor("#000000"));
									t1.setBackgroundResource(R.drawable.namelist_add_08);
									id--;
								}
							}
						}
					});
					
				}
				// Other section, built from getSchools2 into the other_lin columns with the same
				// toggle logic.
				for(int i=0;i<MainLogic.getIns().getSchools2().size();i++){
					final TextView t1=new TextView(ctx);
					t1.setText(MainLogic.getIns().getSchools2().get(i).getName());
					t1.setTag(MainLogic.getIns().getSchools2().get(i));
					t1.setTextColor(Color.parseColor("#000000"));
					t1.setBackgroundResource(R.drawable.namelist_add_08);
					t1.setGravity(Gravity.CENTER);
					t1.setTextSize(16);
					if(i%4==0){
						other_lin1.addView(t1);
					}else if(i%4==1){
						other_lin2.addView(t1);
					}else if(i%4==2){
						other_lin3.addView(t1);
					}else if(i%4==3){
						other_lin4.addView(t1);
					}
					if(i>3){
						t1.setLayoutParams(lp);
					}
					t1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(t1.getTag()!=null){
								Schools schools=(Schools) t1.getTag();
								if("0".equals(schools.getType())){
									schools.setType("1");
									t1.setTextColor(Color.parseColor("#ffffff"));
									t1.setBackgroundResource(R.drawable.namelist_addsel_08);
									id++;
								}else{
									schools.setType("0");
									t1.setTextColor(Color.parseColor("#000000"));
									t1.setBackgroundResource(R.drawable.namelist_add_08);
									id--;
								}
							}
						}
					});
					
				}
				// the server message is only shown when the request did not succeed
				return;
			}
			Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			// A malformed body or missing key lands here. Only the stack trace is printed and no
			// toast is shown, and the lists can be left partly refilled if the failure happens
			// mid-loop.
			e.printStackTrace();
		}
	}
	/**
	 * Built during construction with the no-argument Handler constructor. It is therefore bound to
	 * the Looper of the constructing thread, and handleMessage runs there, not on the worker
	 * thread.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 4644 parses and rebuilds before hiding the progress indicator. 17 hides it and shows
			// an error dialog. Any other what value is ignored.
			if(msg.what==4644){
				handerTextView();
				((BaseActivity)ctx).disProgress();
			}else if(msg.what==17){
				((BaseActivity)ctx).disProgress();
				((BaseActivity)ctx).showDialog("请求超时！");
			}
		}
	};
}
