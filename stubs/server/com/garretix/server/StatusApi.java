package com.garretix.server;

import com.alibaba.fastjson.JSONObject;
import com.garretix.server.Req.ApiError;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** status/*, square/* and area/* endpoints. */
class StatusApi {

	static final Pattern TAG = Pattern.compile("#([^\\s#@]+)");
	static final Pattern MENTION = Pattern.compile("@([^\\s#@]+)");
	/** Tags a tag grid (status/recommtags, status/mytags) holds at most. */
	static final int TAG_COUNT = 12;

	static void register(BackendServer srv) {
		State s = srv.state;

		// ---- own statuses ----
		srv.route("POST", "status/compose", r -> {
			State.User u = r.user();
			State.Status st = new State.Status();
			st.id = s.nextId();
			st.uid = u.id;
			st.content = r.str("content") == null ? "" : r.str("content");
			st.picture = r.str("picture");
			st.lat = r.lat();
			st.lon = r.lon();
			st.conceal = r.i("conceal", 0);
			st.exif = r.str("exif");
			st.created = State.now();
			st.areaId = resolveArea(s, r.str("areaid"));
			st.aspect = aspect(s, st.picture);
			Matcher m = TAG.matcher(st.content);
			while (m.find()) {
				if (!st.tags.contains(m.group(1))) {
					st.tags.add(m.group(1));
				}
			}
			s.statuses.add(st);
			if (r.hasLL()) {
				u.lat = st.lat;
				u.lon = st.lon;
			}
			s.feed(u.id, 5, null).statusIds.add(st.id);
			Set<String> told = new LinkedHashSet<>();
			m = MENTION.matcher(st.content);
			while (m.find()) {
				State.User to = s.byName(m.group(1));
				if (to != null && told.add(to.id) && !s.blockedEither(u.id, to.id)) {
					s.notify(to.id, u.id, 4, st.id, Json.summary(st.content));
				}
			}
			JSONObject d = new JSONObject();
			d.put("status", new Json(r).status(st, false));
			return d;
		});
		srv.route("POST", "status/delete", r -> {
			State.Status st = status(r);
			if (!st.uid.equals(r.uid())) {
				throw new ApiError(30002);
			}
			s.statuses.remove(st);
			return new JSONObject();
		});
		srv.route("GET", "status/detail", r -> {
			State.Status st = status(r);
			st.views++;
			JSONObject d = new JSONObject();
			d.put("status", new Json(r).status(st, false));
			return d;
		});
		srv.route("GET", "status/content", r -> {
			JSONObject d = new JSONObject();
			d.put("content", status(r).content);
			return d;
		});
		srv.route("POST", "status/count", r -> {
			status(r).views++;
			return result(1);
		});
		srv.route("POST", "status/log", r -> {
			State.Status st = status(r);
			// a "view" log is one more reading
			if ("view".equals(r.need("type"))) {
				st.views++;
			}
			return new JSONObject();
		});

		// ---- lists ----
		srv.route("GET", "status/timeline", r -> {
			String uid = r.str("uid");
			if (uid == null || uid.isEmpty()) {
				uid = r.uid();
			}
			if (s.user(uid) == null) {
				throw new ApiError(20009);
			}
			if (r.me != null && !r.me.equals(uid) && s.blockedEither(r.me, uid)) {
				throw new ApiError(50001);
			}
			String owner = uid;
			boolean withConcealed = r.i("conceal", 1) != 0 || owner.equals(r.me);
			List<State.Status> list = select(s, st -> st.uid.equals(owner) && (withConcealed || st.conceal == 0)
					&& s.visible(st, r.me));
			newestFirst(list);
			// a page with no statuses is empty data: the profile screens show their empty text on it
			JSONObject page = statusPage(r, list, r.i("simple", 0) == 1);
			return page.getJSONArray("results").isEmpty() ? new JSONObject() : page;
		});
		srv.route("GET", "status/local", r -> {
			List<State.Status> list = select(s, st -> s.visible(st, r.me) && near(r, st, BackendServer.LOCAL_KM));
			newestFirst(list);
			return statusPage(r, list);
		});
		srv.route("GET", "status/tagline", r -> {
			String tag = r.need("tag");
			List<State.Status> list = select(s, st -> s.visible(st, r.me) && hasTag(st, tag));
			newestFirst(list);
			return statusPage(r, list);
		});
		srv.route("GET", "status/search", r -> {
			String word = r.need("word").toLowerCase();
			List<State.Status> list = select(s, st -> s.visible(st, r.me) && st.content.toLowerCase().contains(word));
			newestFirst(list);
			return statusPage(r, list);
		});
		srv.route("GET", "status/findtags", r -> {
			String tag = r.str("tag") == null ? "" : r.str("tag").toLowerCase();
			Map<String, Integer> uses = new LinkedHashMap<>();
			for (State.Status st : s.statuses) {
				for (String t : st.tags) {
					if (t.toLowerCase().contains(tag)) {
						uses.merge(t, 1, Integer::sum);
					}
				}
			}
			List<String> tags = new ArrayList<>(uses.keySet());
			tags.sort((a, b) -> uses.get(b) - uses.get(a));
			return tags.isEmpty() ? null : Json.list(tags.size(), tags);
		});
		srv.route("GET", "status/recommtags", r -> {
			// recomm: the most used tags; active: the tags of the newest statuses
			List<State.Status> list = select(s, st -> s.visible(st, r.me));
			List<String> recomm = mostUsed(list);
			newestFirst(list);
			Set<String> active = new LinkedHashSet<>();
			for (State.Status st : list) {
				active.addAll(st.tags);
			}
			JSONObject d = new JSONObject(true);
			d.put("recomm", recomm.subList(0, Math.min(TAG_COUNT, recomm.size())));
			d.put("active", new ArrayList<>(active).subList(0, Math.min(TAG_COUNT, active.size())));
			return d;
		});
		srv.route("GET", "status/mytags", r -> {
			String me = r.uid();
			List<String> mine = mostUsed(select(s, st -> st.uid.equals(me)));
			JSONObject d = new JSONObject();
			d.put("results", mine.subList(0, Math.min(TAG_COUNT, mine.size())));
			return d;
		});
		srv.route("GET", "square/hots", r -> {
			List<State.Status> list = select(s, st -> s.visible(st, r.me));
			hotFirst(list);
			return statusPage(r, list);
		});
		srv.route("GET", "square/localhots", r -> {
			List<State.Status> list = select(s, st -> s.visible(st, r.me) && near(r, st, BackendServer.LOCAL_KM));
			hotFirst(list);
			return statusPage(r, list);
		});

		// ---- praise, comment, averse ----
		srv.route("POST", "status/praise", r -> {
			String me = r.uid();
			State.Status st = status(r);
			if (!st.praisers.containsKey(me)) {
				st.praisers.put(me, State.now());
				s.notify(st.uid, me, 1, st.id, null);
				s.feed(me, 1, null).statusIds.add(st.id);
			}
			return praise(r, st);
		});
		srv.route("DELETE", "status/praise", r -> {
			String me = r.uid();
			State.Status st = status(r);
			if (st.praisers.remove(me) != null) {
				s.notifies.removeIf(n -> n.type == 1 && me.equals(n.fromUid) && st.id.equals(n.statusId));
				s.feeds.removeIf(f -> f.type == 1 && me.equals(f.actor) && f.statusIds.contains(st.id));
			}
			return praise(r, st);
		});
		srv.route("GET", "status/praises", r -> {
			State.Status st = status(r);
			List<String> ids = new ArrayList<>(st.praisers.keySet());
			Collections.reverse(ids);
			return SysUserApi.userPage(r, ids);
		});
		srv.route("POST", "status/comment", r -> {
			String me = r.uid();
			State.Status st = status(r);
			if (s.blockedEither(me, st.uid)) {
				throw new ApiError(30003);
			}
			State.Comment c = new State.Comment();
			c.id = s.nextId();
			c.statusId = st.id;
			c.uid = me;
			c.content = r.need("content");
			c.created = State.now();
			String refer = r.str("referid");
			if (refer != null && !refer.isEmpty() && s.user(refer) != null) {
				c.referUid = refer;
			}
			st.comments.add(c);
			s.notify(st.uid, me, 2, st.id, c.content);
			if (c.referUid != null && !c.referUid.equals(st.uid)) {
				s.notify(c.referUid, me, 3, st.id, c.content);
			}
			State.Feed f = s.feed(me, 2, c.content);
			f.statusIds.add(st.id);
			JSONObject d = new JSONObject();
			d.put("comment", new Json(r).comment(c));
			return d;
		});
		srv.route("DELETE", "status/comment", r -> {
			String me = r.uid();
			State.Status st = status(r);
			String cid = r.need("commentid");
			State.Comment c = null;
			for (State.Comment x : st.comments) {
				if (x.id.equals(cid)) {
					c = x;
				}
			}
			if (c == null) {
				throw new ApiError(10001, "评论不存在");
			}
			if (!me.equals(c.uid) && !me.equals(st.uid)) {
				throw new ApiError(30002);
			}
			st.comments.remove(c);
			return new JSONObject();
		});
		srv.route("GET", "status/comments", r -> {
			State.Status st = status(r);
			List<State.Comment> list = new ArrayList<>(st.comments);
			Collections.reverse(list);
			// pages run newest first; each page is sent oldest first
			List<State.Comment> page = Json.page(list, r.str("startid"), r.i("count", 32), c -> c.id);
			Collections.reverse(page);
			Json j = new Json(r);
			List<Object> out = new ArrayList<>();
			for (State.Comment c : page) {
				out.add(j.comment(c));
			}
			return Json.list(list.size(), out);
		});
		srv.route("POST", "status/averse", r -> {
			status(r).averses.add(r.uid());
			return result(1);
		});
		srv.route("DELETE", "status/averse", r -> {
			State.Status st = s.status(r.need("mid"));
			if (st == null) {
				throw new ApiError(30004);
			}
			st.averses.remove(r.uid());
			return result(1);
		});

		// ---- areas ----
		srv.route("GET", "area/nearby", r -> areaList(r, s.areas, byDistance(r)));
		srv.route("GET", "area/recomm", r -> areaList(r, s.areas,
				Comparator.<State.Place>comparingInt(a -> -s.areaStatusCount(a.id)).thenComparing(byDistance(r))));
		srv.route("GET", "area/search", r -> {
			String wd = r.str("wd") == null ? "" : r.str("wd").toLowerCase();
			List<State.Place> found = new ArrayList<>();
			for (State.Place a : s.areas) {
				if (!wd.isEmpty() && a.name.toLowerCase().contains(wd)) {
					found.add(a);
				}
			}
			return found.isEmpty() ? null : areaList(r, found, byDistance(r));
		});
		srv.route("GET", "area/aoi", r -> {
			JSONObject d = new JSONObject();
			State.Place a = State.nearest(s.aois, r.lat(), r.lon());
			if (a != null) {
				d.put("aoi", new Json(r).aoi(a));
			}
			return d;
		});
		srv.route("POST", "area/favorite", r -> {
			String me = r.uid(), id = r.need("areaid");
			if (s.area(id) == null) {
				return result(0);
			}
			List<String> fav = s.favorites.computeIfAbsent(me, k -> new ArrayList<>());
			fav.remove(id);
			fav.add(id);
			return result(1);
		});
		srv.route("DELETE", "area/favorite", r -> {
			List<String> fav = s.favorites.get(r.uid());
			if (fav != null) {
				fav.remove(r.need("areaid"));
			}
			return result(1);
		});
		srv.route("GET", "area/latest", r -> {
			List<State.Status> list = areaStatuses(r);
			newestFirst(list);
			return statusPage(r, list);
		});
		srv.route("GET", "area/nearest", r -> {
			List<State.Status> list = areaStatuses(r);
			list.sort(Comparator.comparingDouble(st -> dist(r, st)));
			return statusPage(r, list);
		});
		srv.route("GET", "area/hots", r -> {
			List<State.Status> list = areaStatuses(r);
			hotFirst(list);
			return statusPage(r, list);
		});
		srv.route("GET", "area/timeline", r -> {
			double km = r.d("distance");
			List<State.Status> list = areaStatuses(r);
			list.removeIf(st -> km > 0 && dist(r, st) > km);
			newestFirst(list);
			return statusPage(r, list);
		});
		srv.route("GET", "area/range", r -> {
			// time in hours, as the UI steps it
			long since = State.now() - (long) (r.d("time") * 3600);
			List<State.Status> list = areaStatuses(r);
			list.removeIf(st -> r.d("time") > 0 && st.created < since);
			// the distance tab's filter: nearest first, as area/nearest
			list.sort(Comparator.comparingDouble(st -> dist(r, st)));
			return statusPage(r, list);
		});
	}

	// ---- helpers ----

	static JSONObject result(int v) {
		JSONObject d = new JSONObject();
		d.put("result", v);
		return d;
	}

	private static State.Status status(Req r) {
		State.Status st = r.s.status(r.need("statusid"));
		if (st == null) {
			throw new ApiError(30004);
		}
		return st;
	}

	private static JSONObject praise(Req r, State.Status st) {
		JSONObject d = new JSONObject(true);
		d.put("praisecount", st.praisers.size());
		d.put("praises", new Json(r).praiseUsers(st, 9));
		d.put("result", 1);
		return d;
	}

	/** An area id as given, or an AOI id mapped to its nearest area; else null. */
	static String resolveArea(State s, String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		if (s.area(id) != null) {
			return id;
		}
		State.Place aoi = s.aoi(id);
		if (aoi != null) {
			State.Place a = State.nearest(s.areas, aoi.lat, aoi.lon);
			return a == null ? null : a.id;
		}
		return null;
	}

	/** Width/height of a stored image; 1 when unknown. */
	private static float aspect(State s, String imageId) {
		State.Image im = imageId == null ? null : s.images.get(imageId);
		if (im != null) {
			try {
				BufferedImage b = ImageIO.read(new ByteArrayInputStream(im.bytes));
				if (b != null && b.getHeight() > 0) {
					return (float) b.getWidth() / b.getHeight();
				}
			} catch (Exception e) {
				// not an image ImageIO reads
			}
		}
		return 1f;
	}

	private static List<State.Status> select(State s, Predicate<State.Status> p) {
		List<State.Status> list = new ArrayList<>();
		for (State.Status st : s.statuses) {
			if (p.test(st)) {
				list.add(st);
			}
		}
		return list;
	}

	private static void newestFirst(List<State.Status> list) {
		list.sort((a, b) -> Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
	}

	private static void hotFirst(List<State.Status> list) {
		list.sort(Comparator.<State.Status>comparingInt(st -> -st.praisers.size())
				.thenComparing((a, b) -> Long.compare(Long.parseLong(b.id), Long.parseLong(a.id))));
	}

	/** The tags of these statuses, most used first (ties in first-use order). */
	private static List<String> mostUsed(List<State.Status> list) {
		Map<String, Integer> uses = new LinkedHashMap<>();
		for (State.Status st : list) {
			for (String t : st.tags) {
				uses.merge(t, 1, Integer::sum);
			}
		}
		List<String> tags = new ArrayList<>(uses.keySet());
		tags.sort((a, b) -> uses.get(b) - uses.get(a));
		return tags;
	}

	private static boolean hasTag(State.Status st, String tag) {
		for (String t : st.tags) {
			if (t.equalsIgnoreCase(tag)) {
				return true;
			}
		}
		return false;
	}

	private static double dist(Req r, State.Status st) {
		return State.km(r.lat(), r.lon(), st.lat, st.lon);
	}

	/** Within km of the request's location; everything when the request has none. */
	private static boolean near(Req r, State.Status st, double km) {
		return !r.hasLL() || dist(r, st) <= km;
	}

	/** Statuses of "areaid" (an area or AOI), or near the request when it is empty. */
	private static List<State.Status> areaStatuses(Req r) {
		String id = r.str("areaid");
		if (id == null || id.isEmpty()) {
			return select(r.s, st -> r.s.visible(st, r.me) && near(r, st, BackendServer.NEARBY_KM));
		}
		String area = resolveArea(r.s, id);
		return select(r.s, st -> r.s.visible(st, r.me) && st.areaId != null && st.areaId.equals(area));
	}

	private static Comparator<State.Place> byDistance(Req r) {
		return Comparator.comparingDouble(a -> State.km(r.lat(), r.lon(), a.lat, a.lon));
	}

	private static JSONObject areaList(Req r, List<State.Place> places, Comparator<State.Place> order) {
		List<State.Place> list = new ArrayList<>(places);
		list.sort(order);
		Json j = new Json(r);
		List<Object> out = new ArrayList<>();
		for (State.Place a : Json.page(list, r.str("startid"), r.i("count", 0), a -> a.id)) {
			out.add(j.area(a));
		}
		return Json.list(list.size(), out);
	}

	static JSONObject statusPage(Req r, List<State.Status> list) {
		return statusPage(r, list, false);
	}

	/** StatusList data: {count, results}. */
	static JSONObject statusPage(Req r, List<State.Status> list, boolean simple) {
		List<State.Status> page = Json.page(list, r.str("startid"), r.i("count", 20), st -> st.id);
		return Json.list(list.size(), new Json(r).statuses(page, simple));
	}
}
