/*
 * Adapter that shows one TextView row with the city name for each CityListInfo in the list it
 * holds. setData only swaps the list, so the caller must call notifyDataSetChanged afterwards.
 */
package com.mivaro.mobile.life.ui.cityswitch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.home.CityListInfo;
import com.mivaro.mobile.sdk.helper.LogX;

import java.util.List;

public class CommercialHomeCitySwitchAdapter extends BaseAdapter{
	
	/**
	 * Must not be null, since getCount calls size() on it directly.
	 */
	private List<CityListInfo> mCitySwitch;
	private Context mContext;
	
	public CommercialHomeCitySwitchAdapter(Context mContext, List<CityListInfo> mCityswitch) {
		this.mContext = mContext;
		this.mCitySwitch = mCityswitch;
	}

	public void setData(List<CityListInfo> mCityswitch){
		this.mCitySwitch = mCityswitch;			
	}
	
	@Override
	public int getCount() {
		return mCitySwitch.size();
	}

	@Override
	public Object getItem(int position) {
		return mCitySwitch.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no row is recycled;
		// each row's city name is also logged.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_city_switch, null);
		TextView tvCitySwitch = (TextView) view.findViewById(R.id.listview_item);
		tvCitySwitch.setText(mCitySwitch.get(position).cityName);
		
		LogX.d("城市的名字为：---", "cityname:"+mCitySwitch.get(position).cityName);
		return view;
	}
}
