/*
 * Fetches school and grade lists from a server, shows them as tappable tiles spread over four
 * columns each, and on commit packs them with their selection flags into a JSON string stored in
 * the MainLogic singleton. request() posts on a background thread and stores the body in
 * strResult, then sends a message to handler, which runs handerTextView to parse the reply and
 * rebuild the tiles. Tiles, MainLogic's lists and the commit handler share the same Schools and
 * Grades objects, whose type "0" or "1" marks selection, while id counts the selected tiles.
 * setOAForTeacherViewChangeListener must be called before back or commit is tapped.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendOAForStudentView extends RelativeLayout {

	private Context ctx;
	private RelativeLayout rback;
	/**
	 * Four school columns; tile i goes into column i%4+1, so the tiles fill row by row.
	 */
	private LinearLayout student_lin_school1;
	private LinearLayout student_lin_school2;
	private LinearLayout student_lin_school3;
	private LinearLayout student_lin_school4;
	/**
	 * Grade columns, filled the same way as the school columns.
	 */
	private LinearLayout student_lin_grade1;
	private LinearLayout student_lin_grade2;
	private LinearLayout student_lin_grade3;
	private LinearLayout student_lin_grade4;
	private TextView commit;
	/**
	 * Called without a null check by the back and commit handlers.
	 */
	private OAForTeacherViewChangeListener oaForTeacherViewChangeListener;
    /**
     * Response body written by the worker thread in request() and read by handerTextView once
     * message 0x1224 arrives.
     */
    private String strResult;
    /**
     * Number of tiles now selected: +1 on select, -1 on deselect, reset to 0 on each rebuild;
     * commit needs it nonzero.
     */
    private int id=0;
    private String data;

	public SendOAForStudentView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.ctx=context;
		// Inflated with this view as root, so the findViewById calls below find the layout's
		// children.
		LayoutInflater.from(context).inflate(R.layout.add_oa_for_student, this);
		student_lin_school1=(LinearLayout)findViewById(R.id.student_lin_school1);
		student_lin_school2=(LinearLayout)findViewById(R.id.student_lin_school2);
		student_lin_school3=(LinearLayout)findViewById(R.id.student_lin_school3);
		student_lin_school4=(LinearLayout)findViewById(R.id.student_lin_school4);
		student_lin_grade1=(LinearLayout)findViewById(R.id.student_lin_grade1);
		student_lin_grade2=(LinearLayout)findViewById(R.id.student_lin_grade2);
		student_lin_grade3=(LinearLayout)findViewById(R.id.student_lin_grade3);
		student_lin_grade4=(LinearLayout)findViewById(R.id.student_lin_grade4);
		rback=(RelativeLayout)findViewById(R.id.rback);
		commit=(TextView)findViewById(R.id.commit);
        rback.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the back image while pressed; returning false lets the click listener
				// below still receive the tap.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					v.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7_2);
				}else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					v.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7);
				}
				return false;
			}
		});
		rback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oaForTeacherViewChangeListener.showList();
			}
		});
		
		commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nonzero means at least one school or grade tile is selected; otherwise only a
				// toast is shown.
				if(id!=0){
					//把获取到的schools对象序列化
					GsonBuilder builder = new GsonBuilder();
					// Gson writes only fields marked @Expose, so what each Schools or Grades entry
					// contains depends on those annotations.
					builder.excludeFieldsWithoutExposeAnnotation();
					Gson gson = builder.create();

					JSONObject jo=new JSONObject();
			        JSONObject joo=new JSONObject();
			        List<Schools> schools=new ArrayList<Schools>();
			        
			        // Copies every school, selected or not, with its id, name and type flag; the
			        // receiver tells selected ones by type "1".
			        for(int j=0;j<MainLogic.getIns().getSchools().size();j++ )
			        {
			        	int id=MainLogic.getIns().getSchools().get(j).getId();
			        	String name=MainLogic.getIns().getSchools().get(j).getName();
			        	String types=MainLogic.getIns().getSchools().get(j).getType();
			        	Schools school=new Schools();
			        	school.setId(id);
			        	school.setName(name);
			        	school.setType(types);
			        	schools.add(school);
			        }
			        
			        Type type = new TypeToken<List<Schools>>(){}.getType();
			        String beanListToJson1 = gson.toJson(schools, type);
			        System.out.println(beanListToJson1);
			        try {
						// The list goes in as a JSON text string, not an array, so it ends up
						// quoted inside joo.
						joo.put("school", beanListToJson1);//学校信息
					} catch (JSONException e) {
						e.printStackTrace();
					}
			        
			        //序列化grades对象
			        List<Grades> grades=new ArrayList<Grades>();
			        for(int j=0;j<MainLogic.getIns().getGrades().size();j++ )
			        {
			        	String name=MainLogic.getIns().getGrades().get(j).getName();
			        	String types=MainLogic.getIns().getGrades().get(j).getType();
			        	Grades grade=new Grades();
			        	grade.setName(name);
				        grade.setType(types);
			        	grades.add(grade);
			        }
			        
			        Type type2 = new TypeToken<List<Schools>>(){}.getType();
			        String beanListToJson2 = gson.toJson(grades, type2);
			        System.out.println(beanListToJson2);
			        
			        try {
						joo.put("grade", beanListToJson2);//年级信息
						// parent also holds joo as text, giving nested strings such as
						// {"parent":"{\"school\":\"[...]\",\"grade\":\"[...]\"}"}.
						jo.put("parent", joo.toString());
					}catch (JSONException e) {
						e.printStackTrace();
					}
					data=jo.toString();
					System.out.println(data);
	
					// Stored on the singleton for the screen that showAdd brings up.
					MainLogic.getIns().setData(data);
					oaForTeacherViewChangeListener.showAdd();
				}else{
					Toast.makeText(ctx, "未选择发送对象", Toast.LENGTH_SHORT).show();
				}
					
			}
		});
		
	}

	public void setOAForTeacherViewChangeListener(
			OAForTeacherViewChangeListener oaForTeacherViewChangeListener) {
		this.oaForTeacherViewChangeListener=oaForTeacherViewChangeListener;
	}
	
	//请求数据的连接线程
	
	public void request()
	{
		// Without a network connection no thread starts and only a dialog is shown.
		if(DeviceUtil.isNetworkConnected(ctx)){
			((BaseActivity) ctx).disProgress();
		    ((BaseActivity) ctx).showProgress();
		    
		    // The HTTP call runs off the calling thread; results return only through handler
		    // messages.
		    new Thread()
	        {
	        	@Override
	        	public void run() {
	        		Message msg=new Message();
	        		HttpPost httpRequest = new HttpPost(Constant.Root1);
			        List<NameValuePair> param = new ArrayList<NameValuePair>();
			        // The request body is one URL-encoded UTF-8 form field,
			        // action_flag=getStudentOA.
			        param.add(new BasicNameValuePair("action_flag","getStudentOA"));
			  
			        HttpClient httpClient = new DefaultHttpClient();
			        try{
			        	httpRequest.setEntity(new UrlEncodedFormEntity(param,"UTF-8"));
			            HttpResponse httpResponse = httpClient.execute(httpRequest);
			            System.out.println(httpResponse.getStatusLine().getStatusCode());
			           
			            // Only status 200 reads the body and sends 0x1224; other statuses and any
			            // exception send 0x0011.
			            if(httpResponse.getStatusLine().getStatusCode()==200){
			            	
			            	strResult = EntityUtils.toString(httpResponse.getEntity());
				            System.out.println("................"+strResult);
				           
				            msg.what=0x1224;
			            	handler.sendMessage(msg);
			           }else{
			        	   System.out.println("Error Response: "+httpResponse.getStatusLine().toString()); 
				           msg.what=0x0011;
				           handler.sendMessage(msg);
			            }
			          
			        }catch(Exception e)
			        {
			        	
			        	System.out.println(e.getMessage());
			        	msg.what=0x0011;
			        	handler.sendMessage(msg);
			        }finally{
			        	// Runs on every path, so the client's connections are released even after
			        	// an exception.
			        	httpClient.getConnectionManager().shutdown();
			        }
			        
	        	}
	        }.start();
	       
		}else{
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
			
		}
	}
	
	/**
	 * Built when the view is constructed, so it is bound to the Looper of the constructing thread
	 * and handles the worker's messages there.
	 */
	public final Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 0x1224 parses strResult and rebuilds the tiles before hiding the progress; 0x0011
			// hides it and shows a timeout dialog.
			if(msg.what==0x1224)
            {
            	handerTextView();
            	((BaseActivity) ctx).disProgress();
            }else if(msg.what==0x0011)
            {
                ((BaseActivity) ctx).disProgress();
            	((BaseActivity)ctx).showDialog("请求超时！");
            }
	}};
	
	private void handerTextView() {
		try {
			// Expects {"succ":..., "message":..., "data":...}; a missing key throws JSONException,
			// which abandons the whole update.
			JSONObject jo=new JSONObject(strResult);
			Boolean succ=jo.getBoolean("succ");
			String message=jo.getString("message");
			int j,i;
			System.out.println(succ);
			if(succ)
			{
				// data is read as text and parsed again, and inside it school and grade are
				// handled the same way.
				String data=jo.getString("data");
			     JSONObject joo=new JSONObject(data);
			     String school=joo.getString("school");
			     // Cleared before refilling, so each successful reply replaces the lists rather
			     // than appending to them.
			     MainLogic.getIns().getSchools().clear();//先清空数据
			     JSONArray ja=new JSONArray(school);
			     for(j=0;j<ja.length();j++)
			     {
			    	JSONObject schoolJson=(JSONObject) ja.get(j);
			        int id=schoolJson.getInt("id");
			        // Display name comes from minName; every school starts unselected with type
			        // "0".
			        String name=schoolJson.getString("minName");
			        Schools schools=new Schools();
			        schools.setId(id);
			        schools.setName(name);
			        schools.setType("0");
			        MainLogic.getIns().getSchools().add(schools);
			        
			     }
			     String grade=joo.getString("grade");
			     MainLogic.getIns().getGrades().clear();
			     JSONArray jar=new JSONArray(grade);
			     
			     for(i=0;i<jar.length();i++)
			     {
                    Grades grades=new Grades();
                    // The grade array holds plain strings, used as the names.
                    grades.setName(jar.getString(i));
                    grades.setType("0");
                    MainLogic.getIns().getGrades().add(grades);
			     }
			     //动态创建TextView
			     student_lin_school1.removeAllViews();
			     student_lin_school2.removeAllViews();
			     student_lin_school3.removeAllViews();
			     student_lin_school4.removeAllViews();
			     student_lin_grade1.removeAllViews();
			     student_lin_grade2.removeAllViews();
			     student_lin_grade3.removeAllViews();
			     student_lin_grade4.removeAllViews();
			     // Every tile rebuilt below starts unselected, so the count starts again from
			     // zero.
			     id=0;// 重建的都是未选中的
			     LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			     // One params object with a 20 top margin, applied only from the fifth tile on, so
			     // the first row keeps its default spacing.
			     lp.topMargin=20;//设置上边距
			     
			    for(i=0;i<MainLogic.getIns().getSchools().size();i++)
			    {
			        final TextView t1=new TextView(ctx);
			        t1.setText(MainLogic.getIns().getSchools().get(i).getName());//设置TextView的内容
			        // The tag is the same Schools object held in MainLogic's list, so toggling its
			        // type changes what commit later sends.
			        t1.setTag(MainLogic.getIns().getSchools().get(i));//设置TextView的Tag,是学校对象
			        t1.setTextColor(Color.parseColor("#000000"));
			        t1.setBackgroundResource(R.drawable.namelist_add_08);
			        t1.setGravity(Gravity.CENTER);
			        t1.setTextSize(16);
			        // Example: i=6 gives 6%4=2, so the tile goes into the third column as its
			        // second entry.
			        if(i%4==0){
			        	student_lin_school1.addView(t1);//动态添加TextView
			        }else if(i%4==1){
			        	student_lin_school2.addView(t1);//动态添加TextView
			        }else if(i%4==2){
			        	student_lin_school3.addView(t1);//动态添加TextView
			        }else if(i%4==3){
			        	student_lin_school4.addView(t1);//动态添加TextView
			        }
			      
			        // i>3 means the tile sits in the second row or lower; i=4 is the first such
			        // tile.
			        if(i>3)
					{
			        	t1.setLayoutParams(lp);
					}
			       
			       t1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(t1.getTag()!=null)
						{
							 Schools schools=(Schools) t1.getTag();
						     // Flips between type "0" (black text, plain background) and "1"
						     // (white text, selected background), moving id by one to match.
						     if("0".equals(schools.getType()))
						     {
						     	schools.setType("1");//设置type值为1
						        //选中状态
						        t1.setTextColor(Color.parseColor("#ffffff"));
						        t1.setBackgroundResource(R.drawable.namelist_addsel_08);
						        id++;//选项有，不为空
						     }else
						     {
						    	 schools.setType("0");//设置type值为0
							     //未选中状态
							     t1.setTextColor(Color.parseColor("#000000"));
							     t1.setBackgroundResource(R.drawable.namelist_add_08);
							     id--;//删除一项选项，若为0，则未选择
						     }
						}
					}
				});
			  }//end 添加学校
			    
			 for(i=0;i<MainLogic.getIns().getGrades().size();i++)
			 {
		        final TextView t1=new TextView(ctx);
		        t1.setText(MainLogic.getIns().getGrades().get(i).getName());
		        // As with schools, the tag is the list's own Grades object, so toggling edits the
		        // data commit reads.
		        t1.setTag(MainLogic.getIns().getGrades().get(i));//设置TextView的Tag,是Grades对象
		        t1.setTextColor(Color.parseColor("#000000"));
		        t1.setBackgroundResource(R.drawable.namelist_add_08);
		        t1.setGravity(Gravity.CENTER);
		        t1.setTextSize(16);
		        if(i%4==0){
		        	student_lin_grade1.addView(t1);
		        }else if(i%4==1){
		        	student_lin_grade2.addView(t1);
		        }else if(i%4==2){
		        	student_lin_grade3.addView(t1);
		        }else if(i%4==3){
		        	student_lin_grade4.addView(t1);
		        }
			    // Same row rule as the school tiles: only tiles from index 4 on get the top
			    // margin.
			    if(i>3)
				{
		        	t1.setLayoutParams(lp);
				}
		       
		       t1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(t1.getTag()!=null)
					{
						Grades grades=(Grades) t1.getTag();
						// Same toggle as for schools; each grade selection also counts towards id.
						if("0".equals(grades.getType()))
						{
							grades.setType("1");
							 t1.setTextColor(Color.parseColor("#ffffff"));
						     t1.setBackgroundResource(R.drawable.namelist_addsel_08);
						     id++;//选择选项，不为空
						}else
						{
							grades.setType("0");
							//未选中状态
						    t1.setTextColor(Color.parseColor("#000000"));
						    t1.setBackgroundResource(R.drawable.namelist_add_08);
						   id--;
						 }
					 }
				}
			});	
		  }//end添加年级
			     
			}else
				Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
		  
		} catch (JSONException e) {
			// A parse failure is only printed; if it happens before removeAllViews, the old tiles
			// stay on screen.
			e.printStackTrace();
		}
	    
	    
	}

	

}
