/*
 * Builds a grouped, multi-select contact list for an expandable list. setData sorts users by the
 * pinyin of their names, files them into a fresh SectionIndex and orders the group keys with
 * LanguageComparator_CN; getGroupView and getChildView then render letter rows and contact rows
 * from that index. The selection is kept in a uid-keyed map apart from the index, which is why it
 * survives setData. Each toggle rebuilds the avatar strip and the confirm text, then notifies the
 * list so row backgrounds are redrawn. setData does not notify the list itself, so new data shows
 * only after refresh() or another notifyDataSetChanged.
 */
package com.garretix.view.indexbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.User;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 可多选的联系人列表(行 chat_indexbar_item), 分组与 ChatIndexbarListAdapter 相同: 按名字拼音的
 * 首字母。点一个联系人选中/取消: 选中的头像排在上方的横条里(点头像也取消), 确定按钮显示人数。
 * 换数据时已选的人保留。
 */
public class SelectableContactAdapter extends BaseExpandableListAdapter {

	/** 分组索引 */
	public class Sections {
		/**
		 * Reads the adapter's index field on every call, so anyone holding getSectionIndex() sees
		 * the index installed by the latest setData.
		 */
		public SectionIndex<String, User> getIndex() {
			return index;
		}
	}

	private Context context;
	private LayoutInflater inflater;
	private HorizontalScrollView chooseScroll;
	private LinearLayout chooseLayout;
	private TextView confirmText;
	/**
	 * Holds the confirm text as it was at construction; updateChosen appends the count to it, so a
	 * label "OK" with 3 people selected shows "OK(3)".
	 */
	private CharSequence confirmLabel;
	private final ChatIndexbarListAdapter.Assort pinyin = new ChatIndexbarListAdapter.Assort();
	private final LanguageComparator_CN cnSort = new LanguageComparator_CN();
	private final Sections sections = new Sections();
	private SectionIndex<String, User> index = newIndex();
	/** 已选的人, 按选择顺序, 以 uid 为键 */
	private final Map<String, User> selected = new LinkedHashMap<String, User>();

	public SelectableContactAdapter(Context context, HorizontalScrollView chooseScroll, LinearLayout chooseLayout,
			TextView confirmText) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.chooseScroll = chooseScroll;
		this.chooseLayout = chooseLayout;
		this.confirmText = confirmText;
		this.confirmLabel = confirmText.getText();
	}

	/**
	 * Every rebuild uses this same KeySort: the key is the first character that Assort gives for
	 * the pinyin of the user's name.
	 */
	private SectionIndex<String, User> newIndex() {
		return new SectionIndex<String, User>(new KeySort<String, User>() {
			@Override
			public String getKey(User value) {
				return pinyin.getFirstChar(pinyin.getPinyin(value.getName()));
			}
		});
	}

	/** 重新分组; null 视为空 */
	public void setData(List<User> users) {
		List<User> list = users == null ? new ArrayList<User>() : new ArrayList<User>(users);
		list.remove(null);
		// The order of values must be set before they are filed, because HashList keeps values in
		// insertion order within a group; sorting here leaves every group pinyin-ordered.
		Collections.sort(list, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				return cnSort.compare(pinyin.getPinyin(lhs.getName()), pinyin.getPinyin(rhs.getName()));
			}
		});
		// The new index is filled completely before it is assigned, so the adapter never reads a
		// half-built index.
		SectionIndex<String, User> fresh = newIndex();
		for (User user : list) {
			fresh.add(user);
		}
		// Orders the groups themselves, with keys that do not start with a letter placed last.
		fresh.sortKeyComparator(cnSort);
		index = fresh;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public Sections getSectionIndex() {
		return sections;
	}

	@Override
	public int getGroupCount() {
		return index.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return index.getValueListIndex(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return index.getValueListIndex(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return index.getValueIndex(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** 字母行 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_indexbar_item, parent, false);
			// 点字母不收起这一组
			convertView.setClickable(true);
			hide(convertView.findViewById(R.id.ivPhoto));
		}
		View title = convertView.findViewById(R.id.chat_indexbar_title);
		TextView label;
		// The title view holds the letter when the layout has a TextView with that id; otherwise
		// the name field shows it.
		if (title instanceof TextView) {
			title.setVisibility(View.VISIBLE);
			// just the letter strip: the avatar row goes
			hide((View) convertView.findViewById(R.id.tvName).getParent());
			label = (TextView) title;
		} else {
			label = (TextView) convertView.findViewById(R.id.tvName);
		}
		label.setText(index.getIndex(groupPosition));
		return convertView;
	}

	/** 联系人行; 选中的行底色为浅绿 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_indexbar_item, parent, false);
			hide(convertView.findViewById(R.id.chat_indexbar_title));
		}
		final User user = index.getValueIndex(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.tvName);
		name.setVisibility(View.VISIBLE);
		name.setText(user.getName());
		name.setTag(user);
		View photo = convertView.findViewById(R.id.ivPhoto);
		if (photo instanceof ImageView) {
			photo.setVisibility(View.VISIBLE);
			ImageLoaderTool.display((ImageView) photo, user.getAvatar(), R.drawable.avatar_default, "_tiny", null);
		}
		// The background and the click listener are set on every bind because convertView is
		// recycled; without this, a reused row would keep the previous contact's colour and toggle
		// the wrong user.
		convertView.setBackgroundColor(selected.containsKey(user.getUid()) ? 0xFFE3F6EA : 0xFFFFFFFF);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(user);
			}
		});
		return convertView;
	}

	private void toggle(User user) {
		// Map.remove returns null when the uid was not selected, so this one call both removes a
		// selected user and detects an unselected one to add. Keying by uid makes two User objects
		// with the same uid count as one choice.
		if (selected.remove(user.getUid()) == null) {
			selected.put(user.getUid(), user);
		}
		updateChosen();
		// Redraws the rows so the changed background appears.
		notifyDataSetChanged();
	}

	/** 重建上方的已选头像条和确定按钮的人数 */
	private void updateChosen() {
		// The strip is rebuilt from scratch in selection order, because LinkedHashMap iterates in
		// insertion order; the newest choice therefore ends up rightmost.
		chooseLayout.removeAllViews();
		// Avatars are 36dp squares with 4dp margins, converted to pixels for the device.
		int size = CommonTool.dip2px(context, 36);
		int margin = CommonTool.dip2px(context, 4);
		for (final User user : selected.values()) {
			CircleImageView avatar = new CircleImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			ImageLoaderTool.display(avatar, user.getAvatar(), R.drawable.avatar_default, "_tiny", null);
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(user);
				}
			});
			chooseLayout.addView(avatar, params);
		}
		confirmText.setText(selected.isEmpty() ? confirmLabel : confirmLabel + "(" + selected.size() + ")");
		// Posted so the scroll runs after the new avatars are laid out; scrolling at once would
		// use the old strip width.
		chooseScroll.post(new Runnable() {
			@Override
			public void run() {
				chooseScroll.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	private static void hide(View v) {
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
}
