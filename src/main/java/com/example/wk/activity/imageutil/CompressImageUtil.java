/*
 * Helpers for picked or camera images: shrink and rotate a bitmap, read a JPEG's EXIF rotation,
 * and delete the temporary camera file.
 */
package com.example.wk.activity.imageutil;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 压缩、旋转选取的图片，读取拍照图片的角度
 */
public class CompressImageUtil {

	/**
	 * 长边不超过此像素
	 */
	private static final int MAX_SIDE = 800;

	/**
	 * 缩小到长边不超过MAX_SIDE，并旋转degree度
	 */
	public static Bitmap getSmallBitmap(Bitmap src, int degree) {
		// Factor capped at 1, so small images are never enlarged; e.g. 1600×1200 gives 800/1600 =
		// 0.5, producing 800×600.
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(src.getWidth(), src.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Rotation is applied after scaling; with 90 or 270 the result's width and height swap.
		matrix.postRotate(degree);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * 读取图片EXIF中的旋转角度（0、90、180、270）
	 */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 删除拍照时写入的临时图片
	 */
	public static void clearSdcardCache() {
		// The file is image.jpg at the external storage root.
		new File(Environment.getExternalStorageDirectory(), "image.jpg").delete();
	}
}
