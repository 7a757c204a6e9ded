/*
 * List adapter for the right, second-level column of the filter drop-down, one string per row. The
 * row at selectedPosition gets the active-tab background and the rest get white. Views are reused
 * through a ViewHolder stored as the row's tag.
 */
package com.mivaro.mobile.life.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.life.R;

import java.util.List;

/**
 * @Title: CompTabRightAdapter
 * @Description: 筛选的右侧listview适配器
 **/
public class CompTabRightAdapter extends BaseAdapter {

	public List<String> mDataList;
	private LayoutInflater mInflater;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called and the
	 * rows are bound again.
	 */
	private int selectedPosition;

	static class ViewHolder {
		TextView mTextView;
	}

	public CompTabRightAdapter(List<String> mDataList, Context context) {
		this.mDataList = mDataList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.item_tab_fragment_list, null); // 从xml中得到view
			holder = new ViewHolder();
			holder.mTextView = (TextView) v
					.findViewById(R.id.popup_tv_list_item);
			v.setTag(holder); // 设置tag
		} else {
			holder = (ViewHolder) v.getTag();// get
		}

		// 给Item填充数据
		holder.mTextView.setText(mDataList.get(position));

		// Each branch sets the background so a recycled row does not keep a highlight from its
		// earlier position.
		if (position == selectedPosition) {
			v.setBackgroundResource(R.drawable.tab_bg_active);
		} else {
			v.setBackgroundResource(R.color.white);
		}

		return v;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
