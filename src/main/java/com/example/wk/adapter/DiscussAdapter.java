/*
 * Fills discussion rows from MainLogic's discuss list, binding every row on every call. Rows show
 * avatar, name, reply count, time, emoticon text, an optional thumbnail and a voice control. One
 * MediaReader plays clips, with each Discuss's type 1 while playing and curDiscuss holding the
 * last tapped entry so a new tap or the player callbacks can reset it. Avatar taps select the row
 * in MainLogic and route to student or teacher info.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.activity.R;
import com.example.wk.bean.Discuss;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.ViewChangeListener;
import com.example.wk.util.AsynImageLoader;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.ExpressionUtil;
import com.example.wk.util.ExpressionUtils;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MediaReader;

public class DiscussAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	// 控制播放
	private MediaReader mediaReader;
	/**
	 * Last entry tapped on its voice layout; the finish and error callbacks set its type back to
	 * 0.
	 */
	private Discuss curDiscuss;

	private Context ctx;
	private AsynImageLoader abl;
	private ViewChangeListener viewChangeListener;

	/**
	 * The player callbacks show no toast; they reset curDiscuss and refresh so its control returns
	 * to the idle drawable.
	 */
	public DiscussAdapter(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(this.ctx);
		abl = new AsynImageLoader();
		mediaReader = new MediaReader(new MediaReader.OnCompletionListeneri() {

			@Override
			public void onfinishi() {
				if (curDiscuss != null) {
					curDiscuss.setType(0);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onerror() {
				if (curDiscuss != null) {
					curDiscuss.setType(0);
				}
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		// Expects MainLogic to hold a non-null discuss list; there is no empty fallback.
		return MainLogic.getIns().getDiscuss().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getDiscuss().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("Discuss position  ------>" + position);
		final ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();

			convertView = inflater.inflate(R.layout.discusslistview, null);

			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.picture);
			holder.pictureFrame=(RelativeLayout) convertView.findViewById(R.id.pictureFrame);
			holder.t_time = (TextView) convertView.findViewById(R.id.t_miao_text);
			holder.voicelayout = (LinearLayout)convertView.findViewById(R.id.voicelayout);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// The voice listener reads the position from this tag at tap time, so a recycled row plays
		// the entry it now shows.
		holder.voicelayout.setTag(position);
		final Discuss entity = (Discuss) MainLogic.getIns().getDiscuss()
				.get(position);
		// Only an exact empty string hides the control; a null voice URL leaves it visible.
		if ("".equals(entity.getVoice()))
			holder.voicelayout.setVisibility(View.GONE);
		else
			holder.voicelayout.setVisibility(View.VISIBLE);
		if (entity.getType() == 1) {
			holder.voicelayout.setBackgroundResource(R.drawable.sound_add_05sel);
		} else {
			holder.voicelayout.setBackgroundResource(R.drawable.sound_add_03);
		}
		// Tapping the playing row sets it to 0 and stops it; tapping any other row stops a playing
		// curDiscuss, marks this row 1 and starts its clip. The refresh then redraws both rows'
		// drawables.
		holder.voicelayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		  		if(v.getTag()!=null){
		    		int p=Integer.valueOf(v.getTag() + "");
		    		Discuss entity= (Discuss) MainLogic.getIns()
		    				.getDiscuss().get(p);
		    		if(entity.getType()==1){
		    			entity.setType(0);
		    			stop();
		    		}else{
		    			// stop the previously playing item before starting this one
		    			if(curDiscuss!=null&&curDiscuss.getType()==1){
		    				curDiscuss.setType(0);
		    				stop();
		    			}
		    			entity.setType(1);
		    			start(entity.getVoice(),p);
		    		}
		    		curDiscuss=entity;
		    		notifyDataSetChanged();
		    		
				}
			
			}
		});
		
		holder.t_time.setText(entity.getVoiceLength()+"''");
		// The avatar URL is Constant.Url followed by the gravatar path; the keyed tag lets the
		// callback drop an image arriving after the view was reused.
		final String headUrl = Constant.Url
				+ ((Discuss) MainLogic.getIns().getDiscuss().get(position))
						.getGravatar();
		holder.head.setTag(R.id.head, headUrl);
		Bitmap bitmap = abl.loadBitmap(holder.head, headUrl, new AsynImageLoader.ImageCallback() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				if (headUrl.equals(imageView.getTag(R.id.head))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		// A null return clears the avatar so a recycled row does not show the previous one until
		// the callback fills it.
		if (bitmap != null)
			holder.head.setImageBitmap(bitmap);
		else
			holder.head.setImageBitmap(null);
		// This listener captures the bound position and stores it as MainLogic's position. It then
		// does nothing for the signed-in user ("userid", default 0) or roots other than 1 and 2;
		// root 2 opens student info with message 276, root 1 teacher info with 279, both with
		// topType "discuss".
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainLogic.getIns().setPosition(position);
				if (((Discuss) MainLogic.getIns().getDiscuss().get(MainLogic.getIns()
						.getPosition())).getUserInformationId() != ConfigApp.getConfig().getInt("userid", 0)) {
					if(((Discuss) MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition())).getRoot()==2){
						Constant.topType="discuss";
						viewChangeListener.showStudentInfo();
						DiscussMainActivity.sendHandlerMessage(276, null);
					}else if(((Discuss) MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition())).getRoot()==1){
						Constant.topType="discuss";
						viewChangeListener.showTeacherInfo();
						DiscussMainActivity.sendHandlerMessage(279, null);
					}
				}
			}
		});

		holder.name.setText(((Discuss) MainLogic.getIns().getDiscuss()
				.get(position)).getName());
		holder.comment.setText(((Discuss) MainLogic.getIns().getDiscuss()
				.get(position)).getCommentNum() + " 回复");
		holder.time.setText(((Discuss) MainLogic.getIns().getDiscuss()
				.get(position)).getTime());
		// Matches emoticon codes f001 through f085.
		String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";
		// Only these three exception types are caught, leaving the plain content text in place.
		// Any other exception leaves getView.
		holder.content.setText(entity.getContent());
		try {
			SpannableString spannableString = ExpressionUtil
					.getExpressionString(
							ctx,
							ExpressionUtils
									.expressionToNum(((Discuss) MainLogic
											.getIns().getDiscuss()
											.get(position)).getContent()),
							zhengze);
			holder.content.setText(spannableString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// An exact empty picture hides the frame; a null one leaves it visible, and the branch
		// below clears the image.
		if ("".equals(entity.getPicture())) {
			holder.pictureFrame.setVisibility(View.GONE);
		} else {
			holder.pictureFrame.setVisibility(View.VISIBLE);
		}

		
		// The thumbnail URL is Constant.Url_Min plus the picture path, built before the empty
		// check.
		final String pictureUrl = Constant.Url_Min + ((Discuss) MainLogic
				.getIns().getDiscuss().get(position)).getPicture();
		holder.picture.setTag(R.id.picture, pictureUrl);
		// With no picture both background and bitmap are cleared, so a recycled row shows no old
		// thumbnail.
		if (((Discuss) MainLogic.getIns().getDiscuss().get(position))
				.getPicture() == null
				|| ((Discuss) MainLogic.getIns().getDiscuss().get(position))
						.getPicture().equals("")) {
				holder.picture.setBackgroundDrawable(null);
				holder.picture.setImageBitmap(null);
		} else {
			Bitmap bitmap1 = abl.loadBitmap(holder.picture, pictureUrl,
							new AsynImageLoader.ImageCallback() {

						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (pictureUrl.equals(imageView.getTag(R.id.picture))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
			// Same null handling as the avatar.
			if (bitmap1 != null) {
				holder.picture.setImageBitmap(bitmap1);
			} else {
				holder.picture.setImageBitmap(null);
			}

		}

		// Even rows use n_bg2 and odd rows n_bg1, set on every bind because views are recycled.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.n_bg2);
		} else {
			convertView.setBackgroundResource(R.drawable.n_bg1);
		}
	

		return convertView;
	}

	/**
	 * Must be set before an avatar tap on another user with root 1 or 2, otherwise that call
	 * throws NullPointerException.
	 */
	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}

	/** self define view part */
	public final class ItemHolder {
		public ImageView head;
		public TextView name;
		public TextView comment;
		public TextView time;
		public TextView content;
		public ImageView picture;
		private TextView t_time;
		private LinearLayout voicelayout;
		public RelativeLayout pictureFrame;
	}
	/**
	 * Any running clip is stopped first. A start failure is logged and returns the row to type 0.
	 */
	private void start(String voiceUrl,int pos) {
		// Log lines use the tag "CommitAdapter".
		LogUtil.system("CommitAdapter", "start voiceUrl:"+voiceUrl);
		stop();
		try {
			mediaReader.start(voiceUrl);
			// pos is also the index used to reset the entry if starting throws.
			mediaReader.setPosition(pos);
		} catch (Exception e) {
			LogUtil.system("CommitAdapter", "start:"+e.toString());
			((Discuss) MainLogic.getIns().getDiscuss().get(pos)).setType(0);
		}
	}

	/**
	 * Stops only while the player reports running; errors are logged and swallowed, so callers
	 * never see them.
	 */
	public void stop() {
		try {
			if (mediaReader.getisRuning()==true) {
				mediaReader.stop();
			}
		} catch (Exception e) {
			LogUtil.system("CommitAdapter", "stop:"+e.toString());
		}
	}

}
