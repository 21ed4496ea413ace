/*
 * Registers the group, friends and upload routes, whose handlers run under the State lock that the
 * dispatcher holds. The current AOI is the nearest one within AOI_KM of the request's coordinates.
 * Without them it uses a signed-in caller's saved place, and it gives none when both values are
 * zero. Creating a group for an AOI that already has one joins that group instead. Uploads are
 * stored through State.putImage, with a content type sniffed from the bytes.
 */
package com.garretix.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garretix.server.Req.ApiError;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** group/*, im/friends and upload/* endpoints. */
class GroupApi {

	static void register(BackendServer srv) {
		State s = srv.state;

		srv.route("GET", "group/current", r -> {
			JSONObject d = new JSONObject(true);
			Json j = new Json(r);
			State.Place aoi = currentAoi(r);
			if (aoi != null) {
				d.put("aoi", j.aoi(aoi));
				State.Group g = s.groupOfAoi(aoi.id);
				if (g != null) {
					d.put("group", j.group(g));
				}
			}
			JSONArray joins = new JSONArray();
			State.Group mine = r.me == null ? null : s.groupOf(r.me);
			if (mine != null) {
				joins.add(j.group(mine));
			}
			d.put("joins", joins);
			return d;
		});
		srv.route("GET", "group/aoi", r -> {
			JSONObject d = new JSONObject();
			State.Place aoi = currentAoi(r);
			if (aoi != null) {
				d.put("aoi", new Json(r).aoi(aoi));
			}
			return d;
		});
		srv.route("POST", "group/create", r -> {
			String me = r.uid();
			State.Place aoi = s.aoi(r.need("aid"));
			if (aoi == null) {
				throw new ApiError(10001, "区域不存在");
			}
			// one group per AOI: a second create joins the existing one
			State.Group g = s.groupOfAoi(aoi.id);
			if (g == null) {
				g = new State.Group();
				g.id = s.nextId();
				g.aoiId = aoi.id;
				g.name = aoi.name;
				g.cover = r.str("cover");
				g.creator = me;
				g.created = State.now();
				s.groups.put(g.id, g);
			}
			State.Group left = s.joinGroup(me, g);
			BackendServer.GroupListener l = srv.groupListener;
			if (l != null) {
				l.changed(me, left, g);
			}
			JSONObject d = new JSONObject();
			d.put("group", new Json(r).group(g));
			return d;
		});
		srv.route("GET", "group/cover_defines", r -> {
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, List<String>> e : s.coverSections.entrySet()) {
				JSONObject sec = new JSONObject(true);
				sec.put("name", e.getKey());
				sec.put("covers", new JSONArray(new ArrayList<Object>(e.getValue())));
				out.add(sec);
			}
			return Json.list(out.size(), out);
		});
		srv.route("GET", "group/members", r -> {
			State.Group g = group(r);
			List<String> ids = new ArrayList<>(g.members.keySet());
			if (r.i("order", 0) == 1) {
				ids.sort(Comparator.comparingLong((String id) -> -g.members.get(id)));
			} else {
				ids.sort(Comparator.comparingDouble((String id) -> memberDistance(r, id)));
			}
			Json j = new Json(r);
			List<Object> out = new ArrayList<>();
			for (String id : Json.page(ids, r.str("startid"), r.i("count", 0), x -> x)) {
				JSONObject u = j.user(id);
				u.put("joined", g.members.get(id));
				out.add(u);
			}
			return Json.list(ids.size(), out);
		});
		srv.route("GET", "group/last_messages", r -> {
			State.Group g = group(r);
			List<JSONObject> all = g.messages;
			String startid = r.str("startid");
			int count = r.i("count", 200);
			int from = Math.max(0, all.size() - Math.max(count, 0));
			if (startid != null && !startid.isEmpty()) {
				// the messages after startid, oldest first
				for (int i = 0; i < all.size(); i++) {
					if (startid.equals(all.get(i).getString("msgid"))) {
						from = i + 1;
						break;
					}
				}
			}
			int to = (int) Math.min((long) from + Math.max(count, 0), all.size());
			List<Object> out = new ArrayList<>();
			for (int i = from; i < to; i++) {
				out.add(all.get(i));
			}
			return Json.list(all.size(), out);
		});
		srv.route("GET", "im/friends", r -> {
			String me = r.uid();
			List<String> ids = new ArrayList<>();
			for (String id : s.targets(s.follows, me)) {
				if (s.has(s.follows, id, me)) {
					ids.add(id);
				}
			}
			return SysUserApi.userPage(r, ids);
		});

		// ---- uploads ----
		srv.route("POST", "upload/image", r -> {
			State.Image im = store(s, r.files.get("image"), null);
			JSONObject d = new JSONObject();
			d.put("imageid", im.id);
			return d;
		});
		srv.route("POST", "upload/message", r -> {
			State.Image im = store(s, r.files.get("resource"), r.str("content_type"));
			JSONObject d = new JSONObject();
			d.put("resourceid", im.id);
			return d;
		});
	}

	private static State.Image store(State s, Req.Part part, String type) {
		if (part == null || part.bytes == null || part.bytes.length == 0) {
			throw new ApiError(10016);
		}
		String given = type != null && type.contains("/") ? type : part.contentType;
		return s.putImage(part.bytes, BackendServer.sniff(part.bytes, given));
	}

	private static State.Group group(Req r) {
		State.Group g = r.s.group(r.need("grpid"));
		if (g == null) {
			throw new ApiError(10001, "群组不存在");
		}
		return g;
	}

	/** Nearest AOI within AOI_KM of the request's location (or the caller's saved one). */
	private static State.Place currentAoi(Req r) {
		double lat = r.lat(), lon = r.lon();
		if (!r.hasLL() && r.me != null) {
			State.User u = r.s.user(r.me);
			lat = u.lat;
			lon = u.lon;
		}
		if (lat == 0 && lon == 0) {
			return null;
		}
		State.Place a = State.nearest(r.s.aois, lat, lon);
		return a != null && State.km(lat, lon, a.lat, a.lon) <= BackendServer.AOI_KM ? a : null;
	}

	private static double memberDistance(Req r, String uid) {
		State.User u = r.s.user(uid);
		if (u == null || (u.lat == 0 && u.lon == 0) || !r.hasLL()) {
			return Double.MAX_VALUE;
		}
		return State.km(r.lat(), r.lon(), u.lat, u.lon);
	}
}
