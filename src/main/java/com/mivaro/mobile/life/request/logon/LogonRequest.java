/*
 * Logs a user in through the HTTPS logon host. The logon id is sent in clear. The password and
 * fixed client details are joined into a key=value string, PBE-encrypted with the password
 * "SNMTLogon" and the salt field, and sent as "data", followed by storeId.
 */
package com.mivaro.mobile.life.request.logon;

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

public class LogonRequest extends JSONRequest implements IStrutsAction {
	private String mLogonId;
	private String mPassword;
    byte[] data = null;
    byte[] input = null;
	/**
	 * Salt for the PBE encryption in getPostParams. The data and input fields are not read there,
	 * because that method declares locals with the same names.
	 */
	byte[] salt = "sn201209".getBytes();
	@Override
	protected int getTimeOutDuration() {
		// 20 * 1000 = 20000.
		return 20 * 1000;
	}

	public void setParams(String logonId, String password) {
		this.mLogonId = logonId;
		this.mPassword = password;
		// mPassword must not be null, or trim() throws a NullPointerException.
		input = mPassword.trim().getBytes();
	}

	public LogonRequest(IHttpListener listener) {
		super(listener);
	}

	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpsLogonUrl;
	}

	@Override
	public String getAction() {
		return "SNMTLogon";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The logon id stays outside the encrypted part.
		nvps.add(new SuningNameValuePair("logonId", mLogonId));
		// 构建一个将要被加密的数据的目标串
		StringBuffer stringBuffer = new StringBuffer();
		// Example body:
		// "logonPassword=secret&client=SN_ANDROID&version=2.2.6&appType=eBuy&channel=appStore".
		// The password goes in untrimmed and without URL encoding.
		stringBuffer.append("logonPassword").append("=").append(mPassword).append("&");
		stringBuffer.append("client").append("=").append("SN_ANDROID").append("&");
		stringBuffer.append("version").append("=").append("2.2.6").append("&");
		stringBuffer.append("appType").append("=").append("eBuy").append("&");
		stringBuffer.append("channel").append("=").append("appStore");
	
        String inputStr = stringBuffer.toString();
        try {
            byte[] input = inputStr.getBytes();
            String pwd = "SNMTLogon";
            byte[] data = PBECoder.encrypt(input, pwd, salt);
            // Converts the bytes with FunctionUtils.byte2hex, where the group-buy requests use
            // PBECoder.byte2hex.
            String base64Str = FunctionUtils.byte2hex(data);
            nvps.add(new SuningNameValuePair("data", base64Str));
        } catch (Exception e) {
            LogX.e(this,e.getMessage());
        }
        
		nvps.add(new SuningNameValuePair("storeId", "10052"));
		return nvps;
	}
}
