package com.garretix.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretix.AppHost;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The other user's IM client in a test: a raw socket to the stand-in's IM server speaking the
 * wire format (0xFE, int32 big-endian length, UTF-8 JSON); in the protocol tests also the server
 * end of the app's socket. Frames it receives queue up for {@link #next}.
 */
public class ImClient implements AutoCloseable {
	private final Socket socket;
	private final OutputStream out;
	private final LinkedBlockingQueue<JSONObject> in = new LinkedBlockingQueue<>();
	private long sn = System.currentTimeMillis();

	/** A connection to the stand-in's IM server. */
	public ImClient() throws IOException {
		this(new Socket("127.0.0.1", AppHost.server.im.port()));
	}

	/** Either end of a connection: to a server, or one a test's ServerSocket accepted from the app. */
	public ImClient(Socket socket) throws IOException {
		this.socket = socket;
		socket.setTcpNoDelay(true);
		out = socket.getOutputStream();
		Thread reader = new Thread(this::read, "im-client");
		reader.setDaemon(true);
		reader.start();
	}

	/** A client checked in with token; fails unless the server accepts it. */
	public static ImClient checkedIn(String token) throws IOException {
		ImClient c = new ImClient();
		JSONObject data = new JSONObject();
		data.put("access_token", token);
		String sn = c.send("/im/checkin", data);
		JSONObject reply = c.next("/im/checkin");
		if (reply == null || reply.getIntValue("code") != 0 || !sn.equals(reply.getString("sn")))
			throw new IllegalStateException("checkin: " + reply);
		return c;
	}

	/** Sends {action, sn, timestamp, data} and returns its sn. */
	public synchronized String send(String action, JSONObject data) throws IOException {
		String s = Long.toString(++sn);
		JSONObject f = new JSONObject(true);
		f.put("action", action);
		f.put("sn", s);
		f.put("timestamp", System.currentTimeMillis());
		f.put("data", data);
		raw(frame(f.toJSONString().getBytes(StandardCharsets.UTF_8)));
		return s;
	}

	/** A server's frame: {action, sn, code, errmsg, timestamp, data}. */
	public synchronized void reply(String action, String sn, int code, JSONObject data) throws IOException {
		JSONObject f = new JSONObject(true);
		f.put("action", action);
		f.put("sn", sn);
		f.put("code", code);
		f.put("errmsg", "");
		f.put("timestamp", System.currentTimeMillis());
		f.put("data", data == null ? new JSONObject() : data);
		raw(frame(f.toJSONString().getBytes(StandardCharsets.UTF_8)));
	}

	public synchronized void raw(byte[] bytes) throws IOException {
		out.write(bytes);
		out.flush();
	}

	public static byte[] frame(byte[] body) {
		byte[] b = new byte[5 + body.length];
		b[0] = (byte) 0xFE;
		b[1] = (byte) (body.length >>> 24);
		b[2] = (byte) (body.length >>> 16);
		b[3] = (byte) (body.length >>> 8);
		b[4] = (byte) body.length;
		System.arraycopy(body, 0, b, 5, body.length);
		return b;
	}

	/**
	 * The next received frame with this action (others before it are dropped), or null after 5 s.
	 * The main looper runs meanwhile, so the app goes on working.
	 */
	public JSONObject next(String action) {
		JSONObject[] got = new JSONObject[1];
		AppHost.idleUntil(() -> {
			for (JSONObject f; (f = in.poll()) != null;) {
				if (action.equals(f.getString("action"))) {
					got[0] = f;
					return true;
				}
			}
			return false;
		}, 5000);
		return got[0];
	}

	/** Frames received and not yet taken. */
	public LinkedBlockingQueue<JSONObject> received() {
		return in;
	}

	private void read() {
		try {
			DataInputStream din = new DataInputStream(socket.getInputStream());
			while (true) {
				if (din.readUnsignedByte() != 0xFE)
					continue;
				byte[] body = new byte[din.readInt()];
				din.readFully(body);
				in.add(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
			}
		} catch (IOException ignored) {
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
