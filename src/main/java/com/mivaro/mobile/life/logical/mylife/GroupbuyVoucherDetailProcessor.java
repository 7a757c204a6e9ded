/*
 * Fetches group-buy coupon details using three request parameters. On an errorCode of "0",
 * onParseOver reads the nested "coupon" object and copies its fields into a
 * GroupbuyCouponDetailBean, which is sent with the success code. Most fields are copied only when
 * present, so absent ones keep the bean's defaults. A rejected reply and a parse error both send
 * the same fail code with no obj, so the receiver can't tell them apart or show a server message.
 */
package com.mivaro.mobile.life.logical.mylife;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.mylife.GroupbuyCouponDetailBean;
import com.mivaro.mobile.life.request.mylife.GroupbuyCouponDetailRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class GroupbuyVoucherDetailProcessor implements IJSONParseOverListener {
	private Handler mHandler;
	/**
	 * Holds the code of the latest reply; it is only read inside onParseOver.
	 */
	private String mErrorCode;
	public GroupbuyVoucherDetailProcessor(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void sendRequest(String... params) {
		GroupbuyCouponDetailRequest cdRequest = new GroupbuyCouponDetailRequest(new DefaultJSONListener(this));
		// Requires at least three parameters, which are passed in order.
		cdRequest.setParams(params[0], params[1], params[2]);
		cdRequest.httpPost();
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
		// errorCode must be present, since it is read without a check.
		mErrorCode = jsonParcel.get("errorCode").getString();
		Message msg = new Message();
		if ("0".equals(mErrorCode)) {
			GroupbuyCouponDetailBean mGroupbuyCouponDetailBean = new GroupbuyCouponDetailBean();
			// couponId is required: both the "coupon" object and its couponId key are read without
			// a guard.
			mGroupbuyCouponDetailBean.couponId = jsonParcel.get("coupon").getJsonObjectMap().get("couponId").getString();
			// Guarded fields like this one are copied only when the key maps to a holder; a
			// missing key leaves the bean field unset.
			if (jsonParcel.get("coupon").getJsonObjectMap().get("couponName") != null
					&& !jsonParcel.get("coupon").getJsonObjectMap().get("couponName").equals("")) {
				mGroupbuyCouponDetailBean.couponName = jsonParcel.get("coupon").getJsonObjectMap().get("couponName").getString();
			}

			if (jsonParcel.get("coupon").getJsonObjectMap().get("couponNo") != null
					&& !jsonParcel.get("coupon").getJsonObjectMap().get("couponNo").equals("")) {
				mGroupbuyCouponDetailBean.couponNo = jsonParcel.get("coupon").getJsonObjectMap().get("couponNo").getString();
			}

			if (jsonParcel.get("coupon").getJsonObjectMap().get("couponStatus") != null
					&& !jsonParcel.get("coupon").getJsonObjectMap().get("couponStatus").equals("")) {
				mGroupbuyCouponDetailBean.couponStatus = jsonParcel.get("coupon").getJsonObjectMap().get("couponStatus").getString();
			}
			// simg is read without a holder check, so the key must be present. Its string value is
			// then tested, and an empty string leaves the bean field unset.
			String s = jsonParcel.get("coupon").getJsonObjectMap().get("simg").getString();
			if (s != null && !s.equals("")) {
				mGroupbuyCouponDetailBean.simg = s;
			}
			if (jsonParcel.get("coupon").getJsonObjectMap().get("originalPrice") != null
					&& !jsonParcel.get("coupon").getJsonObjectMap().get("originalPrice").equals("")) {
				mGroupbuyCouponDetailBean.originalPrice = jsonParcel.get("coupon").getJsonObjectMap().get("originalPrice").getString();
			}
			if (jsonParcel.get("coupon").getJsonObjectMap().get("currentPrice") != null
					&& !jsonParcel.get("coupon").getJsonObjectMap().get("currentPrice").equals("")) {
				mGroupbuyCouponDetailBean.currentPrice = jsonParcel.get("coupon").getJsonObjectMap().get("currentPrice").getString();
			}
			if (jsonParcel.get("coupon").getJsonObjectMap().get("effectiveDate") != null
					&& !jsonParcel.get("coupon").getJsonObjectMap().get("effectiveDate").equals("")) {
				mGroupbuyCouponDetailBean.effectiveDate = jsonParcel.get("coupon").getJsonObjectMap().get("effectiveDate").getString();
			}
			if (jsonParcel.get("coupon").getJsonObjectMap().get("expireDate") != null
					&& !jsonParcel.get("coupon").getJsonObjectMap().get("expireDate").equals("")) {
				mGroupbuyCouponDetailBean.expireDate = jsonParcel.get("coupon").getJsonObjectMap().get("expireDate").getString();
			}
			// usedTime and description are copied whenever the key exists, even when the value is
			// empty.
			if (jsonParcel.get("coupon").getJsonObjectMap().containsKey("usedTime")) {
				mGroupbuyCouponDetailBean.usedTime = jsonParcel.get("coupon").getJsonObjectMap().get("usedTime").getString();
			}
			if (jsonParcel.get("coupon").getJsonObjectMap().containsKey("description")) {
				mGroupbuyCouponDetailBean.description = jsonParcel.get("coupon").getJsonObjectMap().get("description").getString();
			}
			if (jsonParcel.get("coupon").getJsonObjectMap().get("tips") != null
					&& !jsonParcel.get("coupon").getJsonObjectMap().get("tips").equals("")) {
				mGroupbuyCouponDetailBean.tips = jsonParcel.get("coupon").getJsonObjectMap().get("tips").getString();
			}
			if (jsonParcel.get("coupon").getJsonObjectMap().get("refundType") != null
					&& !jsonParcel.get("coupon").getJsonObjectMap().get("refundType").equals("")) {
				mGroupbuyCouponDetailBean.refundType = jsonParcel.get("coupon").getJsonObjectMap().get("refundType").getString();
			}
			if (jsonParcel.get("coupon").getJsonObjectMap().get("expireRefundType") != null
					&& !jsonParcel.get("coupon").getJsonObjectMap().get("expireRefundType").equals("")) {
				mGroupbuyCouponDetailBean.expireRefundType = jsonParcel.get("coupon").getJsonObjectMap().get("expireRefundType").getString();
			}
			
			msg.what = SuningLifeHandleMessage.MSG_MYLIFE_GROUPBUY_COUPON_DETAIL_SUCCESS;
			msg.obj = mGroupbuyCouponDetailBean;
		} else {
			// The failure message carries no obj, so the server's errorMsg is not passed on.
			msg.what = SuningLifeHandleMessage.MSG_MYLIFE_GROUPBUY_COUPON_DETAIL_FAIL;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void onParseError(int error, String why) {
		Message msg = new Message();
		// Uses the same fail code as a server rejection and attaches neither error nor why.
		msg.what = SuningLifeHandleMessage.MSG_MYLIFE_GROUPBUY_COUPON_DETAIL_FAIL;
		mHandler.sendMessage(msg);
	}

}
