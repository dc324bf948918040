package two.funny.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the servers that the app names (api.newsservice.example for live settings and
 * updates, updates.example for push registration, feeds.example for the feed), which can't be
 * reached here. It listens on this machine and is the JVM's HTTP proxy, so every plain-HTTP URL
 * of the app reaches it unchanged. A GET is answered with the file root/host/path (path/index
 * for a path ending in /), or 404; a POST to /register keeps the form's regId.
 */
public class StubServer implements AutoCloseable {

	private final HttpServer server;
	private final File root;
	public final List<String> registeredIds = new CopyOnWriteArrayList<>();

	public StubServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String path = uri.getPath();
		byte[] body = null;
		String type = "text/plain";
		if ("POST".equals(exchange.getRequestMethod()) && path.equals("/register")) {
			String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			for (String pair : form.split("&")) {
				if (pair.startsWith("regId=") && pair.length() > 6) {
					registeredIds.add(URLDecoder.decode(pair.substring(6), "UTF-8"));
					body = "registered".getBytes(StandardCharsets.UTF_8);
				}
			}
		} else if ("GET".equals(exchange.getRequestMethod())) {
			File file = new File(root, host + path + (path.endsWith("/") ? "index" : "")).getCanonicalFile();
			if (file.isFile() && file.toPath().startsWith(root.toPath())) {
				body = Files.readAllBytes(file.toPath());
				String start = new String(body, 0, Math.min(body.length, 64), StandardCharsets.ISO_8859_1).trim();
				type = start.startsWith("{") ? "application/json" : start.startsWith("<") ? "text/xml"
						: "application/octet-stream";
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
