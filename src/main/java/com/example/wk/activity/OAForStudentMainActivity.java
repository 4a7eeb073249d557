/*
 * Hosts five stacked views (OAForStudent, detail, add, send and tongji) and shows one at a time
 * through the OAForTeacherViewChangeListener show methods that the views call. Other code posts
 * work through the static sendHandlerMessage, which routes each message code on the main thread to
 * one view's method. onBackPressed steps back from the visible screen, and onDestroy drops pending
 * messages and releases the static handler.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.MainLogic;
import com.example.wk.logic.OAForTeacherViewChangeListener;
import com.example.wk.view.AddOAForStudentView;
import com.example.wk.view.OAForStudentDetailView;
import com.example.wk.view.OAForStudentTongjiView;
import com.example.wk.view.OAForStudentView;
import com.example.wk.view.SendOAForStudentView;

public class OAForStudentMainActivity extends BaseActivity implements
    OAForTeacherViewChangeListener
{
    private OAForStudentView oAForStudentView;

    private OAForStudentDetailView oaForStudentDetailView;

    private AddOAForStudentView addOAForStudentView;

    private SendOAForStudentView sendOAForStudentView;

    private OAForStudentTongjiView oaForStudentTongjiView;

    /**
     * Static so that callers need no activity reference. It points at the most recent instance's
     * Handler, or is null after that instance is destroyed.
     */
    private static Handler handler;

    /**
     * This instance's Handler, kept so that onDestroy can empty its queue and check whether the
     * static field still points here.
     */
    private Handler ownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oaforstudentmain);
        
        // Building the handler before the views are found is fine, because messages are dispatched
        // only after onCreate returns.
        initHandler();
        
        oAForStudentView = (OAForStudentView)findViewById(R.id.oaforstudent);
        oaForStudentDetailView = (OAForStudentDetailView)findViewById(R.id.oaforstudentdetail);
        addOAForStudentView = (AddOAForStudentView)findViewById(R.id.addoaforstudent);
        sendOAForStudentView = (SendOAForStudentView)findViewById(R.id.sendoaforstudent);
        oaForStudentTongjiView = (OAForStudentTongjiView)findViewById(R.id.oaforstudenttongji);
        
        // Each view gets this activity as its listener so it can trigger the show methods.
        oAForStudentView.setOAForTeacherViewChangeListener(this);
        oaForStudentDetailView.setOAForTeacherViewChangeListener(this);
        addOAForStudentView.setOAForTeacherViewChangeListener(this);
        sendOAForStudentView.setOAForTeacherViewChangeListener(this);
        oaForStudentTongjiView.setOAForTeacherViewChangeListener(this);
    }
    
    private void initHandler()
    {
        // Built on the main thread in onCreate. Each new instance overwrites the static field, so
        // messages go to the latest one.
        handler = new Handler(){

              @Override
              public void handleMessage(Message msg) 
              {
                super.handleMessage(msg);
                        
                // Codes 272 and 274 load the detail and send views, 273 clears the detail view,
                // 277 reloads the main view with true, and 276 loads the tongji view. msg.obj is
                // not read here, and other codes are ignored.
                switch(msg.what)
                {
                    case 272: oaForStudentDetailView.request(); break;
                    case 274: sendOAForStudentView.request(); break;
                    case 273: oaForStudentDetailView.clear(); break;
                    case 277: oAForStudentView.request(true); break;
                    case 276: oaForStudentTongjiView.request();
                }
              }
            };
        ownHandler = handler;
    }
    
    public static void sendHandlerMessage(int msgWhat, Object object)
    {
        if(handler != null)
        {
            Message msg = handler.obtainMessage(msgWhat, object);
                handler.sendMessage(msg);
        }
    }

    @Override
    public void doBack()
    {
        finish();
    }
    
    @Override
    public void onBackPressed()
    {
        // The first visible view decides the step. Detail returns to the list and queues 273 so
        // the detail view is cleared after the switch. Add returns to send, send returns to the
        // list, and tongji returns to detail after the shared tongji data in MainLogic is emptied.
        if(oaForStudentDetailView.getVisibility() == View.VISIBLE)
        {
            showList();
            sendHandlerMessage(273, null);
        }
        else if(addOAForStudentView.getVisibility() == View.VISIBLE)
        {
            showSend();
        }
        else if(sendOAForStudentView.getVisibility() == View.VISIBLE)
        {
            showList();
        }
        else if(oaForStudentTongjiView.getVisibility() == View.VISIBLE)
        {
            showDetail();
            MainLogic.getIns().getTongji().clear();
        }
        else
        {
            // With no sub-screen visible, the activity finishes and super.onBackPressed then runs
            // its default handling as well.
            finish();
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        if(ownHandler != null)
        {
            // Removes queued messages so none reach views of a destroyed instance. The static
            // field is cleared only if a newer instance has not replaced it.
            ownHandler.removeCallbacksAndMessages(null);
        }
        if(handler == ownHandler)
        {
            handler = null;
        }
        
        System.gc();
    }
    
    @Override
    public void showList()
    {
        // Each show method makes its named view VISIBLE and the other four GONE, which is the
        // state onBackPressed reads.
        oAForStudentView.setVisibility(View.VISIBLE);
        oaForStudentDetailView.setVisibility(View.GONE); 
        sendOAForStudentView.setVisibility(View.GONE);
        addOAForStudentView.setVisibility(View.GONE);
        oaForStudentTongjiView.setVisibility(View.GONE);
    }

    @Override
    public void showDetail()
    {
        oAForStudentView.setVisibility(View.GONE);
        oaForStudentDetailView.setVisibility(View.VISIBLE); 
        sendOAForStudentView.setVisibility(View.GONE);
        addOAForStudentView.setVisibility(View.GONE);
        oaForStudentTongjiView.setVisibility(View.GONE);
    }

    @Override
    public void showAdd()
    {
        oAForStudentView.setVisibility(View.GONE);
        oaForStudentDetailView.setVisibility(View.GONE); 
        sendOAForStudentView.setVisibility(View.GONE);
        addOAForStudentView.setVisibility(View.VISIBLE);
        oaForStudentTongjiView.setVisibility(View.GONE);
    }

    @Override
    public void showSend()
    {
        oAForStudentView.setVisibility(View.GONE);
        oaForStudentDetailView.setVisibility(View.GONE); 
        sendOAForStudentView.setVisibility(View.VISIBLE);
        addOAForStudentView.setVisibility(View.GONE);
        oaForStudentTongjiView.setVisibility(View.GONE);
    }

    @Override
    public void showTongji()
    {
        oAForStudentView.setVisibility(View.GONE);
        oaForStudentDetailView.setVisibility(View.GONE); 
        sendOAForStudentView.setVisibility(View.GONE);
        addOAForStudentView.setVisibility(View.GONE);
        oaForStudentTongjiView.setVisibility(View.VISIBLE);
    }

    @Override
    public void getSelBitmap(Bitmap bitmap)
    {
        
    }
}
