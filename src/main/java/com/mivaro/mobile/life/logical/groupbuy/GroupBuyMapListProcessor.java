/*
 * Loads one page of group-buy search results for a map view and reports them to a handler.
 * sendRequest checks its ten string params, remembers the page size and posts the request;
 * onParseOver turns each result into a GroupBuyListDataBean, splits its position into latitude and
 * longitude, works out the page count, and posts both in a Bundle. Every failure path posts a
 * message with no obj, and sendMessage builds all of these messages.
 */
package com.mivaro.mobile.life.logical.groupbuy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.groupbuy.GroupBuyListDataBean;
import com.mivaro.mobile.life.request.groupbuy.GroupBuyListRequest;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupBuyMapListProcessor implements IJSONParseOverListener {
    /**
     * 回调方法
     */
    private Handler mHandler;

    /**
     * 团购优惠信息列表
     */
    private List<GroupBuyListDataBean> mDataBeanList;

    /**
     * pageSize
     */
    private int mPageSize;

    public GroupBuyMapListProcessor(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        // Without a handler there is nowhere to report, so the reply is dropped after logging.
        if (null == mHandler) {
            LogX.e(this, "GroupBuyMapListProcessor mHandler is null!");
            return;
        }

        if (null == jsonParcel) {
            sendMessage(SuningLifeHandleMessage.MSG_GROUPBUY_MAP_LIST_REQUEST_FAIL, null);
            return;
        }

        if (!"0".equals(jsonParcel.get("errorCode").getString())) {
            sendMessage(SuningLifeHandleMessage.MSG_GROUPBUY_MAP_LIST_REQUEST_FAIL, null);
            return;
        }

        List<Map<String, JSONDataHolder>> dataList = jsonParcel.get("searchResult").getList();
        // An empty result list is reported as FAIL, the same as a non-zero errorCode, so receivers
        // cannot tell "no results" from a server error.
        if (dataList == null || dataList.size() == 0) {
            sendMessage(SuningLifeHandleMessage.MSG_GROUPBUY_MAP_LIST_REQUEST_FAIL, null);
            return;
        }

        mDataBeanList = new ArrayList<GroupBuyListDataBean>();
        for (Map<String, JSONDataHolder> map : dataList) {
            GroupBuyListDataBean groupBuyListDataBean = new GroupBuyListDataBean();
            groupBuyListDataBean.goodId = getMapValueByKey(map, "goodId");
            groupBuyListDataBean.snProId = getMapValueByKey(map, "snProId");
            groupBuyListDataBean.goodSrc = getMapValueByKey(map, "goodSrc");
            groupBuyListDataBean.reserve = getMapValueByKey(map, "reserve");
            groupBuyListDataBean.goodsName = getMapValueByKey(map, "goodName");
            groupBuyListDataBean.presentPrice = getMapValueByKey(map, "presentPrice");
            groupBuyListDataBean.originPrice = getMapValueByKey(map, "originPrice");
            groupBuyListDataBean.saleCount = getMapValueByKey(map, "saleCount");
            groupBuyListDataBean.distance = getMapValueByKey(map, "distance");

            // The "lb" value is expected as "lat,lng"; for example "12.5,34.5" gives latitude
            // "12.5" and longitude "34.5". Without a comma, both fields stay unset.
            String position = getMapValueByKey(map, "lb");
            if (null != position && position.contains(",")) {
                String[] temp = position.split(",");
                groupBuyListDataBean.latitude = temp[0];
                groupBuyListDataBean.longitude = temp[1];
            }
            groupBuyListDataBean.coverImgUrl = getMapValueByKey(map, "simg");

            this.mDataBeanList.add(groupBuyListDataBean);
        }

        String totalCount = jsonParcel.get("numberFound").getString();
        int tempCount = Integer.parseInt(totalCount);
        // The division is done in floating point and then rounded up, so a partial last page still
        // counts: 23 found with a page size of 10 gives ceil(2.3) = 3 pages.
        int totalPage = (int) Math.ceil((double) tempCount / mPageSize);
        Bundle data = new Bundle();
        data.putInt("totalPage", totalPage);
        // The list is stored in the Bundle as Serializable; that works because the field was
        // created as an ArrayList above.
        data.putSerializable("mDataBeanList", (ArrayList<GroupBuyListDataBean>) mDataBeanList);

        sendMessage(SuningLifeHandleMessage.MSG_GROUPBUY_MAP_LIST_REQUEST_SUCCESS, data);
    }

    @Override
    public void onParseError(int errorID, String exception) {

        if (null == mHandler) {
            LogX.e(this, "GroupBuyMapListProcessor mHandler is null!");
            return;
        }

        sendMessage(SuningLifeHandleMessage.MSG_GROUPBUY_MAP_LIST_REQUEST_ERROR, null);
    }

    @Override
    public void sendRequest(String... params) {
        GroupBuyListRequest mapRequest = new GroupBuyListRequest(new DefaultJSONListener(this));
        // Exactly ten params are required; any other count logs an error and sends no request, and
        // also posts no message to the handler.
        if (params == null || params.length != 10) {
            LogX.e(this, "GroupBuyMapListProcessor params is error!");
            return;
        }

        // params[7] is both stored as the page size and passed on to the request; params[5] is the
        // only one converted to an int for the request.
        this.mPageSize = Integer.parseInt(params[7]);

        mapRequest.setParams(params[0], params[1], params[2], params[3], params[4],
                Integer.parseInt(params[5]), params[6], params[7], params[8], params[9]);
        mapRequest.httpPost();
    }

    /**
     * 发送消息
     * 
     * @param msgTag
     * @param obj
     */
    private void sendMessage(int msgTag, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = msgTag;
        // A null obj is simply left unset, so failure messages reach the handler with only what
        // filled in.
        if (obj != null) {
            msg.obj = obj;
        }
        mHandler.sendMessage(msg);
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
