/*
 * Shows a paged list of letters loaded from the server, where pulling down reloads page 1 and
 * pulling up asks for the next page. The "type" extra chooses the query: 1 asks by the current
 * user and a selected teacher and shows the compose button, and any other value asks by the
 * current user as teacherId with action select1. The "root" config value picks the styling and
 * which Letter field decides whether a row opens its detail screen for a result. arrayList holds
 * the rows that responses fill and that clicks and returned results index by position, and
 * pageIndext is the last page requested, which is rolled back when a load fails.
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

import com.example.wk.R;
import com.example.wk.adapter.ShowLetterAdapter;
import com.example.wk.bean.Letter;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.MainLogic;
import com.example.wk.pull.PullToRefreshBase;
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

public class MyLettrerActivity extends BaseActivity implements
        View.OnClickListener {
    RelativeLayout rback;
    TextView save;
    TextView wk;
    PullToRefreshListView pullToRefreshListView_showletter;
    ListView listView_showletter;
    ShowLetterAdapter adapter;
    /**
     * Rows the adapter shows. Positions from row clicks and from returned results index into this
     * list, so it must keep the adapter's order.
     */
    ArrayList<Letter> arrayList = new ArrayList<Letter>();

    int type;
    private RelativeLayout top;
    /**
     * Footer pulls raise it before requesting and failures lower it again, so after a failed load
     * the next pull asks for the same page.
     */
    int  pageIndext = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letter_layout);
        // A missing extra gives -1, which takes the non-1 branch everywhere below.
        type = getIntent().getIntExtra("type", -1);
        rback = (RelativeLayout) findViewById(R.id.rback);
        save = (TextView) findViewById(R.id.save);
        top = (RelativeLayout) findViewById(R.id.top);
        wk = (TextView) findViewById(R.id.wk);
        if (type == 1) {
            save.setVisibility(View.VISIBLE);
            wk.setText("留言");
        } else {
            save.setVisibility(View.GONE);
            wk.setText("回复留言");
        }

        pullToRefreshListView_showletter = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_showletter);
        pullToRefreshListView_showletter.setOnHeaderRefreshListener(new PullToRefreshBase.OnHeaderRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before loading, so the response handler treats the reply as page 1 and
                // clears the old rows.
                pageIndext = 1;
                reque(1);

            }
        });
        pullToRefreshListView_showletter
                .setOnFooterRefreshListener(new PullToRefreshBase.OnFooterRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Raised before the request is sent, and onHandlerPost or onError undoes
                        // it if the load fails.
                        pageIndext ++;
                        reque(pageIndext);
                    }
                });
        listView_showletter = pullToRefreshListView_showletter
                .getRefreshableView();
        adapter = new ShowLetterAdapter(this);
        listView_showletter.setAdapter(adapter);
        listView_showletter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With root 2 the row's an value decides and with root 1 its isdelete value. Any
                // other root leaves 0, so the detail screen opens without a result.
                int antype = 0;
                if(ConfigApp.getConfig().getInt("root", 0) ==2) {
                    antype = arrayList.get(position).getAn();
                } else if(ConfigApp.getConfig().getInt("root", 0) ==1) {
                    antype = arrayList.get(position).getIsdelete();
                }
                Intent intent = new Intent(MyLettrerActivity.this,
                        showLetterActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("id", arrayList.get(position).getId());
                intent.putExtra("position", position);
                // Only a value of 2 starts the detail screen for a result. For example, with root
                // 2 and an == 2 it starts with code 123, and a return with result 124 sets that
                // row's an to 1, so the next click on it opens without a result.
                if (antype == 2) {
                    startActivityForResult(intent, 123);
                } else {
                    startActivity(intent);
                }

            }
        });

        if(ConfigApp.getConfig().getInt("root", 0) == 2) {
            top.setBackgroundResource(R.drawable.bg1);
            rback.setBackgroundResource(R.drawable.bt4);
            rback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Swaps the back button between its pressed and normal drawables. Returning
                    // false leaves the event unconsumed, so the click listener still fires.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.findViewById(R.id.back).setBackgroundResource(
                                R.drawable.bt4_1);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.findViewById(R.id.back).setBackgroundResource(
                                R.drawable.bt4);
                    }
                    return false;
                }

            });

        } else if(ConfigApp.getConfig().getInt("root",0) == 1) {
            top.setBackgroundResource(R.drawable.ls_bg1);
            rback.setBackgroundResource(R.drawable.ls_bt4);
            rback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.findViewById(R.id.back).setBackgroundResource(
                                R.drawable.ls_bt4_1);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.findViewById(R.id.back).setBackgroundResource(
                                R.drawable.ls_bt4);
                    }
                    return false;
                }

            });
        }

        rback.setOnClickListener(this);
        save.setOnClickListener(this);
        // Starts at page 1, matching the header pull.
        this.pageIndext = 1;
        reque(1);
    }

    private void requetes() {
        ArrayList<Letter> object = new ArrayList<Letter>();
        Letter letter = new Letter();
        letter.setAn(1);
        boolean voice = true;
        letter.setVoice(voice);
        letter.setMsg(voice ? "语音留言" : "aaaaaaaaaaaaaaaa");
        letter.setTime("2013-2-3");
        letter.setId(23);
        letter.setUsername("xxx老湿");
        object.add(letter);
        arrayList = object;

        if (arrayList != null) {
            adapter.setArrayList(arrayList);
            listView_showletter.setAdapter(adapter);
        }

    }

    /**
     * Builds the form parameters, shows a progress dialog and posts to PARENTS_LETTER_LIST.
     * onResult turns the response body into a letter list or null, and onHandlerPost merges a list
     * of that same type into arrayList.
     */
    private void reque(final int page) {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        // Type 1 sends the user id and the id of the teacher at MainLogic's position in
        // InfoLogic's teacher list. Other types send the stored user id as teacherId with action
        // select1. Both ask for 20 rows per page.
        if (type == 1) {
            param.add(new BasicNameValuePair("userId", String
                    .valueOf(ConfigApp.getConfig().getInt("userid", 0))));
            param.add(new BasicNameValuePair("teacherId", String
                    .valueOf(((Teacher) InfoLogic.getIns().getTeacher()
                            .get(MainLogic.getIns().getPosition())).getId())));
            param.add(new BasicNameValuePair("pageSize", "20"));
            param.add(new BasicNameValuePair("pageIndex", page + ""));
            param.add(new BasicNameValuePair("action_flag", "select"));
        } else {
            param.add(new BasicNameValuePair("teacherId", String
                    .valueOf(ConfigApp.getConfig().getInt("userid", 0))));
            param.add(new BasicNameValuePair("action_flag", "select1"));
            param.add(new BasicNameValuePair("pageSize", "20"));
            param.add(new BasicNameValuePair("pageIndex", page + ""));
        }
        HttpUtil.showProgress(this, "提示", "正在请求...");
        HttpUtil.httpExecute(Constant.PARENTS_LETTER_LIST, param, null, "post",
                new HttpResultCallback<ArrayList<Letter>>() {
                    @Override
                    public ArrayList<Letter> onResult(String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            Boolean succ = jo.getBoolean("succ");
                            String message = jo.getString("message");
                            System.out.println(succ);
                            // When succ is false the server message is shown as a toast and null
                            // is returned. A JSON parse error also falls through to null.
                            if (succ) {
                                String data = jo.getString("data");
                                String list = new JSONObject(data)
                                        .getString("selectleave");
                                JSONArray ja = new JSONArray(list);
                                // A fresh local list that shadows the field; onHandlerPost merges
                                // it into the field.
                                ArrayList<Letter> arrayList = new ArrayList<Letter>();
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jooo = (JSONObject) ja.get(i);
                                    Letter letter = new Letter();
                                    letter.setAn(jooo.getInt("type"));
                                    // Only type2 == 1 marks a voice letter. For those the content
                                    // field is not read and msg gets fixed text instead.
                                    boolean voice = jooo.getInt("type2") == 1 ? true
                                            : false;
                                    letter.setVoice(voice);
                                    letter.setIsdelete(jooo.getInt("isdelete"));
                                    letter.setMsg(voice ? "语音留言"
                                            : jooo.getString("content"));
                                    letter.setTime(jooo.getString("createtime"));
                                    letter.setId(jooo.getInt("id"));
                                    letter.setUsername(jooo
                                            .getString("userName"));
                                    letter.setTeacherName(jooo
                                            .getString("teacherName"));
                                    arrayList.add(letter);
                                }
                                return arrayList;
                            } else {
                                HttpUtil.showToast(MyLettrerActivity.this,
                                        message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @SuppressLint("NewApi") @Override
                    public void onHandlerPost(ArrayList<Letter> object) {
                        HttpUtil.disProgress();
                        pullToRefreshListView_showletter.onRefreshComplete();
                        if (object != null) {
                            // Page 1 replaces the rows and later pages append to them. For
                            // example, loading pages 1, 2 and 3 with 20 rows each leaves 60 rows.
                            if(page == 1){
                                arrayList.clear();
                            }
                            arrayList.addAll(object);
                            adapter.setArrayList(arrayList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A null result means the load failed, so the page counter is stepped
                            // back.
                            pageIndext --;
                        }

                    }

                    @Override
                    public void onError(String error, Exception exception) {
                        HttpUtil.disProgress();
                        pageIndext --;
                        // Only an exact match on this connection-failure text opens a dialog, and
                        // any other error text is shown as a toast.
                        if (error.equals("无法连接到网络，请检查您的网络环境！")) {
                            showDialog(error);
                        } else {
                            HttpUtil.showToast(MyLettrerActivity.this, error);
                        }
                        // The refresh indicator is stopped on errors as well as on results.
                        pullToRefreshListView_showletter.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rback: {
                finish();
            }
            break;
            case R.id.save: {
                Intent intent = new Intent(MyLettrerActivity.this,
                        EditLetterActivity.class);
                // onActivityResult checks only result codes, so a result returned from this screen
                // is handled like one from the detail screen.
                startActivityForResult(intent, 111);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 123 reloads from page 1. Result 124 carries the "position" of the returned row,
        // and the field chosen by root is set to 1 for that row only.
        if(resultCode==123){
            this.pageIndext = 1;
            reque(1);
        } else if (resultCode==124){
            int position = data.getIntExtra("position", -1);
            if(ConfigApp.getConfig().getInt("root",0) == 2) {
                arrayList.get(position).setAn(1);
            } else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
                arrayList.get(position).setIsdelete(1);
            }
            adapter.setArrayList(arrayList);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Nothing to do here, since this screen does not use a selected bitmap.
     */
    @Override
    public void getSelBitmap(Bitmap bitmap) {
    }

}
