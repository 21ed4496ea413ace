/*
 * Lists users, each row showing an avatar, name, status and praise counts, and a state icon drawn
 * with the excluded selector. Tapping the icon records the row's position on the shared
 * MyNoSeeOnClickListener and then calls its onClick, so a subclass can act on that user. Tapping
 * elsewhere on the row opens the user info screen. The list passed in is kept and changed in place
 * by the add and delete methods.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.garretix.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NoSeeListAdapter extends BaseAdapter {
	private static final int COMMENT_NUM = 3;
	private static final int HEAD_NUM = 9;
	private Context context;
	List<User> userLists;
	private int windowWidth;
	private MyNoSeeOnClickListener listener;
	private MyHolder holder;
	private int type;
	
	
	public NoSeeListAdapter(Context context, List<User> userLists, MyNoSeeOnClickListener listener, int type) {
		this.context = context;
		this.listener = listener;
		// A null list becomes an empty one, so later calls never see null.
		this.userLists = userLists == null?new ArrayList<User>():userLists;
		this.type = type;
	}
	
	public void setDate(List<User> userLists){
		this.userLists = userLists == null?new ArrayList<User>():userLists;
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
		// An out-of-range position throws inside the try, is caught, and leaves the list unchanged
		// with no refresh.
		try {
			userLists.remove(position);
			notifyDataSetChanged(); 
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
			convertView = LayoutInflater.from(context).inflate(R.layout.user_list_item, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
			//统计
			holder.status_count = (TextView) convertView.findViewById(R.id.status_count);
			holder.zan_count = (TextView) convertView.findViewById(R.id.zan_count);

			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// One listener instance is shared by all rows, so the position is set just before onClick;
		// the handler must read getPosition during that call.
		holder.ivState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonTool.isFastDoubleClick(800)){
					return;
				}
				listener.setPosition(position);
				listener.onClick(v);
			}
		});
		setUser(user, holder);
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
				user.getAvatar(), R.drawable.avatar_default, "_tiny", null);
		holder.tvName.setText(user.getName());
		holder.status_count.setText(user.getUserCounts().getStatuses() + context.getResources().getString(R.string.local_status));
		holder.zan_count.setText(user.getUserCounts().getPraises() + context.getResources().getString(R.string.praise));
		type = user.getRelstat();
		// Every row gets the same excluded-state selector whatever the user's relstat.
		holder.ivState.setImageResource(R.drawable.selector_user_list_item__excluded);
	}
	
	/**
	 * Base listener whose onClick does nothing; callers override onClick and read the position
	 * stored by setPosition for the tapped row.
	 */
	public static class MyNoSeeOnClickListener implements View.OnClickListener{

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
	
	class MyHolder {
		CircleImageView avatar;
		TextView tvName;
		ImageView ivState;
		TextView status_count;
		TextView zan_count;
	}

}
