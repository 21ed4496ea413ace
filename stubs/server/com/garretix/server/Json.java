package com.garretix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * JSON of the entities as one caller sees them (relstat, praised, distance from the request's
 * location). Keys follow the app's parsers (User.json2User, Status.json2Status, ...).
 */
public class Json {

	final State s;
	final String me;
	final double lat, lon;

	public Json(State s, String me, double lat, double lon) {
		this.s = s;
		this.me = me;
		this.lat = lat;
		this.lon = lon;
	}

	public Json(Req r) {
		this(r.s, r.me, r.lat(), r.lon());
	}

	// ---- envelope, lists, paging ----

	public static JSONObject envelope(int code, String errmsg, JSONObject data) {
		JSONObject j = new JSONObject(true);
		j.put("code", code);
		j.put("errmsg", errmsg == null ? "" : errmsg);
		j.put("timestamp", System.currentTimeMillis());
		j.put("data", data == null ? new JSONObject() : data);
		return j;
	}

	public static JSONObject list(int count, List<?> results) {
		JSONObject j = new JSONObject(true);
		j.put("count", count);
		j.put("results", new JSONArray(new ArrayList<Object>(results)));
		return j;
	}

	/**
	 * No startid: the first count items; else the items after startid in list order. An id no
	 * longer in the list (deleted) falls back to numeric order: items after it by id.
	 */
	public static <T> List<T> page(List<T> list, String startid, int count, Function<T, String> id) {
		int from = 0;
		if (startid != null && !startid.isEmpty()) {
			from = -1;
			for (int i = 0; i < list.size(); i++) {
				if (startid.equals(id.apply(list.get(i)))) {
					from = i + 1;
					break;
				}
			}
			if (from < 0) {
				from = list.size();
				for (int i = 0; i < list.size(); i++) {
					if (after(list, i, startid, id)) {
						from = i;
						break;
					}
				}
			}
		}
		if (count <= 0) {
			count = Integer.MAX_VALUE;
		}
		int to = (int) Math.min((long) from + count, list.size());
		return from >= to ? new ArrayList<>() : new ArrayList<>(list.subList(from, to));
	}

	/** Whether item i lies beyond the missing id startid, judged by the list's id direction. */
	private static <T> boolean after(List<T> list, int i, String startid, Function<T, String> id) {
		try {
			long target = Long.parseLong(startid);
			long first = Long.parseLong(id.apply(list.get(0)));
			long last = Long.parseLong(id.apply(list.get(list.size() - 1)));
			long v = Long.parseLong(id.apply(list.get(i)));
			return first >= last ? v < target : v > target;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// ---- entities ----

	double distanceTo(double lat2, double lon2) {
		if ((lat == 0 && lon == 0) || (lat2 == 0 && lon2 == 0)) {
			return 0;
		}
		return Math.round(State.km(lat, lon, lat2, lon2) * 1000) / 1000.0;
	}

	/** User JSON: always counts and times. */
	public JSONObject user(State.User u) {
		JSONObject j = new JSONObject(true);
		j.put("_id", u.id);
		j.put("phone", u.id.equals(me) ? u.phone : "");
		if (u.id.equals(me)) {
			j.put("invitecode", u.invitecode);
		}
		j.put("country", u.country);
		j.put("name", u.name);
		j.put("sex", u.sex);
		j.put("avatar", u.avatar);
		j.put("mind", u.mind);
		j.put("relstat", s.relstat(me, u.id));
		j.put("excluded", me != null && s.has(s.excludes, me, u.id) ? 1 : 0);
		j.put("stranger", u.settings.getOrDefault("stranger", 1));
		j.put("distance", distanceTo(u.lat, u.lon));
		JSONObject counts = new JSONObject(true);
		counts.put("statuses", s.statusCount(u.id));
		counts.put("praises", s.praisesReceived(u.id));
		counts.put("follows", s.targets(s.follows, u.id).size());
		counts.put("fans", s.sources(s.follows, u.id).size());
		j.put("counts", counts);
		JSONObject times = new JSONObject(true);
		times.put("created", u.created);
		times.put("logined", u.logined);
		j.put("times", times);
		return j;
	}

	public JSONObject user(String uid) {
		State.User u = s.user(uid);
		if (u == null) {
			JSONObject j = s.tinyUser(uid);
			j.put("counts", new JSONObject());
			return j;
		}
		return user(u);
	}

	public JSONArray users(List<String> uids) {
		JSONArray a = new JSONArray();
		for (String id : uids) {
			if (s.user(id) != null) {
				a.add(user(id));
			}
		}
		return a;
	}

	public static String summary(String content) {
		if (content == null) {
			return "";
		}
		return content.length() > 300 ? content.substring(0, 300) : content;
	}

	/** Status JSON; simple leaves out praisers and comments. */
	public JSONObject status(State.Status st, boolean simple) {
		JSONObject j = new JSONObject(true);
		j.put("_id", st.id);
		j.put("user", user(st.uid));
		j.put("summary", summary(st.content));
		j.put("picture", st.picture);
		j.put("created", st.created);
		// concealed: no place on the map
		j.put("latitude", st.conceal == 1 ? 0 : st.lat);
		j.put("longitude", st.conceal == 1 ? 0 : st.lon);
		j.put("distance", distanceTo(st.lat, st.lon));
		j.put("praises", st.praisers.size());
		j.put("praised", me != null && st.praisers.containsKey(me) ? 1 : 0);
		j.put("comments", st.comments.size());
		if (!simple) {
			j.put("praise_users", praiseUsers(st, 9));
			JSONArray cs = new JSONArray();
			int n = st.comments.size();
			for (State.Comment c : st.comments.subList(Math.max(0, n - 3), n)) {
				cs.add(comment(c));
			}
			j.put("comment_list", cs);
		}
		j.put("averses", st.averses.size());
		State.Place a = st.areaId == null ? null : s.area(st.areaId);
		if (a != null) {
			j.put("area", area(a));
		}
		j.put("tags", new JSONArray(new ArrayList<Object>(st.tags)));
		j.put("type", 0);
		j.put("aspect", st.aspect);
		j.put("views", st.views);
		return j;
	}

	/** Praisers, newest first, at most max. */
	public JSONArray praiseUsers(State.Status st, int max) {
		List<String> ids = new ArrayList<>(st.praisers.keySet());
		java.util.Collections.reverse(ids);
		return users(ids.subList(0, Math.min(max, ids.size())));
	}

	public JSONArray statuses(List<State.Status> list, boolean simple) {
		JSONArray a = new JSONArray();
		for (State.Status st : list) {
			a.add(status(st, simple));
		}
		return a;
	}

	public JSONObject comment(State.Comment c) {
		JSONObject j = new JSONObject(true);
		j.put("_id", c.id);
		j.put("content", c.content);
		j.put("created", c.created);
		j.put("user", user(c.uid));
		if (c.referUid != null && s.user(c.referUid) != null) {
			j.put("referuser", user(c.referUid));
		}
		return j;
	}

	public JSONObject area(State.Place a) {
		JSONObject j = aoi(a);
		j.put("status", s.areaStatusCount(a.id));
		return j;
	}

	public JSONObject aoi(State.Place a) {
		JSONObject j = new JSONObject(true);
		j.put("_id", a.id);
		j.put("name", a.name);
		j.put("latitude", a.lat);
		j.put("longitude", a.lon);
		return j;
	}

	public JSONObject group(State.Group g) {
		JSONObject j = new JSONObject(true);
		j.put("_id", g.id);
		j.put("name", g.name);
		j.put("cover", g.cover);
		j.put("members", g.members.size());
		j.put("created", g.created);
		if (s.user(g.creator) != null) {
			j.put("user", user(g.creator));
		}
		return j;
	}

	public JSONObject notify(State.Notify n) {
		JSONObject j = new JSONObject(true);
		j.put("_id", n.id);
		j.put("type", n.type);
		State.Status st = s.status(n.statusId);
		if (n.type != 0 && st != null) {
			j.put("target", status(st, true));
		}
		j.put("content", n.content);
		j.put("created", n.created);
		if (n.fromUid != null) {
			j.put("user", user(n.fromUid));
		}
		return j;
	}

	public JSONObject feed(State.Feed f) {
		JSONObject j = new JSONObject(true);
		j.put("_id", f.id);
		j.put("type", f.type);
		j.put("content", f.content);
		j.put("created", f.created);
		j.put("user", user(f.actor));
		JSONArray sts = new JSONArray();
		for (String id : f.statusIds) {
			State.Status st = s.status(id);
			if (st != null) {
				sts.add(status(st, true));
			}
		}
		j.put("statuses", sts);
		j.put("users", users(f.userIds));
		return j;
	}
}
