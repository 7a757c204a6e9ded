package com.mivaro.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.logical.home.VersionProcessor;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The part every request goes through where the jobs do not reach it: an answer that is not JSON.
 * (A JSON answer, the encrypted data field and the request cache: every job.)
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		AppHost.end();
	}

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
		assertEquals(SuningLifeHandleMessage.MSG_GET_VERSION_JSON_ERROR, received[0].what);
		assertTrue(String.valueOf(received[0].obj), String.valueOf(received[0].obj).contains("JSONException"));
	}
}
