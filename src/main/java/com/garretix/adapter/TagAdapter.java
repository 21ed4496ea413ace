/*
 * Lists tag strings as "# name" rows, each of which opens a tag-detail screen through an implicit
 * intent with the tag under the key "tag". The list mutators do not notify the view themselves.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretix.R;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends BaseAdapter {
	private List<String> tagList;
	private Context context;

	public TagAdapter(Context context) {
		super();
		this.context = context;
		if (tagList == null) {
			tagList = new ArrayList<String>();
		}
	}

	public void setData(List<String> tagList) {
		// A null argument becomes an empty list, so the field is never set to null here.
		this.tagList = tagList != null? tagList:new ArrayList<String>();
	}

	public void addListItem(String tag) {
		if (tag != null) {
			tagList.add(tag);
		}
	}

	public void addList(List<String> tagList) {
		// Appends at the end; null or empty input is ignored.
		if (tagList != null && !tagList.isEmpty()) {
			this.tagList.addAll(tagList);
		}
	}

	public void delete(int position) {
		// Any exception, such as one from an out-of-range position, is swallowed and the list
		// stays as it was.
		try {
			tagList.remove(position);
		} catch (Exception e) {
		}
	}

	@Override
	public int getCount() {
		return tagList.size();
	}

	@Override
	public Object getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) {
	 MyHolder holder;
	 if (convertView == null) {
	 holder = new MyHolder();
	 convertView = LayoutInflater.from(context).inflate(R.layout.tag_list_item, null);
	 holder.tvName = (TextView) convertView.findViewById(R.id.tag_list_tv);
	
	 convertView.setTag(holder);
	 } else {
	 holder = (MyHolder) convertView.getTag();
	 }
	 final String name = tagList.get(position);
	 // A tag "travel" shows as "# travel", while the click intent carries the bare name.
	 holder.tvName.setText("# " + name);
	 convertView.setOnClickListener(new View.OnClickListener() {
	 @Override
	 public void onClick(View v) {
		 Intent intent = new Intent("com.garretix.tag.tag_detail");
		 intent.putExtra("tag", name);
		 context.startActivity(intent);
	 }
	 });
	 return convertView;
	 }

	class MyHolder {
		TextView tvName;
	}

}
