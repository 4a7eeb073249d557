package com.example.wk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;

/**
 * Static paths and files of the app: SDPath is the external storage root, APP_ROOT_PATH the app's
 * folder on it.
 */
public class FileUtil {

	public static String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static String APP_ROOT_PATH = SDPath + "/WK";

	/** Writes bmp as JPEG to path (its folder must exist); a null bitmap writes nothing. */
	public static void saveMyBitmap(String path, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** The user's own entity cached in the private file "myself"; null when none can be read. */
	public static Object pullMySelfEntityFromFile(Context ctx) {
		Object entity = null;
		FileInputStream fin = null;
		try {
			fin = ctx.openFileInput("myself");
			ObjectInputStream oin = new ObjectInputStream(fin);
			entity = oin.readObject();
			oin.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (Exception e) {
			}
		}
		return entity;
	}
}
