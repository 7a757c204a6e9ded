/*
 * Stand-in server part: the app update site (http appjson.shop.example): the version check
 * checkupdate.php, which compares the app's versionCode with the latest version in the data
 * file's "app", and the download of that version's package.
 */
package standin;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

final class Updates {

	private static final String SITE = "appjson.shop.example/";
	/** The code the app's VersionProcessor shows as "already the latest version". */
	private static final String NO_NEWER_VERSION = "12010";

	private Updates() {
	}

	static void addRoutes() throws Exception {
		LifeServer.route("POST " + SITE + "checkupdate.php", Updates::check);
		LifeServer.route("GET " + SITE + "download/" + latest().getString("apkName"), Updates::download);
	}

	private static JSONObject latest() throws Exception {
		return LifeServer.data().getJSONObject("app");
	}

	/** VersionRequest: packageName, versionCode (plain form fields). */
	private static void check(Call call) throws Exception {
		JSONObject app = latest();
		if (!app.getString("packageName").equals(call.param("packageName"))) {
			call.answer(404, "text/plain; charset=UTF-8", "unknown package".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int theirs = Integer.parseInt(call.param("versionCode").trim());
		int newest = Integer.parseInt(app.getString("versionCode"));
		LifeServer.record("  app version " + theirs + ", latest " + newest);
		if (theirs >= newest) {
			call.answer(Call.json("errorCode", NO_NEWER_VERSION, "errorMessage", "已是最新版本"));
		} else {
			call.answer(Call.json("errorCode", "", "versionName", app.getString("versionName"),
					"updescText", app.getString("updescText"),
					"apkDownloadPath", "http://" + SITE + "download/" + app.getString("apkName")));
		}
	}

	/** The package file of the latest version (a stand-in: a short text, not an installable package). */
	private static void download(Call call) throws Exception {
		JSONObject app = latest();
		byte[] body = ("Stand-in package of " + app.getString("packageName") + " " + app.getString("versionName")
				+ " (versionCode " + app.getString("versionCode") + ")\n").getBytes(StandardCharsets.UTF_8);
		call.answer(200, "application/vnd.android.package-archive", body);
	}
}
