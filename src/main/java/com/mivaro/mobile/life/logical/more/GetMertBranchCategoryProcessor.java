/*
 * Sends the city id to the server. The reply rebuilds two static maps from it: categories keyed to
 * their subcategories, and districts keyed to their business areas. onParseOver reads both arrays,
 * clears the maps, and fills them through pkgCategoryBeanList and pkgDistrictList. It sends the
 * success message only after both maps are filled, so whoever handles that message sees the new
 * data. Because the maps are static, every instance and every reader shares them. A request from
 * any instance overwrites what another instance loaded.
 */
package com.mivaro.mobile.life.logical.more;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.more.MertBranchCategoryBean;
import com.mivaro.mobile.life.request.more.GetMertBranchCategoryRequest;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches merchant categories and districts for one city into the two static maps, then signals
 * 4610; a server or parse failure signals 4611 with the message. Each successful response
 * replaces the entries already stored in the static maps.
 */
public class GetMertBranchCategoryProcessor implements IJSONParseOverListener {

	private Handler mHandler;
	/**
	 * Built once in the constructor and reused by every sendRequest on this instance.
	 */
	private HttpListenerAdapter mListener;
	
	//商户一级分类的map
	public static Map<MertBranchCategoryBean, List<MertBranchCategoryBean>> mertBranchCategoryMap = new HashMap<MertBranchCategoryBean, List<MertBranchCategoryBean>>();
	//商圈区域的map
	public static Map<MertBranchCategoryBean, List<MertBranchCategoryBean>> mertBranchDistrictMap = new HashMap<MertBranchCategoryBean, List<MertBranchCategoryBean>>();
	
	public GetMertBranchCategoryProcessor(Handler h){
		this.mHandler = h;
		this.mListener = new DefaultJSONListener(this);
	}
	
	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
		String mErrorCode = FunctionUtils.getStringInJson(jsonParcel, "errorCode", "");
		String mErrorMsg = FunctionUtils.getStringInJson(jsonParcel, "errorMsg", "");
		if("0".equals(mErrorCode)){
			List<Map<String, JSONDataHolder>> cataList = jsonParcel.get("cataList").getList();
			// Both maps are cleared before they are refilled, so entries from an earlier response
			// (for example, another city) don't stay mixed in with the new ones.
			mertBranchCategoryMap.clear();
			mertBranchDistrictMap.clear();
			pkgCategoryBeanList(cataList);
			// A reply with no districts leaves the district map empty after the clear above, not
			// holding the old districts.
			List<Map<String, JSONDataHolder>> districtList = jsonParcel.get("districtList").getList();
			pkgDistrictList(districtList);
			// Sent only after both maps are rebuilt, carrying no data; receivers read the static
			// maps directly.
			mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_GETMERTBRANCHCATEGORY_SUCCESS);
		}else{
			// Carries errorMsg, which is "" when the server gave no text.
			Message mes = new Message();
			mes.what = SuningLifeHandleMessage.MSG_GETMERTBRANCHCATEGORY_FAIL;
			mes.obj = mErrorMsg;
			mHandler.sendMessage(mes);
		}
	}

	@Override
	public void onParseError(int error, String why) {
		Message mes = new Message();
		mes.what = SuningLifeHandleMessage.MSG_GETMERTBRANCHCATEGORY_FAIL;
		mes.obj = why;
		mHandler.sendMessage(mes);
	}

	@Override
	public void sendRequest(String... params) {
		// Only the first parameter is used, so callers must pass at least one; any extra
		// parameters are ignored.
		String cityId = params[0];
		GetMertBranchCategoryRequest request = new GetMertBranchCategoryRequest(this.mListener);
		request.setParams(cityId);
		request.httpPost();
	}
	
	
	
	// 取出key对应的列表,key不存在时返回空列表
	private List<Map<String, JSONDataHolder>> getEmptyList(Map<String, JSONDataHolder> json, String prop) {
		// Used for the optional nested arrays "children" and "bizDistrictList". An entry without
		// them still gets a child list holding just its "all" entry.
		List<Map<String, JSONDataHolder>> list = new ArrayList<Map<String, JSONDataHolder>>();
		if (json.containsKey(prop)) {
			list = json.get(prop).getList();
		}
		return list;
	}

	/**
	 * @fun 将商户一级分类列表包装成一级分类和二级分类的Map
	 * @param cataList 商户一级分类列表
	 */
	private void pkgCategoryBeanList(List<Map<String, JSONDataHolder>> cataList){
		// A null or empty list adds nothing to the map.
		if(null == cataList || cataList.isEmpty()){
			return;
		}
		
		// Each entry must carry branchCategoryId and branchCategoryName, because both are read
		// without a presence check.
		for(int i = 0; i < cataList.size(); i++){
			Map<String, JSONDataHolder> map = cataList.get(i);
			String branchCategoryId = map.get("branchCategoryId").getString();
			String branchCategoryName = map.get("branchCategoryName").getString();
			MertBranchCategoryBean parentBean = new MertBranchCategoryBean();
			parentBean.id = branchCategoryId;
			parentBean.name = branchCategoryName;
			List<MertBranchCategoryBean> childBeanList = new ArrayList<MertBranchCategoryBean>();
			//全部+一级分类+二级分类总和
			MertBranchCategoryBean childBeanAll = new MertBranchCategoryBean();
			// The "all" entry reuses the parent id, so picking it selects the whole category. For
			// example, parent {id "12", name "Food"} with two children gives a list of three:
			// {"12", "全部Food"} and then the two children in response order.
			childBeanAll.id = parentBean.id;
			childBeanAll.name ="全部"+parentBean.name;
			childBeanList.add(childBeanAll);
			List<Map<String, JSONDataHolder>> childrenList = getEmptyList(map, "children");
			for (int j = 0; j < childrenList.size(); j++) {
				Map<String, JSONDataHolder> childMap = childrenList.get(j);
				String childBranchCategoryId = childMap.get("branchCategoryId").getString();
				String childBranchCategoryName = childMap.get("branchCategoryName").getString();
				MertBranchCategoryBean childBean = new MertBranchCategoryBean();
				childBean.id = childBranchCategoryId;
				childBean.name = childBranchCategoryName;
				childBeanList.add(childBean);
			}
			// Keyed by the parent bean in a HashMap, so iterating the map does not keep the
			// server's category order, though each child list does.
			mertBranchCategoryMap.put(parentBean, childBeanList);
		}
	}
	
	
	/**
	 * @fun 将商圈基本信息+商圈下属营业圈信息包装成带区域的map
	 * @param districtList 商圈的基本数据列表
	 */
	private void pkgDistrictList(List<Map<String, JSONDataHolder>> districtList){
		// A null or empty district list adds nothing, so the district map stays empty after the
		// clear in onParseOver.
		if(null == districtList || districtList.isEmpty()){
			return;
		}
		for(int i = 0; i < districtList.size(); i++){
			Map<String, JSONDataHolder> map = districtList.get(i);
			String districtId = map.get("districtId").getString();
			String districtName = map.get("districtName").getString();
			MertBranchCategoryBean parentBean = new MertBranchCategoryBean();
			parentBean.id = districtId;
			parentBean.name = districtName;
			List<MertBranchCategoryBean> childBeanList = new ArrayList<MertBranchCategoryBean>();
			//全部+商圈+营业圈总和
			MertBranchCategoryBean childBeanAll = new MertBranchCategoryBean();
			// The same "all" pattern as for categories: a district with id "5" gets a first child
			// {"5", "全部" plus the district name}.
			childBeanAll.id = parentBean.id;
			childBeanAll.name ="全部"+parentBean.name;
			childBeanList.add(childBeanAll);
			List<Map<String, JSONDataHolder>> bizDistrictList = getEmptyList(map, "bizDistrictList");
			for (int j = 0; j < bizDistrictList.size(); j++) {
				Map<String, JSONDataHolder> bizMap = bizDistrictList.get(j);
				// Business-area entries take their id from businessDistrictId but their name from
				// districtName, not from a business-specific name key.
				String businessDistrictId = bizMap.get("businessDistrictId").getString();
				String businesDistrictName = bizMap.get("districtName").getString();
				MertBranchCategoryBean childBean = new MertBranchCategoryBean();
				childBean.id = businessDistrictId;
				childBean.name = businesDistrictName;
				childBeanList.add(childBean);
			}
			// A HashMap again, so district order in the map is not the response order.
			mertBranchDistrictMap.put(parentBean, childBeanList);
		}
	}

	
	
}
