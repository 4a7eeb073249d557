/*
 * Holds one photo's id and its two addresses; the addresses are read back through getters, while
 * id is only set.
 */
package com.example.wk.bean;

/**
 * 成长档案的一张照片：缩略图和原图的地址
 */
public class ChengZhangPictureEntity {
	private int id;
	private String minPath;
	private String normalPath;

	public void setId(int id) {
		this.id = id;
	}

	public String getMinPath() {
		return minPath;
	}

	public void setMinPath(String minPath) {
		this.minPath = minPath;
	}

	public String getNormalPath() {
		return normalPath;
	}

	public void setNormalPath(String normalPath) {
		this.normalPath = normalPath;
	}
}
