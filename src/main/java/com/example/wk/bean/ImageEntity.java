/*
 * Holds one album photo: two image addresses, text fields, and a selection flag that
 * ShiShangImageAdapter reads to pick the cell background.
 */
package com.example.wk.bean;

/**
 * 相册中的一张照片：photo为大图地址，photo2为缩略图地址，flag为选择删除时的选中标记
 */
public class ImageEntity {
	private int id;
	private String photo;
	/**
	 * The grid adapter loads this address as the cell thumbnail.
	 */
	private String photo2;
	private String content;
	private String createtime;
	private String userName;
	private String className;
	private String fileName;
	/**
	 * False until set, so a new entity shows as unselected.
	 */
	private boolean flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto2() {
		return photo2;
	}

	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
