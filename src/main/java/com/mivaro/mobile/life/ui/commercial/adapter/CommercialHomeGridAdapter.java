/*
 * Shows a grid of region names, one inflated item_grid_commercial_home cell per TabFilterItem.
 * setRegionData replaces the stored list with the one passed in and does not call
 * notifyDataSetChanged, so the caller must refresh the grid afterward. Passing null makes getCount
 * throw.
 */
package com.mivaro.mobile.life.ui.commercial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;

import java.util.ArrayList;
import java.util.List;

public class CommercialHomeGridAdapter extends BaseAdapter{
	
	private List<TabFilterItem> mWholeRegion;
	private Context mContext;
	private LayoutInflater mInflater;
	
	
	public CommercialHomeGridAdapter(Context context) {
		mContext = context;
		mWholeRegion = new ArrayList<TabFilterItem>();
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setRegionData(List<TabFilterItem> regionData){
		mWholeRegion = regionData;
	}
	
	@Override
	public int getCount() {
		return mWholeRegion.size();
	}

	@Override
	public Object getItem(int position) {
		return mWholeRegion.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new cell and ignores convertView.
		View view = mInflater.inflate(R.layout.item_grid_commercial_home, null);
		TextView tvWholeRegion = (TextView) view.findViewById(R.id.tvHomeWholeRegion);
		tvWholeRegion.setText(mWholeRegion.get(position).name);
		return view;
	}
}
