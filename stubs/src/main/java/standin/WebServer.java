package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the web hosts the app names, on loopback: a version file (any path ending in
 * .json: {"latestVersion": n}), crash reports (POST to a path with "crash" in it), the sign-in
 * profile (/me) and the ad SDK's bridge (req_js.htm).
 * Run: java -cp stubs/target/classes standin.WebServer [port] [latestVersion]
 */
public class WebServer {
	public volatile int latestVersion;
	/** The profile /me serves. */
	public volatile String profile = "{\"id\":\"1001\",\"first_name\":\"Ann\",\"gender\":\"female\",\"birthday\":\"06/15/1990\"}";
	/** The ad SDK's client script and its version, served by req_js.htm to an older client. */
	public volatile String adClient = "var client = 1;";
	public volatile String adClientVersion = "s1";
	/** The crash reports received, each its tag, a newline and its trace. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public WebServer(int port, int latestVersion) throws IOException {
		this.latestVersion = latestVersion;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.contains("crash") && exchange.getRequestMethod().equals("POST")) {
			String report = field(body, "tag") + "\n" + field(body, "stacktrace");
			reports.add(report);
			System.out.println("crash report: " + report.split("\n")[0]);
			reply(exchange, 200, "ok");
		} else if (path.endsWith(".json")) {
			reply(exchange, 200, "{\"latestVersion\": " + latestVersion + "}");
		} else if (path.equals("/me")) {
			reply(exchange, 200, profile);
		} else if (path.endsWith("req_js.htm")) {
			String source = adClientVersion.equals(field(query, "clientversion")) ? "" : adClient;
			reply(exchange, 200, "{\"status\":\"AllOkay\",\"content\":{\"clientResponse\":{\"source\":"
					+ quote(source) + ",\"clientVersion\":\"" + adClientVersion + "\"}}}");
		} else {
			reply(exchange, 404, "not found");
		}
	}

	static String field(String form, String name) {
		if (form != null) {
			for (String pair : form.split("&")) {
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		WebServer server = new WebServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000,
				args.length > 1 ? Integer.parseInt(args[1]) : 2);
		System.out.println("web stand-in on http://127.0.0.1:" + server.port() + "/");
	}
}
