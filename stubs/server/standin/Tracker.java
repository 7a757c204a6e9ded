/*
 * Stand-in server part: the usage-statistics collector (http click.tracker.example/sa/phoneSDK.gif)
 * that com.mivaro.http.ConnectionTask posts to. It writes what it received to the server's log and
 * answers "true", which tells the app to drop the records it sent.
 */
package standin;

import java.nio.charset.StandardCharsets;

final class Tracker {

	private Tracker() {
	}

	static void addRoutes() {
		LifeServer.route("POST click.tracker.example/sa/phoneSDK.gif", Tracker::upload);
	}

	/** Form (UTF-8): sysdata = "pkg|version|android|SDK|model|...", typedata = {"info_...":"..."} when there is any. */
	private static void upload(Call call) throws Exception {
		String typedata = call.param("typedata");
		LifeServer.record("  statistics: sysdata=" + call.param("sysdata") + (typedata == null ? "" : " typedata=" + typedata));
		call.answer(200, "text/plain; charset=UTF-8", "true".getBytes(StandardCharsets.UTF_8));
	}
}
