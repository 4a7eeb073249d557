/*
 * Renders MainLogic's score list, one ScoreBean per row with exam name, score, average and rank.
 * Nothing is cached: count, items and rows all go through MainLogic.getIns().getScoreList(), so
 * the list must be filled before the view asks and notifyDataSetChanged called after it changes.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.ScoreBean;
import com.example.wk.logic.MainLogic;

/**
 * 一个科目的历次成绩：考试、分数、平均分、名次
 */
public class ScoreAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	public ScoreAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getScoreList().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getScoreList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the list has no view to recycle; a reused view has its four fields
		// overwritten below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.score_listitem, null);
		}
		ScoreBean score = MainLogic.getIns().getScoreList().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(score.getExamName());
		((TextView) convertView.findViewById(R.id.score)).setText(score.getScore());
		((TextView) convertView.findViewById(R.id.average)).setText(score.getAverage());
		((TextView) convertView.findViewById(R.id.rank)).setText(score.getRank());
		return convertView;
	}
}
