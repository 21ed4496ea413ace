/*
 * Shows users in a ListView with avatar, name, status and praise counts, plus a relationship icon
 * chosen from each user's relstat. Every mutator calls notifyDataSetChanged, so the list redraws
 * after each change. Tapping a row opens the user-info screen with that user under "user". Tapping
 * the icon passes the row position to the MyOnClickListener given to the constructor, which
 * decides what happens.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.User;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
	private static final int HEAD_NUM = 9;
	private static final int COMMENT_NUM = 3;

	List<User> userLists;
	private Context context;
	/**
	 * Holds the row bound last; getView sets it just before setUser runs.
	 */
	private MyHolder holder;
	private UserListAdapter.MyOnClickListener listener;
	/**
	 * Reassigned from each user's relstat in setUser, so the constructor's value holds only until
	 * the first row is bound.
	 */
	private int type;
	private int windowWidth;

	public UserListAdapter(Context context, List<User> userLists,
			UserListAdapter.MyOnClickListener listener,int type) {
		super();
		this.context = context;
		this.listener = listener;
		this.userLists = userLists != null ? userLists : new ArrayList<User>();
		this.type = type;
	}

	public void setData(List<User> userLists) {
		this.userLists = userLists != null ? userLists : new ArrayList<User>();
		this.notifyDataSetChanged();
	}

	public void addListItem(User user) {
		if (user != null) {
			userLists.add(user);
			this.notifyDataSetChanged();
		}
	}

	public void addList(List<User> userList) {
		if (userList != null) {
			userLists.addAll(userList);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Exceptions, such as one from an out-of-range position, are swallowed, and the view is then
	 * not notified.
	 */
	public void delete(int position) {
		try {
			userLists.remove(position);
			this.notifyDataSetChanged();
		} catch (Exception e) {
		}

	}

	@Override
	public int getCount() {
		return userLists.size();
	}

	@Override
	public Object getItem(int position) {
		return userLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final User user = userLists.get(position);

		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
							R.layout.user_list_item, null);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
			holder.status_count = (TextView) convertView
					.findViewById(R.id.status_count);
			holder.zan_count = (TextView) convertView
					.findViewById(R.id.zan_count);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		// The position is stored on the shared listener before onClick, so the listener learns
		// which row was tapped from its own state.
		holder.ivState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.setPosition(position);
				listener.onClick(v);
			}
		});
		setUser(user,holder);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonTool.isFastDoubleClick(800)) {
					Intent intent = new Intent("com.garretix.local.main.user_info");
					intent.putExtra("user", user);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private void setUser(User user,MyHolder myHolder) {
		// A null user leaves the row's views showing whatever they held before.
		if (user == null) {
			return;
		}
		ImageLoaderTool.display(holder.avatar, user.getAvatar(),
				R.drawable.add_head_icon_man,
				"_tiny", null);
		myHolder.tvName.setText(user.getName());
		// Each count is followed by a string resource, so 12 statuses read as "12" followed by
		// that suffix.
		myHolder.status_count.setText(user.getUserCounts().getStatuses()
				+ context.getResources().getString(R.string.local_status0));
		myHolder.zan_count.setText(user.getUserCounts().getPraises()
				+ context.getResources().getString(R.string.praise1));

		type = user.getRelstat();
		// The icon is hidden on the row whose uid matches that of the user returned by
		// SysConfigTool.getUser().
		if (TextUtils.equals(user.getUid(),SysConfigTool.getUser().getUid())) {
			myHolder.ivState.setVisibility(View.GONE);
		}else {
			myHolder.ivState.setVisibility(View.VISIBLE);
		}

		// Codes 0 and 5 share the unfollow icon, and codes 4 and 6 share the blocked one; any
		// other value leaves whatever icon a recycled row had before.
		switch (type) {
		case 0:
			myHolder.ivState
					.setImageResource(R.drawable.selector_user_list_item_unfollow);
			break;
		case 1:
			myHolder.ivState
					.setImageResource(R.drawable.selector_user_list_item__followed);
			break;
		case 2:
			myHolder.ivState
					.setImageResource(R.drawable.selector_user_list_item__followme);
			break;
		case 3:
			myHolder.ivState
					.setImageResource(R.drawable.selector_user_list_item__mutual);
			break;
		case 4:
			myHolder.ivState
					.setImageResource(R.drawable.selector_user_list_item__blocked);
			break;
		case 5:
			myHolder.ivState
					.setImageResource(R.drawable.selector_user_list_item_unfollow);
			break;
		case 6:
			myHolder.ivState
					.setImageResource(R.drawable.selector_user_list_item__blocked);
			break;
		default:
			break;
		}
	}

	class MyHolder {
		TextView tvName, status_count, zan_count;
		CircleImageView avatar;
		ImageView ivState;
	}

	/**
	 * Its own onClick is empty; a subclass can override it and read getPosition, which the adapter
	 * sets before each call.
	 */
	public static class MyOnClickListener implements View.OnClickListener {
		private int position;

		@Override
		public void onClick(View v) {
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}
}
