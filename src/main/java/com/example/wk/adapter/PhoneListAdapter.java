/*
 * Backs an ExpandableListView with two parallel arrays: group[i] heads group i and buddy[i] holds
 * the Phone rows listed under it. Every count and lookup indexes straight into these arrays, so
 * buddy needs a row for each group entry or getChildrenCount throws
 * ArrayIndexOutOfBoundsException. Group rows show the school name and its number, and child rows
 * show the contact's name and phone; each row is inflated once and then reused through
 * convertView.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.Phone;
import com.example.wk.bean.PhoneTitle;

/**
 * 集团通讯录：学校分组，组内为联系人
 */
public class PhoneListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater = null;
	/**
	 * One entry per group; its length is the group count.
	 */
	private PhoneTitle[] group;
	/**
	 * buddy[i] is the child list of group i; a null row would fail in getChildrenCount.
	 */
	private Phone[][] buddy;

	/**
	 * Keeps the arrays themselves rather than copies, so edits to their contents show up once the
	 * list redraws.
	 */
	public PhoneListAdapter(Context c, PhoneTitle[] group, Phone[][] buddy) {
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
		// Unique only inside one group: the first child of every group gets id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when the arrays change, so they are reported as unstable.
		return false;
	}

	/**
	 * Fills in the school name and count; getNumber goes through String.valueOf because
	 * setText(int) would treat the number as a string resource id.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.phone_group_item, null);
		}
		((TextView) convertView.findViewById(R.id.buddy_listview_group_name)).setText(group[groupPosition].getSchoolName());
		((TextView) convertView.findViewById(R.id.buddy_listview_group_num)).setText(String.valueOf(group[groupPosition].getNumber()));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.phone_child_item, null);
		}
		Phone phone = buddy[groupPosition][childPosition];
		((TextView) convertView.findViewById(R.id.phone_child_nick)).setText(phone.getName());
		((TextView) convertView.findViewById(R.id.phone_child_phone)).setText(phone.getPhone());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows report true so the list can deliver clicks on them.
		return true;
	}
}
