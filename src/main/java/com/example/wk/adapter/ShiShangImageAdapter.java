/*
 * Supplies the cells of an image grid from a list of ImageEntity. Each cell is sized by the shared
 * cellParams, gets a background chosen by the entity's flag, and has its photo2 thumbnail loaded
 * into R.id.image by the ImageFetcher. The owner swaps the list with setArrayList and sets the
 * cell height with setItemHeight.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.wk.activity.R;
import com.example.wk.bean.ImageEntity;
import com.example.wk.util.ImageFetcher;

import java.util.ArrayList;

/**
 * The album grids' cells: square thumbnails (photo2) loaded by the ImageFetcher, chosen ones
 * framed. Item ids are the list indexes.
 */
public class ShiShangImageAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ImageFetcher imageFetcher;
	private ArrayList<ImageEntity> arrayList;
	/**
	 * Only stored and handed back; getView does not read it.
	 */
	private int numColumns = 0;
	/**
	 * Until setItemHeight runs, cells fill their parent in both directions.
	 */
	private AbsListView.LayoutParams cellParams = new AbsListView.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	public ShiShangImageAdapter(Context ctx, ImageFetcher imageFetcher, ArrayList<ImageEntity> arrayList) {
		inflater = LayoutInflater.from(ctx);
		this.imageFetcher = imageFetcher;
		this.arrayList = arrayList;
	}

	/**
	 * Swaps the reference only; call notifyDataSetChanged afterwards so the grid rereads the
	 * count.
	 */
	public void setArrayList(ArrayList<ImageEntity> arrayList) {
		this.arrayList = arrayList;
	}

	public int getNumColumns() {
		return numColumns;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	/** Cells are height x height. */
	public void setItemHeight(int height) {
		// Width follows the column, so a cell is square only when height equals the column width.
		cellParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		// Redraws so cells already on screen pick up the new height.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent with attachToRoot false, so the grid itself adds the view.
			convertView = inflater.inflate(R.layout.picture_show_item, parent, false);
		}
		// Set on every bind, recycled views included, so a cell made before setItemHeight still
		// gets the new height.
		convertView.setLayoutParams(cellParams);
		ImageEntity entity = arrayList.get(position);
		// Chosen entities (flag true) get bg22 and all others get xiangche_all_03, so a recycled
		// view is always reset.
		convertView.setBackgroundResource(entity.isFlag() ? R.drawable.bg22 : R.drawable.xiangche_all_03);
		imageFetcher.loadImage(entity.getPhoto2(), (ImageView) convertView.findViewById(R.id.image));
		return convertView;
	}
}
