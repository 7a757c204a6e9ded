/*
 * Fetches one order's detail and reports the result to a Handler. sendRequest posts an
 * OrderDetailRequest, using this object, wrapped in a DefaultJSONListener, as its listener. When
 * the reply is parsed, onParseOver does one of two things. It either builds an OrderDetailBean
 * from the "data" object, using the two voucher builders below, and sends a success message, or it
 * sends a failure message carrying the error code. onParseError sends the same failure message
 * with the parser's error type. The Handler given to the constructor is the only shared state, so
 * results arrive on whatever thread that Handler is bound to.
 */
package com.mivaro.mobile.life.logical.mylife;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.mylife.MultiUseVoucherBean;
import com.mivaro.mobile.life.models.mylife.OrderDetailBean;
import com.mivaro.mobile.life.models.mylife.SingleUseVoucherBean;
import com.mivaro.mobile.life.request.mylife.OrderDetailRequest;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.List;
import java.util.Map;

public class OrderDetailProcessor implements IJSONParseOverListener {

    /**
     * Target of every result message; it is set once in the constructor and never replaced.
     */
    private Handler mHandler;

    public OrderDetailProcessor(final Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onParseOver(final Map<String, JSONDataHolder> jsonParcel) {
        // The reply's errorCode decides the branch. Only the exact string "0" counts as success,
        // so any other value, such as "00" or an empty string, takes the failure branch.
        String errCode = jsonParcel.get("errorCode").getString();
        Message msg = mHandler.obtainMessage();
        if ("0".equals(errCode)) {
            msg.what = SuningLifeHandleMessage.MSG_MYLIFE_ORDER_DETAIL_SUC;
            msg.obj = createOrderDetailFromJSON(jsonParcel.get("data").getJsonObjectMap());
        } else {
            msg.what = SuningLifeHandleMessage.MSG_MYLIFE_ORDER_DETAIL_FAIL;
            // On this path obj carries the error code as a String, but onParseError puts an int
            // error type in obj, so a receiver of the fail message must handle both types.
            msg.obj = errCode;
            LogX.e(this, errCode + ":" + jsonParcel.get("errorMsg").getString());
        }
        mHandler.sendMessage(msg);
    }


    @Override
    public void onParseError(final int errorType, final String why) {
        LogX.e(this, errorType + ":" + why);
        Message msg = mHandler.obtainMessage();
        msg.what = SuningLifeHandleMessage.MSG_MYLIFE_ORDER_DETAIL_FAIL;
        msg.obj = errorType;
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendRequest(final String... params) {
        // This object, wrapped in a DefaultJSONListener, becomes the request's listener, which is
        // how parse results are meant to reach onParseOver and onParseError.
        OrderDetailRequest request = new OrderDetailRequest(new DefaultJSONListener(this));
        // params must hold at least three entries, passed through positionally. A shorter array
        // throws ArrayIndexOutOfBoundsException before httpPost runs.
        request.setParams(params[0], params[1], params[2]);
        request.httpPost();
    }


    /**
     * 解析订单详情Json，并设置订单详情列表项
     *
     * @param jsonParcel JSONObject
     * @return OrderDetailBean
     */
    private OrderDetailBean createOrderDetailFromJSON(Map<String, JSONDataHolder> jsonParcel) {
        OrderDetailBean order = new OrderDetailBean();
        // Keys read here and below without a containsKey check must be present. The optional ones
        // (voucherType, voucherList, voucherMap, tips, description) are guarded, and when absent
        // their field is simply not assigned.
        order.tuanGouType = jsonParcel.get("tuanGouType").getString();
        order.orderId = jsonParcel.get("orderId").getString();
        // tuanGouType picks the source of the display name: "0" reads snProName and "1" reads
        // hotelName. Any other value leaves snProName unassigned here.
        if ("0".equals(order.tuanGouType)) {
            order.snProName = jsonParcel.get("snProName").getString();
        } else if ("1".equals(order.tuanGouType)) {
            order.snProName = jsonParcel.get("hotelName").getString();
        }
        order.createTime = jsonParcel.get("createTime").getString();
        order.orderAmount = jsonParcel.get("orderAmount").getString();
        order.saleCount = jsonParcel.get("saleCount").getString();
        order.status = jsonParcel.get("status").getString();
        order.refundType = jsonParcel.get("refundType").getString();
        order.expireRefundType = jsonParcel.get("expireRefundType").getString();
        order.telphone = jsonParcel.get("telphone").getString();
        if (jsonParcel.containsKey("voucherType")) {
            order.voucherType = jsonParcel.get("voucherType").getString();
        }
        if (jsonParcel.containsKey("voucherList")) {
            List<Map<String, JSONDataHolder>> list =jsonParcel.get("voucherList").getList();
            // An empty voucherList leaves order.voucherList unassigned rather than making a
            // zero-length array. A list of two maps yields an array of length two, filled in list
            // order.
            if (!list.isEmpty()) {
                order.voucherList = new SingleUseVoucherBean[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    order.voucherList[i] = createSingleUseVoucherFromJSON(list.get(i));
                }
            }
        }
        if (jsonParcel.containsKey("voucherMap")) {
            // voucherMap is a single JSON object, not a list, and becomes exactly one
            // MultiUseVoucherBean.
            order.voucherMap = createMultiUseVoucherFromJSON(jsonParcel.get("voucherMap").getJsonObjectMap());
        }
        if (jsonParcel.containsKey("tips")) {
            order.tips = jsonParcel.get("tips").getString();
        }
        if (jsonParcel.containsKey("description")) {
            order.description = jsonParcel.get("description").getString();
        }
        return order;
    }


    /**
     * 解析一次性消费验证券，并设置列表项
     *
     * @param jsonParcel JSONObject
     * @return SingleUseVoucherBean
     */
    private SingleUseVoucherBean createSingleUseVoucherFromJSON(Map<String, JSONDataHolder> jsonParcel) {
        SingleUseVoucherBean v = new SingleUseVoucherBean();
        v.voucherCode = jsonParcel.get("voucherCode").getString();
        v.voucherPasswd = jsonParcel.get("voucherPasswd").getString();
        v.status = jsonParcel.get("status").getString();
        v.startTime = jsonParcel.get("startTime").getString();
        v.endTime = jsonParcel.get("endTime").getString();
        // spOrderId is the only key checked with containsKey. The other six fields must be in
        // every voucher map.
        if (jsonParcel.containsKey("spOrderId")) {
            v.spOrderId = jsonParcel.get("spOrderId").getString();
        }
        v.orderItemId = jsonParcel.get("orderItemId").getString();
        return v;
    }


    /**
     * 解析多次消费验证券
     *
     * @param jsonParcel JSONObject
     * @return MultiUseVoucherBean
     */
    private MultiUseVoucherBean createMultiUseVoucherFromJSON(Map<String, JSONDataHolder> jsonParcel) {
        MultiUseVoucherBean v = new MultiUseVoucherBean();
        v.voucherCode = jsonParcel.get("voucherCode").getString();
        v.voucherPasswd = jsonParcel.get("voucherPasswd").getString();
        v.startTime = jsonParcel.get("startTime").getString();
        v.endTime = jsonParcel.get("endTime").getString();
        v.notUse = jsonParcel.get("notUse").getString();
        v.obsolete = jsonParcel.get("obsolete").getString();
        v.overUsed = jsonParcel.get("overUsed").getString();
        v.preused = jsonParcel.get("preused").getString();
        v.used = jsonParcel.get("used").getString();
        // As with single-use vouchers, only spOrderId may be missing. The nine fields read above
        // are required.
        if (jsonParcel.containsKey("spOrderId")) {
            v.spOrderId = jsonParcel.get("spOrderId").getString();
        }
        return v;
    }

}
