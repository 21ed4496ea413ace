/*
 * Lists users as rows showing a circular avatar, loaded with the '_tiny' suffix, and a name,
 * recycling rows through a MyHolder tag. setData swaps in the caller's list, while addData,
 * addItem and deleteItem change the current list; null lists become empty. None of these methods
 * call notifyDataSetChanged, so the caller must do so after changing the data.
 */
package com.garretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.User;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RemindPsersonsAdapter extends BaseAdapter {

	private Context context;
	private List<User> remindPerson;
	private LayoutInflater mInflater;
	
	public RemindPsersonsAdapter (Context context) {
		this.context = context;
		if (remindPerson == null) {
			remindPerson = new ArrayList<User>();
		}
		this.mInflater = LayoutInflater.from(context);
	}
	
	public void setData (List<User> remindPerson) {
		// Keeps the caller's list itself, so later addItem or deleteItem calls also change that
		// list.
		this.remindPerson = remindPerson == null ? new ArrayList<User>() : remindPerson;
	}
	
	public void addData (List<User> remindPerson) {
		remindPerson = remindPerson == null ? new ArrayList<User> () : remindPerson;
		this.remindPerson.addAll(remindPerson);
	}
	
	public void addItem (User user) {
		this.remindPerson.add(user);
	}
	
	public void deleteItem (int position) {
		// Removes by index; a position outside 0 to count minus 1 throws
		// IndexOutOfBoundsException.
		this.remindPerson.remove(position);
	}
	
	@Override
	public int getCount() {
		return remindPerson.size();
	}

	@Override
	public Object getItem(int position) {
		return remindPerson.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (convertView == null) {
			holder = new MyHolder();
			// Inflated without attaching to a parent; the holder caches both child views for reuse
			// by recycled rows.
			convertView = mInflater.inflate(R.layout.chat_indexbar_item, null, false);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivPhoto);
			holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		
		User user = remindPerson.get(position);
		ImageLoaderTool.display(holder.avatar, user.getAvatar(), R.drawable.avatar_default, "_tiny", null);
		// A null name shows as an empty row label.
		holder.tvName.setText(user.getName());
		
		return convertView;
	}
	
	class MyHolder {
		CircleImageView avatar;
		TextView tvName;
	}
}
