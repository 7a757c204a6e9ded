/*
 * Shows a shop's opening hours, bus information and parking option, all read from Intent extras
 * named by the public constants.
 */
package com.mivaro.mobile.life.ui.commercial.commercialdetails;

import android.os.Bundle;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;

public class CommercialOtherDetailActivity extends SuningLifeSlidingActivity {
	public final static String PARAM_OPEN_DTTM = "openDttm";//营业时间
	public final static String PARAM_BUS_INFO = "busInfo";//公交信息
	public final static String PARAM_STOP_FLAG = "stopFlag";//停车信息
	
	private TextView mTvOpenDttm;//营业时间
	private TextView mTvBusInfo;//公交信息
	private TextView mTvStopFlag;//停车信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_commercial_other_detail);
		setSubPageTitle(R.string.otherInfo);
		backToLastPage(this);
		initComponent();
	}

	private void initComponent() {
		mTvOpenDttm = (TextView)findViewById(R.id.tvOpenTime);
		mTvBusInfo = (TextView)findViewById(R.id.tvTrafficInfo);
		mTvStopFlag = (TextView)findViewById(R.id.tvStopInfo);
		
		mTvOpenDttm.setText(getIntent().getStringExtra(PARAM_OPEN_DTTM));
		mTvBusInfo.setText(getIntent().getStringExtra(PARAM_BUS_INFO));
		
		// For a flag outside "0" to "3", including a missing one, the free-parking text set here
		// is what remains.
		mTvStopFlag.setText("0".equals(getIntent().getStringExtra(PARAM_STOP_FLAG))?R.string.noFreeStopSupplied:R.string.freeStopSupplied);
		
		// Flags "0" to "3" map in turn to no parking, free, paid, and both free and paid parking.
		if ("0".equals(getIntent().getStringExtra(PARAM_STOP_FLAG))) {
			mTvStopFlag.setText(R.string.noStopSupplied);
		} else if ("1".equals(getIntent().getStringExtra(PARAM_STOP_FLAG))) {
			mTvStopFlag.setText(R.string.freeStopSupplied);
		} else if ("2".equals(getIntent().getStringExtra(PARAM_STOP_FLAG))) {
			mTvStopFlag.setText(R.string.payStopSupplied);
		} else if ("3".equals(getIntent().getStringExtra(PARAM_STOP_FLAG))) {
			mTvStopFlag.setText(R.string.freeAndPayStopSupplied);
		}
	}

}
