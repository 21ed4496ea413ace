package com.garretix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretix.server.Req.ApiError;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * IM socket of the backend stand-in, on 127.0.0.1, sharing {@link State} with
 * the HTTP API. Frames: 0xFE, int32 big-endian length, UTF-8 JSON; stray 0xFC/0xFD skipped.
 * <pre>
 * ImServer im = new ImServer(state); im.start(); backend.setImPort(im.port()); ... im.stop();
 * </pre>
 * State is read and changed under {@code synchronized (state)}, like the HTTP side. Frames are
 * queued to a connection's writer thread under that lock, so each client sees them in state order.
 */
public class ImServer {

	/** not checked in (also: unknown access_token) */
	public static final int NOT_CHECKED_IN = 10012;
	private static final int PARAMETER_ERROR = 10001;
	private static final int USER_NOT_EXIST = 20009;
	private static final int RELATION_NOT_EXIST = 50001;
	private static final int NO_MSG_CONTENT = 50002;

	/** a larger length is not a client frame: the connection is dropped */
	private static final int MAX_FRAME = 64 * 1024 * 1024;
	private static final JSONObject CLOSE = new JSONObject();

	public final State state;

	private final int wantedPort;
	private ServerSocket server;
	private Thread acceptThread;
	private final Set<Conn> conns = new CopyOnWriteArraySet<>();
	/** uid → its checked-in connection (the newest) */
	private final Map<String, Conn> online = new HashMap<>();
	/** uid → /im/message frames waiting for its next checkin, oldest first */
	private final Map<String, List<JSONObject>> offline = new HashMap<>();

	public ImServer(State state) {
		this(state, 0);
	}

	public ImServer(State state, int port) {
		this.state = state;
		this.wantedPort = port;
	}

	// ---- lifecycle ----

	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort));
		final ServerSocket ss = server;
		acceptThread = new Thread(() -> accept(ss), "im-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
		log("listening on 127.0.0.1:" + port());
	}

	public synchronized void stop() {
		if (server == null) {
			return;
		}
		try {
			server.close();
		} catch (IOException ignored) {
		}
		server = null;
		for (Conn c : conns) {
			c.close();
		}
		synchronized (state) {
			online.clear();
		}
	}

	public synchronized int port() {
		return server == null ? wantedPort : server.getLocalPort();
	}

	/** Whether uid has a checked-in connection. */
	public boolean isOnline(String uid) {
		synchronized (state) {
			return online.containsKey(uid);
		}
	}

	private void accept(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				s.setTcpNoDelay(true);
				Conn c = new Conn(s);
				conns.add(c);
				c.begin();
			} catch (IOException e) {
				if (!ss.isClosed()) {
					log("accept: " + e);
				}
			}
		}
	}

	// ---- calls from the HTTP side ----

	/**
	 * Sends {action:"/im/push", data} to uid if online ({type 21 follow, 31 comment, 32 reply,
	 * 33 @, 99 logout; badage, created, body, targetid}); created (s) is filled when missing.
	 * Returns whether it went out: pushes are not queued.
	 */
	public boolean push(String uid, JSONObject data) {
		synchronized (state) {
			Conn c = online.get(uid);
			if (c == null) {
				return false;
			}
			JSONObject d = data == null ? new JSONObject() : (JSONObject) data.clone();
			if (!d.containsKey("created")) {
				d.put("created", State.now());
			}
			c.send(frame("/im/push", newSn(), 0, null, d));
			return true;
		}
	}

	/**
	 * A membership change made elsewhere (group/create, BackendServer.GroupListener): stores and
	 * fans out the type-2 messages, "left" to those still in it, "joined" to all but uid (who got
	 * the group JSON after joining).
	 */
	public void groupEvent(String uid, State.Group left, State.Group joined) {
		synchronized (state) {
			if (left != null && left != joined) {
				memberEvent(left, uid, 0, null);
			}
			if (joined != null) {
				memberEvent(joined, uid, 1, uid);
			}
		}
	}

	// ---- frames in ----

	private void onFrame(Conn c, String body) {
		if (body.equals("heartbeat") || !body.startsWith("{")) {
			return;
		}
		JSONObject jo;
		try {
			jo = JSON.parseObject(body);
		} catch (RuntimeException e) {
			log("bad json: " + e.getMessage());
			return;
		}
		String action = jo.getString("action");
		if (action == null) {
			return;
		}
		String sn = jo.getString("sn");
		JSONObject data = jo.getJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		synchronized (state) {
			try {
				switch (action) {
				case "/im/checkin":
					checkin(c, sn, data);
					break;
				case "/im/send":
					imSend(c, sn, data);
					break;
				case "/im/notify":
					// receipt {msgid, uid, type 2}: nothing to do
					break;
				case "/group/join":
					groupJoin(c, sn, data);
					break;
				case "/group/send":
					groupSend(c, sn, data);
					break;
				case "/group/quit":
				case "/group/subscribe":
				case "/group/unsubscribe":
					if (c.uid == null) {
						// held until this connection checks in; the client ignores these replies
						c.held.add(jo);
					} else {
						groupOther(c, action, sn, data);
					}
					break;
				default:
					log("unknown action " + action);
					break;
				}
			} catch (ApiError e) {
				c.send(frame(action, sn, e.code, e.getMessage(), null));
			}
			log(action + " from " + (c.uid == null ? "-" : c.uid));
		}
	}

	private void checkin(Conn c, String sn, JSONObject data) {
		String token = data.getString("access_token");
		String uid = state.uidOfToken(token);
		State.User u = state.user(uid);
		if (u == null) {
			throw new ApiError(NOT_CHECKED_IN, "access_token 无效");
		}
		if (data.containsKey("latitude") && data.containsKey("longitude")) {
			u.lat = data.getDoubleValue("latitude");
			u.lon = data.getDoubleValue("longitude");
		}
		if (c.uid != null && !c.uid.equals(uid) && online.get(c.uid) == c) {
			online.remove(c.uid);
		}
		c.uid = uid;
		Conn old = online.put(uid, c);
		if (old != null && old != c) {
			// logged in elsewhere: the older connection is told and unbound (the client closes it)
			old.uid = null;
			JSONObject d = new JSONObject();
			d.put("type", 99);
			old.send(frame("/im/notify", newSn(), 0, null, d));
		}
		JSONObject d = new JSONObject();
		d.put("access_token", token);
		c.send(frame("/im/checkin", sn, 0, null, d));
		List<JSONObject> queued = offline.remove(uid);
		if (queued != null) {
			for (JSONObject f : queued) {
				c.send(f);
			}
		}
		List<JSONObject> held = new ArrayList<>(c.held);
		c.held.clear();
		for (JSONObject jo : held) {
			JSONObject hd = jo.getJSONObject("data");
			groupOther(c, jo.getString("action"), jo.getString("sn"), hd == null ? new JSONObject() : hd);
		}
	}

	private String me(Conn c) {
		if (c.uid == null) {
			throw new ApiError(NOT_CHECKED_IN, "未登录");
		}
		return c.uid;
	}

	/** 1:1 message: data.uid is the peer; ack to the sender, /im/message to the peer (or queued). */
	private void imSend(Conn c, String sn, JSONObject data) {
		String me = me(c);
		String to = data.getString("uid");
		if (to == null || to.isEmpty()) {
			throw new ApiError(PARAMETER_ERROR, "");
		}
		if (state.user(to) == null) {
			throw new ApiError(USER_NOT_EXIST, "");
		}
		if (state.blockedEither(me, to)) {
			throw new ApiError(RELATION_NOT_EXIST, "");
		}
		int type = data.getIntValue("type");
		JSONObject content = data.getJSONObject("content");
		content = content == null ? new JSONObject() : (JSONObject) content.clone();
		if (type == 0 && isEmpty(content.getString("textmessage"))
				|| type == 1 && isEmpty(content.getString("image"))) {
			throw new ApiError(NO_MSG_CONTENT, "");
		}
		if (type == 1 && content.getJSONObject("size") == null) {
			// the client reads content.size unchecked for images
			content.put("size", new JSONObject());
		}
		String msgid = state.nextId();
		long created = State.now();
		JSONObject ack = new JSONObject(true);
		ack.put("msgid", msgid);
		ack.put("created", created);
		c.send(frame("/im/send", sn, 0, null, ack));
		// kept for user/strange_messages
		State.ChatMessage cm = new State.ChatMessage();
		cm.id = msgid;
		cm.from = me;
		cm.to = to;
		cm.type = type;
		cm.content = content;
		cm.created = created;
		state.chatMessages.add(cm);

		JSONObject m = new JSONObject(true);
		m.put("from", me);
		m.put("msgid", msgid);
		m.put("type", type);
		m.put("created", created);
		m.put("content", content);
		JSONObject f = frame("/im/message", newSn(), 0, null, m);
		Conn peer = online.get(to);
		if (peer != null) {
			peer.send(f);
		} else {
			offline.computeIfAbsent(to, k -> new ArrayList<>()).add(f);
		}
	}

	private State.Group group(JSONObject data) {
		String grpid = data.getString("grpid");
		if (isEmpty(grpid)) {
			grpid = data.getString("uid");
		}
		State.Group g = state.group(grpid);
		if (g == null) {
			throw new ApiError(PARAMETER_ERROR, "群组不存在");
		}
		return g;
	}

	/** One group per user: joining leaves the old one. The reply's status must be 2. */
	private void groupJoin(Conn c, String sn, JSONObject data) {
		String me = me(c);
		State.Group g = group(data);
		boolean already = g.members.containsKey(me);
		State.Group left = state.joinGroup(me, g);
		JSONObject d = new JSONObject(true);
		d.put("grpid", g.id);
		d.put("status", 2);
		c.send(frame("/group/join", sn, 0, null, d));
		if (left != null) {
			memberEvent(left, me, 0, null);
		}
		if (!already) {
			// the joiner hears it too: its member count was read before joining
			memberEvent(g, me, 1, null);
		}
	}

	/** Group text ({text}) or image ({image, size}); data.grpid = data.uid = group id. */
	private void groupSend(Conn c, String sn, JSONObject data) {
		String me = me(c);
		State.Group g = group(data);
		if (!g.members.containsKey(me)) {
			throw new ApiError(RELATION_NOT_EXIST, "未加入该群");
		}
		int type = data.getIntValue("type");
		JSONObject in = data.getJSONObject("content");
		if (in == null) {
			in = new JSONObject();
		}
		JSONObject content = new JSONObject(true);
		if (type == 0) {
			String text = in.getString("text");
			if (isEmpty(text)) {
				text = in.getString("textmessage");
			}
			if (isEmpty(text)) {
				throw new ApiError(NO_MSG_CONTENT, "");
			}
			content.put("text", text);
		} else if (type == 1) {
			if (isEmpty(in.getString("image"))) {
				throw new ApiError(NO_MSG_CONTENT, "");
			}
			content.put("image", in.getString("image"));
			JSONObject size = in.getJSONObject("size");
			content.put("size", size == null ? new JSONObject() : size);
		} else {
			throw new ApiError(PARAMETER_ERROR, "");
		}
		JSONObject m = state.addGroupMessage(g, me, type, content);
		JSONObject ack = new JSONObject(true);
		ack.put("grpid", g.id);
		ack.put("msgid", m.getString("msgid"));
		ack.put("created", m.getLongValue("created"));
		c.send(frame("/group/send", sn, 0, null, ack));
		fanOut(g, m, me, true);
	}

	/** /group/quit, /group/subscribe, /group/unsubscribe; replies {grpid}. */
	private void groupOther(Conn c, String action, String sn, JSONObject data) {
		String me = c.uid;
		State.Group g;
		try {
			g = group(data);
		} catch (ApiError e) {
			c.send(frame(action, sn, e.code, e.getMessage(), null));
			return;
		}
		switch (action) {
		case "/group/quit":
			if (g.members.containsKey(me)) {
				state.quitGroup(me);
				memberEvent(g, me, 0, null);
			}
			break;
		case "/group/subscribe":
			if (!g.members.containsKey(me)) {
				g.subscribers.add(me);
			}
			break;
		case "/group/unsubscribe":
			g.subscribers.remove(me);
			break;
		}
		JSONObject d = new JSONObject();
		d.put("grpid", g.id);
		c.send(frame(action, sn, 0, null, d));
	}

	// ---- frames out ----

	/** Stores a type-2 message (content {type: 1 joined, 0 left}, tinyuser = uid) and fans it out. */
	private void memberEvent(State.Group g, String uid, int in, String except) {
		JSONObject content = new JSONObject();
		content.put("type", in);
		fanOut(g, state.addGroupMessage(g, uid, 2, content), except, false);
	}

	/**
	 * /group/message (then, with notify, /group/notify {grpid, msgid, type 3}) to the members and
	 * subscribers online, but except.
	 */
	private void fanOut(State.Group g, JSONObject m, String except, boolean notify) {
		Set<String> to = new LinkedHashSet<>(g.members.keySet());
		to.addAll(g.subscribers);
		to.remove(except);
		JSONObject n = new JSONObject(true);
		n.put("grpid", g.id);
		n.put("msgid", m.getString("msgid"));
		n.put("type", 3);
		for (String uid : to) {
			Conn c = online.get(uid);
			if (c != null) {
				c.send(frame("/group/message", newSn(), 0, null, (JSONObject) m.clone()));
				if (notify) {
					c.send(frame("/group/notify", newSn(), 0, null, n));
				}
			}
		}
	}

	private static JSONObject frame(String action, String sn, int code, String errmsg, JSONObject data) {
		JSONObject j = new JSONObject(true);
		j.put("action", action);
		j.put("sn", sn);
		j.put("code", code);
		j.put("errmsg", errmsg == null ? "" : errmsg);
		j.put("timestamp", System.currentTimeMillis());
		j.put("data", data == null ? new JSONObject() : data);
		return j;
	}

	private final AtomicLong lastSn = new AtomicLong();

	/** sn of a frame the server starts: ms, unique */
	private String newSn() {
		long now = System.currentTimeMillis();
		return Long.toString(lastSn.updateAndGet(v -> Math.max(v + 1, now)));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static void log(String s) {
		System.out.println("[im] " + s);
	}

	// ---- connections ----

	/** One client socket: a reader thread and a writer thread fed by {@link #send}. */
	private class Conn {
		final Socket socket;
		final LinkedBlockingQueue<JSONObject> out = new LinkedBlockingQueue<>();
		/** uid after checkin; guarded by state */
		String uid;
		/** quit/subscribe/unsubscribe frames sent before checkin */
		final List<JSONObject> held = new ArrayList<>();

		Conn(Socket socket) {
			this.socket = socket;
		}

		void begin() {
			Thread r = new Thread(this::read, "im-read");
			Thread w = new Thread(this::write, "im-write");
			r.setDaemon(true);
			w.setDaemon(true);
			r.start();
			w.start();
		}

		void send(JSONObject frame) {
			out.add(frame);
		}

		void close() {
			out.add(CLOSE);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		private void read() {
			try (InputStream raw = socket.getInputStream()) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
				while (true) {
					int b = in.read();
					if (b < 0) {
						break;
					}
					if (b == 0xFD || b == 0xFC) {
						continue;
					}
					if (b != 0xFE) {
						// not a frame start: drop what has arrived, as the client's decoder does
						in.skipBytes(in.available());
						continue;
					}
					int len = in.readInt();
					if (len < 0) {
						in.skipBytes(in.available());
						continue;
					}
					if (len > MAX_FRAME) {
						log("frame of " + len + " bytes: closing");
						break;
					}
					byte[] body = new byte[len];
					in.readFully(body);
					onFrame(this, new String(body, StandardCharsets.UTF_8));
				}
			} catch (EOFException ignored) {
			} catch (IOException e) {
				if (!socket.isClosed()) {
					log("read: " + e);
				}
			} finally {
				gone();
			}
		}

		private void write() {
			try {
				OutputStream os = socket.getOutputStream();
				while (true) {
					JSONObject f = out.take();
					if (f == CLOSE) {
						break;
					}
					byte[] b = f.toJSONString().getBytes(StandardCharsets.UTF_8);
					byte[] buf = new byte[5 + b.length];
					buf[0] = (byte) 0xFE;
					buf[1] = (byte) (b.length >>> 24);
					buf[2] = (byte) (b.length >>> 16);
					buf[3] = (byte) (b.length >>> 8);
					buf[4] = (byte) b.length;
					System.arraycopy(b, 0, buf, 5, b.length);
					os.write(buf);
					os.flush();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (IOException e) {
				if (!socket.isClosed()) {
					log("write: " + e);
				}
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}

		/** Socket closed: unbind. Queued frames not yet written are lost, as on a real drop. */
		private void gone() {
			conns.remove(this);
			synchronized (state) {
				if (uid != null && online.get(uid) == this) {
					online.remove(uid);
				}
				uid = null;
			}
			close();
		}
	}
}
