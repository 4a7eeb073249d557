/*
 * One evaluation title with its star count; star is 0 until set.
 */
package com.example.wk.bean;

/**
 * 校园表现：一个评价项目和它的星级
 */
public class XiaoYuanBiaoXianEntity {
	private int star;
	private String title;

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
