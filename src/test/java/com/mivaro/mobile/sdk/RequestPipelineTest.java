package com.mivaro.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivaro.mobile.life.logical.home.VersionProcessor;
import com.mivaro.mobile.sdk.dbcache.BaseRequestCache;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The parts every request goes through, where the jobs do not reach them: an answer that is not
 * JSON, and the request cache's keys. (A JSON answer and the encrypted data field: every job.)
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

	@Test
	public void badAnswerReachesTheProcessorsParseError() {
		Message[] received = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received[0] = Message.obtain(msg);
			}
		};
		new DefaultJSONListener(new VersionProcessor(handler, VersionProcessor.FLAG_FROM_SELF_APP))
				.onHttpSuccess("<html>502</html>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0x0106, received[0].what);
		assertTrue(String.valueOf(received[0].obj), String.valueOf(received[0].obj).contains("JSONException"));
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
}
