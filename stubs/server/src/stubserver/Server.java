// Stands in for the app's backend server: HTTP on 127.0.0.1:80 and HTTPS on :443, context roots /app-manager/ and /ywy-app-manager/.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {
	interface Api {
		Object call(Req r) throws Exception;
	}

	static final Map<String, Api> ROUTES = new HashMap<>();
	static Store store;

	public static void main(String[] a) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Path dir = Paths.get(a[0]), out = Paths.get(a[1]);
		Files.createDirectories(out);
		store = new Store(dir.resolve("data"), out);
		AccountApi.init();
		CareApi.init();
		DeviceApi.init();
		HealthApi.init();
		NewsApi.init();
		start(bind(HttpServer.create(), 80));
		Path p12 = out.resolve("stub-server.p12");
		if (Files.exists(p12)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(p12)) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = bind(HttpsServer.create(), 443);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			start(https);
		} else {
			log("no " + p12 + " (run make-cert.sh): HTTPS is off");
		}
		log("up on 127.0.0.1:80 and :443; data " + dir.resolve("data") + ", outbox " + out.resolve("sms-outbox.txt"));
	}

	/** Binds the port, waiting up to 5 s for a server that is just stopping to let it go. */
	static <T extends HttpServer> T bind(T s, int port) throws IOException, InterruptedException {
		for (int i = 0;; i++) {
			try {
				s.bind(new InetSocketAddress("127.0.0.1", port), 64);
				return s;
			} catch (java.net.BindException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	static void start(HttpServer s) {
		s.createContext("/", Server::serve);
		s.setExecutor(Executors.newFixedThreadPool(8));
		s.start();
	}

	static void route(Api api, String... paths) {
		for (String p : paths) {
			ROUTES.put(p, api);
		}
	}

	static void log(String s) {
		System.out.println(LocalTime.now().withNano(0) + " " + s);
		System.out.flush();
	}

	static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath(), rest = null;
			for (String root : new String[] {"/app-manager/", "/ywy-app-manager/"}) {
				if (path.startsWith(root)) {
					rest = path.substring(root.length());
				}
			}
			if (rest != null && (rest.startsWith("img/") || rest.startsWith("upload/"))) {
				byte[] b;
				synchronized (store) {
					b = store.file(rest);
				}
				send(ex, b == null ? 404 : 200, rest.endsWith(".png") ? "image/png" : "image/jpeg", b == null ? new byte[0] : b);
				return;
			}
			Req r = new Req(ex);
			Api api = rest == null ? null : ROUTES.get(rest);
			Object res;
			if (api == null) {
				res = Json.no("接口不存在: " + path);
			} else {
				synchronized (store) {
					res = api.call(r);
				}
			}
			String body = Json.write(res);
			log((ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + path + " " + r.shortParams() + " -> "
					+ (body.length() > 300 ? body.substring(0, 300) + "..." : body));
			send(ex, api == null ? 404 : 200, "application/json;charset=UTF-8", body.getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json;charset=UTF-8", Json.write(Json.no("服务器异常: " + e)).getBytes(UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			ex.getResponseBody().write(b);
		}
	}

	/** One request: its form/query parameters, client address and session cookie. */
	static final class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final HttpExchange ex;
		final String addr;
		String sid;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			addr = ex.getRemoteAddress().getAddress().getHostAddress();
			parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type == null || type.startsWith("application/x-www-form-urlencoded") || type.startsWith("text/plain")) {
				parse(new String(body, UTF_8));
			}
			for (String c : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
				for (String kv : c.split(";")) {
					String[] x = kv.trim().split("=", 2);
					if (x.length == 2 && x[0].equals("JSESSIONID")) {
						sid = x[1];
					}
				}
			}
		}

		private void parse(String q) {
			if (q == null || q.isEmpty()) {
				return;
			}
			for (String kv : q.split("&")) {
				String[] x = kv.split("=", 2);
				if (!x[0].isEmpty()) {
					p.put(URLDecoder.decode(x[0], UTF_8), x.length > 1 ? URLDecoder.decode(x[1], UTF_8) : "");
				}
			}
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		Store.Account user() {
			return store.user(this);
		}

		void setCookie(String id) {
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		}

		String shortParams() {
			StringBuilder b = new StringBuilder("{");
			p.forEach((k, v) -> b.append(b.length() > 1 ? ", " : "").append(k).append('=').append(v.length() > 40 ? v.substring(0, 40) + "..." : v));
			return b.append('}').toString();
		}
	}

	/** A small JSON writer and the reply shapes the callers read. */
	static final class Json {
		static Map<String, Object> o(Object... kv) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (int i = 0; i < kv.length; i += 2) {
				m.put((String) kv[i], kv[i + 1]);
			}
			return m;
		}

		/** "status" "1" with msg (callers reading optString/getString/optInt). */
		static Map<String, Object> ok(String msg, Object... kv) {
			Map<String, Object> m = o("status", "1", "msg", msg);
			m.putAll(o(kv));
			return m;
		}

		static Map<String, Object> no(String msg, Object... kv) {
			Map<String, Object> m = o("status", "0", "msg", msg);
			m.putAll(o(kv));
			return m;
		}

		/** "status" true with data (callers reading optBoolean). */
		static Map<String, Object> yes(Object data, Object... kv) {
			Map<String, Object> m = o("status", true, "data", data);
			m.putAll(o(kv));
			return m;
		}

		static Map<String, Object> fail(String text) {
			return o("status", false, "data", text);
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			w(b, v);
			return b.toString();
		}

		private static void w(StringBuilder b, Object v) {
			if (v == null) {
				b.append("null");
			} else if (v instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					b.append(first ? "" : ",");
					first = false;
					w(b, String.valueOf(e.getKey()));
					b.append(':');
					w(b, e.getValue());
				}
				b.append('}');
			} else if (v instanceof Collection) {
				b.append('[');
				boolean first = true;
				for (Object o : (Collection<?>) v) {
					b.append(first ? "" : ",");
					first = false;
					w(b, o);
				}
				b.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				b.append(v);
			} else {
				b.append('"');
				for (char c : v.toString().toCharArray()) {
					if (c == '"' || c == '\\') {
						b.append('\\').append(c);
					} else if (c < 0x20) {
						b.append(String.format("\\u%04x", (int) c));
					} else {
						b.append(c);
					}
				}
				b.append('"');
			}
		}
	}
}
