/*
 * List adapter for the left, first-level column of the filter drop-down, one string per row with
 * its text right-aligned. The row at selectedPosition gets a white background and orange text, and
 * the others get the unselected drawable and black text. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.mivaro.mobile.life.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;

import java.util.List;

/**
 * @Title: CompTabLeftAdapter
 **/
public class CompTabLeftAdapter extends BaseAdapter {

	public List<String> mDataList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts at 0, so the first row shows as selected until set; a new value shows only when rows
	 * are bound again.
	 */
	private int selectedPosition;

	static class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
	}

	public CompTabLeftAdapter(List<String> mDataList, Context context) {
		this.mContext = context;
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
			holder.mImageView = (ImageView) v
					.findViewById(R.id.popup_image_item_select);
			holder.mTextView = (TextView) v
					.findViewById(R.id.popup_tv_list_item);
			v.setTag(holder); // 设置tag
		} else {
			holder = (ViewHolder) v.getTag();// get
		}

		// 给Item填充数据
		holder.mTextView.setText(mDataList.get(position));
		holder.mTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		// The padding values are pixels, not density-independent units.
		holder.mTextView.setPadding(0,0,20,0);


		// Both branches set background and text colour, since a recycled row may still carry the
		// other state.
		if (position == selectedPosition) {
			v.setBackgroundResource(R.color.white);
			holder.mTextView.setTextColor(mContext.getResources().getColor(
					R.color.orange));
		} else {
			v.setBackgroundResource(R.drawable.address_btn_unselected);
			holder.mTextView.setTextColor(Color.BLACK);
		}

		return v;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

}
