/*
 * Builds the POST body for an order refund. setParams stores seven strings, and getPostParams
 * AES-encrypts the user id. It then assembles the other values into a query string whose last
 * field depends on whether orderItemIds is null, and logs that string. Finally it PBE-encrypts the
 * string and returns its hex form as the single data pair. Any encryption failure is rethrown as
 * IllegalArgumentException instead of producing a partial body.
 */
package com.mivaro.mobile.life.request.mylife;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.AesUtil;
import com.mivaro.mobile.life.utils.PBECoder;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.helper.UrlParamBuilder;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 申请订单退款
 */
public class OrderRefundRequest extends JSONRequest implements IStrutsAction {
	private String userId;  //用户Id
	private String orderId; //订单号
	/**
	 * When this is null, getPostParams sends refundCount instead. Any non-null value, even an
	 * empty one, is sent in its place.
	 */
	private String orderItemIds; //订单里商品itemId(可能为空)
	private String refundCount;// 退货商品数量
	private String tuanGouType;//团购类型
	private String voucherType;//券类型
	private String refundReason;//退货原因
	 /**
     * 构造函数
     *
     * @param listener
     */
    public OrderRefundRequest(IHttpListener listener) {
        super(listener);
    }

    /**
     * 接口方法:设置参数
     *
     * @param userId
     * @param orderId
     * @param orderItemIds
     */
    public void setParams(String userId,String orderId,String tuanGouType,String voucherType,String orderItemIds,String refundReason,String refundCount ) {
        // The parameter order differs from the field order: tuanGouType and voucherType come
        // before orderItemIds, and refundCount is last. All seven are strings, so a swapped
        // argument still compiles.
        this.orderId = orderId;
        this.tuanGouType = tuanGouType;
        this.voucherType = voucherType;
        this.orderItemIds = orderItemIds;
        this.userId = userId;
        this.refundReason = refundReason;
        this.refundCount =refundCount;
    }

    /* (non-Javadoc)
     * @see com.mivaro.mobile.sdk.network.request.IStrutsAction#getPrefix()
     */
    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpPrefix;
    }

    /* (non-Javadoc)
     * @see com.mivaro.mobile.sdk.network.request.IStrutsAction#getAction()
     */
    @Override
    public String getAction() {
        return "groupbuy/refundOrder.json";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        String aesUserId = null;
        try {
            // The user id is encrypted separately before the whole body is encrypted again below.
            aesUserId = AesUtil.encrypt(userId, "YOUR_AES_KEY_16B");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        UrlParamBuilder builder = new UrlParamBuilder();
        // The voucher type goes out under the key vouncherType, not voucherType, so changing the
        // key changes what the server receives.
        builder.put("userId", aesUserId).put("orderId", this.orderId)
              .put("tuanGouType", this.tuanGouType)
              .put("vouncherType", this.voucherType)
              .put("refundReason", this.refundReason);          
        // Exactly one of the two keys is sent. For example, orderItemIds "" with refundCount "2"
        // sends orderItemIds= and drops the count.
        if (orderItemIds != null) {
            builder.put("orderItemIds", this.orderItemIds);
        }else {
        	builder.put("refundCount", this.refundCount);	
		}
        // Logs the plain query string, with the AES user id, before encryption; build() runs
        // twice, once here and once for the bytes.
        LogX.d(this, "request-entity:   " + builder.build());
        byte[] input = builder.build().getBytes();
        byte[] bs = null;
        try {
            // The string is PBE-encrypted with the inherited SN_LIFE_SATL salt; a failure is
            // rethrown unchecked.
            bs = PBECoder.encrypt(input, "PBE_PASS", SN_LIFE_SATL);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        // The hex text of the cipher bytes is the only pair in the returned list.
        String hex = PBECoder.byte2hex(bs);
        nvps.add(new SuningNameValuePair("data", hex));
        return nvps;
    }
}
