/*
 * Builds the request that uploads a branch's image list. setParams stores the branch ID and the
 * image list string. getPostParams sends them unencrypted, together with the current customer
 * number and nickname read from the application instance. Four pairs go out in this order: custNo,
 * nickname, branchId, imgListStr.
 */
package com.mivaro.mobile.life.request.commercial;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 上传商户图片请求
 * 
 */

public class CommercialUploadPicRequest extends JSONRequest  implements IStrutsAction{
	
	
	
	private String mBranchId;
	private String mImgListStr;
	public CommercialUploadPicRequest(IHttpListener listener) {
		super(listener);
	}
	public void setParams( String branchId ,String imgListStr) {
		this.mBranchId = branchId;
		this.mImgListStr = imgListStr;
	}
	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "mertImg/upload.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		// Customer number and nickname are read when the body is built, not when setParams runs,
		// so they reflect whoever is logged in at send time.
		nvps.add(new SuningNameValuePair("custNo", SuningLifeApplication.getInstance().globalCustNum));
		nvps.add(new SuningNameValuePair("nickname",SuningLifeApplication.getInstance().getUserNick()));
		nvps.add(new SuningNameValuePair("branchId",mBranchId));
		nvps.add(new SuningNameValuePair("imgListStr",mImgListStr));
		return nvps;
	}
	

}
