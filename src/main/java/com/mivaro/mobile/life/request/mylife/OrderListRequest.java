/*
 * Builds the POST body for the paged order-list query. setParams only stores five strings, and
 * getPostParams later reads them: it AES-encrypts the user id, joins all values into one query
 * string with UrlParamBuilder, PBE-encrypts that string and returns its hex form as the single
 * data pair. The URL is the config's httpPrefix followed by the action path. setParams has to run
 * before getPostParams, or the fields it reads are still null.
 */
package com.mivaro.mobile.life.request.mylife;

import android.text.TextUtils;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.AesUtil;
import com.mivaro.mobile.life.utils.PBECoder;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.helper.UrlParamBuilder;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class OrderListRequest extends JSONRequest implements IStrutsAction {

	private String userId;
	/**
	 * Optional filter. A null or empty value leaves the orderState key out of the body.
	 */
	private String orderState;
	private String searchTime;
	private String pageNumber;
	private String pageSize;
	/** 全部 */
	public final static String FILTER_ALL_TIME = "0";
	/** 近一个月 */
	public final static String FILTER_LAST_MONTH = "1";
	/** 近三个月 */
	public final static String FILTER_LAST_THREE_MONTH = "3";
	
	public OrderListRequest(IHttpListener listener) {
		super(listener);
	}
	/* (non-Javadoc)
	 * @see com.mivaro.mobile.sdk.network.request.IStrutsAction#getPrefix()
	 */
	@Override
	public String getPrefix() {
		// Read from the config singleton on every call, so a changed httpPrefix applies to later
		// requests.
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	/* (non-Javadoc)
	 * @see com.mivaro.mobile.sdk.network.request.IStrutsAction#getAction()
	 */
	@Override
	public String getAction() {
		return "groupbuy/searchMobileOrdersList.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		String aesUserId = null;
		try {
			// A failure is rethrown unchecked, so getPostParams never builds a body with a plain
			// or missing user id.
			aesUserId = AesUtil.encrypt(userId, "YOUR_AES_KEY_16B");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		UrlParamBuilder builder = new UrlParamBuilder();
		// searchTime, pageNumber and pageSize are always added, even when null; only orderState is
		// conditional.
		builder.put("userId", aesUserId).put("searchTime", searchTime)
		.put("pageNumber", pageNumber).put("pageSize", pageSize);
		if (!TextUtils.isEmpty(this.orderState)) {
			builder.put("orderState", this.orderState);
		}
		// getBytes uses the platform default charset, so the encrypted bytes depend on it for
		// non-ASCII values.
		byte[] input = builder.build().getBytes();
		byte[] bs = null;
		try {
			// The whole query string is encrypted with the inherited SN_LIFE_SATL constant as
			// salt, and a failure aborts the same way as the AES step.
			bs = PBECoder.encrypt(input, "PBE_PASS", SN_LIFE_SATL);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		// The cipher bytes travel as hex text in the one pair named data, so the body carries no
		// parameter in plain form.
		String hex = PBECoder.byte2hex(bs);
		nvps.add(new SuningNameValuePair("data", hex));
		return nvps;
	}
	
	/**
	 * 接口方法:设置参数
	 * @param userId   用户id
	 * @param orderState  订单状态
	 * @param searchTime  查询时间范围
	 * @param pageNumber  页码
	 * @param pageSize	      每页显示条数
	 */
	public void setParams(String userId,String orderState,String searchTime,String pageNumber,String pageSize){
		// Only stores values; nothing is checked or encrypted until getPostParams runs.
		this.userId=userId;
		this.orderState=orderState;
		this.searchTime=searchTime;
		this.pageNumber=pageNumber;
		this.pageSize=pageSize;
	}
}
