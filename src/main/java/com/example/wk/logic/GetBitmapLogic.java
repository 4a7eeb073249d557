package com.example.wk.logic;

import android.graphics.Bitmap;

/**
 * 选中的图片，从相册网格交给添加照片界面
 */
public class GetBitmapLogic {

	private static GetBitmapLogic ins;

	private Bitmap bitmap;

	public static GetBitmapLogic getIns() {
		if (ins == null) {
			ins = new GetBitmapLogic();
		}
		return ins;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Drops the reference only: the bitmap may still be shown elsewhere. */
	public void clearBitmap() {
		bitmap = null;
	}
}
