/*
 * Stand-in server part: one request the app sent to its backend, read as the backend reads it
 * (form body and query percent-decoded as UTF-8 whatever charset the app declares, encrypted
 * fields opened with WireCipher, cookies), and the way to answer it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class Call {

	final String method;
	/** Host name without the port, e.g. "www.shop.example". */
	final String host;
	final String path;
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, String> cookies = new HashMap<String, String>();
	private final HttpExchange exchange;

	Call(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		method = exchange.getRequestMethod();
		String h = exchange.getRequestHeaders().getFirst("Host");
		host = h == null ? "" : h.replaceFirst(":\\d+$", "");
		path = exchange.getRequestURI().getRawPath();
		readForm(exchange.getRequestURI().getRawQuery());
		readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
		// The app sends its own Cookie header and HttpClient adds another one.
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String pair : header.split(";")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
		}
	}

	private void readForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** A plain parameter, or null. */
	String param(String name) {
		return params.get(name);
	}

	/**
	 * The "k=v&k=v" text inside an encrypted field (PBE, hex), split into its pairs. The app does
	 * not encode these values, so they are taken as they are. Empty when the field is missing.
	 */
	Map<String, String> decrypt(String field, String password, String salt) throws Exception {
		Map<String, String> pairs = new HashMap<String, String>();
		String hex = params.get(field);
		if (hex != null) {
			for (String pair : WireCipher.decryptData(hex, password, salt).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return pairs;
	}

	String cookie(String name) {
		return cookies.get(name);
	}

	void setCookie(String name, String value) {
		exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
	}

	/** A JSON object of string values from key, value, key, value... */
	static JSONObject json(String... keysAndValues) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	/** The text inside a field the app sent through AesUtil (a user id, a custNum), or null when there is none. */
	static String aesValue(String hex, String key) {
		try {
			String value = WireCipher.decryptAes(hex, key);
			return value.isEmpty() ? null : value;
		} catch (Exception e) {
			return null;
		}
	}

	/** Page n (from 1; 0 is the first page too) of the items, pageSize to a page. */
	static <T> List<T> page(List<T> items, String pageNumber, String pageSize) {
		int size = Integer.parseInt(pageSize);
		int from = Math.min(items.size(), (Math.max(1, Integer.parseInt(pageNumber)) - 1) * size);
		return items.subList(from, Math.min(items.size(), from + size));
	}

	/** HTTP 200 with the object as UTF-8 JSON. */
	void answer(JSONObject json) throws IOException {
		answer(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A small UTF-8 HTML page with that title and body. */
	void html(int status, String title, String body) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
		answer(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	void answer(int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
