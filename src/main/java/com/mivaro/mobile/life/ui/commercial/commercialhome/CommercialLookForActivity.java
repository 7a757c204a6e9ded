/*
 * Shows six preset occasion buttons, and each opens CommercialSearchActivity with its fixed
 * keyword. The isShowNear flag received from the caller is passed on unchanged.
 */
package com.mivaro.mobile.life.ui.commercial.commercialhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CommercialSearchActivity;

/**
 * 找找看
 */
public class CommercialLookForActivity extends SuningLifeSlidingActivity {
	private Button mBtnLoveIn; // 情侣约会
	private Button mBtnBusiness; // 商务宴请
	private Button mBtnFriend; // 朋友聚会
	private Button mBtnFamily; // 家庭聚会
	private Button mBtnBigParty; // 大型宴会
	private Button mBtnReleaseTime; // 休闲时光
	/**
	 * Read in initData, and defaults to 1 when the starting intent lacks it.
	 */
	private int isShowNear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commercial_home_look_for);
		setSubPageTitle("找找看");
		backToLastPage(this);
		initComponent();
		setClickListener();

		// Runs after the listeners are set, which works because the listeners read isShowNear only
		// when a button is clicked.
		initData();
	}

	/**
	 * 收取跳转过来的数据
	 */
	private void initData() {
		isShowNear = getIntent().getIntExtra("isShowNear", 1);
	}

	/**
	 * 初始化组件
	 */
	private void initComponent() {
		mBtnLoveIn = (Button) findViewById(R.id.btnLoveIn);
		mBtnBusiness = (Button) findViewById(R.id.btnBusiness);
		mBtnFriend = (Button) findViewById(R.id.btnFriend);
		mBtnFamily = (Button) findViewById(R.id.btnfamily);
		mBtnBigParty = (Button) findViewById(R.id.btnBigParty);
		mBtnReleaseTime = (Button) findViewById(R.id.btnReleaseTime);
	}

	/**
	 * 设置点击事件
	 */
	private void setClickListener() {
		mBtnLoveIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label passed here becomes the search keyword; the other five buttons do the
				// same with their own labels.
				startToSearchActivity("情侣约会");
			}
		});

		mBtnBusiness.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startToSearchActivity("商务宴请");

			}
		});

		mBtnFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startToSearchActivity("朋友聚会");

			}
		});

		mBtnFamily.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startToSearchActivity("家庭聚会");

			}
		});

		mBtnBigParty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startToSearchActivity("大型宴会");

			}
		});

		mBtnReleaseTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startToSearchActivity("休闲时光");

			}
		});
	}

	/**
	 * 点击跳转到搜索页
	 * 
	 * @param key
	 *            跳转时传递的参数
	 */
	private void startToSearchActivity(String key) {
		// The target reads the "keyWord" and "isShowNear" extras; the isShowNear value is the one
		// this activity received, or 1 when it received none.
		Intent intent = new Intent();
		intent.putExtra("keyWord", key);
		intent.putExtra("isShowNear", isShowNear);
		intent.setClass(this, CommercialSearchActivity.class);
		startActivity(intent);
	}
}
