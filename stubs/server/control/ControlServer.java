/*
 * Stand-in for the game's control server (a game's server is not rebuilt here). It listens on
 * loopback and answers what the launcher asks:
 *   /RxhzwControl/servlet/GetUrlServlet?passport=..&op=checkapp_url  its version-check address
 *   /RxhzwControl/servlet/CheckAppServlet?app_v=..&res_v=..&mobile=..&platform=..
 *       app_url (empty when app_v is the latest version it was given), app_ver, app_must
 *   /download/<name>  the APK file it was given
 *   /RxhzwControl/servlet/DownloadFinish?..  records (and prints) each notice
 * Start: java stubs/server/control/ControlServer.java [port [latest-version apk-file [must]]]
 */
package control;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlServer {

	/** The port that the assets' set.cfg names. */
	public static final int PORT = 18089;

	public final List<String> notices = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	/**
	 * latest may be null: then no version is newer than the app's. must makes the update forced.
	 */
	public ControlServer(int port, final String latest, final File apk, final boolean must)
			throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/RxhzwControl/servlet/GetUrlServlet", exchange -> {
			if ("checkapp_url".equals(query(exchange).get("op"))) {
				reply(exchange, 200, "{\"checkapp_url\":\"http://" + host(exchange)
						+ "/RxhzwControl/servlet/CheckAppServlet\"}");
			} else {
				reply(exchange, 404, "unknown op");
			}
		});
		server.createContext("/RxhzwControl/servlet/CheckAppServlet", exchange -> {
			String appVersion = query(exchange).get("app_v");
			boolean newer = latest != null && !latest.equals(appVersion);
			String appUrl = newer ? "http://" + host(exchange) + "/download/" + apk.getName() : "";
			reply(exchange, 200, "{\"app_url\":\"" + appUrl + "\",\"app_ver\":\""
					+ (newer ? latest : appVersion) + "\",\"app_must\":\"" + (must ? 1 : 0) + "\"}");
		});
		server.createContext("/download/", exchange -> {
			byte[] body = Files.readAllBytes(apk.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/RxhzwControl/servlet/DownloadFinish", exchange -> {
			String notice = exchange.getRequestURI().getRawQuery();
			notices.add(notice);
			System.out.println("[control server] notice: " + notice);
			reply(exchange, 200, "ok");
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The notice's parameters, e.g. type=1001. */
	public static Map<String, String> params(String rawQuery) {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		return params(exchange.getRequestURI().getRawQuery());
	}

	private static String host(HttpExchange exchange) {
		return exchange.getRequestHeaders().getFirst("Host");
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		String latest = args.length > 2 ? args[1] : null;
		File apk = args.length > 2 ? new File(args[2]) : null;
		boolean must = args.length > 3 && args[3].equals("1");
		new ControlServer(port, latest, apk, must);
		System.out.println("[control server] listening on loopback port " + port
				+ (latest == null ? "" : ", latest version " + latest + (must ? " (forced)" : "")));
	}
}
