/*
 * Stand-in server part: the local-life API's merchants (http life.shop.example/lifesquare-mobile/):
 * the merchant search behind the list, the keyword search and the map (store/search.json), and a
 * merchant's detail (store/getStoreDetail.json). Merchants are the data file's "merchants", each
 * known by its branchId; a merchant's vouchers are the "coupons" and its comments the "comments"
 * that carry its branchId; category and district names come from "categories" and "cities". The
 * merchants' pictures are served by Pictures.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Merchants {

	/** Sort orders of store/search.json: the index in the app's sort tab (R.array.commercialOrder). */
	private static final int NEAREST = 1;
	private static final int BEST_RATED = 2;
	private static final int MOST_POPULAR = 3;
	private static final int CHEAPEST = 4;
	private static final int DEAREST = 5;

	private Merchants() {
	}

	static void addRoutes() throws Exception {
		LifeServer.route("POST " + Cities.API + "store/search.json", Merchants::search);
		LifeServer.route("POST " + Cities.API + "store/getStoreDetail.json", Merchants::detail);
		for (JSONObject merchant : LifeServer.list(LifeServer.data(), "merchants")) {
			Pictures.add(merchant.getString("coverImgUrl"));
			for (JSONObject image : LifeServer.list(merchant, "imageList")) {
				Pictures.add(image.getString("imgUrl"));
			}
			for (JSONObject service : LifeServer.list(merchant, "serviceInfoList")) {
				Pictures.add(service.getString("mainImgUrl"));
			}
		}
	}

	/** The data file's merchant with that branchId, or null. */
	static JSONObject merchant(String branchId) throws Exception {
		return LifeServer.find(LifeServer.data().getJSONArray("merchants"), "branchId", branchId);
	}

	/**
	 * CommercialSearchRequest and CommercialMapDetailRequest: data = PBE("SN_MO_LF", SALT) of cityId,
	 * [latitude, longitude], [radius], currentPage, pageSize, [keyword], [areaId], [bizDistrictId],
	 * [catagoryId], sortType. The city's merchants that pass every filter given, sorted, one page of
	 * them, with the count of all in numberFound.
	 */
	private static void search(Call call) throws Exception {
		Map<String, String> p = call.decrypt("data", "SN_MO_LF", Cities.SALT);
		JSONObject city = Cities.city(p.get("cityId"));
		if (city == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "该城市暂未开通服务"));
			return;
		}
		double[] here = here(p);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : LifeServer.list(LifeServer.data(), "merchants")) {
			if (passes(m, city, p.get("areaId"), p.get("bizDistrictId"), p.get("catagoryId"), here, p.get("radius"))
					&& (isEmpty(p.get("keyword")) || searchText(city, m).contains(p.get("keyword")))) {
				found.add(m);
			}
		}
		found.sort(order(Integer.parseInt(p.get("sortType")), here));
		JSONArray results = new JSONArray();
		// The map sends page 0 when the list was never scrolled: the first page.
		for (JSONObject m : Call.page(found, p.get("currentPage"), p.get("pageSize"))) {
			results.put(row(city, m, here));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "numberFound", String.valueOf(found.size()))
				.put("searchResults", results));
	}

	/** The position the request gives as latitude and longitude, or null. */
	static double[] here(Map<String, String> p) {
		return p.containsKey("latitude") && p.containsKey("longitude")
				? new double[] { Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")) }
				: null;
	}

	/**
	 * Whether the merchant is in the city and passes each filter given (null or "" is none): its
	 * district, its business district, a category id and a radius in metres around here.
	 */
	static boolean passes(JSONObject m, JSONObject city, String district, String bizDistrict, String categoryId,
			double[] here, String radius) throws Exception {
		return m.getString("cityId").equals(city.getString("cityId"))
				&& (isEmpty(district) || district.equals(m.getString("districtId")))
				&& (isEmpty(bizDistrict) || bizDistrict.equals(m.getString("bizDistrictId")))
				&& m.getString("branchCategoryCode").startsWith(categoryPrefix(categoryId))
				&& (isEmpty(radius) || here == null || distance(here, m) <= Double.parseDouble(radius));
	}

	/** One merchant as the list (CommercialListAdapter) and the map (CommercialMapDetailProcessor) read it. */
	static JSONObject row(JSONObject city, JSONObject m, double[] here) throws Exception {
		String category = m.getString("branchCategoryCode");
		return Call.json("branchId", m.getString("branchId"), "branchName", m.getString("branchName"),
				"coverImgUrl", m.getString("coverImgUrl"), "averageCost", m.getString("averageCost"),
				"totalStarNum", m.getString("totalStarNum"),
				"districtName", districtName(city, m.getString("districtId")),
				"bizDistrictName", bizDistrictName(city, m.getString("bizDistrictId")),
				"categoryNameA", categoryName(category.substring(0, 4) + "00000000"),
				"categoryNameB", categoryName(category.substring(0, 8) + "0000"),
				"stopFlag", m.getString("stopFlag"), "hasCoupon", coupons(m).isEmpty() ? "0" : "1",
				"distance", here == null ? "-1" : String.valueOf(Math.round(distance(here, m))),
				"address", m.getString("address"), "phoneNumber", m.getString("phoneNumber"),
				"latitude", m.getString("latitude"), "longitude", m.getString("longitude"),
				// The map reads the longitude under this spelling.
				"longtitude", m.getString("longitude"));
	}

	/** CommercialDetailRequest: data = PBE("SN_MO_LF", "SN_MO_LF") of branchId, picPageSize. */
	private static void detail(Call call) throws Exception {
		Map<String, String> p = call.decrypt("data", "SN_MO_LF", "SN_MO_LF");
		JSONObject m = merchant(p.get("branchId"));
		if (m == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "商铺不存在"));
			return;
		}
		JSONObject city = Cities.city(m.getString("cityId"));
		String category = m.getString("branchCategoryCode");
		List<JSONObject> comments = comments(m);
		JSONObject detail = Call.json("branchId", m.getString("branchId"), "branchName", m.getString("branchName"),
				"cityId", m.getString("cityId"), "coverImgUrl", m.getString("coverImgUrl"),
				"totalStarNum", m.getString("totalStarNum"), "averageCost", m.getString("averageCost"),
				"attentionNum", m.getString("attentionNum"), "address", m.getString("address"),
				"phoneNumbera", m.getString("phoneNumber"),
				"districtId", m.getString("districtId"), "districtName", districtName(city, m.getString("districtId")),
				"brahBizdistrictIda", m.getString("bizDistrictId"),
				"brahBizdistrictaName", bizDistrictName(city, m.getString("bizDistrictId")),
				"branchCategoryCode", category,
				"firCategoryId", category.substring(0, 4) + "00000000",
				"firCategoryName", categoryName(category.substring(0, 4) + "00000000"),
				"secCategoryId", category.substring(0, 8) + "0000",
				"secCategoryName", categoryName(category.substring(0, 8) + "0000"),
				"longitude", m.getString("longitude"), "latitude", m.getString("latitude"),
				"openDttm", m.getString("openDttm"), "busInfo", m.getString("busInfo"),
				"stopFlag", m.getString("stopFlag"), "parkInfo", m.optString("parkInfo"),
				"commentNum", String.valueOf(comments.size()));
		if (!comments.isEmpty()) {
			JSONObject last = Collections.max(comments, Comparator.comparing((JSONObject c) -> c.optString("commentDttm")));
			detail.put("lastComment", Call.json("commentId", last.getString("commentId"),
					"userNickName", last.getString("userNickName"), "topFlag", last.getString("topFlag"),
					"averageCost", last.getString("averageCost"), "totalStarNum", last.getString("totalStarNum"),
					"comtDimnCont", last.getString("comtDimnCont"), "commentDttm", last.getString("commentDttm"),
					"comtContent", last.getString("comtContent")));
		}
		List<JSONObject> services = LifeServer.list(m, "serviceInfoList");
		if (!services.isEmpty()) {
			JSONObject first = services.get(0);
			detail.put("firstServiceInfo", Call.json("serviceInfoId", first.getString("serviceInfoId"),
					"serviceInfoName", first.getString("serviceInfoName"), "serviceInfoUrl", first.getString("mainImgUrl"),
					"totalStarNum", first.getString("totalStarNum"), "openDttm", first.getString("openDttm"),
					"capacity", first.getString("capacity"), "feature", first.getString("feature")));
		}
		JSONArray vouchers = new JSONArray();
		for (JSONObject coupon : coupons(m)) {
			vouchers.put(Call.json("voucherId", coupon.getString("couponId"), "voucherName", coupon.getString("couponName"),
					"voucherDesc", coupon.getString("couponDesc")));
		}
		List<JSONObject> images = LifeServer.list(m, "imageList");
		JSONArray groups = new JSONArray();
		for (JSONObject group : LifeServer.list(m, "imageGroupList")) {
			int count = 0;
			for (JSONObject image : images) {
				count += image.getString("imgGroupId").equals(group.getString("imgGroupId")) ? 1 : 0;
			}
			groups.put(new JSONObject(group.toString()).put("imgNum", String.valueOf(count)));
		}
		detail.put("dimnStarNumList", m.getJSONArray("dimnStarNumList")).put("voucherList", vouchers)
				.put("imageGroupList", groups).put("imageList", new JSONArray(Call.page(images, "1", p.get("picPageSize"))))
				.put("serviceCataList", new JSONArray(LifeServer.list(m, "serviceCataList")))
				.put("comtDimensions", LifeServer.data().getJSONArray("commentDimensions"));
		call.answer(Call.json("errorCode", "0", "errorMsg", "").put("storeDetail", detail));
	}

	/** The merchant's vouchers: the data file's coupons of its branchId. */
	private static List<JSONObject> coupons(JSONObject m) throws Exception {
		return ofBranch("coupons", m.getString("branchId"));
	}

	private static List<JSONObject> comments(JSONObject m) throws Exception {
		return ofBranch("comments", m.getString("branchId"));
	}

	private static List<JSONObject> ofBranch(String section, String branchId) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject item : LifeServer.list(LifeServer.data(), section)) {
			if (item.getString("branchId").equals(branchId)) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * A category id matches the codes that start like it: a first-level id ("000500000000") by
	 * its first 4 digits, a second-level id ("000502000000") by its first 8. No id matches all.
	 */
	private static String categoryPrefix(String id) {
		if (isEmpty(id)) {
			return "";
		}
		return id.endsWith("00000000") ? id.substring(0, 4) : id.endsWith("0000") ? id.substring(0, 8) : id;
	}

	/** What a keyword is looked for in: name, address, category and district names, occasions. */
	private static String searchText(JSONObject city, JSONObject m) throws Exception {
		String category = m.getString("branchCategoryCode");
		StringBuilder text = new StringBuilder(m.getString("branchName")).append(' ').append(m.getString("address"))
				.append(' ').append(categoryName(category.substring(0, 4) + "00000000"))
				.append(' ').append(categoryName(category.substring(0, 8) + "0000"))
				.append(' ').append(districtName(city, m.getString("districtId")))
				.append(' ').append(bizDistrictName(city, m.getString("bizDistrictId")));
		JSONArray tags = m.getJSONArray("tags");
		for (int i = 0; i < tags.length(); i++) {
			text.append(' ').append(tags.getString(i));
		}
		return text.toString();
	}

	private static Comparator<JSONObject> order(int sortType, double[] here) {
		switch (sortType) {
		case NEAREST:
			return here == null ? (a, b) -> 0 : Comparator.comparingDouble(m -> distance(here, m));
		case BEST_RATED:
			return Comparator.comparingDouble((JSONObject m) -> number(m, "totalStarNum")).reversed();
		case MOST_POPULAR:
			return Comparator.comparingDouble((JSONObject m) -> number(m, "attentionNum")).reversed();
		case CHEAPEST:
			return Comparator.comparingDouble(m -> number(m, "averageCost"));
		case DEAREST:
			return Comparator.comparingDouble((JSONObject m) -> number(m, "averageCost")).reversed();
		default:
			return (a, b) -> 0;
		}
	}

	private static double number(JSONObject m, String key) {
		return Double.parseDouble(m.optString(key, "0"));
	}

	/** Metres from here (latitude, longitude) to the merchant. */
	static double distance(double[] here, JSONObject m) {
		return metres(here, new double[] { number(m, "latitude"), number(m, "longitude") });
	}

	/** Metres between two points given as latitude and longitude, on a sphere. */
	static double metres(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
				* Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String categoryName(String id) throws Exception {
		for (JSONObject category : LifeServer.list(LifeServer.data(), "categories")) {
			JSONObject found = category.getString("id").equals(id) ? category
					: LifeServer.find(category.getJSONArray("children"), "id", id);
			if (found != null) {
				return found.getString("name");
			}
		}
		return "";
	}

	private static String districtName(JSONObject city, String id) throws Exception {
		JSONObject district = LifeServer.find(city.getJSONArray("districts"), "id", id);
		return district == null ? "" : district.getString("name");
	}

	private static String bizDistrictName(JSONObject city, String id) throws Exception {
		for (JSONObject district : LifeServer.list(city, "districts")) {
			JSONObject biz = LifeServer.find(district.getJSONArray("bizDistricts"), "id", id);
			if (biz != null) {
				return biz.getString("name");
			}
		}
		return "";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
