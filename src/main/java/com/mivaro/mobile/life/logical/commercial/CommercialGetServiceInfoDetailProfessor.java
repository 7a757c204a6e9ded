/*
 * Fetches one service's details and its comment list, and hands the result back to the screen in
 * two ways. sendRequest posts a request whose listener wraps this object, so the parsed response
 * comes back through onParseOver or onParseError. On success, the header values go straight to the
 * activity through setServiceInfoDetailTop, and the comment beans follow as a message to the
 * handler. Failures and parse errors reach the handler as messages that carry a text. The parsed
 * fields are kept on the instance, so each new response overwrites them.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.commercial.CommercialServiceInfoDetailBean;
import com.mivaro.mobile.life.request.commercial.CommercialGetServiceInfoDetailRequest;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.GetServiceInfoDetailActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商圈获取服务信息详情
 *
 */
public class CommercialGetServiceInfoDetailProfessor implements IJSONParseOverListener { 
	/**
	 * Receives every outcome message; its what code tells success, server failure and parse error
	 * apart.
	 */
	private Handler mHandler;
	/**
	 * Wraps this object so the request reports back into onParseOver and onParseError; it is built
	 * once and reused by each sendRequest.
	 */
	private HttpListenerAdapter mListener; 
	private GetServiceInfoDetailActivity mGetServiceInfoDetailActivity;
	
	private String errorCode;
	/**
	 * Passed to the activity unchanged along with the header; it is empty when the response lacks
	 * the flag.
	 */
	private String isServiceinfoDescExist;
	
	private String serviceInfoName;
	private String serviceInfoURL;
	private String totalScore;
	private String serviceInfoDesc;
	
	public CommercialGetServiceInfoDetailProfessor(Handler handler, GetServiceInfoDetailActivity getServiceInfoDetailActivity) {
		mHandler = handler;
		mGetServiceInfoDetailActivity = getServiceInfoDetailActivity;
		mListener = new DefaultJSONListener(this);
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
		// Taken from the handler so that sendMessage delivers to that handler.
		Message msg = mHandler.obtainMessage();

		// Only errorCode is read without a containsKey check, so it must be in every response;
		// each other key falls back to an empty string.
		errorCode = jsonParcel.get("errorCode").getString();
		isServiceinfoDescExist = jsonParcel.containsKey("is_serviceinfo_desc_exist") ? jsonParcel.get("is_serviceinfo_desc_exist").getString() : "";
		// Only "0" means success. When the code is "0" but the detail object is absent, neither
		// branch sends a message.
		if ("0".equals(errorCode)) {
			if (jsonParcel.containsKey("serviceinfodetail")) {
				Map<String, JSONDataHolder> serviceinfodetail = jsonParcel.get("serviceinfodetail").getJsonObjectMap();
				serviceInfoName = serviceinfodetail.containsKey("serviceInfoName") ? serviceinfodetail.get("serviceInfoName").getString() : "";
				// 服务详情中图片使用600*400
				String rawServiceInfoURL = "";
				if (serviceinfodetail.containsKey("serviceInfoURL")) {
					 rawServiceInfoURL = serviceinfodetail.get("serviceInfoURL").getString();
				}
				// The raw URL, which may be empty, is turned into its 600 by 400 image form before
				// display.
				serviceInfoURL = FunctionUtils.getImageUrl_600_400(rawServiceInfoURL);
				totalScore = serviceinfodetail.containsKey("totalScore") ? serviceinfodetail.get("totalScore").getString() : "";
				serviceInfoDesc = serviceinfodetail.containsKey("serviceInfoDesc") ? serviceinfodetail.get("serviceInfoDesc").getString() : "";
				List<CommercialServiceInfoDetailBean> mServiceInfoDetailList = new ArrayList<CommercialServiceInfoDetailBean>();
				// Each comment map becomes one bean, with every absent field set to "", kept in
				// response order; a missing or empty list yields an empty list rather than null.
				if (serviceinfodetail.containsKey("commentList")) {
					List<Map<String, JSONDataHolder>> commentList = serviceinfodetail.get("commentList").getList();
					if (commentList != null && commentList.size() > 0) {
						for (int i = 0; i < commentList.size(); i++) {
							CommercialServiceInfoDetailBean mCommercialServiceInfoDetailBean = new CommercialServiceInfoDetailBean();
							mCommercialServiceInfoDetailBean.commentId = commentList.get(i).containsKey("commentId") ? 
									commentList.get(i).get("commentId").getString() : "";
							mCommercialServiceInfoDetailBean.userId = commentList.get(i).containsKey("userId") ? 
									commentList.get(i).get("userId").getString() :"";
							mCommercialServiceInfoDetailBean.userNickName = commentList.get(i).containsKey("userNickName") ? 
									commentList.get(i).get("userNickName").getString() : "";
							mCommercialServiceInfoDetailBean.userAvatarUrl = commentList.get(i).containsKey("userAvatarUrl") ?
									commentList.get(i).get("userAvatarUrl").getString() : "";
							mCommercialServiceInfoDetailBean.content = commentList.get(i).containsKey("content") ? 
									commentList.get(i ).get("content").getString() :  "";
							mCommercialServiceInfoDetailBean.commentDttm = commentList.get(i).containsKey("commentDttm") ?
									commentList.get(i).get("commentDttm").getString() : "";
							mCommercialServiceInfoDetailBean.itemScore = commentList.get(i).containsKey("itemScore") ? 
									commentList.get(i).get("itemScore").getString() : "";
							mServiceInfoDetailList.add(mCommercialServiceInfoDetailBean);
						}
					}
				}
				
				
				// The header fields are pushed to the activity before the list message is sent.
				mGetServiceInfoDetailActivity.setServiceInfoDetailTop(serviceInfoName, serviceInfoURL, totalScore, isServiceinfoDescExist);
				msg.obj = mServiceInfoDetailList;
				msg.what = SuningLifeHandleMessage.MSG_SERVICE_INFO_DETAIL_SUCCESS;
				mHandler.sendMessage(msg);
			}
		} else {
			// The server's own error details are not forwarded; the handler gets a fixed text.
			msg.obj = "获取服务详情失败";
			msg.what = SuningLifeHandleMessage.MSG_SERVICE_INFO_DETAIL_FAIL;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onParseError(int errorCode, String why) {
		Message msg = mHandler.obtainMessage();
		msg.what = SuningLifeHandleMessage.MSG_SERVICE_INFO_DETAIL_ERROR;
		// The parser's reason is passed on as the message object.
		msg.obj = why;
		mHandler.sendMessage(msg);
	}

	@Override
	public void sendRequest(String... params) {
		CommercialGetServiceInfoDetailRequest mCommercialGetServiceInfoDetailRequest = new CommercialGetServiceInfoDetailRequest(mListener);
		// Only the first argument is sent, so callers must pass at least one.
		mCommercialGetServiceInfoDetailRequest.setParams(params[0]);
		mCommercialGetServiceInfoDetailRequest.httpPost();
	}

}
