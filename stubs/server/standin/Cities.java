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
		JSONArray cities = LifeServer.data().getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			if (cities.getJSONObject(i).getString("cityId").equals(cityId)) {
				return cities.getJSONObject(i);
			}
		}
		return null;
	}

	/** CitySwitchRequest (no parameters): the cities grouped by their initial letter, A to Z. */
	private static void hotCities(Call call) throws Exception {
		Map<String, JSONArray> byLetter = new TreeMap<String, JSONArray>();
		JSONArray cities = LifeServer.data().getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONObject city = cities.getJSONObject(i);
			if (!byLetter.containsKey(city.getString("letter"))) {
				byLetter.put(city.getString("letter"), new JSONArray());
			}
			byLetter.get(city.getString("letter")).put(Call.json("cityId", city.getString("cityId"),
					"cityCode", city.getString("cityCode"), "cityName", city.getString("cityName")));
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
			JSONArray children = new JSONArray();
			JSONArray list = category.getJSONArray("children");
			for (int i = 0; i < list.length(); i++) {
				children.put(Call.json("branchCategoryId", list.getJSONObject(i).getString("id"),
						"branchCategoryName", list.getJSONObject(i).getString("name")));
			}
			cataList.put(Call.json("branchCategoryId", category.getString("id"),
					"branchCategoryName", category.getString("name")).put("children", children));
		}
		JSONArray districtList = new JSONArray();
		JSONArray districts = city.getJSONArray("districts");
		for (int i = 0; i < districts.length(); i++) {
			JSONObject district = districts.getJSONObject(i);
			JSONArray biz = new JSONArray();
			JSONArray list = district.getJSONArray("bizDistricts");
			for (int j = 0; j < list.length(); j++) {
				biz.put(Call.json("businessDistrictId", list.getJSONObject(j).getString("id"),
						"districtName", list.getJSONObject(j).getString("name")));
			}
			districtList.put(Call.json("districtId", district.getString("id"),
					"districtName", district.getString("name")).put("bizDistrictList", biz));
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
			cataList.put(Call.json("id", category.getString("id"), "name", category.getString("name"))
					.put("childrenList", idsAndNames(category.getJSONArray("children"))));
		}
		JSONArray districtList = new JSONArray();
		JSONArray districts = city.getJSONArray("districts");
		for (int i = 0; i < districts.length(); i++) {
			JSONObject district = districts.getJSONObject(i);
			districtList.put(Call.json("id", district.getString("id"), "name", district.getString("name"))
					.put("bizDistrictList", idsAndNames(district.getJSONArray("bizDistricts"))));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "").put("cataList", cataList)
				.put("districtList", districtList));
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

	private static JSONArray idsAndNames(JSONArray items) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			out.put(Call.json("id", items.getJSONObject(i).getString("id"), "name", items.getJSONObject(i).getString("name")));
		}
		return out;
	}
}
