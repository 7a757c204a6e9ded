/*
 * Stand-in server part: a merchant's picture groups (http life.shop.example/lifesquare-mobile/):
 * one group's pictures page by page (store/searchMertImgList.json) and the pictures a member
 * uploads to a group (mertImg/upload.json). The pictures are the merchant's "imageList" in the
 * data file, each in a group of its "imageGroupList". Pictures the app sends (Base64 JPEG, here and
 * with comments) are decoded, kept in memory and served at their own URL on the picture host.
 */
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MerchantPictures {

	private static final String HOST = "lsimage2.shop-img.example";
	private static int kept;

	private MerchantPictures() {
	}

	static void addRoutes() {
		LifeServer.route("POST " + Cities.API + "store/searchMertImgList.json", MerchantPictures::list);
		LifeServer.route("POST " + Cities.API + "mertImg/upload.json", MerchantPictures::upload);
	}

	/** CommercialPicListRequest (plain): branchId, imgGroupId, pageSize, pageNumber. */
	private static void list(Call call) throws Exception {
		JSONObject m = Merchants.merchant(call.param("branchId"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject image : m == null ? new ArrayList<JSONObject>() : LifeServer.list(m, "imageList")) {
			if (image.getString("imgGroupId").equals(call.param("imgGroupId"))) {
				found.add(image);
			}
		}
		JSONArray imgList = new JSONArray();
		for (JSONObject image : Call.page(found, call.param("pageNumber"), call.param("pageSize"))) {
			imgList.put(Call.json("imgId", image.getString("imgId"), "imgUrl", image.getString("imgUrl"),
					"imgDescription", image.getString("imgDescription")));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "totalDataCount", String.valueOf(found.size()))
				.put("imgList", imgList));
	}

	/**
	 * CommercialUploadPicRequest (plain): custNo, nickname, branchId, imgListStr = JSON array of
	 * {imgBase64Str, desc, categoryId, imgScore}, where categoryId holds the group's imgGroupId.
	 * Each picture joins its group of the merchant.
	 */
	private static void upload(Call call) throws Exception {
		JSONObject user = Comments.user(call.param("custNo"));
		JSONObject m = Merchants.merchant(call.param("branchId"));
		if (user == null || m == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", user == null ? "请先登录" : "商铺不存在"));
			return;
		}
		JSONArray items = new JSONArray(call.param("imgListStr"));
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String url = keep(item.getString("imgBase64Str"));
			addToGroup(m, item.getString("categoryId"), item.getString("desc"), url);
			LifeServer.record("  picture " + url + " of " + m.getString("branchId") + " uploaded by user "
					+ user.getString("userId") + ": " + item.getString("desc"));
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", ""));
	}

	/** Adds a picture to the merchant's group (none when the group is not the merchant's). */
	static void addToGroup(JSONObject m, String imgGroupId, String description, String url) throws Exception {
		if (LifeServer.find(m.optJSONArray("imageGroupList"), "imgGroupId", imgGroupId) != null) {
			if (!m.has("imageList")) {
				m.put("imageList", new JSONArray());
			}
			m.getJSONArray("imageList").put(Call.json("imgId", id(url), "imgGroupId", imgGroupId,
					"imgDescription", description, "imgUrl", url));
		}
	}

	/**
	 * Decodes a picture the app sent (Base64 with line breaks), serves its bytes at a new URL on
	 * the picture host and returns that URL.
	 */
	static String keep(String base64) {
		byte[] bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
		kept++;
		String path = "/lsimages/imgs/upload/" + kept + ".jpg";
		LifeServer.route("GET " + HOST + path, call -> call.answer(200, "image/jpeg", bytes));
		return "http://" + HOST + path;
	}

	/** The id of a kept picture: its file name without the extension. */
	static String id(String url) {
		return url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
	}
}
