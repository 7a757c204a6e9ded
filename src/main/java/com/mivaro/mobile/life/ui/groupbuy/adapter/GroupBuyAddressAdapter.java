/*
 * Binds a list of store address records to ListView rows, one row per record, showing the store
 * name, address, phone and route tips. The constructor stores the caller's list reference rather
 * than a copy, so getCount and getView read whatever that list holds when they are called. Each
 * row view is inflated once and reused through a ViewHolder kept in the view's tag.
 */
package com.mivaro.mobile.life.ui.groupbuy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyAddressBean;

import java.util.List;

/**
 * 可提供给多个商户的地址adapter.
 */
public class GroupBuyAddressAdapter extends BaseAdapter {

    /**
     * Used only to obtain a LayoutInflater when a new row has to be created.
     */
    private Context mContext;
    // 数据源
    private List<GroupBuyAddressBean> mAddressData;

    /**
     * The list is kept as given, so changes the caller makes to it are seen by the adapter.
     */
    public GroupBuyAddressAdapter(Context context, List<GroupBuyAddressBean> mAddressInfo) {
        mContext = context;
        mAddressData = mAddressInfo;
    }

    @Override
    public int getCount() {
        return mAddressData.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddressData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id follows the slot in the list, not a
        // particular record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A new row is inflated and its four TextViews looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_groupbuy_detil_address, null);
            vh = new ViewHolder();
            vh.mAddressName = (TextView) convertView.findViewById(R.id.groupbuy_tv_detil_addressname);
            vh.mAddressLocation = (TextView) convertView.findViewById(R.id.groupbuy_tv_location);
            vh.mTelephone = (TextView) convertView.findViewById(R.id.groupbuy_tv_telephone);
            vh.mRoute = (TextView) convertView.findViewById(R.id.groupbuy_tv_route);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Each bound row is made neither clickable nor long-clickable, on new and reused rows
        // alike.
        convertView.setClickable(false);
        convertView.setLongClickable(false);

        vh.mAddressName.setText(mAddressData.get(position).shopName);
        vh.mAddressLocation.setText(mAddressData.get(position).address);
        vh.mTelephone.setText(mAddressData.get(position).telephone);
        // A null or empty trafficTips shows the fixed "无路线信息" text, so a reused row never keeps
        // the previous row's route.
        if (TextUtils.isEmpty(mAddressData.get(position).trafficTips)) {
            vh.mRoute.setText("无路线信息");
        } else {
            vh.mRoute.setText(mAddressData.get(position).trafficTips);
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView mAddressName;// 门店名
        private TextView mAddressLocation;// 地址
        private TextView mTelephone;// 电话
        private TextView mRoute;// 路线
    }
}
