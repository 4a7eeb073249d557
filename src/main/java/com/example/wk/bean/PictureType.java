/*
 * Describes one album in the class album list: id, title, name, new-photo count, num, an int image
 * value, and class and school names. Every value passes through its setter unchanged.
 */
package com.example.wk.bean;

/**
 * 班级相册的一个相册（文件夹）：id即照片列表的classFileid，img为列表图标，newphoto大于0时有新照片
 */
public class PictureType {
	private int id;
	private String title;
	private String name;
	private String className;
	private String schoolName;
	private int newphoto;
	private int num;
	private int img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * className and schoolName have setters only; no getter in this class reads them back.
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getNewphoto() {
		return newphoto;
	}

	public void setNewphoto(int newphoto) {
		this.newphoto = newphoto;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}
}
