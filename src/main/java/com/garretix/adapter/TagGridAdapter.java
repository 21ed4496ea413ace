/*
 * Shows tags as "#"-prefixed cells and tracks at most one selected index, with -1 meaning none. A
 * tap toggles that cell and redraws the grid, so choosing another cell clears the previous one;
 * getSelectedTag maps the index back to its text.
 */
package com.garretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加标签页的一格标签。点一格选中它(每格组只选一个), 再点取消; getSelectedTag 给出选中的标签。
 */
public class TagGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> tags = new ArrayList<String>();
	/**
	 * -1 is the only value meaning nothing is selected.
	 */
	private int selected = -1;

	public TagGridAdapter(Context context) {
		this.context = context;
	}

	/** 换数据会清掉选中; null 视为空 */
	public void setData(List<String> list) {
		// Stored without copying, so the caller's later edits to the list show up after refresh.
		tags = list == null ? new ArrayList<String>() : list;
		selected = -1;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	/** 选中的标签, 没有时为 null */
	public String getSelectedTag() {
		// The range check returns null instead of throwing when the index is stale for a shorter
		// list.
		return selected >= 0 && selected < tags.size() ? tags.get(selected) : null;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tag_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tag_list_tv);
		tv.setText("#" + tags.get(position));
		boolean isSelected = position == selected;
		convertView.setBackgroundColor(context.getResources().getColor(
				isSelected ? R.color.bendi_green_bg : R.color.bendi_white));
		tv.setTextColor(context.getResources().getColor(
				isSelected ? R.color.bendi_white_text : R.color.bendi_blue_text));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected cell clears it; tapping another, say cell 2 while 0 is
				// selected, moves the selection to 2.
				selected = selected == position ? -1 : position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
