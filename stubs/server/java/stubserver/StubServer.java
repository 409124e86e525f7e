// Stands in for the app's API server (not the real one): a local HTTP server that the JVM reaches
// as its http proxy (any host), an HTTPS listener behind a CONNECT tunnel that serves as the https
// proxy, the API routes of Api, and pictures and video files for the urls in its data.
package stubserver;

import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;

public final class StubServer {

	private static final Pattern VIDEO = Pattern.compile("/v/(\\d+)\\.mp4");
	private static final String JSON = "application/json; charset=utf-8";
	private static Data data;
	private static Api api;
	private static ExecutorService pool;
	private static byte[] png;
	/** Test hooks: media ids whose file is served with its first byte changed; while hold is set, a ranged answer stops after 256 bytes until it counts down. */
	public static final Set<Integer> corrupt = ConcurrentHashMap.newKeySet();
	public static volatile CountDownLatch hold;
	/** Test hook: API routes (e.g. "album/home") answered with HTTP 500. */
	public static final Set<String> failing = ConcurrentHashMap.newKeySet();

	private StubServer() {
	}

	/**
	 * Starts the server once per JVM (stub.server.port is set then) and points the JVM's http and
	 * https proxies at it.
	 */
	public static synchronized void ensureStarted() {
		if (System.getProperty("stub.server.port") != null) return;
		try {
			start();
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	/** The live in-memory data, for tests to read and change (e.g. data().version.versionName). */
	public static Data data() {
		return data;
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stub server: http proxy 127.0.0.1:" + System.getProperty("http.proxyPort")
				+ ", https proxy (CONNECT) 127.0.0.1:" + System.getProperty("https.proxyPort", "-"));
		Thread.currentThread().join();
	}

	private static void start() throws Exception {
		data = Data.load(System.getProperty("stub.data", "stubs/server/data.json"));
		api = new Api(data);
		png = png();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		HttpServer http = serve(HttpServer.create(new InetSocketAddress(loopback, 0), 50));
		String keyStore = System.getProperty("stub.keystore");
		if (keyStore != null) {
			char[] password = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = Files.newInputStream(Paths.get(keyStore))) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			serve(https);
			ServerSocket tunnel = new ServerSocket(0, 50, loopback);
			int target = https.getAddress().getPort();
			pool.execute(() -> {
				while (true) {
					try {
						Socket client = tunnel.accept();
						pool.execute(() -> tunnel(client, target));
					} catch (IOException e) {
						return;
					}
				}
			});
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		// every host goes through the proxy, except the local ones
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		System.setProperty("stub.server.port", String.valueOf(http.getAddress().getPort()));
	}

	private static HttpServer serve(HttpServer server) {
		server.createContext("/", StubServer::handle);
		server.setExecutor(pool);
		server.start();
		return server;
	}

	/** Answers a CONNECT with 200 and then relays bytes both ways to the HTTPS listener. */
	private static void tunnel(Socket client, int target) {
		try {
			InputStream in = client.getInputStream();
			String end = "\r\n\r\n";
			for (int matched = 0, b; matched < 4; matched = b == end.charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0) {
				if ((b = in.read()) < 0) throw new IOException("tunnel closed");
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			Socket server = new Socket(InetAddress.getByName("127.0.0.1"), target);
			pool.execute(() -> relay(server, client));
			relay(client, server);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}

	private static void relay(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException ignored) {
			// either side went away
		}
	}

	private static void handle(HttpExchange x) {
		try {
			String path = x.getRequestURI().getPath();
			byte[] body = x.getRequestBody().readAllBytes();
			Matcher video = VIDEO.matcher(path);
			if (path.startsWith("/api/v2/")) {
				api(x, path.substring("/api/v2/".length()), body);
			} else if (video.matches()) {
				int id = Integer.parseInt(video.group(1));
				byte[] file = data.video(id);
				if (corrupt.contains(id)) {
					file = file.clone();
					file[0] ^= 1;
				}
				video(x, file);
			} else {
				byte[] upload;
				synchronized (data) {
					upload = data.uploads.get(path);
				}
				send(x, 200, upload != null ? "image/jpeg" : "image/png", upload != null ? upload : png);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the client is gone
			}
		} finally {
			x.close();
		}
	}

	private static void api(HttpExchange x, String route, byte[] body) throws IOException {
		if (failing.contains(route)) {
			send(x, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Api.Req r = new Api.Req();
		form(x.getRequestURI().getRawQuery(), r.p);
		String type = x.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (boundary.find()) {
			multipart(body, boundary.group(1), r);
		} else {
			form(new String(body, StandardCharsets.UTF_8), r.p);
		}
		for (String cookie : x.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String part : cookie.split(";")) {
				if (part.trim().startsWith("token=")) r.token = part.trim().substring("token=".length());
			}
		}
		r.agent = x.getRequestHeaders().getFirst("User-Agent");
		r.ip = x.getRemoteAddress().getAddress().getHostAddress();
		String json = api.call(route, r);
		if (r.cookie != null) x.getResponseHeaders().add("Set-Cookie", r.cookie);
		if (json == null) {
			send(x, 404, JSON, Api.GSON.toJson(Api.m("code", Api.NOT_FOUND, "msg", "no such api: " + route)).getBytes(StandardCharsets.UTF_8));
		} else {
			send(x, 200, JSON, json.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Serves a video file, or the part a Range header asks for. */
	private static void video(HttpExchange x, byte[] file) throws IOException {
		String range = x.getRequestHeaders().getFirst("Range");
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(x, 200, "video/mp4", file);
			return;
		}
		String[] p = range.substring("bytes=".length()).split("-", 2);
		long from = Api.num(p[0]), to = p.length < 2 || p[1].isEmpty() ? file.length - 1 : Math.min(Api.num(p[1]), file.length - 1);
		if (from >= file.length || from > to) {
			x.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			send(x, 416, "video/mp4", new byte[0]);
			return;
		}
		x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		byte[] part = Arrays.copyOfRange(file, (int) from, (int) to + 1);
		CountDownLatch held = hold;
		if (held == null || part.length <= 256 || "HEAD".equals(x.getRequestMethod())) {
			send(x, 206, "video/mp4", part);
			return;
		}
		x.getResponseHeaders().set("Content-Type", "video/mp4");
		x.sendResponseHeaders(206, part.length);
		x.getResponseBody().write(part, 0, 256);
		x.getResponseBody().flush();
		try {
			held.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		x.getResponseBody().write(part, 256, part.length - 256);
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(x.getRequestMethod());
		x.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) x.getResponseBody().write(body);
	}

	/** Adds the fields of a query string or url-encoded form body. */
	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
	}

	/** Adds a multipart body's fields to r.p and its file parts to r.files (ISO-8859-1 keeps the bytes as they are). */
	private static void multipart(byte[] body, String boundary, Api.Req r) {
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
			if (!m.find()) continue;
			byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename=")) {
				r.files.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(content);
			} else {
				r.p.put(m.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
	}

	/** A 16x16 PNG, served for every picture url. */
	private static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
