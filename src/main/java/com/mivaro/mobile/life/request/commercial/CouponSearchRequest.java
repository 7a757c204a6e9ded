/*
 * Builds the paged coupon search request. setParams fills all eleven fields in one call.
 * getPostParams joins them into a key=value&... string, PBE-encrypts it and sends the hex form as
 * the single data pair. cityId, cp, ps and st are written every time, even when null. The
 * latitude, longitude, keyword, ai, bi, ci and radius pairs appear only when their value is
 * non-empty.
 */
package com.mivaro.mobile.life.request.commercial;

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

/**
 * 优惠券搜索
 * 
 * 
 */

public class CouponSearchRequest extends JSONRequest implements IStrutsAction {

	/**
	 * 城市ID
	 */
	private String mCityId;

	/*
	 * 
	 * @Field :纬度
	 */
	private String mLatitude;

	/**
	 * 经度
	 */
	private String mLongitude;

	/**
	 * 搜索半径
	 */
	private String mRadius;

	/**
	 * 页码
	 */
	private int mPageNumber;

	/**
	 * Sent under the st key; it is the last pair, so it is appended without a trailing &.
	 */
	private String mSortType;

	/**
	 * 页面个数
	 */
	private String mPageSize;
	/**
	 * 搜索关键字
	 */
	private String mKeyWord;

	/**
	 * 行政区ID
	 */
	private String mAddressIdA;
	/**
	 * 商会ID
	 */
	private String mAddressIdB;

	/**
	 * 品类ID
	 */
	private String mCatagoryId;

	private static final String paramsChargeString = "&";

	private static final String paramsEqualsString = "=";

	public CouponSearchRequest(IHttpListener listener) {
		super(listener);
	}

	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "couponSearch/list.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();

		// Every pair ends with &, and only the final st pair omits it. This is why any optional
		// pair can be skipped without leaving a doubled or dangling separator.
		sb.append("cityId").append(paramsEqualsString).append(mCityId).append(paramsChargeString);

		if (!TextUtils.isEmpty(mLatitude)) {
			sb.append("latitude").append(paramsEqualsString).append(mLatitude).append(paramsChargeString);
		}

		if (!TextUtils.isEmpty(mLongitude)) {
			sb.append("longitude").append(paramsEqualsString).append(mLongitude).append(paramsChargeString);
		}

		// mPageNumber is an int, so it is written as decimal digits and is 0 if setParams was
		// never called.
		sb.append("cp").append(paramsEqualsString).append(mPageNumber).append(paramsChargeString);
		sb.append("ps").append(paramsEqualsString).append(mPageSize).append(paramsChargeString);

		if (!TextUtils.isEmpty(mKeyWord)) {
			sb.append("keyword").append(paramsEqualsString).append(mKeyWord).append(paramsChargeString);
		}
		if (!TextUtils.isEmpty(mAddressIdA)) {
			sb.append("ai").append(paramsEqualsString).append(mAddressIdA).append(paramsChargeString);
		}
		if (!TextUtils.isEmpty(mAddressIdB)) {
			sb.append("bi").append(paramsEqualsString).append(mAddressIdB).append(paramsChargeString);
		}

		if (!TextUtils.isEmpty(mCatagoryId)) {
			sb.append("ci").append(paramsEqualsString).append(mCatagoryId).append(paramsChargeString);
		}
		if (!TextUtils.isEmpty(mRadius)) {
			sb.append("radius").append(paramsEqualsString).append(mRadius).append(paramsChargeString);
		}
		// Worked example: with city 10, page 1, page size 20, sort 0 and every optional value
		// empty, the plain body is cityId=10&cp=1&ps=20&st=0.
		sb.append("st").append(paramsEqualsString).append(mSortType);

		String inputStr = sb.toString();
		LogX.d("search", "URL: " + getPrefix() + getAction() + "?" + inputStr);
		try {
			byte[] input = inputStr.getBytes();
			byte[] data = PBECoder.encrypt(input, "<PBE_PASSWORD>", SN_LIFE_SATL);
			String hex = PBECoder.byte2hex(data);
			nvps.add(new SuningNameValuePair("data", hex));
		} catch (Exception e) {
			// On any failure in encryption or hex conversion, the error is logged and an empty
			// list is returned, so no data pair is sent.
			LogX.e(this, e.getMessage());
		}
		sb.setLength(0);
		return nvps;
	}

	/**
	 * Every field is replaced on each call, so a reused request keeps none of the previous
	 * search's optional filters unless they are passed again. Note that radius is the fourth
	 * argument and sortType the sixth, unlike the field order.
	 */
	public void setParams(String cityId, String latitude, String longitude, String radius, int pageNumber, String sortType,
			String pageSize, String keyWord, String addressIdA, String addressIdB, String catagoryId) {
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
