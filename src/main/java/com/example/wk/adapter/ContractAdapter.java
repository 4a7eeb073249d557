/*
 * Builds rows of a contact list, each showing a Contract's name, phone and address from the list
 * given to the constructor. getView inflates a row once, keeps its three text views in an
 * ItemHolder tag, and reuses them when the list recycles the row.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.Contract;

import java.util.ArrayList;

/**
 * 联系我们：各学校的名称、电话、地址
 */
public class ContractAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private ArrayList<Contract> list;

	public ContractAdapter(Context c, ArrayList<Contract> list) {
		inflater = LayoutInflater.from(c);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// Only a newly inflated row needs findViewById; a recycled row brings its holder in its
		// tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.contractlistview, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		Contract contract = list.get(position);
		holder.name.setText(contract.getName());
		holder.phone.setText(contract.getPhone());
		holder.address.setText(contract.getAddress());
		return convertView;
	}

	/**
	 * Stored as each row's tag so the text views are looked up once per inflated row.
	 */
	public final class ItemHolder {
		public TextView name;
		public TextView phone;
		public TextView address;
	}
}
