package com.mivaro.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivaro.mobile.life.logical.home.VersionProcessor;
import com.mivaro.mobile.life.request.logon.LogonRequest;
import com.mivaro.mobile.sdk.dbcache.BaseRequestCache;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WireCipher;

/** The parts every request goes through: the answer's parse, the request cache, the encrypted data field. */
@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

	private final List<Message> received = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			received.add(Message.obtain(msg));
		}
	};

	private Message answer(String response) {
		new DefaultJSONListener(new VersionProcessor(handler, VersionProcessor.FLAG_FROM_SELF_APP))
				.onHttpSuccess(response);
		shadowOf(Looper.getMainLooper()).idle();
		return received.get(0);
	}

	@Test
	public void jsonAnswerReachesTheProcessorsParseOver() {
		Message msg = answer("{\"updescText\":\"新版本\",\"apkDownloadPath\":\"http://appjson.shop.example/life.apk\"}");
		assertEquals(0x0104, msg.what);
		assertEquals("新版本", ((Bundle) msg.obj).getString("updescText"));
		assertEquals("http://appjson.shop.example/life.apk", ((Bundle) msg.obj).getString("apkDownloadPath"));
	}

	@Test
	public void badAnswerReachesTheProcessorsParseError() {
		Message msg = answer("<html>502</html>");
		assertEquals(0x0106, msg.what);
		assertTrue(String.valueOf(msg.obj), String.valueOf(msg.obj).contains("JSONException"));
	}

	@Test
	public void requestCacheMissesThenHoldsTheAnswer() {
		BaseRequestCache cache = new BaseRequestCache();
		cache.initialize(RuntimeEnvironment.getApplication());
		String[] key = { "11", "1001", "0" };
		assertNull(cache.get(1, key));
		cache.put(1, "{\"errorCode\":\"0\"}", key);
		assertEquals("{\"errorCode\":\"0\"}", cache.get(1, key));
		assertTrue(cache.getHistoryTime() > 0);
		assertNull(cache.get(1, new String[] { "11", "1002", "0" }));
	}

	@Test
	public void dataFieldDecryptsToItsPlainParameters() throws Exception {
		LogonRequest request = new LogonRequest(null);
		request.setParams("13800000000", "secret1");
		String data = null;
		for (NameValuePair pair : request.getPostParams()) {
			if ("data".equals(pair.getName())) {
				data = pair.getValue();
			}
		}
		assertEquals("logonPassword=secret1&client=SN_ANDROID&version=2.2.6&appType=eBuy&channel=appStore",
				WireCipher.decryptData(data, "SNMTLogon", "sn201209"));
	}
}
