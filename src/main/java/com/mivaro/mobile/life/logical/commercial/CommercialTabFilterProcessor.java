/*
 * Builds category and district filter menus for a commercial tab from a server response and posts
 * them to a Handler. sendRequest stores the city id and the nearby flag, then sends a request
 * whose listener calls onParseOver or onParseError on this object; the flag is read during
 * parsing, so sendRequest must set it first. On code "0" each top-level list starts with an "all"
 * item whose id is null. Each map sends a top-level name to a submenu that also starts with an
 * "all" item. The four collections go as one map in the success message; other codes and parse
 * errors post the fail message with no obj.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;
import com.mivaro.mobile.life.request.commercial.CommercialTabFilterRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommercialTabFilterProcessor implements IJSONParseOverListener {
	// 请求错误码
	private String mErrorCode;
	// 区域筛选内容集合
	private List<TabFilterItem> mDistrictList;
	// 区域筛选内容与子文本集合项对应的HashMap
	private Map<String, List<TabFilterItem>> mDistrictMap;
	// 分类筛选内容集合
	private List<TabFilterItem> mCataList;
	// 分类筛选内容与子文本集合项对应的HashMap
	private Map<String, List<TabFilterItem>> mCataMap;
	// 筛选键值对
	private TabFilterItem mTabFilterItem;
	/**
	 * Holds the latest results under the keys mCataList, mCataMap, mDistrictList and mDistrictMap;
	 * the receiver of the success message reads them back by these strings.
	 */
	private Map<String, Object> mResult;
	// 消息处理类
	private Handler mHandler;
    //城市Id与是否显示附近
    private String mCityId;
    /**
     * 0 adds the nearby group to the district menu and any other value leaves it out; as an int
     * field it stays 0 until sendRequest parses params[1].
     */
    private int isShowNear;

	public CommercialTabFilterProcessor(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> resultData) {
		mErrorCode = resultData.get("errorCode")
				.getString();
		if ("0".equals(mErrorCode)) {
			// 分类
			List<Map<String, JSONDataHolder>> cataListform = resultData.get("cataList").getList();
			// Fresh collections are created for each response, so a second response replaces the
			// fields instead of appending to lists already handed to the Handler.
			mCataList = new ArrayList<TabFilterItem>();
			mCataMap = new HashMap<String, List<TabFilterItem>>();
			mTabFilterItem = new TabFilterItem();
			mTabFilterItem.name = "全部分类";
			mTabFilterItem.id=null;
			mCataList.add(mTabFilterItem);
			List<TabFilterItem> firstchild = new ArrayList<TabFilterItem>();
			mTabFilterItem = new TabFilterItem();
			mTabFilterItem.name = "全部分类";
			mTabFilterItem.id=null;
			firstchild.add(mTabFilterItem);
			mCataMap.put("全部分类" , firstchild);
			
			// Each category adds itself to mCataList and gets a submenu that opens with "全部" plus
			// its name (null id), then its children in server order; for example category A with
			// children x and y maps A to [全部A, x, y].
			for(Map<String, JSONDataHolder> childfirstform : cataListform ){ 
				mTabFilterItem = new TabFilterItem();
				mTabFilterItem.name = childfirstform.get("name").getString();
				mTabFilterItem.id = childfirstform.get("id").getString();
				mCataList.add(mTabFilterItem);
				List<Map<String, JSONDataHolder>> childsecondform = childfirstform.get("childrenList").getList();
				List<TabFilterItem> child = new ArrayList<TabFilterItem>();
				mTabFilterItem = new TabFilterItem();
				mTabFilterItem.name = "全部"+childfirstform.get("name").getString();
				mTabFilterItem.id=null;
				child.add(mTabFilterItem);
				for(Map<String, JSONDataHolder> childsecond :childsecondform ){ 
					mTabFilterItem = new TabFilterItem();
					mTabFilterItem.name = childsecond.get("name").getString();
					mTabFilterItem.id = childsecond.get("id").getString();
					child.add(mTabFilterItem);
				}
				// Submenus are keyed by display name, not id, so two categories with the same name
				// leave two rows in mCataList but only the later submenu in mCataMap.
				mCataMap.put(childfirstform.get("name").getString(), child);
			}
			
			// 区域
			List<Map<String, JSONDataHolder>> districtListform = resultData.get("districtList").getList();
			mDistrictList = new ArrayList<TabFilterItem>();
			mDistrictMap = new HashMap<String, List<TabFilterItem>>();
			mTabFilterItem = new TabFilterItem();
			mTabFilterItem.name = "全部地区";
			mTabFilterItem.id=null;
			mDistrictList.add(mTabFilterItem);
			List<TabFilterItem> firstadress = new ArrayList<TabFilterItem>();
			mTabFilterItem = new TabFilterItem();
			mTabFilterItem.name = "全部地区";
			mTabFilterItem.id=null;
			firstadress.add(mTabFilterItem);
			mDistrictMap.put("全部地区" , firstadress);
            // The nearby group sits second, right after the all-districts item, and its children
            // carry the radius in metres as the id, from "500" to "5000".
            if(isShowNear==0){
                mTabFilterItem = new TabFilterItem();
                mTabFilterItem.name = "附近";
                mTabFilterItem.id=null;
                mDistrictList.add(mTabFilterItem);
                List<TabFilterItem> childMap = new ArrayList<TabFilterItem>();
                mTabFilterItem = new TabFilterItem();
                mTabFilterItem.name = "500m";
                mTabFilterItem.id="500";
                childMap.add(mTabFilterItem);
                mTabFilterItem = new TabFilterItem();
                mTabFilterItem.name = "1000m";
                mTabFilterItem.id="1000";
                childMap.add(mTabFilterItem);
                mTabFilterItem = new TabFilterItem();
                mTabFilterItem.name = "3000m";
                mTabFilterItem.id="3000";
                childMap.add(mTabFilterItem);
                mTabFilterItem = new TabFilterItem();
                mTabFilterItem.name = "5000m";
                mTabFilterItem.id="5000";
                childMap.add(mTabFilterItem);
                mDistrictMap.put("附近" , childMap);
            }
			for(Map<String, JSONDataHolder> childfirstadress : districtListform ){
				mTabFilterItem = new TabFilterItem();
				mTabFilterItem.name = childfirstadress.get("name").getString();
				mTabFilterItem.id = childfirstadress.get("id").getString();
				mDistrictList.add(mTabFilterItem);
				List<Map<String, JSONDataHolder>> childsecondadress;
				// Unlike childrenList for categories, bizDistrictList is optional here; a missing
				// or empty list yields a submenu holding only the "全部" item.
				if(childfirstadress.containsKey("bizDistrictList")){
					childsecondadress = childfirstadress.get("bizDistrictList").getList();
				}else{
					childsecondadress = null;
				}
				List<TabFilterItem> child = new ArrayList<TabFilterItem>();
				//没有子节点
				if(childsecondadress == null || childsecondadress.size() == 0){
					mTabFilterItem = new TabFilterItem();
					mTabFilterItem.name = "全部"+childfirstadress.get("name").getString();
					mTabFilterItem.id=null;
					child.add(mTabFilterItem);
				}else{
					mTabFilterItem = new TabFilterItem();
					mTabFilterItem.name = "全部"+childfirstadress.get("name").getString();
					mTabFilterItem.id=null;
					child.add(mTabFilterItem);
					for(Map<String, JSONDataHolder> childsecondadres :childsecondadress ){ 
						mTabFilterItem = new TabFilterItem();
						mTabFilterItem.name = childsecondadres.get("name").getString();
						mTabFilterItem.id = childsecondadres.get("id").getString();
						child.add(mTabFilterItem);
					}
				}
				// Keyed by name like the category map, so a district named "附近" or "全部地区" would
				// replace the fixed submenu put earlier.
				mDistrictMap.put(childfirstadress.get("name").getString(), child);
			}

			mResult = new HashMap<String, Object>();
			mResult.put("mCataList", mCataList);
			mResult.put("mCataMap", mCataMap);
			mResult.put("mDistrictList", mDistrictList);
			mResult.put("mDistrictMap", mDistrictMap);
			if (null != mHandler) {
				Message msg = mHandler.obtainMessage();
				msg.obj = mResult;
				msg.what = SuningLifeHandleMessage.MSG_TAB_FILTER_COMMERCIAL_SUCCESS;
				mHandler.sendMessage(msg);
			}
		}else {
            Message msg = mHandler.obtainMessage();
            msg.what = SuningLifeHandleMessage.MSG_TAB_FILTER_COMMERCIAL_FAIL;
	        mHandler.sendMessage(msg);
		}
	}



	@Override
	public void onParseError(int errorCode, String reason) {
		// Parse failures post the same fail code as a non-zero error code, so the receiver cannot
		// tell them apart and gets no reason text.
		Message msg = mHandler.obtainMessage();
		msg.what = SuningLifeHandleMessage.MSG_TAB_FILTER_COMMERCIAL_FAIL;
	    mHandler.sendMessage(msg);
	}
	
	@Override
	public void sendRequest(String... params) {
        // params[0] is the city id and params[1] the nearby flag; only the city id goes to the
        // server, and a non-numeric flag throws NumberFormatException before any request is made.
        mCityId = params[0];
        isShowNear =Integer.valueOf(params[1]);
        CommercialTabFilterRequest request =	new CommercialTabFilterRequest(new DefaultJSONListener(this));
		request.setParams(mCityId);
		request.httpPost();
	}
}
