/*
 * Builds the encrypted POST body for a group-buy payment request. setParams stores the order id
 * and amount. getPostParams writes key=value pairs joined by "&" in a fixed order, adding the
 * AES-encrypted global user id, the application's member card number and two constant fields. The
 * whole string is then PBE-encrypted and sent as one "data" parameter.
 */
package com.mivaro.mobile.life.request.groupbuy;

import android.util.Log;

import com.mivaro.mobile.life.SuningLifeApplication;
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

public class GroupUnionPayRequest extends JSONRequest implements IStrutsAction {
    private static final String PARAMSCHARGESTRING = "&";
    private static final String PARAMSEQUALSSTRING = "=";
    // 原订单号
    private String mOrderId;
    private String mUserId;
    private String mMemberId;
    private String mOrderPrice;

    public void setParams(String orderId, String userId, String memberId, String payAmount) {
        mOrderId = orderId;
        mUserId = userId;
        mMemberId = memberId;
        mOrderPrice = payAmount;
    }

    public GroupUnionPayRequest(IHttpListener listener) {
        super(listener);
    }

    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpPrefix;
    }

    @Override
    public String getAction() {
        return "groupbuy/unionPay.json";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        StringBuffer stringBuffer = new StringBuffer();
        // The values are appended as they are, with no URL encoding. Example: order "A1" with
        // amount "9.90" starts the body as "orderId=A1&payAmount=9.90&", followed by userId,
        // memberId, eppAmount and paymentType.
        stringBuffer.append("orderId").append(PARAMSEQUALSSTRING).append(mOrderId).append(PARAMSCHARGESTRING);
        stringBuffer.append("payAmount").append(PARAMSEQUALSSTRING).append(mOrderPrice).append(PARAMSCHARGESTRING);
        // The AES call runs in the middle of the append chain. If it throws, the stack trace is
        // printed and building continues with memberId.
        try {
            stringBuffer
                    .append("userId")
                    .append(PARAMSEQUALSSTRING)
                    .append(AesUtil.encrypt(SuningLifeApplication.getInstance().globleUserId,
                            "SN_MOBILE_LIFEAE")).append(PARAMSCHARGESTRING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // memberId is read from the application object's memberCardNo, not from the value passed
        // to setParams.
        stringBuffer.append("memberId").append(PARAMSEQUALSSTRING)
                .append(SuningLifeApplication.getInstance().memberCardNo).append(PARAMSCHARGESTRING);
        // eppAmount is always "0" and paymentType is always "18003". The last pair has no trailing
        // "&".
        stringBuffer.append("eppAmount").append(PARAMSEQUALSSTRING).append("0").append(PARAMSCHARGESTRING);
        stringBuffer.append("paymentType").append(PARAMSEQUALSSTRING).append("18003");
        String inputStr = stringBuffer.toString();
        Log.d("groupUnion----------", "" + inputStr.length());
        try {
            byte[] input = inputStr.getBytes();
            // Same scheme as the order request: a fixed password, SN_LIFE_SATL, and the byte2hex
            // text form. On failure the error is logged and an empty list is returned.
            byte[] data = PBECoder.encrypt(input, "SN_MO_LF", SN_LIFE_SATL);
            String base64Str = PBECoder.byte2hex(data);
            nameValuePairs.add(new SuningNameValuePair("data", base64Str));

        } catch (Exception e) {
            LogX.e(this, e.getMessage());
        }
        // Clears the buffer after its content has been copied into inputStr; the returned list is
        // not affected.
        stringBuffer.setLength(0);
        return nameValuePairs;
    }
}
