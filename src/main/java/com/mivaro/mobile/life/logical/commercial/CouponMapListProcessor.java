/*
 * Fetches one page of coupons for the map view, turns each entry into a CouponListDataBean and
 * posts the list with a page count in a Bundle. sendRequest must run first, since it stores the
 * page size that onParseOver divides by. A success code with a missing or empty couponList posts
 * MSG_GROUPBUY_MAP_LIST_REQUEST_FAIL. A non-zero code or null data posts
 * MSG_COUPON_MAP_DETAIL_FAIL, and a parse failure posts MSG_COUPON_MAP_DETAIL_ERROR, none of these
 * with an obj.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.commercial.CouponListDataBean;
import com.mivaro.mobile.life.request.commercial.CouponSearchRequest;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 地图状态下的优惠券显示 通过经纬度坐标以及半径来显示
 * 
 */
public class CouponMapListProcessor implements IJSONParseOverListener {
	/**
	 * 优惠券实体类集合
	 */
	private List<CouponListDataBean> mDataBeanList;
	/**
	 * handler 用来发送消息。
	 */
	private Handler mHandler;
	/**
	 * 每页显示的优惠券个数
	 */
	private int mPageSize;
	/**
	 * 构造函数
	 * @param handler
	 *            handler 实例
	 */
	public CouponMapListProcessor(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> resultData) {
		// sendMessage dereferences mHandler, so without one the response is logged and dropped.
		if (mHandler == null) {
			LogX.e(this, "CouponMapListProcessor mHandler is null!");
			return;
		}
		if(null != resultData){
			String errorCode = resultData.get("errorCode").getString();
			if ("0".equals(errorCode)){
				List<Map<String, JSONDataHolder>> dataList = resultData.get("couponList").getList();
				if (dataList != null &&  dataList.size() != 0) {
					mDataBeanList = new ArrayList<CouponListDataBean>();
					for(Map<String, JSONDataHolder> map : dataList){
						CouponListDataBean bean = new CouponListDataBean();
						// Read through getMapValueByKey, so a missing key leaves the field null
						// instead of throwing.
						bean.couponId = getMapValueByKey(map,"couponId");
						bean.couponName = getMapValueByKey(map,"couponName");
						bean.branchId = getMapValueByKey(map,"branchId");
						bean.branchName = getMapValueByKey(map, "branchName");
						bean.couponDownloadTimes = getMapValueByKey(map,"couponDownloadTimes");
						bean.effectDateEnd = getMapValueByKey(map,"effectDateEnd");
						bean.distance = getMapValueByKey(map,"distance");
						bean.latitude = getMapValueByKey(map,"latitude");
						bean.longitude = getMapValueByKey(map,"longitude");
                        String branchCoverImgUrl = getMapValueByKey(map, "branchCoverImgUrl");
                        bean.branchCoverImgUrl = FunctionUtils.getImageUrl_120_80(branchCoverImgUrl);
						mDataBeanList.add(bean);
					}
					String numberFound  = resultData.get("totalDataCount").getString();
					// The cast to double keeps the fraction: 23 coupons with page size 10 gives
					// 2.3, rounded up to 3 pages, while 20 gives exactly 2. totalDataCount must be
					// a decimal integer or parseInt throws.
					int totalPage = (int)Math.ceil((double) Integer.parseInt(numberFound)/mPageSize);
					Bundle data = new Bundle();
					data.putInt("totalPage",totalPage);
					// The cast holds because the list was created as an ArrayList above, which is
					// also Serializable as putSerializable needs.
					data.putSerializable("mDataBeanList", (ArrayList<CouponListDataBean>)mDataBeanList);
					sendMessage(SuningLifeHandleMessage.MSG_COUPON_MAP_DETAIL_SUCCESS, data);
				}else{
					sendMessage(SuningLifeHandleMessage.MSG_GROUPBUY_MAP_LIST_REQUEST_FAIL, null);
				}
			}else{
				 sendMessage(SuningLifeHandleMessage.MSG_COUPON_MAP_DETAIL_FAIL, null);
			}
		}else{
			sendMessage(SuningLifeHandleMessage.MSG_COUPON_MAP_DETAIL_FAIL, null);
		}
	}

	@Override
	public void onParseError(int errCode, String exceptionMsg) {
		if (mHandler == null) {
			LogX.e(this, "CouponMapListProcessor mHandler is null!");
		} else {
			sendMessage(SuningLifeHandleMessage.MSG_COUPON_MAP_DETAIL_ERROR, null);
		}
	}

	@Override
	public void sendRequest(String... string) {
		CouponSearchRequest request = new CouponSearchRequest(new DefaultJSONListener(this));
		// Exactly 11 parameters are required, with index 4 the page size as an integer; any other
		// count only logs, so no message ever reaches the Handler.
		if (string != null && string.length == 11 ) {
			mPageSize = Integer.parseInt(string[4]);
			request.setParams(string[0],string[1],string[2],string[3],
					mPageSize,string[5],string[6],string[7],string[8],string[9],string[10]);
			request.httpPost();
		} else {
			LogX.e(this, "CouponMapListProcessor params is error!");
		}

	}

	/**
	 * @param msgTag 消息tag
	 * @param obj 传递对象
	 */
	private void sendMessage(int msgTag, Object obj) {
		Message msg = mHandler.obtainMessage();
		msg.what = msgTag;
		if (obj != null) {
			msg.obj = obj;
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Description: 从Map中取出值，键不存在时返回null
	 */
	public String getMapValueByKey( Map<String, JSONDataHolder> map, String name ) {
		// containsKey is checked first because get on an absent key gives null, and getString
		// would then throw.
		if( !map.containsKey(name) )
			return null;
		else
			return map.get(name).getString();
	}
}
