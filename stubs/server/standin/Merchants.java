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
		JSONArray merchants = LifeServer.data().getJSONArray("merchants");
		for (int i = 0; i < merchants.length(); i++) {
			JSONObject merchant = merchants.getJSONObject(i);
			Pictures.add(merchant.getString("coverImgUrl"));
			for (JSONObject image : list(merchant, "imageList")) {
				Pictures.add(image.getString("imgUrl"));
			}
			for (JSONObject service : list(merchant, "serviceInfoList")) {
				Pictures.add(service.getString("mainImgUrl"));
			}
		}
	}

	/** The data file's merchant with that branchId, or null. */
	static JSONObject merchant(String branchId) throws Exception {
		JSONArray merchants = LifeServer.data().getJSONArray("merchants");
		for (int i = 0; i < merchants.length(); i++) {
			if (merchants.getJSONObject(i).getString("branchId").equals(branchId)) {
				return merchants.getJSONObject(i);
			}
		}
		return null;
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
		double[] here = p.containsKey("latitude") && p.containsKey("longitude")
				? new double[] { Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")) }
				: null;
		String radius = p.get("radius");
		String category = categoryPrefix(p.get("catagoryId"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray merchants = LifeServer.data().getJSONArray("merchants");
		for (int i = 0; i < merchants.length(); i++) {
			JSONObject m = merchants.getJSONObject(i);
			if (m.getString("cityId").equals(city.getString("cityId"))
					&& (isEmpty(p.get("areaId")) || p.get("areaId").equals(m.getString("districtId")))
					&& (isEmpty(p.get("bizDistrictId")) || p.get("bizDistrictId").equals(m.getString("bizDistrictId")))
					&& m.getString("branchCategoryCode").startsWith(category)
					&& (isEmpty(p.get("keyword")) || searchText(city, m).contains(p.get("keyword")))
					&& (isEmpty(radius) || here == null || distance(here, m) <= Double.parseDouble(radius))) {
				found.add(m);
			}
		}
		found.sort(order(Integer.parseInt(p.get("sortType")), here));
		// The map sends page 0 when the list was never scrolled: the first page.
		int page = Math.max(1, Integer.parseInt(p.get("currentPage")));
		int pageSize = Integer.parseInt(p.get("pageSize"));
		JSONArray results = new JSONArray();
		for (int i = (page - 1) * pageSize; i < Math.min(found.size(), page * pageSize); i++) {
			results.put(row(city, found.get(i), here));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "numberFound", String.valueOf(found.size()))
				.put("searchResults", results));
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
			JSONObject last = comments.get(0);
			for (JSONObject comment : comments) {
				if (comment.getString("commentDttm").compareTo(last.getString("commentDttm")) > 0) {
					last = comment;
				}
			}
			detail.put("lastComment", Call.json("commentId", last.getString("commentId"),
					"userNickName", last.getString("userNickName"), "topFlag", last.getString("topFlag"),
					"averageCost", last.getString("averageCost"), "totalStarNum", last.getString("totalStarNum"),
					"comtDimnCont", last.getString("comtDimnCont"), "commentDttm", last.getString("commentDttm"),
					"comtContent", last.getString("comtContent")));
		}
		List<JSONObject> services = list(m, "serviceInfoList");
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
		JSONArray groups = new JSONArray();
		for (JSONObject group : list(m, "imageGroupList")) {
			int count = 0;
			for (JSONObject image : list(m, "imageList")) {
				count += image.getString("imgGroupId").equals(group.getString("imgGroupId")) ? 1 : 0;
			}
			groups.put(new JSONObject(group.toString()).put("imgNum", String.valueOf(count)));
		}
		JSONArray images = new JSONArray();
		for (JSONObject image : list(m, "imageList")) {
			if (images.length() < Integer.parseInt(p.get("picPageSize"))) {
				images.put(image);
			}
		}
		JSONArray cataList = new JSONArray();
		for (JSONObject cata : list(m, "serviceCataList")) {
			cataList.put(cata);
		}
		detail.put("dimnStarNumList", m.getJSONArray("dimnStarNumList")).put("voucherList", vouchers)
				.put("imageGroupList", groups).put("imageList", images).put("serviceCataList", cataList)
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
		JSONArray all = LifeServer.data().getJSONArray(section);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("branchId").equals(branchId)) {
				items.add(all.getJSONObject(i));
			}
		}
		return items;
	}

	/** The objects of a merchant's optional list. */
	private static List<JSONObject> list(JSONObject m, String key) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray array = m.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	/**
	 * A category id matches the codes that start like it: a first-level id ("000500000000") by
	 * its first 4 digits, a second-level id ("000502000000") by its first 8. No id matches all.
	 */
	static String categoryPrefix(String id) {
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

	/** Metres from here (latitude, longitude) to the merchant, on a sphere. */
	static double distance(double[] here, JSONObject m) {
		double lat1 = Math.toRadians(here[0]);
		double lat2 = Math.toRadians(number(m, "latitude"));
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(number(m, "longitude") - here[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static String categoryName(String id) throws Exception {
		JSONArray categories = LifeServer.data().getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			if (category.getString("id").equals(id)) {
				return category.getString("name");
			}
			JSONArray children = category.getJSONArray("children");
			for (int j = 0; j < children.length(); j++) {
				if (children.getJSONObject(j).getString("id").equals(id)) {
					return children.getJSONObject(j).getString("name");
				}
			}
		}
		return "";
	}

	private static String districtName(JSONObject city, String id) throws Exception {
		JSONArray districts = city.getJSONArray("districts");
		for (int i = 0; i < districts.length(); i++) {
			if (districts.getJSONObject(i).getString("id").equals(id)) {
				return districts.getJSONObject(i).getString("name");
			}
		}
		return "";
	}

	private static String bizDistrictName(JSONObject city, String id) throws Exception {
		JSONArray districts = city.getJSONArray("districts");
		for (int i = 0; i < districts.length(); i++) {
			JSONArray biz = districts.getJSONObject(i).getJSONArray("bizDistricts");
			for (int j = 0; j < biz.length(); j++) {
				if (biz.getJSONObject(j).getString("id").equals(id)) {
					return biz.getJSONObject(j).getString("name");
				}
			}
		}
		return "";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
