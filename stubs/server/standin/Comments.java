/*
 * Stand-in server part: merchant comments and services (http life.shop.example/lifesquare-mobile/):
 * a merchant's comments page by page (/store/mertComments.json) and a member's new comment
 * (store/addComment.json); a merchant's services of one category (store/serviceInfo.json), a
 * service's detail with its comments (store/getServiceInfoDetail.json), its description page
 * (serviceInfo/getServiceInfoDesc.json) and a member's comment on it (servicecomment/addcomment.json).
 * Comments are the data file's "comments" (by branchId) and "serviceComments" (by serviceInfoId);
 * services are a merchant's "serviceInfoList". New comments join those lists in memory, each with
 * the writer's userId (the member is known by the custNum the app sends) and its pictures, which
 * are decoded, kept and served by MerchantPictures.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Comments {

	private Comments() {
	}

	static void addRoutes() throws Exception {
		// The comment request's action starts with a '/', after a prefix that ends with one.
		LifeServer.route("POST " + Cities.API + "/store/mertComments.json", Comments::merchantComments);
		LifeServer.route("POST " + Cities.API + "store/addComment.json", Comments::addMerchantComment);
		LifeServer.route("POST " + Cities.API + "store/serviceInfo.json", Comments::services);
		LifeServer.route("POST " + Cities.API + "store/getServiceInfoDetail.json", Comments::serviceDetail);
		LifeServer.route("GET " + Cities.API + "serviceInfo/getServiceInfoDesc.json", Comments::serviceDescription);
		LifeServer.route("POST " + Cities.API + "servicecomment/addcomment.json", Comments::addServiceComment);
		for (String section : new String[] { "comments", "serviceComments" }) {
			for (JSONObject comment : all(section)) {
				for (JSONObject img : LifeServer.list(comment, "imgs")) {
					Pictures.add(img.getString("url"));
				}
			}
		}
	}

	/** The member with that custNum, or null. */
	static JSONObject user(String custNum) throws Exception {
		return custNum == null || custNum.isEmpty() ? null : Accounts.member(custNum);
	}

	/**
	 * CommercialGetComInfoRequest: data = PBE("SN_MO_LF", "SN_MO_LF") of branchId, commentPageSize,
	 * pageNumber. The merchant's comments, the top ones first, then the newest first.
	 */
	private static void merchantComments(Call call) throws Exception {
		Map<String, String> p = call.decrypt("data", "SN_MO_LF", "SN_MO_LF");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject comment : all("comments")) {
			if (comment.getString("branchId").equals(p.get("branchId"))) {
				found.add(comment);
			}
		}
		found.sort(Comparator.comparing((JSONObject c) -> c.optString("topFlag"))
				.thenComparing(c -> c.optString("commentDttm")).reversed());
		JSONArray commentList = new JSONArray();
		for (JSONObject c : Call.page(found, p.get("pageNumber"), p.get("commentPageSize"))) {
			JSONObject row = Call.json("commentId", c.getString("commentId"), "userNickName", c.getString("userNickName"),
					"userAvatarUrl", c.optString("userAvatarUrl"), "topFlag", c.getString("topFlag"),
					"comtContent", c.getString("comtContent"), "averageCost", c.getString("averageCost"),
					"totalStarNum", c.getString("totalStarNum"), "comtDimnCont", c.getString("comtDimnCont"),
					"commentDttm", c.getString("commentDttm"));
			if (c.has("imgs")) {
				row.put("imgs", c.getJSONArray("imgs"));
			}
			commentList.put(row);
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "", "totalDataCount", String.valueOf(found.size()))
				.put("commentList", commentList));
	}

	/**
	 * AddCommercialCommentRequest (plain): custNum, userAvatarUrl, userNickName, merchantBranchId,
	 * comtContent, totalStarNum, comtDimnCont, averageCost, imgListStr = JSON array of
	 * {imgBase64Str, desc, categoryId, imgGroupName, imgGroupId, imgScore}. Each picture is kept
	 * with the comment and joins the merchant's group.
	 */
	private static void addMerchantComment(Call call) throws Exception {
		JSONObject user = user(call.param("custNum"));
		JSONObject m = Merchants.merchant(call.param("merchantBranchId"));
		if (user == null || m == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", user == null ? "请先登录" : "商铺不存在"));
			return;
		}
		String commentId = nextId("comments");
		JSONArray imgs = new JSONArray();
		JSONArray items = new JSONArray(call.param("imgListStr"));
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String url = MerchantPictures.keep(item.getString("imgBase64Str"));
			imgs.put(Call.json("imgId", MerchantPictures.id(url), "url", url, "desc", item.getString("desc"),
					"imgGroupId", item.getString("imgGroupId"), "imgGroupName", item.getString("imgGroupName"),
					"imgScore", item.getString("imgScore")));
			MerchantPictures.addToGroup(m, item.getString("imgGroupId"), item.getString("desc"), url);
			LifeServer.record("  picture " + url + " in " + item.getString("imgGroupName") + " ("
					+ item.getString("imgScore") + "): " + item.getString("desc"));
		}
		JSONObject comment = Call.json("commentId", commentId, "branchId", m.getString("branchId"),
				"userId", user.getString("userId"), "userNickName", call.param("userNickName"),
				"userAvatarUrl", call.param("userAvatarUrl"), "topFlag", "0",
				"averageCost", call.param("averageCost"), "totalStarNum", call.param("totalStarNum"),
				"comtDimnCont", call.param("comtDimnCont"), "commentDttm", LifeServer.now(),
				"comtContent", call.param("comtContent")).put("imgs", imgs);
		LifeServer.data().getJSONArray("comments").put(comment);
		LifeServer.record("  comment " + commentId + " on " + m.getString("branchId") + " by user "
				+ user.getString("userId") + " with " + imgs.length() + " pictures: " + call.param("comtContent"));
		call.answer(Call.json("errorCode", "0", "errorMsg", ""));
	}

	/** CommercialServiceInfoRequest: data = PBE("SN_MO_LF", "SN_MO_LF") of branchId, serviceTypeId. */
	private static void services(Call call) throws Exception {
		Map<String, String> p = call.decrypt("data", "SN_MO_LF", "SN_MO_LF");
		JSONObject m = Merchants.merchant(p.get("branchId"));
		if (m == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "商铺不存在"));
			return;
		}
		JSONArray serviceInfoList = new JSONArray();
		for (JSONObject s : LifeServer.list(m, "serviceInfoList")) {
			if (s.getString("serviceCataId").equals(p.get("serviceTypeId"))) {
				serviceInfoList.put(Call.json("serviceInfoId", s.getString("serviceInfoId"),
						"serviceInfoName", s.getString("serviceInfoName"), "feature", s.getString("feature"),
						"openDttm", s.getString("openDttm"), "price", s.getString("price"), "sex", s.getString("sex"),
						"totalStarNum", s.getString("totalStarNum"), "mainImgUrl", s.getString("mainImgUrl")));
			}
		}
		call.answer(Call.json("errorCode", "0", "errorMsg", "").put("serviceInfoList", serviceInfoList));
	}

	/**
	 * CommercialGetServiceInfoDetailRequest: data = PBE("SN_MO_LF", "SN_MO_LF") of serviceInfoId.
	 * The service and its comments, the newest first; is_serviceinfo_desc_exist "1" when it has no
	 * description.
	 */
	private static void serviceDetail(Call call) throws Exception {
		String id = call.decrypt("data", "SN_MO_LF", "SN_MO_LF").get("serviceInfoId");
		JSONObject s = service(id);
		if (s == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", "服务不存在"));
			return;
		}
		List<JSONObject> found = serviceComments(id);
		found.sort(Comparator.comparing((JSONObject c) -> c.optString("commentDttm")).reversed());
		JSONArray commentList = new JSONArray();
		for (JSONObject c : found) {
			commentList.put(Call.json("commentId", c.getString("commentId"), "userId", c.getString("userId"),
					"userNickName", c.getString("userNickName"), "userAvatarUrl", c.getString("userAvatarUrl"),
					"content", c.getString("content"), "commentDttm", c.getString("commentDttm"),
					"itemScore", c.getString("itemScore")));
		}
		JSONObject detail = Call.json("serviceInfoName", s.getString("serviceInfoName"),
				"serviceInfoURL", s.getString("mainImgUrl"), "totalScore", s.getString("totalStarNum"),
				"serviceInfoDesc", s.optString("serviceInfoDesc")).put("commentList", commentList);
		call.answer(Call.json("errorCode", "0", "errorMsg", "",
				"is_serviceinfo_desc_exist", s.optString("serviceInfoDesc").isEmpty() ? "1" : "0")
				.put("serviceinfodetail", detail));
	}

	/** The WebView's GET serviceInfo/getServiceInfoDesc.json?serviceInfoId=: the description as a page. */
	private static void serviceDescription(Call call) throws Exception {
		JSONObject s = service(call.param("serviceInfoId"));
		String title = s == null ? "服务介绍" : s.getString("serviceInfoName");
		String body = s == null || s.optString("serviceInfoDesc").isEmpty() ? "暂无服务介绍" : s.getString("serviceInfoDesc");
		call.html(s == null ? 404 : 200, title, "<p>" + body + "</p>");
	}

	/**
	 * CommercialServiceCommentRequest (plain): serviceInfoId, custNum, itemStar, commentContent,
	 * userNickName, userAvatarUrl, imgContent = JSON array of {imgBase64Str, desc}. A member
	 * comments on a service once: a second time is refused with IS_SERVICE_INFO_COMMENTED.
	 */
	private static void addServiceComment(Call call) throws Exception {
		JSONObject user = user(call.param("custNum"));
		String id = call.param("serviceInfoId");
		if (user == null || service(id) == null) {
			call.answer(Call.json("errorCode", "1", "errorMsg", user == null ? "请先登录" : "服务不存在"));
			return;
		}
		for (JSONObject c : serviceComments(id)) {
			if (c.getString("userId").equals(user.getString("userId"))) {
				call.answer(Call.json("errorCode", "1", "errorMsg", "已发表过评论", "IS_SERVICE_INFO_COMMENTED", "1"));
				return;
			}
		}
		String commentId = nextId("serviceComments");
		JSONArray imgs = new JSONArray();
		JSONArray items = new JSONArray(call.param("imgContent"));
		for (int i = 0; i < items.length(); i++) {
			String url = MerchantPictures.keep(items.getJSONObject(i).getString("imgBase64Str"));
			imgs.put(Call.json("imgId", MerchantPictures.id(url), "url", url, "desc", items.getJSONObject(i).getString("desc")));
		}
		LifeServer.data().getJSONArray("serviceComments").put(Call.json("commentId", commentId, "serviceInfoId", id,
				"userId", user.getString("userId"), "userNickName", call.param("userNickName"),
				"userAvatarUrl", call.param("userAvatarUrl"), "itemScore", call.param("itemStar"),
				"commentDttm", LifeServer.now(), "content", call.param("commentContent")).put("imgs", imgs));
		LifeServer.record("  service comment " + commentId + " on " + id + " by user " + user.getString("userId")
				+ " with " + imgs.length() + " pictures: " + call.param("commentContent"));
		call.answer(Call.json("errorCode", "0", "errorMsg", ""));
	}

	/** The service with that id, whichever merchant offers it, or null. */
	private static JSONObject service(String id) throws Exception {
		JSONObject m = merchantOfService(id);
		return m == null ? null : LifeServer.find(m.getJSONArray("serviceInfoList"), "serviceInfoId", id);
	}

	/** The merchant offering the service with that id, or null. */
	static JSONObject merchantOfService(String id) throws Exception {
		for (JSONObject m : all("merchants")) {
			if (LifeServer.find(m.optJSONArray("serviceInfoList"), "serviceInfoId", id) != null) {
				return m;
			}
		}
		return null;
	}

	private static List<JSONObject> serviceComments(String id) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : all("serviceComments")) {
			if (c.getString("serviceInfoId").equals(id)) {
				found.add(c);
			}
		}
		return found;
	}

	/** One more than the highest commentId of the section. */
	private static String nextId(String section) throws Exception {
		long max = 0;
		for (JSONObject c : all(section)) {
			max = Math.max(max, Long.parseLong(c.getString("commentId")));
		}
		return String.valueOf(max + 1);
	}

	private static List<JSONObject> all(String section) throws Exception {
		return LifeServer.list(LifeServer.data(), section);
	}
}
