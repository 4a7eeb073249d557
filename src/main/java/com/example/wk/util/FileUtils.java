/*
 * Creates directories and files on device storage and copies a stream into a new file.
 * writeToSDfromInput calls createSDDir, then createSDFile on path plus fileName joined directly,
 * then writes.
 */
package com.example.wk.util;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	private String SDPath;

	/**
	 * SDPath ends in a slash, so isFileExist can append a bare file name.
	 */
	public FileUtils() {
		//得到当前外部存储设备的目录( /SDCARD )
		SDPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/";
	}
	
	/**
	 * 在SD卡上创建文件
	 */
	public File createSDFile(String fileName) {
		File file = new File(fileName);
		try {
			// A false result, meaning the file already exists, is ignored; the stream opened later
			// truncates and overwrites that file.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) {
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean isFileExist(String fileName) {
		// Only this method resolves names under SDPath; the create methods use the path exactly as
		// given.
		File file = new File(SDPath + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File writeToSDfromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;

		/**
		 * 创建目录
		 */
		createSDDir(path);
		/**
		 * 创建文件
		 */
		file=createSDFile(path+ fileName);
		
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			// Copies 4096 bytes at a time; a short read writes just len bytes.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file.delete();
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
