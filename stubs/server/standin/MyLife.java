/*
 * Stand-in server part: the personal centre on the local-life API (http life.shop.example/
 * lifesquare-mobile/): the user's group-buy orders (groupbuy/unpaidNum.json, searchMobileOrdersList.json,
 * orderDetails.json, cancelOrder.json, refundOrder.json), their vouchers (groupbuy/myCouponList.json,
 * couponDetail.json), the coupons the user collected (couponSearch/userCouponList.json) and the
 * comments the user wrote on merchants and services (store/userComments.json). Orders and vouchers
 * are the group-buy part's (GroupBuys), collected coupons the coupon part's (Coupons), comments the
 * data file's "comments" and "serviceComments" with what the app added to them.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class MyLife {

	/** The password and AES key of this area's request classes. */
	private static final String PBE = "PBE_PASS";
	private static final String AES = "YOUR_AES_KEY_16B";
	private static final List<String> REFUND_REASONS = Arrays.asList("1001", "1002", "1003", "1004", "1005", "1006");
	private static final Comparator<GroupBuys.Order> NEWEST_FIRST = Comparator
			.comparing((GroupBuys.Order o) -> o.createTime).thenComparing(o -> o.orderId).reversed();

	private MyLife() {
	}

	static void addRoutes() {
		String groupbuy = "POST " + Cities.API + "groupbuy/";
		LifeServer.route(groupbuy + "unpaidNum.json", MyLife::unpaidCount);
		LifeServer.route(groupbuy + "searchMobileOrdersList.json", MyLife::orders);
		LifeServer.route(groupbuy + "orderDetails.json", MyLife::orderDetail);
		LifeServer.route(groupbuy + "cancelOrder.json", MyLife::cancel);
		LifeServer.route(groupbuy + "refundOrder.json", MyLife::refund);
		LifeServer.route(groupbuy + "myCouponList.json", MyLife::vouchers);
		LifeServer.route(groupbuy + "couponDetail.json", MyLife::voucherDetail);
		LifeServer.route("POST " + Cities.API + "couponSearch/userCouponList.json", MyLife::coupons);
		LifeServer.route("POST " + Cities.API + "store/userComments.json", MyLife::comments);
	}

	/** UnpaidOrderNumRequest: data = PBE of userId=AES(id). How many of the user's orders wait for payment. */
	private static void unpaidCount(Call call) throws Exception {
		String userId = user(call, call.decrypt("data", PBE, Cities.SALT).get("userId"));
		if (userId == null) {
			return;
		}
		int unpaid = 0;
		for (GroupBuys.Order order : GroupBuys.ordersOf(userId)) {
			unpaid += order.status.equals(GroupBuys.UNPAID) ? 1 : 0;
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "unpaidNum", String.valueOf(unpaid)));
	}

	/**
	 * OrderListRequest: data = PBE of userId=AES(id)&searchTime=&pageNumber=&pageSize=[&orderState=].
	 * The user's orders in that state, the newest first, one page of them. The app only sends
	 * searchTime 0 (any time).
	 */
	private static void orders(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE, Cities.SALT);
		String userId = user(call, q.get("userId"));
		if (userId == null) {
			return;
		}
		List<GroupBuys.Order> found = new ArrayList<GroupBuys.Order>();
		for (GroupBuys.Order order : GroupBuys.ordersOf(userId)) {
			if (q.get("orderState") == null || q.get("orderState").equals(order.status)) {
				found.add(order);
			}
		}
		found.sort(NEWEST_FIRST);
		JSONArray orderList = new JSONArray();
		for (GroupBuys.Order o : Call.page(found, q.get("pageNumber"), q.get("pageSize"))) {
			orderList.put(Call.json("orderId", o.orderId, "tuanGouType", o.deal.getString("goodSrc"), "status", o.status,
					"statusName", o.statusName(), "orderAmount", o.orderAmount, "saleCount", String.valueOf(o.saleCount),
					"createTime", o.createTime, "snProId", o.deal.getString("snProId"), "snProName", o.deal.getString("goodName")));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "totalDataCount", String.valueOf(found.size()))
				.put("orderList", orderList));
	}

	/** OrderDetailRequest: data = PBE of userId=AES(id)&orderId=&tuanGouType=. The order with its vouchers. */
	private static void orderDetail(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE, Cities.SALT);
		GroupBuys.Order o = own(q);
		if (o == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "订单不存在"));
			return;
		}
		JSONObject deal = o.deal;
		JSONObject data = Call.json("tuanGouType", deal.getString("goodSrc"), "orderId", o.orderId,
				deal.getString("goodSrc").equals("1") ? "hotelName" : "snProName", deal.getString("goodName"),
				"createTime", o.createTime, "orderAmount", o.orderAmount, "saleCount", String.valueOf(o.saleCount),
				"status", o.status, "refundType", deal.getString("refundType"),
				"expireRefundType", deal.getString("expireRefundType"), "telphone", o.telephone, "voucherType", o.voucherType,
				"tips", "<p>" + deal.getString("tips") + "</p>", "description", "<p>" + deal.getString("description") + "</p>");
		if (!o.vouchers.isEmpty()) {
			JSONArray voucherList = new JSONArray();
			for (GroupBuys.Voucher v : o.vouchers) {
				voucherList.put(Call.json("voucherCode", v.code, "voucherPasswd", v.password, "status", v.status,
						"startTime", v.startTime, "endTime", v.endTime, "orderItemId", v.orderItemId));
			}
			data.put("voucherList", voucherList);
		}
		if (o.voucherMap != null) {
			data.put("voucherMap", o.voucherMap);
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "").put("data", data));
	}

	/** CancelOrderRequest: data = PBE of userId=AES(id)&orderId=&tuanGouType=. Only an unpaid order can be cancelled. */
	private static void cancel(Call call) throws Exception {
		GroupBuys.Order o = own(call.decrypt("data", PBE, Cities.SALT));
		String refusal = o == null ? "订单不存在"
				: o.status.equals(GroupBuys.UNPAID) ? null : "该订单" + o.statusName() + "，不能取消";
		if (refusal != null) {
			LifeServer.record("  cancelling refused: " + refusal);
			call.answer(Call.json("errorCode", "1", "errorMsg", refusal));
			return;
		}
		o.status = "7";
		LifeServer.record("  order " + o.orderId + " cancelled");
		call.answer(Call.json("errorCode", "0", "errorMsg", ""));
	}

	/**
	 * OrderRefundRequest: data = PBE of userId=AES(id)&orderId=&tuanGouType=&vouncherType=&refundReason=
	 * &orderItemIds=id,id (or &refundCount=n for a multi-use voucher). The chosen valid vouchers of a
	 * paid order (or n of its multi-use voucher's unused uses) await their refund, and so does the order.
	 */
	private static void refund(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE, Cities.SALT);
		GroupBuys.Order o = own(q);
		List<GroupBuys.Voucher> chosen = new ArrayList<GroupBuys.Voucher>();
		int uses = 0;
		String refusal = null;
		if (o == null) {
			refusal = "订单不存在";
		} else if (!o.status.equals(GroupBuys.PAID)) {
			refusal = "该订单" + o.statusName() + "，不能退款";
		} else if (!o.deal.getString("refundType").equals("1")) {
			refusal = "该团购不支持退款";
		} else if (!REFUND_REASONS.contains(q.get("refundReason"))) {
			refusal = "请选择退款原因";
		} else if (o.voucherMap != null) {
			uses = q.get("refundCount") == null || !q.get("refundCount").matches("\\d{1,9}") ? 0
					: Integer.parseInt(q.get("refundCount"));
			if (uses < 1 || uses > Integer.parseInt(o.voucherMap.getString("notUse"))) {
				refusal = "退款数量不正确";
			}
		} else if (q.get("orderItemIds") == null || q.get("orderItemIds").isEmpty()) {
			refusal = "请选择要退款的券";
		} else {
			for (String id : q.get("orderItemIds").split(",")) {
				GroupBuys.Voucher v = voucher(o, id);
				if (v == null || !v.status.equals("2")) {
					refusal = "券" + id + "不能退款";
					break;
				}
				chosen.add(v);
			}
		}
		if (refusal != null) {
			LifeServer.record("  refund refused: " + refusal);
			call.answer(Call.json("errorCode", "1", "errorMsg", refusal));
			return;
		}
		for (GroupBuys.Voucher v : chosen) {
			v.status = "5";
		}
		if (o.voucherMap != null) {
			o.voucherMap.put("notUse", String.valueOf(Integer.parseInt(o.voucherMap.getString("notUse")) - uses));
		}
		o.status = "4";
		LifeServer.record("  refund of order " + o.orderId + ": "
				+ (o.voucherMap != null ? uses + " uses" : "vouchers " + q.get("orderItemIds")) + ", reason " + q.get("refundReason"));
		call.answer(Call.json("errorCode", "0", "errorMsg", ""));
	}

	/**
	 * MyCouponListRequest: data = PBE of userId=AES(id)[&couponStatus=]&pageSize=&pageNumber=. The
	 * vouchers of the user's orders (2 unused, 3 expired, 4 used, 9 void: refunding or refunded),
	 * the newest order's first, one page of them.
	 */
	private static void vouchers(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE, Cities.SALT);
		String userId = user(call, q.get("userId"));
		if (userId == null) {
			return;
		}
		List<GroupBuys.Order> orders = GroupBuys.ordersOf(userId);
		orders.sort(NEWEST_FIRST);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (GroupBuys.Order o : orders) {
			for (GroupBuys.Voucher v : o.vouchers) {
				if (q.get("couponStatus") == null || q.get("couponStatus").equals(state(v))) {
					String picture = GroupBuys.picture(o.deal);
					found.add(Call.json("couponId", v.orderItemId, "couponNo", v.code, "couponName", o.deal.getString("goodName"),
							"bimg", picture, "simg", picture, "limg", picture, "couponStatus", state(v),
							"effectiveDate", seconds(v.startTime), "expireDate", seconds(v.endTime),
							"sourceType", o.deal.getString("goodSrc")));
				}
			}
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "numberFound", String.valueOf(found.size()))
				.put("couponList", new JSONArray(Call.page(found, q.get("pageNumber"), q.get("pageSize")))));
	}

	/** GroupbuyCouponDetailRequest: data = PBE of userId=AES(id)&couponId=&sourceType=. One of the user's vouchers. */
	private static void voucherDetail(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE, Cities.SALT);
		String userId = Call.aesValue(q.get("userId"), AES);
		for (GroupBuys.Order o : userId == null ? new ArrayList<GroupBuys.Order>() : GroupBuys.ordersOf(userId)) {
			GroupBuys.Voucher v = voucher(o, q.get("couponId"));
			if (v != null && o.deal.getString("goodSrc").equals(q.get("sourceType"))) {
				JSONObject deal = o.deal;
				call.answer(Call.json("errorCode", "0", "errorMsg", "").put("coupon", Call.json("couponId", v.orderItemId,
						"couponName", deal.getString("goodName"), "couponNo", v.code, "simg", GroupBuys.picture(deal),
						"originalPrice", deal.getString("originPrice"), "currentPrice", deal.getString("presentPrice"),
						"effectiveDate", seconds(v.startTime), "expireDate", seconds(v.endTime), "couponStatus", state(v),
						"usedTime", v.usedTime, "description", "<p>" + deal.getString("description") + "</p>",
						"tips", "<p>" + deal.getString("tips") + "</p>", "refundType", deal.getString("refundType"),
						"expireRefundType", deal.getString("expireRefundType"))));
				return;
			}
		}
		call.answer(Call.json("errorCode", "1", "errorMsg", "团购券不存在"));
	}

	/**
	 * CouponListRequest: data = PBE of userId=AES(id)&couponType=0[&couponStatus=]&pageSize=&pageNumber=.
	 * The coupons the user collected (status 0 usable, 1 expired; type 0 is any type), the last
	 * collected first, one page of them.
	 */
	private static void coupons(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE, Cities.SALT);
		String userId = user(call, q.get("userId"));
		if (userId == null) {
			return;
		}
		List<String> ids = new ArrayList<String>(Coupons.collected(userId).keySet());
		Collections.reverse(ids);
		String type = q.get("couponType");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String id : ids) {
			JSONObject c = Coupons.coupon(id);
			if ((type == null || type.equals("0") || type.equals(c.getString("couponType")))
					&& (q.get("couponStatus") == null || q.get("couponStatus").equals(Coupons.status(c)))) {
				found.add(Call.json("couponId", id, "couponType", c.getString("couponType"),
						"couponNum", c.getString("couponNum"), "couponName", c.getString("couponName"),
						"effectDateStart", c.getString("effectDateStart"), "effectDateEnd", c.getString("effectDateEnd"),
						"ccouponImgUrl", c.getString("couponImgUrl"), "couponStatus", Coupons.status(c)));
			}
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "totalDataCount", String.valueOf(found.size()))
				.put("couponList", new JSONArray(Call.page(found, q.get("pageNumber"), q.get("pageSize")))));
	}

	/**
	 * CommercialReviewRequest and ServiceReviewRequest: data = PBE of custNum=AES(custNum)
	 * &commentPageSize=[&CommentType=1]&pageNumber=. The comments the user wrote on merchants (or,
	 * with CommentType, on services), the newest first, one page of them, with their pictures.
	 */
	private static void comments(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE, Cities.SALT);
		JSONObject user = Comments.user(Call.aesValue(q.get("custNum"), AES));
		if (user == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "请先登录"));
			return;
		}
		boolean services = q.containsKey("CommentType");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : LifeServer.list(LifeServer.data(), services ? "serviceComments" : "comments")) {
			if (c.getString("userId").equals(user.getString("userId"))) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparing((JSONObject c) -> c.optString("commentDttm"))
				.thenComparing(c -> Long.parseLong(c.optString("commentId"))).reversed());
		JSONArray commentList = new JSONArray();
		for (JSONObject c : Call.page(found, q.get("pageNumber"), q.get("commentPageSize"))) {
			String branchId = services ? Comments.merchantOfService(c.getString("serviceInfoId")).getString("branchId")
					: c.getString("branchId");
			JSONArray imgs = new JSONArray();
			for (JSONObject picture : LifeServer.list(c, "imgs")) {
				imgs.put(Call.json("branchId", branchId, "commentId", c.getString("commentId"),
						"imgId", picture.getString("imgId"), "url", picture.getString("url")));
			}
			commentList.put(Call.json("commentId", c.getString("commentId"), "userNickName", c.getString("userNickName"),
					"userAvatarUrl", c.optString("userAvatarUrl"), "topFlag", c.optString("topFlag", "0"),
					"comtContent", services ? c.getString("content") : c.getString("comtContent"),
					"averageCost", c.optString("averageCost"),
					"totalStarNum", services ? c.getString("itemScore") : c.getString("totalStarNum"),
					"comtDimnCont", c.optString("comtDimnCont"), "commentDttm", c.getString("commentDttm")).put("imgs", imgs));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "totalDataCount", String.valueOf(found.size()))
				.put("commentList", commentList));
	}

	/** The user's order named by orderId (and its tuanGouType), or null. */
	private static GroupBuys.Order own(Map<String, String> q) throws Exception {
		GroupBuys.Order o = GroupBuys.order(q.get("orderId"));
		String userId = Call.aesValue(q.get("userId"), AES);
		return o == null || !o.userId.equals(userId) || !o.deal.getString("goodSrc").equals(q.get("tuanGouType")) ? null : o;
	}

	private static GroupBuys.Voucher voucher(GroupBuys.Order o, String orderItemId) {
		for (GroupBuys.Voucher v : o.vouchers) {
			if (v.orderItemId.equals(orderItemId)) {
				return v;
			}
		}
		return null;
	}

	/** A voucher's state as the voucher screens read it: 2 unused, 3 expired, 4 used, 9 void. */
	private static String state(GroupBuys.Voucher v) {
		return v.status.equals("2") || v.status.equals("3") || v.status.equals("4") ? v.status : "9";
	}

	/** The user id inside the AES field; when there is none, answers that the user must log on first, and gives null. */
	private static String user(Call call, String hex) throws Exception {
		String userId = Call.aesValue(hex, AES);
		if (userId == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "请先登录"));
		}
		return userId;
	}

	/** "yyyy-MM-dd HH:mm:ss.SSS" → "yyyy-MM-dd HH:mm:ss". */
	private static String seconds(String time) {
		return time.substring(0, 19);
	}
}
