/*
 * Lists group members, each with an avatar, name, status and praise counts, join time and
 * distance. The type chosen at construction or in setDate decides which of the two lower text
 * views shows the join time and which shows the distance. Tapping a row opens the user info screen
 * for that member. The list passed in is kept and changed in place by the add and delete methods,
 * and each of them refreshes the view.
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
import com.garretix.entity.User;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupMenbersAdapter extends BaseAdapter {
	private static final int COMMENT_NUM = 3;
	private static final int HEAD_NUM = 9;
	private static final int TIME = 0;
	private static final int DISTANCE = 1;
	private Context context;
	private List<User> userLists;
	private int windowWidth;
	private MyHolder holder;
	private int type;
	
	
	public GroupMenbersAdapter(Context context, List<User> userLists, int type) {
		this.context = context;
		// A null list becomes an empty one, so getCount and the add methods never see null.
		this.userLists = userLists == null?new ArrayList<User>():userLists;
		this.type = type;
	}
	
	public void setDate(List<User> userLists, int type){
		// Keeps the caller's list itself rather than a copy, so later adds and deletes change that
		// list.
		this.userLists = userLists == null?new ArrayList<User>():userLists;
		this.type = type;
		notifyDataSetChanged();
	}
	
	public void addListItem(User list){
		if(list != null){
			this.userLists.add(list);
		}
		notifyDataSetChanged();
		
	}
	
	public void addList(List<User> lists){
		if(lists != null){
			this.userLists.addAll(lists);
		}
		notifyDataSetChanged();
		
	}
	
	public void delete(int position){ 
		// The position must be in range, or remove throws.
		userLists.remove(position);
		notifyDataSetChanged(); 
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
			convertView = LayoutInflater.from(context).inflate(R.layout.group_menbers_list_item, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.status_count = (TextView) convertView.findViewById(R.id.status_count);
			holder.zan_count = (TextView) convertView.findViewById(R.id.zan_count);
			holder.time = (TextView) convertView.findViewById(R.id.group_menber_item_time);
			holder.distance = (TextView) convertView.findViewById(R.id.group_menber_item_distance);

			convertView.setTag(holder);
		} else {
			// The holder is kept in a field and reassigned for every row, then passed on to
			// setUser.
			holder = (MyHolder) convertView.getTag();
		}

		setUser(user, holder);
		// Set on every bind so the click opens the user now in this row, not the one the recycled
		// view last showed; taps within 800 ms are ignored.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(CommonTool.isFastDoubleClick(800)){
					return;
				}
				Intent intent = new Intent("com.garretix.local.main.user_info");
				intent.putExtra("user", user);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	//数据操作
	private void setUser(User user, MyHolder holder) {
		ImageLoaderTool.display(holder.avatar,
				user.getAvatar(), R.drawable.add_head_icon_man, "_tiny", null);
		holder.tvName.setText(user.getName());
		holder.status_count.setText(user.getUserCounts().getStatuses() + context.getResources().getString(R.string.local_status));
		holder.zan_count.setText(user.getUserCounts().getPraises() + context.getResources().getString(R.string.praise));
		// When type is TIME the join time goes in the time view and the distance in the distance
		// view; for any other type the two swap places.
		if(type == TIME){
			holder.time.setText(DateTool.areaDetailTime(context, user.getJoined()));
			holder.distance.setText(CommonTool.toDistance(user.getDistance()));
		} else {
			holder.time.setText(CommonTool.toDistance(user.getDistance()));
			holder.distance.setText(DateTool.areaDetailTime(context, user.getJoined()));
		}
	}

	
	class MyHolder {
		CircleImageView avatar;
		TextView tvName;
		TextView status_count;
		TextView zan_count;
		TextView time;
		TextView distance;
	}

}
