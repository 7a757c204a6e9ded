/*
 * Builds a store-comment submission. The caller stores the comment fields with setParams, and
 * getPostParams later turns them into plain, unencrypted name/value pairs, adding the user's
 * avatar URL and nickname read from the application singleton. setParams must run before the
 * request is sent, or the fields stay null. Because the user data is read inside getPostParams, it
 * reflects the state at send time, not at setParams time.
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

public class AddCommercialCommentRequest extends JSONRequest implements IStrutsAction {
	private String mCustNum;
 	private String mMerchantBranchId;
 	private String mComtContent;
 	private String mTotalStarNum;
 	private String mComtDimnCont;
	private String mAverageCost;
	private String mImgContent;

    public AddCommercialCommentRequest(IHttpListener listener) {
        super(listener);
    }

	/**
	 * Argument order differs from field order: the branch id comes first, then the customer
	 * number, and the last argument is stored as the image list string.
	 */
	public void setParams(String merchantBranchId, String custNum, String comt, String totalStarNum,String comtDimnCont, String averageCost, String imgcost) {
		this.mMerchantBranchId = merchantBranchId;
		this.mCustNum = custNum;
		this.mComtContent = comt;
		this.mTotalStarNum = totalStarNum;
		this.mComtDimnCont = comtDimnCont;
		this.mAverageCost = averageCost;
		this.mImgContent = imgcost;
	}

    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpPrefix;
    }

    @Override
    public String getAction() {
        return "store/addComment.json";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new SuningNameValuePair("custNum", mCustNum));
    	// An empty global image URL is replaced by the configured default URL; a null one would
    	// throw NullPointerException from equals.
    	nvps.add(new SuningNameValuePair("userAvatarUrl", SuningLifeApplication.getInstance().globalUserImageUrl.equals("") ? SuningLifeConfig.getInstance().defaultUserImgUrl : SuningLifeApplication.getInstance().globalUserImageUrl));
    	nvps.add(new SuningNameValuePair("userNickName", SuningLifeApplication.getInstance().getUserNick()));
        nvps.add(new SuningNameValuePair("merchantBranchId", mMerchantBranchId));
        nvps.add(new SuningNameValuePair("comtContent", mComtContent));
        nvps.add(new SuningNameValuePair("totalStarNum", mTotalStarNum));
		nvps.add(new SuningNameValuePair("comtDimnCont", mComtDimnCont));
		nvps.add(new SuningNameValuePair("averageCost", mAverageCost));
		nvps.add(new SuningNameValuePair("imgListStr", mImgContent));

		return nvps;
    }
}
