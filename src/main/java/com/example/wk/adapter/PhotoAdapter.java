/*
 * Shows the photos held by the MyLogic singleton as thumbnail cells, or nothing when that array is
 * null. Each bind builds a thumbnail URL from Constant.Url_Min and the photo path and asks
 * AsynImageLoader for the bitmap. A bitmap returned at once is displayed; otherwise the cell is
 * cleared, and the callback later sets the bitmap on the view it receives. The frame background
 * depends on the photo's flag.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.wk.activity.R;
import com.example.wk.bean.Photo;
import com.example.wk.logic.MyLogic;
import com.example.wk.util.AsynImageLoader;
import com.example.wk.util.Constant;

public class PhotoAdapter extends BaseAdapter{
	

	private LayoutInflater inflater = null;
	  /**
	   * Holder is a field reassigned at the start of every getView and used only within that call.
	   */
	  ItemHolder holder = null;
	
	AsynImageLoader imageLoader;

	public PhotoAdapter(Context c) {
		super();
		inflater = LayoutInflater.from(c);
		imageLoader = new AsynImageLoader();
	
	}

	@Override
	public int getCount() {
		// A null photo array counts as empty, so the list shows no cells instead of failing.
		return MyLogic.getIns().getPhotos() == null ? 0 : MyLogic.getIns().getPhotos().length;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null for every position. Bind code reads photos straight from MyLogic by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and child lookup happen only for new cells; recycled ones reuse the holder in
		// their tag.
		if (convertView == null) {
            holder = new ItemHolder();
             convertView = inflater.inflate(R.layout.photoitem, null);
             holder.img = (ImageView) convertView.findViewById(R.id.img);
             holder.imgFrame = (RelativeLayout) convertView.findViewById(R.id.imgFrame);
             convertView.setTag(holder);
        } else {
              holder = (ItemHolder) convertView.getTag();
        }
		
		Photo ph =MyLogic.getIns().getPhotos()[position];
		
		// 异步加载图片
	    Bitmap bitmap = imageLoader.loadBitmap(holder.img, Constant.Url_Min + ph.getPath(), new AsynImageLoader.ImageCallback() {
	      @Override
	      public void imageLoad(ImageView imageView, Bitmap bitmap) {
	        imageView.setImageBitmap(bitmap);
	      }
	    });
	    if (bitmap != null) {//如果缓存中取到了图片，就直接显示
	      holder.img.setImageBitmap(bitmap);
	    } else {
	    	holder.img.setImageBitmap(null);
	    }
		
	    // A flag of 0 uses the bg30 frame and any other value bg30_2, so each bind overwrites the
	    // frame set by earlier use.
	    if(MyLogic.getIns().getPhotos()[position].getFlag() == 0){
	    	holder.imgFrame.setBackgroundResource(R.drawable.bg30);
	    }else{
	    	holder.imgFrame.setBackgroundResource(R.drawable.bg30_2);
	    }
		return convertView;
	}

	public final class ItemHolder {

        public ImageView img;
        
        public RelativeLayout imgFrame;
	}
	
}
