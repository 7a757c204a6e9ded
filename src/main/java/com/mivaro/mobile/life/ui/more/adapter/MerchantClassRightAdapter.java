/*
 * Behaves like MerchantCircleRightAdapter but for class categories: the caller sets the child
 * rows, their parent and the highlighted position, and getView binds each row's name and
 * background. A tap returns the parent and child ids and names in a MerchantTabModel under
 * "MerchantTabModel" with MoreAddMerchantActivity's class result code, then finishes the hosting
 * Activity. Rows are recycled by reusing convertView itself, with the ViewHolder kept in its tag.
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

public class MerchantClassRightAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<MertBranchCategoryBean> mList;
    private MertBranchCategoryBean parentBean;
    /**
     * Position painted orange; defaults to 0, the first row.
     */
    private int mSelectedPos = 0;

    public MerchantClassRightAdapter(Context context) {
        // The cast requires an Activity, since setResult and finish are later called on it.
        mActivity = (Activity) context;
    }

    /**
     * Stores the list and parent only; the change shows once the caller triggers a redraw of the
     * list.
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
        ViewHolder holder;
        // A fresh row is inflated without a parent and its child views are cached in the tag, so
        // later binds of the same view skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.more_right_item, null);
            holder.classRightRl = (RelativeLayout) convertView.findViewById(R.id.classRightRl);
            holder.classRightNameTxt = (TextView) convertView.findViewById(R.id.classRightNameTxt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null && !mList.isEmpty() && mList.size() > position) {
        	final MertBranchCategoryBean tabItem = mList.get(position);
            String value = tabItem.name;
            holder.classRightNameTxt.setText(value);


            // Each bind sets the background both ways because a recycled view may still carry the
            // highlight of a row it showed earlier.
            if (mSelectedPos == position) {
               convertView.setBackgroundResource(R.color.orange);
            }else{
            	convertView.setBackgroundResource(R.color.white);
            }

            // Capturing tabItem on each bind keeps a recycled row's tap tied to its present
            // position; parentBean is read only when tapped.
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
        return convertView;
    }

    /**
     * The result is set before finish so the caller receives the model in onActivityResult.
     */
    private void returnWithResult(MerchantTabModel model){
    	Intent data = new Intent();
    	data.putExtra("MerchantTabModel", model);
    	mActivity.setResult(MoreAddMerchantActivity.CLASS_RETURN_RESULTCODE, data);
    	mActivity.finish();
    }

    static class ViewHolder {
        RelativeLayout classRightRl;
        TextView classRightNameTxt;
    }
}
