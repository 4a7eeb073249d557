/*
 * Expandable list of classes and their students: group i is group[i] and its children are
 * buddy[i]. Group rows show the class name and a number. Child rows show the student name and a
 * check image chosen by the student's type. The adapter reads the arrays it was given, so a caller
 * that changes a NameBean's type and notifies the adapter sees the check change.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.ClassBean;
import com.example.wk.bean.NameBean;

/**
 * 按班级分组选择学生，选中的学生（type为1）打勾
 */
public class ClassSingleChooseAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater = null;
	private ClassBean[] group;
	/**
	 * Row i holds the students of group[i], so buddy needs at least as many rows as group.
	 */
	private NameBean[][] buddy;

	public ClassSingleChooseAdapter(Context c, ClassBean[] group, NameBean[][] buddy) {
		inflater = LayoutInflater.from(c);
		this.group = group;
		this.buddy = buddy;
	}

	@Override
	public int getGroupCount() {
		return group.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Length of that group's row; an empty row gives a class with no students.
		return buddy[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return buddy[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, in line with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.buddy_listview_group_item, null);
		}
		((TextView) convertView.findViewById(R.id.buddy_listview_group_name)).setText(group[groupPosition].getName());
		((TextView) convertView.findViewById(R.id.buddy_listview_group_num)).setText(String.valueOf(group[groupPosition].getNumber()));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.buddy_listview_child_item, null);
		}
		NameBean student = buddy[groupPosition][childPosition];
		((TextView) convertView.findViewById(R.id.buddy_listview_child_nick)).setText(student.getName());
		((ImageView) convertView.findViewById(R.id.buddy_listview_child_check)).setImageResource(
				student.getType() == 1 ? R.drawable.namelist_addsel_08 : R.drawable.namelist_add_08);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the expandable list report child clicks, which is how a student gets
		// picked.
		return true;
	}
}
