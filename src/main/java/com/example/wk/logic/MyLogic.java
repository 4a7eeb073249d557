package com.example.wk.logic;

import com.example.wk.bean.Photo;

/**
 * 个人数据：我的相册照片
 */
public class MyLogic {

	private static MyLogic ins;

	private Photo[] photos;

	public static MyLogic getIns() {
		if (ins == null) {
			ins = new MyLogic();
		}
		return ins;
	}

	public void setPhotos(Photo[] photos) {
		this.photos = photos;
	}
}
