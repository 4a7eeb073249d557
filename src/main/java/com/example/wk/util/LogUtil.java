package com.example.wk.util;

/**
 * 调试输出
 */
public class LogUtil {

	public static void system(String tag, String msg) {
		System.out.println(tag + ": " + msg);
	}
}
