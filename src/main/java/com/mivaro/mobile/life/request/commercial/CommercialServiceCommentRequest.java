/*
 * Submits a comment on a service item. setParams stores seven values, and getPostParams sends them
 * unencrypted as plain name/value pairs. Unlike AddCommercialCommentRequest, the nickname and
 * avatar URL come from the caller rather than from the application singleton.
 */
package com.mivaro.mobile.life.request.commercial;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CommercialServiceCommentRequest extends JSONRequest implements IStrutsAction {
	private String mServiceInfoId;
	private String mCustNum;
	private String mTotalStartNum;
	private String mCommentContent;
	private String mUserNickName;
	private String mUserAvatarUrl;
	private String mImgContent;

	public CommercialServiceCommentRequest(IHttpListener listener) {
		super(listener);
	}

	/**
	 * All seven values are kept as given; none is checked or defaulted, so a null argument is
	 * passed straight through to its pair in getPostParams.
	 */
	public void setParams(String ServiceInfoId, String custNum,String totalStartNum,String commentContent,String userNickName,String userAvatarUrl,String imgContent) {
		this.mServiceInfoId = ServiceInfoId;
		this.mCustNum = custNum;
		this.mTotalStartNum = totalStartNum;
		this.mCommentContent = commentContent;
		this.mImgContent = imgContent;
		this.mUserNickName = userNickName;
		this.mUserAvatarUrl = userAvatarUrl;
	}

	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "servicecomment/addcomment.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("serviceInfoId",mServiceInfoId));
		nvps.add(new SuningNameValuePair("custNum",mCustNum));
		// The star count held in mTotalStartNum is sent under the key itemStar, while the other
		// keys match their argument names; pairs are added in a fixed order, starting with
		// serviceInfoId and custNum.
		nvps.add(new SuningNameValuePair("itemStar",mTotalStartNum));
		nvps.add(new SuningNameValuePair("commentContent",mCommentContent));
		nvps.add(new SuningNameValuePair("userNickName",mUserNickName));
		nvps.add(new SuningNameValuePair("userAvatarUrl",mUserAvatarUrl));
		nvps.add(new SuningNameValuePair("imgContent",mImgContent));
		return nvps;
	}
}
