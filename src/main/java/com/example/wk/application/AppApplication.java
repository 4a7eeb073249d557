/*
 * Holds app-wide state in the single Application instance, reached through the static getIns():
 * the avatar bitmap and isHead flag passed between screens, the resolution type, and the Baidu map
 * manager built in onCreate. It also reads the display size for any activity passed in.
 */
package com.example.wk.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.baidu.mapapi.BMapManager;

/**
 * 全局Application：保存偏好设置的上下文、头像裁剪用的图片和屏幕分辨率类型
 */
public class AppApplication extends Application {

	/**
	 * Set in the constructor, so getIns() returns null only before Android creates the
	 * Application.
	 */
	private static AppApplication ins;
	/**
	 * 裁剪前后的头像，在BaseActivity与CropPictureActivity之间传递
	 */
	private Bitmap bitmap;
	/**
	 * 为true时选中的图片先经过CropPictureActivity裁剪
	 */
	private boolean isHead;
	/**
	 * Constant.PIXELS_CONSTANT中的分辨率类型
	 */
	private int pixels;
	/**
	 * 百度地图引擎，地图界面使用前创建
	 */
	private BMapManager mBMapManager;

	public AppApplication() {
		ins = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Built once here with the application as context and kept for the life of the process.
		mBMapManager = new BMapManager(this);
	}

	public BMapManager getmBMapManager() {
		return mBMapManager;
	}

	public static AppApplication getIns() {
		return ins;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean getIsHead() {
		return isHead;
	}

	public void setIsHead(boolean isHead) {
		this.isHead = isHead;
	}

	public int getPixels() {
		return pixels;
	}

	public void setPixels(int pixels) {
		this.pixels = pixels;
	}

	/** Height in px of the activity's window (its display). */
	public int getWindowHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	/** Width in px of the activity's window (its display). */
	public int getWindowWidth(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}
}
