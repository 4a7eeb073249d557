/*
 * Lets the user add a caption to a picture taken from GetBitmapLogic and upload it as a class
 * photo. onCreate shows the bitmap in a square preview, writes it to a fixed file under dri, and
 * themes the header from the stored "root" value. Pressing save sends that file with the caption
 * to the server through HttpUtil. On a successful reply the activity returns result code 2222 and
 * finishes; otherwise it stays open and shows the server or error message.
 */
package com.example.wk.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.application.AppApplication;
import com.example.wk.logic.GetBitmapLogic;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.FileUtil;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureAddActicity extends BaseActivity implements View.OnClickListener {
	RelativeLayout rback;
	TextView wk;
	TextView save;
	RelativeLayout top;
	Bitmap bitmap;
	ImageView imageView_show;
	int height, width;
	GetBitmapLogic bitmapLogic;
	EditText editText;
	/**
	 * Upload folder, created in onCreate if absent; saavepath is the fixed file each upload is
	 * sent from.
	 */
	String dri = "mnt/sdcard/WK/upload/";
	/**
	 * -1 when the intent carries no id, and then the classFileid field is left out of the request.
	 */
	int classFileid;
	String saavepath = dri + "upload.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_picture_add_layout);

		rback = (RelativeLayout) findViewById(R.id.rback);
		rback.setOnClickListener(this);

		save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);

		top = (RelativeLayout) findViewById(R.id.top);

		wk = (TextView) findViewById(R.id.wk);
		imageView_show = (ImageView) findViewById(R.id.imageView_show);
		// The height is set to the window width while the width fills the parent, so the preview
		// is square.
		imageView_show.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppApplication.getIns()
				.getWindowWidth(PictureAddActicity.this)));

		editText = (EditText) findViewById(R.id.editText);

		height = AppApplication.getIns().getWindowHeight(PictureAddActicity.this);
		width = AppApplication.getIns().getWindowWidth(PictureAddActicity.this);
		classFileid = getIntent().getIntExtra("classFileid", -1);

		File d = new File(dri);
		if (!d.exists()) {
			d.mkdirs();
		}

		bitmapLogic = GetBitmapLogic.getIns();
		// The picture comes from the shared GetBitmapLogic instance rather than from the intent.
		bitmap = bitmapLogic.getBitmap();

		imageView_show.setImageBitmap(bitmap);
		// The file is written here, before save is pressed, so the upload reads this file and not
		// the in-memory bitmap.
		FileUtil.saveMyBitmap(saavepath, bitmap);

		// Only root values 2 and 1 get a theme; any other value keeps the layout's own backgrounds
		// and no touch listener.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			rback.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			// Only this theme restyles the save button.
			save.setBackgroundResource(R.drawable.button_teacher_selector);
			rback.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
					}
					return false;
				}
			});
		}
	}

	private void requebitmap(String path) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
		// The class id comes from the class at MainLogic's current position.
		param.add(new BasicNameValuePair("classId", String.valueOf(MainLogic.getIns().getClassInfo()[MainLogic
				.getIns().getPosition()].getId())));
		param.add(new BasicNameValuePair("content", editText.getText().toString()));
		if (classFileid != -1)
			param.add(new BasicNameValuePair("classFileid", "" + classFileid));
		param.add(new BasicNameValuePair("action_flag", "addClassPhoto"));
		HttpUtil.showProgress(PictureAddActicity.this, "提示", "正在请求...");
		// onHandlerPost receives what onResult returns: "true" only when succ is true, and null
		// otherwise, including after a parse error. So only success closes the screen.
		HttpUtil.httpExecute(Constant.PARENTS_PHOTO_LIST, param, path, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						HttpUtil.showToast(PictureAddActicity.this, message);
						return "true";
					} else {
						HttpUtil.showToast(PictureAddActicity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			@SuppressLint("NewApi")
			public void onHandlerPost(String object) {
				HttpUtil.disProgress();
				if (object != null) {
					// 2222 is the result code the calling screen receives on success.
					setResult(2222);
					finish();
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				// The error text is compared exactly; a match gets a dialog, and any other error
				// gets a toast.
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					showDialog(error);
				} else
					HttpUtil.showToast(PictureAddActicity.this, error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rback:
			finish();
			break;
		case R.id.save:
			// Uploads the file written in onCreate, together with the current caption.
			requebitmap(saavepath);
			break;

		default:
			break;
		}
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}
}
