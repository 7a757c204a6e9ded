/*
 * Stand-in server part: the merchants users propose from the More tab's "add a merchant" screen
 * (http life.shop.example/lifesquare-mobile/store/addStore.json). The server checks the proposal
 * against the city's categories and districts of the data file, keeps it in memory and writes it
 * to the server's log as "  merchant <id> added by <creator>: ..." with the fields it got.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class AddedMerchants {

	/** Proposals in the order they came, each its fields as sent. */
	private static final List<Map<String, String>> added = new ArrayList<Map<String, String>>();

	private AddedMerchants() {
	}

	static void addRoutes() {
		LifeServer.route("POST " + Cities.API + "store/addStore.json", AddedMerchants::add);
	}

	/** AddMerchantRequest: data = PBE("PBE_PASS", SALT) of key=URL-encoded value pairs. */
	private static void add(Call call) throws Exception {
		Map<String, String> merchant = new TreeMap<String, String>();
		for (Map.Entry<String, String> field : call.decrypt("data", "PBE_PASS", Cities.SALT).entrySet()) {
			merchant.put(field.getKey(), URLDecoder.decode(field.getValue(), StandardCharsets.UTF_8));
		}
		String refusal = refusal(merchant);
		if (refusal != null) {
			LifeServer.record("  merchant refused: " + refusal);
			call.answer(Call.json("errorCode", "1", "errorMsg", refusal));
			return;
		}
		added.add(merchant);
		LifeServer.record("  merchant " + added.size() + " added by " + merchant.get("creator") + ": " + merchant);
		call.answer(Call.json("errorCode", "0", "errorMsg", "提交成功，我们会尽快审核您添加的商铺"));
	}

	/** Why the proposal can't be taken, or null when it can. */
	private static String refusal(Map<String, String> merchant) throws Exception {
		JSONObject city = Cities.city(merchant.get("cityId"));
		if (city == null) {
			return "该城市暂未开通服务";
		}
		if (isEmpty(merchant.get("branchGroupName")) || isEmpty(merchant.get("address"))) {
			return "商铺名称和地址不能为空";
		}
		if (!isCategory(city, merchant.get("firCategoryId"), merchant.get("secCategoryId"))) {
			return "请选择正确的商铺分类";
		}
		if (!isDistrict(city, merchant.get("brahBizdistrictIda"))) {
			return "请选择正确的所在商圈";
		}
		for (Map<String, String> other : added) {
			if (other.get("cityId").equals(merchant.get("cityId"))
					&& other.get("branchGroupName").equals(merchant.get("branchGroupName"))
					&& other.get("address").equals(merchant.get("address"))) {
				return "该商铺已有人添加";
			}
		}
		return null;
	}

	/** The first level is one of the city's categories; the second is it again ("all") or one of its children. */
	private static boolean isCategory(JSONObject city, String first, String second) throws Exception {
		JSONObject category = LifeServer.find(LifeServer.data().getJSONArray("categories"), "id", first);
		return category != null && contains(city.getJSONArray("categories"), first)
				&& (first.equals(second) || LifeServer.find(category.getJSONArray("children"), "id", second) != null);
	}

	/** One of the city's districts ("all" of it) or business districts. */
	private static boolean isDistrict(JSONObject city, String id) throws Exception {
		for (JSONObject district : LifeServer.list(city, "districts")) {
			if (district.getString("id").equals(id) || LifeServer.find(district.getJSONArray("bizDistricts"), "id", id) != null) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(JSONArray values, String value) throws Exception {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
