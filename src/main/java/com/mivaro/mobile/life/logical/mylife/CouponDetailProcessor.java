/*
 * Fetches the details of one coupon, identified by the first parameter. On an errorCode of "0",
 * onParseOver copies the top-level reply fields into a CouponDetailBean and sends it with
 * MSG_MYLIFE_COUPON_DETAIL_SUCCESS. Any other code sends MSG_MYLIFE_COUPON_DETAIL_FAIL with the
 * server's errorMsg. A parse error sends the separate code MSG_MYLIFE_COUPON_DETAIL_ERROR, so a
 * receiver can tell a rejected request from a reply that could not be parsed.
 */
package com.mivaro.mobile.life.logical.mylife;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.mylife.CouponDetailBean;
import com.mivaro.mobile.life.request.mylife.CouponDetailRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class CouponDetailProcessor implements IJSONParseOverListener {
	private Handler mHandler;
	/**
	 * Holds the code of the most recent reply; it is overwritten on every onParseOver and read
	 * only within that call.
	 */
	private String mErrorCode;
	public CouponDetailProcessor(Handler handler) {
		mHandler = handler;

	}
	@Override
	public void sendRequest(String... params) {
		CouponDetailRequest cdRequest = new CouponDetailRequest(new DefaultJSONListener(this));
		cdRequest.setParams(params[0]);
		cdRequest.httpPost();
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
		// errorCode must be present, since it is read without a presence check.
		mErrorCode = jsonParcel.get("errorCode").getString();//错误编号：0 成功
		// A single pooled message is filled by whichever branch runs and sent once at the end.
		Message msg = mHandler.obtainMessage();
		if ("0".equals(mErrorCode)) {
			// Every field is copied as a string through getMapValueByKey, so a key missing from
			// the reply leaves that field null rather than failing.
			CouponDetailBean mCouponDetailBean = new CouponDetailBean();
			mCouponDetailBean.couponId = getMapValueByKey(jsonParcel, "couponId");//代金券ID
			mCouponDetailBean.couponType = getMapValueByKey(jsonParcel, "couponType");//代金券类型
			mCouponDetailBean.couponNum = getMapValueByKey(jsonParcel, "couponNum");//代金券面额
			mCouponDetailBean.couponName = getMapValueByKey(jsonParcel, "couponName");//代金券名称
			mCouponDetailBean.effectDateStart = getMapValueByKey(jsonParcel, "effectDateStart");//生效期起
			mCouponDetailBean.effectDateEnd = getMapValueByKey(jsonParcel, "effectDateEnd");//生效期止
			mCouponDetailBean.couponImgUrl = getMapValueByKey(jsonParcel, "couponImgUrl");//图片url
			mCouponDetailBean.couponRule = getMapValueByKey(jsonParcel, "couponRule");//活动规则
			mCouponDetailBean.couponStatus = getMapValueByKey(jsonParcel, "couponStatus");//状态
			mCouponDetailBean.couponDownloadTimes = getMapValueByKey(jsonParcel, "couponDownloadTimes");//领取次数
			mCouponDetailBean.branchId = getMapValueByKey(jsonParcel, "branchId");//商铺ID
			mCouponDetailBean.branchName = getMapValueByKey(jsonParcel, "branchName");//商铺名称
			mCouponDetailBean.coverImgUrl = getMapValueByKey(jsonParcel, "coverImgUrl");//商铺封面URL
			mCouponDetailBean.districtName = getMapValueByKey(jsonParcel, "districtName");//所属商圈
			mCouponDetailBean.firCategoryName = getMapValueByKey(jsonParcel, "firCategoryName");//所属商铺分类
			mCouponDetailBean.secCategoryName = getMapValueByKey(jsonParcel, "secCategoryName");//所属商铺二级分类
			mCouponDetailBean.brahBizdistrictaName = getMapValueByKey(jsonParcel, "brahBizdistrictaName");//所属营业圈
			mCouponDetailBean.totalStarNum = getMapValueByKey(jsonParcel, "totalStarNum");//总评分
			mCouponDetailBean.averageCost = getMapValueByKey(jsonParcel, "averageCost");//平均消费
			mCouponDetailBean.stopFlag = getMapValueByKey(jsonParcel, "stopFlag");//暂停标示位
			msg.what = SuningLifeHandleMessage.MSG_MYLIFE_COUPON_DETAIL_SUCCESS;
			msg.obj = mCouponDetailBean;
		} else {
			msg.what = SuningLifeHandleMessage.MSG_MYLIFE_COUPON_DETAIL_FAIL;
			// On failure, errorMsg must be present in the reply, since it is read without a check.
			msg.obj = jsonParcel.get("errorMsg").getString();
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void onParseError(int error, String why) {
		Message msg = mHandler.obtainMessage();
		// No obj is set, so the why text from the parser does not reach the receiver.
		msg.what = SuningLifeHandleMessage.MSG_MYLIFE_COUPON_DETAIL_ERROR;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Returns null, not a default string, for an absent key; callers must handle null fields in
	 * the bean.
	 */
	public String getMapValueByKey(Map<String, JSONDataHolder> jsonParcel,String key){
		if(jsonParcel.containsKey(key)){
			return jsonParcel.get(key).getString();
		}
		return null;
		
	}

}
