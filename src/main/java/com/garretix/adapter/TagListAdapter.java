/*
 * Displays a plain list of tag strings, prefixing each row with "#" while editable is set. setData
 * keeps the passed list and setEditable only stores the flag, so refresh must be called for either
 * change to show.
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
 * 标签列表(历史或搜索结果)。editable 时每行带 "#", 表示可直接选作新标签。
 */
public class TagListAdapter extends BaseAdapter {
	private Context context;
	private List<String> tags = new ArrayList<String>();
	private boolean editable;

	public TagListAdapter(Context context) {
		this.context = context;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** null 视为空 */
	public void setData(List<String> list) {
		// Stored without copying; getTag and the rows read from this same list.
		tags = list == null ? new ArrayList<String>() : list;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public String getTag(int position) {
		return tags.get(position);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tag_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tag_list_tv);
		// editable is read at bind time, e.g. "travel" shows as "#travel" while editable is set
		// and as "travel" otherwise.
		tv.setText(editable ? "#" + tags.get(position) : tags.get(position));
		return convertView;
	}
}
