/*
 * Stand-in server: the app's backend on this machine (the API, logon, update and tracker hosts that
 * stubs/hosts points at 127.0.0.1). It answers on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, key
 * from the JKS named by -Dstandin.keystore, password "standin", made by stubs/make-cert.sh), computes
 * each answer from the data file stubs/standin-data.json (-Dstandin.data) and keeps what the app
 * changes in memory. What it does is written to its log, target/standin/server.log (-Dstandin.log),
 * which a test reads through log() and a person with any text viewer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LifeServer {

	/** One request kind: answers the call, or throws (the app then gets HTTP 500). */
	interface Endpoint {
		void serve(Call call) throws Exception;
	}

	/** Set once this JVM's server is up, so a second class loader (another Robolectric sandbox) does not bind again. */
	private static final String RUNNING = "standin.running";

	/** "METHOD host/path" → endpoint. */
	private static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();
	private static final Path LOG = Paths.get(System.getProperty("standin.log", "target/standin/server.log"));
	private static boolean started;
	private static JSONObject data;

	private LifeServer() {
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (started || System.getProperty(RUNNING) != null) {
			started = true;
			return;
		}
		try {
			data = new JSONObject(new String(
					Files.readAllBytes(Paths.get(System.getProperty("standin.data", "stubs/standin-data.json"))),
					StandardCharsets.UTF_8));
			Accounts.addRoutes();
			Updates.addRoutes();
			Cities.addRoutes();
			Tracker.addRoutes();
			GroupBuys.addRoutes();
			AddedMerchants.addRoutes();
			Merchants.addRoutes();
			Comments.addRoutes();
			MerchantPictures.addRoutes();
			Coupons.addRoutes();
			MyLife.addRoutes();
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			http.createContext("/", LifeServer::handle);
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
			https.createContext("/", LifeServer::handle);
			https.start();
			// Emptied only once the ports are this JVM's, so a second JVM can't wipe a running server's log.
			Files.createDirectories(LOG.toAbsolutePath().getParent());
			Files.write(LOG, new byte[0]);
			Mails.start();
		} catch (Exception e) {
			throw new IllegalStateException("the stand-in server did not start", e);
		}
		System.setProperty(RUNNING, "true");
		started = true;
		record("started on 127.0.0.1:80 and :443");
	}

	/** Every line the server has recorded since it started, oldest first. */
	public static List<String> log() {
		try {
			return Files.readAllLines(LOG, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	static void record(String line) {
		synchronized (LOG) {
			try {
				Files.write(LOG, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
						StandardOpenOption.APPEND);
			} catch (IOException e) {
				System.err.println("stand-in log: " + e);
			}
		}
	}

	static JSONObject data() {
		return data;
	}

	/** The first object of the array whose key holds that value, or null (also when there is no array). */
	static JSONObject find(JSONArray items, String key, String value) throws Exception {
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.getJSONObject(i).getString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** The objects of the owner's array under key; none when it has no such array. */
	static List<JSONObject> list(JSONObject owner, String key) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray array = owner.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	/** The time now as the answers' dates read it, "yyyy-MM-dd HH:mm:ss". */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void route(String methodAndHostPath, Endpoint endpoint) {
		ROUTES.put(methodAndHostPath, endpoint);
	}

	private static SSLContext tlsContext() throws Exception {
		String keystore = System.getProperty("standin.keystore");
		if (keystore == null) {
			throw new IllegalStateException("-Dstandin.keystore is not set (stubs/make-cert.sh makes it)");
		}
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** One request at a time, whichever port it came in on: the endpoints share the server's memory. */
	private static synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			Call call = new Call(exchange);
			String key = call.method + " " + call.host + call.path;
			record(key);
			Endpoint endpoint = ROUTES.get(key);
			if (endpoint == null) {
				record("  no such endpoint");
				call.answer(404, "text/plain; charset=UTF-8", "not served by the stand-in".getBytes(StandardCharsets.UTF_8));
			} else {
				endpoint.serve(call);
			}
		} catch (Exception e) {
			record("  failed: " + e);
			byte[] body = e.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(500, body.length);
			exchange.getResponseBody().write(body);
		} finally {
			exchange.close();
		}
	}
}
