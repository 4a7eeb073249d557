/*
 * Records a voice clip to a raw file while a centered dialog shows a microphone image, and reports
 * the clip's path and whole-second length to a Send callback. The intended order is
 * initDialogAndStartRecord, which stamps startTime and starts the writer, a polling thread and a
 * 30 s watchdog timer, followed by finishRecord. Dismissing the dialog, finishRecord and the
 * watchdog all reach stopRecording, which copes with repeat calls by nulling the thread and the
 * timer.
 */
package com.example.wk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.wk.activity.R;
import com.example.wk.util.AudioWriter;
import com.example.wk.util.Send;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class BaseTalkView implements Send {

	/**
	 * Recreated by startTimer when null, because stopTimer cancels and drops it and a cancelled
	 * Timer cannot accept new tasks.
	 */
	private Timer timer;
	/**
	 * 录音器
	 */
	AudioWriter audioWriter = AudioWriter.getins();

	/**
	 * 录音开始时间
	 */
	long startTime;

	Context mcontext;

	/**
	 * 麦克风音量显示
	 */
	ImageView view;

	/**
	 * 录音文件名
	 */
	String timename;

	/**
	 * 声音临时文件
	 */
	File fileTemp;

	/**
	 * 录音文件子目录名称
	 */
	String userName;


	/**
	 * 录音指示器
	 */
	Dialog recordIndicator;

	/**
	 * 任务线程
	 */
	ObtainDecibelThread thread;


	/**
	 * Created with the instance, so it posts to the looper of the thread that builds this object;
	 * the timer thread uses it to reach the UI.
	 */
	private Handler volumeHandler = new ShowVolumeHandler();


	/**
	 * Indexed by Message.what in ShowVolumeHandler, so the valid levels are 0 to 3.
	 */
	private static int[] res = { R.drawable.mic_2, R.drawable.mic_3, R.drawable.mic_4, R.drawable.mic_5 };



	public BaseTalkView(Context context) {
		this.mcontext = context;
		this.timer = new Timer();
	}


	/**
	 * 初始化Dialog并启动录音
	 */
	public void initDialogAndStartRecord(){
		recordIndicator = new Dialog(mcontext, R.style.like_toast_dialog_style);
		// Any dismissal, including the back key, ends recording through this listener.
		recordIndicator.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				stopRecording();
			}
		});
		view = new ImageView(mcontext);
		view.setImageResource(R.drawable.yuying_addd_10);
		recordIndicator.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		recordIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;
		startTime = System.currentTimeMillis();
		startRecording();
		recordIndicator.show();
	}

	/**
	 * 结束录音
	 * @param send
	 */
	public void finishRecord(Send send){

		stopRecording();
		recordIndicator.dismiss();
		long intervalTime = System.currentTimeMillis() - startTime;
		// Under half a second counts as a tap: the file is deleted and the callback is never
		// invoked.
		if (intervalTime < 500) {
			Toast.makeText(mcontext, "时间太短！", Toast.LENGTH_SHORT).show();
			fileTemp.delete();
		} else {
			// Integer division truncates, so 30 450 ms gives 30; a hold past the 30 s stop is
			// clamped below to the 30 s that were recorded.
			int time = (int)(intervalTime/1000);
			//下面2行 防止数字为: 一秒以内-0秒 超过30秒
			if(time > 30){
				time =30;
			}
			if(time == 0){
				time =1;
			}
			send.onFinish(fileTemp.getAbsolutePath(), true,time);
		}

	}


	/**
	 * 录音时间
	 */
	private static final int MAX_RECORD_TIME = 30*1000;// 最长录制时间，单位毫秒


	/**
	 * 结束线程、录音器 
	 */
	private synchronized void stopRecording() {

		// Synchronized with stopTimer because the watchdog calls this from the timer thread while
		// dismissal calls it from the UI thread; the null checks let a second call skip the thread
		// and the timer.
		if ( thread != null ) {
			thread.exit();
			thread = null;
		}
		audioWriter.stop();
		stopTimer();
	}

	/**
	 * 释放录音器
	 */
	public void onRelease(){
		audioWriter.release();
	}

	/**
	 * 开始录音
	 */
	public void startRecording() {

		String path = "/mnt/sdcard/WK/Voice/";
		userName = "RAW";

		timename = "1" + "_" + System.currentTimeMillis();

		// 录音文件根目录
		File fg = new File(path + userName + "/");
		if (!fg.exists()) {
			fg.mkdirs();
		}

		// Name has the form 1_<millis>.raw under the RAW folder, so each recording gets a new
		// file.
		fileTemp = new File(fg.getAbsoluteFile() + "/" + timename + "."
				+ "raw");

		audioWriter.startBufferedWrite(fileTemp);

		thread = new ObtainDecibelThread();
		thread.start();
		startTimer();

	}


	@Override
	public void onFinish(String pathName, boolean finish, int voiceLen) {
	}

	private class ObtainDecibelThread extends Thread {

		/**
		 * volatile so that exit(), called from another thread, is seen by the loop without
		 * locking.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {

			// Only sleeps in 200 ms steps until exit; it posts nothing to volumeHandler.
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	class ShowVolumeHandler extends Handler {


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			view.setImageResource(res[msg.what]);
		}

	}


	public void showCancle() {
		if (view != null) {
			volumeHandler.post(new Runnable() {
				@Override
				public void run() {
					view.setImageResource(R.drawable.yuying_addd_13);
				}
			});
		}
	}


	public void showSure() {
		if (view != null) {
			volumeHandler.post(new Runnable() {
				@Override
				public void run() {
					view.setImageResource(R.drawable.yuying_addd_10);
				}
			});
		}
	}


	/**
	 * 开始记录时间
	 */
	public void startTimer() {

		if (timer == null) {
			timer = new Timer();
		}

		// 每秒钟检查一次录音时长
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// First check after 1 s, then every second, so with the 30 000 ms limit the stop
				// lands between 30 and about 31 s after startTime.
				if ((System.currentTimeMillis() - startTime) >= MAX_RECORD_TIME)  {
					// Runs on the timer thread; stopRecording cancels this same timer from inside
					// its own task, which Timer allows, so no further checks run.
					forceStopRecord();
				}

			}
		}, 1000, 1000);

	}

	/**
	 * 停止计时器
	 */
	public synchronized void stopTimer() {

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 录音超时，强制结束录音
	 */
	private void forceStopRecord(){
		try {
			stopRecording();
			// The Toast is posted through the handler because this runs on the timer thread; the
			// dialog stays open until finishRecord or a dismissal.
			volumeHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mcontext, "录音时间超出30s,停止录音!",
							Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e) {
		}
	}


}
