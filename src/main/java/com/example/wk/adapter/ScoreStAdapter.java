/*
 * Renders MainLogic's exam score list, one ScoreBean per row with student name, score and rank.
 * Each call reads the list afresh through MainLogic.getIns(), so count and rows stay consistent
 * only while that list is not changed without notifyDataSetChanged.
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
 * 一次考试全班的成绩：学生、分数、名次
 */
public class ScoreStAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	public ScoreStAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getExamScoreList().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getExamScoreList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its old texts until the three setText calls below replace them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.score_detailitem, null);
		}
		ScoreBean score = MainLogic.getIns().getExamScoreList().get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(score.getStudentName());
		((TextView) convertView.findViewById(R.id.score)).setText(score.getScore());
		((TextView) convertView.findViewById(R.id.rank)).setText(score.getRank());
		return convertView;
	}
}
