/*
 * Builds the paged group-buy list request, sent to the groupbuy fetchFilters action. setParams
 * stores ten values and may overwrite the area ID with the business ID. getPostParams joins the
 * values into a key=value&... string, PBE-encrypts it and sends the hex form as the single data
 * pair. cityId, pageNumber, pageSize and sortType are written every time. The category, area,
 * keyword, business and location pairs are written only when non-empty.
 */
package com.mivaro.mobile.life.request.groupbuy;

import android.text.TextUtils;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.PBECoder;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GroupBuyListRequest extends JSONRequest implements IStrutsAction {
	
	private static final String PARAMSCHARGESTRING = "&";
	private static final String PARAMSEQUALSSTRING = "=";
	
	private String mCityId;
	private String mCatagoryId;
	private String mAreaId;
	private String mBusinessId;
	private String mKeyWord;
	private String mSortType;
	private String mPageSize;
	private int mPageNumber;
	private String mLatlng;
	private String mDistance;
	
	public GroupBuyListRequest(IHttpListener listener) {
		super(listener);
	}
	
	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "groupbuy/fetchFilters.json";
	}

	@Override	
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();
		// Every pair except the final sortType ends with &, so any optional pair can be left out
		// without breaking the separators.
		sb.append("cityId").append(PARAMSEQUALSSTRING).append(mCityId).append(PARAMSCHARGESTRING);
		if (!TextUtils.isEmpty(mCatagoryId)) {
			sb.append("categoryId").append(PARAMSEQUALSSTRING).append(mCatagoryId).append(PARAMSCHARGESTRING);
		}
		if (!TextUtils.isEmpty(mAreaId)) {
			sb.append("areaId").append(PARAMSEQUALSSTRING).append(mAreaId).append(PARAMSCHARGESTRING);
		}
		if (!TextUtils.isEmpty(mKeyWord)) {
			sb.append("keyWord").append(PARAMSEQUALSSTRING).append(mKeyWord).append(PARAMSCHARGESTRING);
		}
		if (!TextUtils.isEmpty(mBusinessId)) {
			sb.append("businessId").append(PARAMSEQUALSSTRING).append(mBusinessId).append(PARAMSCHARGESTRING);
		}
		// distance is checked only inside this branch, so a distance given without a latlng is
		// dropped.
		if (!TextUtils.isEmpty(mLatlng)) {
			sb.append("latlng").append(PARAMSEQUALSSTRING).append(mLatlng).append(PARAMSCHARGESTRING);
			if (!TextUtils.isEmpty(mDistance)) {
				sb.append("distance").append(PARAMSEQUALSSTRING).append(mDistance).append(PARAMSCHARGESTRING);
			}
		}
		// mPageNumber is an int, written as decimal digits; it is 0 if setParams was never called.
		sb.append("pageNumber").append(PARAMSEQUALSSTRING).append(mPageNumber).append(PARAMSCHARGESTRING);
		sb.append("pageSize").append(PARAMSEQUALSSTRING).append(mPageSize).append(PARAMSCHARGESTRING);
		// Worked example: with city 10, page 1, size 20, sort 0 and all optional values empty, the
		// plain body is cityId=10&pageNumber=1&pageSize=20&sortType=0.
		sb.append("sortType").append(PARAMSEQUALSSTRING).append(mSortType);
		String inputStr = sb.toString();
		LogX.d("search", "url:" + getPrefix() + getAction() + "?" + inputStr);
		try {
			byte[] input = inputStr.getBytes();
			byte[] data = PBECoder.encrypt(input, "<PBE_PASSWORD>", SN_LIFE_SATL);
			String hex = PBECoder.byte2hex(data);
			nvps.add(new SuningNameValuePair("data", hex));
		} catch (Exception e) {
			// If encryption fails, the error is logged and an empty list is returned, so no data
			// pair is sent.
			LogX.e(this, e.getMessage());
		}
		sb.setLength(0);
		return nvps;
	}

	public void setParams(String cityId, String catagoryId, String areaId,
			String businessId, String keyWord, int pageNumber, String sortType,
			String pageSize, String latlng, String distance) {
		this.mCityId = cityId;
		this.mCatagoryId = catagoryId;
		this.mAreaId =areaId;
		this.mBusinessId = businessId;
		this.mKeyWord = keyWord;
		this.mPageNumber = pageNumber;
		this.mSortType = sortType;
		this.mPageSize = pageSize;
		this.mLatlng = latlng;
		this.mDistance = distance;
		// A non-empty business ID also replaces the area ID, so the same value goes out under both
		// keys. For example, areaId 5 with businessId 9 sends areaId=9 and businessId=9.
		if(!TextUtils.isEmpty(mBusinessId)){
			mAreaId = mBusinessId;
		}
	}
}
