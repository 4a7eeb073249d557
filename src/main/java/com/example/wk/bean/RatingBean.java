/*
 * One evaluation item, given as id and name, with the star rating chosen for it; rating is 0 until
 * setRating.
 */
package com.example.wk.bean;

/**
 * 老师写成长档案时的评价项目和选中的星级
 */
public class RatingBean {
	private int id;
	private String name;
	private int rating;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}
}
