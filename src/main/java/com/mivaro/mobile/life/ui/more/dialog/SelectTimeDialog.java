/*
 * Picks a time range with four wheels (start hour, start minute, end hour, end minute), all preset
 * to the current time. On confirm it sends the range as a string to the Handler given at
 * construction, then closes. onCreate lays out the dialog and calls initView, which finds the
 * wheels and wires the confirm button. It then calls initData, which depends on those wheel
 * fields. The context must be an Activity, since initData casts it to read the screen size.
 */
package com.mivaro.mobile.life.ui.more.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.ui.more.view.AbNumericWheelAdapter;
import com.mivaro.mobile.life.ui.more.view.AbWheelView;

import java.util.Calendar;

public class SelectTimeDialog extends Dialog{

	private Button confirmBtn;
	private AbWheelView mStartWheelViewHH;
	private AbWheelView mStartWheelViewMM;
	private AbWheelView mEndWheelViewHH;
	private AbWheelView mEndWheelViewMM;
	private Context mContext;
	/**
	 * Receives the selection message; it must be non-null by the time confirm is pressed.
	 */
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time_dialog);
		
		// A touch outside the dialog closes it without sending any message.
		setCanceledOnTouchOutside(true);
		
		initView();
		
		initData();
		
	}
	
	public SelectTimeDialog(Context context, int theme, Handler handler) {
		super(context, theme);
		mContext = context;
		mHandler = handler;
	}

	private void initView() {
		mStartWheelViewHH = (AbWheelView)findViewById(R.id.wheelView1);
		mStartWheelViewMM = (AbWheelView)findViewById(R.id.wheelView2);
		
		mEndWheelViewHH = (AbWheelView)findViewById(R.id.wheelView3);
		mEndWheelViewMM = (AbWheelView)findViewById(R.id.wheelView4);
		
		confirmBtn = (Button)findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current items are joined as plain ints without zero padding, so items 9, 5,
				// 18 and 30 give "9:5-18:30".
				String start = mStartWheelViewHH.getCurrentItem()+":"+mStartWheelViewMM.getCurrentItem();
				String end = mEndWheelViewHH.getCurrentItem()+":"+mEndWheelViewMM.getCurrentItem();
				String selectTime = start+"-"+end;
				Message msg = new Message();
				// 选择时间的消息标识
				msg.what = SuningLifeHandleMessage.MSG_ADDMERCHANT_SELECTTIME;
				msg.obj = selectTime;
				// The message is handled on the handler's thread; the dialog dismisses right after
				// sending it.
				mHandler.sendMessage(msg);
				SelectTimeDialog.this.dismiss();
			}
		});
			
	}
	
	private void initData() {
		// The screen size in pixels is read only to pass to the text size setters below.
		DisplayMetrics dm = new DisplayMetrics();  
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int mScreenWidth = dm.widthPixels;  
        int mScreenHeigh = dm.heightPixels;
        
        // The start and end wheels are both preset to the same current hour and minute.
        Calendar cal=Calendar.getInstance();
		int hour=cal.get(Calendar.HOUR_OF_DAY);
		int minute=cal.get(Calendar.MINUTE);
		
		// The 0 to 23 range matches Calendar.HOUR_OF_DAY, so the preset hour always falls inside
		// it.
		mStartWheelViewHH.setAdapter(new AbNumericWheelAdapter(0, 23));
		mStartWheelViewHH.setCyclic(true);
		mStartWheelViewHH.setLabel("点");
		mStartWheelViewHH.setCurrentItem(hour);
		
		// 0xF0000000 is ARGB black with alpha 0xF0; values and labels share size 30 and this
		// color.
		mStartWheelViewHH.setValueTextSize(30, mScreenWidth, mScreenHeigh);
		mStartWheelViewHH.setValueTextColor(0xF0000000);
		mStartWheelViewHH.setLabelTextSize(30, mScreenWidth, mScreenHeigh);
		mStartWheelViewHH.setLabelTextColor(0xF0000000);
		
		// The 0 to 59 range matches Calendar.MINUTE.
		mStartWheelViewMM.setAdapter(new AbNumericWheelAdapter(0, 59));
		mStartWheelViewMM.setCyclic(true);
		mStartWheelViewMM.setLabel("分");
		mStartWheelViewMM.setCurrentItem(minute);
		
		mStartWheelViewMM.setValueTextSize(30, mScreenWidth, mScreenHeigh);
		mStartWheelViewMM.setValueTextColor(0xF0000000);
		mStartWheelViewMM.setLabelTextSize(30, mScreenWidth, mScreenHeigh);
		mStartWheelViewMM.setLabelTextColor(0xF0000000);
		
		// The end wheels repeat the start wheels' setup exactly.
		mEndWheelViewHH.setAdapter(new AbNumericWheelAdapter(0, 23));
		mEndWheelViewHH.setCyclic(true);
		mEndWheelViewHH.setLabel("点");
		mEndWheelViewHH.setCurrentItem(hour);
		
		mEndWheelViewHH.setValueTextSize(30, mScreenWidth, mScreenHeigh);
		mEndWheelViewHH.setValueTextColor(0xF0000000);
		mEndWheelViewHH.setLabelTextSize(30, mScreenWidth, mScreenHeigh);
		mEndWheelViewHH.setLabelTextColor(0xF0000000);
		
		mEndWheelViewMM.setAdapter(new AbNumericWheelAdapter(0, 59));
		mEndWheelViewMM.setCyclic(true);
		mEndWheelViewMM.setLabel("分");
		mEndWheelViewMM.setCurrentItem(minute);
		
		mEndWheelViewMM.setValueTextSize(30, mScreenWidth, mScreenHeigh);
		mEndWheelViewMM.setValueTextColor(0xF0000000);
		mEndWheelViewMM.setLabelTextSize(30, mScreenWidth, mScreenHeigh);
		mEndWheelViewMM.setLabelTextColor(0xF0000000);
	}
}
