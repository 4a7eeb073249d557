/*
 * Holds the day-of-month number of one calendar cell, fixed at construction.
 */
package com.example.wk.util;

/**
 * 月历上的一格（一天）
 */
public class Cell {

	private final int dayOfMonth;

	public Cell(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}
}
