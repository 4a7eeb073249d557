/*
 * Weekly timetable made of one list of Course for each day from Monday to Sunday, each with its
 * own getter and setter.
 */
package com.example.wk.bean;

import java.util.List;

/**
 * 一周课程表：每天的课程
 */
public class Syllabus {
	/**
	 * None of the seven lists has an initializer, so a day that was never set reads back as null
	 * rather than as an empty list. Setters keep the list they are given rather than a copy, so a
	 * caller that later changes that list also changes the timetable.
	 */
	private List<Course> monday, tuesday, wednesday, thursday, friday, saturday, sunday;

	public List<Course> getMonday() {
		return monday;
	}

	public void setMonday(List<Course> monday) {
		this.monday = monday;
	}

	public List<Course> getTuesday() {
		return tuesday;
	}

	public void setTuesday(List<Course> tuesday) {
		this.tuesday = tuesday;
	}

	public List<Course> getWednesday() {
		return wednesday;
	}

	public void setWednesday(List<Course> wednesday) {
		this.wednesday = wednesday;
	}

	public List<Course> getThursday() {
		return thursday;
	}

	public void setThursday(List<Course> thursday) {
		this.thursday = thursday;
	}

	public List<Course> getFriday() {
		return friday;
	}

	public void setFriday(List<Course> friday) {
		this.friday = friday;
	}

	public List<Course> getSaturday() {
		return saturday;
	}

	public void setSaturday(List<Course> saturday) {
		this.saturday = saturday;
	}

	public List<Course> getSunday() {
		return sunday;
	}

	public void setSunday(List<Course> sunday) {
		this.sunday = sunday;
	}
}
