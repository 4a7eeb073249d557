/*
 * Hosts two swappable panels, a head panel and a password-edit panel, and acts as the listener
 * both report to for switching panels, leaving, finishing MainActivity and handing over a chosen
 * bitmap. A static handler lets other code reach the live instance through sendHandlerMessage, and
 * message 278 makes the password panel run its request. A fresh start calls the head panel's
 * request at once with true, while recreation from saved state delays it 5000 ms and passes false.
 * onDestroy drops pending messages and clears the static handler, after which sendHandlerMessage
 * does nothing.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.R;
import com.example.wk.application.AppApplication;
import com.example.wk.logic.MyHeadViewChangeListener;
import com.example.wk.view.EditPasswordView;
import com.example.wk.view.MyHeadView;

public class MyHeadMainActivity extends BaseActivity implements MyHeadViewChangeListener {
    private MyHeadView myHeadView;
    private EditPasswordView editPasswordView;
    /**
     * Static so sendHandlerMessage can reach the current instance without holding a reference to
     * it; set in initHandler and cleared in onDestroy.
     */
    private static Handler handler;
    /**
     * Records which handler this instance installed, so onDestroy clears the static one only if no
     * newer instance has replaced it.
     */
    private Handler activityHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.myheadmain);
        // Must run before the delayed post below, which goes through the static handler.
        this.initHandler();
        this.myHeadView = (MyHeadView) this.findViewById(R.id.myhead);
        this.editPasswordView = (EditPasswordView) this.findViewById(R.id.editpassword);

        this.myHeadView.setMyHeadViewChangeListener(this);
        this.editPasswordView.setMyHeadViewChangeListener(this);
        // onSaveInstanceState always stores "low", so finding it means the activity is being
        // recreated rather than started fresh.
        if(savedInstanceState != null && "low".equals(savedInstanceState.get("status"))){
            System.out.println("oncreate() low");
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    myHeadView.request(false);
                }
            }, 5000);

        }else{
            System.out.println("oncreate() ok");
            myHeadView.request(true);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("status", "low");
        super.onSaveInstanceState(outState);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 278:
                        editPasswordView.request();
                        break;
                }
            }
        };
        activityHandler = handler;
    }

    /**
     * Does nothing while handler is null, so calls made before creation or after destruction are
     * dropped instead of failing.
     */
    public static void sendHandlerMessage(int what, Object object) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, object);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void doBack() {
        finish();
    }

    @Override
    public void showMyHead() {
        myHeadView.setVisibility(View.VISIBLE);
        editPasswordView.setVisibility(View.GONE);
    }

    @Override
    public void showEditPassword() {
        myHeadView.setVisibility(View.GONE);
        editPasswordView.setVisibility(View.VISIBLE);
    }

    @Override
    public void FinishMain() {
        com.example.wk.activity.MainActivity.ins.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first returns from the password panel to the head panel, and only leaves the
        // activity when the head panel is showing.
        if(editPasswordView.getVisibility() == View.VISIBLE){
            showMyHead();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (activityHandler != null) {
            activityHandler.removeCallbacksAndMessages(null);
            // Another instance may already have replaced the static handler, and that one must
            // stay in place.
            if (handler == activityHandler) {
                handler = null;
            }
            activityHandler = null;
        }
        super.onDestroy();
        System.gc();
    }

    @Override
    public void getSelBitmap(Bitmap bitmap) {
        // Upload goes ahead only when the application holds a bitmap, but it is the bitmap passed
        // in that is set and uploaded.
        if (AppApplication.getIns().getBitmap() != null) {
            myHeadView.setBitMap(bitmap);
            myHeadView.uploadPhoto();
        }
    }
}
