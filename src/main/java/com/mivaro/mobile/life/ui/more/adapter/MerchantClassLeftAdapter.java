package com.mivaro.mobile.life.ui.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.more.MertBranchCategoryBean;

import java.util.List;

/**
 * Left-hand list of parent categories, one row per parent with the selected row highlighted. Rows
 * carry no click listener: the host activity drives the right list from the ListView's item
 * click.
 */
public class MerchantClassLeftAdapter extends BaseAdapter {

	private Context mContext;
	private List<MertBranchCategoryBean> mList;
	private int mSelectedPos = 0;

	public MerchantClassLeftAdapter(Context context) {
		mContext = context;
	}

	public void setDatas(List<MertBranchCategoryBean> list) {
		mList = list;
	}

	public void setSelectedPos(int pos) {
		mSelectedPos = pos;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.more_left_item, null);
			holder.classLeftNameTxt = (TextView) convertView.findViewById(R.id.classLeftNameTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.classLeftNameTxt.setText(mList.get(position).name);
		// Both colours are set because a recycled row keeps the previous row's background.
		if (mSelectedPos == position) {
			convertView.setBackgroundResource(R.color.orange);
		} else {
			convertView.setBackgroundResource(R.color.white);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView classLeftNameTxt;
	}
}
