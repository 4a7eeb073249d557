package com.example.wk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.wk.application.AppApplication;
import com.example.wk.bean.SchoolInfo;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 获得指定存储状态的SharedPreferences
 * 
 */
public class ConfigApp {
	
	/**
	 * 获取Config的sharedPreferences
	 */
	public static SharedPreferences getConfig() {
		// Login state lives in the preferences file "islogin".
		return AppApplication.getIns().getSharedPreferences(
				"islogin", Context.MODE_PRIVATE);
	}
	/**
	 * 获取标题栏设置状态
	 * @return
	 */
	public static SharedPreferences getTitle() {
		return AppApplication.getIns().getSharedPreferences(
				"title", Context.MODE_PRIVATE);
	}


	/**
	 * 获取通知开关
	 * 
	 * @return
	 */
	public static SharedPreferences getNoticeConfig() {
		return AppApplication.getIns().getSharedPreferences(
				"notices", Context.MODE_PRIVATE);
	}
	
	/**
	 * 保存当前未读关注数量
	 */
	public static void setDiscuss(int num) {
		System.out.println("PUSH-> setDiscuss()  count " + num);
		// This is the same "notices" file getNoticeConfig returns, so "Discuss" is visible there
		// too. commit writes synchronously.
		SharedPreferences.Editor editor = AppApplication.getIns().getSharedPreferences("notices",
				Context.MODE_PRIVATE).edit();
		editor.putInt("Discuss", num);
		editor.commit();
	}

	/**
	 * 获取当前未读消息总数
	 * 
	 * @return
	 */
	public static int getDiscuss() {
		// Returns 0 when setDiscuss has never been called.
		return AppApplication.getIns().getSharedPreferences("notices",
				Context.MODE_PRIVATE).getInt("Discuss", 0);
	}
	
	
	/***
	 * 获取取缓存的所有学校信息
	 * 
	 * @return
	 */
	public static ArrayList<SchoolInfo> pullSchoolListFromFile(Context ctx) {
		ArrayList<SchoolInfo> schools = null;
		InputStream is;
		// A missing file, a class mismatch or any read error yields null, not an empty list.
		try {
			is = ctx.openFileInput("schools");
			ObjectInputStream oin = new ObjectInputStream(is);
			// Unchecked cast: the stored object must be the list written by pushSchoolsToFile.
			schools = (ArrayList<SchoolInfo>) oin.readObject();
			oin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return schools;
	}
	
	/****
	 * 写入所有学校信息到缓存
	 * 
	 * @param productArray
	 */
	public static void pushSchoolsToFile(ArrayList<SchoolInfo> productArray,Context ctx) {
		ObjectOutputStream objectOutputStream;
		try {
			// MODE_PRIVATE replaces the previous "schools" file. SchoolInfo must be Serializable,
			// or writeObject throws and nothing usable is stored.
			objectOutputStream = new ObjectOutputStream(
					ctx.openFileOutput("schools", Context.MODE_PRIVATE));
			objectOutputStream.writeObject(productArray);
			objectOutputStream.flush();
			objectOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
