/*
 * Turns a user list into an expandable list grouped by the upper-case initial of each name's
 * pinyin, with "#" for names that do not start with a Latin letter after conversion. The
 * constructor sorts a copy of the users by pinyin, adds each one to the Assort's HashList, whose
 * KeySort maps a user to that initial, then sorts the keys; group and child positions are then
 * read straight from the HashList. Group and child rows inflate the same layout and hide different
 * parts of it. Assort caches each name's pinyin, so sorting and keying convert a name only once.
 */
package com.garretix.view.indexbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.User;
import com.garretix.tools.ImageLoaderTool;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 按首字母分组的用户列表 (rows chat_indexbar_item): one group per initial of the user's name in
 * pinyin ("#" when it is no letter), groups and names in LanguageComparator_CN order. The child
 * row's tvName carries its User as tag.
 */
public class ChatIndexbarListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * All grouped data lives here; cnSort orders both the user names and the group keys.
	 */
	private Assort assort = new Assort();
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();

	public ChatIndexbarListAdapter(Context context, List<User> users) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		sort(users);
	}

	private void sort(List<User> users) {
		// Works on a copy, so the caller's list keeps its order; a null list is treated as empty.
		List<User> list = users == null ? new ArrayList<User>() : new ArrayList<User>(users);
		list.remove(null);
		// Names in pinyin order, so each group keeps that order
		Collections.sort(list, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				// Users compare by their pinyin, and a user without a name compares as an empty
				// string.
				return cnSort.compare(assort.getPinyin(lhs), assort.getPinyin(rhs));
			}
		});
		for (User user : list) {
			// Users are added in pinyin order after the sort, so each group receives its users in
			// that order.
			assort.getHashList().add(user);
		}
		// Keys are sorted only after all users are in.
		assort.getHashList().sortKeyComparator(cnSort);
	}

	public Assort getAssort() {
		return assort;
	}

	@Override
	public int getGroupCount() {
		return assort.getHashList().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return assort.getHashList().getValueListIndex(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return assort.getHashList().getValueIndex(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The letter row: chat_indexbar_title when the row has it, else tvName; the avatar is hidden.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.chat_indexbar_item, parent, false);
			// Taps on a letter do not collapse its group
			convertView.setClickable(true);
			View title = convertView.findViewById(R.id.chat_indexbar_title);
			View photo = convertView.findViewById(R.id.ivPhoto);
			TextView name = (TextView) convertView.findViewById(R.id.tvName);
			// With a TextView title in the layout, the letter goes there and the parent of tvName
			// is hidden; otherwise tvName shows the letter and only the photo is hidden.
			if (title instanceof TextView) {
				holder.title = (TextView) title;
				title.setVisibility(View.VISIBLE);
				// just the letter strip: the avatar row goes
				hide((View) name.getParent());
			} else {
				holder.title = name;
				hide(photo);
			}
			convertView.setTag(holder);
		} else {
			// Group and child rows carry different holder classes; these casts work because
			// ExpandableListView recycles group rows only into getGroupView and child rows only
			// into getChildView.
			holder = (GroupHolder) convertView.getTag();
		}
		// The group's key at this position, which is the letter from getFirstChar.
		holder.title.setText(assort.getHashList().getIndex(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = inflater.inflate(R.layout.chat_indexbar_item, parent, false);
			// Child rows hide the letter title and keep the avatar and the name.
			hide(convertView.findViewById(R.id.chat_indexbar_title));
			holder.avatar = (ImageView) convertView.findViewById(R.id.ivPhoto);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		User user = assort.getHashList().getValueIndex(groupPosition, childPosition);
		holder.tvName.setText(user.getName());
		// Row click handlers can read the User back from tvName's tag.
		holder.tvName.setTag(user);
		// The avatar is only loaded when the layout has an ivPhoto view.
		if (holder.avatar != null) {
			ImageLoaderTool.display(holder.avatar, user.getAvatar(), R.drawable.avatar_default, "_tiny", null);
		}
		return convertView;
	}

	private static void hide(View v) {
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	static class GroupHolder {
		TextView title;
	}

	static class ChildHolder {
		ImageView avatar;
		TextView tvName;
	}

	/**
	 * Users filed by the initial of their name's pinyin.
	 */
	public static class Assort {

		/**
		 * Keyed by the raw name and never cleared, so it grows with the distinct names seen by
		 * this Assort.
		 */
		private final Map<String, String> pinyinCache = new HashMap<String, String>();
		private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

		private final HashList<String, User> hashList = new HashList<String, User>(new KeySort<String, User>() {
			@Override
			public String getKey(User value) {
				// Each user's group key is the initial of its cached pinyin.
				return getFirstChar(getPinyin(value));
			}
		});

		public Assort() {
			// Lower-case pinyin without tone marks, with ü written as v, so each syllable is plain
			// ASCII.
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
		}

		public HashList<String, User> getHashList() {
			return hashList;
		}

		/**
		 * "A".."Z" for a name whose pinyin starts with a letter, else "#".
		 */
		public String getFirstChar(String pinyin) {
			if (!TextUtils.isEmpty(pinyin)) {
				// Example: "zhang" gives "Z"; "123" gives "#", and so does an empty pinyin; an
				// accented first letter such as "é" upper-cases outside A..Z and also gives "#".
				char c = Character.toUpperCase(pinyin.charAt(0));
				if (c >= 'A' && c <= 'Z') {
					return String.valueOf(c);
				}
			}
			return "#";
		}

		String getPinyin(User user) {
			return getPinyin(user == null ? null : user.getName());
		}

		/**
		 * The name with each hanzi replaced by its (first) pinyin, e.g. "李a" gives "lia".
		 */
		public String getPinyin(String name) {
			if (name == null) {
				return "";
			}
			String cached = pinyinCache.get(name);
			if (cached != null) {
				return cached;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				String[] py = null;
				// Only Han characters go to pinyin4j; anything else is kept as it is and
				// lower-cased.
				if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
					try {
						py = PinyinHelper.toHanyuPinyinStringArray(c, format);
					} catch (Exception e) {
						// A conversion that throws falls back to the character itself.
						py = null;
					}
				}
				if (py != null && py.length > 0) {
					// A character with several readings takes the first one pinyin4j returns.
					sb.append(py[0]);
				} else {
					sb.append(Character.toLowerCase(c));
				}
			}
			// Lower-casing with Locale.ENGLISH keeps letters such as "I" mapped to ASCII "i"
			// whatever the device locale.
			String result = sb.toString().toLowerCase(Locale.ENGLISH);
			pinyinCache.put(name, result);
			return result;
		}
	}
}
