// Test stand-in for the shop's HTTP server: one request's path, act and parameters.
package com.drarevio.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request as the handlers see it: path, act, the query and form parameters, and the server's own base URL. */
class Req {

	final String path;
	final String base;
	final Map<String, String> params = new HashMap<>();

	Req(String path, String query, String body, String base) {
		this.path = path;
		this.base = base;
		parse(query);
		parse(body);
	}

	private void parse(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	String act() {
		return s("act");
	}

	boolean has(String name) {
		return params.containsKey(name);
	}

	/** The parameter, trimmed, or "" when absent. */
	String s(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	int i(String name, int fallback) {
		try {
			return Integer.parseInt(s(name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * The caller's position {longitude, latitude}, or null when it has none: absent, not numbers (the look-goods
	 * tab sends two quote marks) or 0.0/0.0 (what the app sends before it has a fix).
	 */
	double[] position() {
		try {
			double lng = Double.parseDouble(s("longitude")), lat = Double.parseDouble(s("latitude"));
			return lng == 0 && lat == 0 ? null : new double[] {lng, lat};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---- answers ----

	static Map<String, Object> status(String code) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("statusCode", code);
		return m;
	}

	static Map<String, Object> ok() {
		return status("106");
	}

	/** An HTML page with the title as its heading. */
	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}
}
