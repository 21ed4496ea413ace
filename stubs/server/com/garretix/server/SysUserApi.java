package com.garretix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretix.server.Req.ApiError;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** sys/* and user/* endpoints. */
class SysUserApi {

	static final String[] SETTINGS = {"notify", "sound", "conceal", "savephoto", "stranger", "praise", "comment", "follow", "atme", "chat"};

	static void register(BackendServer srv) {
		State s = srv.state;

		// ---- sys ----
		srv.route("GET", "sys/config", r -> {
			String base = srv.baseUrl();
			JSONObject d = new JSONObject(true);
			d.put("storeurl", "");
			d.put("beta", 0);
			JSONObject hosts = new JSONObject(true);
			hosts.put("api", base);
			hosts.put("push", "127.0.0.1:" + srv.imPort);
			hosts.put("image", base);
			hosts.put("upload", base);
			d.put("hosts", hosts);
			JSONObject urls = new JSONObject(true);
			urls.put("privacy", base + "pages/privacy");
			urls.put("terms", base + "pages/terms");
			urls.put("contact", base + "pages/contact");
			d.put("urls", urls);
			d.put("shares", new JSONArray());
			return d;
		});
		srv.route("POST", "sys/device_token", r -> {
			State.Device dev = new State.Device();
			dev.token = s.randomToken();
			dev.udid = r.str("udid");
			dev.model = r.str("model");
			s.devices.put(dev.token, dev);
			Base64.Encoder b64 = Base64.getEncoder();
			JSONObject d = new JSONObject(true);
			d.put("device_token", dev.token);
			d.put("safeseed", b64.encodeToString(s.randomBytes(16)));
			d.put("pkeyb", b64.encodeToString(s.randomBytes(16)));
			d.put("xxtea", b64.encodeToString(s.randomBytes(16)));
			return d;
		});
		srv.route("GET", "sys/upgrade", r -> {
			// the published build if newer than the caller's ver; else empty data (up to date)
			JSONObject rel = s.release;
			if (rel == null || rel.getIntValue("ver") <= r.i("ver", 0)) {
				return new JSONObject();
			}
			return rel;
		});
		for (String[] log : new String[][]{{"sys/push_token", "pushtoken"}, {"sys/log", "log"},
				{"sys/event_log", "events"}, {"sys/crash_log", "crashs"}}) {
			srv.route("POST", log[0], r -> {
				JSONObject e = new JSONObject(true);
				e.put("path", log[0]);
				e.put("uid", r.me);
				e.put("value", r.str(log[1]));
				s.logs.add(e);
				return new JSONObject();
			});
		}

		// ---- account ----
		srv.route("GET", "user/verify_code", r -> {
			int type = r.i("type", 0), country = r.i("country", 0);
			String phone = r.need("phone");
			State.User u = s.byPhone(country, phone);
			if (type == 0 && u != null) {
				throw new ApiError(20011);
			}
			if (type != 0 && u == null) {
				throw new ApiError(20006);
			}
			String key = type + ":" + country + ":" + phone;
			issueCode(srv, key);
			JSONObject d = new JSONObject();
			d.put("expired", State.now() + 600);
			return d;
		});
		srv.route("POST", "user/verify_code", r -> {
			checkCode(s, r.i("type", 0) + ":" + r.i("country", 0) + ":" + r.need("phone"), r.code("verify_code"));
			return new JSONObject();
		});
		srv.route("POST", "user/register", r -> {
			int country = r.i("country", 0);
			String phone = r.need("phone");
			String key = "0:" + country + ":" + phone;
			checkCode(s, key, r.code("verify_code"));
			if (s.byPhone(country, phone) != null) {
				throw new ApiError(20011);
			}
			String name = r.str("name");
			checkName(s, name, null);
			// optional: the code of the user who invited this one
			String invitecode = r.str("invitecode");
			State.User inviter = null;
			if (invitecode != null && !invitecode.isEmpty()) {
				inviter = byInvitecode(s, invitecode);
				if (inviter == null) {
					throw new ApiError(10001, "邀请码无效");
				}
			}
			State.User u = new State.User();
			u.id = s.nextId();
			u.country = country;
			u.phone = phone;
			u.password = r.need("password");
			u.name = name;
			u.sex = r.i("sex", 0);
			u.mind = "";
			u.invitecode = newInvitecode(s);
			u.inviter = inviter == null ? null : inviter.id;
			u.created = State.now();
			for (String k : SETTINGS) {
				u.settings.put(k, "conceal".equals(k) ? 0 : 1);
			}
			s.users.put(u.id, u);
			s.verifyCodes.remove(key);
			String token = s.login(u);
			r.me = u.id;
			return userAndToken(r, u, token);
		});
		srv.route("POST", "user/login", r -> {
			State.User u = s.byPhone(r.i("country", 0), r.need("phone"));
			if (u == null) {
				throw new ApiError(20006);
			}
			if (!u.password.equals(r.str("password"))) {
				throw new ApiError(20007);
			}
			String token = s.login(u);
			r.me = u.id;
			return userAndToken(r, u, token);
		});
		srv.route("POST", "user/password_reset", r -> {
			int country = r.i("country", 0);
			String phone = r.need("phone");
			String key = "1:" + country + ":" + phone;
			checkCode(s, key, r.code("verify_code"));
			State.User u = s.byPhone(country, phone);
			if (u == null) {
				throw new ApiError(20006);
			}
			u.password = r.need("password");
			s.verifyCodes.remove(key);
			return new JSONObject();
		});
		srv.route("POST", "user/password_change", r -> {
			State.User u = r.user();
			if (!u.password.equals(r.str("password"))) {
				throw new ApiError(20008);
			}
			u.password = r.need("newpassword");
			return new JSONObject();
		});
		srv.route("POST", "user/logout", r -> {
			s.tokens.remove(r.str("access_token"));
			return new JSONObject();
		});
		srv.route("POST", "user/refresh_accesstoken", r -> {
			State.User u = r.user();
			s.tokens.remove(r.str("access_token"));
			JSONObject d = new JSONObject();
			d.put("access_token", s.login(u));
			d.put("expired", State.now() + 30L * 24 * 3600);
			return d;
		});
		srv.route("GET", "user/phone_changeverify", r -> {
			if (!r.user().password.equals(r.str("password"))) {
				throw new ApiError(20007);
			}
			return new JSONObject();
		});
		srv.route("GET", "user/phone_change", r -> {
			String uid = r.uid();
			String phone = r.need("phone");
			State.User other = s.byPhone(phone);
			if (other != null && !other.id.equals(uid)) {
				throw new ApiError(20011);
			}
			s.pendingPhones.put(uid, phone);
			issueCode(srv, "change:" + uid);
			JSONObject d = new JSONObject();
			d.put("expired", State.now() + 600);
			return d;
		});
		srv.route("POST", "user/phone_change", r -> {
			// phone comes plain here (required); the number set is the ciphertext kept from the GET
			State.User u = r.user();
			r.need("phone");
			checkCode(s, "change:" + u.id, r.code("verify_code"));
			String enc = s.pendingPhones.get(u.id);
			if (enc == null) {
				throw new ApiError(10001, "请先获取验证码");
			}
			State.User other = s.byPhone(enc);
			if (other != null && other != u) {
				throw new ApiError(20011);
			}
			u.phone = enc;
			u.country = r.i("country", u.country);
			s.pendingPhones.remove(u.id);
			s.verifyCodes.remove("change:" + u.id);
			return new JSONObject();
		});

		// ---- profile, settings ----
		srv.route("GET", "user/profile", r -> {
			String uid = r.str("uid"), name = r.str("name");
			State.User u;
			if (uid != null && !uid.isEmpty()) {
				u = s.user(uid);
			} else if (name != null && !name.isEmpty()) {
				u = s.byName(name);
			} else {
				u = r.user();
			}
			if (u == null) {
				throw new ApiError(20009);
			}
			JSONObject d = new JSONObject();
			d.put("userinfo", new Json(r).user(u));
			return d;
		});
		srv.route("POST", "user/profile", r -> {
			State.User u = r.user();
			String key = r.need("key"), value = r.str("value");
			switch (key) {
			case "name":
				checkName(s, value, u);
				u.name = value;
				break;
			case "avatar":
				u.avatar = value;
				break;
			case "mind":
				u.mind = value == null ? "" : value;
				break;
			case "sex":
				u.sex = r.i("value", u.sex);
				break;
			case "location":
				try {
					String[] ll = value.split(",");
					u.lat = Double.parseDouble(ll[0].trim());
					u.lon = Double.parseDouble(ll[1].trim());
				} catch (RuntimeException e) {
					throw new ApiError(10001, "位置格式错误");
				}
				break;
			default:
				throw new ApiError(20010);
			}
			return new JSONObject();
		});
		srv.route("GET", "user/settings", r -> {
			State.User u = r.user();
			JSONObject set = new JSONObject(true);
			for (String k : SETTINGS) {
				set.put(k, u.settings.getOrDefault(k, 0));
			}
			// the client reads notify from the key "settings"
			set.put("settings", u.settings.getOrDefault("notify", 0));
			JSONObject d = new JSONObject();
			d.put("settings", set);
			return d;
		});
		srv.route("POST", "user/settings", r -> {
			State.User u = r.user();
			for (String k : SETTINGS) {
				if (r.str(k) != null && !r.str(k).isEmpty()) {
					u.settings.put(k, r.i(k, 0));
				}
			}
			return new JSONObject();
		});

		// ---- relations ----
		srv.route("POST", "user/follow", r -> {
			String me = r.uid(), to = other(r, s);
			if (s.blockedEither(me, to)) {
				throw new ApiError(50001);
			}
			boolean fresh = !s.has(s.follows, me, to);
			s.put(s.follows, me, to);
			if (fresh) {
				s.notify(to, me, 0, null, null);
				s.feed(me, 0, null).userIds.add(to);
			}
			JSONObject d = new JSONObject();
			d.put("relateid", Integer.parseInt(s.nextId()));
			d.put("relstat", s.relstat(me, to));
			return d;
		});
		srv.route("DELETE", "user/follow", r -> {
			String me = r.uid(), to = other(r, s);
			s.remove(s.follows, me, to);
			s.feeds.removeIf(f -> f.type == 0 && me.equals(f.actor) && f.userIds.contains(to));
			return relstat(s, me, to);
		});
		srv.route("POST", "user/exclude", r -> {
			s.put(s.excludes, r.uid(), other(r, s));
			return new JSONObject();
		});
		srv.route("DELETE", "user/exclude", r -> {
			s.remove(s.excludes, r.uid(), other(r, s));
			return new JSONObject();
		});
		srv.route("POST", "user/block", r -> {
			String me = r.uid(), to = other(r, s);
			s.put(s.blocks, me, to);
			s.remove(s.follows, me, to);
			s.remove(s.follows, to, me);
			return new JSONObject();
		});
		srv.route("DELETE", "user/block", r -> {
			String me = r.uid(), to = other(r, s);
			s.remove(s.blocks, me, to);
			return relstat(s, me, to);
		});
		srv.route("GET", "user/follows", r -> userPage(r, s.targets(s.follows, owner(r, s))));
		srv.route("GET", "user/fans", r -> userPage(r, s.sources(s.follows, owner(r, s))));
		srv.route("GET", "user/excludes", r -> userPage(r, s.targets(s.excludes, r.uid())));
		srv.route("GET", "user/blocks", r -> userPage(r, s.targets(s.blocks, r.uid())));
		srv.route("GET", "user/invites", r -> {
			// users who registered with the caller's code, newest first
			String me = r.uid();
			List<String> ids = new ArrayList<>();
			for (State.User u : s.users.values()) {
				if (me.equals(u.inviter)) {
					ids.add(u.id);
				}
			}
			Collections.reverse(ids);
			return userPage(r, ids);
		});
		srv.route("GET", "user/find", r -> {
			String word = r.str("word");
			List<String> ids = new ArrayList<>();
			if (word != null && !word.isEmpty()) {
				String w = word.toLowerCase();
				for (State.User u : s.users.values()) {
					if (u.name != null && u.name.toLowerCase().contains(w) && !s.has(s.blocks, u.id, r.me)) {
						ids.add(u.id);
					}
				}
			}
			// no match: empty data, as the app's search protocols expect
			return ids.isEmpty() ? null : userPage(r, ids);
		});

		// ---- feeds, notifies, praises, areas ----
		srv.route("GET", "user/feeds", r -> {
			String me = r.uid();
			List<State.Feed> list = new ArrayList<>();
			for (State.Feed f : s.feeds) {
				if (s.has(s.follows, me, f.actor) && !s.blockedEither(me, f.actor)) {
					list.add(f);
				}
			}
			Collections.reverse(list);
			Json j = new Json(r);
			List<Object> out = new ArrayList<>();
			for (State.Feed f : Json.page(list, r.str("startid"), r.i("count", 24), f -> f.id)) {
				out.add(j.feed(f));
			}
			return Json.list(list.size(), out);
		});
		srv.route("GET", "user/notifys", r -> {
			List<State.Notify> list = notifies(s, r.uid());
			// type: 1 praises, 91 follows/comments/replies/@, 99 system notices; none: all but system
			int type = r.i("type", -1);
			list.removeIf(n -> !inClass(n, type));
			Json j = new Json(r);
			List<Object> out = new ArrayList<>();
			for (State.Notify n : Json.page(list, r.str("startid"), r.i("count", 24), n -> n.id)) {
				out.add(j.notify(n));
			}
			return Json.list(list.size(), out);
		});
		srv.route("DELETE", "user/notifys", r -> {
			String me = r.uid();
			int type = r.i("type", -1);
			s.notifies.removeIf(n -> n.uid.equals(me) && inClass(n, type));
			return new JSONObject();
		});
		srv.route("GET", "user/strange_messages", r -> {
			List<State.ChatMessage> list = strangeMessages(s, r.uid());
			Json j = new Json(r);
			List<Object> out = new ArrayList<>();
			for (State.ChatMessage m : Json.page(list, r.str("startid"), r.i("count", 50), m -> m.id)) {
				JSONObject e = new JSONObject(true);
				e.put("_id", m.id);
				e.put("user", j.user(m.from));
				e.put("type", m.type);
				JSONObject content = new JSONObject(true);
				if (m.type == 1) {
					content.put("image", m.content.getString("image"));
				} else {
					content.put("text", m.content.getString("textmessage"));
				}
				e.put("content", content);
				e.put("created", m.created);
				out.add(e);
			}
			return Json.list(list.size(), out);
		});
		srv.route("DELETE", "user/strange_messages", r -> {
			s.chatMessages.removeAll(strangeMessages(s, r.uid()));
			return new JSONObject();
		});
		srv.route("GET", "user/new_notifys", r -> {
			long after = r.code("startid");
			int n = 0;
			for (State.Notify x : notifies(s, r.uid())) {
				if (Long.parseLong(x.id) > after) {
					n++;
				}
			}
			JSONObject d = new JSONObject();
			d.put("notifys", n);
			return d;
		});
		srv.route("GET", "user/praises", r -> {
			String me = r.uid();
			List<State.Status> list = new ArrayList<>();
			for (State.Status st : s.statuses) {
				if (st.praisers.containsKey(me)) {
					list.add(st);
				}
			}
			list.sort((a, b) -> Long.compare(b.praisers.get(me), a.praisers.get(me)));
			return StatusApi.statusPage(r, list);
		});
		srv.route("GET", "user/areas", r -> {
			List<String> ids = new ArrayList<>(s.favorites.getOrDefault(r.uid(), new ArrayList<>()));
			Collections.reverse(ids);
			Json j = new Json(r);
			List<Object> out = new ArrayList<>();
			for (String id : Json.page(ids, r.str("startid"), r.i("count", 20), x -> x)) {
				State.Place a = s.area(id);
				if (a != null) {
					out.add(j.area(a));
				}
			}
			return Json.list(ids.size(), out);
		});

		// ---- feedback ----
		srv.route("POST", "user/feedback", r -> {
			if (r.str("content") == null || r.str("content").isEmpty()) {
				throw new ApiError(10017);
			}
			JSONObject e = new JSONObject(true);
			e.put("uid", r.me);
			e.put("title", r.str("title"));
			e.put("content", r.str("content"));
			e.put("created", State.now());
			s.feedbacks.add(e);
			return new JSONObject();
		});
		srv.route("POST", "user/complain", r -> {
			if (r.str("content") == null || r.str("content").isEmpty()) {
				throw new ApiError(10019);
			}
			JSONObject e = new JSONObject(true);
			e.put("uid", r.uid());
			e.put("type", r.i("type", 0));
			e.put("id", r.str("id"));
			e.put("name", r.str("name"));
			e.put("content", r.str("content"));
			e.put("created", State.now());
			s.complaints.add(e);
			return new JSONObject();
		});
	}

	// ---- helpers ----

	private static void issueCode(BackendServer srv, String key) {
		State s = srv.state;
		long now = System.currentTimeMillis();
		Long last = s.verifyAsked.get(key);
		if (srv.verifyIntervalMs > 0 && last != null && now - last < srv.verifyIntervalMs) {
			throw new ApiError(20001);
		}
		int code = s.newVerifyCode();
		s.verifyCodes.put(key, code);
		s.verifyAsked.put(key, now);
		BackendServer.log("verify code " + key + " = " + code);
	}

	/** Compared numerically: "012345" and 12345 match. */
	private static void checkCode(State s, String key, long given) {
		Integer code = s.verifyCodes.get(key);
		if (code == null || code.longValue() != given) {
			throw new ApiError(20003);
		}
	}

	/** 20005 for a bad name, 20004 when another user has it. */
	private static void checkName(State s, String name, State.User self) {
		if (name == null || name.trim().isEmpty() || name.length() > 30 || !name.equals(name.trim())
				|| name.matches(".*[\\s@#].*")) {
			throw new ApiError(20005);
		}
		State.User other = s.byName(name);
		if (other != null && other != self) {
			throw new ApiError(20004);
		}
	}

	private static JSONObject userAndToken(Req r, State.User u, String token) {
		JSONObject d = new JSONObject(true);
		d.put("userinfo", new Json(r).user(u));
		d.put("access_token", token);
		return d;
	}

	/** The "uid" parameter: an existing other user (20009, 10001 for oneself). */
	private static String other(Req r, State s) {
		String uid = r.need("uid");
		if (s.user(uid) == null) {
			throw new ApiError(20009);
		}
		if (uid.equals(r.uid())) {
			throw new ApiError(10001, "不能对自己操作");
		}
		return uid;
	}

	/** "uid" or, when empty, the caller. */
	private static String owner(Req r, State s) {
		String uid = r.str("uid");
		if (uid == null || uid.isEmpty()) {
			return r.uid();
		}
		if (s.user(uid) == null) {
			throw new ApiError(20009);
		}
		return uid;
	}

	private static JSONObject relstat(State s, String me, String to) {
		JSONObject d = new JSONObject();
		d.put("relstat", s.relstat(me, to));
		return d;
	}

	static JSONObject userPage(Req r, List<String> ids) {
		Json j = new Json(r);
		List<Object> out = new ArrayList<>();
		for (String id : Json.page(ids, r.str("startid"), r.i("count", 0), x -> x)) {
			if (r.s.user(id) != null) {
				out.add(j.user(id));
			}
		}
		return Json.list(ids.size(), out);
	}

	/** Whether n is of the class user/notifys takes as type: 1, 91, 99; any other: all but system. */
	private static boolean inClass(State.Notify n, int type) {
		switch (type) {
		case 1:
			return n.type == 1;
		case 91:
			return n.type == 0 || n.type == 2 || n.type == 3 || n.type == 4;
		case 99:
			return n.type == 99;
		default:
			return n.type != 99;
		}
	}

	/** 1:1 messages to uid from users who are not mutual follows (and not blocked by uid), newest first. */
	private static List<State.ChatMessage> strangeMessages(State s, String uid) {
		List<State.ChatMessage> list = new ArrayList<>();
		for (State.ChatMessage m : s.chatMessages) {
			if (m.to.equals(uid) && s.relstat(uid, m.from) != 3 && !s.has(s.blocks, uid, m.from)) {
				list.add(m);
			}
		}
		Collections.reverse(list);
		return list;
	}

	private static State.User byInvitecode(State s, String code) {
		for (State.User u : s.users.values()) {
			if (code.equalsIgnoreCase(u.invitecode)) {
				return u;
			}
		}
		return null;
	}

	/** 6 letters and digits, unused */
	private static String newInvitecode(State s) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (byte b : s.randomBytes(6)) {
				sb.append(chars.charAt((b & 0xff) % chars.length()));
			}
			if (byInvitecode(s, sb.toString()) == null) {
				return sb.toString();
			}
		}
	}

	/** uid's notifies, newest first, none from users uid blocks. */
	private static List<State.Notify> notifies(State s, String uid) {
		List<State.Notify> list = new ArrayList<>();
		for (State.Notify n : s.notifies) {
			if (n.uid.equals(uid) && !s.has(s.blocks, uid, n.fromUid)) {
				list.add(n);
			}
		}
		Collections.reverse(list);
		return list;
	}
}
