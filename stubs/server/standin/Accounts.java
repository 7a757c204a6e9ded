/*
 * Stand-in server part: the shop's member servlets on the logon host (https www.shop.example):
 * logon (SNMTLogon), registration by SMS code (SNMTUserRegister) and logoff (SNiPhoneAppLogoff).
 * Users come from the data file's "users" and from registrations made while the server runs (each
 * with its own userId and custNum); sessions ride on the JSESSIONID cookie. An SMS is not sent: its
 * text goes to the server's log as "SMS to <phone>: <code>".
 */
package standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class Accounts {

	private static final String SERVLET = "www.shop.example/webapp/wcs/stores/servlet/";
	private static final String SESSION_COOKIE = "JSESSIONID";
	/** The answer's user fields, in the order LogonProcessor reads them; the password is never sent. */
	private static final String[] USER_FIELDS = { "userId", "logonId", "nickName", "userImageURL", "custNum",
			"eppStatus", "isBindMobile", "phoneNo", "internalNum", "memberCardNo", "accountNo" };
	private static final String LOGON_REFUSED = "您输入的账号或密码不正确";

	/** One browser session: the user logged on in it, and a registration waiting for its SMS code. */
	private static final class Session {
		String logonId;
		String phone;
		String password;
		String code;
	}

	/** logonId → user (password included). */
	private static final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	private static final Map<String, Session> sessions = new HashMap<String, Session>();
	private static final SecureRandom random = new SecureRandom();
	/** Registrations get user ids past every id the data file names (its comments name members with no account here). */
	private static long lastUserId = 200000;

	private Accounts() {
	}

	static void addRoutes() throws Exception {
		JSONArray list = LifeServer.data().getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject user = list.getJSONObject(i);
			users.put(user.getString("logonId"), user);
			lastUserId = Math.max(lastUserId, Long.parseLong(user.getString("userId")));
		}
		LifeServer.route("POST " + SERVLET + "SNMTLogon", Accounts::logon);
		LifeServer.route("POST " + SERVLET + "SNMTUserRegister", Accounts::register);
		LifeServer.route("POST " + SERVLET + "SNiPhoneAppLogoff", Accounts::logoff);
	}

	/** The member with that custNum, from the data file or registered since the server started, or null. */
	static JSONObject member(String custNum) throws Exception {
		return LifeServer.find(new JSONArray(users.values()), "custNum", custNum);
	}

	/** LogonRequest: logonId, data = PBE("SNMTLogon", "sn201209") of logonPassword=...&client=...; storeId. */
	private static void logon(Call call) throws Exception {
		String account = call.param("logonId");
		String password = call.decrypt("data", "SNMTLogon", "sn201209").get("logonPassword");
		JSONObject user = account == null ? null : users.get(account.trim());
		if (user == null || !user.getString("password").equals(password)) {
			LifeServer.record("  logon of " + account + " refused");
			call.answer(Call.json("errorCode", "1", "userId", "", "errorMessage", LOGON_REFUSED));
			return;
		}
		session(call).logonId = user.getString("logonId");
		JSONObject answer = Call.json("errorCode", "", "errorMessage", "");
		for (String field : USER_FIELDS) {
			answer.put(field, user.optString(field, ""));
		}
		LifeServer.record("  " + user.getString("logonId") + " logged on");
		call.answer(answer);
	}

	/**
	 * RegisterRequest: encryptMT = PBE("SNMTUserRegister", "sn201209") of either
	 * registerId=&registerPassword=&registerPasswordVerify=&...&actionType=sendVerifyCode,
	 * actionType=reSendVerifyCode, or cellPhoneOfValidateCode=<code>.
	 */
	private static void register(Call call) throws Exception {
		Map<String, String> data = call.decrypt("encryptMT", "SNMTUserRegister", "sn201209");
		String action = data.get("actionType");
		if ("sendVerifyCode".equals(action)) {
			String phone = data.get("registerId");
			String password = data.get("registerPassword");
			String refusal = null;
			if (phone == null || !phone.matches("1\\d{10}")) {
				refusal = "请输入正确的手机号码";
			} else if (users.containsKey(phone)) {
				refusal = "该手机号已被注册";
			} else if (password == null || !password.equals(data.get("registerPasswordVerify"))) {
				refusal = "两次输入的密码不一致";
			}
			if (refusal != null) {
				LifeServer.record("  registration of " + phone + " refused: " + refusal);
				call.answer(Call.json("isSuccess", "0", "errorMessage", refusal));
				return;
			}
			Session session = session(call);
			session.phone = phone;
			session.password = password;
			sendCode(call, session);
		} else if ("reSendVerifyCode".equals(action)) {
			Session session = sessions.get(call.cookie(SESSION_COOKIE));
			if (session == null || session.phone == null) {
				call.answer(Call.json("isSuccess", "0", "errorMessage", "请重新填写注册信息"));
				return;
			}
			sendCode(call, session);
		} else {
			Session session = sessions.get(call.cookie(SESSION_COOKIE));
			String code = data.get("cellPhoneOfValidateCode");
			if (session == null || session.code == null) {
				call.answer(Call.json("errorCode", "1", "errorMessage", "请先获取短信验证码"));
			} else if (!session.code.equals(code)) {
				LifeServer.record("  wrong SMS code " + code + " for " + session.phone);
				call.answer(Call.json("errorCode", "1", "errorMessage", "短信验证码错误"));
			} else {
				lastUserId++;
				JSONObject user = Call.json("logonId", session.phone, "password", session.password,
						"userId", String.valueOf(lastUserId), "nickName", "", "userImageURL", "", "custNum", "7000" + lastUserId,
						"eppStatus", "0", "isBindMobile", "1", "phoneNo", session.phone, "internalNum", "0",
						"memberCardNo", "", "accountNo", "");
				users.put(session.phone, user);
				LifeServer.record("  registered " + session.phone + " as user " + lastUserId);
				session.phone = null;
				session.password = null;
				session.code = null;
				call.answer(Call.json("errorCode", "", "errorMessage", ""));
			}
		}
	}

	private static void sendCode(Call call, Session session) throws Exception {
		session.code = String.format("%06d", random.nextInt(1000000));
		LifeServer.record("SMS to " + session.phone + ": " + session.code);
		call.answer(Call.json("isSuccess", "1", "errorMessage", ""));
	}

	/** LogoffRequest: storeId only; the session cookie says who. */
	private static void logoff(Call call) throws Exception {
		Session session = sessions.get(call.cookie(SESSION_COOKIE));
		if (session == null || session.logonId == null) {
			LifeServer.record("  no one is logged on in this session");
			call.answer(Call.json("errorCode", "1", "errorMessage", "用户未登录"));
			return;
		}
		sessions.remove(call.cookie(SESSION_COOKIE));
		LifeServer.record("  " + session.logonId + " logged off");
		call.answer(Call.json("errorCode", "", "errorMessage", ""));
	}

	/** The caller's session, or a new one whose cookie goes with the answer. */
	private static Session session(Call call) {
		Session session = sessions.get(call.cookie(SESSION_COOKIE));
		if (session == null) {
			String id = UUID.randomUUID().toString().replace("-", "");
			session = new Session();
			sessions.put(id, session);
			call.setCookie(SESSION_COOKIE, id);
		}
		return session;
	}
}
