/*
 * Lists the child categories under one parent category and turns a tap on a row into the calling
 * screen's result. The caller supplies the rows and their parent through setDatas and picks the
 * highlighted row with setSelectedPos; getView reads both each time a row is bound. A tap copies
 * the parent's and the tapped child's id and name into a MerchantTabModel. That model becomes the
 * hosting Activity's result under "MerchantTabModel" with the circle result code, and the Activity
 * finishes.
 */
package com.mivaro.mobile.life.ui.more.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.more.MerchantTabModel;
import com.mivaro.mobile.life.models.more.MertBranchCategoryBean;
import com.mivaro.mobile.life.ui.more.MoreAddMerchantActivity;

import java.util.List;

public class MerchantCircleRightAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<MertBranchCategoryBean> mList;
	private MertBranchCategoryBean parentBean;
	/**
	 * Row drawn with the orange background; starting at 0 highlights the first row until the
	 * caller changes it.
	 */
	private int mSelectedPos = 0;

	public MerchantCircleRightAdapter(Context context) {
		// The context must be an Activity, since the adapter sets its result and finishes it; any
		// other Context fails this cast.
		mActivity = (Activity) context;
	}

	/**
	 * Only stores the references; rows change on screen when the list is next redrawn, for example
	 * after notifyDataSetChanged.
	 */
	public void setDatas(List<MertBranchCategoryBean> list,
			MertBranchCategoryBean parent) {
		mList = list;
		parentBean = parent;
	}

	public void setSelectedPos(int pos) {
		mSelectedPos = pos;
	}

	@Override
	public int getCount() {
		return mList == null || mList.isEmpty() ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null || mList.isEmpty() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mActivity).inflate(
					R.layout.more_right_item, null);
			holder.classRightRl = (RelativeLayout) view
					.findViewById(R.id.classRightRl);
			holder.classRightNameTxt = (TextView) view
					.findViewById(R.id.classRightNameTxt);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		// The size check leaves a recycled row showing its old text if position runs past the
		// current list.
		if (mList != null && !mList.isEmpty() && mList.size() > position) {
			final MertBranchCategoryBean tabItem = mList.get(position);
			String value = tabItem.name;
			holder.classRightNameTxt.setText(value);

			if (mSelectedPos == position) {
				view.setBackgroundResource(R.color.orange);
			} else {
				view.setBackgroundResource(R.color.white);
			}

			// The listener is replaced on every bind so a recycled row reports its current item,
			// not the one it was first inflated for; parentBean is read at tap time, so setDatas
			// must have supplied a parent.
			holder.classRightRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MerchantTabModel tabModel = new MerchantTabModel();
					tabModel.leftId = parentBean.id;
					tabModel.leftName = parentBean.name;
					tabModel.rightId = tabItem.id;
					tabModel.rightName = tabItem.name;
					returnWithResult(tabModel);
				}
			});
		}
		return view;
	}

	private void returnWithResult(MerchantTabModel model) {
		Intent data = new Intent();
		data.putExtra("MerchantTabModel", model);
		mActivity.setResult(MoreAddMerchantActivity.CIRCLE_RETURN_RESULTCODE, data);
		mActivity.finish();
	}

	static class ViewHolder {
		RelativeLayout classRightRl;
		TextView classRightNameTxt;
	}
}
