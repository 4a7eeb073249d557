/*
 * One album photo, given as a path string and an int flag; flag is 0 on a new instance.
 */
package com.example.wk.bean;

/**
 * 个人相册的一张照片；path为服务器上的文件名，flag为选中标记（0未选，1选中）
 */
public class Photo {
	private String path;
	private int flag;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
