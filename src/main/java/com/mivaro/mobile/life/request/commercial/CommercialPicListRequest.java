/*
 * Requests one page of a store's images for an image group. setParams stores four strings, and
 * getPostParams sends them as plain, unencrypted name/value pairs, unlike the encrypted store
 * detail request.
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

public class CommercialPicListRequest extends JSONRequest implements IStrutsAction {
	private String mBranchId;
	private String mImgGroupId;
	private String mPageSize;
	private String mCurrentPage;
	
    public CommercialPicListRequest(IHttpListener listener) {
        super(listener);
    }
    
	/**
	 * All four values are Strings kept as given; calling setParams again overwrites the previous
	 * page's values.
	 */
	public void setParams(String branchId, String imgGroupId, String pageSize, String currentPage) {
		
		this.mBranchId = branchId;
		this.mImgGroupId = imgGroupId;
		this.mPageSize = pageSize;
		this.mCurrentPage = currentPage;
	}
	
    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpPrefix;
    }

    @Override
    public String getAction() {
        return "store/searchMertImgList.json";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new SuningNameValuePair("branchId", mBranchId));
        nvps.add(new SuningNameValuePair("imgGroupId", mImgGroupId));
        nvps.add(new SuningNameValuePair("pageSize", mPageSize));
        // The current page is sent under the key pageNumber; for example, pageSize 20 and
        // currentPage 2 are sent as pageSize 20 and pageNumber 2.
        nvps.add(new SuningNameValuePair("pageNumber", mCurrentPage));
        return nvps;
    }
}
