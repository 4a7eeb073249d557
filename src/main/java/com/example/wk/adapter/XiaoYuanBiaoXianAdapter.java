/*
 * Feeds a list view from a list of XiaoYuanBiaoXianEntity objects given at construction, showing
 * each entity's title above a row of five star images. The entity's star count decides how many of
 * those images are visible, counting from the first. The rest are set to GONE, so they take up no
 * space in the row.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.XiaoYuanBiaoXianEntity;

import java.util.List;

/**
 * 校园表现list adapter
 *
 */
public class XiaoYuanBiaoXianAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Kept by reference, so getCount and getItem see any later changes the caller makes to this
	 * list once the view refreshes.
	 */
	private List<XiaoYuanBiaoXianEntity> entitys;
	
	public XiaoYuanBiaoXianAdapter(Context context,List<XiaoYuanBiaoXianEntity> entitys){
		this.context = context;
		this.entitys = entitys;
	}
		
	@Override
	public int getCount() {
		return entitys.size();
	}

	@Override
	public Object getItem(int position) {
		return entitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View contertView, ViewGroup parent) {
		ViewHolder holder;
		// On the first inflation, the holder caches the title and the five star views and is kept
		// as the row's tag. Reused rows take it back from the tag instead of looking the views up
		// again.
		if(null == contertView){
			contertView = LayoutInflater.from(context).inflate(R.layout.xiao_yuan_biao_xian_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView)contertView.findViewById(R.id.title);
			holder.ivFirst = (ImageView)contertView.findViewById(R.id.first);
			holder.ivSecond = (ImageView)contertView.findViewById(R.id.second);
			holder.ivThird = (ImageView)contertView.findViewById(R.id.third);
			holder.ivFourth = (ImageView)contertView.findViewById(R.id.fourth);
			holder.ivFifth = (ImageView)contertView.findViewById(R.id.fiveth);
			contertView.setTag(holder);
		}else{
			holder = (ViewHolder)contertView.getTag();
		}
		
		XiaoYuanBiaoXianEntity entity = entitys.get(pos);
		holder.tvTitle.setText(entity.getTitle());
		
		// Each branch sets all five images, because a recycled row may still show another entity's
		// stars. For example, star 3 shows the first, second and third images and hides the fourth
		// and fifth, while star 0 hides all five. A star value outside 0 to 5 matches no branch
		// and leaves the visibility as the row last had it.
		if (entity.getStar() == 1) {
			holder.ivFirst.setVisibility(View.VISIBLE);
			holder.ivSecond.setVisibility(View.GONE);
			holder.ivThird.setVisibility(View.GONE);
			holder.ivFourth.setVisibility(View.GONE);
			holder.ivFifth.setVisibility(View.GONE);
		}else if(entity.getStar() == 0){
			holder.ivFirst.setVisibility(View.GONE);
			holder.ivSecond.setVisibility(View.GONE);
			holder.ivThird.setVisibility(View.GONE);
			holder.ivFourth.setVisibility(View.GONE);
			holder.ivFifth.setVisibility(View.GONE);
		}else if(entity.getStar() == 2){
			holder.ivFirst.setVisibility(View.VISIBLE);
			holder.ivSecond.setVisibility(View.VISIBLE);
			holder.ivThird.setVisibility(View.GONE);
			holder.ivFourth.setVisibility(View.GONE);
			holder.ivFifth.setVisibility(View.GONE);
		}else if(entity.getStar() == 3){
			holder.ivFirst.setVisibility(View.VISIBLE);
			holder.ivSecond.setVisibility(View.VISIBLE);
			holder.ivThird.setVisibility(View.VISIBLE);
			holder.ivFourth.setVisibility(View.GONE);
			holder.ivFifth.setVisibility(View.GONE);
		}else if(entity.getStar() == 4){
			holder.ivFirst.setVisibility(View.VISIBLE);
			holder.ivSecond.setVisibility(View.VISIBLE);
			holder.ivThird.setVisibility(View.VISIBLE);
			holder.ivFourth.setVisibility(View.VISIBLE);
			holder.ivFifth.setVisibility(View.GONE);
		}else if(entity.getStar() == 5){
			holder.ivFirst.setVisibility(View.VISIBLE);
			holder.ivSecond.setVisibility(View.VISIBLE);
			holder.ivThird.setVisibility(View.VISIBLE);
			holder.ivFourth.setVisibility(View.VISIBLE);
			holder.ivFifth.setVisibility(View.VISIBLE);
		}	
		return contertView;
	}
	
	/**
	 * Private to the adapter. Its fields are filled on the first inflation and read back in
	 * getView for each reused row.
	 */
	private class ViewHolder{
		private TextView tvTitle;
		private ImageView ivFirst;
		private ImageView ivSecond;
		private ImageView ivThird;
		private ImageView ivFourth;
		private ImageView ivFifth;
	}
}
