package com.garretix.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * In-memory state of the backend stand-in, shared by the HTTP API and the IM socket server.
 * Every access goes through {@code synchronized (state)}: the HTTP handlers hold the lock for a
 * whole request, the IM side must do the same.
 */
public class State {

	// ---- model ----

	public static class Device {
		public String token, udid, model;
	}

	public static class User {
		public String id, phone, password, name, avatar, mind;
		/** own invite code; uid of the user whose code was given at register, or null */
		public String invitecode, inviter;
		public int country, sex;
		public long created, logined;
		public double lat, lon;
		/** notify, sound, conceal, savephoto, stranger, praise, comment, follow, atme, chat */
		public final Map<String, Integer> settings = new LinkedHashMap<>();
	}

	public static class Comment {
		public String id, statusId, uid, referUid, content;
		public long created;
	}

	public static class Status {
		public String id, uid, content, picture, areaId, exif;
		public double lat, lon;
		public int conceal, views;
		public long created;
		public float aspect = 1f;
		public final List<String> tags = new ArrayList<>();
		/** uid → praise time (s), in praise order */
		public final LinkedHashMap<String, Long> praisers = new LinkedHashMap<>();
		/** oldest first */
		public final List<Comment> comments = new ArrayList<>();
		public final Set<String> averses = new LinkedHashSet<>();
	}

	/** Seeded area (a region) or AOI (a place); the same fields. */
	public static class Place {
		public final String id, name;
		public final double lat, lon;

		public Place(String id, String name, double lat, double lon) {
			this.id = id;
			this.name = name;
			this.lat = lat;
			this.lon = lon;
		}
	}

	public static class Group {
		public String id, aoiId, name, cover, creator;
		public long created;
		/** uid → joined (s), join order */
		public final LinkedHashMap<String, Long> members = new LinkedHashMap<>();
		/** non-members viewing the group */
		public final Set<String> subscribers = new LinkedHashSet<>();
		/** GroupMessage JSON {msgid, grpid, tinyuser, created, type, content}, oldest first */
		public final List<JSONObject> messages = new ArrayList<>();
	}

	/** type 0 follow, 1 praise, 2 comment, 3 reply, 4 @, 99 system notice (no fromUid) */
	public static class Notify {
		public String id, uid, fromUid, statusId, content;
		public int type;
		public long created;
	}

	/** type 0 follow (users), 1 praise, 2 comment (content), 5 new status (statuses) */
	public static class Feed {
		public String id, actor, content;
		public int type;
		public long created;
		public final List<String> statusIds = new ArrayList<>();
		public final List<String> userIds = new ArrayList<>();
	}

	/** A 1:1 IM message (ImServer): type 0 text ({textmessage}), 1 image ({image, size}). */
	public static class ChatMessage {
		public String id, from, to;
		public int type;
		public JSONObject content;
		public long created;
	}

	public static class Image {
		public String id, contentType;
		public byte[] bytes;
	}

	/** Sends an /im/push to uid if online (the IM server); returns whether it went out. */
	public interface Pusher {
		boolean push(String uid, JSONObject data);
	}

	public volatile Pusher pusher;

	// ---- data ----

	private final AtomicLong ids = new AtomicLong(10000);
	private final SecureRandom random = new SecureRandom();

	public final Map<String, Device> devices = new HashMap<>();
	/** access_token → uid */
	public final Map<String, String> tokens = new HashMap<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	/** from → (to → time s), in order */
	public final Map<String, LinkedHashMap<String, Long>> follows = new HashMap<>();
	public final Map<String, LinkedHashMap<String, Long>> excludes = new HashMap<>();
	public final Map<String, LinkedHashMap<String, Long>> blocks = new HashMap<>();
	/** uid → favourite area ids, newest last */
	public final Map<String, List<String>> favorites = new HashMap<>();
	/** newest last */
	public final List<Status> statuses = new ArrayList<>();
	public final List<Notify> notifies = new ArrayList<>();
	public final List<Feed> feeds = new ArrayList<>();
	/** 1:1 messages, oldest first */
	public final List<ChatMessage> chatMessages = new ArrayList<>();
	public final List<Place> areas = new ArrayList<>();
	public final List<Place> aois = new ArrayList<>();
	public final Map<String, Group> groups = new LinkedHashMap<>();
	/** seeded cover sections: name → cover image ids */
	public final Map<String, List<String>> coverSections = new LinkedHashMap<>();
	public final Map<String, Image> images = new HashMap<>();
	/** "type:country:phone" (or "change:uid") → code */
	public final Map<String, Integer> verifyCodes = new HashMap<>();
	public final Map<String, Long> verifyAsked = new HashMap<>();
	/** uid → encrypted new phone waiting for its code */
	public final Map<String, String> pendingPhones = new HashMap<>();
	public final List<JSONObject> feedbacks = new ArrayList<>();
	public final List<JSONObject> complaints = new ArrayList<>();
	public final List<JSONObject> logs = new ArrayList<>();
	/** newest published app build (sys/upgrade): ver, type (1 forced), osver, url, notify, changelog; null = none */
	public JSONObject release;

	public volatile int lastVerifyCode;

	// ---- ids, time ----

	public String nextId() {
		return Long.toString(ids.incrementAndGet());
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public String randomToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	public byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	/** A new random 6-digit code, also kept in lastVerifyCode. */
	public int newVerifyCode() {
		int code = 100000 + random.nextInt(900000);
		lastVerifyCode = code;
		return code;
	}

	// ---- users, tokens ----

	public User user(String uid) {
		return uid == null ? null : users.get(uid);
	}

	public String uidOfToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	public User byPhone(int country, String phone) {
		for (User u : users.values()) {
			if (u.country == country && u.phone != null && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone != null && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public User byName(String name) {
		for (User u : users.values()) {
			if (u.name != null && u.name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	public String login(User u) {
		String token = randomToken();
		tokens.put(token, u.id);
		u.logined = now();
		return token;
	}

	// ---- relations ----

	private static LinkedHashMap<String, Long> rel(Map<String, LinkedHashMap<String, Long>> m, String from) {
		return m.computeIfAbsent(from, k -> new LinkedHashMap<>());
	}

	public boolean has(Map<String, LinkedHashMap<String, Long>> m, String from, String to) {
		LinkedHashMap<String, Long> s = m.get(from);
		return s != null && s.containsKey(to);
	}

	public void put(Map<String, LinkedHashMap<String, Long>> m, String from, String to) {
		LinkedHashMap<String, Long> s = rel(m, from);
		s.remove(to);
		s.put(to, now());
	}

	public void remove(Map<String, LinkedHashMap<String, Long>> m, String from, String to) {
		LinkedHashMap<String, Long> s = m.get(from);
		if (s != null) {
			s.remove(to);
		}
	}

	/** Targets of from, newest first. */
	public List<String> targets(Map<String, LinkedHashMap<String, Long>> m, String from) {
		List<String> list = new ArrayList<>();
		LinkedHashMap<String, Long> s = m.get(from);
		if (s != null) {
			list.addAll(s.keySet());
		}
		java.util.Collections.reverse(list);
		return list;
	}

	/** Sources pointing at to, newest first. */
	public List<String> sources(Map<String, LinkedHashMap<String, Long>> m, String to) {
		List<Map.Entry<String, Long>> es = new ArrayList<>();
		for (Map.Entry<String, LinkedHashMap<String, Long>> e : m.entrySet()) {
			Long t = e.getValue().get(to);
			if (t != null) {
				es.add(Map.entry(e.getKey(), t));
			}
		}
		es.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		List<String> list = new ArrayList<>();
		for (Map.Entry<String, Long> e : es) {
			list.add(e.getKey());
		}
		return list;
	}

	/** relstat of other as seen by me: 0 none, 1 following, 2 followed by, 3 mutual, 4 blocking, 5 blocked by, 6 both. */
	public int relstat(String me, String other) {
		if (me == null || other == null || me.equals(other)) {
			return 0;
		}
		boolean blocking = has(blocks, me, other), blocked = has(blocks, other, me);
		if (blocking && blocked) {
			return 6;
		}
		if (blocking) {
			return 4;
		}
		if (blocked) {
			return 5;
		}
		boolean f = has(follows, me, other), fb = has(follows, other, me);
		return f && fb ? 3 : f ? 1 : fb ? 2 : 0;
	}

	public boolean blockedEither(String a, String b) {
		return a != null && b != null && (has(blocks, a, b) || has(blocks, b, a));
	}

	// ---- statuses ----

	public Status status(String id) {
		if (id == null) {
			return null;
		}
		for (Status s : statuses) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** Whether viewer (may be null) sees s in lists; an author's excludes do not see their statuses. */
	public boolean visible(Status s, String viewer) {
		if (viewer == null || viewer.equals(s.uid)) {
			return true;
		}
		return !s.averses.contains(viewer) && !has(excludes, s.uid, viewer) && !blockedEither(viewer, s.uid);
	}

	public int statusCount(String uid) {
		int n = 0;
		for (Status s : statuses) {
			if (s.uid.equals(uid)) {
				n++;
			}
		}
		return n;
	}

	public int praisesReceived(String uid) {
		int n = 0;
		for (Status s : statuses) {
			if (s.uid.equals(uid)) {
				n += s.praisers.size();
			}
		}
		return n;
	}

	public int areaStatusCount(String areaId) {
		int n = 0;
		for (Status s : statuses) {
			if (areaId.equals(s.areaId)) {
				n++;
			}
		}
		return n;
	}

	// ---- notifies, feeds ----

	public void notify(String to, String from, int type, String statusId, String content) {
		if (to == null || to.equals(from) || users.get(to) == null) {
			return;
		}
		Notify n = new Notify();
		n.id = nextId();
		n.uid = to;
		n.fromUid = from;
		n.type = type;
		n.statusId = statusId;
		n.content = content;
		n.created = now();
		notifies.add(n);
		// /im/push: none for praise, nor when the user's setting is 0
		Pusher p = pusher;
		String key = type == 0 ? "follow" : type == 4 ? "atme" : "comment";
		if (p != null && type != 1 && users.get(to).settings.getOrDefault(key, 1) != 0) {
			int badage = 0;
			for (Notify x : notifies) {
				if (x.uid.equals(to)) {
					badage++;
				}
			}
			User f = users.get(from);
			JSONObject d = new JSONObject(true);
			d.put("type", new int[]{21, 0, 31, 32, 33}[type]);
			d.put("badage", badage);
			d.put("created", n.created);
			d.put("body", (f == null ? "" : f.name) + new String[]{" 关注了你", "", " 评论了你", " 回复了你", " 提到了你"}[type]);
			d.put("targetid", type == 0 ? from : statusId);
			p.push(to, d);
		}
	}

	public Feed feed(String actor, int type, String content) {
		Feed f = new Feed();
		f.id = nextId();
		f.actor = actor;
		f.type = type;
		f.content = content;
		f.created = now();
		feeds.add(f);
		return f;
	}

	// ---- places ----

	public Place area(String id) {
		for (Place p : areas) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	public Place aoi(String id) {
		for (Place p : aois) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	public static Place nearest(Collection<Place> places, double lat, double lon) {
		Place best = null;
		double bd = Double.MAX_VALUE;
		for (Place p : places) {
			double d = km(lat, lon, p.lat, p.lon);
			if (d < bd) {
				bd = d;
				best = p;
			}
		}
		return best;
	}

	/** Great-circle distance in km. */
	public static double km(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	// ---- groups (shared with the IM server) ----

	public Group group(String id) {
		return id == null ? null : groups.get(id);
	}

	public Group groupOfAoi(String aoiId) {
		for (Group g : groups.values()) {
			if (g.aoiId.equals(aoiId)) {
				return g;
			}
		}
		return null;
	}

	/** The group uid is a member of (one at most), or null. */
	public Group groupOf(String uid) {
		for (Group g : groups.values()) {
			if (g.members.containsKey(uid)) {
				return g;
			}
		}
		return null;
	}

	/** Makes uid a member of g (leaving any other group); returns the group left, or null. */
	public Group joinGroup(String uid, Group g) {
		Group old = groupOf(uid);
		if (old == g) {
			return null;
		}
		if (old != null) {
			old.members.remove(uid);
		}
		g.subscribers.remove(uid);
		g.members.put(uid, now());
		return old;
	}

	/** Removes uid from its group; returns that group, or null. */
	public Group quitGroup(String uid) {
		Group g = groupOf(uid);
		if (g != null) {
			g.members.remove(uid);
		}
		return g;
	}

	/** {_id, name, sex, avatar} of uid, as group messages carry it. */
	public JSONObject tinyUser(String uid) {
		JSONObject j = new JSONObject();
		User u = user(uid);
		j.put("_id", uid);
		if (u != null) {
			j.put("name", u.name);
			j.put("sex", u.sex);
			j.put("avatar", u.avatar);
		}
		return j;
	}

	/**
	 * Stores a group message. type 0 text ({text}), 1 image ({image, size{w,h}}), 2 join/quit
	 * ({type: 1 in, 0 out}).
	 */
	public JSONObject addGroupMessage(Group g, String uid, int type, JSONObject content) {
		JSONObject m = new JSONObject();
		m.put("msgid", nextId());
		m.put("grpid", g.id);
		m.put("tinyuser", tinyUser(uid));
		m.put("created", now());
		m.put("type", type);
		m.put("content", content == null ? new JSONObject() : content);
		g.messages.add(m);
		return m;
	}

	// ---- images ----

	public Image putImage(byte[] bytes, String contentType) {
		Image im = new Image();
		im.id = nextId();
		im.bytes = bytes;
		im.contentType = contentType;
		images.put(im.id, im);
		return im;
	}
}
