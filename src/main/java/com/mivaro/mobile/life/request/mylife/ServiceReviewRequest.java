/*
 * Builds the POST body for a paged list of user comments. getPostParams joins key=value pairs by
 * hand in a StringBuffer and AES-encrypts only the customer number. It then PBE-encrypts the
 * joined string and returns its hex as the single data pair. Both encryption steps catch their
 * exceptions instead of rethrowing.
 */
package com.mivaro.mobile.life.request.mylife;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.AesUtil;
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
 * 
 *  查看同类服务评价的接口
 *
 */
public class ServiceReviewRequest extends JSONRequest implements
		IStrutsAction {

	/**
	 * Separators for the hand-built query string: each key is joined to its value by = and the
	 * pairs by &.
	 */
	private static final String PARAMSEQUALSSTRING = "=";
	private static final String PARAMSCHARGESTRING = "&";
	
	//参数列表
	private String  custNum;		        //用户ID（Aes加密）
	private String  commentPageSize;		//需要查询的数量
	private String  commentType;			//评论的查询类型
	/**
	 * The only int parameter; it is appended as decimal text, so 0 is sent as pageNumber=0 rather
	 * than left out.
	 */
	private int   pageNumber;		//查询页码
	/**
	 * 调用者调用的构造函数
	 * @param listener 为默认的IHttpListener接口
	 */
	public ServiceReviewRequest(IHttpListener listener) {
		super(listener);
	}

	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "store/userComments.json"; 
	}

	@Override
	public List<NameValuePair> getPostParams() {
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();  
		StringBuffer sb = new StringBuffer();
		// If AES encryption throws, only a stack trace is printed and the custNum pair is left
		// out, so the string then starts with commentPageSize.
		try {
			//加密后的用户ID
			sb.append("custNum").append(PARAMSEQUALSSTRING).append(AesUtil.encrypt(custNum, "YOUR_AES_KEY_16B")).append(PARAMSCHARGESTRING);
		}catch(Exception e){
			e.printStackTrace();
		}
		// StringBuffer appends a null String as the text null, so a null commentPageSize is sent
		// as commentPageSize=null.
		sb.append("commentPageSize").append(PARAMSEQUALSSTRING).append(commentPageSize).append(PARAMSCHARGESTRING);
		// The key is written CommentType, with a capital C, and the server receives it exactly
		// that way.
		sb.append("CommentType").append(PARAMSEQUALSSTRING).append(commentType).append(PARAMSCHARGESTRING);
		// The last pair has no trailing &. Example:
		// custNum=<cipher>&commentPageSize=10&CommentType=1&pageNumber=2.
		sb.append("pageNumber").append(PARAMSEQUALSSTRING).append(pageNumber);
		String inputStr = sb.toString();
		// On a PBE failure only the message is logged, and the returned list is empty, with no
		// data pair.
		try {
			byte[] input = inputStr.getBytes(); 
			byte[] data = PBECoder.encrypt(input, "PBE_PASS", SN_LIFE_SATL);
			String str = PBECoder.byte2hex(data);
			nvps.add(new SuningNameValuePair("data", str));
		} catch(Exception e){
			LogX.e(this, e.getMessage());
		}
		sb.setLength(0);
		return nvps;
	}
	
	/**
	 * 设置请求接口参数
	 * @param custNum
	 * @param commentPageSize
	 * @param commentType
	 * @param pageNumber
	 */
	public void setParams(String custNum, String commentPageSize, String commentType,int pageNumber){
		// Only stores values; the customer number is encrypted later, in getPostParams.
		this.custNum = custNum;
		this.commentPageSize = commentPageSize;
		this.commentType = commentType;
		this.pageNumber = pageNumber;
	}
}
