/*
 * Fills comment rows from the commit list held by the MainLogic singleton: avatar, name, time,
 * text with emoticon codes turned into image spans, an optional thumbnail and an optional voice
 * clip. One MediaReader plays clips for the whole list. A Commit's type is 1 while its row counts
 * as playing and 0 otherwise, and curCommit lets a new tap or a player callback reset the row
 * tapped last. Avatar taps route to student or teacher info, and images load through
 * AsynImageLoader with URL tags that guard recycled rows.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.activity.R;
import com.example.wk.activity.ZoomImageActivity;
import com.example.wk.bean.Commit;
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
import com.example.wk.util.StringUtil;

import java.text.DecimalFormat;

public class CommitAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	
	private Context ctx;
	private AsynImageLoader abl;
	private ViewChangeListener viewChangeListener;
	/**
	 * Run length of consecutive getView calls for position 0; getView binds data only while this
	 * is at most 2.
	 */
	private int mCount ; 

    private LinearLayout voicelayout1;
    private boolean isPlaying;
	private int curPlayPos = -1;
	/**
	 * Commit last tapped on its voice layout; it is never cleared, only its type is set back to 0.
	 */
	private Commit curCommit;
	
	// 控制播放
	private MediaReader mediaReader;
	
	DecimalFormat df = new DecimalFormat("0.#");
	
	
	public int getmCount() {
		return mCount;
	}

	public void setmCount(int mCount) {
		this.mCount = mCount;
	}

	/**
	 * Both player callbacks put curCommit back to type 0 and refresh, so its control returns to
	 * the idle drawable; they differ only in the toast text.
	 */
	public CommitAdapter(Context ctx) {
		
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		
		abl = new AsynImageLoader();
		mediaReader = new MediaReader(new MediaReader.OnCompletionListeneri() {
			
			@Override
			public void onfinishi() {
				 Toast.makeText(ctx, "播放完成", Toast.LENGTH_SHORT).show();
				
				if (curCommit != null) {
					curCommit.setType(0);
				}
				notifyDataSetChanged();
			}

			@Override
			public void onerror() {
				Toast.makeText(ctx, "播放失败", Toast.LENGTH_SHORT).show();
				
				if (curCommit != null) {
					curCommit.setType(0);
				}
				notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows show until MainLogic holds commits.
		return MainLogic.getIns().getCommit()==null?0:MainLogic.getIns().getCommit().size() ;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the run here means the first position-0 bind after any refresh counts as 1 and
		// is always filled.
		mCount = 0;
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getCommit().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		
		
		// mCount counts back-to-back binds of position 0. Any other position resets it to 0, and
		// so does every notifyDataSetChanged, since changed rows must be bound again.
		// For example, position 0 requested three times in a row gives 1, 2, 3, and the third call
		// skips binding.
		if(position==0)
			mCount++;
		else
			mCount=0;
		
		// Child views are looked up once per inflated row and cached in an ItemHolder on the row's
		// tag.
		if (convertView == null) {
			holder = new ItemHolder();

			convertView = inflater.inflate(R.layout.commitlistview, null);
			
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.picture);
			holder.pictureFrame = (RelativeLayout) convertView.findViewById(R.id.pictureFrame);
			
			holder.t_time = (TextView) convertView.findViewById(R.id.t_miao_text);
			holder.voicelayout = (LinearLayout)convertView.findViewById(R.id.voicelayout);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Set before the gate so a recycled row's voice listener, which reads the position from
		// this tag, follows the row even when binding is skipped.
		holder.voicelayout.setTag(position);
		// When skipped, the returned view keeps whatever it showed before; a freshly inflated one
		// stays unfilled.
		if(mCount <=2)
		{
			mCount = position==0?mCount:0;
			final Commit entity;
			
			
			entity = (Commit) MainLogic.getIns().getCommit().get(position);
		
			entity.setCurPlayPos(position);
	
			// Discussion entries get four spaces and their reply count appended to the name.
			if(entity.isDiscuss())
	   			holder.name.setText(entity.getName()+"    "+entity.getCommentNum()+" 回复");
	   		else
	   			holder.name.setText(((Commit) MainLogic.getIns().getCommit().get(position)).getName());
			
			
			
			// The untyped tag holds the full-size URL for the zoom screen; the keyed tag set
			// further down holds the thumbnail URL without overwriting it.
			holder.picture.setTag(entity.getPicture_full());
			holder.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v.getTag()!=null){
						Intent intent = new Intent(ctx,ZoomImageActivity.class);
				        intent.putExtra("imgurl", v.getTag()+"");
				    	ctx.startActivity(intent);
					}
				}
			});
			
			final String headUrl = Constant.Url+entity.getGravatar();
			// The keyed tag records which URL this view now wants, so the callback drops an image
			// that arrives after reuse.
			holder.head.setTag(R.id.head, headUrl);
			Bitmap bitmap = abl.loadBitmap(holder.head, headUrl, new AsynImageLoader.ImageCallback() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					if (headUrl.equals(imageView.getTag(R.id.head))) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			// A null return clears the view so a recycled row does not keep the previous avatar.
			if(bitmap !=null)
				holder.head.setImageBitmap(bitmap);
			else
				holder.head.setImageBitmap(null);
			//点击某人的头像，去个人的信息窗口
			holder.head.setTag(position);
			// Nothing happens for the signed-in user (stored "userid", default 0) or for roots
			// other than 1 and 2; root 2 opens student info and sends 276, root 1 teacher info and
			// sends 279. setViewChangeListener must have been called first.
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(arg0.getTag()!=null){
			    		int p=Integer.valueOf(arg0.getTag() + "");
			    		// Row 0 is resolved against the Discuss at MainLogic's selected position,
			    		// not the commit list, and sets topType "dcommit".
			    		if(p==0){
			    			if (((Discuss) MainLogic.getIns().getDiscuss().get(MainLogic.getIns()
										.getPosition())).getUserInformationId() != ConfigApp.getConfig().getInt("userid", 0)) {
			    				if(((Discuss) MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition())).getRoot()==2){
									Constant.topType="dcommit";
									viewChangeListener.showStudentInfo();
									DiscussMainActivity.sendHandlerMessage(276, null);
								}else if(((Discuss) MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getPosition())).getRoot()==1){
									Constant.topType="dcommit";
									viewChangeListener.showTeacherInfo();
									DiscussMainActivity.sendHandlerMessage(279, null);
								}
							}
			    			
			    		}else{
			    			// Records the tapped row as MainLogic's chosen commit before reading
			    			// that commit back; topType becomes "commit".
			    			MainLogic.getIns().setCposition(p);
			    			if (((Commit) MainLogic.getIns().getCommit().get(MainLogic.getIns()
									.getCposition())).getUserInformationId() != ConfigApp.getConfig().getInt("userid", 0)) {
			    				if(((Commit) MainLogic.getIns().getCommit().get(MainLogic.getIns().getCposition())).getRoot()==2){
									Constant.topType="commit";
									viewChangeListener.showStudentInfo();
									DiscussMainActivity.sendHandlerMessage(276, null);
								}else if(((Commit) MainLogic.getIns().getCommit().get(MainLogic.getIns().getCposition())).getRoot()==1){
									Constant.topType="commit";
									viewChangeListener.showTeacherInfo();
									DiscussMainActivity.sendHandlerMessage(279, null);
								}
							}
			    			
			    		}
			    		
					}

				}
			});
						

			holder.time.setText(((Commit) MainLogic.getIns().getCommit()
					.get(position)).getTime());

			// Matches emoticon codes f001 to f085: f00 takes 1 to 9, f01 to f07 any digit, f08
			// only 0 to 5.
			String zhengze = "f00[1-9]|f01[0-9]|f02[0-9]|f03[0-9]|f04[0-9]|f05[0-9]|f06[0-9]|f07[0-9]|f08[0-5]";
			// On any exception the trace is printed and the view keeps its previous text, which in
			// a recycled row is the earlier row's content.
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(
								ctx,
								ExpressionUtils
										.expressionToNum(((Commit) MainLogic
												.getIns().getCommit()
												.get(position)).getContent()),
								zhengze);
				holder.content.setText(spannableString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(StringUtil.isStringEmpty(entity.getVoice()))
				holder.voicelayout.setVisibility(View.GONE);
			else
				holder.voicelayout.setVisibility(View.VISIBLE);
			
			//*********** 如果有图片 显示图片	or 显示空白*******************
			
			
			if(StringUtil.isStringEmpty(entity.getPicture_full_min()))
				holder.pictureFrame.setVisibility(View.GONE);
			else
				holder.pictureFrame.setVisibility(View.VISIBLE);
			
			Bitmap bitmap2 = null;
			final String pictureUrl = entity.getPicture_full_min();
			holder.picture.setTag(R.id.picture, pictureUrl);
			
			
			
			if (StringUtil.isStringEmpty(entity.getPicture_full_min())){
				holder.picture.setBackgroundDrawable(null);
			}else {
				bitmap2 = abl.loadBitmap(holder.picture,pictureUrl,new AsynImageLoader.ImageCallback() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						if (pictureUrl.equals(imageView.getTag(R.id.picture))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
				if(bitmap2!=null)
					holder.picture.setImageBitmap(bitmap2);
				else
					holder.picture.setImageBitmap(null);

			}
			
			// Even rows use n_bg2, odd rows n_bg1.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.n_bg2);
			}else {
				convertView.setBackgroundResource(R.drawable.n_bg1);
			}
			LogUtil.system("getView", "type:"+entity.getType()+" | "+entity.getCurPlayPos());
			
			// Type 1 shows the playing drawable; it is redrawn after each tap and each player
			// callback.
			if (entity.getType()==1) {
				holder.voicelayout.setBackgroundResource(R.drawable.sound_add_05sel);
			}else {
				holder.voicelayout.setBackgroundResource(R.drawable.sound_add_03);
			}
			
			// Tapping the playing row sets it to 0 and stops. With row 2 playing, a tap on row 4
			// sets row 2 to 0, stops it, sets row 4 to 1 and starts its clip, leaving curCommit on
			// row 4.
			holder.voicelayout .setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(v.getTag()!=null){
			    		int p=Integer.valueOf(v.getTag() + "");
			    		Commit entity= (Commit) MainLogic.getIns().getCommit().get(p);
			    		if(entity.getType()==1){
			    			entity.setType(0);
			    			stop();
			    		
			    			
			    			
			    		}else{
			    			// stop the previously playing item before starting this one
			    			if(curCommit!=null&&curCommit.getType()==1){
			    				curCommit.setType(0);
			    				stop();
			    			}	
			    			entity.setType(1);
			    			
			    			start(entity.getVoice(),p);
			    		
			    		}
			    		curCommit=entity;
			    		notifyDataSetChanged();
					}
				}
				
			});
			holder.t_time.setText(entity.getVoiceLength()+"''");
		}
		return convertView;
	}

	// 视图变更监听器
	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}

	/** self define view part */
	public final class ItemHolder {
		public ImageView head;
		public TextView name;
		public TextView time;
		public TextView content;
		public ImageView picture;
		public RelativeLayout pictureFrame;
		
		private LinearLayout voicelayout;
		private TextView t_time;
		
	}
	
	
	
	/**
	 * Any running clip is stopped first. A failure is only logged, so the entity keeps the type 1
	 * the caller gave it.
	 */
	private void start(String voiceUrl,int pos) {
		LogUtil.system("CommitAdapter", "start voiceUrl:"+voiceUrl);
		stop();
		try {
			mediaReader.start(voiceUrl);
			mediaReader.setPosition(pos);
		} catch (Exception e) {
			LogUtil.system("CommitAdapter", "start:"+e.toString());
		}
	}

	/**
	 * Stops only while the player reports itself running; errors are logged and swallowed.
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
