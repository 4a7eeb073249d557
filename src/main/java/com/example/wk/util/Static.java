/*
 * Holds two shared constants: a voice storage directory and a sample rate.
 */
package com.example.wk.util;

public class Static {

	/**
	 * 默认语音存储路径
	 */
	public static final String url = "/mnt/sdcard/WK/Voice/";
	/**
	 * 手机使用采样率
	 */
	public static final int SAMPLERATEINHZ = 8000;

}
