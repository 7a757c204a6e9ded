/*
 * Builds the store search query for list results. setParams stores the criteria, and getPostParams
 * writes them as key=value segments in a fixed order, dropping optional ones that are null. It
 * logs the plain query at debug level, encrypts its bytes with PBECoder under a fixed password and
 * the salt SN_LIFE_SATL, and sends the PBECoder.byte2hex output as the pair named data. The
 * constructor also hands an IHttpUseCache to JSONRequest.
 */
package com.mivaro.mobile.life.request.commercial;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.PBECoder;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.bridge.IHttpUseCache;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CommercialSearchRequest extends JSONRequest implements IStrutsAction {
	private String mCityId;
	private String mLatitude;
	private String mLongitude;
	private String mRadius;
	/**
	 * Stored as an int, so a page never set by setParams appends as 0, not null.
	 */
	private int mPageNumber;
	private String mSortType;
	private String mPageSize;
	private String mKeyWord;
	private String mCatagoryId;
	private String mAddressIdA;
	private String mAddressIdB;
	private final static String paramsEqualsString = "=", paramsChargeString = "&";

    public CommercialSearchRequest(IHttpListener listener, IHttpUseCache useCache) {
        super(listener, useCache);
    }

    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpPrefix;
    }

    @Override
    public String getAction() {
        return "store/search.json";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        StringBuffer sb = new StringBuffer();
        sb.append("cityId").append(paramsEqualsString).append(mCityId).append(paramsChargeString);
        // Latitude and longitude are written only when both are non-null.
        if (mLatitude != null && mLongitude != null) {
        	sb.append("latitude").append(paramsEqualsString).append(mLatitude).append(paramsChargeString);
        	sb.append("longitude").append(paramsEqualsString).append(mLongitude).append(paramsChargeString);
        }
    	if(mRadius != null) sb.append("radius").append(paramsEqualsString).append(mRadius).append(paramsChargeString);
    	// currentPage and pageSize, like cityId and sortType, are written even when unset.
    	sb.append("currentPage").append(paramsEqualsString).append(mPageNumber).append(paramsChargeString);
    	sb.append("pageSize").append(paramsEqualsString).append(mPageSize).append(paramsChargeString);
    	if(mKeyWord != null) sb.append("keyword").append(paramsEqualsString).append(mKeyWord).append(paramsChargeString);
    	if(mAddressIdA != null) sb.append("areaId").append(paramsEqualsString).append(mAddressIdA).append(paramsChargeString);
    	if(mAddressIdB != null) sb.append("bizDistrictId").append(paramsEqualsString).append(mAddressIdB).append(paramsChargeString);
    	if(mCatagoryId != null) sb.append("catagoryId").append(paramsEqualsString).append(mCatagoryId).append(paramsChargeString);
    	// Segment order is cityId, coordinates, radius, currentPage, pageSize, keyword, areaId,
    	// bizDistrictId, catagoryId, sortType, and only sortType has no & after it; for example,
    	// city 010, page 3, size 20, areaId 5 and sortType 1 give
    	// cityId=010&currentPage=3&pageSize=20&areaId=5&sortType=1.
    	sb.append("sortType").append(paramsEqualsString).append(mSortType);
		String inputStr = sb.toString();
		// The log shows the query before encryption, joined to the prefix and action with a ?.
		LogX.d("search", "URL: " +getPrefix()
				+ getAction() + "?" + inputStr);
		try {
			byte[] input = inputStr
					.getBytes();
			byte[] data = PBECoder.encrypt(input, "SN_MO_LF", SN_LIFE_SATL);
			String hex = PBECoder.byte2hex(data);
			nvps.add(new SuningNameValuePair("data", hex));
		} catch (Exception e) {
			LogX.e(this, e.getMessage());
		}	

    	sb.setLength(0);
        return nvps;
    }

    public void setParams(String cityId, String latitude, String longitude, String radius, int pageNumber, String sortType, String pageSize, String keyWord, String addressIdA, String addressIdB, String catagoryId) {
    	this.mCityId = cityId;
    	this.mLatitude = latitude;
    	this.mLongitude = longitude;
    	this.mRadius = radius;
    	this.mPageNumber = pageNumber;
    	this.mSortType = sortType;
    	this.mPageSize = pageSize;
    	this.mKeyWord = keyWord;
    	this.mAddressIdA = addressIdA;
    	this.mAddressIdB = addressIdB;
    	this.mCatagoryId = catagoryId;
    }
}
