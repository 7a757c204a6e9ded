/*
 * Requests one page of a store's comments. setParams records the branch id, comments per page and
 * page number. getPostParams joins them into a key=value string, encrypts its bytes with PBECoder
 * using a fixed password and the salt field, and sends the FunctionUtils.byte2hex output as the
 * one pair named data.
 */
package com.mivaro.mobile.life.request.commercial;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.utils.PBECoder;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CommercialGetComInfoRequest extends JSONRequest implements IStrutsAction {
	private String mbranchId;
	private String mCommentPageSize;
	private int mCurrentPage;
	/**
	 * The salt bytes come from String.getBytes, so they are produced with the platform default
	 * charset.
	 */
	private byte[] salt = "SN_MO_LF".getBytes();
	private byte[] data = null;
	private byte[] input = null;
	
    public CommercialGetComInfoRequest(IHttpListener listener) {
        super(listener);
    }

   public void setParams(String branchId, String commentPageSize, int currentPage) {
   		this.mbranchId = branchId;
   		this.mCommentPageSize = commentPageSize;
   		this.mCurrentPage = currentPage;
   	}
    
    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpPrefix;
    }

    @Override
    public String getAction() {
        return "/store/mertComments.json";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("branchId").append("=").append(mbranchId).append("&");
		
		// Logged through LogX.e on every call, before the remaining keys are appended.
		LogX.e("branchId", mbranchId);
		stringBuffer.append("commentPageSize").append("=").append(mCommentPageSize).append("&");
		// The page number is an int, so it appends as digits; for example, branch 7, size 10 and
		// page 2 give branchId=7&commentPageSize=10&pageNumber=2.
		stringBuffer.append("pageNumber").append("=").append(mCurrentPage);
		String dataStr = stringBuffer.toString();
		try {
			byte[] input = dataStr.getBytes();
			String pwd = "SN_MO_LF";
			byte[] data = PBECoder.encrypt(input, pwd, salt);
			String datastr  = FunctionUtils.byte2hex(data);
			nvps.add(new SuningNameValuePair("data", datastr));
		} catch (Exception e) {
			LogX.e(this, e.getMessage());
		}
        return nvps;
    }
}
