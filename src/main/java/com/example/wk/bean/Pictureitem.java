/*
 * Thumbnail address and selection flag for one grid cell, readable through getters only.
 */
package com.example.wk.bean;

/**
 * 相册网格的一格（PictureShowAdapter、PictureShowYuanquAdapter）：photo2为缩略图地址，flag为选中标记
 */
public class Pictureitem {
	private String photo2;
	private boolean flag;

	public String getPhoto2() {
		return photo2;
	}

	public boolean isFlag() {
		return flag;
	}
}
