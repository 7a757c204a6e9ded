/*
 * Coupon search screen built on CompSearchActivity. It reads from the launching intent whether to
 * search near the user. Each search fills the CouponListAdapter with parameters and hands it to
 * updateAdapter. Keyword searches create the adapter on first use, while filter searches reuse it,
 * so a keyword search has to run first. Tapping a result opens CouponDetailActivity for that
 * coupon.
 */
package com.mivaro.mobile.life.ui.commercial.commerciallist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.models.commercial.CouponListDataBean;
import com.mivaro.mobile.life.ui.commercial.adapter.CouponListAdapter;
import com.mivaro.mobile.life.ui.component.CompSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponSearchActivity extends CompSearchActivity {

	/**
	 * Sent as the page size string with every request from this screen.
	 */
	private static final String PAGE_SIZE = "12";
	private CouponListAdapter mCouponListAdapter;
	private boolean mIsShowNear;
	private String mSearchKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initTab();
	}
	
	/**
	 * Nearby mode is turned on only when the intent carries isShowNear equal to 0. A missing extra
	 * or any other value leaves mIsShowNear false.
	 */
	private void initData(){
		Intent intent = getIntent();
		if (intent.hasExtra("isShowNear")) {
			if(intent.getIntExtra("isShowNear", 1) == 0){
				mIsShowNear = true;
			}
		}
	}

	@Override
	public String getInputHint() {
		return getResources().getString(R.string.search_coupons);
	}

	@Override
	public void sendKeyWordSearchRequest(String mSearchKey, ListView listView) {
		this.mSearchKey = mSearchKey;
		if (mCouponListAdapter == null) {
			mCouponListAdapter = new CouponListAdapter(listView, this);
		}
		// Nearby mode sends the city and the user's coordinates with sort "0". Otherwise the
		// coordinates are null and sort "1" is used. The radius is null in both cases.
		if(mIsShowNear){
			mCouponListAdapter.setSearchParams(mCityId, mLatitude, mLongitude,
					null, "0", PAGE_SIZE, mSearchKey, null, null, null);
		}
		else{
			mCouponListAdapter.setSearchParams(mCityId, null, null,
					null, "1", PAGE_SIZE, mSearchKey, null, null, null);
		}
		updateAdapter(mCouponListAdapter);
	}

	/**
	 * params[0] is an address id, or null when a radius is chosen, in which case params[1] is the
	 * radius rather than the second address id. params[3] overrides params[2] as the category when
	 * it is not null, and params[4] is the sort position. For example, {null, "3000", "5", null,
	 * "0"} gives radius "3000", category "5" and sort "0".
	 */
	@Override
	public void sendSearchRequest(String... params) {
		String radius = null;
		String addressIdA = null;
		String addressIdB = null;
		String catagoryId = null;
		if (params[0] == null) {
			radius = params[1];
		} else {
			addressIdA = params[0];
			addressIdB = params[1];
		}
		if(params[3] == null) {
			catagoryId = params[2];
		} else {
			catagoryId = params[3];
		}
		if (mIsShowNear) {
			mCouponListAdapter.setSearchParams(mCityId, mLatitude, mLongitude, radius, params[4], PAGE_SIZE, mSearchKey, addressIdA, addressIdB, catagoryId);
		} else {
			// Outside nearby mode, getTabData drops the first order option, so the chosen position
			// is shifted up by one to keep the sort codes in line. For example, position "0" is
			// sent as "1". parseInt throws if params[4] is not an integer.
			params[4] = String.valueOf(Integer.parseInt(params[4]) + 1);
			mCouponListAdapter.setSearchParams(mCityId, null, null, null, params[4], PAGE_SIZE, mSearchKey, addressIdA, addressIdB, catagoryId);
		}
		updateAdapter(mCouponListAdapter);		
	}
	
	@Override
	public String getHistorySPKeyName() {
		return "CouponSearchHistory";
	}

	/**
	 * Passes the application's shared address and category lists and maps through to the search
	 * tabs, together with the order options read from resources.
	 */
	@Override
	public Map<String, Object> getTabData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("addressList", SuningLifeApplication.getInstance().mAddressList);
		map.put("addressMap", SuningLifeApplication.getInstance().mAddressMap);
		map.put("catogoryList", SuningLifeApplication.getInstance().mCatogoryList);
		map.put("catogoryMap", SuningLifeApplication.getInstance().mCatogoryMap);
		String[] arrays = getResources().getStringArray(R.array.couponOrder);
		List<String> list = new ArrayList<String>();
		for (String str : arrays) {
			list.add(str);
		}
		// Removing the first order option outside nearby mode is paired with the +1 shift in
		// sendSearchRequest.
		if (!mIsShowNear) {
			list.remove(0);
		}
		map.put("orderList", list);
		return map;
	}
	
	@Override
	public void listViewItemClickEvent(AdapterView<?> parent, View view,
			int position, long id) {
		// The clicked position is used directly as an index into the adapter's data list.
		CouponListDataBean bean = mCouponListAdapter.getmDataBeanList().get(position);
		Intent intent = new Intent(CouponSearchActivity.this, CouponDetailActivity.class);
		intent.putExtra("couponId", bean.couponId);
		// "-1.0" means no distance: it is left out.
		if (!"-1.0".equals(bean.distance)) {
			intent.putExtra("distance", bean.distance);
		}
		intent.putExtra("flag", "1");
		startActivity(intent);
	}

}
