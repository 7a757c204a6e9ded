/*
 * Drives a multi-step account registration over the HTTPS logon host. Two boolean flags, set by
 * the setParams overloads, pick the body that getPostParams builds: the first send of the
 * verification code with the account data, a resend, or submission of the received code. Whichever
 * body is built is PBE-encrypted with the password "SNMTUserRegister" and the salt field and
 * posted as "encryptMT" after a fixed storeId.
 */
package com.mivaro.mobile.life.request.logon;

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

public class RegisterRequest extends JSONRequest implements IStrutsAction {
    private String mRegisterId;
    private String mPassword;
    private String mPasswordVerify;
    /**
     * Both flags start false, so a new request builds the first-send body.
     */
    private boolean mIsSendAgain = false;
    private boolean mIsVerifyMessage = false;
    private String messageVerifyCode;
    byte[] password = null;
    byte[] passwordVer = null;
    byte[] input = null;
    byte[] inputver = null;
    byte[] salt = "sn201209".getBytes();
    
    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpsLogonUrl;
    }

    @Override
    public String getAction() {
        return "SNMTUserRegister";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new SuningNameValuePair("storeId", "10052"));
        // 构建一个将要被加密的数据的目标串
        StringBuffer stringBuffer = new StringBuffer();
        // mIsVerifyMessage is checked first. Once it is true, the code-submission body is sent
        // whatever mIsSendAgain holds.
        if (!mIsVerifyMessage) {
            if (!mIsSendAgain) { 
                stringBuffer.append("registerId").append("=").append(mRegisterId).append("&");
                stringBuffer.append("registerPassword").append("=").append(mPassword).append("&");
                stringBuffer.append("registerPasswordVerify").append("=").append(mPasswordVerify).append("&");
                stringBuffer.append("client").append("=").append("SN_ANDROID").append("&");
                stringBuffer.append("version").append("=").append("2.2.6").append("&");
                stringBuffer.append("appType").append("=").append("eBuy").append("&");
                stringBuffer.append("channel").append("=").append("appStore").append("&");
                // Example first-send body:
                // "registerId=u1&registerPassword=p&registerPasswordVerify=p&client=SN_ANDROID&version=2.2.6&appType=eBuy&channel=appStore&actionType=sendVerifyCode".
                stringBuffer.append("actionType").append("=").append("sendVerifyCode");
            } else {
            	//recall requirements second
                stringBuffer.append("actionType").append("=").append("reSendVerifyCode");
            }
        } else { 
            // The code-submission body carries only the code, e.g.
            // "cellPhoneOfValidateCode=123456".
            stringBuffer.append("cellPhoneOfValidateCode").append("=").append(messageVerifyCode);
        }
        String inputStr = stringBuffer.toString();
        try {
            byte[] input = inputStr.getBytes();
            String pwd = "SNMTUserRegister";
            byte[] data = PBECoder.encrypt(input, pwd, salt);           
            
            String base64Str = PBECoder.byte2hex(data);        
            // The parameter name here is "encryptMT", not the "data" used by the logon and
            // group-buy requests. If encryption fails, only storeId is sent.
            nvps.add(new SuningNameValuePair("encryptMT", base64Str));
        } catch (Exception e) {
            LogX.e(this,e.getMessage());
        }
        return nvps;
    }

    /**
     * isSendAgain turns the flag on only if it equals "Y" exactly, case included. password,
     * passwordVerify and isSendAgain must be non-null, or a NullPointerException is thrown. This
     * overload does not reset mIsVerifyMessage.
     */
    public void setParams(String registerId, String password, String passwordVerify, String imgCheckCode, String isSendAgain) {
        this.mRegisterId = registerId;
        this.mPassword = password;
        this.mPasswordVerify = passwordVerify;
        input = mPassword.trim().getBytes();
    	inputver = mPasswordVerify.trim().getBytes();       
        this.mIsSendAgain = isSendAgain.equals("Y");
    }

    /**
     * Setting isVerifyMessage to true switches getPostParams to the code-submission body. The
     * account fields set earlier stay stored but are not sent.
     */
    public void setParams(String messageVerifyCode, boolean isVerifyMessage) {
        this.messageVerifyCode = messageVerifyCode;
        this.mIsVerifyMessage = isVerifyMessage;
    }

    public RegisterRequest(IHttpListener listener) {
        super(listener);
    }
}
