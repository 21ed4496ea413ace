package com.garretix.server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** One API request: query + form or multipart fields, files, and the caller. */
public class Req {

	/** An API error: the envelope gets this code and message. */
	public static class ApiError extends RuntimeException {
		public final int code;

		public ApiError(int code, String msg) {
			super(msg == null ? "" : msg);
			this.code = code;
		}

		public ApiError(int code) {
			this(code, "");
		}
	}

	/** A multipart file part. */
	public static class Part {
		public String filename, contentType;
		public byte[] bytes;
	}

	public final String method, path;
	public final Map<String, String> p = new LinkedHashMap<>();
	public final Map<String, Part> files = new HashMap<>();
	public final State s;
	/** caller uid (from access_token), or null */
	public String me;

	public Req(State s, String method, String path) {
		this.s = s;
		this.method = method;
		this.path = path;
	}

	public String str(String k) {
		String v = p.get(k);
		return v == null ? null : v.trim();
	}

	/** Non-empty value or 10001. */
	public String need(String k) {
		String v = str(k);
		if (v == null || v.isEmpty()) {
			throw new ApiError(10001, "缺少参数 " + k);
		}
		return v;
	}

	public int i(String k, int def) {
		String v = str(k);
		if (v == null || v.isEmpty()) {
			return def;
		}
		try {
			return (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new ApiError(10001, "参数错误 " + k);
		}
	}

	public double d(String k) {
		String v = str(k);
		if (v == null || v.isEmpty()) {
			return 0;
		}
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new ApiError(10001, "参数错误 " + k);
		}
	}

	public double lat() {
		return d("latitude");
	}

	public double lon() {
		return d("longitude");
	}

	public boolean hasLL() {
		return lat() != 0 || lon() != 0;
	}

	/** The caller's uid; 10003 when not logged in. */
	public String uid() {
		if (me == null) {
			throw new ApiError(10003, "请先登录");
		}
		return me;
	}

	public State.User user() {
		return s.user(uid());
	}

	/** A verify code sent as int or string ("012345" → 12345); -1 if unreadable. */
	public long code(String k) {
		String v = str(k);
		try {
			return v == null ? -1 : Long.parseLong(v);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---- parsing ----

	public void parseUrlEncoded(String q) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			String v = eq < 0 ? "" : kv.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	public void parseBody(String contentType, byte[] body) {
		if (body == null || body.length == 0) {
			return;
		}
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (ct.startsWith("multipart/")) {
			String boundary = null;
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("boundary=")) {
					boundary = part.substring(9).replace("\"", "");
				}
			}
			if (boundary != null) {
				parseMultipart(boundary, body);
			}
		} else {
			parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(String boundary, byte[] body) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next - 2; // CRLF before the delimiter
			byte[] crlf2 = {'\r', '\n', '\r', '\n'};
			int hEnd = indexOf(body, crlf2, start);
			if (hEnd < 0 || hEnd > end) {
				pos = next;
				continue;
			}
			String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(body, hEnd + 4, Math.max(0, end - hEnd - 4));
			String name = null, filename = null, type = null;
			for (String h : headers.split("\r\n")) {
				String lower = h.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = attr(h, "name");
					filename = attr(h, "filename");
				} else if (lower.startsWith("content-type:")) {
					type = h.substring(13).trim();
				}
			}
			if (name != null) {
				boolean text = filename == null && (type == null || type.toLowerCase().startsWith("text/"));
				if (text) {
					p.put(name, content.toString(StandardCharsets.UTF_8));
				} else {
					Part part = new Part();
					part.filename = filename;
					part.contentType = type;
					part.bytes = content.toByteArray();
					files.put(name, part);
				}
			}
			pos = next;
		}
	}

	private static String attr(String header, String key) {
		for (String seg : header.split(";")) {
			seg = seg.trim();
			if (seg.startsWith(key + "=")) {
				return seg.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
