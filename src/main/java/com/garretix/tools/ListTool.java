package com.garretix.tools;

import android.text.TextUtils;

import com.garretix.entity.Area;
import com.garretix.entity.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 列表工具
 */
public class ListTool {

	/** Whether list holds an area with this id. */
	public static boolean existMyList(List<Area> list, String areaId) {
		if (list == null || areaId == null) {
			return false;
		}
		for (Area a : list) {
			if (a != null && areaId.equals(a.getId())) {
				return true;
			}
		}
		return false;
	}

	/** Removes every entry with the area's id (or equal to it) and returns the list. */
	public static List<Area> removeMyList(List<Area> list, Area area) {
		if (list == null) {
			return new ArrayList<Area>();
		}
		if (area == null) {
			return list;
		}
		Iterator<Area> it = list.iterator();
		while (it.hasNext()) {
			Area a = it.next();
			if (a == null) {
				continue;
			}
			if (area.getId() != null ? area.getId().equals(a.getId()) : area.equals(a)) {
				it.remove();
			}
		}
		return list;
	}

	/**
	 * Users whose name contains key, any case; an empty key keeps everyone. A new list.
	 */
	public static List<User> getmDataSub(String key, List<User> users) {
		List<User> result = new ArrayList<User>();
		if (users == null) {
			return result;
		}
		String k = key == null ? "" : key.trim().toLowerCase(Locale.getDefault());
		for (User u : users) {
			if (u == null) {
				continue;
			}
			if (TextUtils.isEmpty(k)) {
				result.add(u);
				continue;
			}
			String name = u.getName();
			if (name != null && name.toLowerCase(Locale.getDefault()).contains(k)) {
				result.add(u);
			}
		}
		return result;
	}
}
