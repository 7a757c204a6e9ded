/*
 * Pages the user's orders from a remote order-list request and shows each one as a row. The
 * request-list base class drives the loading. It gets the request from getRequest, and the parsed
 * JSON rows under "orderList" come back through getCurrentListData, which turns each map into an
 * OrderBean. Calling setParams changes the status filter, resets paging and clears the rows, so it
 * has to come before a fresh load. Rows are bound by bindView, which reformats the creation time
 * and colors the status by its code.
 */
package com.mivaro.mobile.life.ui.mylife.myorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.mylife.OrderBean;
import com.mivaro.mobile.life.request.mylife.OrderListRequest;
import com.mivaro.mobile.life.ui.component.CompRequestListAdapter;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;
import com.mivaro.mobile.sdk.network.request.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 订单List Adapter.
 */
public class OrderListAdapter extends CompRequestListAdapter {

    /**
     * 订单List
     */
    private List<OrderBean> listOrder;

    /**
     * 传入参数
     */
    private String orderState;
    private Context mContext;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 构造方法
     */
    public OrderListAdapter(ListView listView, String userId) {
        super(listView);

        // Starts empty, so getAdapterView and getOrder never see a null list.
        this.listOrder = new ArrayList<>();
        // A null state is passed through as is to the request parameters until setParams sets one.
        this.orderState = null;

        mContext = listView.getContext();

        this.userId = userId;
    }

    /**
     * 返回Body下的List的字段名称
     */
    @Override
    public String getJSONListKeyName() {
        return "orderList";
    }

    /**
     * 注入参数
     */
    public void setParams(String orderState) {
        // resetPage and clear run together so rows fetched under the old state are not mixed with
        // those for the new one.
        this.orderState = orderState;
        resetPage();
        listOrder.clear();
    }

    /**
     * 返回请求
     */
    @Override
    public Request getRequest() {
        OrderListRequest request = new OrderListRequest(new DefaultJSONListener(this));
        // The parameters sent are the user id, the status filter, a fixed "0", the current page
        // and the page size. For example, on page 3 that is "3" and "12".
        request.setParams(userId, orderState, "0", String.valueOf(mCurrentPage), String.valueOf(getPageSize()));
        return request;
    }

    @Override
    public int getPageSize() {
        // Twelve orders per page, sent as the page-size parameter of each request.
        return 12;
    }

    /**
     * 绑定View和Data
     */
    private void bindView(ViewHolder vh, OrderBean orderBean) {
        vh.orderNameTxt.setText(orderBean.snProName);
        vh.orderNumTxt.setText(orderBean.orderId);
        // createTime is expected to have milliseconds. The shown format drops them, so only the
        // parse pattern needs to match what the server sends.
        SimpleDateFormat orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        SimpleDateFormat showTime = new SimpleDateFormat(SHOW_DATE_FORMAT, Locale.getDefault());
        // If parsing fails, the row shows the parseTimeError string and the exception is only
        // logged.
        String dateTextString = mContext.getString(R.string.parseTimeError);
        try {
            dateTextString = showTime.format(orderTime.parse(orderBean.createTime));
        } catch (ParseException ex) {
            LogX.je(this, ex);
        }

        vh.orderTimeTxt.setText(dateTextString);
        // The amount is shown as received, with a yen sign in front.
        vh.orderPriceTxt.setText("￥" + orderBean.orderAmount);
        vh.orderStatusTxt.setText(orderBean.statusName);
        vh.orderStatusTxt.setTextColor(getStatusColor(orderBean.status));
    }

    /**
     * 根据订单的状态设置不同的颜色
     */
    private int getStatusColor(String status) {
        // Status codes map to colors as follows: "0" wait to pay, "1" and "2" paid, "3" canceled,
        // "4" refunding, "5" and "6" closed. Any other code, or null, stays black. For example,
        // "6" resolves R.color.closed.
        int rid = R.color.black;
        if ("0".equals(status)) {
            rid = R.color.waitToPay;
        } else if ("1".equals(status) || "2".equals(status)) {
            rid = R.color.paid;
        } else if ("3".equals(status)) {
            rid = R.color.canceled;
        } else if ("4".equals(status)) {
            rid = R.color.refunding;
        } else if ("5".equals(status) || "6".equals(status)) {
            rid = R.color.closed;
        }
        return mContext.getResources().getColor(rid);
    }

    /**
     * 返回Item的View
     */
    @Override
    public View getAdapterView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // This reuses the same row layout as the order adapter but looks up only the five text
            // views, so the buttons in that layout keep their default state here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myorder_item, null);
            vh.orderNameTxt = (TextView) convertView.findViewById(R.id.orderNameTxt);
            vh.orderNumTxt = (TextView) convertView.findViewById(R.id.orderNumTxt);
            vh.orderPriceTxt = (TextView) convertView.findViewById(R.id.orderPriceTxt);
            vh.orderTimeTxt = (TextView) convertView.findViewById(R.id.orderTimeTxt);
            vh.orderStatusTxt = (TextView) convertView.findViewById(R.id.orderStateTxt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // position must be below listOrder.size(), or get throws.
        bindView(vh, listOrder.get(position));

        return convertView;
    }

    /**
     * 返回无数据的View
     */
    @Override
    public View getNoDataView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.search_orderlist_nodata_view, null);
    }

    /**
     * 设置当前页List
     */
    @Override
    public void getCurrentListData(List<Map<String, JSONDataHolder>> jsonParcelList) {

        // The list is cleared only when mCurrentPage equals 2. The batch received then replaces
        // earlier rows, and at any other page value the rows are appended.
        if (2 == mCurrentPage){
            listOrder.clear();
        }

        for (Map<String, JSONDataHolder> jsonParcel : jsonParcelList) {
            listOrder.add(OrderBean.fromJSONParcel(jsonParcel));
        }
    }

    /**
     * 返回是否正在刷新
     */
    @Override
    public boolean getIsRefresh() {
        return false;
    }

    /**
     * 刷新页面
     */
    @Override
    public void setAdapterRefresh() {
    }

    @Override
    public String getTotalPageKey() {
        // The name of the response field holding the total count, given to the base class.
        return "totalDataCount";
    }

    /**
     * 刷新完成后的操作
     */
    @Override
    public void refreshFinish(boolean isHasData) {
    }

    /**
     * 返回订单Bean
     */
    public OrderBean getOrder(int position) {
        // Valid positions run from 0 to size minus 1. On an empty list any position throws
        // IllegalArgumentException.
        if (position >= 0 && position <= listOrder.size() - 1) {
            return listOrder.get(position);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * ViewHolder
     */
    private static final class ViewHolder {
        /**
         * 订单名称
         */
        TextView orderNameTxt;

        /**
         * 订单号
         */
        TextView orderNumTxt;

        /**
         * 订单金额
         */
        TextView orderPriceTxt;

        /**
         * 下单时间
         */
        TextView orderTimeTxt;

        /**
         * 订单状态
         */
        TextView orderStatusTxt;
    }

    /**
     * Date转换格式
     */
    private static final String SHOW_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
