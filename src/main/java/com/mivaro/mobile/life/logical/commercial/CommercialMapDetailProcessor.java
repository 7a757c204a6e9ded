/*
 * Loads one page of business search results and sends them to a handler inside a Bundle.
 * sendRequest posts eleven arguments in order. The response arrives in onParseOver, which maps
 * each searchResults entry to a bean, records the total match count in a static field, and sends a
 * success or failure message. Parse errors get a fixed network-error text.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.commercial.CommercialListDataBean;
import com.mivaro.mobile.life.request.commercial.CommercialMapDetailRequest;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * 商圈列表
 */
public class CommercialMapDetailProcessor implements IJSONParseOverListener {

    /**
     * Static, so it is shared by every instance and holds the count from the latest successful
     * response of any of them.
     */
    public static int numberFound;
    public String currentPage;
    private String mErrorCode;
    private Handler mHandler;
    private String pageSize;

    public CommercialMapDetailProcessor(Handler pHandler) {
        mHandler = pHandler;
    }

    @Override
    public void sendRequest(String... params) {
        // Each call makes a new listener around this object; arguments params[0] to params[10]
        // must all exist.
        CommercialMapDetailRequest csRequest = new CommercialMapDetailRequest(new DefaultJSONListener(this));
        csRequest.setParams(
                params[0],
                params[1],
                params[2],
                params[3],
                params[4],
                params[5],
                params[6],
                params[7],
                params[8],
                params[9],
                params[10]);
        csRequest.httpPost();
    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        String errorCode = jsonParcel.get("errorCode").getString();
        ArrayList<CommercialListDataBean> cldbInfos = new ArrayList<CommercialListDataBean>();
        Bundle bundle = new Bundle();
        Message msg = new Message();
        if ("0".equals(errorCode)) {
            // searchResults is required on success; the list is looked up again on each pass and
            // for each field read.
            for (int i = 0; i < jsonParcel.get("searchResults").getList().size(); i++) {
                CommercialListDataBean mDataBean = new CommercialListDataBean();
                // branchId and branchName are read directly, so they must be in every entry; the
                // other fields go through getStringInJson with a default, "" for text and "0" for
                // cost, stars and coordinates.
                mDataBean.branchId =
                        jsonParcel.get("searchResults").getList().get(i).get("branchId").getString();
                mDataBean.branchName = jsonParcel.get("searchResults").getList().get(i).get("branchName").getString();
                mDataBean.address = FunctionUtils.getStringInJson(jsonParcel.get("searchResults").getList().get(i), "address", "");
                mDataBean.phoneNumber = FunctionUtils.getStringInJson(jsonParcel.get("searchResults").getList().get(i), "phoneNumber", "");
                mDataBean.coverImgUrl =
                        FunctionUtils.getStringInJson(jsonParcel.get("searchResults").getList().get(i), "coverImgUrl", "");
                mDataBean.averageCost =
                        FunctionUtils.getStringInJson(jsonParcel.get("searchResults").getList().get(i), "averageCost", "0");
                mDataBean.totalStarNum =
                        FunctionUtils.getStringInJson(jsonParcel.get("searchResults").getList().get(i), "totalStarNum", "0");
                // The longitude is read from the key spelled longtitude.
                mDataBean.longitude = FunctionUtils.getStringInJson(jsonParcel.get("searchResults").getList().get(i), "longtitude", "0");
                mDataBean.latitude = FunctionUtils.getStringInJson(jsonParcel.get("searchResults").getList().get(i), "latitude", "0");
                // The districtName key fills bizDistrictName.
                mDataBean.bizDistrictName = FunctionUtils.getStringInJson(jsonParcel.get("searchResults").getList().get(i), "districtName", "");
                mDataBean.categoryNameA = FunctionUtils.getStringInJson(jsonParcel.get("searchResults").getList().get(i), "categoryNameA", "");
                mDataBean.categoryNameB = FunctionUtils.getStringInJson(jsonParcel.get("searchResults").getList().get(i), "categoryNameB", "");

                cldbInfos.add(mDataBean);
            }
            // numberFound must be a decimal integer string; parseInt throws on anything else,
            // before any message is sent.
            numberFound = Integer.parseInt(jsonParcel.get("numberFound").getString());
            // The receiver reads the beans from the bundle key dataBean.
            bundle.putParcelableArrayList("dataBean", cldbInfos);
            msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_MAP_DETAIL_SUCCESS;
            msg.obj = bundle;
        } else {
            // Failure sends only the what code, with no object.
            msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_MAP_DETAIL_FAIL;
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onParseError(int errorCode, String why) {
        Message msg = new Message();
        msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_MAP_DETAIL_ERROR;
        // The parser's reason is dropped; the handler always gets the same text.
        msg.obj = "网络连接错误，请检查您的网络！";
        mHandler.sendMessage(msg);
    }

    private String getCurrentPage() {
        return currentPage;
    }
}
