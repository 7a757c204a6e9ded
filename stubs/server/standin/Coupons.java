/*
 * Stand-in server part: the merchants' coupons on the local-life API (http life.shop.example/
 * lifesquare-mobile/couponSearch/): the list with its filters, keyword, distance, sorting and pages
 * (list.json), a coupon's detail (getCouponDetail.json) with its rule page (couponRule.htm) and its
 * picture (served by Pictures), collecting a coupon (collectCoupon.json) and sending it to a phone
 * by SMS (sendCouponMsg.json; the SMS goes to the server's log). Coupons are the data file's
 * "coupons", each of the merchant with its branchId. What users collect, and how often each coupon
 * was taken, is kept in memory.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Coupons {

	private static final String COUPONS = Cities.API + "couponSearch/";
	/** The rule page, as the detail names it: a path after the API prefix. */
	private static final String RULE_PAGE = "couponSearch/couponRule.htm";
	/** The passwords and the AES key the request classes use. */
	private static final String PBE = "<PBE_PASSWORD>";
	private static final String PBE_DETAIL = "PBE_PASS";
	private static final String AES = "<AES_KEY>";
	/** Sort orders of list.json: the index in the app's sort tab (R.array.couponOrder) + 6. */
	private static final int NEAREST = 6;
	private static final int MOST_TAKEN = 8;
	private static final int NEWEST = 9;

	/** userId → (couponId → when the user collected it), in the order collected. */
	private static final Map<String, Map<String, String>> collected = new HashMap<String, Map<String, String>>();
	/** couponId → how often it was taken here (collected or sent to a phone), on top of the data file's count. */
	private static final Map<String, Integer> taken = new HashMap<String, Integer>();

	private Coupons() {
	}

	static void addRoutes() throws Exception {
		LifeServer.route("POST " + COUPONS + "list.json", Coupons::list);
		LifeServer.route("POST " + COUPONS + "getCouponDetail.json", Coupons::detail);
		LifeServer.route("GET " + Cities.API + RULE_PAGE, Coupons::rulePage);
		LifeServer.route("POST " + COUPONS + "collectCoupon.json", Coupons::collect);
		LifeServer.route("POST " + COUPONS + "sendCouponMsg.json", Coupons::sendToPhone);
		for (JSONObject coupon : LifeServer.list(LifeServer.data(), "coupons")) {
			Pictures.add(coupon.getString("couponImgUrl"));
		}
	}

	/** The data file's coupon with that id, or null. */
	static JSONObject coupon(String couponId) throws Exception {
		return LifeServer.find(LifeServer.data().getJSONArray("coupons"), "couponId", couponId);
	}

	/** The coupons the user collected: couponId → when ("yyyy-MM-dd HH:mm:ss"), oldest first. */
	static Map<String, String> collected(String userId) {
		Map<String, String> coupons = collected.get(userId);
		return coupons == null ? new LinkedHashMap<String, String>() : coupons;
	}

	/** "0" while the coupon can be used, "1" once it has expired. */
	static String status(JSONObject coupon) throws Exception {
		return coupon.getString("effectDateEnd").compareTo(LifeServer.now()) < 0 ? "1" : "0";
	}

	/**
	 * CouponSearchRequest: data = PBE("<PBE_PASSWORD>", SALT) of cityId, [latitude], [longitude], cp,
	 * ps, [keyword], [ai], [bi], [ci], [radius], st. The city's coupons still valid whose merchant
	 * passes every filter given (the keyword is looked for in the coupon's and the merchant's
	 * names), sorted, one page of them, with the count of all in totalDataCount.
	 */
	private static void list(Call call) throws Exception {
		Map<String, String> p = call.decrypt("data", PBE, Cities.SALT);
		JSONObject city = Cities.city(p.get("cityId"));
		if (city == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "该城市暂未开通服务"));
			return;
		}
		double[] here = Merchants.here(p);
		String keyword = p.get("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : LifeServer.list(LifeServer.data(), "coupons")) {
			JSONObject m = merchant(c);
			if (status(c).equals("0") && Merchants.passes(m, city, p.get("ai"), p.get("bi"), p.get("ci"), here, p.get("radius"))
					&& (keyword == null || (c.getString("couponName") + " " + m.getString("branchName")).contains(keyword))) {
				found.add(c);
			}
		}
		found.sort(order(Integer.parseInt(p.get("st")), here));
		JSONArray rows = new JSONArray();
		for (JSONObject c : Call.page(found, p.get("cp"), p.get("ps"))) {
			JSONObject m = merchant(c);
			rows.put(Call.json("couponId", c.getString("couponId"), "couponName", c.getString("couponName"),
					"branchId", m.getString("branchId"), "branchName", m.getString("branchName"),
					"couponDownloadTimes", downloads(c), "effectDateEnd", c.getString("effectDateEnd"),
					"distance", here == null ? "-1.0" : String.valueOf(Math.round(Merchants.distance(here, m))),
					"latitude", m.getString("latitude"), "longitude", m.getString("longitude"),
					"branchCoverImgUrl", m.getString("coverImgUrl")));
		}
		LifeServer.record("  " + found.size() + " coupons, page " + p.get("cp"));
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "totalDataCount", String.valueOf(found.size()))
				.put("couponList", rows));
	}

	private static Comparator<JSONObject> order(int sortType, double[] here) {
		switch (sortType) {
		case NEAREST:
			return here == null ? (a, b) -> 0 : Comparator.comparingDouble(c -> Merchants.distance(here, merchant(c)));
		case MOST_TAKEN:
			return Comparator.comparingInt((JSONObject c) -> Integer.parseInt(downloads(c))).reversed();
		case NEWEST:
			return Comparator.comparing((JSONObject c) -> c.optString("effectDateStart")).reversed();
		default:
			return (a, b) -> 0;
		}
	}

	/** CouponDetailRequest: data = PBE("PBE_PASS", SALT) of couponId. The coupon and its merchant. */
	private static void detail(Call call) throws Exception {
		JSONObject c = coupon(call.decrypt("data", PBE_DETAIL, Cities.SALT).get("couponId"));
		if (c == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "优惠券不存在"));
			return;
		}
		JSONObject m = merchant(c);
		JSONObject row = Merchants.row(Cities.city(m.getString("cityId")), m, null);
		call.answer(Call.json("errorCode", "0", "errorMsg", "",
				"couponId", c.getString("couponId"), "couponType", c.getString("couponType"),
				"couponNum", c.getString("couponNum"), "couponName", c.getString("couponName"),
				"effectDateStart", c.getString("effectDateStart"), "effectDateEnd", c.getString("effectDateEnd"),
				"couponImgUrl", c.getString("couponImgUrl"), "couponRule", RULE_PAGE, "couponStatus", status(c),
				"couponDownloadTimes", downloads(c), "branchId", m.getString("branchId"),
				"branchName", m.getString("branchName"), "coverImgUrl", m.getString("coverImgUrl"),
				"districtName", row.getString("districtName"), "firCategoryName", row.getString("categoryNameA"),
				"secCategoryName", row.getString("categoryNameB"), "brahBizdistrictaName", row.getString("bizDistrictName"),
				"totalStarNum", m.getString("totalStarNum"), "averageCost", m.getString("averageCost"),
				"stopFlag", m.getString("stopFlag")));
	}

	/** The rule page the detail shows (GET ?couponId=): how and where the coupon is used. */
	private static void rulePage(Call call) throws Exception {
		JSONObject c = coupon(call.param("couponId"));
		if (c == null) {
			call.answer(404, "text/plain; charset=UTF-8", "优惠券不存在".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject m = merchant(c);
		call.html(200, c.getString("couponName"), "<p>使用规则：" + c.getString("couponDesc") + "</p><p>有效期："
				+ c.getString("effectDateStart").split(" ")[0] + " 至 " + c.getString("effectDateEnd").split(" ")[0]
				+ "</p><p>适用商户：" + m.getString("branchName") + "（" + m.getString("address") + "）</p>");
	}

	/**
	 * CouponCollectionRequest: data = PBE("<PBE_PASSWORD>", SALT) of couponId, userId = AES(id). Puts
	 * the coupon among the user's coupons, once.
	 */
	private static void collect(Call call) throws Exception {
		Map<String, String> p = call.decrypt("data", PBE, Cities.SALT);
		JSONObject c = coupon(p.get("couponId"));
		String userId = Call.aesValue(p.get("userId"), AES);
		String refusal = refusal(c, userId);
		if (refusal == null && collected(userId).containsKey(c.getString("couponId"))) {
			refusal = "您已收藏过该优惠券";
		}
		if (refusal != null) {
			LifeServer.record("  collecting refused: " + refusal);
			call.answer(Call.json("errorCode", "1", "errorMsg", refusal));
			return;
		}
		if (!collected.containsKey(userId)) {
			collected.put(userId, new LinkedHashMap<String, String>());
		}
		collected.get(userId).put(c.getString("couponId"), LifeServer.now());
		take(c);
		LifeServer.record("  user " + userId + " collects coupon " + c.getString("couponId"));
		call.answer(Call.json("errorCode", "0", "errorMsg", ""));
	}

	/**
	 * CouponSendToPhoneRequest: data = PBE("<PBE_PASSWORD>", SALT) of couponId, mobileNo, userId =
	 * AES(id). Sends the coupon's SMS to a mobile number (11 digits, starting with 1).
	 */
	private static void sendToPhone(Call call) throws Exception {
		Map<String, String> p = call.decrypt("data", PBE, Cities.SALT);
		JSONObject c = coupon(p.get("couponId"));
		String refusal = refusal(c, Call.aesValue(p.get("userId"), AES));
		String mobile = p.get("mobileNo");
		if (refusal == null && (mobile == null || !mobile.matches("1\\d{10}"))) {
			refusal = "手机号码格式不正确";
		}
		if (refusal != null) {
			LifeServer.record("  SMS refused: " + refusal);
			call.answer(Call.json("errorCode", "1", "errorMsg", refusal));
			return;
		}
		JSONObject m = merchant(c);
		take(c);
		LifeServer.record("  SMS to " + mobile + ": 【优惠券】" + c.getString("couponName") + "，" + c.getString("couponDesc")
				+ "。凭此短信到" + m.getString("branchName") + "（" + m.getString("address") + "）使用，有效期至"
				+ c.getString("effectDateEnd").split(" ")[0] + "。");
		call.answer(Call.json("errorCode", "0", "errorMsg", ""));
	}

	/** Why the user can't take the coupon, or null when they can. */
	private static String refusal(JSONObject coupon, String userId) throws Exception {
		if (userId == null) {
			return "请先登录";
		}
		if (coupon == null) {
			return "优惠券不存在";
		}
		return status(coupon).equals("0") ? null : "优惠券已过期";
	}

	private static void take(JSONObject coupon) throws Exception {
		taken.merge(coupon.getString("couponId"), 1, Integer::sum);
	}

	private static String downloads(JSONObject coupon) {
		String id = coupon.optString("couponId");
		return String.valueOf(Integer.parseInt(coupon.optString("couponDownloadTimes", "0")) + taken.getOrDefault(id, 0));
	}

	/** The coupon's merchant (without a checked exception, so comparators can ask too). */
	private static JSONObject merchant(JSONObject coupon) {
		try {
			return Merchants.merchant(coupon.getString("branchId"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
