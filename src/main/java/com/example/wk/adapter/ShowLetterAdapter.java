/*
 * Feeds a list view with letters from a list the caller sets, showing each message, its sender and
 * time, a status label and a call icon shown only for voice letters. How a row is filled depends
 * on the integer "root" read from ConfigApp. With 2, the sender is the teacher name and the status
 * comes from getAn. With 1, the sender is the user name and the status comes from getIsdelete.
 * Rows alternate between two backgrounds by position.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.Letter;
import com.example.wk.util.ConfigApp;

import java.util.ArrayList;

public class ShowLetterAdapter extends BaseAdapter {

	/**
	 * Starts empty and is replaced wholesale by setArrayList. getCount treats null as an empty
	 * list, and getView reads entries from it by position.
	 */
	ArrayList<Letter> arrayList = new ArrayList<Letter>();
	private LayoutInflater inflater = null;

	public ShowLetterAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public ArrayList<Letter> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<Letter> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Letter. The letters are reached through
		// getArrayList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On the first inflation the holder caches the background layout, message, time, status
		// and call icon views, and it is kept as the row's tag. Recycled rows take the holder back
		// from that tag.
		ItemHolder holder = null;

		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.show_letter_item, null);
			holder.rl_bg = (RelativeLayout) convertView
					.findViewById(R.id.rl_bg);
			holder.t_listitemcontent = (TextView) convertView
					.findViewById(R.id.t_listitemcontent);

			holder.t_time = (TextView) convertView.findViewById(R.id.t_time);
			holder.t_hasan = (TextView) convertView.findViewById(R.id.t_hasan);
			holder.imageViewCall=(ImageView) convertView.findViewById(R.id.imageViewCall);
		
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		if ((position  )%2 == 0) {

			holder.rl_bg.setBackgroundResource(R.drawable.n_bg2);

		} else {
			holder.rl_bg.setBackgroundResource(R.drawable.n_bg1);
		}
		
		
		Letter letter=arrayList.get(position);
		holder.t_listitemcontent.setText(letter.getMsg());
		
		// The sender-and-time line is written only when root is 2 (teacher name) or 1 (user name).
		// For any other root value this text is not touched here. For example, a teacher named Li
		// with time 10:00 gives "Li /10:00".
		if (ConfigApp.getConfig().getInt("root", 0)==2) {
			
			holder.t_time.setText(letter.getTeacherName()+" /"+letter.getTime());
			
		}else if (ConfigApp.getConfig().getInt("root", 0)==1) {
			
			holder.t_time.setText(letter.getUsername()+" /"+letter.getTime());
			
		}
		 // type stays -1 unless root is 1 or 2, and -1 matches none of the status branches below.
		 int type=-1;
		if (ConfigApp.getConfig().getInt("root", 0)==2) {
			
			type=letter.getAn();	
		}
		else if (ConfigApp.getConfig().getInt("root", 0)==1) {
			
			type=letter.getIsdelete();	
		}
		
		// Status 1 clears the label and status 0 shows the not-replied label. Both use the dark
		// color and the call-off icon. Status 2 marks the row as new: the label and message turn
		// red, the call-on icon is used, and the label reads new reply for root 2 or new message
		// for root 1.
		if (type==1) {
		
			holder.t_hasan.setText("");
			holder.t_hasan.setTextColor(Color.parseColor("#323232"));
			holder.t_listitemcontent.setTextColor(Color.parseColor("#323232"));
			holder.imageViewCall.setImageResource(R.drawable.calloff);
			
		} 
		else  if (type==0) {
			
			holder.t_hasan.setText("未回复");
			holder.t_hasan.setTextColor(Color.parseColor("#323232"));
			holder.t_listitemcontent.setTextColor(Color.parseColor("#323232"));
			holder.imageViewCall.setImageResource(R.drawable.calloff);
			
		}
		else  if (type==2) {
			if (ConfigApp.getConfig().getInt("root", 0)==2) {
				
				holder.t_hasan.setText("新回复");
			}
			else if (ConfigApp.getConfig().getInt("root", 0)==1) {
				
				holder.t_hasan.setText("新留言");
			}
			holder.t_hasan.setTextColor(Color.RED);
			holder.t_listitemcontent.setTextColor(Color.RED);
			holder.imageViewCall.setImageResource(R.drawable.callon);
		}
		
		
		// This runs after the status branches, so the call icon is shown only for voice letters,
		// whatever icon the status chose.
		if (letter.isVoice()) {
			holder.imageViewCall.setVisibility(View.VISIBLE);
		}
		else {
			holder.imageViewCall.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public final class ItemHolder {
		RelativeLayout rl_bg;
		public TextView t_listitemcontent;
		public TextView t_time;
		public TextView t_hasan;
		ImageView imageViewCall;
	}
}
