package two.funny.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the servers that the app names (api.newsservice.example for live settings and
 * updates, updates.example for push registration, feeds.example for the feed), which can't be
 * reached here. It listens on this machine and is the JVM's HTTP and HTTPS proxy, so every URL
 * of the app reaches it unchanged. An HTTPS request comes through a CONNECT tunnel and is
 * answered with a certificate for those hosts that keytool makes once a run, which the JVM's
 * HTTPS connections trust as a device trusts the real servers' certificates. A GET is answered
 * with the file root/host/path (path/index for a path ending in /), or 404; a POST to /register
 * keeps the form's regId.
 */
public class StubServer implements AutoCloseable {

	private static SSLContext tls;
	private final HttpServer server;
	private final HttpsServer secureServer;
	private final ServerSocket tunnels;
	private final File root;
	public final List<String> registeredIds = new CopyOnWriteArrayList<>();

	public StubServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secureServer.createContext("/", this::handle);
		secureServer.start();
		tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptTunnels);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
	}

	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				File store = File.createTempFile("stub-server", ".p12");
				store.delete();
				store.deleteOnExit();
				Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
						"-genkeypair", "-alias", "stub", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
						"-dname", "CN=api.newsservice.example",
						"-ext", "SAN=dns:api.newsservice.example,dns:updates.example,dns:feeds.example",
						"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stubpass")
						.redirectErrorStream(true).start();
				readAll(keytool.getInputStream());
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool could not make the stub's certificate");
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(store)) {
					keys.load(in, "stubpass".toCharArray());
				}
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keys, "stubpass".toCharArray());
				TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagers.init(keys);
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
				tls = context;
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			}
		}
		return tls;
	}

	/** Answers each CONNECT and then passes the bytes both ways between the client and the HTTPS server. */
	private void acceptTunnels() {
		while (true) {
			Socket client;
			try {
				client = tunnels.accept();
			} catch (IOException closed) {
				return;
			}
			daemon(() -> {
				try (Socket in = client; Socket out = new Socket(InetAddress.getLoopbackAddress(), secureServer.getAddress().getPort())) {
					InputStream request = in.getInputStream();
					for (int ends = 0, b; ends < 4 && (b = request.read()) != -1; ) {
						ends = (b == '\r' || b == '\n') ? ends + 1 : 0;
					}
					in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					daemon(() -> pass(request, out));
					pass(out.getInputStream(), in);
				} catch (IOException ended) {
					// the client or the server closed the tunnel
				}
			});
		}
	}

	private static void pass(InputStream from, Socket to) {
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = from.read(buffer)) != -1; ) {
				to.getOutputStream().write(buffer, 0, n);
			}
			to.shutdownOutput();
		} catch (IOException ended) {
			// either side closed the tunnel
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work, "StubServer");
		thread.setDaemon(true);
		thread.start();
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
		secureServer.stop(0);
		try {
			tunnels.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
