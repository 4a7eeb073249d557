/*
 * Hosts eleven stacked views in one layout and switches between them. Each show method makes one
 * view visible and hides the other ten. The views call back through MyTeacherViewChangeListener to
 * switch screens, to finish, or to finish MainActivity's instance. Work reaches the views through
 * the static sendHandlerMessage, which posts to the latest instance's Handler; each message code
 * is then routed on the main thread to one view's method. onBackPressed steps back from the
 * visible view to its parent screen. Saved state marks a recreated instance so that its first
 * request is delayed, and onDestroy drops pending messages and releases the static handler.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.application.AppApplication;
import com.example.wk.logic.MyTeacherViewChangeListener;
import com.example.wk.util.Constant;
import com.example.wk.view.EditBirthdayView;
import com.example.wk.view.EditCourseView;
import com.example.wk.view.EditPasswordView;
import com.example.wk.view.EditSexView;
import com.example.wk.view.EditTelView;
import com.example.wk.view.EditWordView;
import com.example.wk.view.MyPhotoView;
import com.example.wk.view.MyTeacherView;
import com.example.wk.view.StudentInfoView;
import com.example.wk.view.TeacherInfoView;
import com.example.wk.view.TopListView;

public class MyTeacherMainActivity extends BaseActivity implements MyTeacherViewChangeListener{

  /**
   * Each view field below is assigned in onCreate from the layout and is null until then.
   */
  private MyTeacherView myTeacherView;
  private EditCourseView editCourseView;
  private EditTelView editTelView;
  private EditPasswordView editPasswordView;
  private MyPhotoView myPhotoView;
  private EditSexView editSexView;
  private EditBirthdayView editBirthdayView;
  private EditWordView editWordView;
  private TopListView topListView;
  private StudentInfoView studentInfoView;
  private TeacherInfoView teacherInfoView;
  /**
   * Static so that other code can post without a reference to the activity. It points at the
   * Handler of the most recently created instance, or is null after that instance is destroyed.
   */
  private static Handler handler;
  /**
   * This instance's own Handler. onDestroy uses it to clear the queue and to tell whether the
   * static field still points here.
   */
  private Handler ownHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.myteachermain);
    
    // The handler is built before the views are looked up. This works because messages are
    // dispatched later on the main looper, after onCreate has assigned every view field.
    initHandler();
    
    myTeacherView = (MyTeacherView)findViewById(R.id.myteacher);
    editCourseView = (EditCourseView)findViewById(R.id.editcourse);
    editTelView = (EditTelView)findViewById(R.id.edittel);
    editPasswordView = (EditPasswordView)findViewById(R.id.editpassword);
    myPhotoView = (MyPhotoView)findViewById(R.id.myphoto);
    editSexView = (EditSexView)findViewById(R.id.editsex);
    editBirthdayView = (EditBirthdayView)findViewById(R.id.editbirthday);
    editWordView = (EditWordView)findViewById(R.id.editword);
    topListView = (TopListView)findViewById(R.id.toplist);
    studentInfoView = (StudentInfoView)findViewById(R.id.studentinfo);
    teacherInfoView = (TeacherInfoView)findViewById(R.id.teacherinfo);
  
    // Every view gets this activity as its listener, so any of them can ask for a screen switch
    // through the show methods below.
    myTeacherView.setMyTeacherViewChangeListener(this);
    editCourseView.setMyTeacherViewChangeListener(this);
    editTelView.setMyTeacherViewChangeListener(this);
    editPasswordView.setMyTeacherViewChangeListener(this);
    myPhotoView.setMyTeacherViewChangeListener(this);
    editSexView.setMyTeacherViewChangeListener(this);
    editBirthdayView.setMyTeacherViewChangeListener(this);
    editWordView.setMyTeacherViewChangeListener(this);
    topListView.setMyTeacherViewChangeListener(this);
    studentInfoView.setMyTeacherViewChangeListener(this);
    teacherInfoView.setMyTeacherViewChangeListener(this);
    
    // Recreated after being killed: delay the request instead of loading at once
    if(savedInstanceState != null && "low".equals(savedInstanceState.get("status")))
    {
      System.out.println("oncreate() low");

      // The runnable goes through the static handler, which at this point is this instance's own.
      // If the activity dies within the 5000 ms, onDestroy's removeCallbacksAndMessages cancels
      // it.
      handler.postDelayed(new Runnable(){

        @Override
        public void run() {
          myTeacherView.request(false);
        }
        
      }, 5000);
    }
    else
    {
      System.out.println("oncreate() ok");

      // A fresh launch requests at once with true, while the recreated path passes false after the
      // delay.
      myTeacherView.request(true);
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Every saved state is tagged "low". Any recreation from a saved bundle therefore takes the
    // delayed branch in onCreate, while a fresh launch has a null bundle and loads at once.
    outState.putString("status", "low");
    super.onSaveInstanceState(outState);
  }
  
  private void initHandler()
  {
    // Both fields get the same new Handler, built on the main thread so handleMessage runs there.
    // Each new instance overwrites the static field.
    handler = ownHandler = new Handler(){

      @Override
      public void handleMessage(Message msg) 
      {
        super.handleMessage(msg);
        Intent intent;

        // Each code maps to one view method, and unknown codes are ignored. For the codes that
        // carry data, msg.obj is passed through unchanged; for example, sendHandlerMessage(272,
        // value) reaches editTelView.request(value) on the main thread.
        switch(msg.what)
        {
            case 273: myTeacherView.requestTel(msg.obj); break;
             case 275:myTeacherView.requestCourse(msg.obj);break;
        case 293: myTeacherView.requestSex(msg.obj); break;
        case 294: myTeacherView.requestBirthday(msg.obj); break;
          case 295: myTeacherView.requestWord(msg.obj); break;
          case 272: editTelView.request(msg.obj); break;
          case 274: editCourseView.request(msg.obj); break;
          case 278: editPasswordView.request(); break;
          case 281: myPhotoView.request(); break;
           case 288: myPhotoView.clear(); break;
           case 289: editSexView.request(msg.obj); break; 
           case 290: editBirthdayView.request1(msg.obj); break; 
           case 291: editWordView.request(msg.obj); break; 
           case 292: topListView.request();  break; 
           case 296: studentInfoView.request(); break; 
           case 297: teacherInfoView.request(); break;
           // This code opens AttendanceHistoryActivity with the extra teacherSelf set to 1,
           // instead of switching views.
           case 304: 
                         intent = new Intent(MyTeacherMainActivity.this, AttendanceHistoryActivity.class);
                          intent.putExtra("teacherSelf", 1);
                          startActivity(intent);
           break;
        }
      }
    };
  }
  
  /**
   * Messages posted from any thread are handled on the main thread, where the handler was built.
   * Before the first onCreate, or after the latest instance is destroyed, handler is null and the
   * message is dropped without notice.
   */
  public static void sendHandlerMessage(int msgWhat, Object object)
  {
    if(handler != null)
    {
      // obtainMessage fills what and obj from the arguments, so object may be null for codes whose
      // target method ignores it.
      Message msg = handler.obtainMessage(msgWhat, object);
      handler.sendMessage(msg);
    }
  }

  @Override
  public void doBack() {
    finish();
  }

  @Override
  public void showEditTel() {
    // Every show method follows this pattern: the named view becomes VISIBLE and the other ten
    // become GONE. onBackPressed then reads the current screen from whichever view is visible.
    myTeacherView.setVisibility(View.GONE);
    editCourseView.setVisibility(View.GONE);
    editTelView.setVisibility(View.VISIBLE);
    editPasswordView.setVisibility(View.GONE);
    myPhotoView.setVisibility(View.GONE);
    editSexView.setVisibility(View.GONE);
    editBirthdayView.setVisibility(View.GONE);
    editWordView.setVisibility(View.GONE);
    topListView.setVisibility(View.GONE);
    studentInfoView.setVisibility(View.GONE);
    teacherInfoView.setVisibility(View.GONE);
  }

  @Override
  public void showEditPassword() {
    myTeacherView.setVisibility(View.GONE);
    editCourseView.setVisibility(View.GONE);
    editTelView.setVisibility(View.GONE);
    editPasswordView.setVisibility(View.VISIBLE);
    myPhotoView.setVisibility(View.GONE);
    editSexView.setVisibility(View.GONE);
    editBirthdayView.setVisibility(View.GONE);
    editWordView.setVisibility(View.GONE);
    topListView.setVisibility(View.GONE);
    studentInfoView.setVisibility(View.GONE);
    teacherInfoView.setVisibility(View.GONE);
  }

  @Override
  public void showMyPhoto() {
    myTeacherView.setVisibility(View.GONE);
    editCourseView.setVisibility(View.GONE);
    editTelView.setVisibility(View.GONE);
    editPasswordView.setVisibility(View.GONE);
    myPhotoView.setVisibility(View.VISIBLE);
    editSexView.setVisibility(View.GONE);
    editBirthdayView.setVisibility(View.GONE);
    editWordView.setVisibility(View.GONE);
    topListView.setVisibility(View.GONE);
    studentInfoView.setVisibility(View.GONE);
    teacherInfoView.setVisibility(View.GONE);
  }

  @Override
  public void FinishMain() {
    // Finishes the MainActivity instance held in its static ins field, while this activity keeps
    // running.
    MainActivity.ins.finish();
  }

  @Override
  public void showMyTeacher() {
    myTeacherView.setVisibility(View.VISIBLE);
    editCourseView.setVisibility(View.GONE);
    editTelView.setVisibility(View.GONE);
    editPasswordView.setVisibility(View.GONE);
    myPhotoView.setVisibility(View.GONE);
    editSexView.setVisibility(View.GONE);
    editBirthdayView.setVisibility(View.GONE);
    editWordView.setVisibility(View.GONE);
    topListView.setVisibility(View.GONE);
    studentInfoView.setVisibility(View.GONE);
    teacherInfoView.setVisibility(View.GONE);
  }

  @Override
  public void showEditCourse() {
    myTeacherView.setVisibility(View.GONE);
    editCourseView.setVisibility(View.VISIBLE);
    editTelView.setVisibility(View.GONE);
    editPasswordView.setVisibility(View.GONE);
    myPhotoView.setVisibility(View.GONE);
    editSexView.setVisibility(View.GONE);
    editBirthdayView.setVisibility(View.GONE);
    editWordView.setVisibility(View.GONE);
    topListView.setVisibility(View.GONE);
    studentInfoView.setVisibility(View.GONE);
    teacherInfoView.setVisibility(View.GONE);
  }

  
  @Override
  public void showEditSex() {
    myTeacherView.setVisibility(View.GONE);
    editCourseView.setVisibility(View.GONE);
    editTelView.setVisibility(View.GONE);
    editPasswordView.setVisibility(View.GONE);
    myPhotoView.setVisibility(View.GONE);
    editSexView.setVisibility(View.VISIBLE);
    editBirthdayView.setVisibility(View.GONE);
    editWordView.setVisibility(View.GONE);
    topListView.setVisibility(View.GONE);
    studentInfoView.setVisibility(View.GONE);
    teacherInfoView.setVisibility(View.GONE);
  }

  @Override
  public void showEditBirthday() {
    myTeacherView.setVisibility(View.GONE);
    editCourseView.setVisibility(View.GONE);
    editTelView.setVisibility(View.GONE);
    editPasswordView.setVisibility(View.GONE);
    myPhotoView.setVisibility(View.GONE);
    editSexView.setVisibility(View.GONE);
    editBirthdayView.setVisibility(View.VISIBLE);
    editWordView.setVisibility(View.GONE);
    topListView.setVisibility(View.GONE);
    studentInfoView.setVisibility(View.GONE);
    teacherInfoView.setVisibility(View.GONE);
  }

  @Override
  public void showEditWord() {
    myTeacherView.setVisibility(View.GONE);
    editCourseView.setVisibility(View.GONE);
    editTelView.setVisibility(View.GONE);
    editPasswordView.setVisibility(View.GONE);
    myPhotoView.setVisibility(View.GONE);
    editSexView.setVisibility(View.GONE);
    editBirthdayView.setVisibility(View.GONE);
    editWordView.setVisibility(View.VISIBLE);
    topListView.setVisibility(View.GONE);
    studentInfoView.setVisibility(View.GONE);
    teacherInfoView.setVisibility(View.GONE);
  }

  @Override
  public void showTopList() {
    myTeacherView.setVisibility(View.GONE);
    editCourseView.setVisibility(View.GONE);
    editTelView.setVisibility(View.GONE);
    editPasswordView.setVisibility(View.GONE);
    myPhotoView.setVisibility(View.GONE);
    editSexView.setVisibility(View.GONE);
    editBirthdayView.setVisibility(View.GONE);
    editWordView.setVisibility(View.GONE);
    topListView.setVisibility(View.VISIBLE);
    studentInfoView.setVisibility(View.GONE);
    teacherInfoView.setVisibility(View.GONE);
  }
  
  @Override
  public void showStudentInfo() {
    myTeacherView.setVisibility(View.GONE);
    editCourseView.setVisibility(View.GONE);
    editTelView.setVisibility(View.GONE);
    editPasswordView.setVisibility(View.GONE);
    myPhotoView.setVisibility(View.GONE);
    editSexView.setVisibility(View.GONE);
    editBirthdayView.setVisibility(View.GONE);
    editWordView.setVisibility(View.GONE);
    topListView.setVisibility(View.GONE);
    studentInfoView.setVisibility(View.VISIBLE);
    teacherInfoView.setVisibility(View.GONE);
  }

  @Override
  public void showTeacherInfo() {
    myTeacherView.setVisibility(View.GONE);
    editCourseView.setVisibility(View.GONE);
    editTelView.setVisibility(View.GONE);
    editPasswordView.setVisibility(View.GONE);
    myPhotoView.setVisibility(View.GONE);
    editSexView.setVisibility(View.GONE);
    editBirthdayView.setVisibility(View.GONE);
    editWordView.setVisibility(View.GONE);
    topListView.setVisibility(View.GONE);
    studentInfoView.setVisibility(View.GONE);
    teacherInfoView.setVisibility(View.VISIBLE);
    
    // When Constant.topType is "top", the part toggled by setsayrelVisible is hidden after
    // showing. Other values leave it as the view already had it.
    if(Constant.topType.equals("top"))
    {
      teacherInfoView.setsayrelVisible(false);
    }
  }

  @Override
  public void onBackPressed() {
    // The checks run in a fixed order and act on the first visible view. If none is visible, the
    // default back handling runs.
    if(myPhotoView.getVisibility() == View.VISIBLE)
    {
      // The photo view handles back itself first, and the screen changes only when doBack returns
      // true. It then goes to student info for Constant.type "3", teacher info for "10", and the
      // teacher screen otherwise. Code 288 is queued, so myPhotoView.clear runs after the switch,
      // on a later pass of the main loop.
      if(myPhotoView.doBack())
      {
        if(Constant.type.equals("3"))
        {
          showStudentInfo();
          sendHandlerMessage(288, null);
        }
        else if(Constant.type.equals("10"))
        {
          showTeacherInfo();
          sendHandlerMessage(288, null);
        }
        else
        {
          showMyTeacher();
          sendHandlerMessage(288, null);
        }
      }
    }
    else if(editCourseView.getVisibility() == View.VISIBLE)
    {
      // The edit screens and the top list all return to the teacher screen.
      showMyTeacher();
    }
    else if(editTelView.getVisibility() == View.VISIBLE)
    {
      showMyTeacher();
    }
    else if(editPasswordView.getVisibility() == View.VISIBLE)
    {
      showMyTeacher();
    }
    else if(editSexView.getVisibility() == View.VISIBLE)
    {
      showMyTeacher();
    }
    else if(editBirthdayView.getVisibility() == View.VISIBLE)
    {
      showMyTeacher();
    }
    else if(editWordView.getVisibility() == View.VISIBLE)
    {
      showMyTeacher();
    }
    else if(topListView.getVisibility() == View.VISIBLE)
    {
      showMyTeacher();
    }
    else if(studentInfoView.getVisibility() == View.VISIBLE)
    {
      // Both info screens return to the top list rather than the teacher screen.
      showTopList();
    }
    else if(teacherInfoView.getVisibility() == View.VISIBLE)
    {
      showTopList();
    }
    else
      super.onBackPressed();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops this instance's queued messages and any pending delayed request. The static field is
    // cleared only if it still points here, so a newer instance's handler set before this destroy
    // stays in place.
    if(ownHandler != null)
    {
      ownHandler.removeCallbacksAndMessages(null);
      if(handler == ownHandler)
        handler = null;
    }
    System.gc();
  }

  @Override
  public void getSelBitmap(Bitmap bitmap) {
    // Only the teacher screen and the photo screen take a bitmap; on any other screen it is
    // ignored. The teacher screen also requires AppApplication to hold a bitmap, but it uploads
    // the one passed in.
    if(myTeacherView.getVisibility() == View.VISIBLE)
    {
      if(AppApplication.getIns().getBitmap() != null)
        myTeacherView.uploadPhoto(bitmap);
    }
    else if(myPhotoView.getVisibility() == View.VISIBLE)
    {
      myPhotoView.uploadPhoto(bitmap);
    }
  }
}
