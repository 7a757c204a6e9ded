package com.mivaro.mobile.life.ui.mylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.life.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: the reply tab. Each row shows one reply text.
 */
public class MyReplyAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mDatas = new ArrayList<String>();

	public MyReplyAdapter(Context context) {
		mContext = context;
	}

	public void setDatas(List<String> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_my_reply, parent, false);
		}
		TextView tvContent = (TextView) view.findViewById(R.id.reply_review_content);
		tvContent.setText(mDatas.get(position));
		return view;
	}
}
