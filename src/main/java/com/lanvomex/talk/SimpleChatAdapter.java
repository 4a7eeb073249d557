/*
 * Renders a chat list in which each MessageInfo row is placed on the left or right depending on
 * whether its sender matches the configured "name", and shows either text or a voice clip. Rows
 * are recycled through a ViewHolder kept in the view's tag, so setData resets alignment rules,
 * visibility and click handlers on every bind. All voice rows share one MediaReader, and
 * voicelayout1 remembers the row currently marked as playing so that player callbacks and later
 * taps can restore its idle icon.
 */
package com.lanvomex.talk;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.R;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.DensityUtil;
import com.example.wk.util.MediaReader;

import java.util.ArrayList;

public class SimpleChatAdapter extends BaseAdapter {
	private ArrayList<MessageInfo> msgs;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * One player for the whole list, so at most one clip is driven at a time and its row position
	 * is stored in the player itself.
	 */
	MediaReader mediaReader;

	public SimpleChatAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		msgs = new ArrayList<MessageInfo>();

		// The callbacks read voicelayout1 when they fire, not when they are created, so they reset
		// whichever row was started most recently.
		mediaReader = new MediaReader(new MediaReader.OnCompletionListeneri() {
			@SuppressWarnings("deprecation")
			@Override
			public void onerror() {
				Toast.makeText(context, "播放失败！", Toast.LENGTH_SHORT).show();
				voicelayout1.setBackgroundResource(R.drawable.sound_add_03);

			}

			@Override
			public void onfinishi() {
				voicelayout1.setBackgroundResource(R.drawable.sound_add_03);
			}
		});

	}

	/**
	 * Only releases the shared player; the message list is left as it is.
	 */
	public void deletAllRecord() {
		mediaReader.release();
	}

	public void addMessage(MessageInfo msg) {
		msgs.add(msg);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list object rather than a copy, so later addMessage and clear calls
	 * change that same list.
	 */
	public void addMessages(ArrayList<MessageInfo> msgs) {
		this.msgs = msgs;
		notifyDataSetChanged();
	}

	public void clear() {
		msgs.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The null check covers a null list passed to addMessages.
		return null == msgs ? 0 : msgs.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageInfo msgInfo = getItem(position);

		ViewHolder holder;
		// A recycled view already carries its holder in the tag, so lookups happen only once per
		// inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.team_layout_main_singlechat_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setData(msgInfo, position);
		return convertView;
	}

	/**
	 * Set by the voice click handler and read by the player callbacks; stays null until the first
	 * voice tap.
	 */
	LinearLayout voicelayout1;

	private class ViewHolder {
		RelativeLayout chat_layout;
		RelativeLayout rl_content_layout;
		TextView image;
		TextView team_singlechat_id_listiteam_message;
		TextView t_time;
		TextView t_content;
		LinearLayout voicelayout;
		/**
		 * Captured once from the inflated layout so incoming rows can restore it after an outgoing
		 * bind has changed it to 5dp.
		 */
		int msgRightMargin;

		public ViewHolder(View convertView) {
			this.chat_layout = (RelativeLayout) convertView
					.findViewById(R.id.team_singlechat_id_listiteam);
			this.rl_content_layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_content_layout);
			this.image = (TextView) convertView
					.findViewById(R.id.team_singlechat_id_listiteam_name);
			this.team_singlechat_id_listiteam_message = (TextView) convertView
					.findViewById(R.id.team_singlechat_id_listiteam_message);
			this.msgRightMargin = ((RelativeLayout.LayoutParams) team_singlechat_id_listiteam_message
					.getLayoutParams()).rightMargin;
			this.t_time = (TextView) convertView.findViewById(R.id.t_miao_text);
			this.t_content = (TextView) convertView
					.findViewById(R.id.t_content);
			this.voicelayout = (LinearLayout) convertView
					.findViewById(R.id.voicelayout);

		}

		public void setData(final MessageInfo msg, final int position) {
			RelativeLayout.LayoutParams rl_chat_left = (RelativeLayout.LayoutParams) chat_layout
					.getLayoutParams();
			RelativeLayout.LayoutParams rl_chat_conten_left = (RelativeLayout.LayoutParams) rl_content_layout
					.getLayoutParams();
			RelativeLayout.LayoutParams rl_tv_msg_left = (RelativeLayout.LayoutParams) team_singlechat_id_listiteam_message
					.getLayoutParams();
			RelativeLayout.LayoutParams rl_iv_headicon_left = (RelativeLayout.LayoutParams) image
					.getLayoutParams();

			// The match ignores case; with no configured name the default is an empty string.
			if (!(ConfigApp.getConfig().getString("name", "")
					.equalsIgnoreCase(msg.getName()))) {
				rl_chat_left.rightMargin = DensityUtil.dip2px(context, 10);
				rl_chat_left.leftMargin = DensityUtil.dip2px(context, 10);
				// In RelativeLayout -1 turns a rule on and 0 clears it; both sides are set on
				// every bind because a recycled row may still hold the opposite alignment.
				rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

				rl_chat_conten_left.rightMargin = DensityUtil.dip2px(context,
						10);
				rl_chat_conten_left.leftMargin = DensityUtil.dip2px(context, 10);
				rl_chat_conten_left
						.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				rl_chat_conten_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						0);

				rl_iv_headicon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						-1);
				rl_iv_headicon_left
						.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

				rl_tv_msg_left.addRule(RelativeLayout.RIGHT_OF,
						R.id.team_singlechat_id_listiteam_name);
				rl_tv_msg_left.addRule(RelativeLayout.LEFT_OF, 0);
				rl_tv_msg_left.rightMargin = msgRightMargin;
				image.setText(msg.getName());
			} else {
				// Outgoing rows show a fixed label instead of the sender name, and the message
				// view is placed to the left of that label.
				image.setText("我");
				rl_chat_left.leftMargin = DensityUtil.dip2px(context, 10);
				rl_chat_left.rightMargin = DensityUtil.dip2px(context, 10);
				rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				rl_chat_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

				rl_chat_conten_left.leftMargin = DensityUtil.dip2px(context,
						10);
				rl_chat_conten_left.rightMargin = DensityUtil.dip2px(context,
						10);
				rl_chat_conten_left
						.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				rl_chat_conten_left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						-1);

				rl_iv_headicon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				rl_iv_headicon_left
						.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

				rl_tv_msg_left.addRule(RelativeLayout.RIGHT_OF, 1);
				rl_tv_msg_left.addRule(RelativeLayout.LEFT_OF,
						R.id.team_singlechat_id_listiteam_name);
				rl_tv_msg_left.rightMargin = DensityUtil.dip2px(context, 5);
			}

			// A voice row hides the text view and shows the clip length followed by two
			// apostrophes, for example 7 becomes 7''.
			if (msg.getIsVoice()) {
				voicelayout.setVisibility(View.VISIBLE);
				t_content.setVisibility(View.GONE);
				t_time.setText(msg.getSoundTime() + "''");
				voicelayout.setOnClickListener(new View.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						Log.i("play", "play333");
						// If nothing is playing, this row starts. Otherwise the current clip is
						// stopped: a tap on the same row only stops it, while a tap on another row
						// switches. For example, with row 2 playing, a tap on row 5 resets row 2's
						// icon through voicelayout1, starts row 5 and stores position 5.
						if (mediaReader.getisRuning() == false) {
							voicelayout1 = voicelayout;
							voicelayout
									.setBackgroundResource(R.drawable.sound_add_05sel);
							mediaReader.start(msg.getPath());
							mediaReader.setPosition(position);
							Log.i("play2", msg.getPath() + "222");
						} else {
							Log.i("play3", msg.getPath() + "111");
							mediaReader.stop();
							if (mediaReader.getPosition() == position) {
								voicelayout
										.setBackgroundResource(R.drawable.sound_add_03);
							} else {
								// 上一个恢复未播放的图标
								voicelayout1
										.setBackgroundResource(R.drawable.sound_add_03);
								// 重新放值
								voicelayout1 = voicelayout;
								// 设为播放中的图标
								voicelayout
										.setBackgroundResource(R.drawable.sound_add_05sel);
								// 重新开始播放
								mediaReader.start(msg.getPath());
								// 记录当前播放的位置
								mediaReader.setPosition(position);
							}
						}

					}
				});
			} else {
				voicelayout.setVisibility(View.GONE);
				t_content.setVisibility(View.VISIBLE);
				t_content.setText(msg.getMsg());
				// Replaces any voice handler a recycled row may still hold with one that does
				// nothing.
				voicelayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}
			// The message time goes into the message view on both kinds of row.
			team_singlechat_id_listiteam_message.setText(msg.getTime());
		}

	}
}
