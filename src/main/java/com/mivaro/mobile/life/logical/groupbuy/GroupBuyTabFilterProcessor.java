/*
 * Builds the category and district filter menus for the group-buy tab from a single server reply.
 * sendRequest posts the city id; onParseOver turns cataList into first-level categories, each with
 * its child list, and areaList into districts, each with its streets. It adds fixed leading
 * entries and stops at the entry whose name equals the selected city. The four lists and maps are
 * sent together in one map as the success message's obj.
 */
package com.mivaro.mobile.life.logical.groupbuy;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;
import com.mivaro.mobile.life.request.groupbuy.GroupBuyTabFilterRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBuyTabFilterProcessor implements IJSONParseOverListener {

    private Handler mHandler;
    /**
     * Holds the errorCode of the last parsed reply; it is overwritten on every call to
     * onParseOver.
     */
    private String mErrorCode;

    public GroupBuyTabFilterProcessor(Handler handler) {
        mHandler = handler;
    }

    /**
     * 当前筛选项
     */
    private TabFilterItem mTabFilterItem;

    /**
     * Maps a category name to its child list. The first child is always the "全部" entry for that
     * category, which carries the parent's id.
     */
    private Map<String, List<TabFilterItem>> mCataMap;

    private List<TabFilterItem> mCataList;

    /**
     * 区域列表
     */
    private List<TabFilterItem> mDistrictList;

    /**
     * 区域名称Map
     */
    private Map<String, List<TabFilterItem>> mDistrictMap;

    /**
     * 结果集
     */
    private Map<String, Object> mResult;

    /**
     * 城市id
     */
    private String mCityId;

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        mErrorCode = jsonParcel.get("errorCode").getString();
        if ("0".equals(mErrorCode)) {

            // cataList
            List<Map<String, JSONDataHolder>> cataList = jsonParcel.get("cataList").getList();

            mCataList = new ArrayList<TabFilterItem>();
            mCataMap = new HashMap<String, List<TabFilterItem>>();

            for (Map<String, JSONDataHolder> map : cataList) {
                mTabFilterItem = new TabFilterItem();
                mTabFilterItem.name = map.get("name").getString();
                mTabFilterItem.id = map.get("id").getString();
                mCataList.add(mTabFilterItem);

                List<Map<String, JSONDataHolder>> childList = map.get("children").getList();
                List<TabFilterItem> child = new ArrayList<TabFilterItem>();
                // 默认全部
                mTabFilterItem = new TabFilterItem();
                // The synthetic first child reuses the parent category's id, so choosing it
                // filters by the whole category.
                mTabFilterItem.name = "全部" + map.get("name").getString();
                mTabFilterItem.id = map.get("id").getString();
                child.add(mTabFilterItem);

                for (Map<String, JSONDataHolder> mapChild : childList) {
                    mTabFilterItem = new TabFilterItem();
                    mTabFilterItem.name = mapChild.get("name").getString();
                    mTabFilterItem.id = mapChild.get("id").getString();
                    child.add(mTabFilterItem);
                }
                // Keyed by category name, so a later category with the same name replaces the
                // earlier child list, while mCataList keeps both entries.
                mCataMap.put(map.get("name").getString(), child);
            }

            List<Map<String, JSONDataHolder>> districtList = jsonParcel.get("areaList").getList();
            mDistrictList = new ArrayList<TabFilterItem>();
            mDistrictMap = new HashMap<String, List<TabFilterItem>>();

            // 地区默认值
            mTabFilterItem = new TabFilterItem();
            mTabFilterItem.name = "全部地区";
            // Fixed entries have a null id; receivers must treat a null id as "no district
            // filter".
            mTabFilterItem.id = null;
            mDistrictList.add(mTabFilterItem);

            List<TabFilterItem> firstadress = new ArrayList<TabFilterItem>();
            mTabFilterItem = new TabFilterItem();
            mTabFilterItem.name = "全部地区";
            mTabFilterItem.id = null;
            firstadress.add(mTabFilterItem);
            mDistrictMap.put("全部地区", firstadress);

            // 默认附近值
            mTabFilterItem = new TabFilterItem();
            mTabFilterItem.name = "附近";
            mTabFilterItem.id = null;
            mDistrictList.add(mTabFilterItem);
            List<TabFilterItem> childMap = new ArrayList<TabFilterItem>();

            mTabFilterItem = new TabFilterItem();
            mTabFilterItem.name = "500m";
            mTabFilterItem.id = "500";
            childMap.add(mTabFilterItem);

            mTabFilterItem = new TabFilterItem();
            mTabFilterItem.name = "1000m";
            mTabFilterItem.id = "1000";
            childMap.add(mTabFilterItem);

            mTabFilterItem = new TabFilterItem();
            mTabFilterItem.name = "3000m";
            mTabFilterItem.id = "3000";
            childMap.add(mTabFilterItem);

            mTabFilterItem = new TabFilterItem();
            mTabFilterItem.name = "5000m";
            mTabFilterItem.id = "5000";
            childMap.add(mTabFilterItem);

            mDistrictMap.put("附近", childMap);

            for (Map<String, JSONDataHolder> map : districtList) {
                mTabFilterItem = new TabFilterItem();
                mTabFilterItem.name = map.get("name").getString();
                mTabFilterItem.id = map.get("id").getString();

                // 遇到当前城市本身即停止
                if (SuningLifeApplication.getInstance().selectedCity.equals(mTabFilterItem.name)) {
                    break;
                }

                // 地区
                mDistrictList.add(mTabFilterItem);

                List<Map<String, JSONDataHolder>> childList = null;

                if (map.containsKey("children")) {
                    childList = map.get("children").getList();
                }

                // 街道
                List<TabFilterItem> child = new ArrayList<TabFilterItem>();

                // 二级地址，不一定有街道
                if (childList == null || childList.size() == 0) {
                    mTabFilterItem = new TabFilterItem();
                    mTabFilterItem.name = "全部" + map.get("name").getString();
                    mTabFilterItem.id = null;
                    child.add(mTabFilterItem);
                } else {
                    // 默认全部
                    mTabFilterItem = new TabFilterItem();
                    mTabFilterItem.name = "全部" + map.get("name").getString();
                    mTabFilterItem.id = null;
                    child.add(mTabFilterItem);

                    for (Map<String, JSONDataHolder> mapChild : childList) {
                        mTabFilterItem = new TabFilterItem();
                        mTabFilterItem.name = mapChild.get("name").getString();
                        mTabFilterItem.id = mapChild.get("id").getString();

                        // 遇到当前城市本身即停止
                        if (SuningLifeApplication.getInstance().selectedCity
                            .equals(mTabFilterItem.name)) {
                            break;
                        }

                        child.add(mTabFilterItem);
                    }
                }

                // Districts with the same name replace the earlier street list in the map, in the
                // same way as categories do.
                mDistrictMap.put(map.get("name").getString(), child);

            }
            mResult = new HashMap<String, Object>();
            mResult.put("mCataList", mCataList);
            mResult.put("mCataMap", mCataMap);
            mResult.put("mDistrictList", mDistrictList);
            mResult.put("mDistrictMap", mDistrictMap);
            // The handler is checked here only; the error branch below and onParseError call it
            // without a check.
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.obj = mResult;
                msg.what = SuningLifeHandleMessage.MSG_TAB_FILTER_GROUPBUY_SUCCESS;
                mHandler.sendMessage(msg);
            }
        } else {// 返回错误
            Message msg = mHandler.obtainMessage();
            msg.what = SuningLifeHandleMessage.MSG_TAB_FILTER_GROUPBUY_FAIL;
            mHandler.sendMessage(msg);
        }

    }

    @Override
    public void onParseError(int errorID, String exception) {
        Message msg = mHandler.obtainMessage();
        msg.what = SuningLifeHandleMessage.MSG_TAB_FILTER_GROUPBUY_FAIL;
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendRequest(String... params) {
        // params[0] must be the city id; it is the only value sent with the request.
        mCityId = params[0];
        GroupBuyTabFilterRequest filterRequest = new GroupBuyTabFilterRequest(new DefaultJSONListener(this));
        filterRequest.setParams(mCityId);
        filterRequest.httpPost();
    }
}
