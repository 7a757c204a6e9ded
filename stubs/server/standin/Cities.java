/*
 * Stand-in server part: the local-life API's city data (http life.shop.example/lifesquare-mobile/):
 * the hot-city list (getHotCities.json), and each city's categories and districts, both as the
 * "add a merchant" pickers read them (store/searchMertBranchCategoryList.json) and as the home
 * tab's filter lists (store/fetchFilters.json). All of it comes from the data file's "cities" and
 * "categories".
 */
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class Cities {

	static final String API = "life.shop.example/lifesquare-mobile/";
	/** The request classes' PBE salt, IStrutsAction.SN_LIFE_SATL. */
	static final String SALT = "SALT_KEY";

	private Cities() {
	}

	static void addRoutes() {
		LifeServer.route("GET " + API + "getHotCities.json", Cities::hotCities);
		LifeServer.route("POST " + API + "store/searchMertBranchCategoryList.json", Cities::merchantPickers);
		LifeServer.route("POST " + API + "store/fetchFilters.json", Cities::homeFilters);
	}

	/** The data file's city with that id, or null. */
	static JSONObject city(String cityId) throws Exception {
		return LifeServer.find(LifeServer.data().getJSONArray("cities"), "cityId", cityId);
	}

	/** CitySwitchRequest (no parameters): the cities grouped by their initial letter, A to Z. */
	private static void hotCities(Call call) throws Exception {
		Map<String, JSONArray> byLetter = new TreeMap<String, JSONArray>();
		JSONArray cities = LifeServer.data().getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONObject city = cities.getJSONObject(i);
			byLetter.computeIfAbsent(city.getString("letter"), letter -> new JSONArray()).put(Call.json(
					"cityId", city.getString("cityId"), "cityCode", city.getString("cityCode"), "cityName", city.getString("cityName")));
		}
		JSONArray cityList = new JSONArray();
		for (Map.Entry<String, JSONArray> letter : byLetter.entrySet()) {
			cityList.put(new JSONObject().put("letter", letter.getKey()).put("letterList", letter.getValue()));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "").put("cityList", cityList));
	}

	/** GetMertBranchCategoryRequest: data = PBE("PBE_PASS", SALT) of cityId=<id>. */
	private static void merchantPickers(Call call) throws Exception {
		JSONObject city = city(call.decrypt("data", "PBE_PASS", SALT).get("cityId"));
		if (city == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "该城市暂未开通服务"));
			return;
		}
		JSONArray cataList = new JSONArray();
		for (JSONObject category : categories(city)) {
			cataList.put(named(category, "branchCategoryId", "branchCategoryName").put("children",
					named(category.getJSONArray("children"), "branchCategoryId", "branchCategoryName")));
		}
		JSONArray districtList = new JSONArray();
		for (JSONObject district : LifeServer.list(city, "districts")) {
			districtList.put(named(district, "districtId", "districtName").put("bizDistrictList",
					named(district.getJSONArray("bizDistricts"), "businessDistrictId", "districtName")));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "").put("cataList", cataList)
				.put("districtList", districtList));
	}

	/** CommercialTabFilterRequest: data = PBE("<PBE_PASSWORD>", SALT) of cityId=<id>. */
	private static void homeFilters(Call call) throws Exception {
		JSONObject city = city(call.decrypt("data", "<PBE_PASSWORD>", SALT).get("cityId"));
		if (city == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "该城市暂未开通服务"));
			return;
		}
		JSONArray cataList = new JSONArray();
		for (JSONObject category : categories(city)) {
			cataList.put(named(category, "id", "name").put("childrenList", named(category.getJSONArray("children"), "id", "name")));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "").put("cataList", cataList)
				.put("districtList", districts(city, "bizDistrictList")));
	}

	/** The city's districts as {id, name}, each with its business districts likewise under childrenKey. */
	static JSONArray districts(JSONObject city, String childrenKey) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject district : LifeServer.list(city, "districts")) {
			list.put(named(district, "id", "name").put(childrenKey, named(district.getJSONArray("bizDistricts"), "id", "name")));
		}
		return list;
	}

	/** The category trees the city offers, in the data file's category order. */
	private static List<JSONObject> categories(JSONObject city) throws Exception {
		Set<String> offered = new HashSet<String>();
		JSONArray ids = city.getJSONArray("categories");
		for (int i = 0; i < ids.length(); i++) {
			offered.add(ids.getString(i));
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = LifeServer.data().getJSONArray("categories");
		for (int i = 0; i < all.length(); i++) {
			if (offered.contains(all.getJSONObject(i).getString("id"))) {
				list.add(all.getJSONObject(i));
			}
		}
		return list;
	}

	/** An item's id and name under the given keys. */
	private static JSONObject named(JSONObject item, String idKey, String nameKey) throws Exception {
		return Call.json(idKey, item.getString("id"), nameKey, item.getString("name"));
	}

	private static JSONArray named(JSONArray items, String idKey, String nameKey) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			out.put(named(items.getJSONObject(i), idKey, nameKey));
		}
		return out;
	}
}
