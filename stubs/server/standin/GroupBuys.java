/*
 * Stand-in server part: group buying on the local-life API (http life.shop.example/lifesquare-mobile/
 * groupbuy/): the filter lists (queryAreaByCityId.json), the deal list with its filters, keyword,
 * distance, sorting and pages (fetchFilters.json), a deal's detail (goodsDetail.json) with its
 * description and tips pages (its picture is served by Pictures), orders (submitOrderInfo.json) and
 * their payment: the UnionPay transaction number (unionPay.json) and the EPP wap cashier
 * (paymentByEpp.json, then the cashier page on https pay.shop.example); and the EPP account status
 * on the logon host (SNiPhoneAppBalanceViewNew). Deals come from the data file's "deals" and
 * "groupbuyCategories", districts from its "cities". Orders live in memory: the data file's "orders",
 * then those placed here, which start unpaid; nothing the app sends pays one: only a test's own call
 * to markPaid does, standing for the payment report of the bank or of EPP. A paid order gets one
 * voucher per unit bought (the personal centre's part, MyLife, shows and changes them).
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GroupBuys {

	private static final String GROUPBUY = Cities.API + "groupbuy/";
	private static final String PICTURES = "lsimage1.shop-img.example/lsimages/imgs/groupbuy/";
	private static final String CASHIER = "pay.shop.example/epp/wapCashier.htm";
	private static final String PAID_PAGE = GROUPBUY + "NewEppPaySuccessPage";
	private static final String PAY_NOTICE = GROUPBUY + "payNotice";
	/** The passwords and AES keys the request classes use. */
	private static final String PBE_LIST = "<PBE_PASSWORD>";
	private static final String PBE_ORDER = "SN_MO_LF";
	private static final String AES_ORDER = "SN_MOBILE_LIFEAE";
	private static final String AES_EPP = "<AES_KEY>";
	/** The category id that stands for every category. */
	private static final String ALL_CATEGORIES = "1001";

	static final String UNPAID = "0";
	static final String PAID = "1";

	/** One order the app placed: what the order form, the payments and the order screens read. */
	static final class Order {
		final String orderId;
		final String userId;
		final JSONObject deal;
		final int saleCount;
		/** Unit price × quantity, two decimals. */
		final String orderAmount;
		final String telephone;
		/** "yyyy-MM-dd HH:mm:ss.SSS", as the order screens read it. */
		final String createTime;
		/** 0 unpaid, 1 paid, 3 closed, 4 refunding, 7 cancelled. */
		String status = UNPAID;
		/** Its vouchers, made when it is paid: one per unit bought. */
		final List<Voucher> vouchers = new ArrayList<Voucher>();
		/** "1" single-use vouchers; "2" one multi-use voucher instead (the data file's orders only). */
		String voucherType = "1";
		/** The multi-use voucher as the order screens read it (its uses counted by state), or null. */
		JSONObject voucherMap;

		Order(String orderId, String userId, JSONObject deal, int saleCount, String telephone, String createTime)
				throws Exception {
			this.orderId = orderId;
			this.userId = userId;
			this.deal = deal;
			this.saleCount = saleCount;
			this.orderAmount = new BigDecimal(deal.getString("presentPrice")).multiply(BigDecimal.valueOf(saleCount))
					.setScale(2).toPlainString();
			this.telephone = telephone;
			this.createTime = createTime;
		}

		/** Paid: one single-use voucher per unit bought, valid from then until the deal ends. */
		void pay(String since) throws Exception {
			status = PAID;
			for (int i = 1; i <= saleCount; i++) {
				vouchers.add(new Voucher(orderId + String.format("%02d", i), String.valueOf(++lastVoucherCode),
						String.format("%06d", random.nextInt(1000000)), since, deal.getString("endTime") + ".000"));
			}
		}

		String statusName() {
			switch (status) {
			case UNPAID:
				return "待付款";
			case PAID:
				return "已付款";
			case "3":
				return "已关闭";
			case "4":
				return "退款中";
			case "7":
				return "已取消";
			default:
				return "";
			}
		}
	}

	/** A single-use voucher of a paid order, with the order screens' status codes. */
	static final class Voucher {
		final String orderItemId;
		final String code;
		final String password;
		/** "yyyy-MM-dd HH:mm:ss.SSS", as the order screens read it. */
		final String startTime;
		String endTime;
		/** 2 valid, 3 expired, 4 used, 5 awaiting refund. */
		String status = "2";
		/** "yyyy-MM-dd HH:mm:ss" once used. */
		String usedTime = "";

		Voucher(String orderItemId, String code, String password, String startTime, String endTime) {
			this.orderItemId = orderItemId;
			this.code = code;
			this.password = password;
			this.startTime = startTime;
			this.endTime = endTime;
		}
	}

	/** orderId → order, in the order they were placed. */
	private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private static final Random random = new Random();
	private static long lastOrderId = 600000000000L;
	private static long lastVoucherCode = 880000000000L;
	private static long lastTn;

	private GroupBuys() {
	}

	static void addRoutes() throws Exception {
		LifeServer.route("POST " + GROUPBUY + "queryAreaByCityId.json", GroupBuys::filters);
		LifeServer.route("POST " + GROUPBUY + "fetchFilters.json", GroupBuys::list);
		LifeServer.route("POST " + GROUPBUY + "goodsDetail.json", GroupBuys::detail);
		LifeServer.route("GET " + GROUPBUY + "goodsDescription.htm", GroupBuys::descriptionPage);
		LifeServer.route("GET " + GROUPBUY + "goodsTips.htm", GroupBuys::tipsPage);
		LifeServer.route("POST " + GROUPBUY + "submitOrderInfo.json", GroupBuys::submitOrder);
		LifeServer.route("POST " + GROUPBUY + "unionPay.json", GroupBuys::unionPay);
		LifeServer.route("POST " + GROUPBUY + "paymentByEpp.json", GroupBuys::eppPay);
		LifeServer.route("GET " + CASHIER, GroupBuys::cashierPage);
		LifeServer.route("GET " + PAID_PAGE, GroupBuys::paidPage);
		LifeServer.route("POST " + PAY_NOTICE, GroupBuys::paymentNotice);
		LifeServer.route("POST www.shop.example/webapp/wcs/stores/servlet/SNiPhoneAppBalanceViewNew", GroupBuys::eppStatus);
		for (JSONObject deal : LifeServer.list(LifeServer.data(), "deals")) {
			Pictures.add(picture(deal));
		}
		for (JSONObject order : LifeServer.list(LifeServer.data(), "orders")) {
			seed(order);
		}
	}

	/**
	 * An order of the data file's "orders", placed before the server started: its deal's goodId,
	 * quantity, time, status and voucher type, and, when it was paid, the state of each of its
	 * vouchers, or the uses of its multi-use voucher ("voucherMap").
	 */
	private static void seed(JSONObject o) throws Exception {
		// Type "1" finds a deal by its goodId, which every deal has.
		JSONObject deal = deal("1", o.getString("goodId"));
		Order order = new Order(o.getString("orderId"), o.getString("userId"), deal, Integer.parseInt(o.getString("saleCount")),
				o.getString("telephone"), o.getString("createTime"));
		JSONArray vouchers = o.optJSONArray("vouchers");
		if (vouchers != null) {
			order.pay(order.createTime);
			for (int i = 0; i < vouchers.length(); i++) {
				Voucher voucher = order.vouchers.get(i);
				voucher.status = vouchers.getJSONObject(i).getString("status");
				voucher.usedTime = vouchers.getJSONObject(i).optString("usedTime");
				voucher.endTime = vouchers.getJSONObject(i).optString("endTime", voucher.endTime);
			}
		}
		order.voucherType = o.getString("voucherType");
		order.voucherMap = o.optJSONObject("voucherMap");
		if (order.voucherMap != null) {
			order.voucherMap.put("voucherCode", String.valueOf(++lastVoucherCode))
					.put("voucherPasswd", String.format("%06d", random.nextInt(1000000)))
					.put("startTime", order.createTime).put("endTime", deal.getString("endTime") + ".000");
		}
		order.status = o.getString("status");
		orders.put(order.orderId, order);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	/**
	 * For tests only: the bank's (or EPP's) report that the order is paid, sent to the running
	 * server whichever class loader runs the test. From then on the order is paid and its cashier
	 * page leads to the success page.
	 */
	public static void markPaid(String orderId) {
		try {
			HttpURLConnection notice = (HttpURLConnection) new URL("http://" + PAY_NOTICE + "?orderId=" + orderId).openConnection();
			notice.setRequestMethod("POST");
			if (notice.getResponseCode() != 200) {
				throw new IllegalStateException("order " + orderId + " was not marked paid: HTTP " + notice.getResponseCode());
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The payment report (POST ?orderId=), which only markPaid sends. */
	private static void paymentNotice(Call call) throws Exception {
		Order order = order(call.param("orderId"));
		if (order == null) {
			call.answer(404, "text/plain; charset=UTF-8", "no such order".getBytes(StandardCharsets.UTF_8));
			return;
		}
		order.pay(now());
		LifeServer.record("  order " + order.orderId + " paid");
		call.answer(200, "text/plain; charset=UTF-8", "ok".getBytes(StandardCharsets.UTF_8));
	}

	/** The order with that id, or null. */
	static Order order(String orderId) {
		return orders.get(orderId);
	}

	/** The user's orders, oldest first (the "my life" order screens list them). */
	static List<Order> ordersOf(String userId) {
		List<Order> list = new ArrayList<Order>();
		for (Order order : orders.values()) {
			if (order.userId.equals(userId)) {
				list.add(order);
			}
		}
		return list;
	}

	/** GroupBuyTabFilterRequest: data = PBE of cityId=<id>. */
	private static void filters(Call call) throws Exception {
		JSONObject city = Cities.city(call.decrypt("data", PBE_LIST, Cities.SALT).get("cityId"));
		if (city == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "该城市暂未开通团购"));
			return;
		}
		call.answer(withFilters(Call.json("errorCode", "0", "errorMsg", ""), city));
	}

	/** The categories and the city's districts (with their business districts) as cataList and areaList. */
	private static JSONObject withFilters(JSONObject answer, JSONObject city) throws Exception {
		return answer.put("cataList", LifeServer.data().getJSONArray("groupbuyCategories"))
				.put("areaList", Cities.districts(city, "children"));
	}

	/**
	 * GroupBuyListRequest: data = PBE of cityId=&[categoryId=][areaId=][keyWord=][businessId=]
	 * [latlng=lat,lng[&distance=km]]&pageNumber=&pageSize=&sortType=. Page 1 also carries the filter lists.
	 */
	private static void list(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE_LIST, Cities.SALT);
		String cityId = q.get("cityId");
		JSONObject city = Cities.city(cityId);
		if (city == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "该城市暂未开通团购"));
			return;
		}
		double[] here = position(q.get("latlng"));
		String category = q.get("categoryId");
		String area = q.get("areaId");
		String keyword = q.get("keyWord");
		List<JSONObject> found = new ArrayList<JSONObject>();
		Map<JSONObject, Double> distances = new LinkedHashMap<JSONObject, Double>();
		for (JSONObject deal : LifeServer.list(LifeServer.data(), "deals")) {
			if (!deal.getString("cityId").equals(cityId) || endTime(deal) < System.currentTimeMillis()) {
				continue;
			}
			String dealCategory = deal.getString("categoryId");
			if (category != null && !category.equals(ALL_CATEGORIES) && !dealCategory.equals(category)
					&& !(category.length() == 4 && dealCategory.startsWith(category))) {
				continue;
			}
			// The city itself as the area means the whole city.
			if (area != null && !area.equals(cityId) && !area.equals(deal.getString("areaId"))
					&& !area.equals(deal.getString("businessId"))) {
				continue;
			}
			if (keyword != null && !matches(deal, keyword)) {
				continue;
			}
			if (here != null) {
				double km = nearestShop(deal, here).getDouble("km");
				if (q.get("distance") != null && km > Double.parseDouble(q.get("distance"))) {
					continue;
				}
				distances.put(deal, km);
			}
			found.add(deal);
		}
		found.sort(sorting(q.get("sortType"), distances));
		JSONArray result = new JSONArray();
		for (JSONObject deal : Call.page(found, q.get("pageNumber"), q.get("pageSize"))) {
			JSONObject shop = here == null ? deal.getJSONArray("shops").getJSONObject(0) : nearestShop(deal, here);
			JSONObject row = Call.json("goodId", deal.getString("goodId"), "snProId", deal.getString("snProId"),
					"goodSrc", deal.getString("goodSrc"), "reserve", deal.getString("reserve"),
					"goodName", deal.getString("goodName"), "presentPrice", deal.getString("presentPrice"),
					"originPrice", deal.getString("originPrice"), "saleCount", deal.getString("saleCount"),
					"lb", shop.getString("lb"), "simg", picture(deal));
			if (here != null) {
				row.put("distance", String.format(Locale.ROOT, "%.2f", distances.get(deal)));
			}
			result.put(row);
		}
		LifeServer.record("  " + found.size() + " deals for " + new TreeMap<String, String>(q));
		JSONObject answer = Call.json("errorCode", "0", "errorMsg", "", "numberFound", String.valueOf(found.size()))
				.put("searchResult", result);
		call.answer(Integer.parseInt(q.get("pageNumber")) <= 1 ? withFilters(answer, city) : answer);
	}

	private static boolean matches(JSONObject deal, String keyword) throws Exception {
		if (deal.getString("goodName").contains(keyword)) {
			return true;
		}
		JSONArray shops = deal.getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			if (shops.getJSONObject(i).getString("shopName").contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/** "lat,lng" as numbers; null when the app has no fix ("null,null", "0.0,0.0" or absent). */
	private static double[] position(String latlng) {
		if (latlng == null) {
			return null;
		}
		try {
			String[] parts = latlng.split(",");
			double[] p = { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
			return p[0] == 0 && p[1] == 0 ? null : p;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The deal's shop closest to the point, with its distance in km put under "km" (on a copy). */
	private static JSONObject nearestShop(JSONObject deal, double[] here) throws Exception {
		JSONObject nearest = null;
		JSONArray shops = deal.getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			double km = Merchants.metres(here, position(shops.getJSONObject(i).getString("lb"))) / 1000;
			if (nearest == null || km < nearest.getDouble("km")) {
				nearest = new JSONObject(shops.getJSONObject(i).toString()).put("km", km);
			}
		}
		return nearest;
	}

	/**
	 * sortType "00" the data file's order, "01" price up, "02" price down, "03" most sold, "04"
	 * newest, "07" nearest (R.array.groupBuyOrder).
	 */
	private static Comparator<JSONObject> sorting(String sortType, Map<JSONObject, Double> distances) {
		Comparator<JSONObject> price = Comparator.comparing(d -> new BigDecimal(d.optString("presentPrice")));
		switch (sortType == null ? "" : sortType) {
		case "01":
			return price;
		case "02":
			return price.reversed();
		case "03":
			return Comparator.comparing((JSONObject d) -> Integer.parseInt(d.optString("saleCount"))).reversed();
		case "04":
			return Comparator.comparing((JSONObject d) -> d.optString("publishTime")).reversed();
		case "07":
			return Comparator.comparing(d -> distances.containsKey(d) ? distances.get(d) : 0.0);
		default:
			return (a, b) -> 0;
		}
	}

	private static long endTime(JSONObject deal) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(deal.getString("endTime")).getTime();
	}

	static String picture(JSONObject deal) throws Exception {
		return "http://" + PICTURES + deal.getString("goodId") + ".png";
	}

	/** The deal a detail, page or order names: hotels (tuanGouType "1") by goodId, the others by snProId. */
	private static JSONObject deal(String tuanGouType, String id) throws Exception {
		return LifeServer.find(LifeServer.data().getJSONArray("deals"), "1".equals(tuanGouType) ? "goodId" : "snProId", id);
	}

	/** GroupBuyDetailRequest: data = PBE of tuanGouType=&snProId=. */
	private static void detail(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE_LIST, Cities.SALT);
		JSONObject deal = deal(q.get("tuanGouType"), q.get("snProId"));
		if (deal == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "该团购不存在"));
			return;
		}
		JSONArray shops = new JSONArray();
		JSONArray list = deal.getJSONArray("shops");
		for (int i = 0; i < list.length(); i++) {
			JSONObject shop = list.getJSONObject(i);
			shops.put(Call.json("shopId", shop.getString("shopId"), "shopName", shop.getString("shopName"),
					"telephone", shop.getString("telephone"), "address", shop.getString("address"),
					"trafficTips", shop.getString("trafficTips")));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "goodsId", deal.getString("goodId"),
				"goodsName", deal.getString("goodName"), "imgSUrl", picture(deal), "isReserve", deal.getString("reserve"),
				"orignalPrice", deal.getString("originPrice"), "presentPrice", deal.getString("presentPrice"),
				"refundType", deal.getString("refundType"), "expireRefundType", deal.getString("expireRefundType"),
				"groupByEndTime", String.valueOf(endTime(deal)), "saleCount", deal.getString("saleCount"),
				"description", "groupbuy/goodsDescription.htm", "goodsTips", "groupbuy/goodsTips.htm")
				.put("groupShopsMap", shops));
	}

	/** The full description page (GET ?tuanGouType=&snProId=). */
	private static void descriptionPage(Call call) throws Exception {
		JSONObject deal = deal(call.param("tuanGouType"), call.param("snProId"));
		if (deal == null) {
			page(call, 404, "团购详情", "该团购不存在");
			return;
		}
		StringBuilder body = new StringBuilder("<p>" + escape(deal.getString("description")) + "</p><h3>适用分店</h3>");
		JSONArray shops = deal.getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = shops.getJSONObject(i);
			body.append("<p>").append(escape(shop.getString("shopName"))).append("<br>")
					.append(escape(shop.getString("address"))).append(" ").append(escape(shop.getString("telephone"))).append("</p>");
		}
		page(call, 200, deal.getString("goodName"), body.toString());
	}

	/** The purchase notes shown inside the detail screen (GET ?tuanGouType=&snProId=). */
	private static void tipsPage(Call call) throws Exception {
		JSONObject deal = deal(call.param("tuanGouType"), call.param("snProId"));
		if (deal == null) {
			page(call, 404, "购买须知", "该团购不存在");
			return;
		}
		page(call, 200, "购买须知", "<p>有效期至 " + deal.getString("endTime").substring(0, 10) + "</p><p>"
				+ escape(deal.getString("tips")) + "</p>");
	}

	/**
	 * GroupOrderFormRequest: data = PBE("SN_MO_LF") of userId=AES(id)&snProId=&tuanGouType=&saleCount=
	 * &userName=&telephone=&innerCard=&outCard=. Makes an unpaid order for that user.
	 */
	private static void submitOrder(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE_ORDER, Cities.SALT);
		String userId = Call.aesValue(q.get("userId"), AES_ORDER);
		JSONObject deal = deal(q.get("tuanGouType"), q.get("snProId"));
		String refusal = null;
		int count = 0;
		if (userId == null) {
			refusal = "请先登录";
		} else if (deal == null) {
			refusal = "该团购不存在";
		} else if (endTime(deal) < System.currentTimeMillis()) {
			refusal = "该团购已结束";
		} else if (q.get("telephone") == null || !q.get("telephone").matches("1\\d{10}")) {
			refusal = "手机号码格式不正确";
		} else {
			count = q.get("saleCount") != null && q.get("saleCount").matches("\\d{1,2}") ? Integer.parseInt(q.get("saleCount")) : 0;
			if (count < 1) {
				refusal = "购买数量须在1到99之间";
			}
		}
		if (refusal != null) {
			LifeServer.record("  order refused: " + refusal);
			call.answer(Call.json("errorCode", "1", "errorMsg", refusal));
			return;
		}
		Order order = new Order(String.valueOf(++lastOrderId), userId, deal, count, q.get("telephone"), now());
		orders.put(order.orderId, order);
		LifeServer.record("  order " + order.orderId + ": user " + userId + " buys " + count + " × "
				+ deal.getString("goodName") + " for " + order.orderAmount + ", unpaid");
		call.answer(Call.json("errorCode", "0", "errorMsg", "").put("data",
				Call.json("ifSuccess", "0", "orderId", order.orderId, "orderPrice", order.orderAmount)));
	}

	/** Why the user's order can't be paid now, or null when it can. */
	private static String payRefusal(Order order, String userId) {
		if (order == null || !order.userId.equals(userId)) {
			return "订单不存在";
		}
		if (order.status.equals(PAID)) {
			return "订单已支付成功，请勿重复支付";
		}
		return order.status.equals(UNPAID) ? null : "该订单" + order.statusName() + "，不能支付";
	}

	/**
	 * GroupUnionPayRequest: data = PBE("SN_MO_LF") of orderId=&payAmount=&userId=AES(id)&memberId=
	 * &eppAmount=0&paymentType=18003. Answers the transaction number the UnionPay plug-in takes.
	 */
	private static void unionPay(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE_ORDER, Cities.SALT);
		Order order = order(q.get("orderId"));
		String refusal = payRefusal(order, Call.aesValue(q.get("userId"), AES_ORDER));
		if (refusal == null && new BigDecimal(order.orderAmount).compareTo(new BigDecimal(q.get("payAmount"))) != 0) {
			refusal = "支付金额与订单金额不符";
		}
		if (refusal != null) {
			LifeServer.record("  UnionPay refused: " + refusal);
			String code = order != null && order.status.equals(PAID) ? "OrderStateSucess" : "1";
			call.answer(Call.json("errorCode", code, "errorMsg", refusal));
			return;
		}
		String tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", ++lastTn);
		LifeServer.record("  UnionPay transaction " + tn + " for order " + order.orderId + ", " + order.orderAmount);
		call.answer(Call.json("errorCode", "0", "errorMsg", "").put("data", Call.json("submitform", tn)));
	}

	/**
	 * EppWapRequest: data = PBE of orderNo=&userId=AES("<AES_KEY>")&accountNo=. Answers the URL of
	 * the order's wap cashier page.
	 */
	private static void eppPay(Call call) throws Exception {
		Map<String, String> q = call.decrypt("data", PBE_LIST, Cities.SALT);
		Order order = order(q.get("orderNo"));
		String refusal = payRefusal(order, Call.aesValue(q.get("userId"), AES_EPP));
		if (refusal != null) {
			LifeServer.record("  EPP payment refused: " + refusal);
			call.answer(Call.json("errorCode", "1", "errorMsg", refusal));
			return;
		}
		String url = "https://" + CASHIER + "?orderNo=" + order.orderId;
		LifeServer.record("  EPP cashier for order " + order.orderId + ": " + url);
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "url", url));
	}

	/** The wap cashier page (GET ?orderNo=): it goes on to the success page only once the order is paid. */
	private static void cashierPage(Call call) throws Exception {
		Order order = order(call.param("orderNo"));
		if (order == null) {
			page(call, 404, "收银台", "订单不存在");
			return;
		}
		String body = "<p>订单号：" + order.orderId + "</p><p>" + escape(order.deal.getString("goodName")) + " × "
				+ order.saleCount + "</p><p>应付金额：￥" + order.orderAmount + "</p>";
		if (order.status.equals(PAID)) {
			String paid = "http://" + PAID_PAGE + "?is_success=T&orderNo=" + order.orderId;
			body += "<p>支付成功，正在返回商户…</p><script>location.replace('" + paid + "');</script>"
					+ "<p><a href=\"" + paid + "\">返回商户</a></p>";
		} else {
			body += "<p>等待支付</p>";
		}
		page(call, 200, "收银台", body);
	}

	/** Where the cashier sends the payer after paying (GET ?is_success=T&orderNo=). */
	private static void paidPage(Call call) throws Exception {
		Order order = order(call.param("orderNo"));
		boolean paid = order != null && order.status.equals(PAID);
		page(call, 200, "支付结果", paid ? "<p>订单 " + order.orderId + " 支付成功</p>" : "<p>订单未支付</p>");
	}

	/** YFBBalanceQueryRequest: userId (plain), storeId. Users the data file does not list have no active EPP account. */
	private static void eppStatus(Call call) throws Exception {
		String userId = call.param("userId");
		if (userId == null || userId.isEmpty()) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "用户未登录", "eppStatus", "0"));
			return;
		}
		JSONObject user = LifeServer.find(LifeServer.data().getJSONArray("users"), "userId", userId);
		call.answer(Call.json("errorCode", "", "errorMsg", "", "eppStatus", user == null ? "0" : user.optString("eppStatus", "0")));
	}

	private static void page(Call call, int status, String title, String body) throws Exception {
		call.html(status, escape(title), "<h2>" + escape(title) + "</h2>" + body);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
