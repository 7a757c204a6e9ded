/*
 * Lets the user tick any of seven weekday rows and hands the choice back to the calling screen as
 * one string. onCreate reads the previous choice from the "initDate" extra, binds the views, wires
 * every row and both title buttons to onClick, then pre-ticks boxes from that string. A row tap
 * toggles the matching box. The right-hook button joins the ticked labels with full-width commas
 * via getSelectedDate and returns them under "selectDate" with MoreAddMerchantActivity's date
 * result code. The back button finishes without setting a result.
 */
package com.mivaro.mobile.life.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;

public class MoreSelectDateActivity extends SuningLifeSlidingActivity implements View.OnClickListener{
	
	/**
	 * Previous selection passed in by the caller: either the Monday-to-Friday shorthand or weekday
	 * labels joined by full-width commas, in the form getSelectedDate builds.
	 */
	private String initDate;
	private Button btnBack;
	private Button btnRightHook;
	private RelativeLayout cbRl1;
	private CheckBox cb1;
	private RelativeLayout cbRl2;
	private CheckBox cb2;
	private RelativeLayout cbRl3;
	private CheckBox cb3;
	private RelativeLayout cbRl4;
	private CheckBox cb4;
	private RelativeLayout cbRl5;
	private CheckBox cb5;
	private RelativeLayout cbRl6;
	private CheckBox cb6;
	private RelativeLayout cbRl7;
	private CheckBox cb7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_selectdate);
		setSubPageTitle("选择日期");
		initDate = getIntent().getStringExtra("initDate");
		// initView must run first, since initListener and initData dereference the fields it
		// assigns.
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnRightHook = (Button) findViewById(R.id.btn_filter_right_hook);
		btnRightHook.setVisibility(View.VISIBLE);
		
		cbRl1 = (RelativeLayout) findViewById(R.id.cbRl1);
		cb1 = (CheckBox) findViewById(R.id.cb1);
		cbRl2 = (RelativeLayout) findViewById(R.id.cbRl2);
		cb2 = (CheckBox) findViewById(R.id.cb2);
		cbRl3 = (RelativeLayout) findViewById(R.id.cbRl3);
		cb3 = (CheckBox) findViewById(R.id.cb3);
		cbRl4 = (RelativeLayout) findViewById(R.id.cbRl4);
		cb4 = (CheckBox) findViewById(R.id.cb4);
		cbRl5 = (RelativeLayout) findViewById(R.id.cbRl5);
		cb5 = (CheckBox) findViewById(R.id.cb5);
		cbRl6 = (RelativeLayout) findViewById(R.id.cbRl6);
		cb6 = (CheckBox) findViewById(R.id.cb6);
		cbRl7 = (RelativeLayout) findViewById(R.id.cbRl7);
		cb7 = (CheckBox) findViewById(R.id.cb7);
	}
	
	private void initData(){
		// The shorthand is a preset for the first five boxes; any other value is split on the
		// full-width comma and matched label by label, so a string from getSelectedDate comes back
		// as the same ticks.
		if("周一至周五".equals(initDate)){
			setChceckBoxState(cb1);
			setChceckBoxState(cb2);
			setChceckBoxState(cb3);
			setChceckBoxState(cb4);
			setChceckBoxState(cb5);
		}else{
			String[] dates = initDate.split("，");
			for(String date : dates){
				judgeSelectDate(date);
			}
		}
	}
	
	private void initListener(){
		btnBack.setOnClickListener(this);
		btnRightHook.setOnClickListener(this);
		cbRl1.setOnClickListener(this);
		cbRl2.setOnClickListener(this);
		cbRl3.setOnClickListener(this);
		cbRl4.setOnClickListener(this);
		cbRl5.setOnClickListener(this);
		cbRl6.setOnClickListener(this);
		cbRl7.setOnClickListener(this);
	}
	
	/**
	 * Reached only from the right-hook button; the back button finishes without setResult, so the
	 * caller then sees Android's default cancelled result.
	 */
	private void returnWithResult(String selectDate){
		Intent data = new Intent();
		data.putExtra("selectDate", selectDate);
		setResult(MoreAddMerchantActivity.SELECTDATE_RETURN_RESULTCODE, data);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		String selectDate;
		switch(v.getId()){
		case R.id.cbRl1:
			setChceckBoxState(cb1);
			break;
		case R.id.cbRl2:
			setChceckBoxState(cb2);
			break;
		case R.id.cbRl3:
			setChceckBoxState(cb3);
			break;
		case R.id.cbRl4:
			setChceckBoxState(cb4);
			break;
		case R.id.cbRl5:
			setChceckBoxState(cb5);
			break;
		case R.id.cbRl6:
			setChceckBoxState(cb6);
			break;
		case R.id.cbRl7:
			setChceckBoxState(cb7);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_filter_right_hook:
			selectDate = getSelectedDate();
			returnWithResult(selectDate);
			break;
		}
	}
	
	/**
	 * Toggles rather than sets, so the same helper serves row taps and pre-ticking; a label
	 * repeated in initDate flips its box twice and leaves it clear.
	 */
	private void setChceckBoxState(CheckBox cb){
		if(!cb.isChecked()){
			cb.setChecked(true);
		}else{
			cb.setChecked(false);
		}
	}
	
	/**
	 * cb1 to cb7 stand for Monday through Sunday in order; a piece matching none of the seven
	 * labels changes nothing.
	 */
	private void judgeSelectDate(String date){
		if("周一".equals(date)){
			setChceckBoxState(cb1);
		}else if("周二".equals(date)){
			setChceckBoxState(cb2);
		}else if("周三".equals(date)){
			setChceckBoxState(cb3);
		}else if("周四".equals(date)){
			setChceckBoxState(cb4);
		}else if("周五".equals(date)){
			setChceckBoxState(cb5);
		}else if("周六".equals(date)){
			setChceckBoxState(cb6);
		}else if("周日".equals(date)){
			setChceckBoxState(cb7);
		}
	}
	
	/**
	 * Labels are appended in Monday-to-Sunday order whatever the tap order, each with a trailing
	 * separator; for example ticking boxes 3 then 1 gives "周一，周三，", trimmed below to "周一，周三".
	 */
	private String getSelectedDate(){
		StringBuilder sb = new StringBuilder();
		if(cb1.isChecked()){
			sb.append("周一，");
		}
		if(cb2.isChecked()){
			sb.append("周二，");
		}
		if(cb3.isChecked()){
			sb.append("周三，");
		}
		if(cb4.isChecked()){
			sb.append("周四，");
		}
		if(cb5.isChecked()){
			sb.append("周五，");
		}
		if(cb6.isChecked()){
			sb.append("周六，");
		}
		if(cb7.isChecked()){
			sb.append("周日，");
		}
		
		// drop the trailing separator
		String selectedDate = sb.toString();
		// With nothing ticked the builder is empty, so skipping the trim returns "" instead of
		// calling substring with an end of -1.
		if(!"".equals(selectedDate)){
			selectedDate = selectedDate.substring(0, selectedDate.length() - 1);
		}
		return selectedDate;
	}
}
