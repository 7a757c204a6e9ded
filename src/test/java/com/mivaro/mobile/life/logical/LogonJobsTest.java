package com.mivaro.mobile.life.logical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.logical.logon.LogoffProcessor;
import com.mivaro.mobile.life.logical.logon.LogonProcessor;
import com.mivaro.mobile.life.logical.logon.RegisterCheckProcessor;
import com.mivaro.mobile.life.logical.logon.RegisterProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.LifeServer;

/** Log on, register, log off: the processors as the screens call them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class LogonJobsTest {

	/** The registered test user of stubs/standin-data.json. */
	private static final String ACCOUNT = "13800000000";
	private static final String PASSWORD = "test1234";

	private ServerReplies replies;

	@Before
	public void setUp() {
		replies = new ServerReplies();
	}

	@Test
	public void logOnFillsTheApplicationWithTheUser() throws Exception {
		new LogonProcessor(replies.handler).sendRequest(ACCOUNT, PASSWORD, "Y");
		assertEquals(0x0101, replies.next().what);
		SuningLifeApplication app = SuningLifeApplication.getInstance();
		assertTrue(SuningLifeApplication.getLoginStatus());
		assertEquals("100001", app.globleUserId);
		assertEquals("测试会员", app.globalUserNickName);
		assertEquals(ACCOUNT, app.globalUserPhone);
		assertEquals("1", app.eppStatus);
		assertEquals(ACCOUNT, app.getPreferencesVal("logonAccount", ""));
	}

	@Test
	public void wrongPasswordGivesTheServersMessage() throws Exception {
		new LogonProcessor(replies.handler).sendRequest(ACCOUNT, "wrong-password", "N");
		Message msg = replies.next();
		assertEquals(0x0102, msg.what);
		assertEquals("您输入的账号或密码不正确", msg.obj);
	}

	@Test
	public void registerWithTheSmsCodeThenLogOn() throws Exception {
		String phone = "13912345678";
		new RegisterProcessor(replies.handler).sendRequest(phone, "abc123", "abc123", null, "N");
		assertEquals(0x0107, replies.next().what);
		String code = null;
		for (String line : LifeServer.log()) {
			if (line.startsWith("SMS to " + phone + ": ")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		assertNotNull("no SMS in the server's log", code);
		new RegisterCheckProcessor(replies.handler).sendRequest(code, "Y");
		assertEquals(0x010A, replies.next().what);
		new LogonProcessor(replies.handler).sendRequest(phone, "abc123", "N");
		assertEquals(0x0101, replies.next().what);
		assertEquals(phone, SuningLifeApplication.getInstance().globleLogonId);
	}

	@Test
	public void logOffEndsTheSession() throws Exception {
		new LogonProcessor(replies.handler).sendRequest(ACCOUNT, PASSWORD, "N");
		assertEquals(0x0101, replies.next().what);
		new LogoffProcessor(replies.handler).sendRequest();
		assertEquals(0x010C, replies.next().what);
		assertFalse(SuningLifeApplication.getLoginStatus());
		assertNull(SuningLifeApplication.getInstance().globleUserId);
		new LogoffProcessor(replies.handler).sendRequest();
		assertEquals("the session is gone", 0x010D, replies.next().what);
	}
}
