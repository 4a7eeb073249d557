/*
 * Switches four views of one screen (list, detail, reply, picture) between VISIBLE and GONE.
 * Callers use the static sendHandlerMessage, which posts to a static Handler. handleMessage then
 * swaps visibility, loads data, or runs BaseActivity's dialog, progress and photo helpers. A photo
 * chosen through BaseActivity's flow reaches the reply view through getSelBitmap. Which records
 * load depends on the stored root value and, for root 1, on the studentId intent extra.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.view.ChengZhangDangAnDetailView;
import com.example.wk.view.ChengZhangDangAnListView;
import com.example.wk.view.ChengZhangDangAnPictureView;
import com.example.wk.view.ChengZhangDangAnReplyView;
import com.example.wk.util.Constant;

@SuppressWarnings("deprecation")
public class ChengZhangDangAnActivity extends BaseActivity
{
	/**
	 * Static, so sendHandlerMessage can reach the live activity without a reference. A newer
	 * instance overwrites it in initHandler.
	 */
	private static Handler mHandler;
	private ChengZhangDangAnListView chengZhangList;
	private ChengZhangDangAnDetailView detailView;
	private ChengZhangDangAnReplyView replyView;
	private ChengZhangDangAnPictureView pictureView;
	private int dangAnId = 0;
	/**
	 * This instance's own handler, kept so onDestroy can tell whether the static one still belongs
	 * to it.
	 */
	private Handler ownHandler;
	/**
	 * Static and taken from the intent extra; it is 0 when the extra is absent.
	 */
	public static int studentId = 0;
	public static int growId=0;
 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cheng_zhang_dang_an_layout);
		studentId = getIntent().getIntExtra("studentId", 0);
		// Screen size is stored in MainLogic for other code to read.
		int width=getWindowManager().getDefaultDisplay().getWidth(); 
		int height=getWindowManager().getDefaultDisplay().getHeight(); 
		MainLogic.getIns().setScreenWidth(width);
		MainLogic.getIns().setScreenHeight(height);   
		chengZhangList = (ChengZhangDangAnListView)findViewById(R.id.cheng_zhang_list_view);
		detailView = (ChengZhangDangAnDetailView)findViewById(R.id.cheng_zhang_detail_view);
		replyView = (ChengZhangDangAnReplyView)findViewById(R.id.cheng_zhang_reply_view);
		pictureView = (ChengZhangDangAnPictureView)findViewById(R.id.cheng_zhang_picture_view);
		initHandler();
		ownHandler = mHandler;
		
		// Entities are cleared before loading. For any root other than 1 or 2 nothing is loaded.
		// Message CHENG_ZHANG_REPLY_BACK_TO_LIST repeats the same clear-and-load.
		MainLogic.getIns().clearChengZhangDangAnEntitys();
		chengZhangList.notifyDataSetChanged();
		// root 2 loads the own records, root 1 those of the given student
		if(ConfigApp.getConfig().getInt("root", 0)==2)
		{
		   chengZhangList.getDataFromService(ConfigApp.getConfig().getInt("userid", 0),1);
		}
		else if(ConfigApp.getConfig().getInt("root", 0)==1)
		{
			chengZhangList.getDataFromService(studentId,1);
		}
	}
	/**
	 * Each USER_STATUS message maps to one screen change or helper call. Messages with no matching
	 * case are ignored.
	 */
	private void initHandler()
	{
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				    case Constant.USER_STATUS.CHENG_ZHANG_LIST_TO_FINISH:
				    	finish();
				    	break;
				    case Constant.USER_STATUS.CHENG_ZHANG_DETAIL_TO_PHOTO_LIST:
				    	
				    	// msg.obj must be an Integer here and in CHENG_ZHANG_LIST_TO_DETAIL_VIEW; any other type throws
				    	// ClassCastException.
				    	int mCurrentNum = (Integer) msg.obj;
				    	detailView.setVisibility(View.GONE);
				    	pictureView.setVisibility(View.VISIBLE);
				    	// Uses the student or the teacher photo list of the current entity,
				    	// depending on MainLogic's flag.
				    	if (MainLogic.getIns().isChengZhangStu()) 
				    	{
				          pictureView.refreshView(mCurrentNum,MainLogic.getIns().getDangAnEntity().getStudentPhotos());
				        }
				    	else
				    	{
				    	  pictureView.refreshView(mCurrentNum,MainLogic.getIns().getDangAnEntity().getTeacherPhotos());
				    	}
				    	break;
				    case Constant.USER_STATUS.CHENG_ZHANG_REPLY_BACK_TO_LIST:
				    	chengZhangList.setVisibility(View.VISIBLE);
				    	detailView.setVisibility(View.GONE);
				    	replyView.setVisibility(View.GONE);
				    	closeKeyboard(replyView);
				    	MainLogic.getIns().clearChengZhangDangAnEntitys();
				    	chengZhangList.notifyDataSetChanged();
				    	if(ConfigApp.getConfig().getInt("root", 0)==2)
						{
						   chengZhangList.getDataFromService(ConfigApp.getConfig().getInt("userid", 0),1);
						}
						else if(ConfigApp.getConfig().getInt("root", 0)==1)
						{
							chengZhangList.getDataFromService(studentId,1);
						}
				    	break;
				    case Constant.USER_STATUS.CHENG_ZHANG_LIST_TO_DETAIL_VIEW:
				    	chengZhangList.setVisibility(View.GONE);
				    	detailView.setVisibility(View.VISIBLE);
				    	// The id is kept so that CHENG_ZHANG_REPLY_BACK can reload the same detail after the reply
				    	// view closes.
				    	dangAnId = (Integer) msg.obj;
				    	detailView.getDataFromService(dangAnId);
				    	break;				    
				    case Constant.USER_STATUS.CHENG_ZHANG_DETAIL_TO_LIST_VIEW:
				    	chengZhangList.setVisibility(View.VISIBLE);
				    	detailView.setVisibility(View.GONE);

				    	break;
				    case Constant.USER_STATUS.CHENG_ZHANG_REPLY:
				    	chengZhangList.setVisibility(View.GONE);
				    	detailView.setVisibility(View.GONE);
				    	replyView.setVisibility(View.VISIBLE);
				    	// Only root 1 calls replyView.request; other roles just see the view.
				    	if (ConfigApp.getConfig().getInt("root", 0) == 1) 
				    	{
				    	    replyView.request();
				    	}
				    	break;
				    case Constant.USER_STATUS.CHENG_ZHANG_REPLY_BACK:
				    	chengZhangList.setVisibility(View.GONE);
				    	detailView.setVisibility(View.VISIBLE);
				    	replyView.setVisibility(View.GONE);
				    	closeKeyboard(replyView);
				    	detailView.getDataFromService(dangAnId);
				    	break;	
				    case Constant.USER_STATUS.REPLY_HIS_REFRESH:
				    	replyView.refreshReplyHis();
				    	break;	
				    case Constant.USER_STATUS.REPLY_USE_HIS:
				    	// msg.obj must be a String here and for SHOW_DIALOG, and a View for
				    	// HIDE_KEYBOARD.
				    	replyView.useHis((String) msg.obj);
				    	break;
				    case Constant.USER_STATUS.HIDE_KEYBOARD:
				    	closeKeyboard((View) msg.obj);
				    	break;
				    case Constant.USER_STATUS.SHOW_PROGRESS:
				    	showProgress();
						break;
				    case Constant.USER_STATUS.HIDE_PROGRESS:
						disProgress();
						break;
				    case Constant.USER_STATUS.SHOW_DIALOG:
						showDialog((String) msg.obj);
						break;
				    case Constant.USER_STATUS.TAKE_PHOTO:
				    	selectPhoto();
						break;

				}
			}
		};
	}	

	public void closeKeyboard(View v) 
	{
		try 
		{
			// This literal names the input method service. A null view or a missing service
			// throws, and the exception is only logged.
			InputMethodManager im = (InputMethodManager) getSystemService("input_method");
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	

	/**
	 * Back steps up one screen, and the checks run in this order, so a visible list finishes the
	 * activity. From the picture view it returns to detail, and from reply it defers to
	 * replyView.doBack. With none visible, nothing happens.
	 */
	public void onBackPressed()
	{
		if(chengZhangList.getVisibility() == View.VISIBLE)
		{
			finish();
		}
		else if(detailView.getVisibility() == View.VISIBLE)
		{
			chengZhangList.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.GONE);
		}
		else if(replyView.getVisibility() == View.VISIBLE)
		{
			replyView.doBack();
		}
		else if(pictureView.getVisibility() == View.VISIBLE)
		{
			pictureView.setVisibility(View.GONE);
			detailView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Messages sent after onDestroy cleared the handler are dropped silently. Delivery runs on the
	 * main thread, where the handler was created.
	 */
	public static void sendHandlerMessage(int type, Object obj) 
	{
		if (mHandler != null)
		{
			Message msg = mHandler.obtainMessage(type, obj);
			mHandler.sendMessage(msg);
		}
	}
	@Override
	protected void onDestroy()
	{
		// The static handler is cleared only if no newer instance has replaced it. This handler's
		// pending messages are removed either way.
		if (mHandler == ownHandler)
		{
			mHandler = null;
		}
		if (ownHandler != null)
		{
			ownHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	@Override
	public void getSelBitmap(Bitmap bitmap)
	{
		replyView.setPhoto(bitmap);
	}
}
