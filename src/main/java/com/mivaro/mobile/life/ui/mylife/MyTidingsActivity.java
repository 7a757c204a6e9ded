/*
 * Shows a two-tab message screen whose single list switches between a notice adapter and a reply
 * adapter. onCreate sets the layout and title, then initComponent finds the views and installs the
 * notice adapter, and initClick wires the back and tab buttons to onClick. btnState records which
 * tab is showing, so a tap on the tab already showing does nothing. Both tabs are filled from
 * getData, which builds the same fixed two-item list on every call.
 */
package com.mivaro.mobile.life.ui.mylife;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.ui.mylife.adapter.MyNoticeAdapter;
import com.mivaro.mobile.life.ui.mylife.adapter.MyReplyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * description:我的消息界面
 * 
 */

public class MyTidingsActivity extends SuningLifeSlidingActivity implements
		View.OnClickListener {
	private Button btnBack;
	/**
	 * false while the notice tab is showing and true while the reply tab is showing; onClick
	 * rebuilds the list only when the tapped tab differs from this state.
	 */
	private boolean btnState = false;
	private Button btnTidingsNotic;
	private Button btnTidingsReply;
	private ListView lvMyTidingsList;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_tidings);
		setSubPageTitle(R.string.title_my_tidings );
		initComponent();
		// Must run after initComponent, because it sets listeners on the buttons that
		// initComponent looks up.
		initClick();
	}

	/**
	 * 初始化组件
	 */
	private void initComponent() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnTidingsNotic = (Button) findViewById(R.id.my_tidings_notice);
		btnTidingsReply = (Button) findViewById(R.id.my_tidings_reply);
		lvMyTidingsList = (ListView) findViewById(R.id.my_tidings_list);
		MyNoticeAdapter mMyNoticeAdapter = new MyNoticeAdapter(this);
		mMyNoticeAdapter.setDatas(getData());
		mMyNoticeAdapter.notifyDataSetChanged();
		lvMyTidingsList.setAdapter(mMyNoticeAdapter);
	}

	/**
	 * 属性绑定
	 */
	private void initClick() {
		btnBack.setOnClickListener(this);
		btnTidingsNotic.setOnClickListener(this);
		btnTidingsReply.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 切换到通知Tab
		case R.id.my_tidings_notice:
			// Only switches back when the reply tab is active. The grey background marks the
			// selected tab and white marks the other.
			if (btnState) {
				btnTidingsNotic.setBackgroundResource(R.color.graycolor);
				btnTidingsReply.setBackgroundResource(R.color.white);
				// A new adapter is built on every switch, so the list always restarts from
				// getData's fresh list.
				MyNoticeAdapter mMyNoticeAdapter = new MyNoticeAdapter(this);
				mMyNoticeAdapter.setDatas(getData());
				mMyNoticeAdapter.notifyDataSetChanged();
				lvMyTidingsList.setAdapter(mMyNoticeAdapter);
				btnState = false;
			}
			break;
		// 切换到回复Tab
		case R.id.my_tidings_reply:
			if (!btnState) {
				btnTidingsNotic.setBackgroundResource(R.color.white);
				btnTidingsReply.setBackgroundResource(R.color.graycolor);
				MyReplyAdapter mMyReplyAdapter = new MyReplyAdapter(this);
				mMyReplyAdapter.setDatas(getData());
				mMyReplyAdapter.notifyDataSetChanged();
				lvMyTidingsList.setAdapter(mMyReplyAdapter);
				btnState = true;
			}
			break;
		// 点击返回按钮即关闭页面
		case R.id.btn_back:
			finish();
			break;

		}
	}
	
	/**
	 * Returns a new list on each call with the same two fixed entries, so the notice and reply
	 * tabs show identical content.
	 */
	private List<String> getData(){
		List<String> data = new ArrayList<String>();
		data.add("测试数据1");
		data.add("测试数据2");
		return data;
	}
}
