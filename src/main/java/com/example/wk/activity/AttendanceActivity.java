/*
 * Loads a student attendance list from the server, shows it, lets the user set the attendance type
 * for many students at once and posts the chosen entries back. onCreate calls request(), whose
 * worker thread posts a form to Constant.Root_Url and passes the response text to the handler
 * through the strResult field and a message code. The handler parses that text into Attendance
 * objects, stores them in MainLogic's shared array and only then attaches the adapter to the list.
 * The in, out and commit listeners all read and change that same shared array, so they act on
 * whatever the last successful load stored. Commit uses the same worker-and-handler pattern and
 * passes its payload to the thread through the data field.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.AttendanceAdapter;
import com.example.wk.bean.Attendance;
import com.example.wk.bean.AttendanceCommit;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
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

//学生签到
public class AttendanceActivity extends BaseActivity {
    private ListView list;
    private AttendanceAdapter adapter;
    private Button in;
    private Button out;
    private TextView commit;
    private RelativeLayout rmain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance);
        rmain = (RelativeLayout)findViewById(R.id.rmain);
        list = (ListView)findViewById(R.id.listview);
        // The adapter is built here but attached to the ListView only in the handler, after a
        // successful load has filled the shared array.
        adapter = new AttendanceAdapter(this);
        in = (Button)findViewById(R.id.in);
        out = (Button)findViewById(R.id.out);
        commit = (TextView)findViewById(R.id.commit);

        // The load starts before the listeners are set, so the buttons can be tapped while the
        // response is still pending.
        request();

        // Sets type 0 on every entry whose flag is 0, and entries with any other flag keep their
        // type; for flags [0,1,0], entries 0 and 2 become type 0 and entry 1 is unchanged.
        // notifyDataSetChanged then redraws the rows from the changed objects.
        in.setOnClickListener(new View.OnClickListener() { //在校
            @Override
            public void onClick(View v) {
                for(int i = 0; i < MainLogic.getIns().getAttendance().length; i++){
                    if(MainLogic.getIns().getAttendance()[i].getFlag()==0){
                        MainLogic.getIns().getAttendance()[i].setType(0);
                    }
                    else{
                        MainLogic.getIns().getAttendance()[i].getFlag();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Same pass as the in button but writes type 1, again only on entries whose flag is 0.
        out.setOnClickListener(new View.OnClickListener() { //离校
            @Override
            public void onClick(View v) {
                for(int i = 0; i < MainLogic.getIns().getAttendance().length; i++){
                    if(MainLogic.getIns().getAttendance()[i].getFlag()==0){
                        MainLogic.getIns().getAttendance()[i].setType(1);
                    }
                    else{
                        MainLogic.getIns().getAttendance()[i].getFlag();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Only swaps the pressed background of the child view main; returning false keeps the
        // event going, so the click listener below still runs and closes the screen.
        rmain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if(arg1.getAction()==MotionEvent.ACTION_DOWN){
                    arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt_1);
                }else if(arg1.getAction()==MotionEvent.ACTION_UP){
                    arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt);
                }
                return false;
            }
        });
        rmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() { //确认考勤
            @Override
            public void onClick(View v) {
                Gson gson;
                GsonBuilder builder = new GsonBuilder();
                // With this setting Gson writes only the AttendanceCommit fields marked @Expose.
                builder.excludeFieldsWithoutExposeAnnotation();
                gson = builder.create();
                JSONObject jo = new JSONObject();
                List<AttendanceCommit> attendanceCommits = new ArrayList<AttendanceCommit>();
                // Collects only entries whose choose value is 1. The handler sets choose to 1 on
                // every loaded entry, so all students are sent unless something clears that value.
                for(int j = 0; j < MainLogic.getIns().getAttendance().length; j++){ //遍历list
                    if(MainLogic.getIns().getAttendance()[j].getChoose()==1){ //Choose为1时上传该学生
                        int id = MainLogic.getIns().getAttendance()[j].getId();
                        int type = MainLogic.getIns().getAttendance()[j].getType();
                        AttendanceCommit attendanceCommit = new AttendanceCommit();
                        attendanceCommit.setId(id);
                        attendanceCommit.setType(type);
                        attendanceCommits.add(attendanceCommit); //添加到数组里
                    }
                }
                // The TypeToken keeps the generic List<AttendanceCommit> type, which a plain class
                // literal would lose, for Gson to serialize with.
                Type type = new TypeToken<List<AttendanceCommit>>(){}.getType();
                String beanListToJson = gson.toJson(attendanceCommits, type); //把一个AttendanceCommit集合转换成json数组
                System.out.println(beanListToJson);
                try {
                    // The Gson output is put as a String, so the array arrives as escaped JSON
                    // text inside the object; two chosen entries give {"list":"[{...},{...}]"},
                    // and no chosen entries give {"list":"[]"}.
                    jo.put("list", beanListToJson);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Kept in a field because the anonymous thread below reads it; it is written
                // before start(), so the new thread sees the value.
                data = jo.toString();
                System.out.println(data);
                if(DeviceUtil.isNetworkConnected(AttendanceActivity.this)){
                    disProgress();
                    showProgress();
                    new Thread(){ //子线程
                        public void run() {
                            Message msg = new Message();
                            // Form POST with action_flag toLeaveSchool; a 200 reply stores the
                            // body and sends code 4645, while any other status sends code 17.
                            HttpPost httpRequest = new HttpPost(Constant.Root_Url);
                            List<NameValuePair> param = new ArrayList<NameValuePair>();
                            param.add(new BasicNameValuePair("attendanceIds", data));
                            param.add(new BasicNameValuePair("action_flag", "toLeaveSchool"));//传递请求标记
                            DefaultHttpClient client = new DefaultHttpClient();
                            try {
                                httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
                                HttpResponse httpResponse = client
                                        .execute(httpRequest);
                                System.out.println(httpResponse.getStatusLine().getStatusCode());
                                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                                    strResult = EntityUtils.toString(httpResponse
                                            .getEntity());
                                    System.out.println("................" + strResult);
                                    msg.what = 4645;
                                    handler.sendMessage(msg);
                                } else {
                                    System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
                                    msg.what = 17; // 请求网络 error
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                System.out.println(e.getMessage());
                                msg.what = 17;
                                handler.sendMessage(msg);
                            } finally {
                                // The finally block shuts the client's connection manager down on
                                // every path, including after an exception.
                                client.getConnectionManager().shutdown();
                            }
                        }
                    }.start();
                }
                else{
                    showDialog("无法连接到网络，请检查您的网络环境！");
                }
            }
        });
    }
    /**
     * Written by the worker threads only on a 200 reply and read by the handler; each thread sets
     * it before sending its code, so the handler parses that request's body.
     */
    private String strResult;
    private String data;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages from worker threads are handled on the UI thread where the views may be changed.
     */
    public final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 4644) {
                try {
                    // Both succ and message are read before the branch, so a reply lacking either
                    // throws JSONException; the catch skips the update but disProgress below still
                    // runs.
                    JSONObject jo = new JSONObject(strResult);
                    Boolean succ = jo.getBoolean("succ");
                    String message = jo.getString("message");
                    System.out.println(succ);
                    if (succ) {
                        // data is read as text and parsed again, and list the same way; getString
                        // turns a nested object into its JSON text, so both nested objects and
                        // quoted JSON strings parse.
                        String data = jo.getString("data");
                        JSONObject joo = new JSONObject(data);
                        String listJson = joo.getString("list");
                        JSONArray ja = new JSONArray(listJson);
                        // This builds a new array sized to the response. For example, 30
                        // entries give length 30, and the loop fills index 0 to 29.
                        Attendance[] attendances = new Attendance[ja.length()];
                        // Every element must carry all five keys; one missing key throws out of
                        // the loop, and MainLogic keeps its previous array because setAttendance
                        // is never reached.
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jooo = (JSONObject) ja.get(i);
                            int id = jooo.getInt("id");
                            String name = jooo.getString("studentName");
                            int type = jooo.getInt("attendance");
                            int flag = jooo.getInt("isEnable");
                            String detail = jooo.getString("leaveRecords");
                            Attendance attendance = new Attendance();
                            attendance.setId(id);
                            attendance.setName(name);
                            attendance.setType(type); //签到状态
                            attendance.setFlag(flag);
                            attendance.setDetail(detail);
                            // Choose is set to 1 on every entry so that commit includes every
                            // student by default.
                            attendance.setChoose(1); //默认上传该学生
                            attendances[i] = attendance;
                        }
                        // The shared array is replaced before setAdapter, so the adapter is
                        // attached only once the data for this load is in place.
                        MainLogic.getIns().setAttendance(attendances);
                        list.setAdapter(adapter);
                    } else {
                        Toast.makeText(AttendanceActivity.this, message,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                disProgress();
            } else if (msg.what == 17) {
                disProgress();
                showDialog("请求超时！");
            } else if (msg.what == 4645) {
                try {
                    JSONObject jo = new JSONObject(strResult);
                    Boolean succ = jo.getBoolean("succ");
                    String message = jo.getString("message");
                    System.out.println(succ);
                    // Both branches show the server's message as a toast; succ changes nothing
                    // else here.
                    if (succ) {
                        Toast.makeText(AttendanceActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AttendanceActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                disProgress();
            }
        }
    };

    /**
     * Posts the stored userid (0 when none is stored) with action_flag studentAttendance; a 200
     * reply leads to code 4644 and the list parse, anything else to code 17.
     */
    public void request() { //获取学生考勤列表
        if(DeviceUtil.isNetworkConnected(this)){
            disProgress();
            showProgress();
            new Thread(){ //子线程
                public void run() {
                    Message msg = new Message();
                    HttpPost httpRequest = new HttpPost(Constant.Root_Url);
                    //服务端返回json数据
                    List<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid",0))));
                    param.add(new BasicNameValuePair("action_flag", "studentAttendance"));//传递请求标记
                    DefaultHttpClient client = new DefaultHttpClient();
                    try {
                        httpRequest.setEntity(new UrlEncodedFormEntity(param,
                                "UTF-8"));
                        HttpResponse httpResponse = client
                                .execute(httpRequest);
                        System.out.println(httpResponse.getStatusLine().getStatusCode());
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            strResult = EntityUtils.toString(httpResponse
                                    .getEntity());
                            System.out.println("................" + strResult);
                            msg.what = 4644; //成功返回指定数据
                            handler.sendMessage(msg); //启动显示界面
                        } else {
                            System.out.println("Error Response: "
                                    + httpResponse.getStatusLine().toString());
                            msg.what = 17; // 请求网络 error
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        msg.what = 17;
                        handler.sendMessage(msg);
                    } finally {
                        client.getConnectionManager().shutdown();
                    }
                }
            }.start(); //启动线程
        }
        else{
            showDialog("无法连接到网络，请检查您的网络环境！");
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void getSelBitmap(Bitmap bitmap) {

    }
}
