/*
 * Fetches one group-buy item's details and reports them to a handler. sendRequest posts a request
 * whose listener calls back into this object; onParseOver copies the reply's fields into a
 * GroupBuyDetailBean, along with its list of shops, and posts it as a success message. A server
 * error code and a parse error produce two different message codes, and neither carries an object.
 */
package com.mivaro.mobile.life.logical.groupbuy;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyAddressBean;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyDetailBean;
import com.mivaro.mobile.life.request.groupbuy.GroupBuyDetailRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupBuyDetailProcessor implements IJSONParseOverListener {

    private Handler mHandler;
    /**
     * Holds the errorCode of the last parsed reply; it is overwritten on every call to
     * onParseOver.
     */
    private String mErrorCode;

    public GroupBuyDetailProcessor(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        mErrorCode = jsonParcel.get("errorCode").getString();
        // Only the exact string "0" counts as success; a code such as "1" posts the FAIL message
        // with no obj.
        if ("0".equals(mErrorCode)) {
            GroupBuyDetailBean groupBuyDetailBean = new GroupBuyDetailBean();
            // Each field goes through getMapValueByKey, so a key missing from the reply leaves
            // that bean field null rather than throwing.
            groupBuyDetailBean.goodsId = getMapValueByKey(jsonParcel, "goodsId");
            groupBuyDetailBean.goodsName = getMapValueByKey(jsonParcel, "goodsName");
            groupBuyDetailBean.imgSUrl = getMapValueByKey(jsonParcel, "imgSUrl");
            groupBuyDetailBean.isReserve = getMapValueByKey(jsonParcel, "isReserve");
            // The reply key is read as spelled here, "orignalPrice", and stored in the
            // originalPrice field.
            groupBuyDetailBean.originalPrice = getMapValueByKey(jsonParcel, "orignalPrice");
            groupBuyDetailBean.presentPrice = getMapValueByKey(jsonParcel, "presentPrice");
            groupBuyDetailBean.refundType = getMapValueByKey(jsonParcel, "refundType");
            groupBuyDetailBean.expireRefundType = getMapValueByKey(jsonParcel, "expireRefundType");
            groupBuyDetailBean.groupByEndTime = getMapValueByKey(jsonParcel, "groupByEndTime");
            groupBuyDetailBean.saleCount = getMapValueByKey(jsonParcel, "saleCount");
            groupBuyDetailBean.description = getMapValueByKey(jsonParcel, "description");
            groupBuyDetailBean.goodsTips = getMapValueByKey(jsonParcel, "goodsTips");
            // 可消费门店列表。因为是list，map中有list集合groupShopsMap
            if (jsonParcel.containsKey("groupShopsMap")) {
                groupBuyDetailBean.groupShopsMap = new ArrayList<GroupBuyAddressBean>();
                List<Map<String, JSONDataHolder>> groupShopList = jsonParcel.get("groupShopsMap").getList();
                // Builds one GroupBuyAddressBean per entry, in reply order, and reads each shop
                // field null-tolerantly in the same way.
                for (Map<String, JSONDataHolder> map : groupShopList) {
                    GroupBuyAddressBean groupBuyAddressBean = new GroupBuyAddressBean();
                    groupBuyAddressBean.shopId = getMapValueByKey(map, "shopId");
                    groupBuyAddressBean.shopName = getMapValueByKey(map, "shopName");
                    groupBuyAddressBean.telephone = getMapValueByKey(map, "telephone");
                    groupBuyAddressBean.address = getMapValueByKey(map, "address");
                    groupBuyAddressBean.trafficTips = getMapValueByKey(map, "trafficTips");
                    groupBuyDetailBean.groupShopsMap.add(groupBuyAddressBean);
                }
            }

            Message msg = mHandler.obtainMessage();
            msg.what = SuningLifeHandleMessage.MSG_GROUPBUY_DETAIL_REQUEST_SUCCESS;
            msg.obj = groupBuyDetailBean;
            mHandler.sendMessage(msg);
        } else {// 返回错误
            Message msg = mHandler.obtainMessage();
            msg.what = SuningLifeHandleMessage.MSG_GROUPBUY_DETAIL_REQUEST_FAIL;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onParseError(int errorID, String exception) {
        Message msg = mHandler.obtainMessage();
        // ERROR is kept separate from the FAIL code above, so the receiver can tell a parse error
        // from a server-reported error.
        msg.what = SuningLifeHandleMessage.MSG_GROUPBUY_DETAIL_REQUEST_ERROR;
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendRequest(String... params) {
        GroupBuyDetailRequest groupBuyDetailRequest = new GroupBuyDetailRequest(new DefaultJSONListener(this));
        // Needs at least two params: index 0 and index 1 are passed through to the request in that
        // order.
        groupBuyDetailRequest.setParams(params[0], params[1]);
        groupBuyDetailRequest.httpPost();
    }

    /**
     * Returns null when the key is absent, and the holder's string otherwise.
     */
    public String getMapValueByKey(Map<String, JSONDataHolder> jsonParcel, String key) {
        String value = null;
        if (jsonParcel.containsKey(key)) {
            value = jsonParcel.get(key).getString();
        }
        return value;
    }
}
