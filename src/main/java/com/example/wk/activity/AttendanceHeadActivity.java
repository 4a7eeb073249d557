/*
 * Shows attendance counts for one class, or for the whole school, with today's date in the title.
 * onCreate reads the class id and display name from the Intent, fills the title and date, then
 * calls request(). The worker thread started there posts a form to Constant.Root_Url, stores the
 * reply body in strResult and messages the handler, which runs on the UI thread. The handler fills
 * the five count views from the reply or shows the server's message or a timeout dialog.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;
import com.example.wk.util.Week;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

//考勤统计
public class AttendanceHeadActivity extends BaseActivity {
    private RelativeLayout rback;
    /**
     * Class id from the Intent extra id, 0 when absent; it is sent as classId unless the name
     * selects the whole-school request.
     */
    private int id;
    private String name = "";

    private TextView count;
    private TextView time;
    private TextView in;
    private TextView sick;
    private TextView trouble;
    private TextView out;
    private TextView sum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendancehead);
        rback = (RelativeLayout)findViewById(R.id.rback);
        count = (TextView)findViewById(R.id.count);
        time = (TextView)findViewById(R.id.time);
        in = (TextView)findViewById(R.id.in);
        sick = (TextView)findViewById(R.id.sick);
        trouble = (TextView)findViewById(R.id.trouble);
        out = (TextView)findViewById(R.id.out);
        sum = (TextView)findViewById(R.id.sum);
        id = getIntent().getIntExtra("id", 0);
        // Replaces the default "" with the extra; request() compares this value to choose which
        // parameters to send.
        name = getIntent().getStringExtra("name");
        count.setText(name + "统计");

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.MONTH counts from 0, hence the +1. The text is unpadded, so month 3 day 5 gives
        // year-3-5; SimpleDateFormat still parses the single digits against MM and dd, giving
        // midnight of that day for Week.getWeekOfDate.
        String s = cal.get(Calendar.YEAR)+"-"+String.valueOf(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
        Date date = null;
        try {
            date = fmt.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // For month 3 day 5 the title reads 3月5日, followed by whatever Week.getWeekOfDate returns
        // for the parsed date.
        time.setText(""+String.valueOf(cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.DAY_OF_MONTH)+"日"+Week.getWeekOfDate(date));

        request(); //请求统计数据

        // Only swaps the pressed background of the child view back; returning false lets the click
        // listener below run and close the screen.
        rback.setOnTouchListener(new View.OnTouchListener() {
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
        rback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Set by the worker thread only on a 200 reply and before it sends code 4644, so the handler
     * parses the body of that request.
     */
    private String strResult;
    /**
     * Handles only codes 4644 and 17; both branches call disProgress, so the progress shown by
     * request() is cleared on every outcome.
     */
    public final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 4644) {
                try {
                    JSONObject jo = new JSONObject(strResult);
                    Boolean succ = jo.getBoolean("succ");
                    String message = jo.getString("message");
                    System.out.println(succ);
                    // A failed reply shows the server's message and leaves the counts as they
                    // were; message is read first, so it must be present even on success.
                    if (!succ) {
                        Toast.makeText(AttendanceHeadActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        String data = jo.getString("data");
                        JSONObject joo = new JSONObject(data);
                        String inSchoolCount = joo.getString("inSchoolCount");
                        String sickLeave = joo.getString("sickLeave");
                        // The key is read exactly as spelled here, personaLeaveCount, so the reply
                        // must use that spelling or the lookup throws.
                        String personalLeaveCount = joo.getString("personaLeaveCount");
                        String absentCount = joo.getString("absentCount");
                        String allCount = joo.getString("allCount");

                        // getString turns numeric values into text, so a count of 12 is shown as
                        // 12 without any formatting.
                        in.setText(inSchoolCount);
                        sick.setText(sickLeave);
                        trouble.setText(personalLeaveCount);
                        out.setText(absentCount);
                        sum.setText(allCount);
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
     * Posts the stored userid (0 when none is stored) with action_flag getstudentInfo; a 200 reply
     * leads to code 4644, anything else to code 17.
     */
    public void request() {
        if(DeviceUtil.isNetworkConnected(this)){
            disProgress();
            showProgress();
            new Thread(){ //子线程
                public void run() {
                    Message msg = new Message();
                    HttpPost httpRequest = new HttpPost(Constant.Root_Url);
                    List<NameValuePair> param = new ArrayList<NameValuePair>();
                    param.add(new BasicNameValuePair("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid",0))));
                    // When the name is exactly 全园, the request sends classId 0, isHead 0 and the
                    // stored schoolId (0 if unset); otherwise only classId is added, so id 8 sends
                    // classId 8.
                    if(name.equals("全园")){
                        param.add(new BasicNameValuePair("classId", "0"));
                        param.add(new BasicNameValuePair("isHead", "0"));
                        param.add(new BasicNameValuePair("schoolId", String.valueOf(ConfigApp.getConfig().getInt("schoolId",0))));
                    }else {
                        param.add(new BasicNameValuePair("classId", String.valueOf(id)));
                    }
                    param.add(new BasicNameValuePair("action_flag", "getstudentInfo"));//传递请求标记
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    try {
                        httpRequest.setEntity(new UrlEncodedFormEntity(param,
                                "UTF-8"));
                        HttpResponse httpResponse = httpClient
                                .execute(httpRequest);
                        System.out.println(httpResponse.getStatusLine().getStatusCode());
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            strResult = EntityUtils.toString(httpResponse
                                    .getEntity());
                            System.out.println("................" + strResult);
                            msg.what = 4644; // 显示界面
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
                        // Runs whether the request succeeded, returned an error status or threw.
                        httpClient.getConnectionManager().shutdown();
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
