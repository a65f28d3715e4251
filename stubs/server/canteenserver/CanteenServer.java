/*
 * A small working stand-in for the canteen server the app talks to (the real one can't be had),
 * for the tests and the launch example. It serves, on 127.0.0.1 only:
 *   POST /AppHandler.ashx        form body (UTF-8), dispatched by the parameter "Type";
 *   GET  /api/v1.0/ad/blockapp   {"resultcode":200,"result":{"type":true|false}}.
 * Every reply is computed from the in-memory state of one Canteen (seeded at construction);
 * this class is only the HTTP side: parameters in, JSON out, one request at a time on the state.
 */
package canteenserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CanteenServer {
	/** Seeded login data: company code, then user name and password of the two users. */
	public static final String COMPANY = "1001";
	public static final String USER1 = "zhangsan", PWD1 = "123456";
	public static final String USER2 = "lisi", PWD2 = "654321";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Canteen canteen;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private volatile boolean blocked;

	/** Binds 127.0.0.1:port (0 = any free port) and seeds a fresh state; call start() to serve. */
	public CanteenServer(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		canteen = new Canteen("http://127.0.0.1:" + port());
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "canteen-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/AppHandler.ashx", this::handleApp);
		http.createContext("/api/v1.0/ad/blockapp", this::handleBlockApp);
	}

	public CanteenServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** What blockapp reports: blocked means {"type":false}, which makes the app quit. */
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	private void handleApp(HttpExchange ex) throws IOException {
		String json;
		try {
			Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
			params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Map<String, Object> reply;
			synchronized (canteen) {
				reply = canteen.handle(params);
			}
			json = gson.toJson(reply);
			// The app takes any reply containing the text "Token" for a login reply. Only the
			// login reply has that key; user text that happens to contain it is sent escaped.
			if (!reply.containsKey("Token")) {
				json = json.replace("Token", "\\u0054oken");
			}
		} catch (RuntimeException e) {
			json = gson.toJson(Canteen.fail(500, "服务器内部错误：" + e));
		}
		send(ex, json);
	}

	private void handleBlockApp(HttpExchange ex) throws IOException {
		Map<String, Object> result = new HashMap<>();
		result.put("type", !blocked);
		Map<String, Object> reply = new HashMap<>();
		reply.put("resultcode", 200);
		reply.put("result", result);
		send(ex, gson.toJson(reply));
	}

	/** Always HTTP 200, UTF-8 JSON, and nothing that would let a client cache the reply. */
	private static void send(HttpExchange ex, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> params = new HashMap<>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}
}
