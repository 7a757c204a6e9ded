/*
 * Shows a selectable list of cities and returns the chosen one as this activity's result. onCreate
 * wires the views and the adapter. initCityData then uses the city list cached on the application
 * object or, when that is null or empty, asks CitySwitchProcessor to fetch it. The processor
 * reports back through mHandler: on success it caches the list, feeds the adapter and hides the
 * progress dialog; on failure it shows the retry panel. Tapping a city sets RESULT_OK with the
 * city's name and id and finishes the activity.
 */
package com.mivaro.mobile.life.ui.cityswitch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.cityswitch.CitySwitchProcessor;
import com.mivaro.mobile.life.models.home.CityListInfo;
import com.mivaro.mobile.life.ui.commercial.commercialhome.CommercialHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class CitySwitchActivity extends SuningLifeSlidingActivity {

	private Button mRetry;
	private LinearLayout mShowView;
	private LinearLayout mShowAfterRetey;
	private ListView mListView;
	private CommercialHomeCitySwitchAdapter mCommercialHomeCitySwitchAdapter;
	private List<CityListInfo> mCityListData = new ArrayList<CityListInfo>();
	public static boolean isExit = false;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * processor messages are handled on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 城市列表加载成功
			case SuningLifeHandleMessage.MSG_CITY_SWITCH_REQUEST_SUCCESS:
				mShowView.setVisibility(View.GONE);
				mShowAfterRetey.setVisibility(View.GONE);
				// The fetched list replaces the field and is cached on the application, so later
				// visits skip the network request.
				mCityListData = (List<CityListInfo>) msg.obj;
				SuningLifeApplication.getInstance().recordCityList(mCityListData);
				mCommercialHomeCitySwitchAdapter.setData(mCityListData);
				mCommercialHomeCitySwitchAdapter.notifyDataSetChanged();
				hideProgressDialog();
				break;
			// 城市列表加载失败
			case SuningLifeHandleMessage.MSG_CITY_SWITCH_REQUEST_FAIL:
				// Failure shows the retry panel and hides the loading panel, leaving the current
				// list as it was.
				mShowView.setVisibility(View.VISIBLE);
				mShowAfterRetey.setVisibility(View.GONE);
				hideProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_commercial_home_cityswitch);
		setSubPageTitle("城市选择列表");
		backToLastPage(this);
		initComponent();
		setOnClickListener();
		// The adapter has to exist before initCityData, which calls setData on it.
		mCommercialHomeCitySwitchAdapter = new CommercialHomeCitySwitchAdapter(this, mCityListData);
		mListView.setAdapter(mCommercialHomeCitySwitchAdapter);
		initCityData();
	}

	private void initComponent() {
		mListView = (ListView) findViewById(R.id.cityswitch_listview);
		mRetry = (Button) findViewById(R.id.btn_citylist_retry);
		mShowView = (LinearLayout) findViewById(R.id.citylist_fail);
		mShowAfterRetey = (LinearLayout) findViewById(R.id.llCompRequestEmptyViewLoading);
	}

	private void setOnClickListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CitySwitchActivity.this,
						CommercialHomeActivity.class);
				// position indexes mCityListData, which matches the adapter's list because each
				// path that fills the list passes this same list to setData.
				intent.putExtra("cityName", mCityListData.get(position).cityName);
				intent.putExtra("cityId", mCityListData.get(position).cityId);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		mRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// INVISIBLE keeps the failure panel's space while the loading panel shows. A fresh
				// processor resends the request, and no progress dialog is shown on retry.
				mShowView.setVisibility(View.INVISIBLE);
				mShowAfterRetey.setVisibility(View.VISIBLE);
				CitySwitchProcessor citySwitchProcessor = new CitySwitchProcessor(mHandler);
				citySwitchProcessor.sendRequest();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		isExit = false;
	}

	private void initCityData() {
		mCityListData = SuningLifeApplication.getInstance().mCityListInfo;
		// On a cache hit the network is skipped. Otherwise a request is sent and a dialog stays up
		// until mHandler hides it, and mCityListData stays null or empty until the success message
		// arrives.
		if (mCityListData != null && mCityListData.size() != 0) {
			mCommercialHomeCitySwitchAdapter.setData(mCityListData);
			mCommercialHomeCitySwitchAdapter.notifyDataSetChanged();
		} else {
			CitySwitchProcessor mCitySwitchProcessor = new CitySwitchProcessor(mHandler);
			mCitySwitchProcessor.sendRequest();
			displayProgressDialog("正在加载城市列表...");
		}
	}
}
