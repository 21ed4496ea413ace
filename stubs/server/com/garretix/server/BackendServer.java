/*
 * Holds all data in one in-memory State, seeded at construction, when it has no areas yet, with
 * areas, AOIs and generated PNG cover images around a centre read from system properties, and
 * listens only on the loopback address. Starting it also starts the IM socket server and routes
 * group changes and pushes to it. Requests are matched on method plus path, with leading slashes
 * stripped: numeric paths serve stored images, and pages/ paths return a bare HTML page showing
 * the title. Each route runs under the State lock. Any exception a route throws comes back as HTTP
 * 200, with its code in the JSON envelope.
 */
package com.garretix.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Backend stand-in: the app's HTTP JSON API and its image host, on
 * 127.0.0.1, with state in memory ({@link State}, shared with the IM socket server {@link #im},
 * started and stopped with it).
 * <pre>
 * BackendServer s = new BackendServer(0); s.start(); s.port(); ... s.stop();
 * </pre>
 */
public class BackendServer {

	/** One API endpoint: returns the envelope's data, or throws {@link Req.ApiError}. */
	public interface Route {
		JSONObject handle(Req r) throws Exception;
	}

	/** Told when a user leaves or joins a group through the HTTP API (group/create). */
	public interface GroupListener {
		void changed(String uid, State.Group left, State.Group joined);
	}

	public static final double DEFAULT_LAT = 39.9042, DEFAULT_LON = 116.4074;
	/** status/local, square/localhots radius; area lists "nearby" radius; group/current AOI radius (km) */
	public static final double LOCAL_KM = 10, NEARBY_KM = 5, AOI_KM = 3;

	private static final Pattern IMAGE_PATH = Pattern.compile("(\\d+)(_[A-Za-z]+)?(\\.\\w+)?");

	public final State state;
	/** IM socket server; made by start() when null. */
	public ImServer im;
	/** IM socket port handed out in sys/config hosts.push; 0 = the live port of im. */
	public volatile int imPort;
	/** Minimum time between two codes for one phone (20001); 0 = no limit. */
	public volatile long verifyIntervalMs;
	public volatile GroupListener groupListener;

	private final int wantedPort;
	private final Map<String, Route> routes = new HashMap<>();
	private HttpServer http;
	private ExecutorService pool;

	public BackendServer(int port) {
		this(port, new State());
	}

	public BackendServer(int port, State state) {
		this.wantedPort = port;
		this.state = state;
		synchronized (state) {
			if (state.areas.isEmpty()) {
				seed(state, lat(), lon());
			}
		}
		SysUserApi.register(this);
		StatusApi.register(this);
		GroupApi.register(this);
	}

	void route(String method, String path, Route r) {
		routes.put(method + " " + path, r);
	}

	// ---- lifecycle ----

	public synchronized void start() throws IOException {
		if (http != null) {
			return;
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		if (im == null) {
			im = new ImServer(state);
		}
		im.start();
		if (imPort == 0) {
			imPort = im.port();
		}
		groupListener = im::groupEvent;
		state.pusher = im::push;
		log("listening on " + baseUrl());
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pool.shutdownNow();
			http = null;
		}
		if (im != null) {
			im.stop();
		}
	}

	public int port() {
		return http == null ? wantedPort : http.getAddress().getPort();
	}

	/** "http://127.0.0.1:&lt;port&gt;/": api, upload and image host. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public int lastVerifyCode() {
		return state.lastVerifyCode;
	}

	public int getImPort() {
		return imPort;
	}

	public void setImPort(int imPort) {
		this.imPort = imPort;
	}

	public State state() {
		return state;
	}

	/** Seed centre: system properties bendi.lat / bendi.lon, else Beijing. */
	public static double lat() {
		return prop("bendi.lat", DEFAULT_LAT);
	}

	public static double lon() {
		return prop("bendi.lon", DEFAULT_LON);
	}

	private static double prop(String k, double def) {
		try {
			String v = System.getProperty(k);
			return v == null || v.isEmpty() ? def : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static void log(String s) {
		System.out.println("[backend] " + s);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			String method = ex.getRequestMethod().toUpperCase();
			Matcher m = IMAGE_PATH.matcher(path);
			if (m.matches() && ("GET".equals(method) || "HEAD".equals(method))) {
				serveImage(ex, m.group(1));
				return;
			}
			if (path.startsWith("pages/")) {
				String title = path.substring(6);
				send(ex, 200, "text/html; charset=utf-8",
						("<html><body><h3>" + title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Route route = routes.get(method + " " + path);
			if (route == null) {
				log(method + " " + path + " -> 404");
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req(state, method, path);
			r.parseUrlEncoded(ex.getRequestURI().getRawQuery());
			if (!"GET".equals(method)) {
				r.parseBody(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
			}
			JSONObject reply;
			synchronized (state) {
				r.me = state.uidOfToken(r.str("access_token"));
				State.User caller = state.user(r.me);
				if (caller == null) {
					r.me = null;
				}
				try {
					if (caller != null && r.hasLL()) {
						// the caller's last known place (distances in member lists)
						caller.lat = r.lat();
						caller.lon = r.lon();
					}
					reply = Json.envelope(0, "", route.handle(r));
				} catch (Req.ApiError e) {
					reply = Json.envelope(e.code, e.getMessage(), null);
				} catch (Exception e) {
					e.printStackTrace();
					reply = Json.envelope(10000, String.valueOf(e), null);
				}
			}
			log(method + " " + path + " -> " + reply.getIntValue("code"));
			send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveImage(HttpExchange ex, String id) throws IOException {
		State.Image im;
		synchronized (state) {
			im = state.images.get(id);
		}
		if (im == null) {
			send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, im.contentType, "HEAD".equals(ex.getRequestMethod()) ? null : im.bytes);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	/** Content type from the bytes (PNG, JPEG, GIF, WebP), else the given one. */
	static String sniff(byte[] b, String given) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
			return "image/webp";
		}
		return given == null || given.isEmpty() ? "application/octet-stream" : given;
	}

	// ---- seeds: what the app cannot create ----

	static void seed(State s, double lat, double lon) {
		String[][] areas = {
				{"中心广场", "0", "0"}, {"东城区", "0.004", "0.012"}, {"西城区", "-0.003", "-0.013"},
				{"南湖公园", "-0.012", "0.002"}, {"北苑", "0.013", "-0.002"}, {"科技园", "0.02", "0.02"},
				{"老城区", "-0.018", "-0.015"}, {"河畔", "0.008", "-0.022"}};
		for (String[] a : areas) {
			s.areas.add(new State.Place(s.nextId(), a[0], round6(lat + Double.parseDouble(a[1])), round6(lon + Double.parseDouble(a[2]))));
		}
		String[][] aois = {
				{"中心大厦", "0.0005", "0.0008"}, {"东方商场", "0.004", "0.011"}, {"西街市场", "-0.003", "-0.012"},
				{"南湖码头", "-0.012", "0.003"}, {"北苑小区", "0.0125", "-0.001"}, {"科技大厦", "0.0195", "0.0205"}};
		for (String[] a : aois) {
			s.aois.add(new State.Place(s.nextId(), a[0], round6(lat + Double.parseDouble(a[1])), round6(lon + Double.parseDouble(a[2]))));
		}
		String[] sections = {"风景", "城市", "心情"};
		Color[][] colors = {
				{new Color(0x4a90d9), new Color(0x7ed321), new Color(0x50e3c2)},
				{new Color(0x9b9b9b), new Color(0xf5a623), new Color(0x4a4a4a)},
				{new Color(0xd0021b), new Color(0xbd10e0), new Color(0xf8e71c)}};
		for (int i = 0; i < sections.length; i++) {
			List<String> covers = new ArrayList<>();
			for (Color c : colors[i]) {
				covers.add(s.putImage(png(c), "image/png").id);
			}
			s.coverSections.put(sections[i], covers);
		}
	}

	private static double round6(double v) {
		return Math.round(v * 1e6) / 1e6;
	}

	private static byte[] png(Color c) {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		try {
			BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setPaint(new GradientPaint(0, 0, c, 160, 100, c.darker()));
			g.fillRect(0, 0, 160, 100);
			g.dispose();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ImageIO.write(img, "png", bo);
			return bo.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- alone ----

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
		BackendServer s = new BackendServer(port);
		if (args.length > 1) {
			s.im = new ImServer(s.state, Integer.parseInt(args[1]));
		}
		s.start();
		log("running alone; Ctrl-C stops it");
		Thread.currentThread().join();
	}
}
